/*
 * Drives the app under Robolectric as a user and Android would. start follows the launcher through
 * the splash, and next and launch build whatever activity was started last. The dialog helpers act
 * on the most recent AlertDialog and then drain the main looper so posted work has run. newProject
 * and openProject chain these into whole flows, leave and returnTo replay lifecycle callbacks, and
 * texts and png capture a screen. The helpers rely on Robolectric's shared queue of started
 * activities and its latest dialog, so they must be called in the order the screens appear.
 */
package com.velnovan.ihapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Runs the app in Robolectric as Android would: from its launcher, following the activities it starts. */
public class AppRun {

	/** Starts the manifest's launcher activity and returns the activity the splash hands over to. */
	public static Activity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = launch(launch);
		// the splash thread waits 4 s of (Robolectric's) clock, then starts the next activity
		for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			// Each pass advances the looper clock by 100 ms and sleeps 20 ms so the splash's own
			// thread can run; 100 passes allow up to 10 s of looper time.
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		return next(splash);
	}

	/** Creates, starts and resumes the activity that an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		// The class is loaded from the intent's component name, so the intent must name its
		// activity explicitly.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup creates, starts and resumes the activity and makes it visible.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** What Android does to an activity the user leaves (home, back, another screen): pauses and stops it. */
	public static void leave(Activity activity) {
		android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(activity);
		in.callActivityOnStop(activity);
	}

	/** What Android does when the user comes back to an activity left that way: restarts, starts and resumes it. */
	public static void returnTo(Activity activity) {
		android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		in.callActivityOnRestart(activity);
		in.callActivityOnStart(activity);
		in.callActivityOnResume(activity);
	}

	/** Launches the activity that `from` started last (null when it started none). */
	public static Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the queue, so each started activity is
		// handed out once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Pending main-looper work runs before the new activity is built.
		ShadowLooper.idleMainLooper();
		return intent == null ? null : launch(intent);
	}

	/** From the start: the Easy (true) or Pro line, New project with this name, clock type item, clock item; the editor it opens. */
	public static Activity newProject(boolean easy, String name, int type, int clock) throws Exception {
		Activity start = start();
		start.findViewById(easy ? R.id.projectEasy : R.id.projectPro).performClick();
		Activity line = next(start);
		line.findViewById(R.id.projectNew).performClick();
		((android.widget.EditText) shadowOf(dialog()).getView()).setText(name);
		ok();
		// Two list dialogs follow in turn: first the clock type, then the clock.
		choose(type);
		choose(clock);
		return next(line);
	}

	/** From the start (storage mounted): the Easy (true) or Pro line, Open project, the project of this name; the editor it opens. */
	public static Activity openProject(boolean easy, String name) throws Exception {
		// Storage is set as mounted before the app starts, so the whole flow sees it that way.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Activity start = start();
		start.findViewById(easy ? R.id.projectEasy : R.id.projectPro).performClick();
		Activity line = next(start);
		line.findViewById(R.id.projectOpen).performClick();
		// The project is picked by its position in the dialog's items; a name that is not listed
		// gives index -1.
		choose(java.util.Arrays.asList(shadowOf(dialog()).getItems()).indexOf(name));
		return next(line);
	}

	/** The dialog shown last. */
	public static android.app.AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the latest dialog's OK button. */
	public static void ok() {
		// Idling after the click lets work posted by the button's listener run before the caller
		// inspects the result.
		dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the latest dialog's Cancel button. */
	public static void cancel() {
		dialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps list item `item` of the latest dialog, then OK. */
	public static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		ok();
	}

	/** Taps group g of an expandable list (long: long-press it). */
	public static void clickGroup(android.widget.ExpandableListView list, int g, boolean long_) {
		// Converts the group index into the list's flat position, which also counts the children
		// of expanded groups.
		int flat = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(g));
		// The long-press path calls the listener directly, with a null view and the group index as
		// id.
		if (long_) list.getOnItemLongClickListener().onItemLongClick(list, null, flat, g);
		else list.performItemClick(null, flat, g);
		ShadowLooper.idleMainLooper();
	}

	/** Taps child c of group g of an expandable list, tapping the group first if it is not open. */
	public static void clickChild(android.widget.ExpandableListView list, int g, int c) {
		if (!list.isGroupExpanded(g)) clickGroup(list, g, false);
		// Expanding again makes sure the child has a flat position before it is looked up.
		list.expandGroup(g);
		list.performItemClick(null, list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(g, c)), c);
		ShadowLooper.idleMainLooper();
	}

	/** The texts on the activity's screen, one per line. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** The texts in a view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with its subtree, so hidden and gone
		// parts of the screen add no text.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}

	/** Saves a picture of the activity's window as target/screens/name.png. */
	public static File png(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The size is at least 1×1 because a bitmap cannot be created with a zero size, for
		// example before layout.
		int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the test's working directory, and missing folders are created.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
