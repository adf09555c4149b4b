/*
 * Drives the project editor through the app's own screens and checks what its expandable lists
 * show. The switching list is checked after entries are added, edited, cloned and removed, and the
 * options list after the location, summer time and clock language change. The `shown` helpers
 * flatten a list into one string of header texts, checkbox state and child rows, so a single
 * comparison covers a whole group. Each test that ends by leaving the editor then reopens the same
 * project and expects an identical string, which checks that every edit was saved. The other
 * helpers fill the latest picker dialog the way a user would, and must run while that dialog is
 * open.
 */
package com.velnovan.ihapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J7 (editing switching entries) and J8 (Easy-clock options), from the start screen's New and Open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	/** What a list shows: per group its header texts, its checkbox and its child rows. */
	static String shown(ExpandableListView list, int g) {
		// Builds the header from a fresh group view rather than the one on screen. Line breaks in
		// the header become '|', and the checkbox state is added only when the box is visible,
		// giving strings such as "Night off|Time: 22:00|true[...]".
		ExpandableListAdapter a = list.getExpandableListAdapter();
		View header = a.getGroupView(g, false, null, list);
		CheckBox cb = (CheckBox) header.findViewById(R.id.GroupcheckBox);
		String s = AppRun.texts(header).replace('\n', '|') + (cb != null && cb.getVisibility() == View.VISIBLE ? cb.isChecked() : "") + "[";
		for (int c = 0; c < a.getChildrenCount(g); c++)
			s += (c > 0 ? ", " : "") + a.getChild(g, c);
		return s + "]";
	}

	/**
	 * Joins every group's string with a trailing newline, so two lists compare equal only if they
	 * have the same groups in the same order.
	 */
	static String shown(ExpandableListView list) {
		String s = "";
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
			s += shown(list, g) + "\n";
		return s;
	}

	static ExpandableListView list(Activity main, int id) {
		return (ExpandableListView) main.findViewById(id);
	}

	/** The latest time picker dialog: sets the first picker (hours, or minutes of an impulse) and, if given, the second. */
	static TimePicker time(int hour, int minute) {
		// Only sets the pickers; the caller confirms with OK, or reads the picker back to see how
		// the dialog corrected the values.
		TimePicker tp = (TimePicker) AppRun.dialog().findViewById(R.id.timePicker);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		return tp;
	}

	/** Opens child c of an options group, sets its number picker and hemisphere/sign button (1 = south, west, minus), OK. */
	static void number(ExpandableListView options, int g, int c, int value, int button) {
		AppRun.clickChild(options, g, c);
		// Relies on the dialog's layout: child 0 is the number picker and child 1 holds the
		// buttons, picked by index.
		ViewGroup v = (ViewGroup) shadowOf(AppRun.dialog()).getView();
		((NumberPicker) v.getChildAt(0)).setValue(value);
		((ViewGroup) v.getChildAt(1)).getChildAt(button).performClick();
		AppRun.ok();
	}

	/**
	 * The month is zero-based as in DatePicker, so month 2, day 3 shows as "03.03."; the caller
	 * presses OK.
	 */
	static void date(ExpandableListView list, int g, int c, int month, int day) {
		AppRun.clickChild(list, g, c);
		((DatePicker) AppRun.dialog().findViewById(R.id.datePicker)).updateDate(2024, month, day);
	}

	@Test
	public void j7EditsEntriesOfATimeSwitchAndReopensTheSameList() throws Exception {
		// Four channels means the Add button first asks which channel the new entry is for.
		Activity main = AppRun.newProject(false, "week", 0, 2); // Pro, time switches, SC 24.4 (4 channels)
		ExpandableListView list = list(main, R.id.expandableListView);
		main.findViewById(R.id.btnAdd).performClick();
		AppRun.cancel(); // channel chooser cancelled: no entry
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		main.findViewById(R.id.btnAdd).performClick();
		// The chooser offers one item per channel of the chosen clock.
		assertEquals(4, shadowOf(AppRun.dialog()).getItems().length);
		AppRun.choose(1); // channel B
		AppRun.clickChild(list, 0, 3);
		time(7, 45);
		AppRun.ok();
		AppRun.clickChild(list, 0, 4); // days: Sunday off
		shadowOf(AppRun.dialog()).clickOnItem(6);
		AppRun.ok();
		AppRun.clickChild(list, 0, 2);
		AppRun.choose(2); // impulse: adds the impulse length row
		AppRun.clickChild(list, 0, 5);
		// For an impulse the first picker holds minutes, and the seconds picker below is set to 5,
		// so the row reads "Impulse length: 02:05".
		time(0, 2);
		((TimePicker) AppRun.dialog().findViewById(R.id.timePicker_Sec)).setCurrentMinute(5);
		AppRun.ok();
		AppRun.clickChild(list, 0, 0);
		AppRun.choose(3); // channel D
		AppRun.clickChild(list, 0, 6);
		AppRun.choose(0); // one-time
		// Sunday, item 6 of the days dialog, is missing from the days row, and the channel row
		// shows D after the later change.
		assertEquals("1|A|B|C|D|, Weekly|Impulse|07:45|, Days: |1|2|3|4|5|6|7|[Channel D, Weekly, Impulse, Time: 07:45, "
				+ "Days: Mo Tu We Th Fr Sa, Impulse length: 02:05, One-time]", shown(list, 0));
		// A long click on a group opens its menu, where item 1 clones the entry as group 1.
		AppRun.clickGroup(list, 0, true);
		AppRun.choose(1); // clone
		AppRun.clickChild(list, 1, 1);
		AppRun.choose(1); // type: period
		// The stop date is set to the second of January first, so the start date chosen next falls
		// after it.
		date(list, 1, 4, 0, 2);
		AppRun.ok();
		date(list, 1, 3, 2, 3); // the start date after the stop date, "also move the stop date" ticked
		((CheckBox) AppRun.dialog().findViewById(R.id.nachziehenCB)).setChecked(true);
		AppRun.ok();
		// With the box ticked, the stop date moved up to the new start date instead of being left
		// before it.
		assertTrue(shown(list, 1), shown(list, 1).endsWith("[Channel D, Period, On, Start date: 03.03., Stop date: 03.03., One-time]"));
		AppRun.clickGroup(list, 0, true);
		AppRun.choose(0); // remove the first
		// Taken after the first entry is removed, so the reopened project must hold only the
		// clone.
		String before = shown(list);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		AppRun.leave(main);
		assertEquals(before, shown(list(AppRun.openProject(false, "week"), R.id.expandableListView)));
	}

	@Test
	public void j7AstroOffsetStaysWithinOneAndAHalfHours() throws Exception {
		Activity main = AppRun.newProject(false, "astro", 1, 0); // Pro, astro and twilight, SC 44.1 Astro
		ExpandableListView list = list(main, R.id.expandableListView);
		// This clock has a single channel, so Add creates the entry at once.
		main.findViewById(R.id.btnAdd).performClick(); // no channel chooser: channel A
		AppRun.clickChild(list, 0, 3);
		assertEquals(main.getString(R.string.chooseAstroOffset), shadowOf(AppRun.dialog()).getTitle());
		android.util.TypedValue background = new android.util.TypedValue(); // the sign's label reads on the dialog
		AppRun.dialog().getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		int sign = ((android.widget.TextView) AppRun.dialog().findViewById(R.id.radioButtonPlus)).getCurrentTextColor();
		// The sign's text must be far darker than the dialog background (luminance difference over
		// 0.5), or its label could not be read.
		assertTrue(android.graphics.Color.luminance(background.data) - android.graphics.Color.luminance(sign) > 0.5);
		// Asking for 3:45 is clamped to 1:30, the largest offset, and a toast explains the range.
		TimePicker tp = time(3, 45);
		assertEquals(1, (int) tp.getCurrentHour());
		assertEquals(30, (int) tp.getCurrentMinute());
		assertEquals(main.getString(R.string.astroOffsetBereich), ShadowToast.getTextOfLatestToast());
		AppRun.dialog().findViewById(R.id.radioButtonMinus).performClick();
		AppRun.ok();
		// The prefix with the header texts is stripped, so only the child rows are compared.
		assertEquals("[Channel A, Weekly, Astro on, Offset: -01:30, Days: Mo Tu We Th Fr Sa Su, None]", shown(list, 0).replaceAll(".*\\[", "["));
	}

	@Test
	public void j7Sc1813HasFourFixedGroupsWithCheckboxes() throws Exception {
		Activity main = AppRun.newProject(true, "night", 0, 0); // Easy, SC18.13 type, IHASTMC0
		ExpandableListView list = list(main, R.id.expandableListView);
		// This clock type has a fixed set of four groups, so there is no Add button.
		assertFalse(main.findViewById(R.id.btnAdd).isShown());
		// The child rows are stripped, so only headers and checkbox states are compared.
		assertEquals("Astro on|Offset: |+00:00 h:min|true\nNight off|Time: 22:00|true\nNight on|Time: 05:00|true\nAstro off|Offset: |+00:00 h:min|true\n",
				shown(list).replaceAll("\\[.*]", ""));
		AppRun.clickGroup(list, 1, false); // a group tap opens its time
		assertEquals(main.getString(R.string.chooseTime), shadowOf(AppRun.dialog()).getTitle());
		time(23, 10);
		AppRun.ok();
		AppRun.clickGroup(list, 3, false);
		assertEquals(main.getString(R.string.chooseAstroOffset), shadowOf(AppRun.dialog()).getTitle());
		// Unticking group 2's checkbox deactivates it: its time shows as "--:--" and its box as
		// false.
		list.getExpandableListAdapter().getGroupView(2, false, null, list).findViewById(R.id.GroupcheckBox).performClick();
		AlertDialog last = AppRun.dialog();
		// A deactivated group opens no dialog, so the latest dialog is still the one captured
		// above.
		AppRun.clickGroup(list, 2, false); // deactivated: no picker
		assertSame(last, AppRun.dialog());
		String before = shown(list);
		assertTrue(before, before.contains("Night off|Time: 23:10|true") && before.contains("Night on " + main.getString(R.string.deaktiviert) + "|Time:  --:--|false"));
		main.findViewById(R.id.iB_optionslist_hide).performClick();
		// The hide button hides the options list but keeps its space, so it becomes INVISIBLE
		// rather than GONE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.expandableListView2).getVisibility());
		AppRun.leave(main);
		assertEquals(before, shown(list(AppRun.openProject(true, "night"), R.id.expandableListView)));
	}

	@Test
	public void j8EasyClockOptionsSurviveReopening() throws Exception {
		Activity main = AppRun.newProject(true, "easy", 2, 0); // Easy, third clock type, IHASTMC1
		ExpandableListView options = list(main, R.id.expandableListView2);
		AppRun.clickChild(options, 0, 1);
		AppRun.choose(0); // Austria
		// Picker value 2 with button 0 chooses the third postcode zone, shown as Postcode 5.
		number(options, 0, 2, 2, 0); // its third postcode zone, 5
		assertEquals("Location|Austria, Postcode 5|true[Location by: Postcode, Country: Austria, Postcode: 5]", shown(options, 0));
		AppRun.clickChild(options, 0, 0);
		AppRun.choose(1); // by coordinates, preset from the postcode
		// Switching to coordinates keeps a position preset from the chosen postcode instead of
		// clearing it.
		assertTrue(shown(options, 0), shown(options, 0).startsWith("Location|48° N, 13° E, GMT +1h"));
		// Button 1 picks south, west or minus. The test expects latitude 40, longitude 75 and time
		// zone picker value 10 to show as 40° S, 75° W and GMT -5h.
		number(options, 0, 1, 40, 1);
		number(options, 0, 2, 75, 1);
		number(options, 0, 3, 10, 1);
		assertEquals("Location|40° S, 75° W, GMT -5h|true[Location by: Coordinates, Latitude: 40° S, Longitude: 75° W, Time zone: GMT -5h]", shown(options, 0));
		AppRun.clickChild(options, 0, 0);
		AppRun.choose(2); // by GPS, location off: the settings open, the location box is cleared
		// With location off, choosing GPS sends the user to the system's location settings.
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		while (shadowOf(main).getNextStartedActivity() != null); // the list refresh asks the location again
		// The degrees become "--" and the box unticks, but the time zone and hemispheres keep
		// their previous values.
		assertTrue(shown(options, 0), shown(options, 0).startsWith("Location|--° S, --° W, GMT -5h|false"));
		// The test then turns GPS on and gives it a last known fix in the southern hemisphere, so
		// GPS mode can take its position.
		LocationManager lm = (LocationManager) main.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location sydney = new Location(LocationManager.GPS_PROVIDER);
		sydney.setLatitude(-33.9);
		sydney.setLongitude(151.2);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, sydney);
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// The time zone is read from the device default, so a zone with a half-hour offset shows
		// as GMT +9.5h.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Australia/Adelaide")); // +9:30
		AppRun.clickChild(options, 0, 0);
		AppRun.choose(2);
		// Restores the default time zone at once, so later code and tests see the usual zone.
		java.util.TimeZone.setDefault(zone);
		// Ticks the location box again; it was cleared while GPS was off.
		options.getExpandableListAdapter().getGroupView(0, false, null, options).findViewById(R.id.GroupcheckBox).performClick();
		assertTrue(shown(options, 0), shown(options, 0).startsWith("Location|33° S, 151° E, GMT +9.5h") && shown(options, 0).contains("|true["));
		AppRun.clickChild(options, 1, 0);
		AppRun.choose(2); // summer time: Australia
		AppRun.clickChild(options, 3, 0);
		AppRun.choose(1); // clock language: French
		AppRun.clickChild(options, 0, 0);
		AppRun.ok(); // untouched: the mode stays GPS, not the language's item 1
		// Unticks group 2, which shows as "Time and date|No|false".
		options.getExpandableListAdapter().getGroupView(2, false, null, options).findViewById(R.id.GroupcheckBox).performClick();
		String before = shown(options);
		assertTrue(before, before.contains("Location by: GPS") && before.contains("Summer time|Australia|true") && before.contains("Time and date|No|false") && before.contains("[French]"));
		main.findViewById(R.id.iB_optionslist_hide).performClick();
		assertEquals(View.INVISIBLE, options.getVisibility());
		main.findViewById(R.id.iB_optionslist_hide).performClick();
		assertEquals(View.VISIBLE, options.getVisibility());
		AppRun.leave(main);
		// The reopened project must show the same options list, so all of these options were
		// saved.
		assertEquals(before, shown(list(AppRun.openProject(true, "easy"), R.id.expandableListView2)));
	}

	@Test
	public void addingAndCloningPastTheClocksCapacityShowsMaxSchalt() throws Exception {
		// This clock holds 56 switching records.
		Activity main = AppRun.newProject(true, "full", 1, 0); // Easy, IHTERMC0: 56 records
		ExpandableListView list = list(main, R.id.expandableListView);
		for (int i = 0; i < 56; i++)
			main.findViewById(R.id.btnAdd).performClick();
		// No toast appears while the first 56 entries are added.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btnAdd).performClick();
		// The 57th Add is refused with a toast.
		assertEquals(main.getString(R.string.maxSchalt), ShadowToast.getTextOfLatestToast());
		AppRun.clickGroup(list, 0, true);
		AppRun.choose(1); // clone
		// Cloning at capacity is refused too, so the count stays 56.
		assertEquals(56, list.getExpandableListAdapter().getGroupCount());
	}
}
