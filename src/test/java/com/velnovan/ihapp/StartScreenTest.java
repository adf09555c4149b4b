/*
 * Walks the app's start screens through Robolectric as a user would, using AppRun's helpers to
 * start the app, follow each started activity and create or open projects. Each test begins at the
 * launcher and reaches a line's start screen through the line chooser. The project files and
 * manual copies are then checked in the app's external files folder, with a subfolder for the Easy
 * line. Defines.isEasy, CkgData and MainActivity's static project are shared between screens, so
 * the tests read them right after the click that sets them.
 */
package com.velnovan.ihapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.clocks.CldDataAstro;
import com.velnovan.ihapp.clocks.CldDataDaemmerung;
import com.velnovan.ihapp.utilities.Defines;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start screen of each line (J2-J6, J17, J18): from the app's start, as a user goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

	/**
	 * The test application, whose external files folder, package manager and started-activity
	 * queue the tests read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test so external storage reads as mounted, because project files are
	 * written under getExternalFilesDir.
	 */
	@Before
	public void storageMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Starts the app, clicks the Easy or Pro button on the chooser and returns the activity that
	 * click started, which is that line's start screen.
	 */
	private static Activity line(boolean easy) throws Exception {
		Activity start = AppRun.start();
		start.findViewById(easy ? R.id.projectEasy : R.id.projectPro).performClick();
		return AppRun.next(start);
	}

	/**
	 * Easy projects live in an "easy" subfolder and Pro projects directly in the external files
	 * folder, so tests look for .cld files here.
	 */
	private File dir(boolean easy) {
		return easy ? new File(app.getExternalFilesDir(null), "easy") : app.getExternalFilesDir(null);
	}

	/** J2, J17: either line is chosen; home and back there, and home in the editor, return to the chooser. */
	@Test
	public void linesAndHome() throws Exception {
		// Choosing Easy must set the global Easy flag that later screens read.
		Activity easy = line(true);
		assertTrue(Defines.isEasy());
		// Home finishes the line screen, and the next started activity must be the chooser again.
		easy.findViewById(R.id.home).performClick();
		assertTrue(easy.isFinishing());
		Activity chooser = AppRun.next(easy);
		assertEquals(StartupActivityLine.class, chooser.getClass());
		chooser.findViewById(R.id.projectPro).performClick();
		Activity pro = AppRun.next(chooser);
		assertFalse(Defines.isEasy());
		// The Pro line's read button must not offer NFC.
		assertFalse(((Button) pro.findViewById(R.id.projectRead)).getText().toString().contains("NFC"));
		// Back on the Pro line screen also returns to the chooser.
		pro.onBackPressed();
		assertEquals(StartupActivityLine.class, AppRun.next(pro).getClass());
		// A new Pro project opens the editor, whose home button also finishes it and leads back to
		// the chooser.
		Activity main = AppRun.newProject(false, "Home", 0, 0);
		main.findViewById(R.id.buttonHome).performClick();
		assertTrue(main.isFinishing());
		assertEquals(StartupActivityLine.class, AppRun.next(main).getClass());
	}

	/** J3: a new project of each kind of clock of both lines opens the editor on that clock and is saved in its line's folder. */
	@Test
	public void newProjectOpensEditorAndIsSaved() throws Exception {
		// Each row holds the Easy flag, the two choice indices passed to newProject, the clock
		// name CkgData must then report and the project class the editor must hold.
		Object[][] cases = {
				{false, 0, 0, "SC08.1 // SC08.1 plus", CldData.class},
				{false, 1, 0, "SC 44.1 Astro", CldDataAstro.class},
				{false, 1, 1, "SC 54.1 Twilight", CldDataDaemmerung.class},
				{true, 0, 0, "IHASTMC0", CldDataAstro.class},
				{true, 1, 1, "IHTERMC2", CldData.class},
				{true, 2, 0, "IHASTMC1", CldDataAstro.class}};
		for (int i = 0; i < cases.length; i++) {
			Object[] c = cases[i];
			// The name "P" plus the row index keeps every project name unique, so no row trips the
			// name-in-use rule.
			Activity main = AppRun.newProject((Boolean) c[0], "P" + i, (Integer) c[1], (Integer) c[2]);
			assertEquals(c[3], CkgData.getClockName());
			assertEquals(c[4], MainActivity.getCld().getClass());
			// The editor must show the saved file's name, and the file in the line's folder must
			// not be empty.
			assertTrue(AppRun.texts(main).contains("P" + i + ".cld"));
			assertTrue(new File(dir((Boolean) c[0]), "P" + i + ".cld").length() > 0);
		}
	}

	/** J3's rules: OK stays off for an empty name, a name in use (any case), a name the filter empties; the clock type needs a choice. */
	@Test
	public void projectNameRules() throws Exception {
		// Creates "Taken" first, so the dialog below has a name in use to refuse.
		AppRun.newProject(false, "Taken", 0, 0);
		Activity pro = line(false);
		pro.findViewById(R.id.projectNew).performClick();
		AlertDialog dialog = AppRun.dialog();
		EditText name = (EditText) shadowOf(dialog).getView();
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// OK starts off, because the field starts empty.
		assertFalse(ok.isEnabled());
		name.setText("x");
		assertTrue(ok.isEnabled());
		name.setText("");
		assertFalse(ok.isEnabled());
		// "taken" differs from "Taken" only in case and must still count as in use.
		name.setText("taken");
		assertFalse(ok.isEnabled());
		// The input filter refuses "a-b", so the field stays empty and OK stays off.
		name.setText("a-b");
		assertEquals("", name.getText().toString());
		assertFalse(ok.isEnabled());
		name.setText("Fresh");
		// After OK on a free name, the clock type dialog comes next; its OK stays off until a type
		// is chosen.
		AppRun.ok();
		assertFalse(AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
	}

	/** J4: Open lists the line's projects; the chosen one opens in the editor with its own clock. */
	@Test
	public void openSavedProject() throws Exception {
		// Two Pro projects with different clocks, so the test can see that opening "Dusk" loads
		// its own clock and not the last one made.
		AppRun.newProject(false, "Dusk", 1, 1);
		AppRun.newProject(false, "Day", 0, 0);
		Activity main = AppRun.openProject(false, "Dusk");
		assertEquals("SC 54.1 Twilight", CkgData.getClockName());
		assertEquals(CldDataDaemmerung.class, MainActivity.getCld().getClass());
		assertTrue(AppRun.texts(main).contains("Dusk.cld"));
		// The Easy folder holds no project yet, so Open only shows the no-files toast.
		line(true).findViewById(R.id.projectOpen).performClick();
		assertEquals(app.getString(R.string.noFilesAvailable), ShadowToast.getTextOfLatestToast());
		// a file of a clock the app doesn't know, opened after an Easy clock's project, is refused
		AppRun.leave(AppRun.newProject(true, "Easy", 2, 0));
		// Four bytes: a one-byte length of 3 and three characters, which MFC_IO reads back as a
		// clock name that the app does not know.
		Files.write(new File(dir(true), "Odd.cld").toPath(), new byte[] {3, 'O', 'D', 'D'});
		// The editor closes itself at once and shows the cld_old toast.
		assertTrue(AppRun.openProject(true, "Odd").isFinishing());
		assertEquals(app.getString(R.string.cld_old), ShadowToast.getTextOfLatestToast());
	}

	/** J5: Delete needs a choice, warns with the count, then removes just the chosen files. */
	@Test
	public void deleteChosenProjectsAfterWarning() throws Exception {
		// Makes A.cld, then copies it to B.cld and C.cld, so the delete list holds three files of
		// the same clock.
		AppRun.newProject(true, "A", 1, 0);
		File a = new File(dir(true), "A.cld");
		Files.copy(a.toPath(), new File(dir(true), "B.cld").toPath());
		Files.copy(a.toPath(), new File(dir(true), "C.cld").toPath());
		line(true).findViewById(R.id.projectDelete).performClick();
		AlertDialog dialog = AppRun.dialog();
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// OK stays off until at least one file is chosen.
		assertFalse(ok.isEnabled());
		shadowOf(dialog).clickOnItem(0);
		assertTrue(ok.isEnabled());
		// A second click on the same item unticks it, so OK turns off again.
		shadowOf(dialog).clickOnItem(0);
		assertFalse(ok.isEnabled());
		// Ticks items 0 and 2, which should be A.cld and C.cld, leaving B.cld to survive.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(2);
		AppRun.ok();
		// The warning must name the count, here 2, with spaces around it so that no other number
		// can match.
		assertTrue(shadowOf(AppRun.dialog()).getMessage().toString().contains(" 2 "));
		// Confirming the warning deletes the chosen files, and only B.cld may remain in the
		// folder.
		AppRun.ok();
		assertEquals("[B.cld]", Arrays.toString(dir(true).list()));
	}

	/** J6: without a PDF viewer a toast says so; with one, the line's manual is copied out of the assets and handed to it. */
	@Test
	public void manualIsHandedToPdfViewer() throws Exception {
		Activity easy = line(true);
		easy.findViewById(R.id.manual).performClick();
		// With no app for PDFs, the manual button shows the pdf_viewer toast and starts nothing.
		assertEquals(app.getString(R.string.pdf_viewer), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "pdf.viewer";
		viewer.activityInfo.name = "pdf.viewer.View";
		// Registers a fake viewer for ACTION_VIEW with the PDF type, so the same click can now be
		// resolved and handed over.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
		easy.findViewById(R.id.manual).performClick();
		// The Easy line hands over the manual_nfc file, and after returning to the chooser the Pro
		// line hands over the manual file.
		assertManual(app.getString(R.string.manual_nfc));
		easy.findViewById(R.id.home).performClick();
		Activity chooser = AppRun.next(easy);
		chooser.findViewById(R.id.projectPro).performClick();
		AppRun.next(chooser).findViewById(R.id.manual).performClick();
		assertManual(app.getString(R.string.manual));
	}

	/**
	 * Takes the next started intent, checks that it views a PDF, and compares the file its URI
	 * points to, byte for byte, with the asset of the same name under manual/.
	 */
	private void assertManual(String name) throws Exception {
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File pdf = new File(view.getData().getPath());
		assertEquals(name, pdf.getName());
		try (InputStream in = app.getAssets().open("manual/" + name)) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(pdf.toPath()));
		}
	}

	/** J18: an SC18.13 project whose PLZ table is newer than the app's opens the store page; a current one doesn't. */
	@Test
	public void newerPlzTableOpensStorePage() throws Exception {
		Activity main = AppRun.newProject(true, "Plz", 0, 0);
		// Creating the project alone must start no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Sets the project's table version to the app's PLZTabVer resource plus one, so it is
		// newer than the app's table.
		MainActivity.getCld().setPLZTabVersion(Integer.parseInt(app.getString(R.string.PLZTabVer)) + 1);
		// Leaving saves the project with the raised version, and opening it again must close the
		// editor and start the store page view.
		AppRun.leave(main);
		assertTrue(AppRun.openProject(true, "Plz").isFinishing());
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.velnovan.ihapp"), store.getData());
	}
}
