/*
 * Application object the activities share: it holds the last tapped tag and the block count
 * learned from Get System Info, which Helper and NFCCommands read to bound addresses and choose
 * frame formats.
 */
package com.velnovan.ihapp;

import android.app.Application;
import android.nfc.Tag;

/** The application: keeps the NFC tag that was tapped last and its memory size (Get System Info). */
public class DataDevice extends Application {

	private Tag currentTag;
	private int nbBlocks; // number of blocks of the tag's memory, 0 while unknown

	public void setCurrentTag(Tag currentTag) {
		this.currentTag = currentTag;
	}

	public Tag getCurrentTag() {
		return currentTag;
	}

	public void setNbBlocks(int nbBlocks) {
		this.nbBlocks = nbBlocks;
	}

	public int getNbBlocks() {
		return nbBlocks;
	}
}
