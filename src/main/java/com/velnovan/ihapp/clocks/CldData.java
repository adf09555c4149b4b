/*
 * Holds one clock project in memory and serves the editor: data from CldDataArray is the list of
 * switching entries, whose index is the UI group, and the option fields hold location, summer time
 * and checkbox bits. The constructors fill it from a clock image through CldDatakey or from a .cld
 * stream. Dialogs work in two steps: childMenue, optionsChildMenue, groupMenue or timePicker store
 * the target entry and row in the static group, kind and optionsMenue, and the matching
 * setFromChildMenu overload then changes that target. Every options change is also copied onto
 * entry 0.
 */
package com.velnovan.ihapp.clocks;

import android.content.res.Resources;

import com.velnovan.ihapp.MainActivity;
import com.velnovan.ihapp.R;
import com.velnovan.ihapp.utilities.Defines;
import com.velnovan.ihapp.utilities.MFC_IO;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * A clock project: its entries, options and settings, and the state of the editor's menus. The
 * UI group index is the index in data. The child menus are stateful: childMenue, optionsChildMenue,
 * groupMenue and timePicker choose the entry and row that the next setFromChildMenu changes.
 */
public class CldData extends CldDataArray {
	// Zeilenarten der Unterpunkte; getLastFunktion gibt die zuletzt geoeffnete zurueck (2 = Startdatum)
	static final int TYP = 0, FUNKTION = 1, START = 2, STOP = 3, ZEIT = 4, STOPZEIT = 5, OFFSET = 6,
			IMPULS = 7, TAGE = 8, KANAL = 9, SONDER = 10;
	// Funktionen als funktion * 2 + einAus, in der Reihenfolge von R.array.funktionAstro
	private static final int[] ASTRO = {45, 46, 47, 44, 49, 48};

	private String projectName;
	private String filePath;
	private String projectCreator = "";
	private String projectDescription = "";
	int optionsAktiv;	// Optionen-Checkboxen, Bit 0 DCF .. Bit 3 ICE
	/**
	 * 0xF: all four groups active in a new project.
	 */
	int swAktiv = 0xF;	// SC18.13: Bit i = Gruppe i aktiv
	private int[] sysTime;
	// Ziel von setFromChildMenu; static, da MainActivity das Projekt bei jedem Speichern neu oeffnet
	static int group = -1;
	/**
	 * The row kind of an entry menu, or the child position in the options menu; -1 matches no row
	 * case of the entry overloads.
	 */
	private static int kind = -1;
	/**
	 * True when the last selection came from optionsChildMenue, so the list overload of
	 * setFromChildMenu changes an option instead of the entry.
	 */
	private static boolean optionsMenue;

	/** A new, empty project. */
	public CldData() {
	}

	/** Decodes a clock image. The second argument is 0 at every call and not used. */
	public CldData(byte[] image, int unused) {
		// CldDatakey fills this object's entries and fields from the image; its instance is not
		// kept.
		new CldDatakey(this, image, 1);
		// 0x020c is 524, the config word CkgData lists as the SC18.13.
		if (CkgData.getConfigword() == 0x020c && data.size() > 0) {
			// the SC18.13 reader leaves on/off and the days open: its slots are fixed and daily
			for (int i = 0; i < data.size(); i++) {
				// Entries 0 and 2 switch on, 1 and 3 off, the same fixed roles addEntry gives
				// them.
				data.get(i).einAus = i == 0 || i == 2 ? 1 : 0;
				data.get(i).setTage(new int[] {1, 1, 1, 1, 1, 1, 1});
			}
			// This layout keeps the options on entry 0, so they are taken from there.
			fromEntry0();
		}
	}

	/** Reads the body of a .cld file, which CldIO.saveFile writes after the clock name. */
	public CldData(MFC_IO io) {
		// The read order is the file format: each field is read in turn, with no tags or lengths.
		projectCreator = io.readString();
		projectDescription = io.readString();
		// Always four names and four cycles, whatever the clock's channel count.
		for (int i = 0; i < 4; i++)
			channelDescriptor[i] = io.readString();
		for (int i = 0; i < 4; i++) {
			zyklusAktiv[i] = io.readByte();
			zyklusPuls[i] = io.readInt();
			zyklusPause[i] = io.readInt();
		}
		// The 14 option ints in getOptions order; they are applied only after the entries are
		// read, so setOptions can copy them onto entry 0.
		int[] o = new int[14];
		for (int i = 0; i < o.length; i++)
			o[i] = io.readInt();
		options_PLZTABVER = io.readInt();
		options_LANGUAGEVER = io.readInt();
		// Entry count as unsigned 16 bit; 0 gives a project without entries.
		for (int n = io.readUShort(); n > 0; n--) {
			CldDataEntries e = new CldDataEntries();
			e.typ = io.readByte();
			e.funktion = io.readByte();
			e.einAus = io.readByte();
			e.einmal = io.readByte();
			e.setKanalMaske(io.readByte());
			e.schaltzeit = io.readInt();
			e.schaltstop = io.readInt();
			e.astroOffsetSign = io.readShort();
			e.impulslaenge = io.readInt();
			e.startdatum = new Date(io.readCOleDateTimeMS(0));
			e.stopdatum = new Date(io.readCOleDateTimeMS(0));
			e.setTageMaske(io.readByte());
			e.oster = io.readByte();
			e.wochentag = io.readByte();
			data.add(e);
		}
		setOptions(o);
	}

