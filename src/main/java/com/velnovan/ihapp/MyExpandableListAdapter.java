/*
 * Supplies an ExpandableListView with group and child rows built from plain string arrays, in one
 * of two modes chosen by the owner. With a SettingsActivity owner it inflates settings layouts and
 * lets that activity wire up the cycle child rows. Otherwise group rows show switching-program
 * data read through MainActivity's static getters (getCld(), the easy_nfc flag and per-group
 * checkbox states). updateExpandableList reloads both arrays from getCld() and refreshes the list.
 * Border views are coloured by position so the list gets a black frame at its top and bottom
 * edges.
 */
package com.velnovan.ihapp;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldDataDaemmerung;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	
	final private Resources res;
	final private Context context;
	private int lastExpandedGroupPosition;
	
	/**
	 * Start empty, so getGroupCount returns 0 until setGroups is called.
	 */
	private String[] groups = {};
	private String[][] children = {{""}};
	
	/**
	 * Stays null unless the owner is a SettingsActivity; null selects the main-list layouts in
	 * getChildView and getGroupView.
	 */
	private SettingsActivity settingsActivity;
	/**
	 * Rebuilt on every bind, so it only holds the views of the most recently bound row.
	 */
	private TextView[] weekdaysViewArray;
	private TextView[] listChannelView;
	
	
	public MyExpandableListAdapter( 	Resources resources, Object owner) {
		res = resources;
		// The owner must be a Context, otherwise this cast throws ClassCastException.
		context = (Context) owner;
		if (owner instanceof SettingsActivity){
			settingsActivity = (SettingsActivity) owner;
		}
	}

	
	public void setGroups(String[] groupNames) {
		// Stores the array reference itself, so later changes by the caller show up in the list.
		groups = groupNames;
	}

	
	public void setChildren(String[][] childNames) {
		children = childNames;
	}

	
	//Child
	public Object getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition]; }
	


	public void setChild(int groupPosition, int childPosition, String text) {
		// Writes into the shared array without notifying observers; the list only redraws after
		// notifyDataSetChanged.
		children[groupPosition][childPosition] = text;

		}
	

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
		}

	public int getChildrenCount(int groupPosition) {
		// Needs children to have an entry for every group index, otherwise this throws
		// ArrayIndexOutOfBoundsException.
		return children[groupPosition].length;
		}

	public TextView getGenericView() {
		// Row height of 64 pixels and left padding of 80 pixels are raw pixel values, not dp.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 64);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(80, 0, 0, 0);
		return textView;
		}

	public View getChildView(
			final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
	
		
		// convertView is never reused; each call inflates a new row.
		String childText = getChild(groupPosition, childPosition).toString();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		final View view;
		// Erzeugung eines Zyklus-Unterpunktes
		if (settingsActivity != null){
			// Children whose text starts with the cycle string get the cycle layout, and
			// SettingsActivity attaches its controls and listeners using childPosition.
			if (childText.startsWith(res.getString(R.string.zyklus))){ 
				view = inflater.inflate(R.layout.settings_zyklus, null);
				TextView listchild = (TextView) view.findViewById(R.id.listChild);
				CheckBox zyklusCB = (CheckBox)view.findViewById(R.id.zyklusCB);  
				LinearLayout pulsePauseLL = (LinearLayout) view.findViewById(R.id.settingsZyklusPulseAndPause);
				RelativeLayout zyklusRL = (RelativeLayout) view.findViewById(R.id.zyklusLL);
				settingsActivity.setZyklusLayoutOptionsAndListeners(listchild, zyklusCB, pulsePauseLL, zyklusRL, childPosition);
			} else {
				// Erzeugung der standard Settings-Unterpunkte.
				view = inflater.inflate(R.layout.list_child, null);
				TextView text = (TextView) view.findViewById(R.id.listChild);
				text.setText(childText);
			}
		} else {
			view = inflater.inflate(R.layout.list_child, parent, false);
			TextView textView = (TextView) view.findViewById(R.id.listChild);
			textView.setText(childText);
			}

		View borderView = view.findViewById(R.id.listBorder);
		// Only the last child of the last group gets a black bottom border; together with the
		// group border rule this closes the list frame when the last group is expanded.
		if ( groupPosition == getGroupCount() - 1
				&& childPosition == getChildrenCount(groupPosition) - 1 )
			borderView.setBackgroundColor(res.getColor(R.color.black));
		else
			borderView.setBackgroundColor(res.getColor(R.color.blue_gray));

		return view;
		}
	

	public String getGroup(int groupPosition) {
		return groups[groupPosition];
		}

	public int getGroupCount() {
		return groups.length;
		}

	public long getGroupId(int groupPosition) {
		return groupPosition;
		}
	
	public View getGroupView(
			final int groupPosition, final boolean isExpanded,	View convertView, ViewGroup parent) {
	
		String text = getGroup(groupPosition);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		final View view;
		
		if (settingsActivity != null){
			view = inflater.inflate(R.layout.settings_list_group, parent, false);
			TextView listHeader  = (TextView) view.findViewById(R.id.settingsListGroupTV);
			listHeader.setTypeface( null , Typeface.BOLD);
			listHeader.setText(text);
		} else {
			view = inflater.inflate(R.layout.list_group, parent, false);
			setGroupHeadlineAndChannelLetters(groupPosition, view, res);
			
			View arrowBg = view.findViewById(R.id.arrowBg);		
			// The arrow background is the type drawable of this group, or circle_standard when no
			// data is loaded.
			if (MainActivity.getCld() != null){
				arrowBg.setBackgroundDrawable(res.getDrawable(
						MainActivity.getCld().getTypeDrawable(groupPosition)));
				}
			else {
				arrowBg.setBackgroundDrawable(res.getDrawable(
						R.drawable.circle_standard));
			}
			// Aktiv/Inaktiv-Checkbox nur bei SC18.13 easy_nfc
			CheckBox cBactivInactiv = (CheckBox)view.findViewById(R.id.GroupcheckBox);    
			
			// The active/inactive checkbox is shown only in easy_nfc mode; it starts in the state
			// stored in MainActivity.
			if (!MainActivity.getSC1813easy_nfc()) {			
				cBactivInactiv.setVisibility(View.GONE);
			}	
			else {
				if (MainActivity.getcB_Checked(groupPosition))
					{cBactivInactiv.setChecked(true);
					}
				else 
					{cBactivInactiv.setChecked(false); 
					}
				cBactivInactiv.setOnClickListener(
						new View.OnClickListener() {
					
						// Toggles the stored state and then notifies, so the headline text and
						// grey/black colours are rebuilt with the new state.
						public void onClick(View v) {
							if (MainActivity.getcB_Checked(groupPosition))
							{
								MainActivity.setcB_Checked(false, groupPosition);
							} 
							else
							{
								MainActivity.setcB_Checked(true, groupPosition);
							}
							MyExpandableListAdapter.this.notifyDataSetChanged();
						}

					});  
			} // Ende else SC1813 easy_nfc
		}
		

		View topborderV = view.findViewById(R.id.topBorder);	
		// findViewById returns null when the layout lacks this view, hence the check; group 0 gets
		// a transparent top edge so the frame starts at the list top.
		if (topborderV != null) 
			if (groupPosition == 0)
			topborderV.setBackgroundColor(res.getColor(R.color.transparent));
				else 
				topborderV.setBackgroundColor(res.getColor(R.color.black));
		//Unterste Border muss anders gefärbt werden
		
		View bottomBorderV = view.findViewById(R.id.listBorder);
		// The last group draws the black bottom edge only while collapsed; when expanded, its last
		// child draws it instead.
		if (bottomBorderV != null) 
			if (groupPosition == getGroupCount() - 1 && ! isExpanded)
				bottomBorderV.setBackgroundColor(res.getColor(R.color.black));
				else 
				bottomBorderV.setBackgroundColor(res.getColor(R.color.transparent));

		ImageView listIndicator = (ImageView) 
				view.findViewById(R.id.listGroupIndicator);
		// Expanded groups get the blue background with a down arrow, collapsed ones grey with a
		// right arrow.
		if (isExpanded) {
			view.setBackgroundDrawable(res.getDrawable(R.drawable.group_bg_blue));
			listIndicator.setImageDrawable(res.getDrawable(R.drawable.list_arrow_bottom));
			
		}
		else {
			view.setBackgroundDrawable(res.getDrawable(R.drawable.group_bg_gray));
			listIndicator.setImageDrawable(res.getDrawable(R.drawable.list_arrow_right));
		}

		return view;
		}


	/**
	 * Schreibt den richtigen Text in die Group Headline jeder angelegten Schaltgruppe
	 * 
	 * @param groupPosition
	 * @param view
	 * @param res
	 */
	private void setGroupHeadlineAndChannelLetters(int groupPosition, View view,
			Resources res) {
		
		TextView schalttypView = (TextView) view.findViewById(R.id.schaltTypView);
		TextView schaltFunktion = (TextView) view.findViewById(R.id.schaltfunktion);
		TextView schaltzeit = (TextView) view.findViewById(R.id.schaltzeit);
		TextView schaltzeit_Lang = (TextView) view.findViewById(R.id.schaltzeit_Lang);
		TextView gruppenNr = (TextView) view.findViewById(R.id.groupNumberTV);
		TextView firstText = (TextView) view.findViewById(R.id.channelView);

		CheckBox	 cbox = (CheckBox) view.findViewById(R.id.GroupcheckBox);
		
		boolean isLongText = MainActivity.getIsLongTextLanguage();
		
		int zeilenNr = groupPosition+1;
		
		// Standard mode: channel letters, weekdays, type, function and switching time from
		// getCld(); long-text languages move the time into schaltzeit_Lang and hide the short
		// field.
		if (!MainActivity.getSC1813easy_nfc()) {
			/* +++++++++++++++++; // Standard SC18.13 easyconfig für Kanal-Einstellungen !!!					
			  +++++++++++++++++++++++++++++++++++++++++++*/
			
			setChannelLetters(view, res, groupPosition);
			setWeekdays(view, groupPosition);
			
			schalttypView.setText(", "+ MainActivity.getCld().getTypString(groupPosition));
			schaltFunktion.setText(MainActivity.getCld().getFunktionString(groupPosition));
			
            if (isLongText) {
                schaltzeit.setVisibility(View.GONE);
                schaltzeit_Lang.setText(MainActivity.getCld().getSchaltString(groupPosition, isLongText));
            } else {
		    schaltzeit.setText(MainActivity.getCld().getSchaltString(groupPosition, isLongText));
			schaltzeit_Lang.setVisibility(View.GONE);
			
			LinearLayout LinearLayout_LongText = (LinearLayout) view.findViewById(R.id.LinearLayout_LongText);
			LinearLayout_LongText.setVisibility(View.GONE);
            }
			
			// Shows a one-based number, so group 0 displays "1".
			gruppenNr.setText(Integer.toString(zeilenNr));
			
		} else { // if easy_nfc ++++++++ Fall SC18.13easy_nfc;  ++++++++++++++++++++++++++++++			
			String sOffset_sUhrzeit = res.getString(R.string.offset);
			String sMinuten = res.getString(R.string.timeMin);
			String sHours = res.getString(R.string.timeHour);
			String sShow3rdLine = null;
			String sShow2ndLine;
			
			// In easy_nfc mode the positions have fixed roles: 1 and 2 are night off/on with a
			// time, 0 and 3 are astro on/off with an hours:minutes offset.
			if (groupPosition == 1 || groupPosition == 2){
				sOffset_sUhrzeit = res.getString(R.string.time); 
				sShow2ndLine = sOffset_sUhrzeit + MainActivity.getCld().getSchaltString(groupPosition, isLongText);
				if (groupPosition == 1){
					if (MainActivity.getcB_Checked(groupPosition))
						firstText.setText(res.getString(R.string.nightOff));
					else 
						firstText.setText(res.getString(R.string.nightOff) + " " + res.getString(R.string.deaktiviert) );
				}
				if (groupPosition == 2)
					if (MainActivity.getcB_Checked(groupPosition))

						firstText.setText(res.getString(R.string.nightOn));
					else 
						firstText.setText(res.getString(R.string.nightOn)+ " " + res.getString(R.string.deaktiviert));

			}
			else {
			 
				if (groupPosition == 0)
					if (MainActivity.getcB_Checked(groupPosition))
						firstText.setText(res.getString(R.string.astroOn));
					else 
						firstText.setText(res.getString(R.string.astroOn)+ " " + res.getString(R.string.deaktiviert));

				if (groupPosition == 3)
					if (MainActivity.getcB_Checked(groupPosition))
						firstText.setText(res.getString(R.string.astroOff));
					else 
						firstText.setText(res.getString(R.string.astroOff)+ " " + res.getString(R.string.deaktiviert));
						
				// Long-text languages split the offset label and its value onto two lines.
				if (isLongText){
					sShow2ndLine = sOffset_sUhrzeit;
					sShow3rdLine = MainActivity.getCld().getSchaltString(groupPosition, isLongText) + " " + sHours + ":" + sMinuten;
				} else 
						sShow2ndLine = sOffset_sUhrzeit + MainActivity.getCld().getSchaltString(groupPosition, isLongText) + " " + sHours + ":" + sMinuten;
				}	
				
			      	// Checked groups are drawn black; unchecked ones are grey and show "--:--" in
			      	// place of the value.
			      	if(MainActivity.getcB_Checked(groupPosition)){
			      		firstText.setTextColor(res.getColor(R.color.black));
			      		schaltzeit.setTextColor(res.getColor(R.color.black));
			      	}
			        else { 
			        	if (isLongText){
			        		if (groupPosition == 0 || groupPosition ==3){
			        		sShow2ndLine = sOffset_sUhrzeit;
			        		sShow3rdLine = "--:--";
			        	} else 	{
			        		sShow2ndLine = sOffset_sUhrzeit + " --:--";
			        		sShow3rdLine = "";
			        		}
			        	
			        	} else	{
			        			sShow2ndLine = sOffset_sUhrzeit + " --:--";
			        			sShow3rdLine = "";
			        	}
			        		
			        		firstText.setTextColor(res.getColor(R.color.light_gray));
			        		schaltzeit.setTextColor(res.getColor(R.color.light_gray));
			        	
			        	schaltzeit_Lang.setTextColor(res.getColor(R.color.light_gray));
			        	}
					// All commas are stripped from the second line before display.
					sShow2ndLine = sShow2ndLine.replace(",", "");
					schaltzeit.setText(sShow2ndLine);
	
		            if (isLongText) {				
					    schaltzeit_Lang.setText(sShow3rdLine);
					} 
		            else {    	
					LinearLayout LinearLayout_LongText = (LinearLayout) view.findViewById(R.id.LinearLayout_LongText);
					LinearLayout_LongText.setVisibility(View.GONE);
		            }
				// The group number is left blank in easy_nfc mode.
				gruppenNr.setText("");
	        }
		
	}

	private void setWeekdays(View view, int groupPosition) {
		
		// Weekdays are not set at all for CldDataDaemmerung data; the weekday views then keep
		// their layout defaults.
		if (! (MainActivity.getCld() instanceof CldDataDaemmerung)){
			
			String typ = MainActivity.getCld().typ(groupPosition, false);
			
			// Certain types (entries 1 and 2 of typJahrSP, entry 1 of typWoche) show no weekdays.
			if (typ.equals(res.getStringArray(R.array.typJahrSP)[1]) ||
					typ.equals(res.getStringArray(R.array.typJahrSP)[2]) ||
					typ.equals(res.getStringArray(R.array.typWoche)[1])){
			
			return;  // bei der Funktion keine Wochentage anzeigen!
			}
			
			// For year smart-phase types, the function at index 3 of funktionJahrSP also hides the
			// weekdays.
			if (typ.startsWith("SP ")){ // alle Jahres-Smartphasen	
			
			String funktions = MainActivity.getCld().funktion(groupPosition, false);
			if (funktions.equals(res.getStringArray(R.array.funktionJahrSP)[3]))
				return; // bei der Funktion keine Wochentage anzeigen!
			}
			
			// Needs at least seven entries; index i stands for day number i+1, drawn black when
			// selected and grey otherwise.
			boolean[] days = MainActivity.getCld().getSelectedDays(groupPosition);
			final int[] dayNumber = new int[] {1,2,3,4,5,6,7};
			weekdaysViewArray = new TextView[7];
			weekdaysViewArray[0] = (TextView) view.findViewById(R.id.weekday1);
			weekdaysViewArray[1] = (TextView) view.findViewById(R.id.weekday2);
			weekdaysViewArray[2] = (TextView) view.findViewById(R.id.weekday3);
			weekdaysViewArray[3] = (TextView) view.findViewById(R.id.weekday4);
			weekdaysViewArray[4] = (TextView) view.findViewById(R.id.weekday5);
			weekdaysViewArray[5] = (TextView) view.findViewById(R.id.weekday6);
			weekdaysViewArray[6] = (TextView) view.findViewById(R.id.weekday7);
			for ( int i = 0; i < dayNumber.length; i++){
				if (days[i]) {
					weekdaysViewArray[i].setTextColor(res.getColor(R.color.black));			
				}
				else{ 
					weekdaysViewArray[i].setTextColor(res.getColor(R.color.light_gray));
				}
				weekdaysViewArray[i].setText(Integer.valueOf(dayNumber[i]).toString());
			}
			
			TextView day = (TextView) view.findViewById(R.id.weekdays);
			day.setText(", " + res.getString(R.string.days) + ": " );
		}
		
			
	}


	/**
	 * Setzt den Object listChannelView, für die verfügbaren Kanal-Buttons
	 * im laufenden Programm
	 * 
	 * @param view
	 * @param res
	 * @param position
	 */
	private void setChannelLetters(
			View view, Resources res, int position) {
		CkgData.channelCount();
		String ch = MainActivity.getCld().getChannelsString(position);
		String channels[] = {"A","B","C","D"};
		listChannelView = new TextView[4];
		listChannelView[0] = (TextView) view.findViewById(R.id.channelAView);
		listChannelView[1] = (TextView) view.findViewById(R.id.channelBView);
		listChannelView[2] = (TextView) view.findViewById(R.id.channelCView);
		listChannelView[3] = (TextView) view.findViewById(R.id.channelDView);

		// Compares each character of the channel string with the letter at the same index, e.g.
		// "AB" turns A and B black while C and D keep their layout defaults; a mismatched
		// character greys that letter.
		for ( int i = 0; i < ch.length(); i++){
			if (ch.subSequence(i, i+1).equals(channels[i])) {
				listChannelView[i].setTextColor(res.getColor(R.color.black));			
			}
			else{ 
				listChannelView[i].setTextColor(res.getColor(R.color.light_gray));
			}
			listChannelView[i].setText(channels[i]);
		}
	}
		
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}



	public boolean hasStableIds() {
		return true;
	}
	
	
	public void registerDataSetObserver( DataSetObserver observer ) {
		super.registerDataSetObserver(observer);
	}
	
	protected void updateExpandableList() {
		// Requires MainActivity.getCld() to be non-null; both arrays are replaced before observers
		// are notified.
		setGroups(MainActivity.getCld().getGroups());
		setChildren(MainActivity.getCld().getChildren());

		notifyDataSetChanged();
	}
}
