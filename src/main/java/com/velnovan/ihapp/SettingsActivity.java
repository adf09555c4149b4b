/*
 * Edits the project settings held as extras of the launching Intent: every dialog writes straight
 * into those extras and refresh() rebuilds the list rows from them, so the extras are the only
 * state. The groups are project, channel names, cycles and, for twilight clocks, twilight values;
 * MyExpandableListAdapter draws them and calls back into setZyklusLayoutOptionsAndListeners for
 * each cycle row. The extras go into the saved state and come back in onCreate; OK returns the
 * same Intent, Cancel returns nothing. Numbers are clamped to MAX, and list choices store the
 * chosen index.
 */
package com.velnovan.ihapp;

import java.lang.reflect.Array;
import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Projekteinstellungen, von MainActivity mit Request-Code 1234 gestartet: Ersteller, Beschreibung,
 * Kanalnamen, Zyklen, Sortieren und bei Dämmerungsuhren die Dämmerungswerte.
 * Bearbeitet werden die Extras des Start-Intents unter denselben Schlüsseln. OK gibt ihn mit
 * SETTINGS_ACTION zurück, so kommen FILE_PATH und PROJECT_FILENAME immer mit; Abbrechen gibt nichts zurück.
 * Millisekunden-Werte (long) werden in Sekunden gezeigt und eingegeben.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * Extra keys of the project rows, by child position; rows 0 and 1 are shown but not editable.
	 */
	private static final String[] PROJEKT = {"CLOCK_NAME", "PROJECT_FILENAME", "FILE_CREATOR", "FILE_DESCRIPTION"};
	/**
	 * Extra keys of the twilight rows, parallel to MAX and auswahl.
	 */
	private static final String[] DAEMMERUNG = {"MORNIG", "EVENING", "DELAY_TIME", "HYSTERESIS",
		"ACTIVE_INACTIVE", "EXTERN_TYP", "TIMER", "ADVANCED_WARNING"};
	// Höchstwerte wie in der Uhr gespeichert (16 bzw. 8 Bit); 0: Auswahl aus der Liste in auswahl
	private static final int[] MAX = {65535, 65535, 65535, 255, 0, 0, 65535, 0};
	/**
	 * Indexed like DAEMMERUNG; zeile shows a row with a non-zero entry as the text at the stored
	 * index of that array.
	 */
	private final int[] auswahl = {0, 0, 0, 0, R.array.settingsExtEingang, R.array.settingsExtTyp, 0, R.array.settingsAsw};

	private Intent data;
	private Resources res;
	private MyExpandableListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		res = getResources();
		// data is the launching Intent itself, so edits change it in place and OK can hand it
		// back.
		data = getIntent();
		// Eingaben vor dem Drehen des Geräts
		if (savedInstanceState != null)
			data.replaceExtras(savedInstanceState.getBundle("SETTINGS"));
		((TextView) findViewById(R.id.title_left_text)).setText(getString(R.string.app_name) + " "
				+ data.getStringExtra("easyPro_Line") + ": " + getString(R.string.lbl_settings));

		adapter = new MyExpandableListAdapter(res, this);
		ExpandableListView list = (ExpandableListView) findViewById(R.id.settingsList);
		list.setAdapter(adapter);
		// The groups must exist before the loop below expands them all.
		refresh();
		for (int i = 0; i < adapter.getGroupCount(); i++)
			list.expandGroup(i);
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				switch (group) {
				case 0: // Uhr und Datei nur zur Anzeige
					if (child > 1)
						eingabe(res.getStringArray(R.array.settingsProjekt)[child], PROJEKT[child], -1, 0);
					break;
				case 1:
					// Channel names are elements of the CHANNEL_DESCRIPTOR array extra, at index
					// child, limited to 21 characters by eingabe.
					eingabe(res.getStringArray(R.array.kanal)[child], "CHANNEL_DESCRIPTOR", child, 0);
					break;
				case 3:
					String titel = res.getStringArray(R.array.settingsDaemmerung)[child];
					// MAX 0 means the value is an index into a string array, so a single-choice
					// list opens instead of a number field.
					if (MAX[child] == 0)
						auswahl(titel, DAEMMERUNG[child], auswahl[child]);
					else
						eingabe(titel, DAEMMERUNG[child], -1, MAX[child]);
				}
				return true;
			}
		});
		// Both info buttons fall to the last branch of onClick.
		for (int id : new int[] {R.id.settingsOk, R.id.settingsCancel, R.id.settingsInfo, R.id.settingsProgrammInfo})
			findViewById(id).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("SETTINGS", data.getExtras());
	}

	public void onClick(View v) {
		if (v.getId() == R.id.settingsOk) {
			data.putExtra("SETTINGS_ACTION", true);
			// The sort checkbox is read only on OK, so toggling it and cancelling leaves
			// PROJECT_SORT unchanged.
			data.putExtra("PROJECT_SORT", ((CheckBox) findViewById(R.id.settingsSort)).isChecked());
			setResult(RESULT_OK, data);
			finish();
		} else if (v.getId() == R.id.settingsCancel)
			finish();
		else
			// Die Info-Seiten zeigen Uhr, Datei und Speicher dieses Projekts
			startActivity(new Intent(this, v.getId() == R.id.settingsInfo ? InfoActivity.class : ProgrammInfoActivity.class)
					.putExtra("CLOCK_NAME", data.getStringExtra("CLOCK_NAME"))
					.putExtra("PROJECT_FILENAME", data.getStringExtra("PROJECT_FILENAME"))
					.putExtra("DATA_COUNT", data.getIntExtra("DATA_COUNT", 0))
					.putExtra("DATA_COUNT_USED", data.getIntExtra("DATA_COUNT_USED", 0)));
	}

	/**
	 * Vom Adapter für jede Zyklus-Zeile aufgerufen: Häkchen aus ZYKLUS_ACTIVE_ARRAY, darunter Puls und
	 * Pause (antippen zum Ändern) nur bei aktivem Zyklus. Ob ein Eintrag den Zyklus nutzt, prüft
	 * MainActivity bei der Rückkehr (zyklusVerwendet).
	 */
	public void setZyklusLayoutOptionsAndListeners(TextView listchild, CheckBox zyklusCB,
			LinearLayout pulsePauseLL, RelativeLayout zyklusRL, final int childPosition) {
		// The checkbox writes into the array taken from the extras; no putExtra follows.
		final int[] aktiv = data.getIntArrayExtra("ZYKLUS_ACTIVE_ARRAY");
		listchild.setText(res.getStringArray(R.array.zyklus)[childPosition]);
		zyklusCB.setChecked(aktiv[childPosition] != 0);
		zyklusCB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aktiv[childPosition] = ((CheckBox) v).isChecked() ? 1 : 0;
				// Redraws the rows so Pulse and Pause appear or vanish with the checkbox.
				adapter.notifyDataSetChanged();
			}
		});
		pulsePauseLL.setVisibility(aktiv[childPosition] != 0 ? View.VISIBLE : View.GONE);
		final String[] namen = res.getStringArray(R.array.settingsZyklus);
		for (int k = 0; k < 2; k++) {
			final String key = k == 0 ? "ZYKLUS_PULSE" : "ZYKLUS_PAUSE";
			final String name = namen[k];
			TextView tv = new TextView(this);
			tv.setPadding(0, 0, 0, 20);
			// Pulse and pause are long ms values per cycle, shown in seconds by text: 5000 shows
			// 5.
			tv.setText(name + ": " + text(wert(key, childPosition)));
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Up to 65535 s; eingabe multiplies by 1000 because the element is a Long.
					eingabe(name, key, childPosition, 65535);
				}
			});
			pulsePauseLL.addView(tv);
		}
	}

	/** Baut Gruppen und Zeilen aus den Extras neu auf; die Dämmerungsgruppe nur bei DAEMERUNG. */
	private void refresh() {
		// Three groups, or four with twilight.
		String[][] rows = new String[data.getBooleanExtra("DAEMERUNG", false) ? 4 : 3][];
		rows[0] = new String[PROJEKT.length];
		for (int i = 0; i < rows[0].length; i++)
			rows[0][i] = zeile(R.array.settingsProjekt, i, PROJEKT[i], -1, 0);
		// Without CANNEL_COUNT one channel row is shown.
		rows[1] = new String[data.getIntExtra("CANNEL_COUNT", 1)];
		for (int i = 0; i < rows[1].length; i++)
			rows[1][i] = zeile(R.array.kanal, i, "CHANNEL_DESCRIPTOR", i, 0);
		// Zyklus-Zeilen beginnen mit R.string.zyklus, der Adapter gibt ihnen settings_zyklus
		rows[2] = Arrays.copyOf(res.getStringArray(R.array.zyklus), data.getIntArrayExtra("ZYKLUS_ACTIVE_ARRAY").length);
		if (rows.length > 3) {
			rows[3] = new String[DAEMMERUNG.length];
			for (int i = 0; i < rows[3].length; i++)
				rows[3][i] = zeile(R.array.settingsDaemmerung, i, DAEMMERUNG[i], -1, auswahl[i]);
		}
		// Group titles are cut to the number of groups, so the twilight title is dropped when
		// there is no twilight group.
		adapter.setGroups(Arrays.copyOf(res.getStringArray(R.array.settingsGroups), rows.length));
		adapter.setChildren(rows);
		adapter.notifyDataSetChanged();
	}

	private String zeile(int namen, int i, String key, int index, int liste) {
		Object v = wert(key, index);
		// For a list row the stored Integer picks the text: ACTIVE_INACTIVE 1 shows item 1 of
		// settingsExtEingang.
		return res.getStringArray(namen)[i] + ": " + (liste != 0 ? res.getStringArray(liste)[(Integer) v] : text(v));
	}

	/** Das Extra key, bei index >= 0 sein Element. */
	private Object wert(String key, int index) {
		Object v = data.getExtras().get(key);
		// Array.get reads elements of any array type and boxes them, so int[], long[] and String[]
		// extras work alike; a missing extra gives null.
		return index < 0 || v == null ? v : Array.get(v, index);
	}

	private static String text(Object v) {
		// Long values are ms shown as whole seconds (2500 shows 2); other values as their text,
		// null as empty.
		return v instanceof Long ? String.valueOf((Long) v / 1000) : v == null ? "" : v.toString();
	}

	/**
	 * Eingabe für ein Extra (bei index >= 0 für dessen Element): bei max > 0 eine Zahl bis max,
	 * sonst Text; Kanalnamen höchstens 21 Zeichen wie in der Uhr.
	 */
	private void eingabe(String titel, final String key, final int index, final int max) {
		// The type of the old value decides how the new one is stored: Long as ms, Integer as is,
		// otherwise String.
		final Object alt = wert(key, index);
		final EditText edit = new EditText(this);
		edit.setText(text(alt));
		if (max > 0) {
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Limits input to the digits of max: 65535 allows 5 digits, 255 allows 3; larger
			// values are clamped on OK.
			edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(String.valueOf(max).length())});
		} else if (index >= 0)
			edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(21)});
		new AlertDialog.Builder(this).setTitle(titel).setView(edit)
			.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String s = edit.getText().toString();
					Object neu = s;
					if (max > 0) {
						// Empty input counts as 0, and "300" with max 255 gives 255; five digits
						// at most always fit an int.
						int n = s.isEmpty() ? 0 : Math.min(Integer.parseInt(s), max);
						// Seconds go back to ms for Long values: 5 becomes 5000.
						neu = alt instanceof Long ? (Object) (n * 1000L) : (Object) n;
					}
					// An element is set inside the array held in the extras; a whole value
					// replaces the extra with its own type.
					if (index >= 0)
						Array.set(data.getExtras().get(key), index, neu);
					else if (neu instanceof Long)
						data.putExtra(key, (long) (Long) neu);
					else if (neu instanceof Integer)
						data.putExtra(key, (int) (Integer) neu);
					else
						data.putExtra(key, s);
					// Rows are rebuilt to show the new value.
					refresh();
				}
			}).setNegativeButton(R.string.Cancel, null).show();
	}

	private void auswahl(String titel, final String key, int liste) {
		new AlertDialog.Builder(this).setTitle(titel)
			.setSingleChoiceItems(liste, data.getIntExtra(key, 0), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					data.putExtra(key, which);
					dialog.dismiss();
					refresh();
				}
			}).show();
	}
}
