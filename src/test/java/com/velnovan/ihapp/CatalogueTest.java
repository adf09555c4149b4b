/*
 * Checks three things without Bluetooth: the splash's import of .cld files and zip archives into
 * per-line folders, CkgData's choice of clock by name, config word and product line, and the
 * Defines date helpers against known values. Each .cld here carries only the clock name, which is
 * enough for the splash to sort it. CkgData and Defines keep static state, so each test sets the
 * line or clock it relies on before checking.
 */
package com.velnovan.ihapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.text.format.Time;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.utilities.Defines;
import com.velnovan.ihapp.utilities.MFC_IO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1's import, the clock catalogue (CkgData over assets/ckg) and the date rules CldDatakey encodes with (Defines). */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@Before
	public void assets() {
		// CkgData reads its catalogue through this static asset manager, so it is set before every
		// test.
		StartupActivity_easy_pro.assetManager = RuntimeEnvironment.getApplication().getAssets();
	}

	/** A .cld as far as the splash reads it: the clock name first. */
	private static byte[] cld(String clock) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the clock name string is written, in MFC_IO's string format.
		new MFC_IO(out).writeString(clock);
		return out.toByteArray();
	}

	@Test
	public void splashSortsImportedProjects() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The import folder is an import subfolder of a directory named after the app in external
		// storage.
		File in = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/import");
		in.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(in, "projects.zip")))) {
			zip.putNextEntry(new ZipEntry("garden.cld"));
			zip.write(cld("IHASTMC1"));
			zip.putNextEntry(new ZipEntry("hall.cld"));
			zip.write(cld("SC24.2"));
		}
		// Loose files are imported alongside the zip's entries.
		Files.write(new File(in, "stairs.cld").toPath(), cld("IHTERMC2"));
		Files.write(new File(in, "old.cld").toPath(), cld("SC 99.9"));

		assertEquals(StartupActivityLine.class, AppRun.start().getClass());
		File files = app.getExternalFilesDir(null);
		// Files for Easy clocks go under easy/ and the Pro clock's file goes to the top folder,
		// whether they came zipped or loose.
		for (String sorted : new String[] {"easy/garden.cld", "easy/stairs.cld", "hall.cld"})
			assertTrue(sorted, new File(files, sorted).isFile());
		// The file for the unknown clock ends up in neither place, and the old-file toast is
		// shown.
		assertFalse(new File(files, "old.cld").exists() || new File(files, "easy/old.cld").exists());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.cld_old)));
	}

	private static void assertClock(String name, int configword, int channels, int type) {
		assertEquals(name, CkgData.getClockName());
		assertEquals(configword, CkgData.getConfigword());
		assertEquals(channels, CkgData.channelCount());
		assertEquals(type, CkgData.clockType());
	}

	@Test
	public void picksTheRightClock() {
		// names match with spaces removed and keep the caller's spelling
		assertTrue(CkgData.compareClockNamesAndSet("SC24.4"));
		assertClock("SC24.4", 0x1802, 4, 3);
		assertTrue(CkgData.compareClockNamesAndSet("SC 24.2"));
		assertClock("SC 24.2", 0x1802, 2, 3);
		assertTrue(CkgData.compareClockNamesAndSet("IHTERMC2"));
		assertClock("IHTERMC2", 0x1C21, 2, 4);
		// A name with no match returns false and leaves the previous clock selected, as the next
		// line shows.
		assertFalse(CkgData.compareClockNamesAndSet("SC 24"));
		assertClock("IHTERMC2", 0x1C21, 2, 4);
		// a config word shared by two clocks: the user's choice decides
		assertArrayEquals(new String[] {"SC 24.2", "SC 24.4"}, CkgData.getClockNames(0x1802));
		CkgData.setConfigwordSelected(1);
		assertClock("SC 24.4", 0x1802, 4, 3);
		CkgData.setConfigwordSelected(0);
		assertClock("SC 24.2", 0x1802, 2, 3);
		assertNull(CkgData.getClockNames(0x1234));
		assertTrue(CkgData.compareConfigwordsAndSet(0x2C02));
		assertClock("SC 44.1 Astro", 0x2C02, 2, 1);
		// The two config words differ in blockBit, which follows the clock set last.
		assertTrue(CkgData.blockBit());
		assertTrue(CkgData.compareConfigwordsAndSet(0x3602));
		assertFalse(CkgData.blockBit());
	}

	@Test
	public void chooserListsByLine() {
		Defines.set_easy_Pro("easy");
		// A negative argument asks for one clock type's list within the current line instead of a
		// config word: -1 gives one clock for Easy and three for Pro.
		assertArrayEquals(new String[] {"IHASTMC0"}, CkgData.getClockNames(-1));
		assertArrayEquals(new String[] {"IHTERMC0", "IHTERMC2"}, CkgData.getClockNames(-3));
		assertArrayEquals(new String[] {"IHASTMC1", "IHASTMC2"}, CkgData.getClockNames(-4));
		Defines.set_easy_Pro("pro");
		String[] timeSwitches = CkgData.getClockNames(-1);
		assertArrayEquals(new String[] {"SC08.1\nSC08.1 plus", "SC 24.2", "SC 24.4"}, timeSwitches);
		assertArrayEquals(new String[] {"SC 44.1 Astro", "SC 54.1 Twilight"}, CkgData.getClockNames(-2));
		// MainActivity.newProject turns the shown name back into the stored one
		assertTrue(CkgData.compareClockNamesAndSet(timeSwitches[0].replace("\n", " // ")));
		// The stored name joins both lines with " // " where the shown name used a line break.
		assertClock("SC08.1 // SC08.1 plus", 0x0812, 1, 2);
	}

	@Test
	public void dateRules() {
		// Rows hold year, Time's 0-based month and day, so a month of 3 is the fourth month.
		int[][] easter = {{2024, 2, 31}, {2019, 3, 21}, {2000, 3, 23}, {2008, 2, 23}, {2011, 3, 24}, {2035, 2, 25}};
		for (int[] e : easter) {
			Time t = Defines.easterDate(e[0]);
			assertEquals(e[0] + "", e[1] * 100 + e[2], t.month * 100 + t.monthDay);
			// CldDatakey stores Easter itself as 366 = dayOfYear - (yearDay + 1) + 366
			assertEquals(t.yearDay + 1, Defines.dayOfYear(new Date(t.toMillis(true))));
		}
		// Adding 50 days crosses a month end; 420 means month index 4, day 20.
		Time whitMonday = Defines.shiftDate(Defines.easterDate(2024), 50);
		assertEquals(420, whitMonday.month * 100 + whitMonday.monthDay);
		Time lastYear = Defines.shiftDate(Defines.easterDate(2024), -100);
		assertEquals(2023, lastYear.year);

		assertTrue(Defines.schaltjahr(2024) && Defines.schaltjahr(2000));
		assertFalse(Defines.schaltjahr(1900) || Defines.schaltjahr(2023));
		// Date takes years since 1900, so 124 is a leap year whose last day is day 366.
		assertEquals(366, Defines.dayOfYear(new Date(124, 11, 31)));
		// a non-leap year's date keeps its place on the leap-year (2012) base the clocks use
		for (int month = 0; month < 12; month++)
			for (int day : new int[] {1, 28})
				assertEquals(Defines.dayOfYear(new Date(112, month, day)),
						Defines.addLeapYear(Defines.dayOfYear(new Date(123, month, day))));

		Date tuesday = new Date(124, 11, 10);
		// The tenth is the second occurrence of its weekday: (10 - 1) / 7 + 1 = 2.
		assertEquals(2, Defines.xterWochentag(tuesday));
		assertEquals(1, Defines.weekDayMondayZero(tuesday));
		// Every day of two years round-trips: its occurrence and weekday give back the same Date.
		for (Date d = new Date(124, 0, 1); d.getYear() < 126; d = new Date(d.getYear(), d.getMonth(), d.getDate() + 1))
			assertEquals(d, Defines.xterWochentag(d.getYear(), d.getMonth() + 1, Defines.xterWochentag(d), Defines.weekDayMondayZero(d)));
	}
}
