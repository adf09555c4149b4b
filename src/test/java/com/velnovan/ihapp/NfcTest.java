/*
 * Runs the NFC write and read paths of an Easy clock against `NfcClockStub`, which holds a clock's
 * memory in `mem` and can fail chosen blocks or connects. `send` builds a small project through
 * the editor and the data model, presses send and taps the stub. `runUntil` then advances the main
 * looper and gives the background NFC task real time, until a condition in the progress dialog or
 * elsewhere holds. After a write the stub's memory is parsed back and compared with the project.
 * The error tests check that nothing is written and what the app shows or restarts. The model
 * under test is reached through static getters such as `MainActivity.getCld()` and `CkgData`, so
 * each step relies on the previous one having set them.
 */
package com.velnovan.ihapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.clocks.CldDataAstro;
import com.velnovan.ihapp.stubs.NfcClockStub;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J12 and J13: write a project to an Easy clock over NFC and read one back (NfcClockStub), and their error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcClockStub.RealTagTechnology.class)
public class NfcTest {

	/** Lets the NFC task's thread and the main looper run (the task waits on SystemClock) until done; false on timeout. */
	private static boolean runUntil(BooleanSupplier done) throws Exception {
		// Waits at most 20 seconds of real time. Each round advances the main looper by 10 ms of
		// fake time and then sleeps 2 ms, so the NFC thread gets to run between rounds.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(2);
		}
		return done.getAsBoolean();
	}

	private static boolean checked(int id) {
		// Counts a box only when it exists, is shown and is ticked, so a missing or hidden box
		// reads as false.
		CheckBox box = ShadowDialog.getLatestDialog().findViewById(id);
		return box != null && box.isShown() && box.isChecked();
	}

	private static MainActivity send(int type, int item, NfcClockStub clock) throws Exception {
		return send(type, item, clock, cld -> {});
	}

	/** A new Easy project (clock type item, clock item) with a switching time and options set (then `options`), sent to the clock; the editor. */
	private static MainActivity send(int type, int item, NfcClockStub clock, Consumer<CldData> options) throws Exception {
		// The project name is built from the type and clock items, so each call gets its own file.
		MainActivity main = (MainActivity) AppRun.newProject(true, "p" + type + item, type, item);
		CldData cld = MainActivity.getCld();
		// Clock type item 0 gets no extra entries, since its groups are fixed. Other types get two
		// added, confirming the channel chooser when there is more than one channel.
		for (int i = 0; type != 0 && i < 2; i++) {
			main.findViewById(R.id.btnAdd).performClick();
			if (CkgData.channelCount() > 1)
				AppRun.ok();
		}
		// Steps through the first entry's children until `timePicker` returns a non-negative
		// value; the call below then sets a time as that picker would.
		for (int child = 0; cld.timePicker(0, child) < 0; child++);
		cld.setFromChildMenu(1, 15, true); // as the time picker does
		// Also sets a summer time rule and clock language 1, so options travel with the project.
		cld.optionsChildMenue(1, 0);
		cld.setFromChildMenu(2); // summer time rule
		cld.setUhrensprache(1);
		options.accept(cld);
		// Send opens the NFC dialog, then the stub presents itself to the editor as a tapped tag.
		main.findViewById(R.id.ButtonSendNFC).performClick();
		clock.tap(main);
		return main;
	}

	@Before
	public void phoneWithNfc() {
		Application app = RuntimeEnvironment.getApplication();
		// Every test needs a phone that reports NFC with the adapter switched on, or the send and
		// read buttons would not reach the stub.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
	}

	@Test
	public void writeToEasyClocks() throws Exception {
		// clock type item, clock item, clock; the options each clock keeps (getOptions indexes)
		Object[][] clocks = {{0, 0, "IHASTMC0", new int[] {0, 1, 5, 6, 12}}, {1, 1, "IHTERMC2", new int[] {6, 13}},
				{2, 0, "IHASTMC1", new int[] {0, 1, 5, 6, 12, 13}}};
		for (Object[] c : clocks) {
			NfcClockStub clock = new NfcClockStub((String) c[2]);
			send((Integer) c[0], (Integer) c[1], clock);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Success shows as a ticked box in the dialog, after the connected and clock type
			// boxes.
			assertTrue((String) c[2], runUntil(() -> checked(R.id.checkBox_erfolgreich)));
			assertTrue(checked(R.id.checkBox_Connected) && checked(R.id.checkBox_Uhrentyp));
			assertEquals(c[2], ((TextView) dialog.findViewById(R.id.checkBox_Uhrentyp)).getText());
			// The dialog closes itself: after closing, its counter reads "(1)", and at least 5000
			// ms of looper time have passed since success.
			long shown = SystemClock.uptimeMillis();
			assertTrue(runUntil(() -> !dialog.isShowing()));
			assertEquals("(1)", ((TextView) dialog.findViewById(R.id.Timer)).getText());
			assertTrue(SystemClock.uptimeMillis() - shown >= 5000);
			// the clock's memory holds the project
			CldData cld = MainActivity.getCld();
			// Reads the clock's memory back from offset 0 with the data class for the current
			// clock type.
			CldData back = CkgData.clockType() == 1 ? new CldDataAstro(clock.mem, 0) : new CldData(clock.mem, 0);
			assertArrayEquals(cld.getChildren(), back.getChildren());
			for (int o : (int[]) c[3])
				assertEquals(c[2] + " option " + o, cld.getOptions()[o], back.getOptions()[o]);
		}
	}

	/** A block that fails three times in a row is tried again at its own address; a clock with an older PLZ table gets coordinates. */
	@Test
	public void flakyAndOlderClocks() throws Exception {
		NfcClockStub flaky = new NfcClockStub("IHASTMC1");
		// The header block fails three times, and the blocks of the location record and switching
		// data fail with the other mode of `fail`; the write must still succeed.
		flaky.fail(1, 3, false); // header
		for (int block : new int[] {3, 4, 16}) // location record, switching data
			flaky.fail(block, 3, true);
		NfcClockStub older = new NfcClockStub("IHASTMC1");
		older.mem[4]--; // its PLZ table version
		for (NfcClockStub clock : new NfcClockStub[] {flaky, older}) {
			// The lambda sets only the older clock's location, as three location values for
			// options children 0 to 2.
			send(2, 0, clock, cld -> { // the older clock's project is located by coordinates: 48 N, 5 W
				for (int child = 0; clock == older && child < 3; child++)
					cld.setOptionsDefault(child, 12, new int[] {1, 48, 256 + 5}[child]);
			});
			assertTrue(runUntil(() -> checked(R.id.checkBox_erfolgreich)));
			CldData cld = MainActivity.getCld(), back = new CldDataAstro(clock.mem, 0);
			assertArrayEquals(cld.getChildren(), back.getChildren());
			// Each clock is checked against its own option list, the older one against a set that
			// includes the coordinate options.
			for (int o : clock == older ? new int[] {0, 3, 4, 8, 5, 6, 13} : new int[] {0, 1, 12, 5, 6, 13})
				assertEquals("option " + o, cld.getOptions()[o], Math.abs(back.getOptions()[o])); // the clock: -5 and W
		}
	}

	@Test
	public void readEasyClock() throws Exception {
		NfcClockStub clock = new NfcClockStub("IHASTMC2");
		MainActivity main = send(2, 1, clock);
		assertTrue(runUntil(() -> checked(R.id.checkBox_erfolgreich)));
		String[][] written = MainActivity.getCld().getChildren();
		// Sorted as strings, because the app sorts the entries when it reads them.
		Arrays.sort(written, (a, b) -> Arrays.toString(a).compareTo(Arrays.toString(b)));
		main.findViewById(R.id.buttonHome).performClick();
		Activity line = AppRun.next(main);
		line.findViewById(R.id.projectEasy).performClick();
		Activity easy = AppRun.next(line);
		easy.findViewById(R.id.projectRead).performClick();
		// the clock is out of reach as the user leaves the screen: the waiting read ends ...
		clock.failConnects(Integer.MAX_VALUE);
		clock.tap(easy);
		AppRun.leave(easy);
		// The read task must end after the screen is left instead of waiting on.
		assertTrue(runUntil(() -> ((StartupActivity_easy_pro) easy).readNFCdata.getStatus() == AsyncTask.Status.FINISHED));
		// ... and starts again on return; the clock's first block answers at the second try
		clock.failConnects(0);
		clock.fail(0, 3, false);
		AppRun.returnTo(easy);
		Application app = RuntimeEnvironment.getApplication();
		// earlier starts still queued are passed over
		assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null
				&& (shadowOf(app).peekNextStartedActivity().hasExtra("READ_ACTION") || shadowOf(app).getNextStartedActivity() == null)));
		// The first four bytes of the clock's memory arrive unchanged in the READ_ACTION extra.
		assertArrayEquals(Arrays.copyOf(clock.mem, 4), Arrays.copyOf(shadowOf(app).peekNextStartedActivity().getByteArrayExtra("READ_ACTION"), 4));
		assertEquals("IHASTMC2", CkgData.getClockName());
		AppRun.next(easy);
		String[][] read = MainActivity.getCld().getChildren(); // sorted by the app
		Arrays.sort(read, (a, b) -> Arrays.toString(a).compareTo(Arrays.toString(b)));
		assertArrayEquals(written, read);
		// A read project opens in the editor with a "save as" dialog.
		assertEquals(app.getString(R.string.save_as), shadowOf(AppRun.dialog()).getTitle());
	}

	@Test
	public void refusals() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a project of another clock type: the clock is left as it was, the app asks for a tag again
		NfcClockStub sc1813 = new NfcClockStub("IHASTMC0");
		// A copy of the memory is kept to show later that nothing was written.
		byte[] before = sc1813.mem.clone();
		send(1, 1, sc1813);
		// Refusal shows up as the progress dialog being replaced by another dialog.
		assertTrue(runUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
		assertArrayEquals(before, sc1813.mem);
		// a clock with its PIN set: the write stops with pw_set, nothing written; tapped and given up five times ...
		NfcClockStub clock = new NfcClockStub("IHTERMC2");
		clock.setPin();
		before = clock.mem.clone();
		MainActivity main = send(1, 1, clock);
		// The first tap comes from `send`; taps two to five follow. Each time the description must
		// read pw_set before the dialog's button gives up.
		for (int tap = 0; tap < 5; tap++) {
			if (tap > 0)
				clock.tap(main);
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView text = dialog.findViewById(R.id.textView_NFC_Description);
			assertTrue(runUntil(() -> app.getString(R.string.pw_set).equals(text.getText().toString())));
			dialog.findViewById(R.id.imageButton).performClick();
			// Waits past the planned restart in real time, then runs the looper, so a dropped
			// restart cannot fire during the next round.
			Thread.sleep(1100); // the restart it had planned is dropped
			ShadowLooper.idleMainLooper();
		}
		assertArrayEquals(before, clock.mem);
		// ... which doesn't keep the next clock from being written
		new NfcClockStub("IHTERMC2").tap(main);
		assertTrue(runUntil(() -> checked(R.id.checkBox_erfolgreich)));
		// ... and Read on the Easy start screen shows pw_set
		Activity line = AppRun.start();
		line.findViewById(R.id.projectEasy).performClick();
		Activity easy = AppRun.next(line);
		easy.findViewById(R.id.projectRead).performClick();
		// Reading the PIN-protected clock from the Easy start screen reports pw_set as a toast.
		clock.tap(easy);
		assertTrue(runUntil(() -> app.getString(R.string.pw_set).equals(ShadowToast.getTextOfLatestToast())));
	}
}
