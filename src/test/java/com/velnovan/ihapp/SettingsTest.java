/*
 * Checks that the settings screen writes into the open project and that the info screens report
 * its contents. `settings` presses the editor's preferences button and pauses the editor, which
 * saves, before moving to the settings activity. `close` presses OK or Cancel and passes the
 * settings result back to the editor by hand, as Android would, so the editor can save and reopen
 * the project. Values are then read through static getters on the data classes. `row` brings a
 * settings row on screen before views inside it are used.
 */
package com.velnovan.ihapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.clocks.CldDataDaemmerung;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J9 project settings and J16 info screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** A new Pro project: clock type item, clock item. */
	private static MainActivity newProject(int type, int clock) throws Exception {
		// Pro projects made here are all named "p1", so the info screen can look for "p1.cld".
		return (MainActivity) AppRun.newProject(false, "p1", type, clock);
	}

	private static void type(String text) {
		((EditText) shadowOf(AppRun.dialog()).getView()).setText(text);
		AppRun.ok();
	}

	private static SettingsActivity settings(MainActivity main) throws Exception {
		main.findViewById(R.id.ButtonPreferences).performClick();
		// Pausing comes before the move to settings, so the settings screen loads what the editor
		// just saved.
		AppRun.leave(main); // the editor saves on pause
		return (SettingsActivity) AppRun.next(main);
	}

	/** The list row of child (group, child), scrolled into view. */
	private static View row(Activity a, int group, int child) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.settingsList);
		// Converts (group, child) to the flat list position and scrolls there.
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.setSelection(pos);
		// Measure and layout create the row views for the new scroll position; `getChildAt` is
		// then offset by the first visible position, since only visible rows exist as children.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(0, 0, list.getWidth(), list.getHeight());
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static LinearLayout pulsePause(Activity a, int cycle) {
		return (LinearLayout) row(a, 2, cycle).findViewById(R.id.settingsZyklusPulseAndPause);
	}

	private static void click(Activity a, int group, int child) {
		AppRun.clickChild((ExpandableListView) a.findViewById(R.id.settingsList), group, child);
	}

	/** Presses the screen's OK and hands its result to the editor, as Android does. */
	private static void close(MainActivity main, Activity settings, int button) {
		settings.findViewById(button).performClick();
		assertTrue(settings.isFinishing());
		// Delivers the settings result to the editor as `onActivityResult`, which the shadow does
		// not do by itself.
		shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
	}

	@Test
	public void proSettingsAreSavedIntoTheProject() throws Exception {
		MainActivity main = newProject(0, 2); // SC 24.4, four channels
		Activity s = settings(main);
		click(s, 0, 2);
		type("Ann");
		click(s, 0, 3);
		type("Garden");
		for (int i = 0; i < 4; i++) {
			click(s, 1, i);
			type("Lamp " + i);
		}
		// The pulse and pause fields of a cycle stay hidden until its cycle box is ticked.
		assertEquals(View.GONE, pulsePause(s, 1).getVisibility());
		row(s, 2, 1).findViewById(R.id.zyklusCB).performClick();
		assertEquals(View.VISIBLE, pulsePause(s, 1).getVisibility());
		pulsePause(s, 1).getChildAt(0).performClick();
		type("5");
		pulsePause(s, 1).getChildAt(1).performClick();
		type("12");
		s.findViewById(R.id.settingsSort).performClick();
		close(main, s, R.id.settingsOk);
		// Pressing sort before OK adds PROJECT_SORT to the result.
		assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("PROJECT_SORT", false));

		// the editor saved and reopened the .cld
		CldData cld = MainActivity.getCld();
		assertEquals("Ann", cld.getProjectCreator());
		assertEquals("Garden", cld.getProjectDescription());
		assertEquals("Lamp 3", cld.getChannelDescriptors()[3]);
		// Only cycle 1, the one ticked, is active.
		assertArrayEquals(new int[] {0, 1, 0, 0}, cld.getActiveZyklus());
		// The values typed as 5 and 12 are stored multiplied by 1000.
		assertEquals(5000, cld.getZyklusPulse()[1]);
		assertEquals(12000, cld.getZyklusPause()[1]);
		// what the screen shows after a cancel is the saved project
		Activity again = settings(main);
		// The reopened screen shows the saved creator, so Cancel below changes nothing.
		assertTrue(AppRun.texts(again).contains("Creator: Ann"));
		close(main, again, R.id.settingsCancel);
		assertEquals("Ann", MainActivity.getCld().getProjectCreator());
	}

	@Test
	public void twilightValuesComeBackFromTheFile() throws Exception {
		MainActivity main = newProject(1, 1); // SC 54.1 Twilight
		Activity s = settings(main);
		String[] numbers = {"300", "250", "90", "7"};
		for (int i = 0; i < 4; i++) {
			click(s, 3, i);
			type(numbers[i]);
		}
		click(s, 3, 4);
		shadowOf(AppRun.dialog()).clickOnItem(2);
		click(s, 3, 5);
		shadowOf(AppRun.dialog()).clickOnItem(0);
		click(s, 3, 6);
		type("99999"); // the clock keeps 16 bits
		click(s, 3, 7);
		shadowOf(AppRun.dialog()).clickOnItem(1);
		close(main, s, R.id.settingsOk);

		// reopen the saved file as "open project" does, with the settings reset
		CldDataDaemmerung.resetOptions();
		AppRun.launch(new Intent(main, MainActivity.class).putExtra("PROJECT_ACTION", 1)
				.putExtra("FILE_PATH", MainActivity.getCld().getFilePath()));
		assertEquals(300, CldDataDaemmerung.getLuxSchwelleMorgensVal());
		assertEquals(250, CldDataDaemmerung.getLuxSchwelleAbendsVal());
		// The delay typed as 90 is stored as 90000.
		assertEquals(90000, CldDataDaemmerung.getLuxVerzoegerung());
		assertEquals(7, CldDataDaemmerung.getLuxHysterese());
		assertEquals(2, CldDataDaemmerung.getExtEingang());
		assertEquals(0, CldDataDaemmerung.getExtEingangTyp());
		// 99999 is capped at 65535, then stored multiplied by 1000.
		assertEquals(65535000, CldDataDaemmerung.getExtEingangTimer());
		assertEquals(1, CldDataDaemmerung.getASW());
	}

	@Test
	public void cycleInUseStaysOn() throws Exception {
		MainActivity main = newProject(0, 2);
		Activity s = settings(main);
		// Turns cycle 1 on.
		row(s, 2, 0).findViewById(R.id.zyklusCB).performClick();
		close(main, s, R.id.settingsOk);
		// an entry switching with cycle 1 (function list item 4)
		main.findViewById(R.id.btnAdd).performClick();
		AppRun.ok();
		AppRun.clickChild((ExpandableListView) main.findViewById(R.id.expandableListView), 0, 2);
		// Function item 4 makes the entry switch with cycle 1.
		AppRun.choose(4);

		s = settings(main);
		// Trying to turn the cycle off while an entry uses it leaves it on and shows a toast.
		row(s, 2, 0).findViewById(R.id.zyklusCB).performClick();
		close(main, s, R.id.settingsOk);
		assertEquals(1, MainActivity.getCld().getActiveZyklus()[0]);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(main.getString(R.string.zyklusVerwendet)));
	}

	@Test
	public void infoScreensOpenFromSettings() throws Exception {
		MainActivity main = newProject(0, 2);
		main.findViewById(R.id.btnAdd).performClick();
		AppRun.choose(0);
		Activity s = settings(main);
		s.findViewById(R.id.settingsInfo).performClick();
		String info = AppRun.texts(AppRun.next(s));
		assertTrue(info.contains("SC 24.4"));
		assertTrue(info.contains("p1.cld"));
		// The new project uses one of the 301 records, leaving 300; the second entry below leaves
		// 299.
		assertTrue(info.contains(s.getString(R.string.totalStorage) + " 301"));
		assertTrue(info.contains(s.getString(R.string.freeStorage) + " 300"));
		main.findViewById(R.id.btnAdd).performClick();
		AppRun.choose(0);
		settings(main).findViewById(R.id.settingsInfo).performClick();
		assertTrue(AppRun.texts(AppRun.next(s)).contains(s.getString(R.string.freeStorage) + " 299"));
		s.findViewById(R.id.settingsProgrammInfo).performClick();
		Activity programm = AppRun.next(s);
		assertEquals(ProgrammInfoActivity.class, programm.getClass());
		assertTrue(AppRun.texts(programm).contains("p1.cld"));
	}
}
