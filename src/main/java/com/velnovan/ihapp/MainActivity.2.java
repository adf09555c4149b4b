package com.velnovan.ihapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationListener;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.clocks.CldDataAstro;
import com.velnovan.ihapp.clocks.CldDataDaemmerung;

import java.io.File;
import java.util.Set;

/**
 * Editor screen for one clock project. The project lives in the static cld and the hardware mode
 * in the static flags SC18_easy and SCXX_nfc, so every instance of this activity shares them.
 */
public class MainActivity extends Activity implements LocationListener
  
{
	 private boolean fileIsDirty;
	 private static ExpandableListView itemList;
	 private ExpandableListView optionsexpListView;
	 private AlertDialog dialog;
	 private Button buttonSend, buttonSendold, buttonHome, buttonPreferences;
	 private Button buttonAddElement;
	 private Intent i;
	 Intent intent;
	 private TextView titleView,textInfo;
	 private MyExpandableListAdapter itemListAdapter;
	 private OptionsExpendableListAdapter optionsexpListAdapter;
	 //Layout overview
	 private RelativeLayout SC18_easy_Layout;
	 private LinearLayout addNewItemHere;
	 private int lastOpenedGroup;
	 private String uriString;
	 private AlertDialog alert;
	 public static Context context;
	 sendDatatoNFCTask sendNFCdata;
	 private static boolean autoWrite = false;
	 private static Boolean SCXX_nfc = false;
	 private static Boolean SC18_easy = false;
	 private Integer SCXX_easy_configWord;
	 private static Boolean isNewProject = false;
	 private static ProgressDialog nfcdialog = null;
	 public static Resources res;
	 private NfcAdapter mAdapter;
	 private static CldData cld;
	 private static File extFileDir;
	 byte data[];
	 File extenDir;
	 //Display metrics
	 DisplayMetrics displayMetrics;
	 float dpHeight;
	 float dpLength;
	 //Options field
	 ImageButton optionslist_hide;
	 LinearLayout.LayoutParams optionslist_params;
	 RelativeLayout optionslist_weight;
	 Boolean b_optionslist_hideUnhide;
	 String buildConfig;
	 private final Handler handlerBT;
	 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Reset the mode flags because they are static and would otherwise carry over from an
	        // earlier instance. The config word check below sets them again.
	        SCXX_nfc = false;
	        SC18_easy = false;
	        // A failure to attach the handler is only printed. onCreate goes on without the second
	        // handler.
	        try{
	        	StartupActivity_easy_pro.GetSerialService().set2ndHandler(handlerBT);
	        } catch (Exception e) {
	        	e.printStackTrace();
			}
	        // Static res and context are assigned before anything else runs, because adapters and
	        // helpers created below may read them through MainActivity.
	        res = getResources();
	        context = getApplicationContext();
	        fileIsDirty = false;
	        MainActivity.extFileDir = this.getExternalFilesDir(null);
	        // Request window feature must be called before setting the content view
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.activity_main);
	        // This only works together with requestWindowFeature before setContentView. Swapping
	        // the two calls breaks the custom title.
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
	        // Find a reference to the TextView used in the custom title
	        this.titleView = (TextView) findViewById(R.id.title_left_text);
    	    this.titleView.setText(getString(R.string.app_name));
    	    this.textInfo = (TextView) findViewById(R.id.textInfo);
	        //Button for SCXX/SC15/SC18 
	        this.buttonSend = (Button) findViewById(R.id.ButtonSendNFC);
	        this.buttonSendold = (Button) findViewById(R.id.ButtonSend);
	        this.buttonSendold.setVisibility(View.GONE);
	        this.buttonSend.setVisibility(View.VISIBLE);
	        this.buttonPreferences = (Button) findViewById(R.id.ButtonPreferences);
	        this.buttonHome = (Button) findViewById(R.id.buttonHome);
	        this.buttonAddElement = (Button) findViewById(R.id.btnAdd);
	        // Initialize the controls
	        itemList = (ExpandableListView) findViewById(R.id.expandableListView);
	        this.addNewItemHere = (LinearLayout) findViewById(R.id.add_new_item_here_LL);
	        
	        //Initial Options field
	        optionslist_weight = (RelativeLayout) findViewById(R.id.sc_easy_second_expand);
	        // The cast assumes sc_easy_second_expand sits inside a LinearLayout. Any other parent
	        // throws ClassCastException here.
	        optionslist_params = (LinearLayout.LayoutParams) optionslist_weight.getLayoutParams();
	        //End options field
	        //Get displays metrics.	    	
	    	displayMetrics = context.getResources().getDisplayMetrics();
	    	// Pixels are converted to dp, e.g. 1080 px wide at density 3.0 gives 360 dp. The width
	    	// result feeds setIsLongTextLanguage below.
	    	dpHeight = displayMetrics.heightPixels / displayMetrics.density;
	    	dpLength = displayMetrics.widthPixels / displayMetrics.density;
	        sendNFCdata = new sendDatatoNFCTask();
	        
	        // Load the file or create a new one
	        this.i = getIntent();
	        Bundle extras = i.getExtras();
	        this.uriString = i.getDataString();
	        //Check if android is long Text language
	        setIsLongTextLanguage(dpLength);
			this.itemListAdapter = new MyExpandableListAdapter(getResource(), this);
	        // Only action 1 that also carries FILE_PATH loads a file. Action 1 without FILE_PATH
	        // falls into the switch below and ends in default.
	        if (this.i.hasExtra("FILE_PATH") && this.i.hasExtra("PROJECT_ACTION") && this.i.getIntExtra("PROJECT_ACTION", 0)==1) {
	        	//If a file was chosen to load, load it after the activities are instantiated.
	            String filePath = this.i.getStringExtra("FILE_PATH");
	            // finish() does not end onCreate, so the rest of this method still runs, with cld
	            // set to null.
	            if (!openFile(new File(filePath))){
	                finish();
	                cld = null;
	            }
	        }else{
	        	//If no file was chosen to load, create a new one.
	            int message;
	            // A missing PROJECT_ACTION reads as 0, which creates a new project.
	            message = i.getIntExtra("PROJECT_ACTION", 0/*Default value*/);
	            switch(message){
	            case(0): {
	            	//Create a new object for a new project
	            	newProject();
	            	break;
	            	}
	            case(2):{
		 		       // Action 2 does nothing without READ_ACTION: no data is received and no
		 		       // save dialog is shown.
		 		       if(i.hasExtra("READ_ACTION")){
		 		    	  byte data[] = i.getByteArrayExtra("READ_ACTION");
		 		    	  // The EASY extra marks NFC mode before receiveData runs. The config word
		 		    	  // switch below can still override this.
		 		    	  if(i.hasExtra("EASY")){
		 		    		  MainActivity.SCXX_nfc=true;
		 		    		  MainActivity.SC18_easy=false;
		 		    	  }
		 		    	  receiveData(data);
		 		    	 //path for easy folder
			 		       try{
			 		    	   
			 		    	  // Only the exact value "EASY" selects the easy subfolder, e.g.
			 		    	  // <external files dir>/easy. A missing extra or missing extras throw
			 		    	  // inside the try and fall back to the plain external files dir.
			 		    	  if(extras.getString("EASY").equals("EASY")){
			 		    		 extenDir = new File(getExternalFilesDir(null)+"/easy");
			 		    	  }
			 		    	  else{
			 		    		 extenDir = getExternalFilesDir(null);
			 		    	  }
			 		       }catch (Exception e) {
			 			       extenDir = getExternalFilesDir(null);

			 		       } 
	            		  
	            		  setNewNameDialog(context.getString(R.string.save_as),extenDir);
	            		}
	            		break;
	            	} 
	            // Any other action code cancels. As above, finish() does not stop the code that
	            // follows.
	            default: {
	            		Log.e(getString(R.string.app_name), "Unknown start code");
	            		setResult(RESULT_CANCELED);
	            		finish();
	            	}
	            }
	        }
	        
	        //Check Configword for SC18 easy
	        SCXX_easy_configWord= CkgData.getConfigword();
	        // The config word picks the mode and overrides the flags set earlier. Any value not
	        // listed keeps whatever the flags hold at this point.
	        switch(SCXX_easy_configWord){
	        case(524):
	        		SC18_easy = true;
	        		SCXX_nfc = false;
	        		break;
	        case(0x1C21): //0x1C21 = 7201
	        case(0x1C2D): //0x1C2D = 7213
	        		SC18_easy = false;
	        		SCXX_nfc = true;
	        		break;
	        }
		 	  
		  if(SC18_easy){
		 		//Setup Java components
			   	mAdapter  = NfcAdapter.getDefaultAdapter(this); 
			   	nfcdialog= new ProgressDialog(this);	   	
			    // 512-byte buffer, allocated only in the two NFC modes.
			    data = new byte[512];
			    // Initial Options field
				SC18_easy_Layout = (RelativeLayout) findViewById(R.id.sc_easy_second_expand);
				SC18_easy_Layout.setVisibility(View.VISIBLE);
				optionslist_hide = (ImageButton) findViewById(R.id.iB_optionslist_hide);
				optionslist_hide.setVisibility(View.VISIBLE);
				setLayoutOptions();
				//End options field
			   	PackageInfo pInfo = null;
				try {
					pInfo = MainActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e2) {
					e2.printStackTrace();
				}
				buildConfig = pInfo.versionName;
		 		TextView transfer = (TextView) findViewById(R.id.textView_SCeasy_Transfer);
    			transfer.setText(getString(R.string.sc_easy_transfer_textview));
    			transfer.setTextColor(getResources().getColor(R.color.black));
    			this.buttonAddElement.setVisibility(View.GONE);
    			this.addNewItemHere.setVisibility(View.GONE);
    			//1 - If the file's PLZ table version is greater than the app's, open the store page to update the app.
    			if(cld.getPLZTabVer()>Integer.parseInt(context.getResources().getString(R.string.PLZTabVer))){
    				//Web share by market (Play Store)
    			    Intent intent = new Intent(Intent.ACTION_VIEW);
    			    intent.setData(Uri.parse("market://details?id=com.velnovan.ihapp"));
    			    startActivity(intent);
    			}
    			// 2 - Fill up all free entries
				int anzahl;
				// Every free slot is filled, e.g. 3 free entries give 3 addEntry calls. Version
				// and default options are written only when at least one slot was filled, so a
				// file with no free entries keeps its saved options and version.
				anzahl = cld.getFreeEntries(-1);	
					
				if (anzahl > 0){
					while(anzahl > 0){
						cld.addEntry();
						anzahl--;
					}
					
					// 3 - Set default options
					if(cld.getPLZTabVer() != Integer.parseInt(context.getResources().getString(R.string.PLZTabVer))){
						//Set new PLZTableVersion
						int PLZTabVersion = Integer.parseInt(context.getResources().getString(R.string.PLZTabVer));
						cld.setPLZTabVersion(PLZTabVersion);
					}
					setOptionsDefault();	
				}
				// 4 - Create the PLZ map
				int options[] = cld.getOptions();
				// The PLZ map and the coordinate refresh are both gated on options[0] being 0. The
				// map is created first.
				if (options[0]==0){   
					createPLZMap();
				}
				//5 - Refresh geo places
				if (options[0]==0){
					refreshPLZKoordinates(true);
				}
				
				//Check check boxes to get user selected status
				getSavedCheckboxes();
				// get the listview
	            this.optionsexpListView = (ExpandableListView) 
	                    findViewById(R.id.expandableListView2);
	             // preparing list options data
		         prepareListData();
		         // Set options descriptor
			     this.optionsexpListAdapter = new OptionsExpendableListAdapter(
						 getResources(), this);
			     this.optionsexpListAdapter.updateExpanablesList();
			     // Set list adapter
			     this.optionsexpListView.setAdapter(optionsexpListAdapter);
			    
			     buttonSend.setOnClickListener(new View.OnClickListener(){
							 @Override
							 public void onClick(View v) {
								 // Options are read again at click time, not taken from onCreate,
								 // so changes made in the options menu count.
								 int options[] = cld.getOptions();
								 if (options[0]==0){
										refreshPLZKoordinates(false);
									}
								 sendData();
							 }
						});
			     this.optionsexpListView.setOnGroupClickListener(new OnGroupClickListener() {
				    	 @SuppressLint("NewApi")
				    	 @Override
				    	 public boolean onGroupClick(ExpandableListView parent, View v,
				               int groupPosition, long id) {
				    		 // Accordion behaviour: at most one group is open, and lastOpenedGroup
				    		 // is -1 when none is. Because the field starts at 0, the first click
				    		 // also collapses group 0. Returning true stops the list's own toggle
				    		 // from undoing this.
				    		 parent.collapseGroup(lastOpenedGroup);
				    		 if(groupPosition!=MainActivity.this.lastOpenedGroup){   
							    parent.expandGroup(groupPosition, true);
							    parent.setSelectionFromTop(groupPosition, 0);
							    MainActivity.this.lastOpenedGroup=groupPosition;
						  	 }else{
								MainActivity.this.lastOpenedGroup=-1;
								}
				              return true;
				    	 }
				     });
				     this.optionsexpListView.setOnChildClickListener(new OnChildClickListener() {
				          @Override
				          public boolean onChildClick(ExpandableListView parent, View v,
					               int groupPosition, int childPosition, long id) {
				        
				        	  MainActivity.this.optionsChildMenu(groupPosition, childPosition);
				            return true;
				          }
				     });
		 	        
		//Begin check if hardware is SCXX_easy
		 } else if(SCXX_nfc){
				 			   data = new byte[512];
				 			   nfcdialog= new ProgressDialog(this);
				 			   // Initial Options field
				 				SC18_easy_Layout = (RelativeLayout) findViewById(R.id.sc_easy_second_expand);
				 				SC18_easy_Layout.setVisibility(View.VISIBLE);
				 				TextView transfer = (TextView) findViewById(R.id.textView_SCeasy_Transfer);
				     			transfer.setText(getString(R.string.sc_easy_transfer_textview));
				     			transfer.setTextColor(getResources().getColor(R.color.black));
				 				optionslist_hide = (ImageButton) findViewById(R.id.iB_optionslist_hide);
				 				optionslist_hide.setVisibility(View.VISIBLE);
				 				setLayoutOptions();
				 			//End options field
				 			//Check if Uhrensprachtabelle up to date
				 				try{
				 					// If reading the language version throws, the catch still
				 					// writes the app's version, so both paths end with the same
				 					// value.
				 					if (cld.getLanguageVersion() != Integer.parseInt(context.getResources().getString(R.string.Uhrensprach_Version))){
				 						//Set new Uhrensprachen Version
				 						int Uhrensprachen_Version = Integer.parseInt(context.getResources().getString(R.string.Uhrensprach_Version));
				 						cld.setLanguageVersion(Uhrensprachen_Version);
				 						
				 					}
				 					
				 				}catch (Exception e) {
				 					e.printStackTrace();
				 					int Uhrensprachen_Version = Integer.parseInt(context.getResources().getString(R.string.Uhrensprach_Version));
			 						cld.setLanguageVersion(Uhrensprachen_Version);
				   				}
				 				
				 				// A failure while building the clock language array is printed and
				 				// ignored.
				 				try{
					 				createUhrenSprachenArray();
					 			}catch (Exception e) {
					 				e.printStackTrace();
					 			}
				 				
				 				//Check if PLZTableauVersion up to date
				 				try{
				 					if (cld.getPLZTabVer() != Integer.parseInt(context.getResources().getString(R.string.PLZTabVer))){
				 						//Set new PLZTableVersion
				 						int PLZTabVersion = Integer.parseInt(context.getResources().getString(R.string.PLZTabVer));
				 						cld.setPLZTabVersion(PLZTabVersion);		
				 					}
				 				}catch (Exception e) {
				 					e.printStackTrace();
				 					int PLZTabVersion = Integer.parseInt(context.getResources().getString(R.string.PLZTabVer));
				 					cld.setPLZTabVersion(PLZTabVersion);
				 				}
			 					//Reload new project values
				 				
				 				if(isNewProject){
					 				//If new project set default options
				 					int PLZTabVersion = Integer.parseInt(context.getResources().getString(R.string.PLZTabVer));
				 					cld.setPLZTabVersion(PLZTabVersion);
				 					if((CkgData.getClockName().replace(" ", "").equals("IHASTMC1") || (CkgData.getClockName().replace(" ", "").equals("IHASTMC2")))){
				 						setcB_OptionsChecked(true, 0);
										
				 					}
				 						setcB_OptionsChecked(true, 1);
				 						setcB_OptionsChecked(true, 2);
				 						setcB_OptionsChecked(true, 3);
										setOptionsDefault();
				 				}
					     		// Read after the defaults above are written, so the list reflects
					     		// them.
					     		getSavedCheckboxes();
				 				
						         // get the listview
						         optionsexpListView = (ExpandableListView) 
						                 findViewById(R.id.expandableListView2);
							        
					             // preparing list options data
						         prepareListData();
								 // Set options descriptor
							     optionsexpListAdapter = new OptionsExpendableListAdapter(
										 getResources(), this);
							     optionsexpListAdapter.updateExpanablesList();
							     // Set list adapter
							     optionsexpListView.setAdapter(optionsexpListAdapter);
							     //Set PLZTable if empty
				 				createPLZMap();
							     //refresh geo value if exists
				 				//get Options status
				 				int options[] = cld.getOptions();
							     // options was read once above. For the two names, refresh runs
							     // twice, first with false and then with true.
							     if(((CkgData.getClockName().replace(" ", "").equals("IHASTMC1") || (CkgData.getClockName().replace(" ", "").equals("IHASTMC2"))))&&options[0]==0){
							    	 refreshPLZKoordinates(false);	
							     }
							    	 if(((CkgData.getClockName().replace(" ", "").equals("IHASTMC1") || (CkgData.getClockName().replace(" ", "").equals("IHASTMC2"))))&&options[0]==0){
							    	  refreshPLZKoordinates(true);
							     }
							     
							     //Set optionsListOnClick
							     optionsexpListView.setOnGroupClickListener(new OnGroupClickListener() {
							    	 @SuppressLint("NewApi")
							    	 @Override
							    	 public boolean onGroupClick(ExpandableListView parent, View v,
							               int groupPosition, long id) {
							    		 parent.collapseGroup(lastOpenedGroup);
							    		 if(groupPosition!=MainActivity.this.lastOpenedGroup){   
										    parent.expandGroup(groupPosition, true);
										    parent.setSelectionFromTop(groupPosition, 0);
										    MainActivity.this.lastOpenedGroup=groupPosition;
									  	 }else{
											MainActivity.this.lastOpenedGroup=-1;
											}
							              return true;
							    	 }
							     });
							     optionsexpListView.setOnChildClickListener(new OnChildClickListener() {
							          @Override
							          public boolean onChildClick(ExpandableListView parent, View v,
								               int groupPosition, int childPosition, long id) {
							        
							        	  MainActivity.this.optionsChildMenu(groupPosition, childPosition);
							            return true;
							          }
							     });
							     optionslist_hide.setOnClickListener(new View.OnClickListener(){
				                	   @Override
										public void onClick(View v) {
				                		   if(b_optionslist_hideUnhide==false){
				                			   //Hide the options list
				                			   b_optionslist_hideUnhide=true;
				                			   optionsexpListView.setVisibility(View.INVISIBLE);
				                			   setLayoutOptions_hide();
				                		   }else{
				                			 b_optionslist_hideUnhide=false;
				                			 optionsexpListView.setVisibility(View.VISIBLE);
				                			 setLayoutOptions();
				                			   
				                		   }
							              
				                	   }
				                	});
								       
						        buttonSend.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										 int options[] = cld.getOptions();
									 if (options[0]==0){   
											refreshPLZKoordinates(false);
									 }
									 sendData();
								 }
							});
								
						} else {
						     // The only label is default, so this listener is set whatever the
						     // service state is. The state is read again inside the click.
						     switch (StartupActivity_easy_pro.GetSerialService().getState()){
						     default:
								 	MainActivity.this.buttonSend.setOnClickListener(new View.OnClickListener() {
									 @Override
									 public void onClick(View v) {
											 // When the service has no adapter yet, this click
											 // only stores the default adapter and may ask to
											 // enable Bluetooth. It connects or sends nothing, so
											 // another click is needed. getDefaultAdapter returns
											 // null on devices without Bluetooth.
											 if (StartupActivity_easy_pro.GetSerialService().GetBluetoothAdapter() == null) {
												 StartupActivity_easy_pro.GetSerialService().
												 SetBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
										  
												 if (StartupActivity_easy_pro.GetSerialService().GetBluetoothAdapter() != null) {
													 if (!StartupActivity_easy_pro.GetSerialService().
														GetBluetoothAdapter().isEnabled()) {
														  Intent enableIntent = new Intent(
														      BluetoothAdapter.ACTION_REQUEST_ENABLE);
														  // Request code 2 is the enable-Bluetooth request.
														  // Code 1 below is the device picker.
														  MainActivity.this.startActivityForResult(enableIntent, 2);
													 }
												 }
											 } else {
												 // State 0 takes the connect path. Any other state
												 // sends, or shows instructions first.
												 if (StartupActivity_easy_pro.GetSerialService().getState() == 0) {
													 //Check if Bluetooth Enabled
													 if(StartupActivity_easy_pro.GetSerialService().
													GetBluetoothAdapter().isEnabled()){
														 boolean pp60 = false;
														 Set<BluetoothDevice> devs = StartupActivity_easy_pro.
														 GetSerialService().GetBluetoothAdapter().getBondedDevices();
														 // The first bonded device named exactly PP60 that
														 // connects without throwing is used. A throwing
														 // connect moves on to the next bonded device, and
														 // break stops the loop after a success.
														 for (BluetoothDevice bluetoothDevice : devs) {
		
															Log.d("Bonded devices: names",bluetoothDevice.getName());
		                                                    if (bluetoothDevice.getName().equals("PP60")){
		                                                    	try {
		                                                    		Log.d("Bonded devices","PP60 found");
		                                                    		StartupActivity_easy_pro.GetSerialService().
		                                                    connect(bluetoothDevice);
		                                                    		pp60 = true;
		                                                    	} catch (Exception e){	
		                                                    		continue;
		                                                    
		                                                    }
		                                                    break;
						                                    }
														 }
						
														 if (!pp60){
					                                       //No bonded PP60 found, let the user choose a device
															Intent serverIntent = new Intent(MainActivity.this,
														          	DeviceListActivity.class);
													        	MainActivity.this.startActivityForResult(serverIntent, 1);
														 }
						
														 // autoWrite is static and stays true for later
														 // instances once a connection has been attempted.
														 if (!MainActivity.autoWrite){
																	   MainActivity.autoWrite = true;
														 }
													 } else {
														 Intent enableIntent = new Intent(
													    BluetoothAdapter.ACTION_REQUEST_ENABLE);
													    MainActivity.this.startActivityForResult(enableIntent, 2);
													}
												 } else {
													 //Show instruction text for SC08
													 if(CkgData.getClockName().startsWith("SC08.1")){
														 showInstructions();
													 }else{
														 sendData();
													 }
												 }
												
											}
										}	
													});
								break;
							}
						}
					            
						// Setup Buttons, Longhoveraction, Context menus and send
						buttonPreferences.setOnClickListener(new View.OnClickListener(){
							 @Override
							 public void onClick(View v) {
								 //Activate Preference screen
								 Intent intent = new Intent(MainActivity.this,
								 SettingsActivity.class);
				
								 
								 // Extra keys are matched by exact spelling, including
								 // CANNEL_COUNT, MORNIG and DAEMERUNG. They must stay identical to
								 // the keys SettingsActivity reads.
								 intent.putExtra("CLOCK_NAME", CkgData.getClockName());
								 intent.putExtra("PROJECT_FILENAME", cld.getProjectName());
								 intent.putExtra("FILE_PATH", cld.getFilePath());
								 intent.putExtra("CANNEL_COUNT", CkgData.channelCount());
								 intent.putExtra("FILE_CREATOR", cld.getProjectCreator());
								 intent.putExtra("FILE_DESCRIPTION", cld.getProjectDescription());
								 intent.putExtra("CHANNEL_DESCRIPTOR", cld.getChannelDescriptors());
								 //Put array of zyclic switches 
								 intent.putExtra("ZYKLUS_ACTIVE_ARRAY", cld.getActiveZyklus());
								 intent.putExtra("ZYKLUS_ACTIVE", cld.getIsZyklusActive());
								 intent.putExtra("ZYKLUS_PULSE", cld.getZyklusPulse());
								 intent.putExtra("ZYKLUS_PAUSE", cld.getZyklusPause());
								 //Twilight clock settings
								 if (cld instanceof CldDataDaemmerung){
									 intent.putExtra("DAEMERUNG", true);
									 intent.putExtra("MORNIG", CldDataDaemmerung.getLuxSchwelleMorgensVal());
									 intent.putExtra("EVENING", CldDataDaemmerung.getLuxSchwelleAbendsVal());
									 intent.putExtra("DELAY_TIME", CldDataDaemmerung.getLuxVerzoegerung());
									 intent.putExtra("HYSTERESIS", CldDataDaemmerung.getLuxHysterese());
									 intent.putExtra("ACTIVE_INACTIVE", CldDataDaemmerung.getExtEingang());
									 intent.putExtra("TIMER", CldDataDaemmerung.getExtEingangTimer());
									 intent.putExtra("EXTERN_TYP", CldDataDaemmerung.getExtEingangTyp());
									 intent.putExtra("ADVANCED_WARNING", CldDataDaemmerung.getASW());
									 
								 }
								 // Pro-Line is the default label. Easy-Line is used when either
								 // NFC mode is active.
								 String easyProLine = "Pro-Line";
								 //Set Easyline string
								 if(SCXX_nfc||SC18_easy)
									 easyProLine = "Easy-Line";
								 
								 intent.putExtra("easyPro_Line", easyProLine);
								 // Request code 1234 identifies the return from settings.
								 startActivityForResult(intent, 1234);
							 }
						});
						buttonHome.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MainActivity.this, StartupActivityLine.class);
								//Set data for the startup activity
								MainActivity.this.setResult(Activity.RESULT_OK);
								// The request code here is Activity.RESULT_OK, which is -1. A
								// negative code means no result is delivered back, so this behaves
								// like startActivity.
								MainActivity.this.startActivityForResult(intent, Activity.RESULT_OK);
								MainActivity.this.onDestroy();
								MainActivity.this.finish();
							}
						});
						
			            // Creation and binding of the contents of the main Activity. 
						// The MyExpandableListAdapter is the one related to Elements in the expand list
						itemList.setCacheColorHint(Color.WHITE);
						itemList.setAdapter(itemListAdapter);
						//Refresh list if a file is loaded
						if(cld != null){
							itemListAdapter.updateExpandableList();
						}
											            
						// Setup callbacks
						// Clicking a child opens the child menu
						itemList.setOnChildClickListener(new OnChildClickListener() {
							@Override
							public boolean onChildClick(ExpandableListView parent, View v,
									int groupPosition, int childPosition, long id) {
								MainActivity.this.childMenu(groupPosition, childPosition);
								return true;
							}
						});	
											            
						itemList.setOnGroupClickListener(new OnGroupClickListener() {
							 @SuppressLint("NewApi")
							 @Override
							 public boolean onGroupClick(ExpandableListView parent, View v,
							         	int groupPosition, long id) {
										 // groupMenue's return value is discarded here. In SC18
										 // easy mode a group click opens the child menu for child
										 // 1 instead of expanding the group.
										 MainActivity.cld.groupMenue(groupPosition);
										 if(MainActivity.SC18_easy){
											   MainActivity.this.childMenu(groupPosition,1);
												
										 }else{
											 parent.collapseGroup(lastOpenedGroup);
											 if(groupPosition!=MainActivity.this.lastOpenedGroup){   
												 parent.expandGroup(groupPosition, true);
								     			 parent.setSelectionFromTop(groupPosition, 0);
								     			 MainActivity.this.lastOpenedGroup=groupPosition;
											 }else{
										     	 	MainActivity.this.lastOpenedGroup=-1;
											 }
										 }
										 return true;
							 }
						});
											            
						itemList.setOnItemLongClickListener(new OnItemLongClickListener() {
							private int checked;
						    @SuppressWarnings("deprecation")
						@Override
						    public boolean onItemLongClick( AdapterView<?> arg0, View arg1, int position, long id) {
			                   // position is a flat list index. It is converted to a packed
			                   // position to get the group, so child rows map to their parent
			                   // group.
			                   long packedPosition = itemList.getExpandableListPosition(position);
					           final int pos = ExpandableListView.getPackedPositionGroup(packedPosition);
							   Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
						       vibrator.vibrate(60);
						       // The choice is reset for each dialog. OK is disabled below and
						       // enabled only after an item is picked, so checked is never -1 when
						       // OK runs.
						       this.checked = -1;
						       // Create a dialog with the menu
						       AlertDialog.Builder builder = new AlertDialog.Builder(
			                                     MainActivity.this);
						       builder.setTitle(res.getString(R.string.chooseOption));
						       builder.setSingleChoiceItems(MainActivity.cld.groupMenue(pos), -1,
						                       new DialogInterface.OnClickListener() {
						          @Override
						          public void onClick(
						                       DialogInterface dialog, int id) {
						             checked = id;
						             ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
						             .setEnabled(true);
						          }
						       });
						       builder.setPositiveButton(getString(R.string.Ok),
						                      new DialogInterface.OnClickListener() {
						           @Override
						           public void onClick(DialogInterface dialog, int which) {
						              switch (checked) {
						              case 0: //remove entry
						                 MainActivity.cld.removeEntry();
						                 // The count is taken before updateExpandableList, so 1
						                 // here means the last entry was just removed, and the add
						                 // hint comes back.
						                 if (MainActivity.this.itemListAdapter.getGroupCount()
						                               == 1) {
						                    MainActivity.this.addNewItemHere.setVisibility(View.VISIBLE);
						                 }
						                 MainActivity.this.itemListAdapter.updateExpandableList();
						                 break;
						              case 1: //clone element
						            	  //Check if new switching added or duplicate
						              	  int counter_old_switchings =  MainActivity.this.itemListAdapter.getGroupCount();
								    	  		MainActivity.cld.duplicateEntry();
								    	  		MainActivity.this.itemListAdapter.updateExpandableList();
								    	  		int counter_new_switchings =  MainActivity.this.itemListAdapter.getGroupCount();
								    	  		if(MainActivity.this.itemListAdapter.getGroupCount()>1){
								    	  			// Collapses every group except the last, e.g. with 4
								    	  			// groups it collapses 0 to 2.
								    	  			for (int i = 0; i < MainActivity.this.itemListAdapter.getGroupCount()-1; i++) {
								    	  				itemList.collapseGroup(i);
								    	  			}
								    	  			if(counter_old_switchings<counter_new_switchings){
								    	  				itemList.expandGroup(pos+1);
								    	  				lastOpenedGroup = pos+1;
								    	  				itemList.setSelectionFromTop(pos+1, 0);
								    	  			}
								    	  		}
								    	  		MainActivity.this.itemListAdapter.updateExpandableList();
								    	  		break;
						              }
						           }
						        });
						        builder.setNegativeButton(getString(R.string.Cancel),
						                new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
						            dialog.dismiss();
						         }
						         });
						    
						         AlertDialog alert = builder.create();
						         alert.show();
						         // getButton works only after show(), so OK is disabled here
						         // rather than on the builder.
						         alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						         return true;
							}
						});
						// Setup callbacks for button Add
						this.buttonAddElement.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int anzahl;
								// No free entries shows the max-switchings toast instead of
								// adding.
								anzahl = MainActivity.cld.getFreeEntries(-1);
								if (anzahl > 0) {
									MainActivity.cld.addEntry();
									// Ask for the channel unless it is an astro clock
									if(!(MainActivity.cld instanceof CldDataAstro)){
										MainActivity.this.showChannelChooser(MainActivity.this.itemListAdapter.getGroupCount(),true);
									}
									MainActivity.this.itemListAdapter.updateExpandableList();
									if (MainActivity.this.itemListAdapter.getGroupCount() > 0) {
										MainActivity.this.addNewItemHere.setVisibility(View.GONE);
									}
									// The new entry is the last group. With 3 groups, group 1 is
									// collapsed and group 2 expanded.
									if(MainActivity.this.itemListAdapter.getGroupCount()>1){
										itemList.collapseGroup(MainActivity.this.itemListAdapter.getGroupCount()-2);
									}
									itemList.expandGroup(MainActivity.this.itemListAdapter.getGroupCount()-1);
									lastOpenedGroup = MainActivity.this.itemListAdapter.getGroupCount()-1;
									itemList.setSelectionFromTop(MainActivity.this.itemListAdapter.getGroupCount()-1, 0);
								} else {
									Toast.makeText(getApplicationContext(),
									                  getString(R.string.maxSchalt),
									                  Toast.LENGTH_SHORT).show();
								}
							}
						});
											  
						// The add hint is hidden only when a project is loaded and it already has
						// entries.
						if (!(itemListAdapter.getGroupCount()==0) && cld != null){
							addNewItemHere.setVisibility(View.GONE);
						}
					}
//End Start activity
} // main class
