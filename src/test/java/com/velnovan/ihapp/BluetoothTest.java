/*
 * Runs the Pro line's Bluetooth paths through the real screens against Pp60Stub, whose image array
 * the tests read as the device's bytes. The tests cover sending an edited project, reading an
 * empty clock and then a programmed one, picking a device from the device list, and sending while
 * the connect hangs. Each test compares the editor's data, the stub's bytes and the toasts shown.
 * Because the serial service is static, it is cleared before each test and awaited by polling its
 * state.
 */
package com.velnovan.ihapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.clocks.CldDatakey;
import com.velnovan.ihapp.stubs.Pp60Stub;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J10 (send a project to a Pro clock) and J11 (read a Pro clock) through the PP60 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	@Before
	public void bluetoothOn() {
		// the service is a static of the start screen and outlives a test
		StartupActivity_easy_pro.SetSerialService(null);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Test
	public void sendProjectToBondedPp60() throws Exception {
		Pp60Stub pp60 = new Pp60Stub("PP60", "00:06:66:00:00:01");
		MainActivity editor = newProject(proStart(), 1, 0, 1, 1);	// SC 24.2, entries on A, B, B
		connectBy(editor.findViewById(R.id.ButtonSendNFC));
		assertEquals(editor.getString(R.string.write) + " " + editor.getString(R.string.Ok), ShadowToast.getTextOfLatestToast());
		// cld is a static of MainActivity read by reflection; sent decodes the stub's image from
		// offset 0 with the same class.
		CldData edited = ReflectionHelpers.getStaticField(MainActivity.class, "cld"), sent = new CldData(pp60.image, 0);
		assertEquals(3, sent.getGroups().length);
		// Equal groups and equal active channels per entry show that the program went over
		// unchanged.
		assertArrayEquals(edited.getGroups(), sent.getGroups());
		for (int i = 0; i < 3; i++)
			assertArrayEquals(edited.getActiveChannels(i), sent.getActiveChannels(i));
	}

	@Test
	public void readEmptyThenProgrammedProClock() throws Exception {
		Pp60Stub pp60 = new Pp60Stub("PP60", "00:06:66:00:00:01");
		Activity start = proStart();
		start.findViewById(R.id.home).performClick();	// home and the Pro line again: a new start screen
		Activity line = AppRun.next(start);
		line.findViewById(R.id.projectPro).performClick();
		start = AppRun.next(line);
		// The button is kept because its compound drawable is checked after the read.
		Button button = start.findViewById(R.id.projectRead);
		connectBy(button);	// a clock without a program reads as empty
		// The toast joins the read label and the empty-clock text with one space.
		assertEquals(start.getString(R.string.read) + " " + start.getString(R.string.cld_empty), ShadowToast.getTextOfLatestToast());
		// this screen's read button shows the connection
		assertSame(start.getResources().getDrawable(R.drawable.stat_sys_data_bluetooth).getConstantState(),
				button.getCompoundDrawables()[2].getConstantState());

		CkgData.compareClockNamesAndSet("SC 24.2");	// now it holds a program: entries on A and B
		CldData program = new CldData();
		program.addEntry();
		program.addEntry();
		program.setChannelOnOrOff(1, 0, 0);
		program.setChannelOnOrOff(1, 1, 1);
		// The program is encoded with the stub's image at offset 0, so the next read returns it.
		new CldDatakey(program, pp60.image, 0);
		start.findViewById(R.id.projectRead).performClick();
		// SC 24.2 and SC 24.4 share the config word: the user says which
		assertArrayEquals(new String[] {"SC 24.2", "SC 24.4"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		// Item 1 picks the four-channel clock, which the channelCount check below confirms.
		choose(1);
		// The editor is built from the intent that the read started.
		ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		assertEquals(4, CkgData.channelCount());
		AlertDialog saveAs = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.get().getString(R.string.save_as), shadowOf(saveAs).getTitle());
		((EditText) shadowOf(saveAs).getView()).setText("Clock1");
		// The name is confirmed through the positive button, which click first asserts is enabled.
		click(saveAs, DialogInterface.BUTTON_POSITIVE);
		CldData read = ReflectionHelpers.getStaticField(MainActivity.class, "cld");
		editor.pause();
		assertArrayEquals(program.getGroups(), read.getGroups());
		// Of the four channels, entry 1 has only index 1 set.
		assertArrayEquals(new int[] {0, 1, 0, 0}, read.getActiveChannels(1));
		assertTrue(new File(editor.get().getExternalFilesDir(null), "Clock1.cld").isFile());
	}

	@Test
	public void noBondedPp60OpensDeviceListAndSc08ShowsInstructions() throws Exception {
		// With this device name the send goes through the device list instead of connecting
		// directly.
		Pp60Stub adapter = new Pp60Stub("Workshop adapter", "00:06:66:00:00:02");
		MainActivity editor = newProject(proStart(), 0, 0);	// SC08.1
		View send = editor.findViewById(R.id.ButtonSendNFC);
		send.performClick();
		send.performClick();
		// The list activity was started for a result; its intent is reused both to build it and to
		// deliver the result back.
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
		((ListView) list.findViewById(R.id.devices)).performItemClick(null, 0, 0);
		// Hands the list's result code and intent to the editor, as Android would on return.
		shadowOf(editor).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		awaitConnection();
		AlertDialog instructions = ShadowAlertDialog.getLatestAlertDialog();
		// Only the end of the title is checked.
		assertTrue(shadowOf(instructions).getTitle().toString().endsWith(editor.getString(R.string.instructions)));
		click(instructions, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(editor.getString(R.string.write) + " " + editor.getString(R.string.Ok), ShadowToast.getTextOfLatestToast());
		// The config word is read little-endian from the first two bytes: image {0x34, 0x12} gives
		// 0x34 + (0x12 << 8) = 0x1234.
		assertEquals(CkgData.getConfigword(), (adapter.image[0] & 0xff) + ((adapter.image[1] & 0xff) << 8));
	}

	@Test
	public void sendingWhileNotConnected() throws Exception {
		Pp60Stub pp60 = new Pp60Stub("PP60", "00:06:66:00:00:01");
		ShadowBluetoothSocket socket = shadowOf(pp60.device.createRfcommSocketToServiceRecord(null));
		socket.blockConnect();	// the PP60 does not answer the connect
		MainActivity editor = newProject(proStart(), 1, 0);
		View send = editor.findViewById(R.id.ButtonSendNFC);
		// The first click stores the adapter, the second starts the connect that now hangs, and
		// the third asks to send without a connection.
		send.performClick();
		send.performClick();	// connecting ...
		send.performClick();
		assertEquals(editor.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
		StartupActivity_easy_pro.GetSerialService().stop();	// leaving ends the hanging connect
	}

	/** From the launcher to the Pro line's start screen. */
	private static Activity proStart() throws Exception {
		Activity line = AppRun.start();
		line.findViewById(R.id.projectPro).performClick();
		return AppRun.next(line);
	}

	/** New project on the clock-th Pro time switch; the editor then gets one entry per channel given. */
	private static MainActivity newProject(Activity start, int clock, int... channels) throws Exception {
		// Every new project is named "plan"; the name dialog's OK must be enabled for click to
		// pass.
		start.findViewById(R.id.projectNew).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("plan");
		click(name, DialogInterface.BUTTON_POSITIVE);
		choose(0);	// time switch
		choose(clock);
		MainActivity editor = (MainActivity) AppRun.next(start);
		for (int channel : channels) {
			// One add per channel: the add button opens a channel list, and choose taps the given
			// item and then OK.
			editor.findViewById(R.id.btnAdd).performClick();
			choose(channel);
		}
		return editor;
	}

	private static void choose(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private static void click(AlertDialog dialog, int button) {
		// Asserting enabled first makes a button the user could not press fail the test.
		assertTrue(dialog.getButton(button).isEnabled());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The first click stores the phone's adapter, the second connects; the transfer follows. */
	private static void connectBy(View button) throws Exception {
		button.performClick();
		button.performClick();
		awaitConnection();
	}

	private static void awaitConnection() throws Exception {
		// Polls up to 300 times at 10 ms, about 3 s, for the service state to reach 3. It then
		// idles the main looper so the messages the service posted are handled.
		for (int i = 0; i < 300 && StartupActivity_easy_pro.GetSerialService().getState() != 3; i++)
			Thread.sleep(10);
		ShadowLooper.idleMainLooper();
	}
}
