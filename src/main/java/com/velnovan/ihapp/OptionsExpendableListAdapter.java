/*
 * Feeds an ExpandableListView of option groups. Each group row shows a headline from groups and a
 * summary line built from the option ints of MainActivity.getCld(); each child row shows a string
 * from children. A group row's checkbox flips a per-group checked flag kept in MainActivity, then
 * calls notifyDataSetChanged so every row is redrawn from that flag. For the clock names IHTERMC0
 * and IHTERMC2 (spaces ignored), group 0 is drawn as a blank layout. updateExpanablesList reloads
 * both arrays from MainActivity and refreshes the list.
 */
package com.velnovan.ihapp;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldData;

public class OptionsExpendableListAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Cast from the constructor's owner argument; used for inflating rows and for resource lookup
	 * by name.
	 */
	private final Context context;
	private final Resources res;
	/**
	 * Empty until setGroups runs, so getGroupCount is 0 and no child array is read before then.
	 */
	private String[] groups = new String[0];
	/**
	 * Outer length must be at least the group count, because getChildrenCount and getChild index
	 * it by group position.
	 */
	private String[][] children =
			  new String[][] {
			    new String[] {""}
			  };
	
	/**
	 * owner must be a Context; any other object throws ClassCastException here.
	 */
	public OptionsExpendableListAdapter(Resources res, Object owner)
	{
		this.res = res;
		this.context = (Context) owner;
	}
	                
	
	public void setGroups(String[] groups) {
		this.groups = groups;
	}


	public void setChildren(String[][] children) {
		this.children = children;
	}
	
	public String getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}
	
	public void setChild(int groupPosition, int childPosition, String item) {
		children[groupPosition][childPosition] = item;
	}



	/**
	 * Ids are just positions, so a child keeps its id only while its position is unchanged.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return children[groupPosition].length;
	}

	/**
	 * Height 64 and left padding 80 are raw pixels, so the text indents the same on every screen
	 * density.
	 */
	public TextView getGenericView() {
        // Layout parameters for the ExpandableListView
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 64);

        TextView textView = new TextView(context);
        textView.setLayoutParams(lp);
        // Center the text vertically
        textView.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
        // Set the text starting position
        textView.setPadding(80, 0, 0, 0);
        return textView;
    }
	
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		String sChildText = getChild(groupPosition, childPosition).toString();
        
        LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.list_child,parent,false);
		
		TextView textView = (TextView) v.findViewById(R.id.listChild);
		
		
		textView.setText(sChildText);
		
		View borderView = v.findViewById(R.id.listBorder);
		// Only the very last child of the last group gets a black border. For example, with 4
		// groups where group 3 has 2 children, only (3, 1) is black and the rest are blue-gray.
		// This closes the list when the last group is expanded.
		if (groupPosition == (this.getGroupCount()-1) && childPosition == (this.getChildrenCount(groupPosition)-1))
			borderView.setBackgroundColor(res.getColor(R.color.black));
		else
			borderView.setBackgroundColor(res.getColor(R.color.blue_gray));
		
		return v;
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

	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		// The return value is not kept; the headline text is set later in
		// setGroupHeadlineAndChannelLetters.
		getGroup(groupPosition);
		
		View v;
		
		
		LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Spaces are stripped before comparing, so "IH TERM C0" also takes the else branch.
		if (!CkgData.getClockName().replace(" ", "").equals("IHTERMC0") && !CkgData.getClockName().replace(" ", "").equals("IHTERMC2")){
			 v = inflater.inflate(R.layout.options_list_group,parent,false);
			 
			 //Set device name and letters like "S", "E" or "N"
			 setGroupHeadlineAndChannelLetters(groupPosition, v, res);
			 
			//Activate/deactivate CheckBox
			View arrowBg = v.findViewById(R.id.arrowBg);
			arrowBg.setBackgroundDrawable(res.getDrawable(R.drawable.circle_standard));
			
			final CheckBox cBactivInactiv = (CheckBox) v.findViewById(R.id.GroupcheckBox);
			// The checkbox always mirrors the flag stored in MainActivity, not any state saved in
			// the view.
			if (MainActivity.getcB_OptionsChecked(groupPosition)){
				cBactivInactiv.setChecked(true);
			}else{
				cBactivInactiv.setChecked(false);
			}
			
			// Clicking does not rely on the box's own toggle. It flips the stored flag and then
			// rebuilds the rows, so the box shows whatever the flag ended up as.
			cBactivInactiv.setOnClickListener(new View.OnClickListener() {
            
	            public void onClick(View v) {
	                CheckBox cb = (CheckBox) v;
	                cb.isChecked();
	                CldData cld = MainActivity.getCld();
	                int options_txt [] = cld.getOptions();
	                
	                if (MainActivity.getcB_OptionsChecked(groupPosition)){
	                	MainActivity.setcB_OptionsChecked(false, groupPosition);	           
	                	
	                }else{
	                	
	                	// Group 0 stays unchecked when mode is GPS (options_txt[0] == 2) and GPS
	                	// has failed. Every other case turns the flag on.
	                	if (groupPosition == 0){	//Channel 1
	                		
	                		if (options_txt[0] == 2){ //GPS checked?
			                	
		                		boolean GPSfaild = MainActivity.getGPSfaild();
		                		
		                		if (GPSfaild){
		                			MainActivity.setcB_OptionsChecked(false, groupPosition);	//Uncheck
		                		}else{
		                			MainActivity.setcB_OptionsChecked(true, groupPosition);		//Check
		                		}
		                	}else{
		                		MainActivity.setcB_OptionsChecked(true, groupPosition);
		                	}			        		
	                	}else{
	                		MainActivity.setcB_OptionsChecked(true, groupPosition);
	                	}
	                	
			        }       
	                
	                // Triggers a redraw, so this checkbox and the group 2 yes/no summary show the
	                // new flag.
	                notifyDataSetChanged();
	            }
	        });
        
        //Top border is black for every item
        View topborderV = v.findViewById(R.id.topBorder);
		
        if (topborderV != null){
        	if (groupPosition == 0){
        		topborderV.setBackgroundColor(res.getColor(R.color.black));
			}else{
				topborderV.setBackgroundColor(res.getColor(R.color.black));
			}
        }
		
		//Only the last item with a bottom border (black)
		View bottomBorderV = v.findViewById(R.id.listBorder);
		if (bottomBorderV != null){
			// When the last group is expanded, its own bottom border is transparent, because
			// getChildView paints the closing black line under the last child instead.
			if (groupPosition == (this.getGroupCount()-1) && isExpanded == false)
				bottomBorderV.setBackgroundColor(res.getColor(R.color.black));
			else
				bottomBorderV.setBackgroundColor(res.getColor(R.color.transparent));
		}
        
		ImageView listIndicator = (ImageView) v.findViewById(R.id.listGroupIndicator);
        // Both the background and the arrow image follow the expanded state: blue with a down
        // arrow when open, gray with a right arrow when closed.
        if (isExpanded){
        	v.setBackgroundDrawable(res.getDrawable(R.drawable.group_bg_blue));
        	listIndicator.setImageDrawable(res.getDrawable(R.drawable.list_arrow_bottom));
        }else{
        	v.setBackgroundDrawable(res.getDrawable(R.drawable.group_bg_gray));
        	listIndicator.setImageDrawable(res.getDrawable(R.drawable.list_arrow_right));
        }
        
        
	} else {
						
		// For these two clocks the first group gets an empty layout, so
		// setGroupHeadlineAndChannelLetters is never called with group 0 for them.
		if (groupPosition == 0){
			v = inflater.inflate(R.layout.blank_layout, parent,false);
			
		}else{
			
			// Same row setup as the other branch, applied to groups after the first.
			v = inflater.inflate(R.layout.options_list_group,parent,false);
			
			setGroupHeadlineAndChannelLetters(groupPosition, v, res);
			
			//Activate/deactivate CheckBox
			View arrowBg = v.findViewById(R.id.arrowBg);
			arrowBg.setBackgroundDrawable(res.getDrawable(R.drawable.circle_standard));
			
			final CheckBox cBactivInactiv = (CheckBox) v.findViewById(R.id.GroupcheckBox);
			if (MainActivity.getcB_OptionsChecked(groupPosition)){
				cBactivInactiv.setChecked(true);
			}else{
				cBactivInactiv.setChecked(false);
			}
			
			cBactivInactiv.setOnClickListener(new View.OnClickListener() {
            
	            public void onClick(View v) {
	                CheckBox cb = (CheckBox) v;
	                cb.isChecked();
	                CldData cld = MainActivity.getCld();
	                int options_txt [] = cld.getOptions();
	                
	                if (MainActivity.getcB_OptionsChecked(groupPosition)){	                	
	                	MainActivity.setcB_OptionsChecked(false, groupPosition);	  
	                }else{
	                	
	                	if (groupPosition == 0){
	                		if (options_txt[0] == 2){
		                		boolean GPSfaild = MainActivity.getGPSfaild();
		                		if (GPSfaild){
		                			MainActivity.setcB_OptionsChecked(false, groupPosition);
		                		}else{
		                			MainActivity.setcB_OptionsChecked(true, groupPosition);
		                		}
		                	}else{
		                		MainActivity.setcB_OptionsChecked(true, groupPosition);
		                	}			        		
	                	}else{
	                		MainActivity.setcB_OptionsChecked(true, groupPosition);
	                	}
	                	
			        }       
	                
	                
	                notifyDataSetChanged();
	            }
	        });
			
			//Top border is black for every item
			View topborderV = v.findViewById(R.id.topBorder);
			if (topborderV != null){
				if (groupPosition == 0)
					topborderV.setBackgroundColor(res.getColor(R.color.black));
				else
					topborderV.setBackgroundColor(res.getColor(R.color.black));
			}
			
			//Only the last item with a bottom border (black)
			View bottomBorderV = v.findViewById(R.id.listBorder);
			if (bottomBorderV != null){
				if (groupPosition == (this.getGroupCount()-1) && isExpanded == false)
					bottomBorderV.setBackgroundColor(res.getColor(R.color.black));
				else
					bottomBorderV.setBackgroundColor(res.getColor(R.color.transparent));
			}
			
        ImageView listIndicator = (ImageView) v.findViewById(R.id.listGroupIndicator);
        if (isExpanded){
        	v.setBackgroundDrawable(res.getDrawable(R.drawable.group_bg_blue));
        	listIndicator.setImageDrawable(res.getDrawable(R.drawable.list_arrow_bottom));
        }else{
        	v.setBackgroundDrawable(res.getDrawable(R.drawable.group_bg_gray));
        	listIndicator.setImageDrawable(res.getDrawable(R.drawable.list_arrow_right));
        }
			
			
		}
		
        
	}
	
	return v;
}

	/**
	 * Writes the group title to channelView and a summary of that group's setting to schaltzeit.
	 * The summary is picked by position: 0 is location, 1 is the rule text, 2 is yes/no from the
	 * group 2 flag, 3 is the watch language. Both views must exist in the inflated row.
	 */
	private void setGroupHeadlineAndChannelLetters(int groupPosition, View v, Resources res) {
		TextView schaltzeit = (TextView) v.findViewById(R.id.schaltzeit);
		TextView firstText = (TextView) v.findViewById(R.id.channelView);
		
		//First Line
		firstText.setText(getGroup(groupPosition));
		
		CldData cld = MainActivity.getCld();
		int options_txt [] = cld.getOptions();
		// Selects which versioned postal-code tables are looked up in case 0.
		int PLZTab_Version = MainActivity.getCld().getPLZTabVer();
		
		switch (groupPosition) {
		case 0:
			// The break at the end of this block sits inside the if. For IHTERMC0/IHTERMC2,
			// control falls through to case 1 and shows the rule text.
			if (!CkgData.getClockName().replace(" ", "").equals("IHTERMC0") && !CkgData.getClockName().replace(" ", "").equals("IHTERMC2")){
				switch (options_txt[0]) {	//0 = Postal code, 1 = Longitude / Latitude), 2 = GPS
					case 0:	//Start Postal Code                			
					{
						// Builds a resource name at runtime, e.g. version 3 and country index 2
						// give array "VER3_GPS_plz2". getIdentifier returns 0 when no such array
						// exists, and getStringArray(0) then throws Resources.NotFoundException.
						int PLZname = context.getResources().getIdentifier("VER"+PLZTab_Version+"_GPS_plz" + options_txt[1], "array", context.getPackageName());
	        			String PLZ[] = res.getStringArray(PLZname);
	        			
	            		// options_txt[2] is the index of the postal code inside that country's
	            		// array.
	            		schaltzeit.setText(MainActivity.getPLZLandFromIndex(context, options_txt[1]) + ", " + res.getString(R.string.plz) +  " " + PLZ[options_txt[2]]);
	            		
						break;
					}
					case 1:	//Longitude / Latitude
					{
						// options_txt[7] and options_txt[8] pick the north/south and east/west
						// label from these arrays.
						String userBreitengrad[] = res.getStringArray(R.array.orientation_NS);
						String userLaengengrad[] = res.getStringArray(R.array.orientation_EW);
						
												
						//Longitude
						options_txt[4] &= 0xFF; //Keep the low byte only							
						// A stored byte above 128 is read as a negative value: it is negated, the
						// east/west index is set to 1, and the second mask turns it into its
						// 256-complement. For example, 200 becomes -200 and then 56. A value of
						// exactly 128 is left as is.
						if (options_txt[4] > 128){
							options_txt[4] = options_txt[4] * -1;	
							options_txt[8] = 1;
						}
						options_txt[4] &= 0xFF; //Keep the low byte only
						
						//Latitude
						options_txt[3] &= 0xFF; //Keep the low byte only
						// Same decoding for latitude with limit 90. For example, 250 becomes 6
						// with the north/south index set to 1. Neither index is reset to 0 here.
						if (options_txt[3] > 90){								       		
				    		options_txt[3] = options_txt[3] * -1;
				    		options_txt[7] = 1;
				    	}
						options_txt[3] &= 0xFF; //Keep the low byte only
						

						
						//#### GMT Area ####
						String VorzeichenString;
			    		// options_txt[11] picks the sign shown before the GMT offset: 0 gives
			    		// plus, anything else gives minus.
			    		if (options_txt[11] == 0){
			    			VorzeichenString = res.getString(R.string.plus);
			    		}else{
			    			VorzeichenString = res.getString(R.string.minus);
			    		}	           
	        		
						//Set the UserValue for GMT time
						String userGMT[] = res.getStringArray(R.array.GMT_List);
						
	        			options_txt[5] &= 0xFF; //Keep the low byte only
	        			// An offset byte above 24 is decoded like the coordinates and forces the
	        			// minus sign. For example, 253 becomes 3, and GMT_List is then indexed
	        			// with 3.
	        			if (options_txt[5] > 24){								       		
	        				options_txt[5] = options_txt[5] * -1;
	        				VorzeichenString = res.getString(R.string.minus);
	        			}
	        			options_txt[5] &= 0xFF; //Keep the low byte only
						
	        			//First Line
	        			schaltzeit.setText(Math.abs(options_txt[3]) + "° " + userBreitengrad[options_txt[7]] + ", " + Math.abs(options_txt[4]) + "° " + userLaengengrad[options_txt[8]] + ", GMT " + VorzeichenString + userGMT[Math.abs(options_txt[5])] + "h");
	        			
						break;
					}
					// GPS mode uses the stored values without the byte decoding above, only
					// Math.abs.
					case 2:
						//Set here GPS!!!
						if (!MainActivity.getGPSfaild()){
							String userBreitengrad[] = res.getStringArray(R.array.orientation_NS);
		            		String userLaengengrad[] = res.getStringArray(R.array.orientation_EW);
		            		            
		            		//#### GMT Area ####
		            		String VorzeichenString;
		            		if (options_txt[11] == 0){
		            			VorzeichenString = res.getString(R.string.plus);
		            		}else{
		            			VorzeichenString = res.getString(R.string.minus);
		            		}	           
				    		String userGMT[] = res.getStringArray(R.array.GMT_List);            		
				    		
				    		//Write Text
		            		//First Line
		            		schaltzeit.setText(Math.abs(options_txt[3]) + "° " + userBreitengrad[options_txt[7]] + ", " + Math.abs(options_txt[4]) + "° " + userLaengengrad[options_txt[8]] + ", GMT " + VorzeichenString + userGMT[Math.abs(options_txt[5])] + "h");
						}else{
							//Set Placeholder here
							String userBreitengrad[] = res.getStringArray(R.array.orientation_NS);
		            		// When GPS has failed the degrees are shown as "--", but hemisphere
		            		// labels and the GMT offset still come from the stored options.
		            		String userLaengengrad[] = res.getStringArray(R.array.orientation_EW);
		            		
		            		String VorzeichenString;
		            		if (options_txt[11] == 0){
		            			VorzeichenString = res.getString(R.string.plus);
		            		}else{
		            			VorzeichenString = res.getString(R.string.minus);
		            		}	           
				    		String userGMT[] = res.getStringArray(R.array.GMT_List);            		
				    		
				    		//Write Text
		            		//First Line
		            		schaltzeit.setText("--° " + userBreitengrad[options_txt[7]] + ", --° " + userLaengengrad[options_txt[8]] + ", GMT " + VorzeichenString + userGMT[Math.abs(options_txt[5])] + "h");
						}
						break;
					default:
						break;
				}				
				break;
			}
		case 1:
			String swRegeln [] = null;
			// The rule array depends on the MainActivity flag; options_txt[6] must be a valid
			// index into whichever array is chosen.
			if (MainActivity.getSC1813easy_nfc()){
            	swRegeln = res.getStringArray(R.array.SW_Regel_Array1813);
            }else{              	
            	swRegeln = res.getStringArray(R.array.SW_Regel_Array);
            }	
			
			schaltzeit.setText(swRegeln[options_txt[6]]);
			
			break;
		case 2:	//Summer- / Wintertime
			if (MainActivity.getcB_OptionsChecked(2)){
				schaltzeit.setText(R.string.yes);
			}else{
				schaltzeit.setText(R.string.no);
			}
			
			break;
		case 3:	//Language of the Watch
			String uhrenSprachen [] = null;
			
			uhrenSprachen = MainActivity.getUhrenSprachenArray();
			// options_txt[13] indexes the language names supplied by MainActivity.
			schaltzeit.setText(uhrenSprachen[options_txt[13]]);			
				
			break;
		default:
			break;
		}
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		return true;
	}

	@Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }
    
    /**
     * Replaces both arrays before notifying, so the list never redraws with new groups and old
     * children.
     */
    public void updateExpanablesList(){
        this.setGroups(MainActivity.getOptionsGroup());
        this.setChildren(MainActivity.getOptionsChild());
        this.notifyDataSetChanged();
    }
}
