/*
 * Tests the project model without the editor's screens, calling CldData's menu methods in the same
 * order MainActivity does. build sets up a project for each clock name through child menus,
 * pickers and channel switches, and project installs it as MainActivity's static project, where
 * CldDatakey reads it. The tests then save and reopen .cld files through CldIO and MFC_IO, encode
 * and decode device images of 1667 or 512 bytes, and check the limits on records and the editing
 * rules. CkgData's current clock, chosen by compareClockNamesAndSet, decides which subclass every
 * helper creates, so each helper must follow neu or open.
 */
package com.velnovan.ihapp.clocks;

import static com.velnovan.ihapp.clocks.CldData.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.velnovan.ihapp.MainActivity;
import com.velnovan.ihapp.R;
import com.velnovan.ihapp.StartupActivity_easy_pro;
import com.velnovan.ihapp.utilities.MFC_IO;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The project model as MainActivity uses it: editing, .cld files (CldIO) and clock images (CldDatakey). */
@RunWith(RobolectricTestRunner.class)
public class CldDataTest {
	/**
	 * Six clock names, three of the Pro line and three of the Easy line, which the round-trip
	 * tests run through by index.
	 */
	private static final String[] CLOCKS = {"SC 24.4", "SC 44.1 Astro", "SC 54.1 Twilight", "IHASTMC0", "IHTERMC2", "IHASTMC2"};
	private Resources res;

	/**
	 * Sets the static context, resources, asset manager and checkbox arrays that CldData and
	 * MainActivity read, before each test runs.
	 */
	@Before
	public void app() {
		Application app = RuntimeEnvironment.getApplication();
		StartupActivity_easy_pro.assetManager = app.getAssets();
		MainActivity.context = app;
		MainActivity.res = res = app.getResources();
		MainActivity.cB_Checked = new Boolean[] {true, true, true, true};
		MainActivity.options_Checked = new Boolean[] {false, false, false, false};
	}

	/** The class MainActivity picks by clock type; it becomes MainActivity's project, which CldDatakey reads. */
	private static CldData project(CldData astro, CldData daemmerung, CldData zeit) throws Exception {
		// Clock type 1 gets CldDataAstro, type 5 CldDataDaemmerung, and any other type CldData.
		// The chosen one is written into MainActivity's private static cld field by reflection.
		CldData cld = CkgData.clockType() == 1 ? astro : CkgData.clockType() == 5 ? daemmerung : zeit;
		Field f = MainActivity.class.getDeclaredField("cld");
		f.setAccessible(true);
		f.set(null, cld);
		return cld;
	}

	/**
	 * Selects the clock by name and fails if CkgData does not know it, then makes an empty project
	 * of the matching class.
	 */
	private static CldData neu(String clock) throws Exception {
		assertTrue(CkgData.compareClockNamesAndSet(clock));
		return project(new CldDataAstro(), new CldDataDaemmerung(), new CldData());
	}

	/** As MainActivity.openFile: the clock name, then the body. */
	private static CldData open(byte[] file) throws Exception {
		// Reads the clock name first, because the clock type it sets decides which constructor
		// reads the rest of the stream.
		MFC_IO io = new MFC_IO(file);
		assertTrue(CkgData.compareClockNamesAndSet(io.readString()));
		return CkgData.clockType() == 1 ? project(new CldDataAstro(io), null, null)
				: CkgData.clockType() == 5 ? project(null, new CldDataDaemmerung(io), null) : project(null, null, new CldData(io));
	}

