/*
 * Extends CldData with twilight settings kept in static fields, shared by every instance, and with
 * the 9-byte entry codec for the twilight image. Loading from an MFC_IO stream overwrites those
 * statics for all projects. resetOptions restores the defaults, and the static initializer applies
 * them once when the class loads. get_SWT_Format and set_SWT_Format are a pair: what one writes,
 * the other reads back.
 */
package com.velnovan.ihapp.clocks;

import com.velnovan.ihapp.utilities.MFC_IO;

import java.util.Date;

/**
 * Project of a twilight clock (clock type 5). Its light sensor settings are static, as CldDatakey
 * and the settings screen use them; times in ms, lux values as the clock takes them.
 */
public class CldDataDaemmerung extends CldData {
	private static int asw;	// Vorwarnung
	private static int luxSchwelleMorgensVal;
	private static int luxSchwelleAbendsVal;
	private static int luxHysterese;
	private static long luxVerzoegerung;
	private static long extEingangTimer;
	private static int extEingang;	// 0, 1, 2
	private static int extEingangTyp;

	static {
		resetOptions();
	}

	public CldDataDaemmerung() {
	}

	public CldDataDaemmerung(byte[] image, int unused) {
		super(image, unused);
	}

	/** Reads the .cld body, then the twilight settings CldIO writes after the entries. */
	public CldDataDaemmerung(MFC_IO io) {
		// The super constructor must consume the body first, so the eight ints that follow are
		// read in exactly this order. luxVerzoegerung and extEingangTimer are read as ints and
		// widened to long.
		super(io);
		asw = io.readInt();
		luxSchwelleMorgensVal = io.readInt();
		luxSchwelleAbendsVal = io.readInt();
		luxHysterese = io.readInt();
		luxVerzoegerung = io.readInt();
		extEingangTimer = io.readInt();
		extEingang = io.readInt();
		extEingangTyp = io.readInt();
	}

	/** Settings of a new project. */
	public static void resetOptions() {
		asw = 0;
		luxSchwelleMorgensVal = 10;
		luxSchwelleAbendsVal = 10;
		luxHysterese = 2;
		// 60000 ms is one minute, used for both the delay and the input timer.
		luxVerzoegerung = 60000;
		extEingangTimer = 60000;
		extEingang = 1;
		extEingangTyp = 1;
	}

	/**
	 * Decodes one 9-byte entry of the twilight image at p; 0 for an empty slot (0x0f fill). Byte 0:
	 * typ, einmal, oster, wochentag, negative offset; 1: funktion - 14 and the channel bits; 2:
	 * weekdays Monday = bit 0 and einAus in bit 7; 3..4: minutes; 5..6: start day; 7..8: stop day,
	 * or the impulse in seconds. Days count from 1 January on the 2012 base of the other layouts.
	 */
	int get_SWT_Format(byte[] buf, int p, CldDataEntries e) {
		// When the low nibble of byte 0 is all ones, e is left untouched.
		if ((buf[p] & 0x0f) == 0x0f)
			return 0;
		e.typ = buf[p] & 0x0f;
		e.einmal = buf[p] >> 4 & 1;
		e.oster = buf[p] >> 5 & 1;
		e.wochentag = buf[p] >> 6 & 1;
		e.astroOffsetSign = (buf[p] & 0x80) != 0 ? -1 : 1;
		// funktion is stored minus 14 in four bits, so only values 14..29 round trip.
		e.funktion = (buf[p + 1] & 0x0f) + 14;
		e.setKanalMaske((buf[p + 1] & 0xff) >> 4);
		e.setTageMaske(buf[p + 2]);
		e.einAus = buf[p + 2] >> 7 & 1;
		// Minutes use 11 bits, byte 3 plus the low 3 bits of byte 4. Example: 0x2C and 0x01 give
		// 300 minutes, which is 18000000 ms (05:00).
		e.schaltzeit = ((buf[p + 3] & 0xff) | (buf[p + 4] & 7) << 8) * 60000L;
		e.startdatum = datum((buf[p + 5] & 0xff) | (buf[p + 6] & 3) << 8);
		int ende = (buf[p + 7] & 0xff) | (buf[p + 8] & 0x0f) << 8;
		// For funktion 16 the last field holds impulse seconds, and the stop date is a separate
		// copy of the start date. All other functions get a fixed 1000 ms impulse.
		e.impulslaenge = e.funktion == 16 ? ende * 1000L : 1000;
		e.stopdatum = e.funktion == 16 ? (Date) e.startdatum.clone() : datum(ende);
		return 1;
	}

	/** Encodes one entry in the format get_SWT_Format reads. */
	void set_SWT_Format(byte[] buf, int p, CldDataEntries e) {
		// Truncates to whole minutes, so any seconds in schaltzeit are lost.
		int minuten = (int) (e.schaltzeit / 60000);
		int start = tagIndex(e.startdatum);
		int ende = e.funktion == 16 ? (int) (e.impulslaenge / 1000) : tagIndex(e.stopdatum);
		// typ must fit four bits, and a typ of 0x0f would read back as an empty slot.
		buf[p] = (byte) (e.typ | e.einmal << 4 | e.oster << 5 | e.wochentag << 6 | (e.astroOffsetSign < 0 ? 0x80 : 0));
		buf[p + 1] = (byte) (e.funktion - 14 | e.kanalMaske() << 4);
		buf[p + 2] = (byte) (e.tageMaske() | e.einAus << 7);
		buf[p + 3] = (byte) minuten;
		// The reader keeps only the low 3 bits of byte 4, 2 bits of byte 6 and 4 bits of byte 8,
		// so larger values do not round trip.
		buf[p + 4] = (byte) (minuten >> 8);
		buf[p + 5] = (byte) start;
		buf[p + 6] = (byte) (start >> 8);
		buf[p + 7] = (byte) ende;
		buf[p + 8] = (byte) (ende >> 8);
	}

	/**
	 * A value set through these accessors applies to every twilight project until the next load or
	 * reset.
	 */
	public static int getASW() {
		return asw;
	}

	public static void setASW(int value) {
		asw = value;
	}

	public static int getLuxSchwelleMorgensVal() {
		return luxSchwelleMorgensVal;
	}

	public static void setLuxSchwelleMorgensVal(int value) {
		luxSchwelleMorgensVal = value;
	}

	public static int getLuxSchwelleAbendsVal() {
		return luxSchwelleAbendsVal;
	}

	public static void setLuxSchwelleAbendsVal(int value) {
		luxSchwelleAbendsVal = value;
	}

	public static int getLuxHysterese() {
		return luxHysterese;
	}

	public static void setLuxHysterese(int value) {
		luxHysterese = value;
	}

	public static long getLuxVerzoegerung() {
		return luxVerzoegerung;
	}

	public static void setLuxVerzoegerung(long ms) {
		luxVerzoegerung = ms;
	}

	public static long getExtEingangTimer() {
		return extEingangTimer;
	}

	public static void setExtEingangTimer(long ms) {
		extEingangTimer = ms;
	}

	public static int getExtEingang() {
		return extEingang;
	}

	public static void setExtEingang(int value) {
		extEingang = value;
	}

	public static int getExtEingangTyp() {
		return extEingangTyp;
	}

	public static void setExtEingangTyp(int value) {
		extEingangTyp = value;
	}
}