	private static Resources res() {
		return MainActivity.res;
	}

	// ---------------------------------------------------------------- Projekt

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String name) {
		projectName = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String path) {
		filePath = path;
	}

	public String getProjectCreator() {
		return projectCreator;
	}

	public void setProjectCreator(String creator) {
		projectCreator = creator;
	}

	public String getProjectDescription() {
		return projectDescription;
	}

	public void setProjectDescription(String description) {
		projectDescription = description;
	}

	public String[] getChannelDescriptors() {
		return channelDescriptor;
	}

	/** The image writer reads four names, so a shorter array is padded with null. */
	public void setChannelDescriptor(String[] names) {
		// copyOf also cuts a longer array to four: {"A", "B"} becomes {"A", "B", null, null}.
		channelDescriptor = Arrays.copyOf(names, 4);
	}

	// ---------------------------------------------------------------- Zyklus

	public int[] getActiveZyklus() {
		return zyklusAktiv;
	}

	public void setActiveZyklus(int[] aktiv) {
		zyklusAktiv = aktiv;
	}

	/**
	 * True if any cycle flag is non-zero; all zeros give false.
	 */
	public boolean getIsZyklusActive() {
		for (int a : zyklusAktiv)
			if (a != 0)
				return true;
		return false;
	}

	public long[] getZyklusPulse() {
		return zyklusPuls;
	}

	public void setZyklusPulse(long[] puls) {
		zyklusPuls = puls;
	}

	public long[] getZyklusPause() {
		return zyklusPause;
	}

	public void setZyklusPause(long[] pause) {
		zyklusPause = pause;
	}

	/** 1 for each cycle an entry switches with (funktion 18..21); those cannot be turned off. */
	public int[] getZyklusBenutzt() {
		int[] benutzt = new int[4];
		// Funktion 18 marks cycle 0, 21 marks cycle 3.
		for (CldDataEntries e : data)
			if (e.funktion >= 18 && e.funktion <= 21)
				benutzt[e.funktion - 18] = 1;
		return benutzt;
	}

	// ---------------------------------------------------------------- Eintraege

	/** Records the clock holds in the layout CldDatakey writes for it. */
	public int capacity() {
		// Checked in this order: twilight projects, then the SC18.13's four fixed slots, then NFC
		// clocks (odd config word), else by block layout, 204 with internal EEPROM and 301
		// without.
		if (this instanceof CldDataDaemmerung)
			return 60;
		if (CkgData.getConfigword() == 0x020c)
			return 4;
		if ((CkgData.getConfigword() & 1) == 1)
			return 56;
		return CkgData.blockBit() ? 204 : 301;
	}

	/**
	 * -1: records still free. A group: the records free when that group's channels are chosen
	 * anew, so its own records count as free. Every channel of an entry takes one record.
	 */
	public int getFreeEntries(int group) {
		int frei = capacity();
		for (CldDataEntries e : data)
			frei -= e.records();
		// With capacity 56 and entries using 3 and 2 records, -1 gives 51 and group 1 gives 53.
		return group < 0 ? frei : frei + data.get(group).records();
	}

	/**
	 * Appends an entry on channel A, daily, switching on. An SC18.13 project gets its four fixed
	 * groups in the order CldDatakey reads them: astro on, night off 22:00, night on 5:00, astro off.
	 */
	public void addEntry() {
		CldDataEntries e = new CldDataEntries();
		// One slot per channel of the current clock, with only channel A set.
		e.kanal = new int[CkgData.channelCount()];
		e.kanal[0] = 1;
		// Astro projects start with function 22, the others with 14.
		e.funktion = this instanceof CldDataAstro ? 22 : 14;
		e.einAus = 1;
		e.astroOffsetSign = 1;
		e.impulslaenge = 1000;
		e.setTage(new int[] {1, 1, 1, 1, 1, 1, 1});
		Date heute = new Date();
		// Today at midnight, local time.
		e.startdatum = new Date(heute.getYear(), heute.getMonth(), heute.getDate());
		// A clone, so changing one date object leaves the other as it is.
		e.stopdatum = (Date) e.startdatum.clone();
		if (CkgData.getConfigword() == 0x020c) {
			int i = data.size();
			e.funktion = i == 1 || i == 2 ? 23 : 22;
			e.einAus = i == 0 || i == 2 ? 1 : 0;
			// 3600000 ms per hour: 22:00 is 79200000 ms.
			e.schaltzeit = i == 1 ? 22 * 3600000L : i == 2 ? 5 * 3600000L : 0;
		}
		data.add(e);
		// The new entry may be entry 0, so the options are copied onto it.
		toEntry0();
	}

	/** Removes the entry just added when its channel choice is cancelled. */
	public void removeNewEntry(int group) {
		// Expects group to be the entry just appended; toEntry0 fills a new entry 0 if the removed
		// one was first.
		data.remove(group);
		toEntry0();
	}

	/** Makes pos the current entry and returns the long-click menu: remove, clone. */
	public String[] groupMenue(int pos) {
		// kind -1 matches no row case, so the entry overloads of setFromChildMenu do nothing until
		// a row menu opens.
		select(pos, -1, false);
		return res().getStringArray(R.array.groupMenue);
	}

	public void removeEntry() {
		// Removes the entry groupMenue chose, through the static group.
		data.remove(group);
		toEntry0();
	}

	/** Inserts a copy of the current entry after it, if the clock has room for its records. */
	public void duplicateEntry() {
		CldDataEntries e = data.get(group);
		// The copy needs as many records as the original: an entry on two channels needs 2.
		if (getFreeEntries(-1) >= e.records())
			data.add(group + 1, e.copy());
	}

	/** Splits entries on several channels into one entry per channel, as the clock records them. */
	public void expandChannels() {
		for (int i = 0; i < data.size(); i++) {
			CldDataEntries e = data.get(i);
			// Walks channels from the last and stops when one is left, so the original keeps its
			// first channel; copies go in at i + 1, so A, B and C become entries on A, B and C in
			// that order. The outer loop then reaches the copies, which have one record and stay
			// as they are.
			for (int k = e.kanal.length - 1; k >= 0 && e.records() > 1; k--)
				if (e.kanal[k] != 0) {
					CldDataEntries c = e.copy();
					Arrays.fill(c.kanal, 0);
					c.kanal[k] = 1;
					e.kanal[k] = 0;
					data.add(i + 1, c);
				}
		}
	}

	/** Display order: by first channel, type, start day and time. */
	public void sort() {
		ordnen(false);
	}

	/** Order for the Bluetooth device, which takes the records of a channel by type, day and time. */
	public void sortForDupser() {
		ordnen(true);
	}

	private void ordnen(final boolean dupser) {
		Collections.sort(data, new Comparator<CldDataEntries>() {
			@Override
			public int compare(CldDataEntries a, CldDataEntries b) {
				// The device order leaves channels out; Collections.sort is stable, so entries
				// that compare equal keep their order.
				int c = dupser ? 0 : Integer.compare(ersterKanal(a), ersterKanal(b));
				if (c == 0)
					c = Integer.compare(a.typ, b.typ);
				if (c == 0)
					c = Integer.compare(tag(a), tag(b));
				return c != 0 ? c : Long.compare(a.schaltzeit, b.schaltzeit);
			}
		});
		// Entry 0 may have changed, so the options move to the new first entry.
		toEntry0();
	}

	private static int ersterKanal(CldDataEntries e) {
		// Index of the first set channel, or kanal.length when none is set, which sorts last.
		int k = 0;
		while (k < e.kanal.length && e.kanal[k] == 0)
			k++;
		return k;
	}

	/** Month and day of dated entries, 0 for the others. */
	private static int tag(CldDataEntries e) {
		if (e.typ != 1 && e.typ != 2 && e.funktion != 17)
			return 0;
		// Month * 32 + day keeps each month below the next: 31 January gives 31, 1 February gives
		// 33.
		return e.startdatum.getMonth() * 32 + e.startdatum.getDate();
	}

	/** Day index from 1 January on the leap-year base (2012) the clock images use. */
	static int tagIndex(Date d) {
		// Outside leap years the day number passes through Defines.addLeapYear to line up with the
		// 2012 base; the result counts from 0.
		int t = Defines.dayOfYear(d);
		if (!Defines.schaltjahr(d.getYear() + 1900))
			t = Defines.addLeapYear(t);
		return t - 1;
	}

	static Date datum(int tagIndex) {
		// Year 112 is 2012 in Date's 1900 base, and the day overflows into later months: index 59
		// gives 29 February 2012.
		return new Date(112, 0, 1 + tagIndex);
	}

	// ---------------------------------------------------------------- Anzeige

	public String[] getGroups() {
		String[] groups = new String[data.size()];
		for (int i = 0; i < groups.length; i++)
			groups[i] = Integer.toString(i + 1);
		return groups;
	}

	/** Child rows of each entry; row k is what childMenue, timePicker and datePicker handle as child k. */
	public String[][] getChildren() {
		String[][] children = new String[data.size()][];
		for (int g = 0; g < children.length; g++) {
			int[] rows = rows(g);
			children[g] = new String[rows.length];
			for (int k = 0; k < rows.length; k++)
				children[g][k] = rowText(data.get(g), rows[k]);
		}
		return children;
	}

	/** The rows an entry shows, by its type and function and by what the clock's layout stores. */
	private int[] rows(int group) {
		CldDataEntries e = data.get(group);
		// NFC clocks have an odd config word, as in capacity().
		boolean nfc = (CkgData.getConfigword() & 1) == 1;
		// At most 8 rows are added, so 10 slots are enough.
		int[] r = new int[10];
		int n = 0;
		if (CkgData.channelCount() > 1)
			r[n++] = KANAL;
		r[n++] = TYP;
		r[n++] = FUNKTION;
		// Holidays (typ 1) and function 17 show a date span, typ 2 a date and a time, all others a
		// time or astro offset plus weekdays.
		if (e.typ == 1 || e.funktion == 17) {
			r[n++] = START;
			if (nfc && e.typ == 1)
				r[n++] = ZEIT;
			r[n++] = STOP;
			if (nfc && e.typ == 1)
				r[n++] = STOPZEIT;
		} else if (e.typ == 2) {
			r[n++] = START;
			r[n++] = ZEIT;
		} else {
			r[n++] = e.funktion == 22 ? OFFSET : ZEIT;
			r[n++] = TAGE;
		}
		if (e.funktion == 16)
			r[n++] = IMPULS;
		// NFC clocks store no special function.
		if (!nfc)
			r[n++] = SONDER;
		return Arrays.copyOf(r, n);
	}

	private String rowText(CldDataEntries e, int row) {
		Resources r = res();
		switch (row) {
		case KANAL:
			String s = "";
			for (int k = 0; k < e.kanal.length; k++)
				if (e.kanal[k] != 0)
					s += (s.isEmpty() ? "" : ", ") + r.getStringArray(R.array.kanal)[k];
			return s;
		case TYP:
			return typText(e);
		case FUNKTION:
			return funktionText(e.funktion, e.einAus);
		case START:
			return r.getString(R.string.chooseStartDate) + ": " + datumText(e.startdatum);
		case STOP:
			return r.getString(R.string.chooseStopDate) + ": " + datumText(e.stopdatum);
		case ZEIT:
			return r.getString(R.string.time) + zeitText(e.schaltzeit);
		case STOPZEIT:
			return r.getString(R.string.time) + zeitText(e.schaltstop);
		case OFFSET:
			return r.getString(R.string.offset) + offsetText(e);
		case IMPULS:
			// impulslaenge is in ms: 90000 shows 01:30.
			return r.getString(R.string.setImpulseLength) + ": " + String.format("%02d:%02d", e.impulslaenge / 60000, e.impulslaenge / 1000 % 60);
		case TAGE:
			String tage = "";
			int[] t = e.tage();
			// Each chosen day shows the first two letters of its long name.
			for (int i = 0; i < 7; i++)
				if (t[i] != 0)
					tage += (tage.isEmpty() ? "" : " ") + r.getStringArray(R.array.weekDaysLong)[i].substring(0, 2);
			return r.getString(R.string.days) + ": " + tage;
		default:
			// Reached for SONDER.
			return r.getStringArray(R.array.sonderFunktion)[sonder(e)];
		}
	}

	private static String zeitText(long ms) {
		// ms to hh:mm: 79200000 gives 22:00.
		return String.format("%02d:%02d", ms / 3600000, ms / 60000 % 60);
	}

	private static String offsetText(CldDataEntries e) {
		return (e.astroOffsetSign < 0 ? "-" : "+") + zeitText(e.schaltzeit);
	}

	private static String datumText(Date d) {
		// Day and month, the month from Date's 0 base: 5 March shows 05.03.
		return String.format("%02d.%02d.", d.getDate(), d.getMonth() + 1);
	}

	/** Special function: 0 one-time, 1 Easter or weekday in month, 2 none. */
	private static int sonder(CldDataEntries e) {
		return e.einmal != 0 ? 0 : e.oster != 0 || e.wochentag != 0 ? 1 : 2;
	}

	/** Type names: week clocks with holidays (clock types 1 and 2) or year clocks; the index is typ. */
	private static String[] typListe() {
		return res().getStringArray(CkgData.clockType() == 1 || CkgData.clockType() == 2 ? R.array.typWoche : R.array.typJahrSP);
	}

	private static String typText(CldDataEntries e) {
		String[] l = typListe();
		// A typ beyond the week list falls back to the year list.
		return e.typ < l.length ? l[e.typ] : res().getStringArray(R.array.typJahrSP)[e.typ];
	}

	private static String funktionText(int funktion, int einAus) {
		// Functions 22 and above are astro; their text index is the position of funktion * 2 +
		// einAus in ASTRO: 23 with einAus 1 is 47, index 2.
		if (funktion >= 22)
			return res().getStringArray(R.array.funktionAstro)[indexOf(ASTRO, funktion * 2 + einAus)];
		// Up to 15 only einAus counts, on is item 0 and off item 1; from 16 on the index is
		// funktion - 14, so 16 gives 2 and 21 gives 7.
		return res().getStringArray(R.array.funktionJahrSP)[funktion <= 15 ? 1 - einAus : funktion - 14];
	}

	private static int indexOf(int[] a, int v) {
		for (int i = 0; i < a.length; i++)
			if (a[i] == v)
				return i;
		return -1;
	}

	/**
	 * The functions an entry may take, as funktion * 2 + einAus. Astro clocks switch off with 14 and
	 * einAus 0, which their function dialog preselects one item after "on". The NFC layout keeps no
	 * cycles.
	 */
	private int[] funktionen(CldDataEntries e) {
		// 28 is function 14 with einAus 0, 30 is 15 with 0; 29 is 14 with 1.
		int aus = this instanceof CldDataAstro ? 28 : 30;
		if (e.typ == 1)
			return new int[] {29, aus};
		if (this instanceof CldDataAstro && e.typ != 2)
			return ASTRO;
		// The NFC layout drops the last four choices, the cycle functions 37 to 43 (18 * 2 + 1 to
		// 21 * 2 + 1).
		int[] f = e.typ == 2 ? new int[] {29, aus, 33, 37, 39, 41, 43} : new int[] {29, aus, 33, 35, 37, 39, 41, 43};
		return (CkgData.getConfigword() & 1) == 1 ? Arrays.copyOf(f, f.length - 4) : f;
	}

	public int getTypeDrawable(int group) {
		return R.drawable.circle_standard;
	}

	public String getTypString(int group) {
		return typText(data.get(group));
	}

	public String typ(int group, boolean lang) {
		return typText(data.get(group));
	}

	public String getFunktionString(int group) {
		return funktionText(data.get(group).funktion, data.get(group).einAus);
	}

	public String funktion(int group, boolean lang) {
		return getFunktionString(group);
	}

	/** Time text of the group line: an astro offset with its sign, dates for periods and single dates, else the time. */
	public String getSchaltString(int group, boolean isLongText) {
		CldDataEntries e = data.get(group);
		if (e.funktion == 22)
			return offsetText(e);
		if (e.typ == 1 || e.funktion == 17)
			return datumText(e.startdatum) + " - " + datumText(e.stopdatum);
		if (e.typ == 2)
			return datumText(e.startdatum) + " " + zeitText(e.schaltzeit);
		return zeitText(e.schaltzeit);
	}

	/** Position-coded channel letters, e.g. "A-C" when A and C of three channels are set. */
	public String getChannelsString(int group) {
		String s = "";
		for (int k = 0; k < CkgData.channelCount(); k++)
			s += data.get(group).kanal[k] != 0 ? "ABCD".charAt(k) : '-';
		return s;
	}

	public int getType(int group) {
		return data.get(group).typ;
	}

	public int getSchalttyp(int group) {
		return data.get(group).typ;
	}

	public int getFunktion(int group) {
		return data.get(group).funktion;
	}

	public int getEinAus(int group) {
		return data.get(group).einAus;
	}

	public int getEinmal(int group) {
		return data.get(group).einmal;
	}

	public int getOster(int group) {
		return data.get(group).oster;
	}

	public int getWochentag(int group) {
		return data.get(group).wochentag;
	}

	public int getAstroOffsetSign(int group) {
		return data.get(group).astroOffsetSign;
	}

	public boolean[] getSelectedDays(int group) {
		int[] t = data.get(group).tage();
		boolean[] tage = new boolean[7];
		for (int i = 0; i < 7; i++)
			tage[i] = t[i] != 0;
		return tage;
	}

	/** First (startStop 1) or last (2) weekday of the entry, 0 = Monday. */
	public int getWochenprogramm(int group, int startStop) {
		int[] t = data.get(group).tage();
		int tag = -1;
		// tag < 0 keeps the first set day for startStop 1, while startStop 2 lets each later day
		// overwrite it, leaving the last; no day set gives 0.
		for (int i = 0; i < 7; i++)
			if (t[i] != 0 && (tag < 0 || startStop == 2))
				tag = i;
		return Math.max(tag, 0);
	}

	public int[] getActiveChannels(int group) {
		return data.get(group).kanal;
	}

	public void setChannelOnOrOff(int group, int channel, int onOrOff) {
		data.get(group).kanal[channel] = onOrOff;
	}

	/** True when the current entry is a holiday (typ 1) and another holiday entry has one of the channels. */
	public boolean ferienBelegtKanal(boolean[] channels) {
		// Uses the static group, the entry a menu chose last.
		if (data.get(group).typ != 1)
			return false;
		for (int i = 0; i < data.size(); i++)
			for (int k = 0; k < channels.length; k++)
				if (i != group && data.get(i).typ == 1 && channels[k] && data.get(i).kanal[k] != 0)
					return true;
		return false;
	}

	// ---------------------------------------------------------------- Untermenues

	private static void select(int group, int kind, boolean optionsMenue) {
		CldData.group = group;
		CldData.kind = kind;
		CldData.optionsMenue = optionsMenue;
	}

	private static String[] marker(String marker, String[] items) {
		String[] s = new String[items.length + 1];
		s[0] = marker;
		System.arraycopy(items, 0, s, 1, items.length);
		return s;
	}

	/**
	 * Chooses the entry and row for setFromChildMenu and returns the dialog: element 0 is the
	 * marker MainActivity.childMenu switches on, the rest are the list items.
	 */
	public String[] childMenue(int group, int child) {
		// child is a display position; rows() turns it into the row kind kept in kind.
		select(group, rows(group)[child], false);
		Resources r = res();
		switch (kind) {
		case KANAL:
			// The channel row returns only a marker; the choices come from the caller.
			return new String[] {"YES_NO"};
		case TYP:
			return marker("TYP", typListe());
		case FUNKTION:
			int[] f = funktionen(data.get(group));
			String[] s = new String[f.length];
			for (int i = 0; i < f.length; i++)
				s[i] = funktionText(f[i] >> 1, f[i] & 1);
			return marker("FUNKTIONS", s);
		case SONDER:
			return marker("SPECIAL_FUNKTIONS", r.getStringArray(R.array.sonderFunktion));
		case TAGE:
			return marker("WEEKDAYS", r.getStringArray(R.array.weekDaysLong));
		case START:
			return new String[] {r.getString(R.string.chooseStartDate)};
		case STOP:
			return new String[] {r.getString(R.string.chooseStopDate)};
		case OFFSET:
			return new String[] {"ASTRO_OFFSET"};
		case IMPULS:
			// no marker matches: the time picker opens for minutes and seconds
			return new String[] {"IMPULSE"};
		default:
			// Reached for ZEIT and STOPZEIT.
			return new String[] {"START_STOP_DATE"};
		}
	}

	/** Preset of the time picker in ms, -1 when the row holds no time. SC18.13 groups always give their time or offset. */
	public long timePicker(int group, int child) {
		CldDataEntries e = data.get(group);
		// On the SC18.13 every tap gives the one time row: astro entries (22) their offset, the
		// other entries their time.
		int row = CkgData.getConfigword() == 0x020c ? (e.funktion == 22 ? OFFSET : ZEIT) : rows(group)[child];
		long t = row == ZEIT || row == OFFSET ? e.schaltzeit : row == STOPZEIT ? e.schaltstop : row == IMPULS ? e.impulslaenge : -1;
		// Only a row holding a time becomes the target, so a tap on another row keeps the previous
		// selection.
		if (t != -1)
			select(group, row, false);
		return t;
	}

	/** Preset of the date picker in ms, -1 when the row holds no date. */
	public long datePicker(int group, int child) {
		// Unlike timePicker this leaves group and kind as they are.
		int row = rows(group)[child];
		return row == START ? data.get(group).startdatum.getTime() : row == STOP ? data.get(group).stopdatum.getTime() : -1;
	}

	public int getLastFunktion() {
		return kind;
	}

	/** A list choice for the current row: type, function, special function, or a weekday to toggle; or an options list choice. */
	public void setFromChildMenu(int index) {
		if (optionsMenue) {
			// Options group 1 sets option 6 (summer time); any other group sets option 0 for child
			// 0 and option 1 for other children.
			option(group == 1 ? 6 : kind == 0 ? 0 : 1, index);
			return;
		}
		CldDataEntries e = data.get(group);
		switch (kind) {
		case TYP:
			e.typ = index;
			int[] f = funktionen(e);
			// A new type may not offer the current function; then the first allowed one is taken:
			// an astro entry switched to typ 1 gets 29, function 14 on.
			if (indexOf(f, e.funktion * 2 + e.einAus) < 0) {
				e.funktion = f[0] >> 1;
				e.einAus = f[0] & 1;
			}
			break;
		case FUNKTION:
			int c = funktionen(e)[index];
			e.funktion = c >> 1;
			e.einAus = c & 1;
			break;
		case SONDER:
			// One-time, or Easter for most types and weekday-in-month for typ 2; index 2 clears
			// all three.
			e.einmal = index == 0 ? 1 : 0;
			e.wochentag = index == 1 && e.typ == 2 ? 1 : 0;
			e.oster = index == 1 && e.typ != 2 ? 1 : 0;
			break;
		case TAGE:
			int[] t = e.tage();
			// Toggles the chosen day.
			t[index] ^= 1;
			e.setTage(t);
			break;
		}
	}

	/** Location values from the number picker: latitude, postcode or longitude, GMT; orientation 1 = south, west or minus. */
	public void setFromChildMenu(int value, int orientation) {
		int[] o = getOptions();
		// kind is the options child: 1 latitude, 2 postcode in postcode mode (option 0 is 0) else
		// longitude, anything else GMT.
		if (kind == 1) {
			o[3] = value;
			o[7] = orientation;
		} else if (kind == 2 && o[0] == 0) {
			o[2] = value;
		} else if (kind == 2) {
			o[4] = value;
			o[8] = orientation;
		} else {
			o[5] = value;
			o[11] = orientation;
		}
		setOptions(o);
	}

	/** A time for the current row: hours and minutes (plus: positive astro offset), or minutes and seconds of an impulse. */
	public void setFromChildMenu(int a, int b, boolean plus) {
		CldDataEntries e = data.get(group);
		// Hours and minutes to ms: 5 and 30 give 19800000.
		long ms = (a * 60L + b) * 60000;
		switch (kind) {
		case OFFSET:
			e.astroOffsetSign = plus ? 1 : -1;
			e.schaltzeit = ms;
			break;
		case ZEIT:
			e.schaltzeit = ms;
			break;
		case STOPZEIT:
			e.schaltstop = ms;
			break;
		case IMPULS:
			// Minutes and seconds to ms: 1 and 30 give 90000.
			e.impulslaenge = (a * 60L + b) * 1000;
			break;
		}
	}

	/** A date for the current row; month from 0. */
	public void setFromChildMenu(int year, int month, int day) {
		// Date counts years from 1900 and months from 0.
		Date d = new Date(year - 1900, month, day);
		if (kind == START)
			data.get(group).startdatum = d;
		else if (kind == STOP)
			data.get(group).stopdatum = d;
	}

	/** Moves the stop date up to the start date when it lies before it. */
	public void updateStopdatumIfNecessary() {
		CldDataEntries e = data.get(group);
		if (e.stopdatum.before(e.startdatum))
			e.stopdatum = (Date) e.startdatum.clone();
	}

	/**
	 * Options list: group 0 location (child 0 mode, 1 country or latitude, 2 postcode or longitude,
	 * 3 GMT), 1 summer time rule, 2 time and date (no dialog), 3 clock language. Number pickers
	 * get an empty list, as MainActivity opens them only for a non-null one.
	 */
	public String[] optionsChildMenue(int group, int child) {
		select(group, child, true);
		Resources r = res();
		switch (group) {
		case 0:
			if (child == 0)
				return r.getStringArray(R.array.standortermittlung_array);
			// Child 1 lists countries only in postcode mode; otherwise an empty list opens a
			// number picker.
			return child == 1 && getOptions()[0] == 0 ? MainActivity.getPLZLaendernArray() : new String[0];
		case 1:
			return r.getStringArray(CkgData.getConfigword() == 0x020c ? R.array.SW_Regel_Array1813 : R.array.SW_Regel_Array);
		case 3:
			return MainActivity.getUhrenSprachenArray();
		default:
			// Group 2 and any other group open no dialog.
			return null;
		}
	}

	// ---------------------------------------------------------------- Optionen

	/**
	 * A copy of the options: 0 location mode, 1 country, 2 postcode index, 3 latitude, 4 longitude,
	 * 5 GMT (half hours), 6 summer time rule, 7 south, 8 west, 9 option checkboxes, 10 switching
	 * checkboxes, 11 GMT negative, 12 postcode treffer, 13 clock language.
	 */
	public int[] getOptions() {
		// A new array on each call, so callers change it and hand it back through setOptions.
		return new int[] {options_loc_land_koordinats_gps, options_location_land, options_location_plz,
				options_location_breitengrad, options_location_laengengrad, options_location_zeitzone, options_sw,
				options_location_breitengrad_NS, options_location_laengengrad_EW, optionsAktiv, swAktiv,
				options_location_zeitzone_offset, options_location_plz_treffer, options_location_language};
	}

	private void setOptions(int[] o) {
		options_loc_land_koordinats_gps = o[0];
		options_location_land = o[1];
		options_location_plz = o[2];
		options_location_breitengrad = o[3];
		options_location_laengengrad = o[4];
		options_location_zeitzone = o[5];
		options_sw = o[6];
		options_location_breitengrad_NS = o[7];
		options_location_laengengrad_EW = o[8];
		optionsAktiv = o[9];
		swAktiv = o[10];
		options_location_zeitzone_offset = o[11];
		options_location_plz_treffer = o[12];
		options_location_language = o[13];
		// Every options change also reaches entry 0.
		toEntry0();
	}

	private void option(int index, int value) {
		int[] o = getOptions();
		o[index] = value;
		setOptions(o);
	}

	/** The SC18.13 layout reads and writes the options on entry 0 (CldDatakey), so they are kept there too. */
	private void toEntry0() {
		if (data.isEmpty())
			return;
		CldDataEntries e = data.get(0);
		// Only these fields go across; the GMT sign flag, the clock language and the language
		// version are not copied.
		e.options_PLZTABVER = options_PLZTABVER;
		e.options_loc_land_koordinats_gps = options_loc_land_koordinats_gps;
		e.options_location_land = options_location_land;
		e.options_location_plz = options_location_plz;
		e.options_location_plz_treffer = options_location_plz_treffer;
		e.options_location_breitengrad = options_location_breitengrad;
		e.options_location_breitengrad_NS = options_location_breitengrad_NS;
		e.options_location_laengengrad = options_location_laengengrad;
		e.options_location_laengengrad_EW = options_location_laengengrad_EW;
		e.options_location_zeitzone = options_location_zeitzone;
		e.options_sw = options_sw;
		e.options_aktiv = optionsAktiv;
		e.sw_aktiv = swAktiv;
	}

	/** Takes the options the SC18.13 reader put on entry 0; signed values become size and flag. */
	private void fromEntry0() {
		CldDataEntries e = data.get(0);
		options_PLZTABVER = e.options_PLZTABVER;
		// Entry 0 holds coordinates and GMT as signed values, the project as size and flag:
		// latitude -48 becomes 48 with south flag 1, while a positive value keeps the entry's own
		// flag. Language is reset to 0.
		int[] o = {e.options_loc_land_koordinats_gps, e.options_location_land, e.options_location_plz,
				Math.abs(e.options_location_breitengrad), Math.abs(e.options_location_laengengrad), Math.abs(e.options_location_zeitzone),
				e.options_sw, e.options_location_breitengrad < 0 ? 1 : e.options_location_breitengrad_NS,
				e.options_location_laengengrad < 0 ? 1 : e.options_location_laengengrad_EW, e.options_aktiv, e.sw_aktiv,
				e.options_location_zeitzone < 0 ? 1 : 0, e.options_location_plz_treffer, 0};
		setOptions(o);
	}

	public int getPLZTabVer() {
		return options_PLZTABVER;
	}

	public void setPLZTabVersion(int version) {
		options_PLZTABVER = version;
		toEntry0();
	}

	public int getLanguageVersion() {
		return options_LANGUAGEVER;
	}

	public void setLanguageVersion(int version) {
		options_LANGUAGEVER = version;
	}

	public int getPLZ() {
		return options_location_plz;
	}

	public void setPLZ(int plz) {
		option(2, plz);
	}

	public void setPLZ_Land(int land, int plz) {
		option(1, land);
		option(2, plz);
	}

	public void setUhrensprache(int sprache) {
		option(13, sprache);
	}

	/** The country found from the phone's locale. */
	public void setSystemSprache(int land) {
		option(1, land);
	}

	/** Location mode to fall back on when no postcode matches the coordinates (1 = coordinates). */
	public void setKoordinatenalsDefault(int mode) {
		option(0, mode);
	}

	/** Coordinates and GMT (half hours; a byte below 0 is west, south or minus) of a postcode, and its treffer. */
	public void setKoordinaten(int longitude, int latitude, int gmt, int treffer) {
		int[] o = getOptions();
		o[4] = Math.abs(longitude);
		o[8] = longitude < 0 ? 1 : 0;
		o[3] = Math.abs(latitude);
		o[7] = latitude < 0 ? 1 : 0;
		// GMT is read as a signed byte: 254 is -2, so 2 half hours with the minus flag set.
		o[5] = Math.abs((byte) gmt);
		o[11] = (byte) gmt < 0 ? 1 : 0;
		o[12] = treffer;
		setOptions(o);
	}

	/**
	 * Location defaults and GPS values (code is always 12): child 0 the mode; child 1 the country
	 * in postcode mode, else the latitude; child 2 the longitude; 256 + n stands for -n. Child 3
	 * the GMT offset in half hours.
	 */
	public void setOptionsDefault(int child, int code, int value) {
		int[] o = getOptions();
		switch (child) {
		case 0:
			o[0] = value;
			break;
		case 1:
			if (o[0] == 0) {
				o[1] = value;
				break;
			}
			// value 256 + n means -n: 300 gives size 44 with flag 1, and 44 gives 44 with flag 0.
			o[3] = value % 256;
			o[7] = value / 256;
			break;
		case 2:
			o[4] = value % 256;
			o[8] = value / 256;
			break;
		case 3:
			// A negative GMT becomes size and minus flag: -4 gives 4 and 1.
			o[5] = Math.abs(value);
			o[11] = value < 0 ? 1 : 0;
			break;
		}
		setOptions(o);
	}

	/** Latitude (which 4) or longitude (5) as size and orientation (1 = south or west); code is always 12. */
	public void saveKoordinates(int which, int code, int value, int orientation) {
		int[] o = getOptions();
		// which 4 writes options 3 and 7 (latitude, south); 5 writes 4 and 8 (longitude, west).
		o[which - 1] = value;
		o[which + 3] = orientation;
		setOptions(o);
	}

	/** Copies one checkbox of MainActivity into its bit: code 14 switching groups, 15 options. */
	public void saveCheckboxes(int code, int position) {
		boolean an = code == 14 ? MainActivity.getcB_Checked(position) : MainActivity.getcB_OptionsChecked(position);
		int index = code == 14 ? 10 : 9;
		int[] o = getOptions();
		// Sets or clears bit position: position 2 checked turns 0b0001 into 0b0101.
		o[index] = an ? o[index] | 1 << position : o[index] & ~(1 << position);
		setOptions(o);
	}

	/** The phone's time for the clock: year, month from 1, day, hours, minutes, seconds, ms. */
	public void setSysTime(int[] time) {
		sysTime = time;
	}
}
