package com.velnovan.ihapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationListener;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.clocks.CldDataAstro;
import com.velnovan.ihapp.clocks.CldIO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class MainActivity extends Activity implements LocationListener  {
	private Intent i;
	private MyExpandableListAdapter itemListAdapter;
	private OptionsExpendableListAdapter optionsexpListAdapter;
	private AlertDialog dialog;
	private boolean[] selection;
	private boolean[] oldSelection;
	public static Resources res;
	private static File extFileDir = null;
	private static CldData cld;
	private boolean isImpulse;
	private boolean isOffset;
	private String fileName;
	private int lastOpenedGroup;
	private static Boolean SCXX_nfc = false;
	private static Boolean SC18_easy = false;
	private static String[][] optionslistChild;
	private CheckBox nachziehenCB;
	public static Context context;


	public void saveFile() {
		try {
			// Only runs when the launching intent carries a project file name; otherwise nothing
			// is written.
			if(this.getIntent() != null && this.getIntent().getStringExtra("PROJECT_FILENAME") != null){
				String tmpStr = this.getIntent().getStringExtra("PROJECT_FILENAME");
				// The placeholder name "read.cld" is replaced by the project's own name, so a
				// read-back project is saved under that name.
				if(tmpStr.equals("read.cld")){
					tmpStr = MainActivity.cld.getProjectName();
				}
				// Both easy variants write into an "easy" subfolder of the app's external files
				// directory; other variants keep whatever extFileDir already holds.
				if(SCXX_nfc || SC18_easy){
					extFileDir = new File(getExternalFilesDir(null) + "/easy");
					extFileDir.mkdirs();
				}
				File file = new File((File) extFileDir, tmpStr);
				OutputStream os;
				os = new FileOutputStream(file);
				
				CldIO cldIO = new CldIO();
				if(SC18_easy){
					if(cld != null){
						try	{
							int[] options_txt = cld.getOptions();
							// With the flag at index 8 set and a negative value at index 4, the
							// magnitude is passed on (for example -12 becomes 12) before writing;
							// index 7 and index 3 follow the same rule.
							if(options_txt[8] == 0x1 && options_txt[4] < 0){
								cld.saveKoordinates(5, 12, options_txt[4]*-1, 1);
							}
							if(options_txt[7] == 0x1 && options_txt[3] < 0){
								cld.saveKoordinates(4, 12, options_txt[3]*-1, 1);
							}
						}catch (Throwable t){
							t.printStackTrace();
						}
					}
				}
				cldIO.saveFile(MainActivity.cld,os);
				
				os.close();
								
				// The stored path is updated before reopening, so the reopened data points at the
				// file just written.
				MainActivity.cld.setFilePath(file.getPath());
				openFile(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void childMenu(int group , int child){
		String[]selection = MainActivity.cld.childMenue(group , child);
		long time;
		String dialogTitle = null;
				
		// For PERMANENT_EASY children 5 and 6, dropping the selection skips every list dialog
		// below, and the non-null title makes the time picker use hours and minutes.
		if (SCXX_nfc){
			if (selection[0].equals("PERMANENT_EASY")){
				if(child == 5)
				{
					selection = null;
					dialogTitle = getString(R.string.chooseTime);
				}
				if(child == 6)
				{
					selection = null;
					dialogTitle = getString(R.string.chooseTime);
				}
			}
					
		}
		if (SC18_easy)
		{
			time = -1;
			if (group == 0 || group == 3)
			{
				if(getcB_Checked(group))
				{
					// Child 4 is always used here, whatever child was tapped; the picker opens
					// only when the group's checkbox is ticked.
					time =  cld.timePicker(group, 4);
					dialogTitle = getString(R.string.chooseAstroOffset);
				}
			}
			else if (group==1 || group==2)
			{
				if(getcB_Checked(group))
				{
					time =  cld.timePicker(group, 4);
					dialogTitle = getString(R.string.chooseTime);
				}
			}
			
					
			// -1 means the entry has no time value.
			if (time != -1L)
			{
				showTimePickerDialog(time, dialogTitle, group);
			}
		}
		else
		{
			if (selection != null){
				if(selection[0].equals("WEEKDAYS")){
					selection = removeFirstElement(selection);
					showDayChooserDialog(group , child, selection);
				}else if(selection[0].equals("WEEKDAYSSINGLE")){
					selection = removeFirstElement(selection);
					showSingleDayChooserDialog(group , child, selection, 1);
				}else if(selection[0].equals("WEEKDAYSSINGLE")){
					selection = removeFirstElement(selection);
					showSingleDayChooserDialog(group , child, selection, 2);
				}else if(selection[0].equals("YES_NO")){
					showChannelChooser(group , false);
				}else if(selection[0].equals("FUNKTIONS")){
					selection = removeFirstElement(selection);
					prepareFunktionsDialog(group , selection, getString(R.string.chooseFunktion));
				}else if(selection[0].equals("SPECIAL_FUNKTIONS")){
					selection = removeFirstElement(selection);
					prepareSpecialFunktionDialog(group , selection, getString(R.string.chooseSpecialFunktion));
				}else if(selection[0].equals("TYP")){
					selection = removeFirstElement(selection);
					prepareSchalttypDialog(group , selection, getString(R.string.chooseTyp));
				}else if(selection[0].equals("START_STOP_DATE")){
					dialogTitle = getString(R.string.chooseTime);
				}else if(selection[0].equals("ASTRO_OFFSET")){
					dialogTitle = getString(R.string.chooseAstroOffset);
				}else if(selection[0].equals(getString(R.string.chooseStartDate))){
					dialogTitle = getString(R.string.chooseStartDate);
				}else if(selection[0].equals(getString(R.string.chooseStopDate))){
					dialogTitle = getString(R.string.chooseStopDate);
				}
			}

			// A child may offer a time, a date, both or neither; -1 means that picker does not
			// apply.
			time = cld.timePicker(group, child);
			if(time != -1)
			{
				showTimePickerDialog(time, dialogTitle, group);
			}
					
			time = cld.datePicker(group, child);
			if(time != -1){
				showDatePickerDialog(time, dialogTitle);
			}
		}
	}
	
	private void optionsChildMenu(int groupPosition, int childPosition) {
		String[] selection;
		
		selection = MainActivity.cld.optionsChildMenue(groupPosition, childPosition);
		prepareOptionsDialog(groupPosition, childPosition, selection, optionslistChild[groupPosition][childPosition]);
	}

	/**
	 * A null title opens the picker in impulse-length mode (minutes and seconds); any other title
	 * opens it in hours and minutes.
	 */
	private void showTimePickerDialog(final long time, String dialogTitle, final int group){
		View dateView;
		TextView tpHourMinTV;
		TextView tpHourMinTV2;
		TextView tpSecTV;
		 
		LayoutInflater factory = LayoutInflater.from(this);
		dateView = factory.inflate(R.layout.time_picker,null);
		final TimePicker tpSec = (TimePicker)dateView.findViewById(R.id.timePicker_Sec);
		final TimePicker tpHourMin = (TimePicker)dateView.findViewById(R.id.timePicker);
		tpHourMinTV = (TextView)dateView.findViewById(R.id.timePicker_TV);
		tpHourMinTV2 = (TextView)dateView.findViewById(R.id.timePicker_TV_2);
		tpSecTV = (TextView)dateView.findViewById(R.id.timePicker_Sec_TV);
		final RadioButton astroPlus = (RadioButton)dateView.findViewById(R.id.radioButtonPlus);
		RadioButton astroMinus = (RadioButton)dateView.findViewById(R.id.radioButtonMinus);
		// Read in UTC so that the value is split into hours and minutes without a local zone
		// shift, for example 5400000 ms gives 1:30.
		Time t = new Time("UTC");
		t.set(time);
		// These flags are reset for each dialog and read again when OK is pressed.
		isImpulse = false;
		isOffset = false;
		if(dialogTitle != null){
			tpSec.setVisibility(View.GONE);
			tpHourMin.setIs24HourView(true);
			tpHourMin.setCurrentHour(t.hour);
			tpHourMin.setCurrentMinute(t.minute);
			tpHourMinTV.setText(R.string.timeHour);
			tpHourMinTV2.setText(R.string.timeMin);
			if (dialogTitle == getString(R.string.chooseAstroOffset))
			{
            	tpHourMin.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					
					@Override
					public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
						boolean noe = false;
						// Keeps the offset at or below 1:30: an hour above 1 snaps back to 1, and
						// at hour 1 a minute above 30 snaps back to 30.
						if(hourOfDay > 1) //astro offset between +-1:30
						{
							noe = true;
		            		tpHourMin.setCurrentHour(1);
						}
						if(hourOfDay == 1)
						{
							if(minute > 30)
							{
								noe = true;
			            		tpHourMin.setCurrentMinute(30);
							}
						}
						if(noe)
							Toast.makeText(getApplicationContext(), getString(R.string.astroOffsetBereich), Toast.LENGTH_SHORT).show();
						
					}
				});
            	// enable radio Buttons
            	astroPlus.setVisibility(View.VISIBLE);
            	astroMinus.setVisibility(View.VISIBLE);
            	if(cld.getAstroOffsetSign(group) == 1)
            		astroPlus.setChecked(true);
            	else{
            		astroMinus.setChecked(true);
            	}
            	
				isOffset = true;
			}
		}else{
			// The second picker's minute column, 0 to 59, is reused to enter seconds, with its
			// hour column hidden.
			tpSec.setIs24HourView(true);
			tpHourMin.setIs24HourView(true);
			removeHourFromTimePicker(tpSec);
			removeHourFromTimePicker(tpHourMin);
			tpSec.setCurrentMinute(t.second);
			tpHourMin.setCurrentMinute(t.minute);

			tpSecTV.setText(R.string.timeSec);
			tpHourMinTV.setText(R.string.timeMin);
			tpHourMinTV2.setVisibility(View.GONE);
			dialogTitle = getString(R.string.setImpulseLength);
			isImpulse = true;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dateView); 
		builder.setTitle(dialogTitle);
		builder.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		tpHourMin.clearFocus();
                		tpSec.clearFocus();
                		if(!isImpulse){
                			// The sign flag is true only in offset mode with the plus button
                			// checked.
                			cld.setFromChildMenu(tpHourMin.getCurrentHour(), tpHourMin.getCurrentMinute(), isOffset && astroPlus.isChecked());
                		}else{
                			cld.setFromChildMenu(tpHourMin.getCurrentMinute(), tpSec.getCurrentMinute(), false);
                		}
                		itemListAdapter.updateExpandableList();
                    }
                });
		builder.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		dialog.dismiss();
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
	}
	

	/**
	 * Hides the hour column by reaching the TimePicker's private hour field through reflection;
	 * either field name is accepted.
	 */
	private void removeHourFromTimePicker(TimePicker tp){
		try {
		    Field[] f = tp.getClass().getDeclaredFields();
		    for (Field field : f) {
		        if (field.getName().equals("mHourPicker") || field.getName().equals("mHourSpinner")) {
		            field.setAccessible(true);
		            Object dayPicker = new Object();
		            dayPicker = field.get(tp);
		            ((View) dayPicker).setVisibility(View.GONE);
		        }
		    }
		}
		catch (SecurityException e) {
		    Log.d("ERROR", e.getMessage());
		}
		catch (IllegalArgumentException e) {
		    Log.d("ERROR", e.getMessage());
		}
		catch (IllegalAccessException e) {
		    Log.d("ERROR", e.getMessage());
		}
		// Also hides the first column of the inner layout, in case no named field was found.
		try {
			ViewGroup viewGroupTimePicker = (ViewGroup) tp.getChildAt(0);  
			// hide the first column of the inner picker layout
			((ViewGroup) (viewGroupTimePicker).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
		}
		catch (SecurityException e) {
		    Log.d("ERROR", e.getMessage());
		}
		catch (IllegalArgumentException e) {
		    Log.d("ERROR", e.getMessage());
		}
	}
	
	private void showDatePickerDialog(long time, String dialogTitle){
		View dateView;
		// Unlike the time picker, the date is read in the device's local zone.
		Time date = new Time();
		date.set(time);
		LayoutInflater factory = LayoutInflater.from(this);
		// The layout with the extra checkbox is used for function 2 when the type is 1, or when
		// the type is 3 to 12 with function 17.
		if (cld.getLastFunktion() == 2 && (cld.getType(lastOpenedGroup) == 1 || (cld.getType(lastOpenedGroup) >= 3 && cld.getType(lastOpenedGroup) <= 12 && cld.getFunktion(lastOpenedGroup) == 17))){
			dateView = factory.inflate(R.layout.date_picker_start_date,null);
			nachziehenCB = (CheckBox)dateView.findViewById(R.id.nachziehenCB);
		}else{
			dateView = factory.inflate(R.layout.date_picker,null);
		}
		final DatePicker datePicker = (DatePicker)dateView.findViewById(R.id.datePicker);
		// The year column is hidden in the same way as the hour column of the time picker.
		try{ 
		    Field[] f = datePicker.getClass().getDeclaredFields();
		    for (Field field : f) {
		        if (field.getName().equals("mYearPicker") || field.getName().equals("mYearSpinner")){
		            field.setAccessible(true);
		            Object yearPicker = new Object();
		            yearPicker = field.get(datePicker);
		            ((View) yearPicker).setVisibility(View.GONE);
		        }
		    }
		}
		catch (SecurityException e) {
		    Log.d("ERROR", e.getMessage());
		}
		catch (IllegalArgumentException e) {
		    Log.d("ERROR", e.getMessage());
		}
		catch (IllegalAccessException e) {
		    Log.d("ERROR", e.getMessage());
		}			
		try {
			ViewGroup viewGroupTimePicker = (ViewGroup) datePicker.getChildAt(0);  
			// hide the third column of the inner picker layout
			((ViewGroup) (viewGroupTimePicker).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
		}
		catch (SecurityException e) {
		    Log.d("ERROR", e.getMessage());
		}
		catch (IllegalArgumentException e) {
		    Log.d("ERROR", e.getMessage());
		}
		datePicker.updateDate(date.year,date.month,date.monthDay);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dateView);
		builder.setTitle(dialogTitle);
		builder.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		datePicker.clearFocus();
                		Time year = new Time();
                		year.setToNow();
                		// The year always comes from today's date, because the picker's year is
                		// hidden; the month is zero-based, as DatePicker returns it.
                		cld.setFromChildMenu(year.year, datePicker.getMonth(), datePicker.getDayOfMonth());
            			if(nachziehenCB != null && nachziehenCB.isChecked()){
            				cld.updateStopdatumIfNecessary();
            				// Reset once applied, so a later dialog does not act on this checkbox.
            				nachziehenCB = null;
            			}
                    	itemListAdapter.updateExpandableList();
                    }
                });
		builder.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		dialog.dismiss();
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
	}
		
	
	private void prepareSpecialFunktionDialog(final int group, String[] selection, String headLine) {
		int oldSelection;
		// Current choice index: one-time gives 0, Easter or weekday gives 1, anything else gives
		// 2.
		if(selection != null){
			oldSelection = 0;
			if(cld.getEinmal(group) == 1){
				oldSelection = 0;
			}
			else if(cld.getOster(group) == 1 || cld.getWochentag(group) == 1)
			{
				oldSelection = 1;
			}
			else
			{
				oldSelection = 2;
			}
			showChooseOneDialog(selection, oldSelection, headLine);
		}
	}

	private void prepareFunktionsDialog(final int group, String[] selection, String headLine) {
		String funktion;
		int oldSelection = 0;
		if(selection != null){
			funktion = getFunktion(group);
			if(cld instanceof CldDataAstro)
			{
				int tmpSelection = 0;
				// If the current function is not in the list, the index stays 0.
				for (int i = 0; i < selection.length; i++) {
					if(funktion.equals(selection[i])){
						tmpSelection = i;
						break;
					}
				}
				oldSelection = tmpSelection;
				// adjust the selection when the channel is switched off
				if(cld.getEinAus(group) == 0){
					if(funktion.equals(getString(R.string.nightOn))){
						oldSelection--;
					}else if(funktion.equals(getString(R.string.astroOn))){
						for (int i = 0; i < selection.length; i++) {
							if(getString(R.string.astroOff).equals(selection[i])){
								oldSelection = i;
								break;
							}
						}
					}else
					{
						oldSelection = oldSelection + 1;
					}
				}
			}
			else
			{
				// If no entry matches, the index ends up equal to the list length.
				for (String element : selection) {
					if(element.equals(funktion)){
						break;
					}
					oldSelection++;
				}
			}
			
			showChooseOneDialog(selection, oldSelection, headLine);
		}
	}

	private void prepareOptionsDialog(final int group, final int child, String[] selection, String headLine)
	{
		if(selection != null){
			int oldSelection = 0;
			int maxValue = 0;
			short optionsType = 0;
			String auswahl = null;
			Boolean NS_EW = true;
			int[] options_txt = cld.getOptions();
			
			switch(group)
			{
			case 0: // location: type, latitude or PLZ, longitude, GMT
				switch(child){
				case 0:
					oldSelection = options_txt[0];
					break;
				case 1:
					// Location type at index 0: 0 uses the postcode table, 1 uses coordinates, any
					// other value reads the coordinates again and refreshes the list without a
					// dialog.
					if(options_txt[0] == 0){
						oldSelection = options_txt[1];
					}else if(options_txt[0] == 1){
						// Latitude range 0 to 89; NS_EW true marks it as north/south.
						maxValue = 89;
						auswahl = "Breitengrad";
						oldSelection = options_txt[3];
						optionsType = 1;
						NS_EW = true;
					}else{
						optionsType = 2;
					}
					break;
				case 2:
					if(options_txt[0] == 0){
						oldSelection = options_txt[2];
						int PLZTabVersion = cld.getPLZTabVer();
						// The array name is built from the table version and index 1; for example
						// version 3 and index 2 give "VER3_GPS_plz2". The array must exist, since
						// a missing one yields id 0 and getStringArray then fails.
						final int PLZname = context.getResources().getIdentifier("VER"+ Integer.toString(PLZTabVersion) +"_GPS_plz"+Integer.toString(options_txt[1]), "array", context.getPackageName());
						maxValue = res.getStringArray(PLZname).length - 1;
						auswahl = "PLZ";
						optionsType = 1;
					}else if(options_txt[0] == 1){
						// Longitude range 0 to 180; NS_EW false marks it as east/west.
						maxValue = 180;
						auswahl = "Längengrad";
						oldSelection = options_txt[4];
						optionsType = 1;
						NS_EW = false;
					}else{
						optionsType = 2;
					}
					break;
				case 3:
					maxValue = 24;
					auswahl = "GMT";
					// Only the magnitude of the GMT offset is shown, in the range 0 to 24.
					oldSelection = Math.abs(options_txt[5]);
					optionsType = 1;
					break;
				}
				break;
			case 1:
				oldSelection = options_txt[6];
				break;
			case 2:
				optionsType = 0;
				break;
			case 3:
				// uhrenSprache
				oldSelection = options_txt[13];
				optionsType = 3;
				break;
			default:
				break;
			}
			
			// 0 shows a plain list, 1 a numeric location chooser, 2 refreshes the coordinates, 3
			// the clock language list.
			switch(optionsType)
			{
			case 0:
				// list
				showChooseOneDialog(selection, oldSelection, headLine);
				break;
			case 1:
				// Breitengrad, Längengrad, PLZ or GMT
				showChooseLocation(auswahl, oldSelection, headLine, maxValue, NS_EW);
				break;
			case 2:
				getKoordinates();
				prepareListData();
				optionsexpListAdapter.updateExpanablesList();
				break;
			case 3:
				// Uhrensprache
				showChooseUhrenspracheDialog(selection, oldSelection, headLine);
			}
		}
	}

}
