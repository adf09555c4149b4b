package com.velnovan.ihapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationListener;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.clocks.CldDataAstro;
import com.velnovan.ihapp.utilities.CopyArray;
import com.velnovan.ihapp.utilities.InputCheck;

/**
 * Dialogs that edit the clock data held in the static cld. The static fields are reached from
 * other classes through the getters at the end.
 */
public class MainActivity extends Activity implements LocationListener {

	static Tag tag = null;
	Dialog newAlertdialog;
	
	private static ExpandableListView itemList;
	
	private MyExpandableListAdapter itemListAdapter;
	private OptionsExpendableListAdapter optionsexpListAdapter;
	
	private static String[] optionslistGroup;
	private static String[][] optionslistChild;

    private static CldData cld;
    
	private int selected;
	int select;
	private boolean[] selection;
	private boolean[] oldSelection;
	private int[] dayNumbers;
	
	/**
	 * showChooseLocation and the OK handlers read resources through these static fields, so they
	 * must be set before any dialog opens.
	 */
	public static Context context;
	public static Resources res;
	
	private NfcAdapter mAdapter;
	private static Boolean SCXX_nfc = false;
	private static Boolean SC18_easy = false;

	private AlertDialog alert;
	private AlertDialog dialog;
	
	DataDevice dataDevice;
	
    private Intent i;
	
	public static Boolean[] cB_Checked;
	public static Boolean[] options_Checked;
	public static String[] PLZLaenderArray = null;
	

