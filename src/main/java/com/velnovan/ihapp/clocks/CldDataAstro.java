/*
 * Adds two checks to CldData for the night function (funktion 23), working over the inherited
 * entry list and current index group. The constructors only pass through to CldData.
 */
package com.velnovan.ihapp.clocks;

import com.velnovan.ihapp.utilities.MFC_IO;

/**
 * Project of an astro clock (clock type 1). Its night function (funktion 23) may switch a channel
 * off once and on once per day, which the channel and weekday dialogs check against the current
 * entry.
 */
public class CldDataAstro extends CldData {

	public CldDataAstro() {
	}

	public CldDataAstro(byte[] image, int unused) {
		super(image, unused);
	}

	public CldDataAstro(MFC_IO io) {
		super(io);
	}

	/** True when another night entry like the current one switches this channel on one of its days. */
	public boolean checkAstroNachtChannelChooserDialog(int channel) {
		return nacht(channel, -1);
	}

	/** True when another night entry like the current one uses this weekday (0 = Monday) on one of its channels. */
	public boolean checkAstroNachtDayChooserDialog(int day) {
		return nacht(-1, day);
	}

	/**
	 * An entry clashes only if it is another night entry with the same einAus and shares both a
	 * channel and a weekday with the current one. A negative channel compares the current entry's
	 * whole channel set, and a negative day its whole weekday set. Example: current entry on
	 * channel 0 Monday to Friday, other entry on channels 0 and 2 Saturday: kanal is true, tag is
	 * false, so there is no clash.
	 */
	private boolean nacht(int channel, int day) {
		CldDataEntries e = data.get(group);
		// A current entry without the night function never clashes.
		if (e.funktion != 23)
			return false;
		for (int i = 0; i < data.size(); i++) {
			CldDataEntries o = data.get(i);
			if (i == group || o.funktion != 23 || o.einAus != e.einAus)
				continue;
			boolean kanal = false, tag = false;
			for (int k = 0; k < o.kanal.length; k++)
				kanal |= o.kanal[k] != 0 && (channel < 0 ? e.kanal[k] != 0 : k == channel);
			for (int t = 0; t < 7; t++)
				tag |= o.tage()[t] != 0 && (day < 0 ? e.tage()[t] != 0 : t == day);
			if (kanal && tag)
				return true;
		}
		return false;
	}

	/** The night function is the astro clock's extra; the block image marks it in byte 1648. */
	public boolean withExtra() {
		// Returns true on the first night entry; returns false for an empty list.
		for (CldDataEntries e : data)
			if (e.funktion == 23)
				return true;
		return false;
	}
}
