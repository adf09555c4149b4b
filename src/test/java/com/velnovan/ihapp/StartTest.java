/*
 * Checks that starting the app from the launcher ends on the line chooser, with both line buttons
 * visible and the version text shown.
 */
package com.velnovan.ihapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J1's start: the launcher's splash hands over to the line chooser. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherShowsLineChooser() throws Exception {
		Activity screen = AppRun.start();
		String texts = AppRun.texts(screen);
		// Prints the shown screen's class, its texts and the path of a screenshot that AppRun.png
		// saves under the name start, so a run shows what the user sees.
		System.out.println("Showing: " + screen.getClass().getSimpleName() + "\n" + texts
				+ "Picture: " + AppRun.png(screen, "start").getAbsolutePath());
		assertEquals(StartupActivityLine.class, screen.getClass());
		assertTrue(screen.findViewById(R.id.projectEasy).isShown());
		assertTrue(screen.findViewById(R.id.projectPro).isShown());
		assertTrue(texts.contains(screen.getString(R.string.version)));
	}
}