	private void showChooseLocation(String GMT_Koordinates, int oldSelection, String headLine, int maxValue, Boolean rButton_set_Text){
		
		RelativeLayout linearLayout = new RelativeLayout(this);
		final NumberPicker aNumberPicker = new NumberPicker(this);
		RadioGroup rGroup = new RadioGroup(this);
		final RadioButton rButtonNord = new RadioButton(this);
		final RadioButton rButtonSued = new RadioButton(this);
		final int options_text[] = cld.getOptions();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
        
		RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rGroupParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		int MarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, res.getDisplayMetrics());
		int MarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, res.getDisplayMetrics());
		
		rGroupParam.setMargins(MarginLeft, MarginTop, 0, 0);
        rGroup.addView(rButtonNord);
        rGroup.addView(rButtonSued);
        linearLayout.setLayoutParams(params);
        linearLayout.addView(aNumberPicker, numPicerParams);
        linearLayout.addView(rGroup, rGroupParam);

		aNumberPicker.setMaxValue(maxValue);
        
        // The coordinate branch relies on this German name. The else branch below is the GMT
        // offset, which takes its labels from GMT_List.
        if(GMT_Koordinates.equals("Breitengrad")  || GMT_Koordinates.equals("L\u00e4ngengrad")){
        	
        	if(rButton_set_Text){
        		rButtonNord.setText(R.string.nord);
        		rButtonSued.setText(R.string.sued);
        		// Options 7, 8 and 11 hold the stored sign for latitude, longitude and GMT offset;
        		// 0 checks the first button.
        		if(options_text[7] == 0) {
        			rButtonNord.setChecked(true);
        		}
        		else {
        			rButtonSued.setChecked(true);
        		}
        	}
        	else {
        		rButtonNord.setText(R.string.ost);
        		rButtonSued.setText(R.string.west);
        		if(options_text[8] == 0) {
        			rButtonNord.setChecked(true);
        		}
        		else {
        			rButtonSued.setChecked(true);
        		}
        	}
    		// The picker shows only the size of the angle; the sign comes from the radio button,
    		// and the OK handler passes it as orientation 0 (first button) or 1.
    		aNumberPicker.setValue(Math.abs(oldSelection));
    		aNumberPicker.setMinValue(0);
    		
        }
        else if(GMT_Koordinates.equals("PLZ")) {
        	rButtonNord.setVisibility(View.GONE);  //=> macht die Radiobuttons "unsichtbar" (width und height = 0)
        	rButtonSued.setVisibility(View.GONE);
        	
        	int PLZTab_Version = cld.getPLZTabVer();
        	@SuppressWarnings("deprecation")
			int PLZname = context.getResources().getIdentifier("VER"+PLZTab_Version+"_GPS_plz" + options_text[1],
        			"array", context.getPackageName());
        	final String[] displayedValues = res.getStringArray(PLZname);
        	aNumberPicker.setDisplayedValues(displayedValues);
    		aNumberPicker.setMinValue(0);
    		aNumberPicker.setValue(oldSelection);
        	
        }
        else {
        	rButtonNord.setText(R.string.plus);
    		rButtonSued.setText(R.string.minus);
    		if(options_text[11] == 0) {
    			rButtonNord.setChecked(true);
    		}
    		else {
    			rButtonSued.setChecked(true);
    		}
    		
    		final String[] displayedValues = res.getStringArray((R.array.GMT_List));
    		aNumberPicker.setDisplayedValues(displayedValues);
    		aNumberPicker.setValue(oldSelection);
    		aNumberPicker.setMinValue(0);
        }
    	
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(headLine);
		
		// set dialog message
		alertDialogBuilder.setView(linearLayout);
		alertDialogBuilder.setCancelable(false)
		.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {

									   aNumberPicker.clearFocus();
									  
									   int orientation;
									   if(rButtonNord.isChecked()) orientation=0;
									   else orientation=1;
									   cld.setFromChildMenu(aNumberPicker.getValue(),orientation);
						        	   itemListAdapter.updateExpandableList();
						        	   
						        	   // The options list is rebuilt only when one of the NFC
						        	   // device flags is set.
						        	   if( SCXX_nfc || SC18_easy ){
						        		   prepareListData();
						        		   optionsexpListAdapter.updateExpanablesList();
								         }
						        	
						        	   // Only in postcode mode (options[0] == 0) is the chosen
						        	   // postcode turned into coordinates. The array is looked up
						        	   // again by the same name as when the picker was filled, so
						        	   // picker index and entry match.
						        	   if(cld.getOptions()[0] == 0 && headLine.contains(res.getString(R.string.location_plz))) {
						        		   int PLZTab_Version = cld.getPLZTabVer();
						        		   int PLZname = context.getResources().getIdentifier("VER"+PLZTab_Version+"_GPS_plz" + options_text[1],
							        			  	"array", context.getPackageName());
							               String[] sPLZ = res.getStringArray(PLZname);
							               PLZtoKoordinates(sPLZ[aNumberPicker.getValue()], true);
						        	   }
								}
						  } )
					         .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int id) {
										// if this button is clicked, just close
										// the dialog box and do nothing
										dialog.cancel();
								}
								});
		
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						// show it
						alertDialog.show();
	
	}
	
	
	private void prepareSchalttypDialog(int group, String[] selection, String headLine){
		
		if(selection != null) {
			String schalttyp = getSchalttypString(group);
			int oldSelection;
			for (oldSelection = 0; oldSelection < selection.length; oldSelection++) {
				// Stops at the current switching type or at the holiday entry. With no match,
				// oldSelection ends at selection.length and points at no item.
				if ((selection[oldSelection].equals(schalttyp) || selection[oldSelection].equals(getString(R.string.ferien)))){break;}
			}
			showChooseOneDialog(selection, oldSelection, headLine);
			
		}
	}
	
	
	/**
	 * Returns null when selection has 0 or 1 entries; otherwise a copy without entry 0.
	 */
	private String[] removeFirstElement(String[] selection){
		
		String[] copyArray = null;

		if(selection.length > 1){
			copyArray = new String[selection.length-1];
			
			for (int i = 0; i < copyArray.length; i++) {
				copyArray[i] = selection[i+1]; 
			
			}
		}
		
		return copyArray;
	}
	

	private void showChooseOneDialog(String[] selection, int oldSelection, final String headLine){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setTitle(headLine);
	    
	    if(headLine.contains(res.getString(R.string.location_land))){
	    	
	    	int newOldSelection = getSelectionIndexFromPLZLand(MainActivity.context, headLine);
			
			if(newOldSelection >= 0) {
				oldSelection = newOldSelection;
			}
	    }
	    
	    builder.setSingleChoiceItems(selection, oldSelection, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {

	            select = which;
	            alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
	        }
	    });

	    builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {

	        	// For the country list, select indexes PLZLaenderArray. Column 1 of the matching
	        	// 3D row gives the index cld expects; with no match, select is used unchanged.
	        	int newIndex = select;
	        	if(headLine.contains(res.getString(R.string.location_land))){
	        		String[] PLZLaenderArray = MainActivity.getPLZLaendernArray();
					String selectedCountry = PLZLaenderArray[select];
					String[][] PLZLaenderArray3D = MainActivity.get3DArrayPLZLaender(MainActivity.context);
					for (int elem = 0; elem < PLZLaenderArray3D.length; elem++) {
						if(selectedCountry.equals(PLZLaenderArray3D[elem][0])){
							newIndex = Integer.parseInt(PLZLaenderArray3D[elem][1]);
							break;
						}
					}
					
	        	}
	            cld.setFromChildMenu(newIndex);
	        	itemListAdapter.updateExpandableList();
	        	
	        	/* ##### GET GPS ##### */
	        	if( SCXX_nfc || SC18_easy ){
	        		String gps_chosen = res.getString(R.string.location_getter_txt);
	        		String country_chosen = res.getString(R.string.location_land);
	        		int[] options_txt = cld.getOptions();
	        		
	        		// options[0] == 2 is the GPS mode; the coordinates are fetched only when this
	        		// dialog was the GPS chooser.
	        		if(options_txt[0] == 2 && headLine.contains(gps_chosen)) {

						getKoordinates();
					}

	        		if(options_txt[0] == 0) {
	        			if(headLine.contains(country_chosen)) {
	        				// The postcode is reset to 0 before the map is rebuilt, so
	        				// refreshPLZKoordinates reads an entry that exists for the new
	        				// country.
	        				cld.setPLZ(0);
	        			}
	        			if(headLine.contains(res.getString(R.string.location_land_plz)) || headLine.contains(res.getString(R.string.location_land))) {
	        				createPLZMap();
	        				refreshPLZKoordinates(false);
	        			}
	        		}
			      	
			      	prepareListData();
			      	optionsexpListAdapter.updateExpanablesList();
				         
	        	}
	            
	        }
	    });

	    builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {

	            dialog.dismiss();
	        }
	    });
	    alert = builder.create();
	    alert.show();
	    // getButton returns the button only after show(). Here OK is enabled at once, so
	    // confirming without a tap sends whatever select last held.
	    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

	}

	private void showChooseUhrenspracheDialog(String[] selection, int oldSelection, String headLine){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setTitle(headLine);
	    builder.setSingleChoiceItems(selection, oldSelection, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {

	            select = which;
	            alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
	            
	        }
	    });

	    builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {
	            cld.setUhrensprache(select);
	             prepareListData();
	             optionsexpListAdapter.updateExpanablesList();
	        }
	    });

	    builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {

	            dialog.dismiss();
	        }
	    });
	    alert = builder.create();
	    alert.show();
	    // OK stays disabled until an item is tapped, so setUhrensprache never gets a select value
	    // left over from another dialog.
	    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

	}

	private String getFunktion(int group){
		
		int funktion = cld.getFunktion(group);
		
		String s = null;
		switch (funktion) {
		// Codes 14 to 21 map to funktionJahrSP entries 0 to 7. Codes 22 to 24 map to funktionAstro
		// entries 0, 2 and 4. Any other code returns null.
		case 14:
			s = res.getStringArray(R.array.funktionJahrSP)[0];
			break;
		case 15:
			s = res.getStringArray(R.array.funktionJahrSP)[1];
			break;
		case 16:
			s = res.getStringArray(R.array.funktionJahrSP)[2];
			break;
		case 17:
			s = res.getStringArray(R.array.funktionJahrSP)[3];
			break;
		case 18:
			s = res.getStringArray(R.array.funktionJahrSP)[4];
			break;
		case 19:
			s = res.getStringArray(R.array.funktionJahrSP)[5];
			break;
		case 20:
			s = res.getStringArray(R.array.funktionJahrSP)[6];
			break;
		case 21:
			s = res.getStringArray(R.array.funktionJahrSP)[7];
			break;
		case 22:
			s = res.getStringArray(R.array.funktionAstro)[0];
			break;
		case 23:
			s = res.getStringArray(R.array.funktionAstro)[2];
			break;
		case 24:
			s = res.getStringArray(R.array.funktionAstro)[4];
			break;
		}
		
		return s;
	}
	
	
	private String getSchalttypString(int group){
		
		// Codes 0 to 12 map to the typJahrSP entry with the same index; any other code returns
		// null.
		int typ = cld.getSchalttyp(group);
		
		String s = null;
		switch (typ) {
		case 0:
			s = res.getStringArray(R.array.typJahrSP)[0];
			break;
		case 1:
			s = res.getStringArray(R.array.typJahrSP)[1];
			break;
		case 2:
			s = res.getStringArray(R.array.typJahrSP)[2];
			break;
		case 3:
			s = res.getStringArray(R.array.typJahrSP)[3];
			break;
		case 4:
			s = res.getStringArray(R.array.typJahrSP)[4];
			break;
		case 5:
			s = res.getStringArray(R.array.typJahrSP)[5];
			break;
		case 6:
			s = res.getStringArray(R.array.typJahrSP)[6];
			break;
		case 7:
			s = res.getStringArray(R.array.typJahrSP)[7];
			break;
		case 8:
			s = res.getStringArray(R.array.typJahrSP)[8];
			break;
		case 9:
			s = res.getStringArray(R.array.typJahrSP)[9];
			break;
		case 10:
			s = res.getStringArray(R.array.typJahrSP)[10];
			break;
		case 11:
			s = res.getStringArray(R.array.typJahrSP)[11];
			break;
		case 12:
			s = res.getStringArray(R.array.typJahrSP)[12];
			break;
		}
		
		return s;
	}


	private void showDayChooserDialog(int group, int child, String[] weekDays){
		
		
    	selection = cld.getSelectedDays(group);
	    oldSelection = CopyArray.copyBooleanArray(selection);
	 	    
	    // In astro mode, days already used by the astro night function are hidden, and dayNumbers
	    // records which weekday each remaining row stands for.
	    if (cld instanceof CldDataAstro){
	    	boolean[] checker = checkAstroTage();	
	    	weekDays = removeDayFromList(weekDays, checker);
	    	updateSelection(checker);
	    
	    } else {
	    	// Without filtering, row i is weekday i, so weekDays must have 7 entries here.
	    	dayNumbers = new int[7];
	    	for (int i = 0; i < dayNumbers.length; i++) {
	    		dayNumbers[i] = i;
	    	}
	    	
	    }
	    
	    if(weekDays != null){
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getString(R.string.chooseWeekdays));
		    builder.setMultiChoiceItems(weekDays, selection, new DialogInterface.OnMultiChoiceClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					
					if(isChecked){
						selection[which] = true;
					} else {
						selection[which] = false;
					}
					
					// OK is disabled while no day is checked, so at least one day always stays
					// selected.
					if(InputCheck.allSelectionDismissed(selection)){
						((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					} else ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					
				}
			});
		    builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// weekDays, selection and dayNumbers have the same length, so i maps a shown
					// row back to its weekday number. setFromChildMenu runs once for each day
					// whose state changed.
					for (int i = 0, count = selection.length; i < count; ++i) {
						if(oldSelection[i] != selection[i]){
							cld.setFromChildMenu(dayNumbers[i]);
						}
					}
					
					itemListAdapter.updateExpandableList();
					dialog.dismiss();
				}
			}); 
		    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		    dialog = builder.create();
		    dialog.show();
	    } 
	}
	
	
	
	/**
	 * Keeps only the days whose falseDays entry is true, e.g. {T,F,T,T,T,T,T} turns a 7-entry
	 * selection into 6. oldSelection is reset to the same filtered copy so the OK loop compares
	 * arrays of equal length.
	 */
	private void updateSelection(boolean[] falseDays){
		
		// entferne aus dem selection Array die Einträge, die in falseDays false sind
		
		boolean[] newSelection = CopyArray.copyBooleanArray(selection);
		boolean[] tmp = new boolean[newSelection.length];
		int count=0;
		for (int i = 0; i < newSelection.length; i++) {
			if(falseDays[i]) {
				tmp[count] = newSelection[i];
				count++;
			}
		}
		newSelection = new boolean[count];
		for (int i = 0; i < count; i++) {
			newSelection[i] = tmp[i];
		}
		selection = CopyArray.copyBooleanArray(newSelection);
		oldSelection = CopyArray.copyBooleanArray(newSelection);
	}
	
	
	private String[] removeDayFromList(String[] weekDays, boolean[] falseDays) {
		
		/* gibt das Array mit den Tagen zurück, die in falseDays als true markiert sind */
		
		int count=-1;
		int tmpNumber[] = new int[7];
		String[] tmp = new String[7];
		for (int i = 0; i < 7; i++) {
			if(falseDays[i]) {
				count++;
				tmp[count] = weekDays[i];
				tmpNumber[count] = i;
			}
		}
		count++;
		String[] newDays = new String[count];
		dayNumbers = new int[count];
		for (int i = 0; i < count; i++) {
			newDays[i] = tmp[i];
			dayNumbers[i] = tmpNumber[i];
		}
		return newDays;
	
	}

	
	
	/**
	 * true means the day may still be offered; false means the astro night function already uses
	 * it.
	 */
	private boolean[] checkAstroTage() {
		
		/*	Das boolean-Array wird für die Tage auf false gesetzt,
		 * 	die für die Astro-Nachtfunktion bereits verwendet werden.
		 */
		boolean[] astroChecker = new boolean[7];
		for (int i = 0; i < 7; i++) {
			if (((CldDataAstro)cld).checkAstroNachtDayChooserDialog(i))
				astroChecker[i] = false;
			else astroChecker[i] = true;
			
		}
		return astroChecker;
	
	}
	
	
	private void showSingleDayChooserDialog(int group, int child, String[] weekDays, int startStop){
		
		/* Auswahl eines einzelnen Wochentags für Start bzw. Stopp des Wochenprogramms */
		selected = cld.getWochenprogramm(group, startStop);
		
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getString(R.string.chooseWeekdays));
		    builder.setSingleChoiceItems(R.array.weekDaysLong, selected, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					selected = which;
				}
			});
		    builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
						cld.setFromChildMenu(selected);
					itemListAdapter.updateExpandableList();
					dialog.dismiss();
				}
			}); 
		    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		    
		    builder.create().show();
		    
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);

	    String action = intent.getAction();
	   
	    mAdapter = NfcAdapter.getDefaultAdapter(this);
	    if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			tag = null;
			tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			dataDevice = (DataDevice) getApplication();
		    dataDevice.setCurrentTag(tag);
	    }
	    
	    if(newAlertdialog != null && newAlertdialog.isShowing()){
    	  	newAlertdialog.cancel();
    	  	// A tag arriving while newAlertdialog is showing closes that dialog and starts the
    	  	// write at once, so the new tag is stored in the application before startWriteTask
    	  	// runs.
    	  	newAlertdialog.dismiss();
    	  	startWriteTask();
	    }
	  
      
  }
	public static void setcB_Checked(Boolean bool, int Position) {
		cB_Checked[Position] = bool;
		// 14 and 15 tell cld which checkbox list changed. Position must lie inside the static
		// array.
		cld.saveCheckboxes(14, Position);
	}	

	public static Boolean getcB_Checked(int Position) {
		return cB_Checked[Position];
	}	
	
	public static void setcB_OptionsChecked(Boolean bool, int Position) {
		options_Checked[Position] = bool;
		cld.saveCheckboxes(15, Position);
	}	
	
	public static Boolean getcB_OptionsChecked(int Position) {
		return options_Checked[Position];
	}	

	public static CldData getCld() {
		return cld;
	}

	public static ExpandableListView getItemList() {
		return itemList;
	}
	public static String[] getOptionsGroup() {
		return optionslistGroup;
	}
	public static String[][] getOptionsChild() {
		return optionslistChild;
	}

	public static Boolean getSC1813easy_nfc() {
		return SC18_easy;
	}
	
	public static Boolean getSC18xxeasy_nfc() {
		return SCXX_nfc;
	}
	public static Boolean[] getcB_Options() {
		return options_Checked;
	}
	
}