	private static byte[] save(CldData cld) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new CldIO().saveFile(cld, os);
		return os.toByteArray();
	}

	/** As MainActivity.receiveData. */
	private static CldData decode(byte[] image) throws Exception {
		// Builds the project from a device image starting at offset 0, using the clock type
		// already current, so the encoding clock must still be selected.
		return CkgData.clockType() == 1 ? project(new CldDataAstro(image, 0), null, null)
				: CkgData.clockType() == 5 ? project(null, new CldDataDaemmerung(image, 0), null) : project(null, null, new CldData(image, 0));
	}

	/** Opens child rows until the one of that kind is current and returns its index. */
	private static int child(CldData cld, int g, int kind) {
		// childMenue makes each row the current one in turn, so the first row whose
		// getLastFunktion equals kind stays current for the setter that follows.
		for (int c = 0; c < cld.getChildren()[g].length; c++) {
			cld.childMenue(g, c);
			if (cld.getLastFunktion() == kind)
				return c;
		}
		throw new AssertionError("no row " + kind);
	}

	/** Chooses a list item by its text, as the list dialogs do. */
	private static void pick(CldData cld, int g, int kind, String item) {
		String[] menu = cld.childMenue(g, child(cld, g, kind));
		// The menu's first element is a marker, so the item's position in the array minus one is
		// the list index; a text that is not in the menu gives -2.
		cld.setFromChildMenu(Arrays.asList(menu).indexOf(item) - 1);
	}

	private static void time(CldData cld, int g, int kind, int a, int b, boolean plus) {
		// A negative result means the row has no time picker; a and b are then passed through as
		// the picker's two fields.
		assertTrue(cld.timePicker(g, child(cld, g, kind)) >= 0);
		cld.setFromChildMenu(a, b, plus);
	}

	private static void date(CldData cld, int g, int kind, int month, int day) {
		// The year is always 2025, and the month is zero-based, as editingRules shows, where month
		// 3 prints as April.
		assertTrue(cld.datePicker(g, child(cld, g, kind)) > 0);
		cld.setFromChildMenu(2025, month, day);
	}

	/**
	 * Reopens the TAGE row before every day, because each setFromChildMenu acts on the row made
	 * current by child.
	 */
	private static void tageAus(CldData cld, int g, int... tage) {
		for (int t : tage) {
			child(cld, g, TAGE);
			cld.setFromChildMenu(t);
		}
	}

	private static void kanal(CldData cld, int g, int... an) {
		// Switches every channel on or off; binarySearch needs the channels to be passed in
		// ascending order, which all callers do.
		for (int k = 0; k < CkgData.channelCount(); k++)
			cld.setChannelOnOrOff(g, k, Arrays.binarySearch(an, k) >= 0 ? 1 : 0);
	}

	/** SC18.13: a group click opens the time or offset picker of child 4 (MainActivity.childMenu). */
	private static void sc1813(CldData cld, int g, int h, int m, boolean plus) {
		// Opening child 1 first is what makes the picker on child 4 valid for this group.
		cld.childMenue(g, 1);
		assertTrue(cld.timePicker(g, 4) >= 0);
		cld.setFromChildMenu(h, m, plus);
	}

	/** A project with entries of the kinds the clock's layout keeps, on several channels, set through the menus. */
	private CldData build(String clock) throws Exception {
		CldData cld = neu(clock);
		// Lists of menu texts from resources; the cases pick items by their text, so the lists
		// must match the ones the menus show.
		String[] f = res.getStringArray(R.array.funktionJahrSP), a = res.getStringArray(R.array.funktionAstro);
		String[] j = res.getStringArray(R.array.typJahrSP), w = res.getStringArray(R.array.typWoche);
		String[] sonder = res.getStringArray(R.array.sonderFunktion);
		cld.setProjectCreator("Maier");
		cld.setProjectDescription("Stall");
		cld.setChannelDescriptor(new String[] {"Licht", "Pumpe"});
		cld.setActiveZyklus(new int[] {1, 0, 1, 0});
		cld.setZyklusPulse(new long[] {5000, 0, 7000, 0});
		cld.setZyklusPause(new long[] {60000, 0, 2000, 0});
		cld.setPLZTabVersion(16);
		// Option values and coordinates are set directly, and option 1 is also set through its
		// child menu, so the file holds both kinds of change.
		cld.setOptionsDefault(0, 12, 0);
		cld.setOptionsDefault(1, 12, 2);
		cld.setKoordinaten(7, 51, 2, 300);
		cld.optionsChildMenue(1, 0);
		cld.setFromChildMenu(1);
		// Clocks whose names do not start with IH get six entries at once; the IH clocks add
		// theirs case by case below.
		for (int i = clock.startsWith("IH") ? 0 : 6; i > 0; i--)
			cld.addEntry();
		switch (clock) {
		case "SC 24.4":
			time(cld, 0, ZEIT, 6, 15, false);
			tageAus(cld, 0, 5, 6);
			kanal(cld, 1, 1, 3);
			pick(cld, 1, FUNKTION, f[1]);
			time(cld, 1, ZEIT, 22, 0, false);
			pick(cld, 2, FUNKTION, f[2]);
			time(cld, 2, ZEIT, 7, 0, false);
			time(cld, 2, IMPULS, 1, 30, false);
			pick(cld, 2, SONDER, sonder[0]);
			pick(cld, 3, TYP, j[5]);
			pick(cld, 3, FUNKTION, f[3]);
			date(cld, 3, START, 6, 1);
			date(cld, 3, STOP, 7, 31);
			pick(cld, 4, TYP, j[2]);
			pick(cld, 4, FUNKTION, f[5]);
			date(cld, 4, START, 11, 24);
			time(cld, 4, ZEIT, 18, 0, false);
			kanal(cld, 4, 2);
			pick(cld, 5, TYP, j[1]);
			pick(cld, 5, FUNKTION, f[1]);
			date(cld, 5, START, 9, 3);
			date(cld, 5, STOP, 9, 5);
			kanal(cld, 5, 2);
			break;
		case "SC 44.1 Astro":
			time(cld, 0, OFFSET, 0, 30, false);
			pick(cld, 1, FUNKTION, a[1]);
			time(cld, 1, ZEIT, 23, 0, false);
			kanal(cld, 1, 1);
			tageAus(cld, 1, 5, 6);
			pick(cld, 2, FUNKTION, a[2]);
			time(cld, 2, ZEIT, 5, 30, false);
			kanal(cld, 2, 1);
			pick(cld, 3, FUNKTION, a[3]);
			time(cld, 3, OFFSET, 1, 15, true);
			kanal(cld, 3, 0, 1);
			pick(cld, 4, FUNKTION, a[4]);
			time(cld, 4, ZEIT, 12, 0, false);
			pick(cld, 5, TYP, w[1]);
			date(cld, 5, START, 7, 1);
			date(cld, 5, STOP, 7, 15);
			break;
		case "SC 54.1 Twilight":
			time(cld, 0, ZEIT, 6, 0, false);
			pick(cld, 1, FUNKTION, f[1]);
			time(cld, 1, ZEIT, 23, 0, false);
			tageAus(cld, 1, 5, 6);
			pick(cld, 2, TYP, j[4]);
			pick(cld, 2, FUNKTION, f[2]);
			time(cld, 2, ZEIT, 12, 0, false);
			time(cld, 2, IMPULS, 0, 20, false);
			pick(cld, 2, SONDER, sonder[0]);
			pick(cld, 3, TYP, j[2]);
			date(cld, 3, START, 4, 1);
			time(cld, 3, ZEIT, 8, 0, false);
			pick(cld, 3, SONDER, sonder[1]);
			CldDataDaemmerung.setASW(1);
			CldDataDaemmerung.setLuxSchwelleMorgensVal(300);
			CldDataDaemmerung.setLuxSchwelleAbendsVal(150);
			CldDataDaemmerung.setLuxHysterese(7);
			CldDataDaemmerung.setLuxVerzoegerung(120000);
			CldDataDaemmerung.setExtEingangTimer(30000);
			CldDataDaemmerung.setExtEingang(2);
			CldDataDaemmerung.setExtEingangTyp(0);
			break;
		case "IHASTMC0":
			// MainActivity fills every free entry of an SC18.13 project
			for (int n = cld.getFreeEntries(-1); n > 0; n--)
				cld.addEntry();
			sc1813(cld, 0, 0, 20, false);
			sc1813(cld, 1, 22, 30, false);
			sc1813(cld, 2, 5, 45, false);
			sc1813(cld, 3, 1, 10, true);
			break;
		case "IHTERMC2":
			cld.addEntry();
			time(cld, 0, ZEIT, 6, 0, false);
			cld.addEntry();
			kanal(cld, 1, 1);
			pick(cld, 1, FUNKTION, f[1]);
			time(cld, 1, ZEIT, 20, 0, false);
			cld.addEntry();
			kanal(cld, 2, 0, 1);
			pick(cld, 2, FUNKTION, f[2]);
			time(cld, 2, ZEIT, 7, 30, false);
			time(cld, 2, IMPULS, 0, 15, false);
			cld.addEntry();
			pick(cld, 3, TYP, j[1]);
			date(cld, 3, START, 6, 1);
			time(cld, 3, ZEIT, 8, 0, false);
			date(cld, 3, STOP, 6, 31);
			time(cld, 3, STOPZEIT, 18, 0, false);
			cld.addEntry();
			pick(cld, 4, TYP, j[2]);
			date(cld, 4, START, 11, 24);
			time(cld, 4, ZEIT, 17, 0, false);
			kanal(cld, 4, 1);
			break;
		case "IHASTMC2":
			cld.addEntry();
			time(cld, 0, OFFSET, 0, 45, true);
			cld.addEntry();
			pick(cld, 1, FUNKTION, a[1]);
			time(cld, 1, ZEIT, 22, 30, false);
			kanal(cld, 1, 1);
			tageAus(cld, 1, 5, 6);
			cld.addEntry();
			pick(cld, 2, FUNKTION, a[4]);
			time(cld, 2, ZEIT, 7, 0, false);
			kanal(cld, 2, 0, 1);
			cld.addEntry();
			pick(cld, 3, FUNKTION, a[5]);
			time(cld, 3, ZEIT, 19, 0, false);
			break;
		}
		return cld;
	}

	/** The entries as the editor shows them, in display order (SC18.13 groups are fixed). */
	private static String[][] shown(CldData cld) {
		// Sorting puts both projects into the editor's order before comparing; for config word 524
		// the stored order is kept as it is.
		if (CkgData.getConfigword() != 524)
			cld.sort();
		return cld.getChildren();
	}

	@Test
	public void cldFileRoundTrip() throws Exception {
		for (String clock : CLOCKS) {
			CldData p = build(clock);
			byte[] file = save(p);
			// The twilight options are static, so clearing them before reading makes the asserts
			// below prove that they came from the file.
			CldDataDaemmerung.resetOptions();
			CldData q = open(file);
			assertEquals(clock, p.getClass(), q.getClass());
			// Saving the reopened project must give the very same bytes, so no field is lost or
			// changed on the way.
			assertArrayEquals(clock, file, save(q));
			assertArrayEquals(clock, p.getChildren(), q.getChildren());
			assertArrayEquals(clock, p.getOptions(), q.getOptions());
			assertEquals("Maier", q.getProjectCreator());
			assertEquals("Stall", q.getProjectDescription());
			assertEquals("Pumpe", q.getChannelDescriptors()[1]);
			assertArrayEquals(new long[] {60000, 0, 2000, 0}, q.getZyklusPause());
			assertEquals(16, q.getPLZTabVer());
			if (q instanceof CldDataDaemmerung) {
				assertEquals(300, CldDataDaemmerung.getLuxSchwelleMorgensVal());
				assertEquals(30000, CldDataDaemmerung.getExtEingangTimer());
				assertEquals(1, CldDataDaemmerung.getASW());
			}
		}
		// a Latin-1 letter, then a string with a one-byte length and one byte per character (MFC's non-Unicode form)
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// writeString writes Café; then a one-byte length of 3, the letters Bar and a trailing
		// byte 7 are written by hand, to check the reader stops right after the three letters.
		new MFC_IO(os).writeString("Café");
		os.write(new byte[] {3, 'B', 'a', 'r', 7});
		MFC_IO io = new MFC_IO(os.toByteArray());
		assertEquals("Café", io.readString());
		assertEquals("Bar", io.readString());
		assertEquals(7, io.readByte());
	}

	@Test
	public void clockImageRoundTrip() throws Exception {
		// Image sizes by clock index: 1667 bytes for the first three clocks and 512 for the IH
		// clocks; only 1667-byte images are sorted for the device.
		int[] groesse = {1667, 1667, 1667, 512, 512, 512};
		for (int i = 0; i < CLOCKS.length; i++) {
			CldData p = build(CLOCKS[i]);
			// as MainActivity.sendData: Bluetooth clocks also get the device's order
			p.expandChannels();
			if (groesse[i] == 1667)
				p.sortForDupser();
			byte[] image = new byte[groesse[i]];
			// The CldDatakey constructor fills the image, and an error code of 0 means the whole
			// project fitted.
			assertEquals(CLOCKS[i], 0, new CldDatakey(p, image, 0).GetLastError());
			CldDataDaemmerung.resetOptions();
			CldData q = decode(image);
			assertArrayEquals(CLOCKS[i], shown(p), shown(q));
			// Only the first two clocks' images are expected to carry channel names and cycle
			// pulses.
			if (i < 2) {
				assertEquals("Pumpe", q.getChannelDescriptors()[1]);
				assertArrayEquals(p.getZyklusPulse(), q.getZyklusPulse());
			}
			if (q instanceof CldDataDaemmerung) {
				assertEquals(150, CldDataDaemmerung.getLuxSchwelleAbendsVal());
				assertEquals(120000, CldDataDaemmerung.getLuxVerzoegerung());
				assertEquals(2, CldDataDaemmerung.getExtEingang());
				assertEquals(0, CldDataDaemmerung.getExtEingangTyp());
			}
		}
		// The active cycle flags {1, 0, 1, 0} set in build must come back out of an SC 24.4 image.
		assertArrayEquals(new int[] {1, 0, 1, 0}, decode(encode(build("SC 24.4"), 1667)).getActiveZyklus());
		// SC18.13: the options travel on entry 0
		int[] o = decode(encode(build("IHASTMC0"), 512)).getOptions();
		// Picks options 0, 1, 5, 6 and 10 to 12 from the decoded SC18.13 project, including 300 in
		// o[12] and 0xF in o[10].
		assertArrayEquals(new int[] {0, 2, 2, 1, 0xF, 0, 300}, new int[] {o[0], o[1], o[5], o[6], o[10], o[11], o[12]});
		// an empty project is not sent
		assertEquals(R.string.cld_empty, new CldDatakey(neu("SC 24.4"), new byte[1667], 0).GetLastError());
		// SC18.13 without its last group: the second astro slot stays the 0x0f fill
		CldData cld = build("IHASTMC0");
		// Selects group 3 and removes it, so the encoder must still succeed with one group fewer.
		cld.groupMenue(3);
		cld.removeEntry();
		assertEquals(0, new CldDatakey(cld, new byte[512], 0).GetLastError());
		// SC18xx: priority (bits 5..7 of a record's byte 0, bit 0 of byte 1) and record type follow typ SP 9, SP 10, SP 3
		cld = neu("IHTERMC2");
		String[] j = res.getStringArray(R.array.typJahrSP), f = res.getStringArray(R.array.funktionJahrSP);
		for (int g = 0; g < 3; g++)
			cld.addEntry();
		pick(cld, 0, TYP, j[11]);
		pick(cld, 0, FUNKTION, f[2]);
		pick(cld, 1, TYP, j[12]);
		pick(cld, 1, FUNKTION, f[3]);
		pick(cld, 2, TYP, j[5]);
		// Sets the function field directly, since this value is not offered through the menus used
		// here.
		cld.data.get(2).funktion = 18;	// cycle 1, which a .cld file can hold
		byte[] image = encode(cld, 512);
		int[] record = new int[6];
		for (int r = 0; r < 3; r++) {
			// Records start at byte 64 and take 8 bytes each; the priority is bits 5 to 7 of byte
			// 0 with byte 1's bit 0 as bit 3, and the type is byte 0's low five bits. For example,
			// priority 9 needs 001 in bits 5 to 7 and 1 in byte 1's bit 0.
			record[2 * r] = (image[64 + 8 * r] >> 5 & 7) | (image[65 + 8 * r] & 1) << 3;
			record[2 * r + 1] = image[64 + 8 * r] & 0x1f;
		}
		assertArrayEquals(new int[] {9, 9, 10, 7, 3, 12}, record);
	}

	/**
	 * Ignores the error code and returns the image as the encoder left it.
	 */
	private static byte[] encode(CldData cld, int groesse) {
		byte[] image = new byte[groesse];
		new CldDatakey(cld, image, 0);
		return image;
	}

	@Test
	public void fullProjectRefusesOneMore() throws Exception {
		// block layout from byte 491: 204 records
		CldData cld = neu("SC 44.1 Astro");
		// Fills the astro project until no record is free; 204 groups is the limit.
		while (cld.getFreeEntries(-1) > 0)
			cld.addEntry();
		assertEquals(204, cld.getGroups().length);
		cld.groupMenue(3);
		// Duplicating in a full project must leave the count at 204.
		cld.duplicateEntry();
		assertEquals(204, cld.getGroups().length);
		// a group's own record is free again when its channels are chosen anew
		assertEquals(1, cld.getFreeEntries(3));
		cld.setChannelDescriptor(new String[] {"Licht", "Pumpe"});
		CldData q = decode(encode(cld, 1667));
		assertEquals(204, q.getGroups().length);
		assertEquals("Pumpe", q.getChannelDescriptors()[1]);
		// SC18xx: 56 records, an entry on two channels takes two
		cld = neu("IHTERMC2");
		cld.addEntry();
		// One entry on two channels takes two of the 56 records, leaving 54.
		kanal(cld, 0, 0, 1);
		assertEquals(54, cld.getFreeEntries(-1));
		// Each of the 27 duplicates also takes two records, since 27 × 2 = 54, so none is left and
		// the 28th duplicate below is refused.
		for (int n = 27; n > 0; n--) {
			cld.groupMenue(0);
			cld.duplicateEntry();
		}
		assertEquals(0, cld.getFreeEntries(-1));
		cld.duplicateEntry();
		assertEquals(28, cld.getGroups().length);
		// After expandChannels, each two-channel entry becomes two one-channel entries, 28 × 2 =
		// 56, and the decoded image shows all 56.
		cld.expandChannels();
		assertEquals(56, decode(encode(cld, 512)).getGroups().length);
	}

	/**
	 * One line per group, its channel marks followed by its switch text, e.g. "A---06:00".
	 */
	private static String[] linien(CldData cld) {
		String[] l = new String[cld.getGroups().length];
		for (int g = 0; g < l.length; g++)
			l[g] = cld.getChannelsString(g) + cld.getSchaltString(g, false);
		return l;
	}

	@Test
	public void editingRules() throws Exception {
		CldData cld = neu("SC 24.4");
		cld.addEntry();
		cld.addEntry();
		cld.addEntry();
		time(cld, 0, ZEIT, 20, 0, false);
		time(cld, 1, ZEIT, 6, 0, false);
		time(cld, 2, ZEIT, 7, 0, false);
		kanal(cld, 2, 2, 3);
		// clone: an own copy right after the entry; remove: the entry of the long click
		cld.groupMenue(1);
		cld.duplicateEntry();
		time(cld, 2, ZEIT, 9, 0, false);
		kanal(cld, 2, 1);
		assertEquals("A---06:00", cld.getChannelsString(1) + cld.getSchaltString(1, false));
		// groupMenue(0) offers two items and makes group 0, the 20:00 entry, the one removeEntry
		// deletes.
		assertEquals(2, cld.groupMenue(0).length);
		cld.removeEntry();
		// expandChannels: one entry per channel, after the original
		cld.expandChannels();
		assertArrayEquals(new String[] {"A---06:00", "-B--09:00", "--C-07:00", "---D07:00"}, linien(cld));
		// sort: channel, type, day, time
		pick(cld, 0, TYP, res.getStringArray(R.array.typJahrSP)[2]);
		cld.setChannelOnOrOff(3, 0, 1);
		cld.sort();
		String[] l = linien(cld);
		assertEquals("A--D07:00", l[0]);
		assertTrue(l[1].startsWith("A---") && l[1].endsWith(" 06:00"));
		assertEquals("-B--09:00", l[2]);
		assertEquals("--C-07:00", l[3]);

		// child menus: markers, presets, the row each setter changes
		assertArrayEquals(new String[] {"YES_NO"}, cld.childMenue(2, 0));
		// Row 0 is a yes/no row, so it has no time picker, and the ZEIT row has no date picker;
		// both return -1.
		assertEquals(-1, cld.timePicker(2, 0));
		assertEquals(-1, cld.datePicker(2, child(cld, 2, ZEIT)));
		assertEquals("START_STOP_DATE", cld.childMenue(2, child(cld, 2, ZEIT))[0]);
		// Times come back in milliseconds: 9:00 is 9 × 3600000, and an impulse of 2 min 5 s is
		// 125000.
		assertEquals(9 * 3600000, cld.timePicker(2, child(cld, 2, ZEIT)));
		assertEquals(8, cld.childMenue(2, child(cld, 2, TAGE)).length);
		pick(cld, 2, FUNKTION, res.getStringArray(R.array.funktionJahrSP)[2]);
		assertEquals("IMPULSE", cld.childMenue(2, child(cld, 2, IMPULS))[0]);
		time(cld, 2, IMPULS, 2, 5, false);
		assertEquals(125000, cld.timePicker(2, child(cld, 2, IMPULS)));
		// a period takes the switch function and offers its dates; the stop date follows a later start
		pick(cld, 2, TYP, res.getStringArray(R.array.typJahrSP)[1]);
		// Choosing the period type resets the function to the first function item.
		assertEquals(res.getStringArray(R.array.funktionJahrSP)[0], cld.getFunktionString(2));
		// The stop date is set to 1 March first, so the later start date of 10 April forces
		// updateStopdatumIfNecessary to move the stop date up to 10.04.
		date(cld, 2, STOP, 2, 1);
		assertEquals(res.getString(R.string.chooseStartDate), cld.childMenue(2, child(cld, 2, START))[0]);
		assertEquals(2, cld.getLastFunktion());
		cld.setFromChildMenu(2025, 3, 10);
		cld.updateStopdatumIfNecessary();
		assertEquals("10.04. - 10.04.", cld.getSchaltString(2, false));

		// astro clock: offset sign, night function per channel and day, holidays
		cld = neu("SC 44.1 Astro");
		String[] a = res.getStringArray(R.array.funktionAstro);
		for (int g = 0; g < 4; g++)
			cld.addEntry();
		assertEquals("ASTRO_OFFSET", cld.childMenue(0, child(cld, 0, OFFSET))[0]);
		// Passing false as the sign makes the offset negative, shown as -01:05.
		time(cld, 0, OFFSET, 1, 5, false);
		assertEquals("-01:05", cld.getSchaltString(0, false));
		CldDataAstro astro = (CldDataAstro) cld;
		assertFalse(astro.withExtra());
		pick(cld, 1, FUNKTION, a[1]);
		tageAus(cld, 1, 5, 6);
		pick(cld, 2, FUNKTION, a[1]);
		// With two entries using a[1], channel 0 and day 0 are reported as taken while channel 1
		// and day 5 are not, and withExtra turns true.
		assertTrue(astro.checkAstroNachtChannelChooserDialog(0));
		assertFalse(astro.checkAstroNachtChannelChooserDialog(1));
		assertTrue(astro.checkAstroNachtDayChooserDialog(0));
		assertFalse(astro.checkAstroNachtDayChooserDialog(5));
		assertTrue(astro.withExtra());
		pick(cld, 3, TYP, res.getStringArray(R.array.typWoche)[1]);
		pick(cld, 2, TYP, res.getStringArray(R.array.typWoche)[1]);
		// Two entries of type typWoche[1] make the holiday check true for channel A alone and
		// false for channel B alone.
		assertTrue(cld.ferienBelegtKanal(new boolean[] {true, false}));
		assertFalse(cld.ferienBelegtKanal(new boolean[] {false, true}));

		// options: list, picker, GPS and checkbox values
		cld.optionsChildMenue(0, 0);
		cld.setFromChildMenu(2);
		// The value 289 = 256 + 33 is expected to come back as 33 in o[3] and 1 in o[7]; -4 for
		// option 3 is expected as 4 in o[5].
		cld.setOptionsDefault(1, 12, 256 + 33);
		cld.setOptionsDefault(3, 12, -4);
		cld.optionsChildMenue(0, 2);
		// The picker's two values, 120 and 1, land in o[4] and o[8].
		cld.setFromChildMenu(120, 1);
		MainActivity.options_Checked[2] = true;
		cld.saveCheckboxes(15, 2);
		int[] o = cld.getOptions();
		assertArrayEquals(new int[] {2, 33, 1, 120, 1, 4, 1, 4}, new int[] {o[0], o[3], o[7], o[4], o[8], o[5], o[11], o[9]});
	}
}
