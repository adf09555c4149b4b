/*
 * Checks how a project file moves between the app and other apps. Other apps hand a .cld to the
 * app as a content or file URI, and the email control passes the current project to a mail app.
 * `proProject` builds the bytes of a minimal project with the app's own writer, which needs the
 * clock list loaded by the Pro start screen, so each test opens that screen first. `handOver`
 * sends a view intent to whatever activity the manifest resolves it to and checks that the editor
 * follows. It also checks the name the copied file gets, that the copy is complete, and what the
 * mail intent carries.
 */
package com.velnovan.ihapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.clocks.CldIO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

/** J14 (a .cld handed over by another app opens in the editor) and J15 (e-mail a project). */
@RunWith(RobolectricTestRunner.class)
public class HandOverTest {

	/** A Pro clock's project as the app writes it; the Pro start screen must have run (CkgData reads its assets). */
	private static byte[] proProject() throws Exception {
		// Sets the current clock type, which decides what the new project and its saved bytes
		// contain.
		assertTrue(CkgData.compareClockNamesAndSet("SC 24.2"));
		CldData cld = new CldData();
		cld.addEntry();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Writes the project with the app's own writer into memory, so the bytes match a file the
		// app saved.
		new CldIO().saveFile(cld, os);
		return os.toByteArray();
	}

	private static Activity proStartScreen() throws Exception {
		Activity line = AppRun.start();
		line.findViewById(R.id.projectPro).performClick();
		return AppRun.next(line);
	}

	private static Intent view(Uri uri) {
		return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** Hands the intent to the activity the manifest resolves it to, and returns the editor it opens. */
	private static Activity handOver(Intent intent) throws Exception {
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		// The manifest must route a view intent for this app's package to the start screen, not
		// straight to the editor.
		assertEquals(StartupActivity_easy_pro.class.getName(), found.get(0).activityInfo.name);
		intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		// `next` follows the start screen on to the activity it launches, which must be the
		// editor.
		Activity editor = AppRun.next(AppRun.launch(intent));
		assertEquals(MainActivity.class, editor.getClass());
		return editor;
	}

	@Test
	public void contentAndFileHandOversOpenInTheEditor() throws Exception {
		Activity start = proStartScreen();
		byte[] project = proProject();
		File folder = start.getExternalFilesDir(null);
		Uri uri = Uri.parse("content://mail.attachments/42");
		// The same display name is handed over twice, so the second copy must not overwrite the
		// first and gets "(1)" added to its name.
		for (String expected : new String[] {"handed.cld", "handed(1).cld"}) {
			// The cursor answers only the DISPLAY_NAME query, and that becomes the name of the
			// local copy.
			shadowOf(start.getContentResolver()).setCursor(uri, new BaseCursor() {
				public boolean moveToFirst() { return true; }
				public int getColumnIndex(String column) { return OpenableColumns.DISPLAY_NAME.equals(column) ? 0 : -1; }
				public String getString(int column) { return "handed.cld"; }
			});
			// a mail app's stream may arrive in parts, each reporting only its own bytes as available
			shadowOf(start.getContentResolver()).registerInputStream(uri, new SequenceInputStream(
					new ByteArrayInputStream(project, 0, 10), new ByteArrayInputStream(project, 10, project.length - 10)));
			Activity editor = handOver(view(uri));
			// The copy has the full project length, so reading stopped at the end of the stream,
			// not when the first part's bytes ran out.
			assertTrue(new File(folder, expected).length() == project.length);
			assertTrue(AppRun.texts(editor).contains(expected));
		}

		// A file URI pointing to a file already in the app's folder opens directly.
		File file = new File(folder, "local.cld");
		try (FileOutputStream os = new FileOutputStream(file)) {
			os.write(project);
		}
		Activity editor = handOver(view(Uri.fromFile(file)));
		assertTrue(AppRun.texts(editor).contains("local.cld"));
		// The editor stays open, so it accepted the file.
		assertFalse(editor.isFinishing());
	}

	@Test
	public void emailControlHandsTheProjectToAMailApp() throws Exception {
		Activity start = proStartScreen();
		File file = new File(start.getExternalFilesDir(null), "mail.cld");
		try (FileOutputStream os = new FileOutputStream(file)) {
			os.write(proProject());
		}
		// PROJECT_ACTION 1 with FILE_PATH opens an existing project in the editor.
		Activity editor = AppRun.launch(new Intent(start, MainActivity.class)
				.putExtra("PROJECT_ACTION", 1).putExtra("FILE_PATH", file.getAbsolutePath()));
		editor.findViewById(R.id.ButtonEmail).performClick();
		// The email button starts a chooser wrapping a SENDTO mailto intent that attaches the
		// project file as a file URI.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(file), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
