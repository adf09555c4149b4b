/*
 * Holds one switching entry of a clock program as plain fields, plus option fields that only the
 * first entry uses. It converts its channel and weekday arrays to and from the bit masks that
 * CldIO writes. copy gives an entry that shares no arrays or dates with this one. The day setters
 * keep the seven flags and taeglich in step, and records counts the set channels.
 */
package com.velnovan.ihapp.clocks;

import java.util.Date;

/**
 * One switching entry. typ: 0 weekly, 1 period with dates (holiday), 2 single date, 3..12 year
 * smart phases. funktion: 14 on, 15 off, 16 impulse, 17 period, 18..21 cycle 1..4, 22 astro, 23
 * night, 24 switch on an astro clock; einAus says on or off for 14, 15 and 22..24. Times are ms
 * since midnight; the astro offset is kept as its size in schaltzeit and its sign apart.
 */
class CldDataEntries implements Cloneable {
	int typ;
	int funktion;
	int einAus;
	int einmal;
	int[] kanal;	// 1 = aktiv, Laenge CkgData.channelCount()
	long schaltzeit;
	long schaltstop;
	int astroOffsetSign;
	long impulslaenge;
	Date startdatum;
	Date stopdatum;
	int mo, di, mi, don, fr, sa, so;
	int taeglich;
	int oster;
	int wochentag;

	// SC18.13 easy_nfc: die Optionen stehen im ersten Eintrag
	int sw_aktiv;
	int options_aktiv;
	int options_PLZTABVER;
	int options_loc_land_koordinats_gps;
	int options_location_land;
	int options_location_plz;
	int options_location_plz_treffer;
	int options_location_breitengrad;
	int options_location_breitengrad_NS;
	int options_location_laengengrad;
	int options_location_laengengrad_EW;
	int options_location_zeitzone;
	int options_sw;

	/** A copy with its own channel array and dates. */
	CldDataEntries copy() {
		try {
			// super.clone copies the primitives but would share kanal and both dates, so these are
			// replaced next; kanal must not be null here.
			CldDataEntries e = (CldDataEntries) super.clone();
			e.kanal = kanal.clone();
			e.startdatum = startdatum == null ? null : (Date) startdatum.clone();
			e.stopdatum = stopdatum == null ? null : (Date) stopdatum.clone();
			return e;
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	/** Weekdays Monday..Sunday, 1 = set. */
	int[] tage() {
		return new int[] {mo, di, mi, don, fr, sa, so};
	}

	/** The channels as bits, channel A = bit 0, as the .cld and the twilight layout keep them. */
	int kanalMaske() {
		int maske = 0;
		for (int k = 0; k < kanal.length; k++)
			maske |= (kanal[k] != 0 ? 1 : 0) << k;
		return maske;
	}

	/** Sets the clock's channels from kanalMaske's bits. */
	void setKanalMaske(int maske) {
		// The length comes from the clock currently selected in CkgData, so mask bits at or above
		// channelCount are dropped.
		kanal = new int[CkgData.channelCount()];
		for (int k = 0; k < kanal.length; k++)
			kanal[k] = maske >> k & 1;
	}

	/** The weekdays as bits, Monday = bit 0. */
	int tageMaske() {
		int[] t = tage();
		int maske = 0;
		for (int i = 0; i < 7; i++)
			maske |= t[i] << i;
		return maske;
	}

	/** Sets the weekdays from tageMaske's bits. */
	void setTageMaske(int maske) {
		setTage(new int[] {maske & 1, maske >> 1 & 1, maske >> 2 & 1, maske >> 3 & 1, maske >> 4 & 1, maske >> 5 & 1, maske >> 6 & 1});
	}

	/** Sets the weekdays; all seven make the entry daily. */
	void setTage(int[] t) {
		mo = t[0]; di = t[1]; mi = t[2]; don = t[3]; fr = t[4]; sa = t[5]; so = t[6];
		// Bitwise AND of the seven flags: 1 only when all seven are 1, and 0 as soon as one day is
		// off.
		taeglich = (mo & di & mi & don & fr & sa & so);
	}

	/** Number of channels set, i.e. the records the clock layouts write for this entry. */
	int records() {
		int n = 0;
		for (int k : kanal)
			if (k != 0)
				n++;
		return n;
	}
}
