package com.velnovan.ihapp;

import android.app.Application;
import android.nfc.Tag;

/** The application: keeps the NFC tag that was tapped last. */
public class DataDevice extends Application {

	private Tag currentTag;

	public void setCurrentTag(Tag currentTag) {
		this.currentTag = currentTag;
	}

	public Tag getCurrentTag() {
		return currentTag;
	}
}
