/*
 * Lets the user edit a clock's switching entries and options, then sends them to the clock. The
 * transfer goes either as one buffer over a Bluetooth serial service or block by block to an NFC
 * tag. onCreate builds cld from a file, from a new project or from bytes read from a clock. The
 * config word then picks one of three layouts, and each callback or dialog writes its result into
 * cld and refreshes a list adapter. For NFC, sendData encodes cld into data and opens a tap
 * prompt; a tag arriving in onNewIntent starts sendDatatoNFCTask, which presents a password,
 * writes with retries and reports through nfcdialog.
 */
package com.velnovan.ihapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.clocks.CldDataAstro;
import com.velnovan.ihapp.clocks.CldDataDaemmerung;
import com.velnovan.ihapp.clocks.CldDatakey;
import com.velnovan.ihapp.clocks.CldIO;
import com.velnovan.ihapp.services.DialogCanceler;
import com.velnovan.ihapp.services.DialogCounter;
import com.velnovan.ihapp.services.TaskCanceler;
import com.velnovan.ihapp.services.UserInterface;
import com.velnovan.ihapp.utilities.CopyArray;
import com.velnovan.ihapp.utilities.Defines;
import com.velnovan.ihapp.utilities.InputCheck;
import com.velnovan.ihapp.utilities.MFC_IO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Editor screen for one clock project. The project lives in the static cld and the hardware mode
 * in the static flags SC18_easy and SCXX_nfc, so every instance of this activity shares them.
 * Its dialogs edit the clock data held in the static cld; the static fields are reached from
 * other classes through the static getters. It also works out location and postcode data for the
 * clock and loads its language and country tables; many static members read the static cld, res
 * and context, which must be assigned before they are called.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements LocationListener {

    /**
     * Hint row shown while the entry list is empty. The add button hides it after adding, the
     * remove action can show it again, and SC18_easy mode hides it together with the add button.
     */
    private LinearLayout addNewItemHere;
    private TextView titleView;
    /**
     * Options list of the two NFC modes. It is assigned only in the SC18_easy and SCXX_nfc
     * branches of onCreate, and the hide button switches its visibility.
     */
    private ExpandableListView optionsexpListView;

    /**
     * File name chosen in the save-as dialog, including .cld. setNewNameDialog prefills its text
     * box from it without the last four characters, and renameFileAndHeadline sets it.
     */
    private String fileName;
    private String uriString;
    private NfcAdapter mAdapter;
    private DialogCounter dialogCounter;
    private DialogCanceler dialogCanceler;
    /**
     * Working copy of the weekday ticks while the day chooser is open. The multi-choice listener
     * edits it in place, and updateSelection may shorten it for astro clocks.
     */
    private boolean[] selection;
    /**
     * Ticks as they were when the day chooser opened. The OK handler compares each row with
     * selection and passes only the rows that changed to cld.
     */
    private boolean[] oldSelection;
    /**
     * One flag per channel for the channel chooser. After each tap in its single-choice list
     * exactly one flag is set, the tapped one.
     */
    private boolean[] checkedChannels;
    /**
     * Static so other classes can reach the entry list through getItemList.
     */
    private static ExpandableListView itemList;
    /**
     * Weekday row of the single day chooser. It starts at the value cld.getWochenprogramm returns
     * and follows each tap until OK stores it.
     */
    private int selected;
    private int collapse = -1;
    /**
     * This flag and the next are set fresh by each showTimePickerDialog call and read by its OK
     * handler. isOffset marks the astro offset variant; isImpulse marks the minutes-and-seconds
     * variant.
     */
    private boolean isOffset;
    private boolean isImpulse;
    private MyExpandableListAdapter itemListAdapter;
    private OptionsExpendableListAdapter optionsexpListAdapter;

    /**
     * Clocks whose name starts with this text get the instruction dialog before an automatic
     * Bluetooth write. That dialog's OK button then calls sendData.
     */
    private final String instructionClockString = "SC08.1";
    /**
     * Maps each visible row of the weekday dialog to a day number from 0 to 6. It is the identity
     * for non-astro clocks. For astro clocks removeDayFromList shortens it, e.g. to {0,1,3,4,6}
     * when days 2 and 5 are taken.
     */
    private int[] dayNumbers;
    /**
     * Latest single-choice dialog. Its item listeners enable its OK button through this field, so
     * it is assigned right after create() and before the user can tap.
     */
    private AlertDialog alert;
    /**
     * Timeout runnable posted 10 seconds after each write task starts. onPostExecute,
     * cancelRestart and the pass limit remove it from handler again.
     */
    private TaskCanceler taskCanceler;
    /**
     * Set when a send press starts a Bluetooth connection. handlerBT clears it on the next state
     * report and writes only when that report says connected.
     */
    private static boolean autoWrite = false;
//Parts for NFC Support
    private static Boolean SC18_easy = false;
    /**
     * Set by newProject. The SCXX_nfc branch of onCreate then applies default checkboxes and
     * default options to the fresh project.
     */
    private static Boolean isNewProject = false;

    private TextView textInfo;
    /**
     * Answer to the system info command. onPreExecute clears it, and the write loop counts a pass
     * and writes only once it is non-null.
     */
    private byte[] GetSystemInfoAnswer;
    private byte[] NFC_read_Data;
    /**
     * Progress dialog reused by every write task and by the success and failure dialogs. onCreate
     * creates it only in the two NFC modes, and every method that touches it runs only on those
     * paths.
     */
    private static ProgressDialog nfcdialog = null;
    static ProgressBar pgbar = null;
    private RelativeLayout SC18_easy_Layout;

    /**
     * Index of the group expanded by the last click handler, or -1 when none is open. Tapping the
     * open group again collapses it and resets this to -1. showDatePickerDialog also uses it as
     * the entry whose date is being edited, so it must follow the expanded entry.
     */
    private int lastOpenedGroup = -1;

    private Button buttonSend;
    private Button buttonSendold;
    private Button buttonAddElement;
    private Button buttonHome;
    private Button buttonPreferences;

    private CheckBox nachziehenCB;

    private AlertDialog dialog;

    /**
     * Group titles and child texts of the options list. prepareListData rebuilds them, and
     * getOptionsGroup and getOptionsChild hand them out.
     */
    private static String[] optionslistGroup;
    private static String[][] optionslistChild;

    /**
     * Boxed config word of the selected clock. The switch in onCreate unboxes it and
     * prepareListData compares it, so it is read from CkgData before either runs.
     */
    private Integer SCXX_easy_configWord = null;


    /**
     * Answer to the present-password command. Both password loops retry while it is null or its
     * first byte is 1; a first byte of 0 counts as accepted.
     */
    private byte[] PresentPasswordCommandAnswer = null;
    private byte[] WritePasswordCommandAnswer = null;

    private byte PasswordNumber = 0x01;
    /**
     * Four password bytes built from the two halves of the chosen password table. The
     * present-password command sends them together with PasswordNumber.
     */
    private byte[] PasswordData = new byte[4];

    /**
     * 512-byte image of the project for the NFC modes. sendData fills it through CldDatakey, and
     * both write methods copy from it, padding to whole blocks with 0xFF.
     */
    byte[] data = null;
    private boolean bDataRead_KoordinatestoPLZ = false;

    // the static checkbox states are reset whenever a new activity instance is created
    {
        // Positions follow the field comments of options_Checked and cB_Checked.
        // getSavedCheckboxes later replaces these defaults with the bits stored in the project.
        options_Checked = new Boolean[]{false, false, false, false};
        cB_Checked = new Boolean[]{true, true, true, true};
    }

    /**
     * Screen size in dp. dpHeight picks the weight of the options panel in setLayoutOptions, and
     * dpLength is passed to setIsLongTextLanguage.
     */
    DisplayMetrics displayMetrics;
    float dpHeight;
    float dpLength;

    RelativeLayout optionslist_weight;
    ImageButton optionslist_hide;
    LinearLayout.LayoutParams optionslist_params;
    /**
     * Application object handed to every NFC command. onNewIntent assigns it again from
     * getApplication and stores the current tag in it.
     */
    DataDevice dataDevice = (DataDevice) getApplication();

    private int optionsgroup2 = 2;
    private int optionscollapse = -1;

    /**
     * Clock display language names, taken from column 0 of the language table.
     * createUhrenSprachenArray builds it, and option group 3 shows it.
     */
    public static String[] UhrenSprachenArray = null; // stores the clock languages
    /**
     * Country names taken from one column of the country table; getPLZLaendernArray rebuilds it on
     * every call.
     */
    public static String[] PLZLaenderArray = null;

    /**
     * Set by setIsLongTextLanguage and exposed through getIsLongTextLanguage.
     */
    private static Boolean isLongTextLanguage = false;


    /**
     * Parts of the command block that writeSC1813 writes last. cmd_WS comes from option 9; cmd_sc
     * and cmd_app come from the first two bytes of block 0x10, read at the start of that method.
     */
    private int cmd_WS = 500;
    private int cmd_app = 0;
    private int cmd_sc = 0;
    Boolean b_optionslist_hideUnhide = false;
    /**
     * Resources of the running activity, set in onCreate. Static helpers such as
     * get3DArrayPLZLaender read their arrays through it.
     */
    public static Resources res;

    /**
     * handler runs the write timeout, success_handler closes the success dialog after 5 seconds,
     * and counter_handler drives the countdown shown meanwhile.
     */
    private Handler handler = new Handler();
    private Handler success_handler = new Handler();
    private Handler counter_handler = new Handler();

    String manufacturer = Build.MANUFACTURER;
    String buildConfig = null;

    /**
     * Whether the device has an NFC adapter. onResume and onPause set it, and
     * createAlertBuilderSend reads it to choose its warning.
     */
    Boolean b_NFC_available = false;

    /**
     * Write passes in the current run. Each loop turn with a system info answer adds one, and more
     * than 5 end the run. A new tap, a success or a cancel puts it back to 0.
     */
    private int Schreibdurchlaeufe = 0;
    /**
     * Prompt asking the user to hold the phone to the clock; onNewIntent starts writing only while
     * it is showing.
     */
    Dialog newAlertdialog = null;

    /**
     * An AsyncTask can execute once, so startWriteTask swaps in a new task when this one is
     * running or finished. onCreate creates the first one because onStop and onBackPressed read
     * its status even when nothing was sent.
     */
    sendDatatoNFCTask sendNFCdata;
    File extenDir;
    NotificationManager notificationManager;
    NotificationCompat.Builder myNotification;
    public static File fileInUse = null;

    private Intent launchIntent;
    Intent intent;
    protected LocationManager locationManager;
    /**
     * Outcome of the last device location request. getKoordinates sets it through setGPSfaild, and
     * the static getter reads it.
     */
    private static boolean GPSfaild = true;
    NfcV nfcV;
    /**
     * Index picked in the single-choice dialogs. showChooseOneDialog presets it to the checked
     * item before showing, and the language dialog sets it only by a tap.
     */
    int select;

    /**
     * Receives serial-service messages: what 1 carries the connection state in arg1, and what 4
     * carries the device name. A connected report (3) with autoWrite set starts the pending write.
     * A report of 0 or 1 with autoWrite set only shows a toast.
     */
    private final Handler handlerBT = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!SCXX_nfc && !SC18_easy) {
                switch (msg.what) {
                    case 1: // connection state changed
                        switch (msg.arg1) {
                            case 3: // connected
                                // start autowrite here ...
                                if (autoWrite) {
                                    // Cleared first so only this one connected report triggers the
                                    // write. The one-second sleep then runs on the handler's
                                    // thread before sending.
                                    autoWrite = false;
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    String clkname = CkgData.getClockName();
                                    // Clocks with the instruction prefix see the instructions
                                    // first. That dialog's OK calls sendData, so the write still
                                    // follows.
                                    if (clkname.startsWith(instructionClockString)) {
                                        showInstructions();
                                    } else {
                                        //do write procedure
                                        sendData();
                                    }
                                }
                                break;
                            case 0:
                            case 1:
                                if (autoWrite) { // if auto write true, i.e. not manually connect
                                    autoWrite = false;
                                    Toast.makeText(getApplicationContext(), getString(R.string.CONNECTION_PAIR_NOT_FOUND), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        // save the connected device's name
                        StartupActivity_easy_pro.GetSerialService().SetDeviceName(msg.getData().getString("device_name"));
                        break;
                    default:
                        break;
                }
            }
        }
    };


		/**
		 * Resets the mode flags, attaches handlerBT and stores res, context and extFileDir for the
		 * static helpers. It then builds cld from one of three start paths. The config word
		 * chooses the SC18_easy, SCXX_nfc or Bluetooth layout, and every list, dialog and button
		 * callback is wired. Everything after the start switch reads the static cld, so each start
		 * path must leave it set or return.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // These flags are static and may still hold an earlier instance's values. The read
	        // path, the config word switch and newProject set them again.
	        SCXX_nfc = false;
	        SC18_easy = false;
	        isNewProject = false;
	        try{
	        	// Attaching the handler may throw; the error is only logged and the editor opens
	        	// anyway.
	        	StartupActivity_easy_pro.GetSerialService().set2ndHandler(handlerBT);
	        } catch (Exception e) {
	        	e.printStackTrace();
			}
	        // res and context are static and feed getContext, getRes and the table readers, so
	        // they are set before anything below calls those helpers.
	        res = getResources();
	        context = getApplicationContext();
	        fileIsDirty = false;
	        // Projects are saved here unless an NFC mode makes saveFile switch to its easy
	        // subfolder.
	        MainActivity.extFileDir = this.getExternalFilesDir(null);
	        // Request window feature must be called before setting the content view
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.activity_main);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
	        // Find a reference to the TextView used in the custom title
	        this.titleView = (TextView) findViewById(R.id.title_left_text);
    	    this.titleView.setText(getString(R.string.app_name));
    	    this.textInfo = (TextView) findViewById(R.id.textInfo);
	        //Button for SCXX/SC15/SC18 
	        this.buttonSend = (Button) findViewById(R.id.ButtonSendNFC);
	        this.buttonSendold = (Button) findViewById(R.id.ButtonSend);
	        // Only the NFC-style send button is shown. The listener attached to it later differs
	        // between the three modes.
	        this.buttonSendold.setVisibility(View.GONE);
	        this.buttonSend.setVisibility(View.VISIBLE);
	        this.buttonPreferences = (Button) findViewById(R.id.ButtonPreferences);
	        this.buttonHome = (Button) findViewById(R.id.buttonHome);
	        this.buttonAddElement = (Button) findViewById(R.id.btnAdd);
	        findViewById(R.id.ButtonEmail).setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) { sendViaEmail(); }
	        });
	        // Initialize the controls
	        itemList = (ExpandableListView) findViewById(R.id.expandableListView);
	        this.addNewItemHere = (LinearLayout) findViewById(R.id.add_new_item_here_LL);
	        
	        //Initial Options field
	        optionslist_weight = (RelativeLayout) findViewById(R.id.sc_easy_second_expand);
	        // The options panel's layout params are kept so setLayoutOptions and
	        // setLayoutOptions_hide can change its weight later.
	        optionslist_params = (LinearLayout.LayoutParams) optionslist_weight.getLayoutParams();
	        //End options field
	        //Get displays metrics.	    	
	    	displayMetrics = context.getResources().getDisplayMetrics();
	    	// Pixels divided by density give dp. For example, 1920 px at density 3.0 is 640 dp,
	    	// which setLayoutOptions maps to a panel weight.
	    	dpHeight = displayMetrics.heightPixels / displayMetrics.density;
	    	dpLength = displayMetrics.widthPixels / displayMetrics.density;
	        // Created up front because onStop and onBackPressed query this task's status even when
	        // no write was ever started.
	        sendNFCdata = new sendDatatoNFCTask();
	        
	        // Load the file or create a new one
	        this.launchIntent = getIntent();
	        Bundle extras = launchIntent.getExtras();
	        this.uriString = launchIntent.getDataString();
	        //Check if android is long Text language
	        setIsLongTextLanguage(dpLength);
			// The entry adapter is built before cld exists. It is first refreshed with
			// updateExpandableList once a project has been loaded.
			this.itemListAdapter = new MyExpandableListAdapter(getResource(), this);
	        // Start code 1 with a path opens that file. If opening fails, the activity finishes
	        // and returns before anything reads cld.
	        if (this.launchIntent.hasExtra("FILE_PATH") && this.launchIntent.hasExtra("PROJECT_ACTION") && this.launchIntent.getIntExtra("PROJECT_ACTION", 0)==1) {
	        	//If a file was chosen to load, load it after the activities are instantiated.
	            String filePath = this.launchIntent.getStringExtra("FILE_PATH");
	            // finish() does not end onCreate, so it returns here: nothing below may run without cld.
	            if (!openFile(new File(filePath))){
	                finish();
	                cld = null;
	                return;
	            }
	        }else{
	        	//If no file was chosen to load, create a new one.
	            int message;
	            // A missing PROJECT_ACTION extra counts as 0, which creates a new project.
	            message = launchIntent.getIntExtra("PROJECT_ACTION", 0/*Default value*/);
	            switch(message){
	            case(0): {
	            	//Create a new object for a new project
	            	newProject();
	            	break;
	            	}
	            case(2):{
		 		       if(launchIntent.hasExtra("READ_ACTION")){
		 		    	  // Raw bytes read from a clock; receiveData turns them into cld according
		 		    	  // to CkgData.clockType().
		 		    	  byte data[] = launchIntent.getByteArrayExtra("READ_ACTION");
		 		    	  if(launchIntent.hasExtra("EASY")){
		 		    		  // The EASY extra marks a read from an SCXX NFC clock; the config
		 		    		  // word switch below can still change the flags.
		 		    		  MainActivity.SCXX_nfc=true;
		 		    		  MainActivity.SC18_easy=false;
		 		    	  }
		 		    	  receiveData(data);
		 		    	 //path for easy folder
			 		       try{
			 		    	   
			 		    	  // A missing EASY extra makes this line throw, and the catch falls
			 		    	  // back to the base external files directory.
			 		    	  if(extras.getString("EASY").equals("EASY")){
			 		    		 extenDir = new File(getExternalFilesDir(null)+"/easy");
			 		    	  }
			 		    	  else{
			 		    		 extenDir = getExternalFilesDir(null);
			 		    	  }
			 		       }catch (Exception e) {
			 			       extenDir = getExternalFilesDir(null);

			 		       } 
	            		  
	            		  // receiveData named the project read.cld. This dialog renames that file
	            		  // to the name the user types.
	            		  setNewNameDialog(context.getString(R.string.save_as),extenDir);
	            		}
	            		break;
	            	} 
	            // Any other start code returns RESULT_CANCELED and finishes.
	            default: {
	            		Log.e(getString(R.string.app_name), "Unknown start code");
	            		setResult(RESULT_CANCELED);
	            		finish();
	            	}
	            }
	        }
	        
	        //Check Configword for SC18 easy
	        SCXX_easy_configWord= CkgData.getConfigword();
	        // Config word of the clock chosen by CkgData. 524 selects SC18_easy, and 7201 or 7213
	        // select SCXX_nfc. Any other value leaves both flags false, so the Bluetooth branch
	        // runs.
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
		 	  
		  // SC18_easy mode: the options panel replaces the add button, the project is padded to
		  // its full size, and location defaults are prepared from the postcode tables.
		  if(SC18_easy){
		 		//Setup Java components
			   	mAdapter  = NfcAdapter.getDefaultAdapter(this); 
			   	// nfcdialog and the data buffer exist only in the NFC modes, so the write task and
			   	// its dialogs can run only from here or the SCXX_nfc branch.
			   	nfcdialog= new ProgressDialog(this);	   	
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
    			// The add button and hint are hidden because the loop below fills every free slot
    			// of the project.
    			this.buttonAddElement.setVisibility(View.GONE);
    			this.addNewItemHere.setVisibility(View.GONE);
    			//1 - If the file's PLZ table version is greater than the app's, open the store page to update the app.
    			if(cld.getPLZTabVer()>Integer.parseInt(context.getResources().getString(R.string.PLZTabVer))){
    				//Web share by market (Play Store)
    			    Intent intent = new Intent(Intent.ACTION_VIEW);
    			    intent.setData(Uri.parse("market://details?id=com.velnovan.ihapp"));
    			    startActivity(intent);
    			    // this app has no arrays for the newer table (createPLZMap would throw): leave the editor
    			    finish();
    			    return;
    			}
    			// 2 - Fill up all free entries
				int anzahl;
				// getFreeEntries(-1) gives how many entries can still be added, e.g. 3, and the
				// loop adds that many so the project ends with every slot filled. The defaults
				// below run only when at least one slot was added.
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
						// The app's postcode table version is stored before setOptionsDefault,
						// which reads it to find the country code array.
						cld.setPLZTabVersion(PLZTabVersion);
					}
					setOptionsDefault();	
				}
				// 4 - Create the PLZ map
				int options[] = cld.getOptions();
				// Location mode 0 uses a country and a postcode from the tables; the map and the
				// postcode lookup are needed only then.
				if (options[0]==0){   
					createPLZMap();
				}
				//5 - Refresh geo places
				if (options[0]==0){
					// true shows a toast with the coordinates found for the stored postcode.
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
			     // prepareListData ran just before, so the adapter reads fresh optionslistGroup
			     // and optionslistChild; that order must stay.
			     this.optionsexpListAdapter.updateExpanablesList();
			     // Set list adapter
			     this.optionsexpListView.setAdapter(optionsexpListAdapter);
			    
			     // Send in SC18_easy mode: in postcode mode the coordinates are first refreshed
			     // silently from the stored postcode. sendData then encodes the project and shows
			     // the tap prompt.
			     buttonSend.setOnClickListener(new View.OnClickListener(){
							 @Override
							 public void onClick(View v) {
								 // Options are read on each press because the user may have
								 // changed the location mode in the options list since onCreate.
								 int options[] = cld.getOptions();
								 if (options[0]==0){
										refreshPLZKoordinates(false);
									}
								 sendData();
							 }
						});
			     // Accordion behaviour: the open group closes, and the tapped one opens and
			     // scrolls to the top unless it was the open one. Returning true stops the list's
			     // own expand handling.
			     this.optionsexpListView.setOnGroupClickListener(new OnGroupClickListener() {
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
				     // A tap on an option opens the dialog that optionsChildMenu picks for that
				     // group and row.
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
				 			   // SCXX_nfc mode: same options panel as SC18_easy plus a clock
				 			   // language group, with the language and postcode table versions
				 			   // brought to the app's versions.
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
				 					// The stored language table version is replaced by the app's.
				 					// If reading it throws, the app's version is set anyway.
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
				 				
				 				try{
					 				// Builds UhrenSprachenArray, which prepareListData reads for
					 				// option group 3, so it runs before prepareListData; a failure
					 				// is only logged.
					 				createUhrenSprachenArray();
					 			}catch (Exception e) {
					 				e.printStackTrace();
					 			}
				 				
				 				//Check if PLZTableauVersion up to date
				 				try{
				 					// Same update for the postcode table version, with the same
				 					// fallback when reading fails.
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
				 					// A new project gets the app's postcode table version and
				 					// default option boxes. Box 0 is set only for IHASTMC1 and
				 					// IHASTMC2, compared with spaces removed from the name; boxes
				 					// 1 to 3 are set for every clock. Each setter also passes the
				 					// change to cld.saveCheckboxes.
				 					cld.setPLZTabVersion(PLZTabVersion);
				 					if((CkgData.getClockName().replace(" ", "").equals("IHASTMC1") || (CkgData.getClockName().replace(" ", "").equals("IHASTMC2")))){
				 						setcB_OptionsChecked(true, 0);
										
				 					}
				 						setcB_OptionsChecked(true, 1);
				 						setcB_OptionsChecked(true, 2);
				 						setcB_OptionsChecked(true, 3);
										setOptionsDefault();
				 				}
					     		// Reads the option bits back into options_Checked and cB_Checked
					     		// so the list shows what cld now holds.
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
							     // For IHASTMC1 and IHASTMC2 clocks in postcode mode, the
							     // coordinates are looked up from the stored postcode, first
							     // without and then with a toast.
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
						     // The switch has only a default case, so this listener is set
						     // whatever state the service reports.
						     switch (StartupActivity_easy_pro.GetSerialService().getState()){
						     default:
								 	MainActivity.this.buttonSend.setOnClickListener(new View.OnClickListener() {
									 @Override
									 public void onClick(View v) {
											 // No adapter is stored yet: the default one is
											 // fetched and, if Bluetooth is off, the user is asked
											 // to enable it with request code 2. This press sends
											 // nothing.
											 if (StartupActivity_easy_pro.GetSerialService().GetBluetoothAdapter() == null) {
												 StartupActivity_easy_pro.GetSerialService().
												 SetBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
										  
												 if (StartupActivity_easy_pro.GetSerialService().GetBluetoothAdapter() != null) {
													 if (!StartupActivity_easy_pro.GetSerialService().
														GetBluetoothAdapter().isEnabled()) {
														  Intent enableIntent = new Intent(
														      BluetoothAdapter.ACTION_REQUEST_ENABLE);
														  MainActivity.this.startActivityForResult(enableIntent, 2);
													 }
												 }
											 } else {
												 // State 0 means not connected. A bonded device with
												 // a fixed name is connected directly; otherwise
												 // DeviceListActivity lets the user pick one, and its
												 // result comes back under request code 1.
												 if (StartupActivity_easy_pro.GetSerialService().getState() == 0) {
													 //Check if Bluetooth Enabled
													 if(StartupActivity_easy_pro.GetSerialService().
													GetBluetoothAdapter().isEnabled()){
														 boolean pp60 = false;
														 Set<BluetoothDevice> devs = StartupActivity_easy_pro.
														 GetSerialService().GetBluetoothAdapter().getBondedDevices();
														 // The first bonded device with that name is
														 // connected. If connect throws, the loop moves on to
														 // the next bonded device.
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
						
														 // autoWrite makes handlerBT send once the new
														 // connection reports state 3, so the user needs no
														 // second press.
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
														 // Any other state goes straight to sending. sendData
														 // itself checks for state 3 and otherwise shows a
														 // not-connected toast.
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
					            
							     // Both Easy branches show the hide button; it is null otherwise.
							     if (optionslist_hide != null) optionslist_hide.setOnClickListener(new View.OnClickListener(){
				                	   @Override
										public void onClick(View v) {
				                		   // The flag toggles between two views. Hiding the list
				                		   // shrinks the panel to weight 0.18 and turns the arrow
				                		   // 180 degrees; showing it restores the weight chosen
				                		   // for the screen height.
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
						// Setup Buttons, Longhoveraction, Context menus and send
						buttonPreferences.setOnClickListener(new View.OnClickListener(){
							 // Project settings go to SettingsActivity as extras. They come back
							 // in onActivityResult under request code 1234, which writes them into
							 // cld and saves.
							 @Override
							 public void onClick(View v) {
								 //Activate Preference screen
								 Intent intent = new Intent(MainActivity.this,
								 SettingsActivity.class);
				
								 
								 intent.putExtra("CLOCK_NAME", CkgData.getClockName());
								 intent.putExtra("PROJECT_FILENAME", cld.getProjectName());
								 intent.putExtra("FILE_PATH", cld.getFilePath());
								 intent.putExtra("CANNEL_COUNT", CkgData.channelCount());
								 intent.putExtra("DATA_COUNT", cld.capacity());
								 // Used entries are capacity minus free entries, e.g. 100 with 40
								 // free gives 60.
								 intent.putExtra("DATA_COUNT_USED", cld.capacity() - cld.getFreeEntries(-1));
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
									 // Twilight clocks also send their light thresholds, delays
									 // and input settings, read from static getters of
									 // CldDataDaemmerung.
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
								 // The label is Easy-Line in either NFC mode and Pro-Line on the
								 // Bluetooth path.
								 String easyProLine = "Pro-Line";
								 //Set Easyline string
								 if(SCXX_nfc||SC18_easy)
									 easyProLine = "Easy-Line";
								 
								 intent.putExtra("easyPro_Line", easyProLine);
								 startActivityForResult(intent, 1234);
							 }
						});
						buttonHome.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// Opens the line chooser screen and closes this editor; onPause
								// saves the project on the way out.
								Intent intent = new Intent(MainActivity.this, StartupActivityLine.class);
								//Set data for the startup activity
								MainActivity.this.setResult(Activity.RESULT_OK);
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
							// updateExpandableList makes the adapter read the loaded project.
							itemListAdapter.updateExpandableList();
						}
											            
						// Setup callbacks
						// Clicking a child opens the child menu
						itemList.setOnChildClickListener(new OnChildClickListener() {
							// A tap on a row opens the editor that childMenu picks for that row.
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
										 // In SC18_easy mode a group tap opens the time dialog of
										 // that group directly, as row 1, instead of expanding the
										 // group.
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
											            
						// A long press opens a menu built by cld.groupMenue; item 0 removes the
						// entry and item 1 clones it.
						itemList.setOnItemLongClickListener(new OnItemLongClickListener() {
							private int checked;
						    @SuppressWarnings("deprecation")
						@Override
						    public boolean onItemLongClick( AdapterView<?> arg0, View arg1, int position, long id) {
			                   // The flat position becomes a packed expandable position and then a
			                   // group index, so a long press on a child row acts on that child's
			                   // group.
			                   long packedPosition = itemList.getExpandableListPosition(position);
					           final int pos = ExpandableListView.getPackedPositionGroup(packedPosition);
							   Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
						       vibrator.vibrate(60);
						       this.checked = -1;
						       // Create a dialog with the menu
						       AlertDialog.Builder builder = new AlertDialog.Builder(
			                                     MainActivity.this);
						       builder.setTitle(res.getString(R.string.chooseOption));
						       // OK starts disabled (set after show) and the first item tap
						       // enables it. checked therefore moves from -1, which matches no
						       // case, to a real item before OK can run.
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
						                 // removeEntry and duplicateEntry take no index; the group
						                 // was handed to cld just before, through groupMenue(pos).
						                 MainActivity.cld.removeEntry();
						                 if (MainActivity.this.itemListAdapter.getGroupCount()
						                               == 1) {
						                    MainActivity.this.addNewItemHere.setVisibility(View.VISIBLE);
						                 }
						                 MainActivity.this.itemListAdapter.updateExpandableList();
						                 break;
						              case 1: //clone element
						            	  //Check if new switching added or duplicate
						              	  int counter_old_switchings =  MainActivity.this.itemListAdapter.getGroupCount();
								    	  		// Group counts before and after show whether
								    	  		// duplicateEntry added an entry, e.g. 3 then 4. Only
								    	  		// then is the copy at pos+1 expanded, remembered and
								    	  		// scrolled to the top.
								    	  		MainActivity.cld.duplicateEntry();
								    	  		MainActivity.this.itemListAdapter.updateExpandableList();
								    	  		int counter_new_switchings =  MainActivity.this.itemListAdapter.getGroupCount();
								    	  		if(MainActivity.this.itemListAdapter.getGroupCount()>1){
								    	  			// Every group except the last is collapsed before
								    	  			// the copy is opened.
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
								// With no free entries left, e.g. 0, the add is refused with the
								// maxSchalt toast.
								anzahl = MainActivity.cld.getFreeEntries(-1);
								if (anzahl > 0) {
									MainActivity.cld.addEntry();
									// Ask for the channel unless it is an astro clock
									if(!(MainActivity.cld instanceof CldDataAstro)){
										// Channel choice with add true, so Cancel removes the new
										// entry again. Astro clocks skip the chooser.
										MainActivity.this.showChannelChooser(MainActivity.this.itemListAdapter.getGroupCount(),true);
									}
									MainActivity.this.itemListAdapter.updateExpandableList();
									if (MainActivity.this.itemListAdapter.getGroupCount() > 0) {
										MainActivity.this.addNewItemHere.setVisibility(View.GONE);
									}
									// The previous last group is collapsed and the new one
									// expanded. For example, with 5 groups, group 3 closes and
									// group 4 opens and is scrolled to the top.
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
											  
						// Hides the empty-list hint when a loaded project already has entries.
						if (!(itemListAdapter.getGroupCount()==0) && cld != null){
							addNewItemHere.setVisibility(View.GONE);
						}
					}
//End Start activity

	private boolean fileIsDirty=false;

	/**
	 * Single-choice channel dialog for the entry at group. With add true it follows the creation
	 * of that entry, and Cancel removes it again. OK checks that enough free entries remain for
	 * the chosen channels, then sets each channel on or off in cld. Clocks with one channel return
	 * at once.
	 */
	private void showChannelChooser(final int group, final boolean add) {

		final int channels = CkgData.channelCount();

		if(channels == 1) return;

		//Check which channels are already active for this group
		int[] activeChannels = new int[CkgData.channelCount()];
		// Channels already on for this group are marked; if none is on, channel 0 is marked.
		for(int i = 0; i < CkgData.channelCount(); i++)
			activeChannels[i] = cld.getActiveChannels(group)[i];
		boolean channelUsed = false;
		checkedChannels = new boolean[channels];
		for(int k=0; k< activeChannels.length; k++){	//Preselect the channels which are already active
			if(activeChannels[k] == 1){
				checkedChannels[k] = true;
				channelUsed = true;
			}
			else
				checkedChannels[k] = false;
		}
		if(channelUsed == false)
			checkedChannels[0] = true;
		
		//Create String Array for names of channels
		CharSequence[] channelNames = new CharSequence[channels];
		//Get Channel Descriptors from Project 
		CharSequence[] channelDescriptions =   cld.getChannelDescriptors();
		// If Channel Descriptors available, set as ChannelNames
		if(channelDescriptions!=null)
		{
			// Rows with a description read as the default channel name, a line break and the
			// description; other rows show the default name only.
			for(int i = 0; i < channels; i++)
			{
		
				if(channelDescriptions[i]!=null&&!channelDescriptions[i].equals(""))
				{
					//set "new" channel names to default name and new name
					String str = res.getStringArray(R.array.kanal)[i];
				 					str+="\n";
					str+=channelDescriptions[i];
					channelNames[i]=str;
				}
				else
				{
					//set "normal" channel names
					channelNames[i]= res.getStringArray(R.array.kanal)[i];
				}
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.chooseChannel));
		// The list itself opens with row 0 checked, while checkedChannels holds the channels
		// marked above until the first tap.
		builder.setSingleChoiceItems(channelNames, 0, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After a tap only the tapped channel stays marked.
				for(int i = 0; i < checkedChannels.length; i++){
					checkedChannels[i] = false;
				}
				checkedChannels[which] = true;
				boolean ferien = false;				//channel already used by holiday switching
				boolean astro = false;
				
				//Holiday and astro checks only for clock types 1 and 2
				if (CkgData.clockType()==1||CkgData.clockType()==2){
					
						// Holiday blocking is checked only when editing an existing entry, not
						// while adding one.
						if(!add){
							ferien = cld.ferienBelegtKanal(checkedChannels);
						}
						//Astro clock:
						if (CkgData.clockType()==1){
							//...check whether astro night switching is active on the chosen channel
							astro = ((CldDataAstro) cld).checkAstroNachtChannelChooserDialog(which);
						
							// The tapped channel is checked first. The loop then checks any other
							// marked channel and stops at the first conflict.
							if(astro) {	
								Toast.makeText(context, res.getString(R.string.astroNachtAktiv), Toast.LENGTH_SHORT).show();
							}
						//...and on any other checked channel
							for(int i=0; i < CkgData.channelCount() && !astro; i++){
								if (checkedChannels[i]==true){ 
									if(((CldDataAstro) cld).checkAstroNachtChannelChooserDialog(i)) astro = true;}				
							}
							
						}
					}

		
		//Disable the OK button if no channel is selected or the channel is blocked by holidays or astro night
		if(InputCheck.allSelectionDismissed(checkedChannels) || ferien || astro)
				((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		else
				((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			}
		});

		//If OK pressed: check that enough free entries remain, then apply the selected channels
		builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
		
				// Free entries for this group minus the chosen channels: 1 free and 1 chosen
				// leaves 0, which is allowed. A negative result refuses the change with a toast.
				int anzahl = cld.getFreeEntries(group);
			
				for(boolean elem: checkedChannels){
					if(elem)anzahl--;
				}
				if(anzahl >= 0){
					for(int i=0; i<channels; i++) {
						int onOrOff;
		
						if(checkedChannels[i])
							onOrOff = 1;
						else onOrOff = 0;
						
						cld.setChannelOnOrOff(group, i, onOrOff);
					}
					itemListAdapter.updateExpandableList();
								
				}//end anzahl
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.maxSchalt), 
               	 		Toast.LENGTH_SHORT).show();
				}			
			}
		});
		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(add){
					// Cancel while adding drops the entry created for this dialog, so no entry
					// without a channel choice stays behind.
					cld.removeNewEntry(group);
					itemListAdapter.updateExpandableList();
				}
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Display name of a content URI, made unique in extFileDir through checkIfFileNameExists.
	 * Returns null when the provider has no display-name column.
	 */
	private static String getContentName(ContentResolver resolver, Uri uri){
	    Cursor cursor = resolver.query(uri, null, null, null, null);
	    cursor.moveToFirst();
	    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
	    if (nameIndex >= 0) {
	        return checkIfFileNameExists(cursor.getString(nameIndex));
	    } else {
	        return null;
	    }
	}
	//////////////////////
	public static Resources getResource(){
		// The static resources stored in onCreate.
		return res;
	}
	//////////////////////
	private static String checkIfFileNameExists(String newName){
		// InputCheck returns 0 for a free name and otherwise a number that is put before .cld. For
		// example, plan.cld with 2 becomes plan(2).cld, and a name without .cld, such as plan,
		// also becomes plan(2).cld.
		int number = InputCheck.checkIfFileNameExists(newName, extFileDir);
		if(number != 0){
			// regionMatches compares the last four characters. For names shorter than four the
			// offset is negative and it returns false.
			if(newName.regionMatches(newName.length()-4, ".cld", 0, 4))
				newName = newName.substring(0, newName.length()-4);

			newName += "(" + number + ").cld";
		}
		return newName;
	}

	/**
	 * Handles the device pick (request 1) and the settings screen (request 1234). Results without
	 * data are dropped first, so such a result changes nothing. Request 2 from the Bluetooth
	 * enable prompt falls to the default case.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Return if we didn't get anything
		if(data == null)
			return;

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// The picked device's address is stored in the serial service, and a connection to
				// it is started.
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BluetoothDevice object and set it, so we can use it to connect.
				BluetoothDevice device = StartupActivity_easy_pro.GetSerialService().GetBluetoothAdapter().getRemoteDevice(address);
				StartupActivity_easy_pro.GetSerialService().SetBluetoothDevice(device);
				// Attempt to connect to the device
				StartupActivity_easy_pro.GetSerialService().connect(StartupActivity_easy_pro.GetSerialService()
						.GetBluetoothDevice());
			}
			// The send button icon shows the state: the grey Bluetooth icon for state 0, the
			// active icon for any other state.
			switch (StartupActivity_easy_pro.GetSerialService().getState()){

			case 0:
				buttonSend.setCompoundDrawablesWithIntrinsicBounds(
						res.getDrawable(R.drawable.dummy), null, 
						res.getDrawable(R.drawable.device_access_bluetooth_gray), null);
				break;
			default:
				buttonSend.setCompoundDrawablesWithIntrinsicBounds(
						res.getDrawable(R.drawable.dummy), null, 
						res.getDrawable(R.drawable.stat_sys_data_bluetooth), null);
			}
			break;


		case 1234:
			// When the settings screen returns with project settings
			if(data!=null&&data.hasExtra("SETTINGS_ACTION")){
				String filePath = null;
				
				if(data.hasExtra("FILE_PATH")){
					filePath = data.getStringExtra("FILE_PATH");
					
					// The project is reopened from the returned path first, so the extras below
					// change the freshly loaded cld.
					openFile(new File(filePath));
					
					//Once filepath known, can put into cld
					cld.setFilePath(filePath);
				}
				if(data.hasExtra("FILE_CREATOR")){
					cld.setProjectCreator(data.getStringExtra("FILE_CREATOR"));
				}
				if(data.hasExtra("FILE_DESCRIPTION")){
					cld.setProjectDescription(data.getStringExtra("FILE_DESCRIPTION"));
				}
				if(data.hasExtra("CHANNEL_DESCRIPTOR")){
					cld.setChannelDescriptor(data.getStringArrayExtra("CHANNEL_DESCRIPTOR"));
							
				}
				if(data.hasExtra("ZYKLUS_ACTIVE_ARRAY")){

					// Cycles used by entries cannot be switched off: each returned flag is ORed
					// with its used flag. For example, returned 0 and used 1 gives 1, plus a toast
					// naming that cycle.
					int[] ben = cld.getZyklusBenutzt();
					int[] neu = data.getIntArrayExtra("ZYKLUS_ACTIVE_ARRAY");
					for(int i=0; i < neu.length; i++){
						int blocked = neu[i];
						neu[i] = (neu[i] | ben[i]);
						if(blocked != neu[i])
							Toast.makeText(getApplicationContext(), res.getStringArray(R.array.zyklus)[i] + ". " + getString(R.string.zyklusVerwendet), Toast.LENGTH_LONG).show();
					}
					cld.setActiveZyklus(neu);
				}
				if(data.hasExtra("ZYKLUS_PULSE")){
					cld.setZyklusPulse(data.getLongArrayExtra("ZYKLUS_PULSE"));
				}
				if(data.hasExtra("ZYKLUS_PAUSE")){
					cld.setZyklusPause(data.getLongArrayExtra("ZYKLUS_PAUSE"));
				}
				if(data.hasExtra("PROJECT_SORT")){
					if(data.getBooleanExtra("PROJECT_SORT", false)) 
						cld.sort();
				}
				boolean twilightActive=false;
				if(data.hasExtra("DAEMERUNG")){
				twilightActive = data.getBooleanExtra("DAEMERUNG", false);
				}
				// Twilight values are written only when the DAEMERUNG flag came back true; the
				// setters are static on CldDataDaemmerung.
				if(twilightActive){
					if(data.hasExtra("MORNIG"))CldDataDaemmerung.setLuxSchwelleMorgensVal(data.getIntExtra("MORNIG",-1));
					if(data.hasExtra("EVENING"))CldDataDaemmerung.setLuxSchwelleAbendsVal(data.getIntExtra("EVENING",-1));
					if(data.hasExtra("DELAY_TIME"))CldDataDaemmerung.setLuxVerzoegerung(data.getLongExtra("DELAY_TIME", 0));
					if(data.hasExtra("HYSTERESIS"))CldDataDaemmerung.setLuxHysterese(data.getIntExtra("HYSTERESIS",-1));
					if(data.hasExtra("ACTIVE_INACTIVE"))CldDataDaemmerung.setExtEingang(data.getIntExtra("ACTIVE_INACTIVE", -1));
					if(data.hasExtra("EXTERN_TYP"))CldDataDaemmerung.setExtEingangTyp(data.getIntExtra("EXTERN_TYP", -1));
					if(data.hasExtra("TIMER"))CldDataDaemmerung.setExtEingangTimer(data.getLongExtra("TIMER", -1));
					if(data.hasExtra("ADVANCED_WARNING"))CldDataDaemmerung.setASW(data.getIntExtra("ADVANCED_WARNING", -1));
				}
				//now save to file
				setIntent(data);
				// saveFile reads PROJECT_FILENAME from getIntent(), which setIntent(data) has just
				// pointed at the settings result.
				saveFile(); 
				// Reopening rebuilds cld from the bytes just saved, so memory and file agree
				// before the list is refreshed.
				openFile(new File(cld.getFilePath()));
				//now refresh
				itemListAdapter.updateExpandableList();
			}
			break;
		default:
			break;
		}

	}


	/**
	 * Bluetooth path: when the service reports state 3, channels are expanded, entries sorted for
	 * transfer, encoded into a 1667-byte buffer and written, and the display order is restored.
	 * NFC path: channels are expanded, SC18_easy stores the phone time, and the project is encoded
	 * into data. Without an error the tap prompt opens, and the real write starts when a tag
	 * reaches onNewIntent.
	 */
	private void sendData(){
					//perform for serial (Bluetooth) devices
					if(!SC18_easy&&!SCXX_nfc){		

						if(StartupActivity_easy_pro.GetSerialService() != null && StartupActivity_easy_pro.GetSerialService().getState() == 3){

							//write channels to structure
							cld.expandChannels();
							//sort
							cld.sortForDupser();
							
							//----------------------------write data to bluetooth
							byte[] data = new byte[1667]; //Buffer, der die MFC Struktur enthält
					        // CldDatakey encodes cld into the buffer from offset 0 and keeps an
					        // error code; 0 lets the write go ahead.
					        CldDatakey cldDatakey = new CldDatakey(cld, data, 0);
					        
					        int result = cldDatakey.GetLastError();						//Return error code from current operation

							if (result == 0) {
								// The write result replaces the encode result. Either value is
								// shown through getString, so it is used as a string resource id.
								result = StartupActivity_easy_pro.GetSerialService().writeHex(data);
							}
								// Sorting again restores the order used for display after
								// sortForDupser.
								cld.sort();
								itemListAdapter.updateExpandableList();
								Toast.makeText(getApplicationContext(), getString(R.string.write) + " " + getString(result),
									Toast.LENGTH_SHORT).show();


						}else{
							Toast toast = Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT);
							toast.show();
						}

					}//-------------------------------------------------------------------------------------------------
					
					else {			//send project data to NFC chip
						//write channels to structure
						cld.expandChannels();
						
						if(SC18_easy){
							// getSystemTime also stores the time in cld through setSysTime, so the
							// data encoded next holds the current time.
							getSystemTime();
						}
						CldDatakey cldDatakey = new CldDatakey(cld, data, 0);
						int result = cldDatakey.GetLastError();
						
						if(result == 0){
							// Code 0 shows the tap prompt; onNewIntent starts the write task while
							// it is showing.
							createAlertBuilderSend(0);
						}
						
						//Refresh---------------------------------------------------------------------------------
						itemListAdapter.updateExpandableList();

					}//end sending
		}
	

	/**
	 * Builds cld from bytes read from a clock, by clock type: 1 astro, 2 to 4 plain, 5 twilight;
	 * other types leave cld as it was. The result is named read.cld and placed in the easy folder
	 * in the NFC modes.
	 */
	private void receiveData(byte[] data) {

			
		switch(CkgData.clockType()){
		case 1:
			cld = new CldDataAstro(data,0);
			break;
		case 2:
		case 3:
		case 4:
			cld = new CldData(data,0);
			break;
		case 5:
			cld = new CldDataDaemmerung(data,0);
			break;
		default:
			break;
		}
		
		// Projects with config word 524 keep the order they were read in; others are sorted and
		// shown.
		if(CkgData.getConfigword() != 524){
			cld.sort();
			itemListAdapter.updateExpandableList();
		}

		// PROJECT_FILENAME read.cld makes saveFile use cld's own project name. That name is
		// read.cld until the save-as dialog renames it.
		getIntent().putExtra("PROJECT_FILENAME", "read.cld");
		setTextInfo("read.cld");

		if(SCXX_nfc ||SC18_easy){
			cld.setFilePath(getExternalFilesDir(null)+"/easy/read.cld");
		} else {
			cld.setFilePath(getExternalFilesDir(null)+"/read.cld");
		}
		cld.setProjectName("read.cld");

		
	}



	/**
	 * Saves the project on every pause and stops foreground NFC dispatch, noting whether the
	 * device has an NFC adapter at all.
	 */
	@Override
	public synchronized void onPause() {
		super.onPause();

		saveFile();
		fileIsDirty = false;
		NfcManager Manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
		NfcAdapter Adapter = Manager.getDefaultAdapter();

		if (Adapter != null) {

			NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
			mAdapter.disableForegroundDispatch(this);
			b_NFC_available=true;

		}
		else if (Adapter == null)
		{ 
			b_NFC_available =false;
		}
	}

	//Wichtig für NFC Senden
	@Override
	public void onStop() {
		// Cancels a running write and sets cancelRestart so no automatic restart follows. It then
		// closes an NfcV handle for the current tag, ignoring errors while closing.
		super.onStop();
		if (sendNFCdata.getStatus() == AsyncTask.Status.RUNNING)
		{
			sendNFCdata.cancel(true);
			UserInterface.setcancelRestart(true);
			if(tag != null)
			{
				NfcV nfcV = NfcV.get(tag);
				if (nfcV != null) {
					try {
						nfcV.close();
					}catch(Exception e)
					{

					}

				}
			}//tag != null
		}
	}

	//Wichtig für NFC Senden
	@Override
	public synchronized void onResume() {
		// While this activity is in front, foreground dispatch hands discovered tags to it through
		// onNewIntent. No filters are given, so no tag type is excluded.
		super.onResume();
		NfcManager Manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
		NfcAdapter Adapter = Manager.getDefaultAdapter();
		if (Adapter != null) {

		NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);			     
		// SINGLE_TOP lets the dispatch reuse this instance, so the tag arrives in onNewIntent with
		// the current project still loaded.
		PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0,new Intent(this,
		this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		b_NFC_available=true;
		}

		// Recomputed on each resume, so a locale change while away is picked up.
		setIsLongTextLanguage(dpLength);

	}


	@Override
	public void onDestroy() {
		// Detaches handlerBT so the serial service stops sending messages to this activity.
		super.onDestroy();
		if (StartupActivity_easy_pro.GetSerialService() != null)
			StartupActivity_easy_pro.GetSerialService().remove2ndHandler();
	}

	private void sendViaEmail() {
		// mailto with no recipient; the project file is attached by file URI.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "", null));
		
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, cld.getProjectName());
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Project file: " + cld.getProjectName());
		emailIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(cld.getFilePath())));
		startActivityForResult(Intent.createChooser(emailIntent,
				"Send email..."), 0);
	}

	public void setTextInfo(String fileName) {
		// Info text shows the clock name and the file name, each after its label.
		textInfo.setText(getString(R.string.infoTextTyp)+": "+CkgData.getClockName()+"\n"+
				getString(R.string.infoTextFilename)+": "+fileName);
	}

	/**
	 * Creates an empty cld for the clock named in the launch intent and sets the mode flags from
	 * its config word. It then marks the project as new and saves it once, so the file exists.
	 */
	public void newProject() {
		// construct a new project with the parameters given in the intent

		String clock = launchIntent.getStringExtra("CLOCK_NAME").replace("\n", " // ");
		String projectName = launchIntent.getStringExtra("PROJECT_FILENAME");

		//Create CL-Data in compliance of clock type
		CkgData.compareClockNamesAndSet(clock);
		// Clock type 1 gives an astro project, 2 to 4 a plain one, and 5 a twilight one.
		switch(CkgData.clockType()){
		case 1:
			cld = new CldDataAstro();
			break;
		case 2:
		case 3:
		case 4:
			cld = new CldData();
			break;
		case 5:
			cld = new CldDataDaemmerung();
			break;
		default:
			break;
		}

		//Fill relevant information in constructed project
		cld.setProjectName(projectName);
		setTextInfo(cld.getProjectName());
		
		//Determine the device family from the config word
		SCXX_easy_configWord= CkgData.getConfigword();
		
		SCXX_nfc= false;
		SC18_easy= false;
		
		// Same mapping as the switch in onCreate: 524 selects SC18_easy, and 7201 or 7213 select
		// SCXX_nfc.
		if (SCXX_easy_configWord==524)
		
		{
			SC18_easy=true;
			SCXX_nfc=false;
		}
							
		if (SCXX_easy_configWord==7201||SCXX_easy_configWord==7213)  
		{
			SC18_easy=false;
			SCXX_nfc=true;
						
		}
		
		isNewProject = true;
		// Writes the new project under PROJECT_FILENAME from the launch intent.
		saveFile();
	}
	
	/**
	 * Shows the instruction layout for the clock; its OK button sends the data and then closes the
	 * dialog.
	 */
	private void showInstructions(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View vInstruction = layoutInflater.inflate(R.layout.instruction_dialog, null);
		builder.setView(vInstruction);

		builder.setTitle(CkgData.getClockName() + " " + getString(R.string.instructions));
		builder.setNeutralButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				sendData();
				dlg.dismiss();
			}
		});
		builder.create().show();
	}

	
	/**
	 * Reads the whole file. Its first string must name a known clock, and compareClockNamesAndSet
	 * also selects that clock in CkgData; cld is then built by clock type. An empty or unknown
	 * name gives a toast and false. Read errors are logged and the method still returns true.
	 */
	public boolean openFile(File file){
	
		try {
			FileInputStream is = new FileInputStream(file);

			byte[] data;
			// Newer platform versions size the buffer to the file; older ones use a fixed
			// 50000-byte buffer.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				FileChannel fc = is.getChannel();
				data = new byte[(int)fc.size()];
			}
			else data = new byte[50000]; //Buffer, der die MFC Struktur enthält
			is.read(data);
			is.close();
			MFC_IO mfc_io = new MFC_IO(data);
			String clockname = mfc_io.readString();
			if(clockname==null||clockname.isEmpty()||!CkgData.compareClockNamesAndSet(clockname)){
				Toast.makeText(getApplicationContext(),
						getString(R.string.cld_old), Toast.LENGTH_SHORT).show();
				return false;

			}


			//Create data object according to clock type

			switch(CkgData.clockType()){
			case 1:
				cld = new CldDataAstro(mfc_io);
				break;
			case 2:
			case 3:
			case 4:
				cld = new CldData(mfc_io);
				break;
			case 5:
				cld = new CldDataDaemmerung(mfc_io);
				break;
			default:
				break;
			}
			cld.setProjectName(file.getName());
			cld.setFilePath(file.getPath());
			// The launch intent's PROJECT_FILENAME follows the opened file.
			launchIntent.putExtra("PROJECT_FILENAME", file.getName());
			setTextInfo(cld.getProjectName());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Directory for saved projects, set in onCreate. saveFile moves it to the easy subfolder in
	 * the NFC modes, and checkIfFileNameExists tests names against it.
	 */
	private static File extFileDir = null;


	/**
	 * Writes cld to extFileDir under PROJECT_FILENAME from the current intent, then reopens the
	 * file so cld is rebuilt from the saved bytes. Without that extra nothing is written; IO
	 * errors are logged.
	 */
	public void saveFile() {
		try {
			if(this.getIntent() != null && this.getIntent().getStringExtra("PROJECT_FILENAME") != null){
				String projectFileName = this.getIntent().getStringExtra("PROJECT_FILENAME");
				// A read project is saved under cld's own name, so once renamed it goes to the new
				// file.
				if(projectFileName.equals("read.cld")){
					projectFileName = MainActivity.cld.getProjectName();
				}
				if(SCXX_nfc || SC18_easy){
					extFileDir = new File(getExternalFilesDir(null) + "/easy");
					// mkdirs creates the easy folder on first use and does nothing when it already
					// exists.
					extFileDir.mkdirs();
				}
				File file = new File(extFileDir, projectFileName);
				OutputStream os;
				os = new FileOutputStream(file);
				
				CldIO cldIO = new CldIO();
				if(SC18_easy){
					if(cld != null){
						try	{
							int[] options_txt = cld.getOptions();
							// Coordinates stored negative while their flag is 1 (8 for longitude,
							// 7 for latitude) are saved as their magnitude, e.g. -12 becomes 12.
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
				// CldIO writes the whole project to the stream; the stream is closed before the
				// file is reopened.
				cldIO.saveFile(MainActivity.cld,os);
				
				os.close();
								
				MainActivity.cld.setFilePath(file.getPath());
				openFile(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the editor for one row of an entry; cld.childMenue gives a tag in element 0 and list
	 * items after it. In SC18_easy, groups 0 and 3 open an astro offset dialog and groups 1 and 2
	 * a time dialog, each only when that group's box is checked. Otherwise the tag picks a list
	 * dialog, and timePicker or datePicker values other than -1 open a time or date dialog.
	 */
	public void childMenu(int group , int child){
		String[]selection = MainActivity.cld.childMenue(group , child);
		long time;
		String dialogTitle = null;
				
		if (SCXX_nfc){
			// Rows 5 and 6 of a permanent entry drop the list, so only the time dialog opens,
			// under the time title.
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
			// -1 means no dialog, and it stays -1 when the group's box is unchecked.
			time = -1;
			if (group == 0 || group == 3)
			{
				if(getcB_Checked(group))
				{
					// Row 4 of the group holds the time shown in the dialog.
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
			
					
			if (time != -1L)
			{
				showTimePickerDialog(time, dialogTitle, group);
			}
		}
		else
		{
			if (selection != null){
				if(selection[0].equals("WEEKDAYS")){
					// removeFirstElement strips the tag, leaving only the list items.
					selection = removeFirstElement(selection);
					showDayChooserDialog(group , child, selection);
				}else if(selection[0].equals("WEEKDAYSSINGLE")){
					selection = removeFirstElement(selection);
					showSingleDayChooserDialog(group , child, selection, 1);
				}else if(selection[0].equals("WEEKDAYSSINGLE")){
					selection = removeFirstElement(selection);
					showSingleDayChooserDialog(group , child, selection, 2);
				}else if(selection[0].equals("YES_NO")){
					// YES_NO rows open the channel chooser for this existing entry.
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

			// Both pickers are asked for every row. Each returns -1 when the row holds no time or
			// date, and then nothing opens.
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
		
		// Options rows use cld's options menu, and the row text becomes the dialog title.
		selection = MainActivity.cld.optionsChildMenue(groupPosition, childPosition);
		prepareOptionsDialog(groupPosition, childPosition, selection, optionslistChild[groupPosition][childPosition]);
	}

	/**
	 * With a title, the dialog edits hours and minutes; the astro offset variant adds sign buttons
	 * and a limit of 1:30. Without a title, it edits an impulse length in minutes and seconds,
	 * using a second picker's minute column for the seconds.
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
		// The value is read as UTC milliseconds: 90 000 ms becomes 0 h, 1 min, 30 s.
		Time t = new Time("UTC");
		t.set(time);
		isImpulse = false;
		isOffset = false;
		if(dialogTitle != null){
			tpSec.setVisibility(View.GONE);
			tpHourMin.setIs24HourView(true);
			tpHourMin.setCurrentHour(t.hour);
			tpHourMin.setCurrentMinute(t.minute);
			tpHourMinTV.setText(R.string.timeHour);
			tpHourMinTV2.setText(R.string.timeMin);
			if (dialogTitle.equals(getString(R.string.chooseAstroOffset)))
			{
            	tpHourMin.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					
					@Override
					public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
						// Clamps to 1:30: 2:10 resets the hour to 1, and 1:45 resets the minute to
						// 30, each with a toast.
						boolean outOfRange = false;
						if(hourOfDay > 1) //astro offset between +-1:30
						{
							outOfRange = true;
		            		tpHourMin.setCurrentHour(1);
						}
						if(hourOfDay == 1)
						{
							if(minute > 30)
							{
								outOfRange = true;
			            		tpHourMin.setCurrentMinute(30);
							}
						}
						if(outOfRange)
							Toast.makeText(getApplicationContext(), getString(R.string.astroOffsetBereich), Toast.LENGTH_SHORT).show();
						
					}
				});
            	// enable radio Buttons
            	astroPlus.setVisibility(View.VISIBLE);
            	astroMinus.setVisibility(View.VISIBLE);
            	// The sign buttons start from the entry's stored sign, where 1 means plus.
            	if(cld.getAstroOffsetSign(group) == 1)
            		astroPlus.setChecked(true);
            	else{
            		astroMinus.setChecked(true);
            	}
            	
				isOffset = true;
			}
		}else{
			tpSec.setIs24HourView(true);
			tpHourMin.setIs24HourView(true);
			// Hiding the hour columns leaves both pickers showing minutes; the seconds value is
			// kept in tpSec's minute field.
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
                		// clearFocus commits any value still being typed into a picker before it
                		// is read.
                		tpHourMin.clearFocus();
                		tpSec.clearFocus();
                		if(!isImpulse){
                			// The plus flag counts only for the offset variant; plain times pass
                			// false.
                			cld.setFromChildMenu(tpHourMin.getCurrentHour(), tpHourMin.getCurrentMinute(), isOffset && astroPlus.isChecked());
                		}else{
                			// Impulse: minutes come from the first picker, seconds from the minute
                			// field of the second.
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
	 * Hides the hour column of a TimePicker through reflection, using whichever of the two field
	 * names the class declares. It then hides the first child of its inner layout; access errors
	 * are logged.
	 */
	private void removeHourFromTimePicker(TimePicker tp){
		try {
		    Field[] f = tp.getClass().getDeclaredFields();
		    for (Field field : f) {
		        if (field.getName().equals("mHourPicker") || field.getName().equals("mHourSpinner")) {
		            field.setAccessible(true);
		            Object hourPicker = field.get(tp);
		            ((View) hourPicker).setVisibility(View.GONE);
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
	
	/**
	 * Edits a month and day with the year column hidden. Some start dates get a layout with a
	 * follow-on checkbox. OK stores the phone's current year with the chosen month and day.
	 */
	private void showDatePickerDialog(long time, String dialogTitle){
		View dateView;
		Time date = new Time();
		date.set(time);
		LayoutInflater factory = LayoutInflater.from(this);
		// The start-date layout applies when cld's last function is 2 and the open entry has type
		// 1, or a type from 3 to 12 with function 17.
		if (cld.getLastFunktion() == 2 && (cld.getType(lastOpenedGroup) == 1 || (cld.getType(lastOpenedGroup) >= 3 && cld.getType(lastOpenedGroup) <= 12 && cld.getFunktion(lastOpenedGroup) == 17))){
			dateView = factory.inflate(R.layout.date_picker_start_date,null);
			nachziehenCB = (CheckBox)dateView.findViewById(R.id.nachziehenCB);
		}else{
			dateView = factory.inflate(R.layout.date_picker,null);
		}
		final DatePicker datePicker = (DatePicker)dateView.findViewById(R.id.datePicker);
		try{ 
		    Field[] f = datePicker.getClass().getDeclaredFields();
		    for (Field field : f) {
		        // The year spinner is hidden through reflection on either field name, like the
		        // hour in removeHourFromTimePicker.
		        if (field.getName().equals("mYearPicker") || field.getName().equals("mYearSpinner")){
		            field.setAccessible(true);
		            Object yearPicker = field.get(datePicker);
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
			ViewGroup viewGroupDatePicker = (ViewGroup) datePicker.getChildAt(0);  
			// hide the third column of the inner picker layout
			((ViewGroup) (viewGroupDatePicker).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
		}
		catch (SecurityException e) {
		    Log.d("ERROR", e.getMessage());
		}
		catch (IllegalArgumentException e) {
		    Log.d("ERROR", e.getMessage());
		}
		// The picker starts at the stored date; the month and day are the parts the user changes.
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
                		// The year comes from the phone clock because the picker's year column is
                		// hidden.
                		cld.setFromChildMenu(year.year, datePicker.getMonth(), datePicker.getDayOfMonth());
            			// nachziehenCB exists only with the start-date layout. When ticked, it
            			// calls updateStopdatumIfNecessary and is then cleared.
            			if(nachziehenCB != null && nachziehenCB.isChecked()){
            				cld.updateStopdatumIfNecessary();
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
		
	
	/**
	 * Preselects 0 for a one-time entry, 1 when Easter or weekday is set, and 2 otherwise, then
	 * opens the list.
	 */
	private void prepareSpecialFunktionDialog(final int group, String[] selection, String headLine) {
		int oldSelection;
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

	/**
	 * Finds the entry's current function in the list, preselects it and opens the dialog.
	 */
	private void prepareFunktionsDialog(final int group, String[] selection, String headLine) {
		String funktion;
		int oldSelection = 0;
		if(selection != null){
			funktion = getFunktion(group);
			if(cld instanceof CldDataAstro)
			{
				// Astro clocks adjust the matching index when the channel is off: nightOn moves
				// one back, astroOn jumps to astroOff's index, and other functions move one ahead.
				for (int i = 0; i < selection.length; i++) {
					if(funktion.equals(selection[i])){
						oldSelection = i;
						break;
					}
				}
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
				// Other clocks: oldSelection counts up to the matching item; with no match it ends
				// at selection.length, e.g. 4 for four items.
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

	/**
	 * Reads the stored option for the tapped row and picks the dialog: 0 a list, 1 a number picker
	 * with range and label, 2 a new device location, 3 the language list. The option indices match
	 * those shown in prepareListData.
	 */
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
					// Location mode 0 edits the country (option 1), mode 1 the latitude up to 89
					// (option 3), and mode 2 fetches the device location.
					if(options_txt[0] == 0){
						oldSelection = options_txt[1];
					}else if(options_txt[0] == 1){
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
						// Resource names join table version and country, e.g. version 16 and
						// country 7 give VER16_GPS_plz7. The picker maximum is that array's length
						// minus 1.
						final int PLZname = context.getResources().getIdentifier("VER"+ Integer.toString(PLZTabVersion) +"_GPS_plz"+Integer.toString(options_txt[1]), "array", context.getPackageName());
						maxValue = res.getStringArray(PLZname).length - 1;
						auswahl = "PLZ";
						optionsType = 1;
					}else if(options_txt[0] == 1){
						// Longitude runs up to 180 from option 4, with east and west buttons.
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
					// The GMT picker shows the magnitude; the sign is option 11.
					oldSelection = Math.abs(options_txt[5]);
					optionsType = 1;
					break;
				}
				break;
			case 1:
				// Group 1 is the switching rule, option 6.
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
				// Mode 2 fetches the device location and rebuilds the options list to show it.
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


	
	/**
	 * Application context set in onCreate; static helpers build resource ids with it.
	 */
	public static Context context;
	

	/**
	 * Number picker with two radio buttons. Latitude and longitude use N/S or E/W, preset from
	 * options 7 and 8. A postcode shows the country's postcode strings and hides the buttons;
	 * anything else is the GMT offset with plus or minus from option 11. OK passes the value and
	 * the button (0 for the first) to cld.setFromChildMenu.
	 */
	private void showChooseLocation(String GMT_Koordinates, int oldSelection, String headLine, int maxValue, Boolean rButton_set_Text){
		
		RelativeLayout relativeLayout = new RelativeLayout(this);
		final NumberPicker aNumberPicker = new NumberPicker(this);
		RadioGroup rGroup = new RadioGroup(this);
		final RadioButton rButtonNord = new RadioButton(this);
		final RadioButton rButtonSued = new RadioButton(this);
		final int options_text[] = cld.getOptions();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
        
		RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rGroupParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// 30 dp and 20 dp margins in pixels, e.g. 60 and 40 at density 2.
		int MarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, res.getDisplayMetrics());
		int MarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, res.getDisplayMetrics());
		
		rGroupParam.setMargins(MarginLeft, MarginTop, 0, 0);
        rGroup.addView(rButtonNord);
        rGroup.addView(rButtonSued);
        relativeLayout.setLayoutParams(params);
        relativeLayout.addView(aNumberPicker, numPicerParams);
        relativeLayout.addView(rGroup, rGroupParam);

		aNumberPicker.setMaxValue(maxValue);
        
        // The escaped literal equals the Längengrad label passed by prepareOptionsDialog.
        if(GMT_Koordinates.equals("Breitengrad")  || GMT_Koordinates.equals("L\u00e4ngengrad")){
        	
        	if(rButton_set_Text){
        		rButtonNord.setText(R.string.nord);
        		rButtonSued.setText(R.string.sued);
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
    		// The magnitude is shown because the direction lives in the buttons.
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
        	// The displayed values come from the same array whose length set the maximum in
        	// prepareOptionsDialog.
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
		alertDialogBuilder.setView(relativeLayout);
		alertDialogBuilder.setCancelable(false)
		.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {

									   aNumberPicker.clearFocus();
									  
									   int orientation;
									   // 0 means the first button (north, east or plus), 1 the
									   // second.
									   if(rButtonNord.isChecked()) orientation=0;
									   else orientation=1;
									   cld.setFromChildMenu(aNumberPicker.getValue(),orientation);
						        	   itemListAdapter.updateExpandableList();
						        	   
						        	   if( SCXX_nfc || SC18_easy ){
						        		   prepareListData();
						        		   optionsexpListAdapter.updateExpanablesList();
								         }
						        	
						        	   // After a postcode choice in postcode mode, that postcode's
						        	   // coordinates are looked up and stored, with a toast.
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
	
	
	/**
	 * Preselects the first item equal to the entry's type string or the holiday label; with no
	 * match the index is selection.length.
	 */
	private void prepareSchalttypDialog(int group, String[] selection, String headLine){
		
		if(selection != null) {
			String schalttyp = getSchalttypString(group);
			int oldSelection;
			for (oldSelection = 0; oldSelection < selection.length; oldSelection++) {
				if ((selection[oldSelection].equals(schalttyp) || selection[oldSelection].equals(getString(R.string.ferien)))){break;}
			}
			showChooseOneDialog(selection, oldSelection, headLine);
			
		}
	}
	
	
	/**
	 * Returns the items after the tag, e.g. {TYP, a, b} gives {a, b}. With one element or none it
	 * returns null, and the prepare methods then open nothing.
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
	

	/**
	 * Single-choice list whose OK passes the chosen index to cld and refreshes both lists. For
	 * country headlines, the preselection is found by country name, and OK maps the row to the
	 * stored country index through column 1 of the country table.
	 */
	private void showChooseOneDialog(String[] selection, int oldSelection, final String headLine){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setTitle(headLine);
	    
	    if(headLine.contains(res.getString(R.string.location_land))){
	    	
	    	int newOldSelection = getSelectionIndexFromPLZLand(MainActivity.context, headLine);
			
			if(newOldSelection >= 0) {
				oldSelection = newOldSelection;
			}
	    }
	    select = oldSelection; // OK ohne Antippen behält die angezeigte Auswahl
	    
	    builder.setSingleChoiceItems(selection, oldSelection, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {

	            select = which;
	            alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
	        }
	    });

	    builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {

	        	int newIndex = select;
	        	if(headLine.contains(res.getString(R.string.location_land))){
	        		// Row to country index: the chosen name is looked up in column 0, and column 1
	        		// of that line gives the stored index, e.g. a line ending in 7 stores 7.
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
	            // The last menu opened on cld decides which option this index goes to.
	            cld.setFromChildMenu(newIndex);
	        	itemListAdapter.updateExpandableList();
	        	
	        	/* ##### GET GPS ##### */
	        	if( SCXX_nfc || SC18_easy ){
	        		String gps_chosen = res.getString(R.string.location_getter_txt);
	        		String country_chosen = res.getString(R.string.location_land);
	        		int[] options_txt = cld.getOptions();
	        		
	        		// Location mode 2 with the location-getter row fetches the device location.
	        		if(options_txt[0] == 2 && headLine.contains(gps_chosen)) {

						getKoordinates();
					}

	        		if(options_txt[0] == 0) {
	        			// A new country resets the postcode to index 0. The map is then rebuilt
	        			// for that country and the coordinates refreshed.
	        			if(headLine.contains(country_chosen)) {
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
	    // confirming without a tap keeps the checked item.
	    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

	}

	/**
	 * Language list. OK stays disabled until a tap, so select holds a row tapped in this dialog
	 * when OK runs.
	 */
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
	    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

	}

	/**
	 * Maps function codes to labels: 14 to 21 give items 0 to 7 of funktionJahrSP, and 22, 23 and
	 * 24 give items 0, 2 and 4 of funktionAstro. Other codes give null.
	 */
	private String getFunktion(int group){
		
		int funktion = cld.getFunktion(group);
		
		String s = null;
		switch (funktion) {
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
	
	
	/**
	 * Type codes 0 to 12 map to the item with the same index in typJahrSP; other codes give null.
	 */
	private String getSchalttypString(int group){
		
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


	/**
	 * Multi-choice weekday dialog. Astro clocks hide days used by the night function, and
	 * dayNumbers maps visible rows back to days. OK passes each changed row's day number to cld.
	 */
	private void showDayChooserDialog(int group, int child, String[] weekDays){
		
		
    	// selection and oldSelection start equal, so only rows the user changes differ at OK.
    	selection = cld.getSelectedDays(group);
	    oldSelection = CopyArray.copyBooleanArray(selection);
	 	    
	    if (cld instanceof CldDataAstro){
	    	boolean[] checker = checkAstroTage();	
	    	// For example, days 2 and 5 taken leave five rows and dayNumbers {0,1,3,4,6};
	    	// updateSelection shortens the tick arrays to match.
	    	weekDays = removeDayFromList(weekDays, checker);
	    	updateSelection(checker);
	    
	    } else {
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
					
					// OK is disabled while no day is ticked.
					if(InputCheck.allSelectionDismissed(selection)){
						((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					} else ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					
				}
			});
		    builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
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
	 * Keeps, in order, only the ticks of free days. Free days {T,T,F,T,T,T,T} turn seven ticks
	 * into six by dropping day 2. oldSelection gets the same copy, so rows still line up.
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
	
	
	/**
	 * count starts at -1 and is raised before each use, so after the loop it is the last index;
	 * the increment after the loop turns it into a length.
	 */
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
	 * true marks a free day, false a day already used by the astro night function.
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
		    // startStop picks which day cld returns; the rows come from weekDaysLong, not from
		    // weekDays.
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

	
	/**
	 * Foreground dispatch delivers tags here. A discovered tag is stored in static tag and in
	 * DataDevice. If the tap prompt is showing, it closes and a write task starts from pass 0.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);

	    String action = intent.getAction();
	   
	    mAdapter = NfcAdapter.getDefaultAdapter(this);
	    if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			dataDevice = (DataDevice) getApplication();
		    dataDevice.setCurrentTag(tag);
	    }
	    
	    if(newAlertdialog != null && newAlertdialog.isShowing()){
    	  	newAlertdialog.cancel();
    	  	newAlertdialog.dismiss();
    	  	Schreibdurchlaeufe = 0; // each tap to the clock starts from run 0
    	  	startWriteTask();
	    }
	  
      
  }
	/**
	 * Stores one switching checkbox and passes 14 and its position to cld.saveCheckboxes;
	 * setcB_OptionsChecked passes 15 instead.
	 */
	public static void setcB_Checked(Boolean bool, int Position) {
		cB_Checked[Position] = bool;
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

	/**
	 * Returns the SC18_easy flag.
	 */
	public static Boolean getSC1813easy_nfc() {
		return SC18_easy;
	}
	
	/**
	 * Returns the SCXX_nfc flag.
	 */
	public static Boolean getSC18xxeasy_nfc() {
		return SCXX_nfc;
	}
	public static Boolean[] getcB_Options() {
		return options_Checked;
	}
	

    private static Boolean SCXX_nfc = false; // SCXX light+ version, defines wether SCXX is used
    /**
     * Maps a postcode string to its PLZCoordinates. createPLZMap only adds, so entries of earlier
     * countries stay in the map.
     */
    public static Map hashMapPLZtoKoordinaten = new HashMap<String, PLZCoordinates>(); // Dictionary for PLZ to coordinates
    public static Boolean[] options_Checked; // DCF,auto Zeitzone,Sommerzeit,ICE,
    public static Boolean[] cB_Checked; // Datum,Wochentag,8h-24h,Korrektur auto

    /**
     * Decodes bits 0 to 3 of option 9 into options_Checked, and of option 10 into cB_Checked. For
     * example, option 9 = 5, binary 0101, ticks boxes 0 and 2.
     */
    private static void getSavedCheckboxes() {
        //Read checkboxes (0-3) #4 of saved options
        int[] options_txt = cld.getOptions();
        int options_CheckBoxes = options_txt[9]; //all options in one number
        int sw_CheckBoxes = options_txt[10]; //all switching options in one number
        //one number for all checkboxes 0-4
        //Check every checkbox
        int options0 = options_CheckBoxes >> 0 & 1;
        // Shift binds tighter than &, so each line is (word >> n) & 1.
        int options1 = options_CheckBoxes >> 1 & 1;
        int options2 = options_CheckBoxes >> 2 & 1;
        int options3 = options_CheckBoxes >> 3 & 1;
        //Optionen_Checked: 0=DCF-77 , 1= auto. Zeitzone , 2= Sommerzeitumschaltung, 3 = ICE codiert
        //write checked values to boolean array
        if (options0 == 0) {
            options_Checked[0] = false;
        } else {
            options_Checked[0] = true;
        }
        if (options1 == 0) {
            options_Checked[1] = false;
        } else {
            options_Checked[1] = true;
        }
        if (options2 == 0) {
            options_Checked[2] = false;
        } else {
            options_Checked[2] = true;
        }
        if (options3 == 0) {
            options_Checked[3] = false;
        } else {
            options_Checked[3] = true;
        }
        //Decode switching checkboxes
        options0 = sw_CheckBoxes >> 0 & 1;
        options1 = sw_CheckBoxes >> 1 & 1;
        options2 = sw_CheckBoxes >> 2 & 1;
        options3 = sw_CheckBoxes >> 3 & 1;
        //write checked values to boolean array
        //Checkboxes: 0=Datum, 1= Wochentag, 2= 8h-24h, 3= Korrektur auto
        if (options0 == 0) {
            cB_Checked[0] = false;
        } else {
            cB_Checked[0] = true;
        }
        if (options1 == 0) {
            cB_Checked[1] = false;
        } else {
            cB_Checked[1] = true;
        }
        if (options2 == 0) {
            cB_Checked[2] = false;
        } else {
            cB_Checked[2] = true;
        }
        if (options3 == 0) {
            cB_Checked[3] = false;
        } else {
            cB_Checked[3] = true;
        }
    }


    /**
     * Instance setter for the static flag, used by getKoordinates.
     */
    public void setGPSfaild(boolean GPSfaild) {
        MainActivity.GPSfaild = GPSfaild;
    }

    public static boolean getGPSfaild() {
        return GPSfaild;
    }

    public void CreateFailureDialog(String FehlerCode) {
        //create Warning after Error to Restart NFC Reading
        ImageButton nfcdialogbutton = (ImageButton) nfcdialog.findViewById(R.id.imageButton);
        TextView nfcdialog_text_header = (TextView) nfcdialog.findViewById(R.id.textView_write_NFC);
        TextView nfcdialog_text = (TextView) nfcdialog.findViewById(R.id.textView_NFC_Description);
        nfcdialog_text.setText(getResources().getString(R.string.Write_NFC_msg));
        if (FehlerCode.equals("PW")) {
            //password needed
            nfcdialog_text.setText(context.getResources().getString(R.string.pw_set));
            nfcdialog_text.setTypeface(null, Typeface.BOLD); // font   style
            setTextViewAnimation(500, nfcdialog_text); //blinking, animation
        }
        nfcdialog_text_header.setText(context.getResources().getString(R.string
                .Write_NFC_Header));
        nfcdialogbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go back to new nfc write task
                cancelRestart();

            }
        });
        if (UserInterface.getcancelRestart() == true) {
            // if config word is correct and task will be canceld
            Schreibdurchlaeufe = 0; // so the next hit will start from run 0
            cancelRestart();
        } else { // When config word is not correct or read failed
            //restart automatically after 1000ms
            restartAsyncTaskWrite();
        }
    }

    public void cancelRestart() {
        sendNFCdata.cancel(true);// pass true so it cancels no matter what
        UserInterface.NFC_Closeconnection(nfcdialog, tag);
        createAlertBuilderSend(1); //call error messages
        // remove scheduled call from own wake runnable
        if (taskCanceler != null && handler != null) { // if auto restart scheduled, cancel it
            handler.removeCallbacks(taskCanceler); // task is canceld
        }

    }

    private void restartAsyncTaskWrite() {
        // start async task after 1 sec delay
        final Handler handler = new Handler();
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                long delay = 1000;
                try {
                    Thread.sleep(delay);
                } catch (Exception e) {
                }

                handler.post(new Runnable() {
                    public void run() {
                        // runs on the main thread
                        // only updates if nfcdialog is still there and user didn't press button
                        if ((UserInterface.getcancelRestart() == false) && (nfcdialog
                                .isShowing()) == true) {
                            if (taskCanceler != null && handler != null) { // if auto restart scheduled, cancel it
                                handler.removeCallbacks(taskCanceler); // task is canceld
                            }
                            startWriteTask();
                        }
                    }
                });
            }
        });// end of thread
        thread.start();
    }

    public static void setTextViewAnimation(int duration, TextView textview) {
        // Macht einen TextView blinken
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(duration); //You can manage the blinking time with this parameter
        anim.setStartOffset(0);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        textview.startAnimation(anim);
    }


    public void CreateSuccessDialog() {
        //create Success Dialog
        ImageButton nfcdialogbutton = (ImageButton) nfcdialog.findViewById(R.id.imageButton);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(context.getApplicationContext
                ())
                .setSmallIcon(R.drawable.ic_phonelink_ring_white_18dp)
                .setSound(Uri
                        .parse("android.resource://clockvendor.example/raw/beep"))
                .build();
        notificationManager.notify(0, notification);
        nfcdialogbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // if success written
                nfcdialog.dismiss();        // close dialog
            }
        });
    }

    private void prepareListData() {
        //Create ExpendableListView entries
        //read options
        int[] options_txt = cld.getOptions();
        int PLZTab_Version = cld.getPLZTabVer(); // Version of the PLZ Table, get it from internal settings
        //add options to ExpendableListView
        int number = 3; //Anzahl an unterpunkten
        if (SCXX_nfc.equals(true)) { //when ICE-Modul enabled -> One more selection
            number = 4;
        }
        optionslistGroup = new String[number];
        optionslistChild = new String[number][2];
        optionslistGroup[0] = getString(R.string.location);
        optionslistGroup[1] = getString(R.string.sw_regel);
        optionslistGroup[2] = getString(R.string.send_time_date);
        if (SCXX_nfc.equals(true)) { //when ICE-Modul enabled
            optionslistGroup[3] = getString(R.string.Swicthingtime_language_Optionslist);
        }
        //When coordinates saved, show them again
        if (SCXX_easy_configWord.equals(7213) || SCXX_easy_configWord.equals(524)) {
            //Update Koordinates if GPS was turned on or off
            if (options_txt[0] == 2) {
                // if GPS is on
                getKoordinates();
            }

            //reformate coordinates in locale read and write numbers if saved as GPS
            if (options_txt[0] == 1) {
                if (options_txt[8] == 1 && options_txt[4] < 0) { //if Ost is selected and longitude is negative
                    cld.saveKoordinates(5, 12, (options_txt[4] * -1), 1);
                }
                if (options_txt[7] == 1 && options_txt[3] < 0) { //if Nord is selected and latitude is negative
                    cld.saveKoordinates(4, 12, (options_txt[3] * -1), 1);
                }
            }
        }
        //read options again because this could have changed from the top
        options_txt = cld.getOptions();
        //level zero, locations options:
        switch (options_txt[0]) {
            case 0: { // 0 = manuell
                optionslistChild[0] = new String[3];
                //display manual option
                String[] tempSTR = res.getStringArray(R.array.standortermittlung_array);
                //manual=0 ; GPS=1 ; PLZ=2
                if (options_txt[0] < tempSTR.length) { //Avoid checksum error crash
                    optionslistChild[0][0] =
                            getString(R.string.location_getter_txt) + " " + tempSTR[options_txt[0]];
                } else {
                    optionslistChild[0][0] =
                            getString(R.string.location_getter_txt) + " " + (getString(R.string
                                    .CHECKSUM_ERROR));
                }
                optionslistChild[0][1] =
                        getString(R.string.location_land) + " " + getPLZLandFromIndex
                                (context, options_txt[1]);
                //get PLZ List by ID and get current PLZ by preference
                int PLZname = context.getResources().getIdentifier("VER" + PLZTab_Version +
                                "_GPS_plz"
                                + options_txt[1],
                        "array", context.getPackageName()); //Get correct plz list from sub array (country)
                tempSTR = res.getStringArray(PLZname);
                if (options_txt[2] < tempSTR.length) { //Avoid checksum error crash
                    optionslistChild[0][2] =
                            getString(R.string.location_plz) + " " + tempSTR[options_txt[2]];
                } else {
                    optionslistChild[0][2] =
                            getString(R.string.location_plz) + " " + (getString(R.string
                                    .CHECKSUM_ERROR));
                }
            }
            break;
            case 1: { // 1 = GPS
                optionslistChild[0] = new String[4];
                //display GPS option
                String[] tempSTR = res.getStringArray(R.array.standortermittlung_array);
                //manual=0 ; GPS=1 ; PLZ=2
                if (options_txt[0] < tempSTR.length) { //Avoid checksum error crash
                    optionslistChild[0][0] =
                            getString(R.string.location_getter_txt) + " " + tempSTR[options_txt[0]];
                } else {
                    optionslistChild[0][0] =
                            getString(R.string.location_getter_txt) + " " + (getString(R.string
                                    .CHECKSUM_ERROR));
                }
                String VorzeichenString; // +/-
                tempSTR = res.getStringArray(R.array.orientation_NS); //Norden/Süden
                if (options_txt[7] < tempSTR.length) { //Avoid checksum error crash
                    optionslistChild[0][1] =
                            getString(R.string.location_breitengrad) + " " + Math.abs
                                    (options_txt[3]) + "° " + tempSTR[options_txt[7]];
                } else {
                    optionslistChild[0][1] =
                            getString(R.string.location_breitengrad) + " " + (getString(R.string
                                    .CHECKSUM_ERROR));
                }
                tempSTR = res.getStringArray(R.array.orientation_EW);
                if (options_txt[8] < tempSTR.length) { //Avoid checksum error crash
                    optionslistChild[0][2] =
                            getString(R.string.location_laengengrad) + " " + Math.abs
                                    (options_txt[4]) + "° " + tempSTR[options_txt[8]];
                } else {
                    optionslistChild[0][2] =
                            getString(R.string.location_laengengrad) + " " + (getString(R.string
                                    .CHECKSUM_ERROR));
                }
                tempSTR = res.getStringArray(R.array.GMT_List);
                if (options_txt[11] == 0) {
                    VorzeichenString = res.getString(R.string.plus); //+
                } else {
                    VorzeichenString = res.getString(R.string.minus);//-
                }
                if (options_txt[5] < tempSTR.length) { //Avoid checksum error crash
                    optionslistChild[0][3] =
                            getString(R.string.location_zeitzone) + " " + VorzeichenString
                                    + tempSTR[Math.abs(options_txt[5])] + "h";
                } else {
                    optionslistChild[0][3] =
                            getString(R.string.location_zeitzone) + " " + (getString
                                    (R.string
                                            .CHECKSUM_ERROR));
                }
            }
            break;
            case 2: { // 2 = GPS new calculation
                optionslistChild[0] = new String[2];
                //display GPS option
                String[] tempSTR = res.getStringArray(R.array.standortermittlung_array);
                //manual=0 ; GPS=1 ; PLZ=2
                if (options_txt[0] < tempSTR.length) { //Avoid checksum error crash
                    optionslistChild[0][0] =
                            getString(R.string.location_getter_txt) + " " + tempSTR[options_txt[0]];
                } else {
                    optionslistChild[0][0] =
                            getString(R.string.location_getter_txt) + " " + (getString(R.string
                                    .CHECKSUM_ERROR));
                }
                String VorzeichenString;
                tempSTR = res.getStringArray(R.array.GMT_List);
                if (options_txt[11] == 0) {
                    VorzeichenString = res.getString(R.string.plus); //+
                } else {
                    VorzeichenString = res.getString(R.string.minus);//-
                }
                if (options_txt[5] < tempSTR.length) { //Avoid checksum error crash
                    optionslistChild[0][1] =
                            getString(R.string.location_zeitzone) + " " + VorzeichenString
                                    + tempSTR[Math.abs(options_txt[5])] + "h";
                } else {
                    optionslistChild[0][1] =
                            getString(R.string.location_zeitzone) + " " + (getString
                                    (R.string
                                            .CHECKSUM_ERROR));
                }
            }
            break;
        }


        //level 1, switching rule options:
        optionslistChild[1] = new String[1];
        String[] tempSTR;
        if (getSC1813easy_nfc().equals(true)) {
            tempSTR = res.getStringArray(R.array.SW_Regel_Array1813);
            //SW Regel Array from outside of NFC comm
        } else {
            tempSTR = res.getStringArray(R.array.SW_Regel_Array);
            //SW Regel Array from outside of NFC comm
        }
        if (options_txt[6] < tempSTR.length) { //Avoid checksum error crash
            optionslistChild[1][0] =
                    getString(R.string.sw_regel_getter) + " " + tempSTR[options_txt[6]];
        } else {
            optionslistChild[1][0] =
                    getString(R.string.sw_regel_getter) + " " + (getString(R.string.CHECKSUM_ERROR));
        }
        //level 2,Send time and date:
        optionslistChild[2] = new String[1];
        optionslistChild[2][0] =
                getString(R.string.send_time_date_info) + " " + getString(R.string
                        .send_time_date_txt);

        //level 3,Switching time info:
        if (SCXX_nfc.equals(true)) {
            //only when SCXX activated
            optionslistChild[3] = new String[1];
            tempSTR = getUhrenSprachenArray();
            if (options_txt[13] < tempSTR.length) { //Avoid checksum error crash
                optionslistChild[3][0] = tempSTR[options_txt[13]];
            } else {
                optionslistChild[3][0] = getString(R.string.CHECKSUM_ERROR);
            }
        }
    }

    private void setOptionsDefault() {
        //Set Defaults to write when easy mode
        cld.setOptionsDefault(0, 12, 0); // write standard option to CLD
        // read system language and set to clock language
        String systemSprache = getResources().getConfiguration().locale.getCountry();
        int PLZTab_Version = cld.getPLZTabVer(); // Version of the PLZ Table, get it from internal settings
        int ArrayName = getContext().getResources().getIdentifier("VER" + PLZTab_Version +
                        "_country_kuerzel",
                "array", getContext().getPackageName());
        List<String> list = Arrays.asList(getResources().getStringArray(ArrayName));
        int Sprachnummer = list.indexOf(systemSprache);
        if (systemSprache.equals("GB")) {
            Sprachnummer = list.indexOf("UK");
        }
        //give a failure and set it to german
        if (Sprachnummer < 0) {
            Sprachnummer = list.indexOf("DE");
        }
        //write default
        cld.setOptionsDefault(1, 12, Sprachnummer);
        if (getSC18xxeasy_nfc().equals(true)) { //if enabled in classic mode
            try { // list of supported languages in SCXX clock, sorted by ID
                String[][] UhrenSprachen = get3DArrayUhresprachen(getApplicationContext());
                // list of their languages for search IDnames, sorted by ID
                Sprachnummer = getUhrenSprachenXML(getApplicationContext()).indexOf
                        (systemSprache);

                // try to select differently, if it exists depending on language
                if (systemSprache.equals("AT")) {
                    //in Austria use germany
                    for (int elem = 0; elem < UhrenSprachen.length; elem++) {
                        if (UhrenSprachen[elem][1].contains("DE")) {
                            Sprachnummer = Integer.parseInt(UhrenSprachen[elem][2]);
                        }
                    }
                } else if (systemSprache.equals("CH")) {
                    //in Switzerland use germany as default
                    for (int elem = 0; elem < UhrenSprachen.length; elem++) {
                        if (UhrenSprachen[elem][1].contains("DE")) {
                            Sprachnummer = Integer.parseInt(UhrenSprachen[elem][2]);
                        }
                    }
                }
                //give a failure and set it to english
                if (Sprachnummer < 0) {
                    for (int elem = 0; elem < UhrenSprachen.length; elem++) {
                        if (UhrenSprachen[elem][1].contains("GB")) {
                            Sprachnummer = Integer.parseInt(UhrenSprachen[elem][2]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cld.setUhrensprache(Sprachnummer);
        }
    }

    private void createPLZMap() {
        //create Hashmap for PLZ-coordinates to store


        int[] options_text = cld.getOptions();
        int PLZTabVersion = cld.getPLZTabVer();
        if (PLZTabVersion <= 1) { //if crashed as crash prevention without having ran setup and setted PLZTabVersion
            PLZTabVersion = 16;
            cld.setPLZ_Land(0, 0);
            options_text = cld.getOptions();
        }

        int PLZname = context.getResources().getIdentifier("VER" + PLZTabVersion + "_GPS_plz" +
                        options_text[1],
                "array", context.getPackageName());
        int PLZlongitude = context.getResources().getIdentifier("VER" + PLZTabVersion +
                        "_GPS_longitude" + options_text[1],
                "array", context.getPackageName());
        int PLZlatitude = context.getResources().getIdentifier("VER" + PLZTabVersion +
                        "_GPS_latitude" + options_text[1],
                "array", context.getPackageName());
        int PLZGMT = context.getResources().getIdentifier("VER" + PLZTabVersion + "_GPS_gmt"
                        + options_text[1],
                "array", context.getPackageName());
        int PLZTreffer = context.getResources().getIdentifier("VER" + PLZTabVersion +
                        "_GPS_treffer" + options_text[1],
                "array", context.getPackageName());

        String[] PLZ = res.getStringArray(PLZname);
        int[] plz_longitude = res.getIntArray(PLZlongitude);
        int[] plz_latitude = res.getIntArray(PLZlatitude);
        int[] plz_GMT = res.getIntArray(PLZGMT);
        int[] plz_Treffer = res.getIntArray(PLZTreffer);

        //create Hashmap for fast new search
        for (int index = 0; index < PLZ.length; index++) {
            PLZCoordinates PLZi = new PLZCoordinates(PLZ[index], plz_longitude[index], plz_latitude[index], plz_GMT[index], plz_Treffer[index]);
            hashMapPLZtoKoordinaten.put(PLZ[index], PLZi);
        }

    }


    public static Map GetPLZHashMap() {
        return hashMapPLZtoKoordinaten;
    }


    private void PLZtoKoordinates(String PLZ, Boolean ToastAktivInaktiv) {
        PLZCoordinates koordinaten = (PLZCoordinates) hashMapPLZtoKoordinaten.get(PLZ);
        String[] tempSTR_NS = res.getStringArray(R.array.orientation_NS);
        String[] tempSTR_EW = res.getStringArray(R.array.orientation_EW);
        String STR_PlusMinus = res.getString(R.string.plus); //+
        int orientation_NS = 0; //Nord
        int orientation_EW = 0; //West
        try{
            if (koordinaten.getLongitude() < 0) {
                orientation_EW = 1;
            }
            if (koordinaten.getLatitude() < 0) {
                orientation_NS = 1;
            }
            if (koordinaten.getGMT() > 25) {
                STR_PlusMinus = res.getString(R.string.minus); //-
            }
            //debug direkt Koordinaten anzeige
            if (ToastAktivInaktiv.equals(true)) {
                Toast.makeText(getBaseContext(),
                        getString(R.string.PLZ_Koordinaten_Toast) + "  " + PLZ + "\n" +
                                res.getString(R.string.location_breitengrad) + " " + Math.abs(koordinaten.getLatitude()) + "° " + tempSTR_NS[orientation_NS] + "\n" +
                                res.getString(R.string.location_laengengrad) + " " + Math.abs(koordinaten.getLongitude()) + "° " + tempSTR_EW[orientation_EW] + "\n" +
                                res.getString(R.string.location_zeitzone) + " " + STR_PlusMinus + koordinaten.getGMT() / 2.0, Toast.LENGTH_SHORT).show();
            }

            //if coordinates where found
            cld.setKoordinaten(koordinaten.getLongitude(), koordinaten.getLatitude(), koordinaten.getGMT(),koordinaten.getTreffer());


        }catch (Exception e){
            Log.e("Nullpointer",e.toString());
        }

    }



	int latitude, longitude;
	
	public void KoordinatestoPLZ(int laengengrad, int breitengrad, int Treffer){	
		int[] foundPLZ={255,255};					//Return Wert	0= Landindexposition 1 = PLZIndexPosition			
		int Land = 0;
		String[] PLZ=null;
		String[] tempSTR_NS = res.getStringArray(R.array.orientation_NS);	
		String[] tempSTR_EW = res.getStringArray(R.array.orientation_EW);	
		
		int PLZTabVersion = cld.getPLZTabVer();
		int PLZTab_Version;
		//Laender Array auslesen
		PLZTab_Version=cld.getPLZTabVer();
		int ArrayName = getContext().getResources().getIdentifier("VER" + PLZTab_Version + "_" + "country_options", "array",getContext().getPackageName());
		String[] Country = res.getStringArray(ArrayName);
			
		if(Treffer>0) {
			for(Land=0;Land<Country.length;Land++){
			
				int PLZname = context.getResources().getIdentifier("VER" + PLZTabVersion + "_GPS_plz" + Land, "array",context.getPackageName());
				int PLZlongitude = context.getResources().getIdentifier("VER" + PLZTabVersion + "_GPS_longitude" + Land, "array",context.getPackageName());
				int PLZlatitude = context.getResources().getIdentifier("VER" + PLZTabVersion + "_GPS_latitude" + Land, "array",context.getPackageName());
				int PLZGMT = context.getResources().getIdentifier("VER" + PLZTabVersion + "_GPS_gmt" + Land, "array",context.getPackageName());
				int PLZTreffer = context.getResources().getIdentifier("VER" + PLZTabVersion + "_GPS_treffer" + Land, "array",context.getPackageName());				
			
			
				 PLZ = res.getStringArray(PLZname);
				 int[] plz_longitude = res.getIntArray(PLZlongitude);
				 int[] plz_latitude = res.getIntArray(PLZlatitude);
				 res.getIntArray(PLZGMT);
				 int[] plz_Treffer = res.getIntArray(PLZTreffer);
				 	
				 for(int PLZ_Schleife=0;PLZ_Schleife<plz_longitude.length;PLZ_Schleife++){
					
					 if(laengengrad==Math.abs(plz_longitude[PLZ_Schleife]) && breitengrad==Math.abs(plz_latitude[PLZ_Schleife]) && Treffer==plz_Treffer[PLZ_Schleife]){				//Suche nach PLZ
						 foundPLZ[0]= Land;
						 foundPLZ[1]= PLZ_Schleife;
						 Land=Country.length;
						
						 break;
					 };
				 };
				 
				 
			};
		};
		
		
		if(foundPLZ[0]==255){		//Wenn keine Koordinaten oder kein Land nicht zureffen schaller bzw. setze koordinaten über Systemsprache
			String systemSprache = getResources().getConfiguration().locale.getCountry();
			ArrayName = getContext().getResources().getIdentifier("VER" + PLZTab_Version + "_" + "country_kuerzel", "array",getContext().getPackageName());
			List<String> list = Arrays.asList(getResources().getStringArray(ArrayName));			//Welt aus liste auslesen
			int Sprachnummer=list.indexOf(systemSprache);
			
			if(systemSprache.equals("GB")){
				Sprachnummer=7;
			}
							
			if(Sprachnummer<0){
				Sprachnummer=4;
			}
			
			cld.setSystemSprache(Sprachnummer);
			cld.setKoordinatenalsDefault(1);
		}else{
			int orientation_NS=0;
			int orientation_EW=0;
			if(laengengrad<0){orientation_NS=1;};	//Norden oder Sueden
			if(breitengrad<0){orientation_EW=1;};	//Osten oder Westen
		
		Toast.makeText(getBaseContext(),
				res.getString(R.string.location_breitengrad) + " " + breitengrad +"\u00b0 " + tempSTR_NS[orientation_NS] + "\n" +
				res.getString(R.string.location_laengengrad)+ " " + laengengrad +"\u00b0 " + tempSTR_EW[orientation_EW] + "\n" +
				"=> " + res.getString(R.string.location_land) + " " +  Country[foundPLZ[0]] + "\n" +
				"=> " + res.getString(R.string.location_plz) + " " + PLZ[foundPLZ[1]], Toast.LENGTH_LONG).show();
		cld.setPLZ_Land(foundPLZ[0], foundPLZ[1]);
		
	
		}
	
	};
		
	
	public void refreshPLZKoordinates(Boolean ToastJaNein){									//Konvertiere die PLZ der Uhr in GPS Koordinaten
		int counter=0;
		int iPLZ=cld.getPLZ();
		int PLZTabVersion = cld.getPLZTabVer();
		int[] options_txt = cld.getOptions();
		
		
		
		if(options_txt[0]!=1){								//wenn checkbox nicht angeklickt automatischer modus
		
			if(options_txt[12]!=0 && iPLZ == 0){								//Nur durchführen wenn Treffer gefunden wurde
				int PLZTreffer = context.getResources().getIdentifier("VER" + PLZTabVersion + "_GPS_treffer" + options_txt[1], "array",context.getPackageName());
				int plz_Treffer[]=res.getIntArray(PLZTreffer);
				
				 for(counter=0;counter<plz_Treffer.length;counter++){
					
					
					 if(options_txt[12]==plz_Treffer[counter]){				//Suche nach passendem Treffer
						 iPLZ= counter;

						 break;
					 };
				 };
			};
			
			String[] sPLZ=null;
		
			int PLZname = context.getResources().getIdentifier("VER" + PLZTabVersion + "_GPS_plz" + options_txt[1], "array",context.getPackageName());
			sPLZ = res.getStringArray(PLZname);
			

			String PLZtoConvert= sPLZ[iPLZ];
			cld.setPLZ(iPLZ);
			
			PLZtoKoordinates(PLZtoConvert, ToastJaNein);		//Ruft Koordinaten ab
		
			options_txt = cld.getOptions();						//Aktuallisirung der emfangenen Variablen
		};
	};
	
	/**
     * Returns an int array with the current system time of the phone
     * and stores it in the clock data.
     * Array content:
     * [0] - Year
     * [1] - Month (January = 1, February = 2, ...)
     * [2] - Day of month
     * [3] - Hours (0-23)
     * [4] - Minutes
     * [5] - Seconds
     * [6] - Milliseconds
     * 
     * @return the current date and time as described above
     */
	static public int[] getSystemTime(){
    	
    	Date date = new Date();

    	Calendar calendar = GregorianCalendar.getInstance();
    	calendar.setTime(date);
    	int hours = calendar.get(Calendar.HOUR_OF_DAY);
    	int minutes = calendar.get(Calendar.MINUTE);
    	int seconds = calendar.get(Calendar.SECOND);
    	int milliseconds = calendar.get(Calendar.MILLISECOND);
    	int year = calendar.get(Calendar.YEAR);
    	int month = calendar.get(Calendar.MONTH) + 1;
    	int day = calendar.get(Calendar.DATE);
    	int[] timeDate = new int[]{year, month, day, hours, minutes, seconds, milliseconds};
     	cld.setSysTime(timeDate);
         return timeDate;
    }

	public void getKoordinates(){

	locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
	// getting GPS status
	boolean gps_enabled= false;

	boolean network_enabled = false;

	try{
		gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

	}catch (Exception err){};
	// getting network status
	
	try{
		network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

	}catch (Exception err){};

	if(!gps_enabled && !network_enabled){
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);

		if(gps_enabled == false){
			Toast.makeText(getBaseContext(),
					getString(R.string.GPS_isoff), Toast.LENGTH_SHORT).show();
		}
		Toast.makeText(getBaseContext(), R.string.StandortFehler, Toast.LENGTH_LONG).show();
		setcB_OptionsChecked(false, 0);		//Haeckchen wieder entfernen
		setGPSfaild(true);

	}else{
		
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);		
		Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location locationNET = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		locationManager.removeUpdates(MainActivity.this);
		locationManager = null;
		
		if(locationNET != null)
		{
			latitude=(int) locationNET.getLatitude();
			longitude=(int) locationNET.getLongitude();
			
			if (latitude<0){
				latitude =latitude*(-1);
				latitude= latitude+256;
			};

			if (longitude<0){

				longitude = longitude*(-1);
				longitude= longitude+256;
			};
			cld.setOptionsDefault(1,12, latitude);
			cld.setOptionsDefault(2,12, longitude);
			setGPSfaild(false);										//Reset von GPSFehler
			setGPSToast();
			
			Calendar cal = new GregorianCalendar();
			// Offset zu GMT in halben Stunden
			TimeZone timeZone = cal.getTimeZone();
			// Raw offset ignores daylight saving. The stored value counts half hours: UTC+1 gives
			// 2, and +5:30 gives 11.
			int offset = timeZone.getRawOffset() / 1800 / 1000; // halbe Stunden, weil Faktor 2 übergeben wird
			cld.setOptionsDefault(3,12, offset);
		}else{
			if(locationGPS!= null){
				
				latitude=(int) locationGPS.getLatitude();
				longitude=(int) locationGPS.getLongitude();
			
			if (latitude<0){
				latitude =latitude*(-1);
				latitude= latitude+256;
			};

			if (longitude<0){

				longitude = longitude*(-1);
				longitude= longitude+256;
			};
			
			cld.setOptionsDefault(1,12, latitude);
			cld.setOptionsDefault(2,12, longitude);	
			setGPSfaild(false);										//Reset von GPSFehler
			setGPSToast();
			
			Calendar cal = new GregorianCalendar();
			// Offset zu GMT in halben Stunden
			TimeZone timeZone = cal.getTimeZone();
			int offset = timeZone.getRawOffset() / 1800 / 1000; // halbe Stunden, weil Faktor 2 übergeben wird
			cld.setOptionsDefault(3,12, offset);
			
		}else{
			
			// GPS Abfrage ein ausschalten

			
			Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			
			if(gps_enabled == false){
				Toast.makeText(getBaseContext(),
						getString(R.string.GPS_isoff), Toast.LENGTH_SHORT).show();
			}
			Toast.makeText(getBaseContext(), R.string.StandortFehler, Toast.LENGTH_LONG).show();
			setcB_OptionsChecked(false, 0);  			//Checkbox optionsbuttons
			setGPSfaild(true);										//Standort konnte nicht gefunden

		}

	};
	};

	};
	
	private void setGPSToast(){
		
		int[] options_text = cld.getOptions();

		
		String[] tempSTR_NS = res.getStringArray(R.array.orientation_NS);	
		String[] tempSTR_EW = res.getStringArray(R.array.orientation_EW);	

		int lat_temp=latitude;		//Umwandeulung in signed int
		int long_temp=longitude;
		
		if(lat_temp>256){lat_temp=lat_temp-256;}; 	
		
		if(long_temp>256){long_temp=long_temp-256;}; 	
	
	String msg= getString(R.string.neuerBreitengrad) + " " + lat_temp +"\u00b0 " + tempSTR_NS[options_text[7]] + "\n" +				//Toast ausgeben
    		getString(R.string.neuerLaengengrad) + " " + long_temp +"\u00b0 " + tempSTR_EW[options_text[8]];
    
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();

	};
	
	
	
	@Override
	public void onLocationChanged(Location location) {
		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}	
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	//Erzeugung einer CRC16 Checksumme
	public static int GenerateChecksumCRC16(byte[] bytes, int start, int end){
		int crc = 0xFFFF;      // initial value
		int polynomial = 0x1021;   // poly value
		
		for (int index = start; index < end; index++) {
		byte b = bytes[index];
		crc ^= (b << 8); // push byte into MSB of 16bit CRC (init was 0xffff)

		for (int i = 0; i < 8; i++) {
	     	if ((crc & 0x8000) != 0) // test for MSB = bit 15
		          crc = (crc << 1) ^ polynomial;
		      else
		          crc = (crc << 1);
			}
		}
	return 0xFFFF & crc;
	}

    
    private void setLayoutOptions(){
		
		if(CkgData.getClockName().replace(" ", "").equals("IHASTMC1") || CkgData.getClockName().replace(" ", "").equals("IHASTMC2")){		//Optionenliste bei Ansto§leiste
		
				if(dpHeight<=550){
					optionslist_params.weight = 1.8f;
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				
				if(dpHeight>=550&dpHeight<=639){
					optionslist_params.weight = 1.2f;
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				
				if(dpHeight>=640&dpHeight<=899){
					optionslist_params.weight = 1.7f;
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				 				
				if(dpHeight>=900){
					optionslist_params.weight = 3.5f; 
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				
			optionslist_hide.setRotation(0);	
				
		}else{
			if(CkgData.getClockName().replace(" ", "").equals("IHTERMC0") || CkgData.getClockName().replace(" ", "").equals("IHTERMC2")){		//Optionenliste bei USB Uhren
				
				if(dpHeight<=550){
					optionslist_params.weight = 1.8f;
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				
				if(dpHeight>=550&dpHeight<=639){
					optionslist_params.weight = 1.2f;
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				
				if(dpHeight>=640&dpHeight<=899){
					optionslist_params.weight = 1.2f;
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				 				
				if(dpHeight>=900){
					optionslist_params.weight = 3.5f; 
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				 				
		 		optionslist_hide.setRotation(0);
		 		
			}else{				//IHA Uhren
				
				if(dpHeight<=534){
					optionslist_params.weight = 1.8f;
					optionslist_weight.setLayoutParams(optionslist_params);
					
				};
			if(dpHeight>=535&dpHeight<=639){
				optionslist_params.weight = 1.2f;
				optionslist_weight.setLayoutParams(optionslist_params);
				
			};
			
			if(dpHeight>=640&dpHeight<=899){
				optionslist_params.weight = 1.2f;
				optionslist_weight.setLayoutParams(optionslist_params);
				
			};
			 				
			if(dpHeight>=900){
				optionslist_params.weight = 3.5f; 
				optionslist_weight.setLayoutParams(optionslist_params);
				
			};
		};

	};
		
};
	
	private void setLayoutOptions_hide(){
		optionslist_params.weight = 0.18f;
		optionslist_weight.setLayoutParams(optionslist_params);
		optionslist_hide.setRotation(180);
};

	
	//Sprachen des Uhrendisplay
	private void createUhrenSprachenArray() throws Exception{

		int Uhrensprache_Version=cld.getLanguageVersion();

			int Uhrensprachen = context.getResources().getIdentifier("VER" + Uhrensprache_Version + "_" + "ArraySwichtingtime_choosen_language", "array",context.getPackageName());
			String[] aSW_Language = res.getStringArray(Uhrensprachen); 

			String[][] UhrenSprachen = new String[aSW_Language.length][3]; //Anzahl  der Position des Arrays nicht jeder eintrag zwei Sprachen
			String[] temp;
			for(int elem=0; elem < aSW_Language.length; elem++){

				temp = aSW_Language[elem].split(",");  //Trennung des Names nach dem Komma
				for(int splitted_elem=0;splitted_elem < temp.length; splitted_elem++){ //Iteration durch die length des temprereren arrays

					UhrenSprachen[elem][splitted_elem] = temp[splitted_elem];
				};
			};
			UhrenSprachenArray = new String[UhrenSprachen.length];
			for(int elem=0; elem<UhrenSprachen.length; elem++){
				UhrenSprachenArray[elem]= UhrenSprachen[elem][0];

			};
	}

	public static String[] getUhrenSprachenArray(){
			return UhrenSprachenArray;
	};


	public static ArrayList<String> getUhrenSprachenXML(Context context) throws Exception{			//Uhrensprachen
		String[][] Uhrensprachen=null;
		ArrayList<String> Language_List;

		try {
			Uhrensprachen=get3DArrayUhresprachen(context);		//fuelle sprachen mit sprachen und laendercode

		} catch (Exception e) {
			e.printStackTrace();
		}

		Language_List = new ArrayList<String>();					//Creiere uhrensprachen array
		for(int elem=0; elem < Uhrensprachen.length; elem++){
			Language_List.add(Uhrensprachen[elem][1]);			//mappe Sprachhinweise in Array
		}
		return Language_List;
	}

	public static String[][] get3DArrayUhresprachen(Context context) throws Exception{

		int Uhrensprache_Version=cld.getLanguageVersion();						//Uhrensprache
		int Uhrensprachen = context.getResources().getIdentifier("VER" + Uhrensprache_Version + "_" + "ArraySwichtingtime_choosen_language", "array",context.getPackageName());
		String[] aSW_Language = res.getStringArray(Uhrensprachen);

		String[][] UhrenSprachen = new String[aSW_Language.length][3]; //Anzahl  der Position des Arrays nicht jeder eintrag zwei Sprachen
		String[] temp;
		for(int elem=0; elem < aSW_Language.length; elem++){

			temp = aSW_Language[elem].split(",");  //Trennung des Names nach dem Komma
			for(int splitted_elem=0;splitted_elem < temp.length; splitted_elem++){ //Iteration durch die length des temprereren arrays

				UhrenSprachen[elem][splitted_elem] = temp[splitted_elem];
			};
		};

		return UhrenSprachen;
}

public static int checkIfLanguageExistsInClock(Context context,int Uhrensprache_Version, int UserSprache){
	int Sprachnummer=3;
	try{
					int Uhrensprachen = context.getResources().getIdentifier("VER" + Uhrensprache_Version + "_" + "ArraySwichtingtime_choosen_language", "array",context.getPackageName());
					String[] aSW_Language = res.getStringArray(Uhrensprachen);

					String[][] UhrenSprachen = new String[aSW_Language.length][3]; //Anzahl  der Position des Arrays nicht jeder eintrag zwei Sprachen
					String[] temp;
					for(int elem=0; elem < aSW_Language.length; elem++){
		
						temp = aSW_Language[elem].split(",");  //Trennung des Names nach dem Komma
						for(int splitted_elem=0;splitted_elem < temp.length; splitted_elem++){ //Iteration durch die length des temprereren arrays
		
							UhrenSprachen[elem][splitted_elem] = temp[splitted_elem];
						};
					};
					
					for(int elem=0; elem < UhrenSprachen.length; elem++){
						if(Integer.parseInt(UhrenSprachen[elem][2])==UserSprache){
							Sprachnummer=UserSprache;
						}	
					}
	}catch(Exception e){}
	return Sprachnummer; 
}
		
		private static void createPLZLaenderArray(){

			String[][] PLZ3DArray = get3DArrayPLZLaender(context);

			PLZLaenderArray = new String[PLZ3DArray.length];
			for(int elem=0; elem<PLZ3DArray.length; elem++){
				PLZLaenderArray[elem]= PLZ3DArray[elem][0];
			};
		}
		private static void createPLZLaenderArray(int Index){

			String[][] PLZ3DArray = get3DArrayPLZLaender(context);
			PLZLaenderArray = new String[PLZ3DArray.length];
			for(int elem=0; elem<PLZ3DArray.length; elem++){
				PLZLaenderArray[elem]= PLZ3DArray[elem][Index];
			};
		}
		
				public static String[] getPLZLaendernArray(){
				createPLZLaenderArray();
					return PLZLaenderArray;
				}
				public static String[] getPLZLaendernArray(int Index){
					createPLZLaenderArray(Index);
						return PLZLaenderArray;
					}
			
					public static String[][] get3DArrayPLZLaender(Context context){
						int PLZTab_Version;
						//fuelle Laender Array
						PLZTab_Version=cld.getPLZTabVer();

						int PLZVersion_Array = context.getResources().getIdentifier("VER" + PLZTab_Version + "_" + "country_options", "array",context.getPackageName());
						
						String[] aPLZ_Array = res.getStringArray(PLZVersion_Array);

						String[][] PLZ3DArray = new String[aPLZ_Array.length][3]; //Anzahl  der Position des Arrays nicht jeder eintrag zwei Sprachen
						String[] temp;
						
						for(int elem=0; elem < aPLZ_Array.length; elem++){

							temp = aPLZ_Array[elem].split(",");  //Trennung des Names nach dem Komma
							for(int splitted_elem=0;splitted_elem < temp.length; splitted_elem++){ //Iteration durch die length des temprereren arrays

								PLZ3DArray[elem][splitted_elem] = temp[splitted_elem];
							};
						};
						return PLZ3DArray;
					};
					
					
					public static String[][] get3DArrayPLZLaenderUhrenVersion(Context context,int PLZTab_Version){
						
						//fuelle Laender Array
						
						int PLZVersion_Array = context.getResources().getIdentifier("VER" + PLZTab_Version + "_" + "country_options", "array",context.getPackageName());
						
						String[] aPLZ_Array = res.getStringArray(PLZVersion_Array);

						String[][] PLZ3DArray = new String[aPLZ_Array.length][3]; //Anzahl  der Position des Arrays nicht jeder eintrag zwei Sprachen
						String[] temp;
						
						for(int elem=0; elem < aPLZ_Array.length; elem++){

							temp = aPLZ_Array[elem].split(",");  //Trennung des Names nach dem Komma
							for(int splitted_elem=0;splitted_elem < temp.length; splitted_elem++){ //Iteration durch die length des temprereren arrays

								PLZ3DArray[elem][splitted_elem] = temp[splitted_elem];
							};
						};
						return PLZ3DArray;
					};
	

	private static CldData cld = null;

	// getter für static Kontext and res
	public static Context getContext() {
		return context;
	}

	public static Resources getRes() {
		return res;
	}

	public void setNewNameDialog(String title, File extenDir) {

		final File CLDPATH = extenDir;
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		InputFilter filter = InputCheck.getInputFilter();

		final EditText newProjectName = new EditText(this); // input

		String text = "";
		// Löschen von .cld
		if (fileName != null && !fileName.isEmpty() && fileName.length() >= 4)
			text = fileName.substring(0, fileName.length() - 4);
		else
			fileName = text;
		newProjectName.setText(text);

		newProjectName.setFilters(new InputFilter[] { filter });

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this); // alert

		dialogBuilder.setView(newProjectName);
		dialogBuilder.setTitle(title);
		// ** OnClickListener for the Positive Button **//
		dialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String newFileName = newProjectName.getText().toString();
				((ViewGroup) newProjectName.getParent()).removeView(newProjectName);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				newFileName = InputCheck.addCldIfNotPresent(newFileName);

				renameFileAndHeadline(newFileName, CLDPATH);
			}
		});

		// ** OnClickListener for the Negative Button **//
		dialogBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
		});

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();

		// Positive button disabled until a valid name is entered
		Button bt = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		bt.setEnabled(false);

		// **Add Text changed listener to your EditText after creating the dialog
		// box**//
		addCheckContentListener(newProjectName, alertDialog, CLDPATH);

	}

	private void addCheckContentListener(final EditText newProjectName, final AlertDialog alertDialog,
			final File extFileDir) {

		newProjectName.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				if (s.length() == 0)
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void afterTextChanged(Editable s) {
				if (s.length() == 0)
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				else if (InputCheck.checkIfFileNameExists(s.toString(), extFileDir) != 0)
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				else
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

			}
		});
	}

	private void renameFileAndHeadline(String newFileName, File extenDir) {

		/// Rename Project*.cld
		final File CLDTOREAD = new File(extenDir, "read.cld");
		final File NEWFILENAME = new File(extenDir, newFileName);
		CLDTOREAD.renameTo(NEWFILENAME);
		fileName = newFileName;
		
		// Save new Filename in Shared Preferences
		SharedPreferences prefs = getSharedPreferences("com.example.pp60easypro", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("NEW_FILE_NAME", extenDir+"/"+fileName);
		edit.commit();
		
		setTextInfo(fileName);
		cld.setProjectName(fileName);
	}

	public static String getPLZLandFromIndex(Context context, Integer Index) {
		String PLZLandFromIndex = null;

		/*
		 * 2d. Dimension: 0: SpinnerElement 1: Index of Element
		 */
		String[][] PLZ3DArray = get3DArrayPLZLaender(context);

		for (int elem = 0; elem < PLZ3DArray.length; elem++) {
			if (Integer.parseInt(PLZ3DArray[elem][1]) == Index) {
				PLZLandFromIndex = PLZ3DArray[elem][0];
			}
		}
		return PLZLandFromIndex;
	}

	public static Integer getSelectionIndexFromPLZLand(Context context, String oldSelection) {
		Integer IndexFromPLZLand = null;

		/*
		 * 2d. Dimension: 0: SpinnerElement 1: Index of Element
		 */
		String[][] PLZ3DArray = get3DArrayPLZLaender(context);

		for (int elem = 0; elem < PLZ3DArray.length; elem++) {
			if (oldSelection.contains(PLZ3DArray[elem][0])) {
				IndexFromPLZLand = elem;
				break;
			}
		}
		return IndexFromPLZLand;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// cancel a running write task before destroying this activity
		if (sendNFCdata.getStatus() == AsyncTask.Status.RUNNING) {
			sendNFCdata.cancel(true);
			UserInterface.setcancelRestart(true);
		}

		this.onDestroy();
	}

	public static void setIsLongTextLanguage(float dpLength) {

		Context context = getContext();

		if (context.getResources().getConfiguration().locale.getCountry().equals("GR"))
			isLongTextLanguage = true;
		else
			isLongTextLanguage = false;

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

		if (displayMetrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
			isLongTextLanguage = true;
		}
	}

	public static Boolean getIsLongTextLanguage() {
		return isLongTextLanguage;
	}

	private void createAlertBuilderSend(final int Anweisung) {

		TextView customAlertBoxText;

		if (b_NFC_available == true) {
			NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
			// check if nfc enabled
			if (!(mAdapter.isEnabled())) {
				Toast.makeText(getApplicationContext(),
						"Please activate NFC and press Back to return to the application!", Toast.LENGTH_LONG).show();
				startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
			}
		} else if (b_NFC_available == false) {
			Toast.makeText(getApplicationContext(), "No NFC found", Toast.LENGTH_LONG).show();
		}

		newAlertdialog = new Dialog(this);
		newAlertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		newAlertdialog.setContentView(R.layout.custom_alert_dialog);

		customAlertBoxText = (TextView) newAlertdialog.findViewById(R.id.alerttextview);
		ImageButton imageButton = (ImageButton) newAlertdialog.findViewById(R.id.backbutton);

		switch (Anweisung) {
		case 0:
			customAlertBoxText.setText(getString(R.string.Read_NFC_msg));
			break;
		case 1:
			customAlertBoxText.setText(getString(R.string.Read_NFC_msg));
			break;
		default:
			break;
		}

		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newAlertdialog.dismiss();
			}
		});
		newAlertdialog.show();
	}

	/*
	 * **** Start Task to write to NFC *****
	 */

	private void startWriteTask() {

		if (sendNFCdata.getStatus() == AsyncTask.Status.PENDING) {

			// My AsyncTask/Timeout is not yet started, get going
			taskCanceler = new TaskCanceler(sendNFCdata);
			handler.postDelayed(taskCanceler, 10000); // timeout
			sendNFCdata.execute();
		} else if (sendNFCdata.getStatus() == AsyncTask.Status.RUNNING) {

			// My AsyncTask is currently doing work, cancel and restart
			sendNFCdata.cancel(true);
			sendNFCdata = new sendDatatoNFCTask();

			taskCanceler = new TaskCanceler(sendNFCdata);
			handler.postDelayed(taskCanceler, 10000); // timeout
			sendNFCdata.execute();

		} else if (sendNFCdata.getStatus() == (AsyncTask.Status.FINISHED)) {
			// My AsyncTask had been started and completed already
			sendNFCdata = new sendDatatoNFCTask();

			taskCanceler = new TaskCanceler(sendNFCdata);
			handler.postDelayed(taskCanceler, 10000); // timeout
			sendNFCdata.execute();
		}
	}

	private void create_Countdown(int startValue) {

		int j = 0;

		TextView tv_Timer = (TextView) nfcdialog.findViewById(R.id.Timer);

		for (int i = startValue; i >= 0; i--) {
			dialogCounter = new DialogCounter(nfcdialog, tv_Timer, i);
			counter_handler.postDelayed(dialogCounter, j);

			j += 1000;
		}
	}

	/*
	 * **** AsyncTask to write to NFC *****
	 */

	/**
	 * Writes the prepared data to the clock over NFC in the background and reports the result in
	 * onPostExecute. The Boolean status flags carry the outcome between the two.
	 */
	public class sendDatatoNFCTask extends AsyncTask<Void, Void, Void> {
		private Boolean connected = false;
		private Boolean write_successfull = false;
		private Boolean canceled = false;
		private Boolean connection_lost = false;
		byte[] response = { 0x01 };
		private Boolean read_successfull = false;
		private Boolean pw_setUnset = false;
		private Long threadTimeout;
		private Boolean bthreadTimeout = false;
		int[] TimeDate;
		Boolean cldValid = false;
		boolean checkCorrectAnswer = true;

		@Override
		/* ---- Function Send ---- */
		protected void onPreExecute() {
			connected = false;
			// Before the task is executed, we prepare the progress dialog
			nfcdialog.show(); // Show progress dialog
			nfcdialog.setContentView(R.layout.custom_dialog);
			nfcdialog.setMax(100);
			nfcdialog.setCanceledOnTouchOutside(false);
			nfcdialog.getWindow().setGravity(Gravity.CENTER);

			pgbar = (ProgressBar) nfcdialog.findViewById(R.id.progressBar);
			pgbar.setVisibility(View.VISIBLE);

			UserInterface.setcancelRestart(false);

			pgbar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.btnGradientStart),
					android.graphics.PorterDuff.Mode.MULTIPLY);

			CheckBox cB_erfolgreich = (CheckBox) nfcdialog.findViewById(R.id.checkBox_erfolgreich);

			cB_erfolgreich.setText(getString(R.string.write) + " " + getString(R.string.successfull));

			ImageButton nfcdialogbutton = (ImageButton) nfcdialog.findViewById(R.id.imageButton);
			TextView nfcdialog_text = (TextView) nfcdialog.findViewById(R.id.textView_NFC_Description);
			TextView nfcdialog_text_header = (TextView) nfcdialog.findViewById(R.id.textView_write_NFC);
			nfcdialog_text.setText(getResources().getString(R.string.Write_NFC_msg));
			nfcdialog_text_header.setText(getResources().getString(R.string.Write_NFC_Header));

			nfcdialogbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sendNFCdata.getStatus() == AsyncTask.Status.RUNNING) {
						sendNFCdata.cancel(true);
					}
					canceled = true;
					connected = false;
					nfcdialog.dismiss();
					notificationManager.cancelAll();
					if (dialogCanceler != null && success_handler !=null) {
						success_handler.removeCallbacks(dialogCanceler);
					}
					UserInterface.setcancelRestart(true);
				}
			});

			GetSystemInfoAnswer = null;

			createNotification();
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		protected Void doInBackground(Void... v) {
			try {

				while (canceled == false && write_successfull == false && connection_lost == false&& UserInterface.getcancelRestart()==false) {
					// Connect to NFC
					if (tag != null) {
						NfcV nfcV = NfcV.get(tag);
						if (nfcV != null) {
							try {
								nfcV.connect();
								GetSystemInfoAnswer = NFCCommands.SendGetSystemInfoCommandCustom(tag, dataDevice);
								connected = true;
							} catch (Exception e) {
								Log.e("TagWriting", e.toString());
							} finally {
								try {
									nfcV.close();
								} catch (Exception e) {
								}
							}
						}
					}
					// Start writing data
					if (GetSystemInfoAnswer != null) {
					
						Schreibdurchlaeufe++;
						UserInterface.UIProgress(MainActivity.this, nfcdialog);
						UserInterface.UIConnected(MainActivity.this, nfcdialog, true);

						if (Schreibdurchlaeufe <= 5) {
							String UhrTyp = null;
							long cpt = 0;
							long cpt1 = 0;

							// Default: all-zero password
							String[] PasswordBlock_total = { "00", "00", "00", "00" };

							if (getSC1813easy_nfc()) {
								PasswordBlock_total = Defines.nfc_EEPROM_PASSWORDS.SC1813;
								UhrTyp = "IHASTMC0";
							} else {
								if (CkgData.getClockName().replace(" ", "").equals("IHTERMC0")) {
									PasswordBlock_total = Defines.nfc_EEPROM_PASSWORDS.SC1810;
									UhrTyp = "IHTERMC0";
								}

								if (CkgData.getClockName().replace(" ", "").equals("IHTERMC2")) {
									PasswordBlock_total = Defines.nfc_EEPROM_PASSWORDS.SC1820;
									UhrTyp = "IHTERMC2";
								}

								if (CkgData.getClockName().replace(" ", "").equals("IHASTMC1")) {
									PasswordBlock_total = Defines.nfc_EEPROM_PASSWORDS.SC1814;
									UhrTyp = "IHASTMC1";
								}

								if (CkgData.getClockName().replace(" ", "").equals("IHASTMC2")) {
									PasswordBlock_total = Defines.nfc_EEPROM_PASSWORDS.SC1824;
									UhrTyp = "IHASTMC2";
								}
							}

							String valueBlock1 = PasswordBlock_total[0];
							String valueBlock2 = PasswordBlock_total[1];
							String valueBlock3 = PasswordBlock_total[2];
							String valueBlock4 = PasswordBlock_total[3];

							String valueBlockTotal = "";
							byte[] valueBlockWrite = null;

							valueBlockTotal = "";
							valueBlockWrite = Helper.ConvertStringToHexBytes(valueBlockTotal + valueBlock1 + valueBlock2);
							PasswordData[0] = valueBlockWrite[0];
							PasswordData[1] = valueBlockWrite[1];

							valueBlockTotal = "";
							valueBlockWrite = Helper.ConvertStringToHexBytes(valueBlockTotal + valueBlock3 + valueBlock4);
							PasswordData[2] = valueBlockWrite[0];
							PasswordData[3] = valueBlockWrite[1];

							PresentPasswordCommandAnswer = null;

							while ((PresentPasswordCommandAnswer == null || PresentPasswordCommandAnswer[0] == 1)
									&& cpt <= 10) {
								PresentPasswordCommandAnswer = NFCCommands.SendPresentPasswordCommand(tag,
										PasswordNumber,
										PasswordData, dataDevice);
								cpt++;
							}

							long App_ms = SystemClock.currentThreadTimeMillis();

							while ((App_ms + 50 > SystemClock.currentThreadTimeMillis())) {

							}

							if(PresentPasswordCommandAnswer[0] == 0){

								if (UhrTyp.compareTo("IHASTMC0") == 0) {

									UserInterface.UIUhrenTyp(MainActivity.this, nfcdialog, UhrTyp);

									writeSC1813();

								} else if ((UhrTyp.compareTo("IHTERMC0") == 0) || (UhrTyp.compareTo("IHTERMC2") == 0)
										|| (UhrTyp.compareTo("IHASTMC1") == 0) || (UhrTyp.compareTo("IHASTMC2") == 0)) {

									UserInterface.UIUhrenTyp(MainActivity.this, nfcdialog, UhrTyp);

									writeSC18XX();
								}

							}else{
								// password not accepted: check the config word of the tag
								byte[] startAddress = new byte[2];
								startAddress[0] = 0x00;
								startAddress[1] = 0x1B;
								byte[] Config_SWVer_PLZTabVer = new byte[4];

								// Read Config Word
								// Read Single Block
								byte[] temp = null;
								int incrementAddressStart0 = startAddress[0];
								int incrementAddressStart1 = startAddress[1];

								while (temp == null || (temp[0] == 0x01 && cpt1 <= 2)) {
									temp = NFCCommands.SendReadSingleBlockCommand(tag, new byte[] { (byte) incrementAddressStart0, (byte) incrementAddressStart1 }, dataDevice);
									cpt1++;
								}

								// Access Successfull ?
								if (temp[0] == 0x00) {
									// All received data will be stored in buffer
								} else {
									connected = false;
									connection_lost = true;
								}

								// Copy the four data bytes, 0xFF on read error
								for (int i = 1; i <= 4; i++) {
									if (temp[0] == 0)
										Config_SWVer_PLZTabVer[i - 1] = temp[i];
									else
										Config_SWVer_PLZTabVer[i - 1] = (byte) 0xFF;
								}

								// Determine Config
								// Word
								int ConfigWord_read = 0x0000;
								ConfigWord_read = ((Config_SWVer_PLZTabVer[1] << 8) | Config_SWVer_PLZTabVer[0]);

								// Valid CLD?
								if (ConfigWord_read == 0x20C && getSC1813easy_nfc()) {
									cldValid = true;

									writeSC1813();

								} else {
									write_successfull = false;
									connected = false;
									connection_lost = true;
								}
							}
						}
						else{	
							UserInterface.setcancelRestart(true);
							if (taskCanceler != null && handler != null) {
								handler.removeCallbacks(taskCanceler);
							}
						}
					}
				}

				if (connection_lost) {
					canceled = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		private void publishProgress(int i) {
		}


    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      String FehlerCode;
      if (taskCanceler != null && handler!= null){
         handler.removeCallbacks(taskCanceler);
      }

      if(!canceled)
        {
        if (nfcdialog.isShowing() && connected)
	  {   
          if (write_successfull)
	    {
	    Schreibdurchlaeufe = 0;
	    
	    pgbar  = (ProgressBar) nfcdialog.findViewById(R.id.progressBar);
            pgbar.setVisibility(View.INVISIBLE);
            
	    UserInterface.UISuccess(MainActivity.this, nfcdialog, getString(R.string.write));
            CreateSuccessDialog(); // zeigt Erfolgsmeldung an, die sich nach 5 Sekunden automatisch schließt
            dialogCanceler = new DialogCanceler(nfcdialog);
            success_handler.postDelayed(dialogCanceler, 5000); //Wartezeit für Dialog auf 5 Sekunden
            create_Countdown(5);
	    }

          else
            {
            FehlerCode = "Senden Fehler"; //Connection to Card failed
	    CreateFailureDialog(FehlerCode);
            }
          connected = false;
	}
    
        else
          {
          FehlerCode = "Senden Fehler"; //Card out of range
	  CreateFailureDialog(FehlerCode);
          }

      }//Close if(!canceled)
      
      else if(canceled && connection_lost && !pw_setUnset && cldValid)
      {
	FehlerCode = "Senden Fehler"; //Connection lost
	CreateFailureDialog(FehlerCode);
      }
      else if(pw_setUnset)
      {
	FehlerCode = "PW"; //Clock secured by password
	CreateFailureDialog(FehlerCode);
      }
      else if(!cldValid) 
      {
	FehlerCode = "Falscher Uhrentyp"; //Wrong clock type
	CreateFailureDialog(FehlerCode);
      }
      else
      {
	  nfcdialog.dismiss();
      }

      sendNFCdata.cancel(true);
      notificationManager.cancelAll();

    }

  protected void writeSC1813() {  //SC18er
    long CmdExeu_cpt = 0;

    publishProgress(0);

    byte[] startAddress = new byte[2];

    startAddress[0] = 0x00;
    startAddress[1] = 0x10;
    byte[] FinalResponse = ReadSingleBlock(startAddress);
    
    long App_ms = SystemClock.currentThreadTimeMillis();

    //warte 50 ms
    while (50+App_ms > SystemClock.currentThreadTimeMillis()){;}

    //hole Konfigurationsblock mit SW-Version und PLZ-Tabellenversion
    startAddress = new byte[2];

    startAddress[0] = 0x00;
    startAddress[1] = (byte) 0x1B;
    
    byte Config_SWVer_PLZTabVer[] ;
    
    Config_SWVer_PLZTabVer = ReadSingleBlock(startAddress);
    
    App_ms = SystemClock.currentThreadTimeMillis();

    //warte 50 ms
    while (50+App_ms > SystemClock.currentThreadTimeMillis()){;}

    startAddress = new byte[2];

    startAddress[0] = 0x00;
    startAddress[1] = (byte) 0x20;
      
    byte[] Read_PW_Protect = ReadSingleBlock(startAddress); //Lese von Block 0x20 (Passwort Block)
    
    App_ms = SystemClock.currentThreadTimeMillis();

    //warte 50 ms
    while (50+App_ms > SystemClock.currentThreadTimeMillis()){;}
    
    if(Read_PW_Protect[0] == 0x01) //Dann ist die Karte unzugänglich, da Passwort auf der Karte gesetzt ist
    {
      pw_setUnset = true;
      write_successfull = false; //Es kann nicht geschrieben werden
      connected = false; 
      connection_lost = true; //Da die Verbindung nicht erfolgreich hergestellt werden konnte setze sie auf connection lost true
    }
	
	cldValid = true;

    if (FinalResponse[0] == FinalResponse[1] && !pw_setUnset && !connection_lost) {
      int NBByteToWrite = data.length;

      if (!SC18_easy)
      {
	  while (!(NBByteToWrite % 4 == 0)) {
	    NBByteToWrite++;
	  }

      } else if (SC18_easy) //bei EH@SY wird immer bis Byte 107 geschrieben unabhängig von den Daten
      {
	  NBByteToWrite = 107;  //zu beschreibende Daten ergeben 107 Bytes
	  while (!(NBByteToWrite % 4 == 0)) {
	    NBByteToWrite++;
	  }

      }

      byte[] fullByteArrayToWrite = new byte[NBByteToWrite];

      for (int j = 0; j < NBByteToWrite; j++) {

	if (j < data.length) {
	  fullByteArrayToWrite[j] = data[j];
	} 
	else {
	  fullByteArrayToWrite[j] = (byte) 0xFF; // default value
	}
      }

      startAddress = new byte[2];

      startAddress[0] = 0x00;
      startAddress[1] = (byte) 0x11;
      int intAddress2Write = Helper.Convert2bytesHexaFormatToInt(startAddress);

      int i = 68;
      byte[] bytAddress = Helper.ConvertIntTo2bytesHexaFormat(intAddress2Write);
      
      while (i < NBByteToWrite) {

	int incrementAddressStart0 = bytAddress[0];
	int incrementAddressStart1 = bytAddress[1];

	intAddress2Write++;   //Modifizierung der Zieladresse der Daten
	bytAddress = Helper.ConvertIntTo2bytesHexaFormat(intAddress2Write);
        
        response[0] = 1;   //erzwingt mindestens einen Schreibversuch
        
	for (; (response[0] == 1) && (CmdExeu_cpt <= 2); CmdExeu_cpt++) { //Wiederholen, solange Response nicht ok

	  response = NFCCommands.SendWriteSingleBlockCommand(tag, 
					          new byte[] { (byte) incrementAddressStart0, (byte) incrementAddressStart1 }, 
						  new byte[] { fullByteArrayToWrite[i], fullByteArrayToWrite[i + 1], 
						  fullByteArrayToWrite[i + 2], fullByteArrayToWrite[i + 3] 
					    }, dataDevice);
	}

	CmdExeu_cpt = 0;
	publishProgress(i / (NBByteToWrite / 100));

	if (response[0] == (byte) 0) {
	  write_successfull = true;
	  connected = true;
	} 

	else {
	  write_successfull = false;
	  connected = false;
	  connection_lost = true;
	  UserInterface.UIConnected(MainActivity.this, nfcdialog, false);
	  break;

	}

	i = i + 4;   //Es wird immer in Blöcken zu je 4 Bytes geschrieben
      }  //While end
                         
       //********************************************************   Schreiben der Konfigurationsparametern je nach Uhr  *************************************************************** 
      
      // Variablen Zuordnen
      int PLZ_version = Integer.parseInt(getString(R.string.PLZTabVer));

      int PLZTabVer = Config_SWVer_PLZTabVer[3]; //PLZTabVer. der Uhr wird ausgelesen
      int uSCSWVer = Config_SWVer_PLZTabVer[2]; //uSC SW Version wird ausgelesen

      byte[] ByteArray = new byte[0];
      
      //Stelle fest ob die PLZ-Tabelle der Uhr von der PLZ-Tabelle der App abweicht
if (PLZTabVer != Byte.parseByte(String.valueOf(PLZ_version)) && !connection_lost && write_successfull){
	  
	int[] options_txt = cld.getOptions();
	int sw = 0;
	
	switch (options_txt[6])
        {    
            case 0:  	sw = 1;
	    break;
            case 1:  	sw = 2;
	    break;
            case 2:  	sw = 3;
	    break;
            case 3:  	sw = 0;
	    break;
        } 
	
	boolean Fehlerkorrektur_notwendig = false;
	if(uSCSWVer < 15 && fullByteArrayToWrite[68] == 0)
	{
	  byte[] temp_koordinaten;
	// prüfe ob Astrokorrektur notwendig ist, prüfe ob in diesem Land notwendig
	switch (options_txt[1]) {	
          case 7:
	      switch (options_txt[2]) {	
                case 37:  // Korrektur "38"
	          Fehlerkorrektur_notwendig = true;
	          temp_koordinaten = AstroKorrekturVersion1To15("38");
	          
		  fullByteArrayToWrite[68] = (byte)0x01;
		  fullByteArrayToWrite[69] = temp_koordinaten[0];
		  fullByteArrayToWrite[70] = temp_koordinaten[1];
		  fullByteArrayToWrite[71] = temp_koordinaten[2];
		  fullByteArrayToWrite[72] = 00;
		  
	            break;
                case 34:  //Korrektur "35"
	         Fehlerkorrektur_notwendig = true;
                  temp_koordinaten = AstroKorrekturVersion1To15("35");
    
		  fullByteArrayToWrite[68] = (byte)0x01;
		  fullByteArrayToWrite[69] = temp_koordinaten[0];
		  fullByteArrayToWrite[70] = temp_koordinaten[1];
		  fullByteArrayToWrite[71] = temp_koordinaten[2];
		  fullByteArrayToWrite[72] = 00;
	            break;
	      }
            break; 
          case 20:
	      switch (options_txt[2]) {	
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
	         Fehlerkorrektur_notwendig = true;
	      
                  String String_PLZ2Find = String.valueOf(options_txt[2]+21);
                  temp_koordinaten =AstroKorrekturVersion1To15(String_PLZ2Find);
                  
		  fullByteArrayToWrite[68] = (byte)0x01;
		  fullByteArrayToWrite[69] = temp_koordinaten[0];
		  fullByteArrayToWrite[70] = temp_koordinaten[1];
		  fullByteArrayToWrite[71] = temp_koordinaten[2];
		  fullByteArrayToWrite[72] = (byte)(0xFE); 
		  
	          break;
                case 62:  //Korrektur "83"
                  Fehlerkorrektur_notwendig = true;
		  temp_koordinaten = AstroKorrekturVersion1To15("83");
		  
		  fullByteArrayToWrite[68] = (byte)0x01;
		  fullByteArrayToWrite[69] = (byte)0x25;
		  fullByteArrayToWrite[70] = (byte)0xF8;
		  fullByteArrayToWrite[71] = (byte)0xFF;
                  fullByteArrayToWrite[72] = temp_koordinaten[3];
	            break;
	      }
	   break;
	}
	   
	 ByteArray = new byte[]{fullByteArrayToWrite[68], fullByteArrayToWrite[69], fullByteArrayToWrite[70], fullByteArrayToWrite[71], fullByteArrayToWrite[72], (byte) sw};  
	}

	  else if(uSCSWVer == 15) 
	 {PLZTabVer = PLZTabVer +1;
	 }
	 //falls keine Korrektur notwendig
if ((!Fehlerkorrektur_notwendig)){ 
  if (PLZTabVer == PLZ_version || options_txt[0] != 0)
  {	
	      int temp_laengengrad =  options_txt[4];
	      int temp_breitengrad = options_txt[3];
	      int temp_gmt =   Math.abs(options_txt[5]);
	      
  	      if (options_txt[8] == 1){ 
  		temp_laengengrad = -1* temp_laengengrad;   
	      }
		
	      if (options_txt[7]== 1){
		temp_breitengrad = -1 * temp_breitengrad;
	      }
	      
	      if (options_txt[11]== 1){
		temp_gmt =  -1 * temp_gmt;
	      }
	      
	      ByteArray = new byte[]{(byte)(1), (byte)(temp_breitengrad), (byte)(temp_laengengrad & 0x00FF), (byte)((temp_laengengrad >> 8) & 0x00FF), (byte)(temp_gmt), (byte)sw};
  }

  else{
    //suche die PLZ der App in den Listen der PLZ-Tabellenversion der Uhr
    int temp_laengengrad = options_txt[4];
    int temp_breitengrad = options_txt[3];
    int temp_gmt =   Math.abs(options_txt[5]);
    int temp_Land_Koor_GPS;
    
      //suche das übertragene Land "gewählte Land" in den PLZ 3D array
    String[][] PLZ3DArray = get3DArrayPLZLaenderUhrenVersion(context, PLZTabVer);
    String[] LaenderListeAPP = getPLZLaendernArray(0);
    String gewaehltesLand = LaenderListeAPP[options_txt[1]];
    int PLZTab_Version_Uhr = PLZTabVer;
    int PLTTab_Version_APP = PLZ_version;
    
    for (int SchleifeUhr = 0; SchleifeUhr < PLZ3DArray.length; SchleifeUhr++){
    
	if (gewaehltesLand.equals(PLZ3DArray[SchleifeUhr][0]))
	{
	  int neuesLandFuerUebertragung = SchleifeUhr;
	  
	  // hole Liste bzgl. GPS Version der Uhr
    	  String PLZStaedteName_Uhr = "VER" + PLZTab_Version_Uhr + "_GPS_" + "plz" + neuesLandFuerUebertragung;
	  int PLZname = context.getResources().getIdentifier(PLZStaedteName_Uhr, "array", context.getPackageName());
	  
	  String PLZStaedteName_GMT_Uhr = "VER" + PLZTab_Version_Uhr + "_GPS_" + "gmt" + neuesLandFuerUebertragung;
	  int PLZGMT = context.getResources().getIdentifier(PLZStaedteName_GMT_Uhr, "array", context.getPackageName());
	  
	  String PLZStaedteName_Treffer_Uhr = "VER" + PLZTab_Version_Uhr + "_GPS_" + "treffer" + neuesLandFuerUebertragung;
	  int PLZTreffer = context.getResources().getIdentifier(PLZStaedteName_Treffer_Uhr, "array", context.getPackageName());
	  
	  String[] PLZListeUhr = res.getStringArray(PLZname);
	  int[] plz_GMTUHR = res.getIntArray(PLZGMT);
	  int[] plz_TrefferUHR = res.getIntArray(PLZTreffer);
	  
    	  //hole PLZ Tabellen der APP als Referenzliste Version
    	  String PLZStaedteName = "VER" + PLTTab_Version_APP + "_GPS_" + "plz" + options_txt[1];
	  PLZname = context.getResources().getIdentifier(PLZStaedteName, "array", context.getPackageName());
	  //Im Array GMT steht die Greenwichzeit
      	  String PLZStaedteName_GMT = "VER" + PLTTab_Version_APP + "_GPS_" + "gmt" + options_txt[1];
	  context.getResources().getIdentifier(PLZStaedteName_GMT, "array", context.getPackageName());
	  
	  String PLZStaedteName_Treffer = "VER" + PLTTab_Version_APP + "_GPS_" + "treffer" + options_txt[1];
	  context.getResources().getIdentifier(PLZStaedteName_Treffer, "array", context.getPackageName());
	  
      	  String[] PLZListeAPP = res.getStringArray(PLZname);
	  String gewaehltePLZ = PLZListeAPP[options_txt[2]];
	  
	  for (int PLZSchleife = 0; PLZSchleife < PLZListeUhr.length; PLZSchleife++){
	
	    if (gewaehltePLZ.equals(PLZListeUhr[PLZSchleife]))
	    {
	      PLZTreffer = plz_TrefferUHR[PLZSchleife] - 1;
	      PLZGMT = plz_GMTUHR[PLZSchleife];
	      
	      ByteArray = new byte[]{(byte)(0x00), (byte)(neuesLandFuerUebertragung) , (byte)(PLZTreffer & 0x00FF), (byte)((PLZTreffer >> 8) & 0x00FF),  (byte)(PLZGMT), (byte)sw} ;
	      
	    SchleifeUhr = PLZ3DArray.length;
	    PLZSchleife = PLZListeUhr.length;
	      
	    }
    	    else //sende Koordinaten
    	    {
      	      temp_laengengrad = options_txt[4];
	      temp_breitengrad = options_txt[3];
	      temp_gmt =   Math.abs(options_txt[5]);  
	      
	      temp_Land_Koor_GPS = options_txt[0];
	      if (temp_Land_Koor_GPS == 0){ temp_Land_Koor_GPS = 1;}
	
  	      if (options_txt[8] == 1){ 
  		temp_laengengrad = -1* temp_laengengrad;   
	      }
		
	      if (options_txt[7]== 1){
		temp_breitengrad = -1 * temp_breitengrad;
	      }
	      
	      if (options_txt[11]== 1){
		temp_gmt =  -1 * temp_gmt;
	      }
	      
      	      ByteArray = new byte[]{(byte)(temp_Land_Koor_GPS), (byte)(temp_breitengrad), (byte)(temp_laengengrad & 0x00FF), (byte)((temp_laengengrad >> 8) & 0x00FF), (byte)(temp_gmt), (byte)sw};
	    }
    }// Schleife gewählte PLZ Uhr Ende
	    
    }
    else //sende Koordinaten
    {
      	      temp_laengengrad = options_txt[4];
	      temp_breitengrad = options_txt[3];
	      temp_gmt =   Math.abs(options_txt[5]);  
	      
	      temp_Land_Koor_GPS = options_txt[0];
	      if (temp_Land_Koor_GPS == 0){ temp_Land_Koor_GPS = 1;}
	
  	      if (options_txt[8] == 1){ 
  		temp_laengengrad = -1* temp_laengengrad;   
	      }
		
	      if (options_txt[7]== 1){
		temp_breitengrad = -1 * temp_breitengrad;
	      }
	      
	      if (options_txt[11]== 1){
		temp_gmt =  -1 * temp_gmt;
	      }
	      
      	      ByteArray = new byte[]{(byte)(temp_Land_Koor_GPS), (byte)(temp_breitengrad), (byte)(temp_laengengrad & 0x00FF), (byte)((temp_laengengrad >> 8) & 0x00FF), (byte)(temp_gmt), (byte)sw};
    }
      
    }//Schleife gewählte Land Uhr Ende 
  
    }//ENDE wenn PLZ Uhr Version ungleich
}//end if fehlerkorrektur

int checksumm = GenerateChecksumCRC16(ByteArray, 0, ByteArray.length);

byte[]ByteArrayToWrite = new byte[]{ByteArray[0], ByteArray[1], ByteArray[2], ByteArray[3], ByteArray[4], ByteArray[5], (byte)(checksumm & 0x00FF), (byte)((checksumm >> 8)&0x00FF)};

startAddress = new byte[2];

startAddress[0] = 0x00;
startAddress[1] = (byte) 0x11;

WriteMultipleBlock(startAddress, 2, ByteArrayToWrite);

}  //Ende "if" zur PLZ Übertragung

if(!connection_lost && write_successfull){

//Datum und Zeit
  TimeDate = getSystemTime();
  
byte[] ByteArray1 = {(byte)TimeDate[3],(byte)TimeDate[4],(byte)TimeDate[5], (byte)((TimeDate[0])-2000), (byte)TimeDate[1], (byte)TimeDate[2]};
int checksumm = GenerateChecksumCRC16(ByteArray1, 0, ByteArray1.length);
	
byte[]ByteArrayToWrite = new byte[]{(byte)TimeDate[3],(byte)TimeDate[4],(byte)TimeDate[5], (byte)((TimeDate[0])-2000), (byte)TimeDate[1], (byte)TimeDate[2], (byte)(checksumm & 0x00FF), (byte)((checksumm >> 8)&0x00FF)};

startAddress = new byte[2];
startAddress[0] = 0x00;
startAddress[1] = (byte) 0x15;

WriteMultipleBlock(startAddress, 2, ByteArrayToWrite);

}  //Ende "if" zur Übertragung der ZeitDatum

//Zeit und Datum Ende

if(!connection_lost && write_successfull)
{
  if (SC18_easy){startAddress = new byte[2];
		startAddress[0] = 0x00;
		startAddress[1] = 0x10;
		}
		
cmd_WS = 0x00;  

switch (cld.getOptions()[9])
        {    
            case 1:  cmd_WS = 0x04;
	    break;
            case 2:  cmd_WS = 0x08;
	    break;
            case 3:  cmd_WS = 0x0C;
	    break;
            case 4:  cmd_WS = 0x02;
	    break;
            case 5:  cmd_WS = 0x06;
	    break;
            case 6:  cmd_WS = 0x0A;
	    break;
            case 7:  cmd_WS = 0x0E;
	    break;
        }
	
cmd_WS += 1;
cmd_app = FinalResponse[1]+1; 
cmd_sc =  FinalResponse[0];	

byte[]ByteArrayToWrite =    new byte[]{(byte) (cmd_sc), (byte) (cmd_app), (byte)(cmd_WS & 0x00FF), (byte)((cmd_WS >> 7)&0x00FF)};

WriteMultipleBlock(startAddress, 1, ByteArrayToWrite);
}

} 
}

		/**
		 * writeSC18XX Writes the Data to the Clock's EEPROM
		 */
		protected void writeSC18XX() {

			int i;
			long cpt = 0;
			int command = 1;
			byte[] ByteArrayToWrite, Bytes2Write, bytAddress, ByteArray;

			// Shows the progressbar
			publishProgress(0);
			// Expand the Array to a multiple of 4
			int NBByteToWrite = data.length;

			while ((NBByteToWrite % 4) != 0) {
				NBByteToWrite = NBByteToWrite + 1;
			}

			byte[] fullByteArrayToWrite = new byte[NBByteToWrite];

			for (int j = 0; j <= NBByteToWrite - 1; j++) {
				if (j < data.length) {
					fullByteArrayToWrite[j] = data[j];
				} else {
					fullByteArrayToWrite[j] = (byte) 0xFF;
				}
			}

			int intAddressStart = 0;
			byte[] startAddress = new byte[2];
			startAddress[0] = (byte) (intAddressStart >> 8);
			startAddress[1] = (byte) (intAddressStart);
			byte[] Read_EEPROM = ReadMultipleBlock(startAddress, 16);

			
			long App_ms = SystemClock.currentThreadTimeMillis();
			
			// Busy wait 50 ms of thread time
			while ((50 + App_ms) > SystemClock.currentThreadTimeMillis()) {}
			
			
			// Basisdaten auslesen
			int i_HEADER_LENGTH = ((int) Read_EEPROM[1] << 8)
					| (int) Read_EEPROM[0];
			int uSCSWVer = (int) Read_EEPROM[3];
			int PLZTabVer = (int) Read_EEPROM[4];
			int UhrenspracheVer = (int) Read_EEPROM[5];
			int PIN_Code_Aktiviert = Read_EEPROM[6] & 0x01;

			// Bitfield auslesen
			int Uhren_BASIS = (int) Read_EEPROM[49];
			int cmd_request_no = (int) Read_EEPROM[8];
			int cmd_no = (int) Read_EEPROM[9];
			int i_ADDRESS_DATE_TIME = (int) Read_EEPROM[56];

			cldValid = true;

			if (PIN_Code_Aktiviert == 1) {
				pw_setUnset = true;
				write_successfull = false;
				connected = false;
				connection_lost = true;

			} else {
				// Check if the command number are equals, otherwise there is an
				// error
				if (cmd_request_no != cmd_no) {
					write_successfull = false;
					connected = false;
					connection_lost = true;
				} else {

					// Daten Schreiben, Neue Versionsdaten schreiben
					ByteArrayToWrite = new byte[4];
					startAddress = new byte[2];
					startAddress[0] = (byte) (1 >> 8);
					startAddress[1] = (byte) (1);
					Bytes2Write = new byte[4];
					Bytes2Write[0] = (byte) PLZTabVer;
					Bytes2Write[1] = (byte) UhrenspracheVer;
					Bytes2Write[2] = Read_EEPROM[6];
					Bytes2Write[3] = (byte) 0x0;
					WriteMultipleBlock(startAddress, 1, Bytes2Write);

					// Get the Data of the String
					ByteArray = new byte[4];

					ByteArray[0] = Read_EEPROM[61];
					ByteArray[1] = Read_EEPROM[60];
					ByteArray[2] = fullByteArrayToWrite[62];
					ByteArray[3] = fullByteArrayToWrite[63];
					// Then write the data

					ByteArrayToWrite = new byte[4];
					ByteArrayToWrite[0] = ByteArray[0];
					ByteArrayToWrite[1] = ByteArray[1];
					ByteArrayToWrite[2] = ByteArray[2];
					ByteArrayToWrite[3] = ByteArray[3];
					startAddress = new byte[2];
					startAddress[0] = (byte) (15 >> 8);
					startAddress[1] = (byte) (15);
					WriteMultipleBlock(startAddress, ByteArrayToWrite);

					// Now write the remaining data block by block

					if ((write_successfull) && (connected) && (!connection_lost)) {

						int volles_schreiben = NBByteToWrite;
						int schreiben_bis = volles_schreiben;
						int temp_schreiben_bis = UserInterface.NFC_ReadWrite_Limit(tag, dataDevice);

						if (temp_schreiben_bis < volles_schreiben) {
							schreiben_bis = temp_schreiben_bis;
						}

						if (itemListAdapter.getGroupCount() != 0) {
							if (schreiben_bis < (64 + ((itemListAdapter
									.getGroupCount()) * 8))) {
								schreiben_bis = 64
										+ ((itemListAdapter.getGroupCount()) * 8);
							}

						}

						// Send Data

						intAddressStart = 16;
						startAddress = new byte[2];
						startAddress[0] = (byte) (intAddressStart >> 8);
						startAddress[1] = (byte) (intAddressStart);
						int intAddress2Write = Helper
								.Convert2bytesHexaFormatToInt(startAddress);
						bytAddress = Helper
								.ConvertIntTo2bytesHexaFormat(intAddress2Write);
						int error_counter = 0;
						for (i = 64; i <= schreiben_bis - 1; i = i + 4) {

							bytAddress = Helper
								.ConvertIntTo2bytesHexaFormat(intAddress2Write);

							ByteArray[0] = bytAddress[0];
							ByteArray[1] = bytAddress[1];
							intAddress2Write = intAddress2Write + 1;
							response[0] = (byte) 1;
							while ((response[0] == (byte) 0x01) && (cpt <= 2)) {
								response = NFCCommands.SendWriteSingleBlockCommand(tag,
										new byte[] { ByteArray[0], ByteArray[1] }, new byte[] {
												fullByteArrayToWrite[i],
												fullByteArrayToWrite[i + 1],
												fullByteArrayToWrite[i + 2],
												fullByteArrayToWrite[i + 3] },
										dataDevice);

								cpt++;

							}
							cpt = 0;

							publishProgress(i / (NBByteToWrite / 100));
							if (response[0] == (byte) 0x00) {
								write_successfull = true;
								connected = true;
								error_counter = 0;
								connection_lost = false;
							} else {
								write_successfull = false;
								connected = false;
								connection_lost = true;
								error_counter = error_counter + 1;
								
								intAddress2Write = intAddress2Write - 1;
								resendPassword();
								waitms(100);
								if (error_counter >= 5) {
									UserInterface.UIConnected(MainActivity.this, nfcdialog, false);
									break;
								}
								if ((i) == 0) {
									i = 0;
								} else {
									i = i - 4;
								}
							}
						}
					}

					else {
						Log.d("Fehler", "Fehler");
					}

					int[] options_txt = cld.getOptions();

					int checkboxen = options_txt[9];
					Boolean PLZ_gefunden = false;
					if ((write_successfull) && (connected)
							&& (!connection_lost)) {

						if ((CkgData.getClockName().replace(" ", "").equals("IHASTMC1")) || (CkgData.getClockName().replace(" ", "").equals("IHASTMC2"))) {

							int sw = 0;
							byte[] PLZKorrodinaten_Array = new byte[0];
							if ((checkboxen & 0x1) == 0x1) {
								command = command | 4;
							}
							if (((checkboxen >> 1) & 0x1) == 0x1) {
								command = command | 8;
							}
							if (((checkboxen >> 2) & 0x1) == 0x1) {
								command = command | 2;
							}
							if (((checkboxen >> 3) & 0x1) == 0x1) {
								command = command | 16;
							}

							switch (options_txt[6]) {
							case 0:
								sw = 1;
								break;
							case 1:
								sw = 2;
								break;
							case 2:
								sw = 3;
								break;
							case 3:
								sw = 0;
								break;
							default:
								break;
							}


							boolean Fehlerkorrektur_notwendig = false;

							if ((uSCSWVer < 9)
									&& (fullByteArrayToWrite[12] == (byte) 0x00)) {
								byte[] temp_koordinaten = new byte[11];
								switch (options_txt[1]) {
								case 7:
									switch (options_txt[2]) {
									case 34:
										Fehlerkorrektur_notwendig = true;
										temp_koordinaten = AstroKorrekturVersion1To15("35");
										fullByteArrayToWrite[12] = (byte) 0x01;
										fullByteArrayToWrite[13] = temp_koordinaten[0];
										fullByteArrayToWrite[14] = temp_koordinaten[1];
										fullByteArrayToWrite[15] = temp_koordinaten[2];
										fullByteArrayToWrite[16] = (byte) 0x00;
										break;

									case 37:
										Fehlerkorrektur_notwendig = true;
										temp_koordinaten = AstroKorrekturVersion1To15("38");
										fullByteArrayToWrite[12] = (byte) 0x01;
										fullByteArrayToWrite[13] = temp_koordinaten[0];
										fullByteArrayToWrite[14] = temp_koordinaten[1];
										fullByteArrayToWrite[15] = temp_koordinaten[2];
										fullByteArrayToWrite[16] = (byte) 0x00;
										break;
									default:
										break;
									}
									break;
								case 20:
									switch (options_txt[2]) {
									case 62:
										Fehlerkorrektur_notwendig = true;
										temp_koordinaten = AstroKorrekturVersion1To15("83");
										fullByteArrayToWrite[12] = (byte) 0x01;
										fullByteArrayToWrite[13] = (byte) 37;
										fullByteArrayToWrite[14] = (byte) -8;
										fullByteArrayToWrite[15] = (byte) -1;
										fullByteArrayToWrite[16] = temp_koordinaten[3];
										break;

									case 74:
									case 75:
									case 76:
									case 77:
									case 78:
										Fehlerkorrektur_notwendig = true;
										String plzString = String.valueOf(options_txt[2] + 21);
										temp_koordinaten = AstroKorrekturVersion1To15(plzString);
										fullByteArrayToWrite[12] = (byte) 0x01;
										fullByteArrayToWrite[13] = temp_koordinaten[0];
										fullByteArrayToWrite[14] = temp_koordinaten[1];
										fullByteArrayToWrite[15] = temp_koordinaten[2];
										fullByteArrayToWrite[16] = (byte) -2;
										break;
									default:
										break;
									}
									break;
								default:
									break;
								}
								PLZKorrodinaten_Array = new byte[5];
								PLZKorrodinaten_Array[0] = fullByteArrayToWrite[12];
								PLZKorrodinaten_Array[1] = fullByteArrayToWrite[13];
								PLZKorrodinaten_Array[2] = fullByteArrayToWrite[14];
								PLZKorrodinaten_Array[3] = fullByteArrayToWrite[15];
								PLZKorrodinaten_Array[4] = fullByteArrayToWrite[16];

							} else if (uSCSWVer == 9) {
								PLZTabVer++;
							}
							if (!Fehlerkorrektur_notwendig) {
								String NamePLZ = "";
								int PLZTab_Version_Uhr = PLZTabVer;
								int PLTTab_Version_APP = Integer.parseInt(getString(R.string.PLZTabVer));

								// PLZTabelle
								if (PLZTabVer == Byte.parseByte(String.valueOf(PLTTab_Version_APP))) {
									PLZKorrodinaten_Array = new byte[5];
									PLZKorrodinaten_Array[0] = fullByteArrayToWrite[12];
									PLZKorrodinaten_Array[1] = fullByteArrayToWrite[13];
									PLZKorrodinaten_Array[2] = fullByteArrayToWrite[14];
									PLZKorrodinaten_Array[3] = fullByteArrayToWrite[15];
									PLZKorrodinaten_Array[4] = fullByteArrayToWrite[16];
									
								} else {
									
									if (PLZTabVer != PLTTab_Version_APP) {

										if (options_txt[0] == 0) {
											
											String[][] PLZ3DArray_Version_Uhr;

											int SchleifeUhr;

											
											PLZ3DArray_Version_Uhr = get3DArrayPLZLaenderUhrenVersion(context, PLZTab_Version_Uhr);
											String[] LaenderListeAPP = getPLZLaendernArray(0);
											String gewaehltesLand = LaenderListeAPP[options_txt[1]];
											int neuesLandFuerUebertragung = 0;
											for (SchleifeUhr = 0; SchleifeUhr <= (PLZ3DArray_Version_Uhr.length) - 1; SchleifeUhr++) {
												if (gewaehltesLand.equals(PLZ3DArray_Version_Uhr[SchleifeUhr][0])) {
													neuesLandFuerUebertragung = SchleifeUhr;

													// Uhrenversion
													NamePLZ = "VER" + PLZTab_Version_Uhr + "_GPS_plz"
															+ neuesLandFuerUebertragung;
													int PLZname = context.getResources().getIdentifier(NamePLZ,
															"array", context.getPackageName());

													NamePLZ = "VER" + PLZTab_Version_Uhr + "_GPS_gmt"
															+ neuesLandFuerUebertragung;
													int GMTname = context.getResources()
															.getIdentifier(NamePLZ, "array", context.getPackageName());

													NamePLZ = "VER" + PLZTab_Version_Uhr + "_GPS_treffer"
															+ neuesLandFuerUebertragung;
													int Treffername = context.getResources()
															.getIdentifier(NamePLZ, "array", context.getPackageName());

													String[] PLZListeUhr = res.getStringArray(PLZname);
													int[] plz_GMTUHR = res.getIntArray(GMTname);
													int[] plz_TrefferUHR = res.getIntArray(Treffername);

													// APPS Versionen

													NamePLZ = "VER" + PLTTab_Version_APP + "_GPS_plz"
															+ options_txt[1];
													PLZname = context.getResources().getIdentifier(NamePLZ,
															"array", context.getPackageName());

													NamePLZ = "VER" + PLTTab_Version_APP + "_GPS_gmt"
															+ options_txt[1];
													GMTname = context.getResources().getIdentifier(NamePLZ,
															"array", context.getPackageName());

													NamePLZ = "VER" + PLTTab_Version_APP + "_GPS_treffer"
															+ options_txt[1];
													Treffername = context.getResources().getIdentifier(NamePLZ,
															"array", context.getPackageName());

													String[] PLZListeAPP = res.getStringArray(PLZname);

													String gewaehltePLZ = PLZListeAPP[options_txt[2]];

													int PLZSchleife, PLZTreffer, PLZGMT;
													for (PLZSchleife = 0; PLZSchleife <= (PLZListeUhr.length) - 1; PLZSchleife++) {
														if (gewaehltePLZ.equals(PLZListeUhr[PLZSchleife])) {
															PLZTreffer = plz_TrefferUHR[PLZSchleife] - 1;
															PLZGMT = plz_GMTUHR[PLZSchleife];

															PLZKorrodinaten_Array = new byte[5];
															PLZKorrodinaten_Array[0] = fullByteArrayToWrite[12];
															PLZKorrodinaten_Array[1] = (byte) neuesLandFuerUebertragung;
															PLZKorrodinaten_Array[2] = (byte) (PLZTreffer & 0x00FF);
															PLZKorrodinaten_Array[3] = (byte) ((PLZTreffer >> 8)
																	& 0x00FF);
															PLZKorrodinaten_Array[4] = (byte) (PLZGMT);
															PLZ_gefunden = true;
															break;
														}
													}
												}
											}
										}
											// If no match is found in the clock's table, or the
											// location is given by coordinates or GPS, raw
											// coordinates and the GMT offset are sent instead.
											// Options 7, 8 and 11 are sign flags, and a
											// country/mode value of 0 is sent as 1.
											if (PLZ_gefunden == false) {
												int temp_laengengrad = options_txt[4];
												int temp_breitengrad = options_txt[3];
												int temp_gmt = Math.abs(options_txt[5]);
												int temp_Land_Koor_GPS = options_txt[0];

												if (temp_Land_Koor_GPS == 0) {
													temp_Land_Koor_GPS = 1;
												}

												

												if (options_txt[8] == 1) {
													temp_laengengrad = temp_laengengrad * (-1);
												}
												if (options_txt[7] == 1) {
													temp_breitengrad = temp_breitengrad * (-1);
												}
												if (options_txt[11] == 1) {
													temp_gmt = temp_gmt * (-1);
												}
												PLZKorrodinaten_Array = new byte[5];
												PLZKorrodinaten_Array[0] = (byte) temp_Land_Koor_GPS;
												PLZKorrodinaten_Array[1] = (byte) temp_breitengrad;
												PLZKorrodinaten_Array[2] = (byte) (temp_laengengrad & 0x00FF);
												PLZKorrodinaten_Array[3] = (byte) ((temp_laengengrad >> 8) & 0x00FF);
												PLZKorrodinaten_Array[4] = (byte) (temp_gmt);
											}
									}
								}
							}

							int Sprache_version_app = Integer.parseInt(getString(R.string.Uhrensprach_Version));

							int Sprachnummer;
							if (UhrenspracheVer == Byte.parseByte(String.valueOf(Sprache_version_app))) {
								Sprachnummer = options_txt[13];
							} else {
								Sprachnummer = checkIfLanguageExistsInClock(context, UhrenspracheVer, options_txt[13]);
							}
							// Automatische Set Date und SetTime
							int[] sysTime = getSystemTime();

							ByteArray = new byte[14];

							ByteArray[0] = PLZKorrodinaten_Array[0];
							ByteArray[1] = PLZKorrodinaten_Array[1];
							ByteArray[2] = PLZKorrodinaten_Array[2];
							ByteArray[3] = PLZKorrodinaten_Array[3];
							ByteArray[4] = PLZKorrodinaten_Array[4];
							ByteArray[5] = (byte) sw;
							ByteArray[6] = (byte) Sprachnummer;
							ByteArray[7] = (byte) 0;
							ByteArray[8] = (byte) sysTime[3];
							ByteArray[9] = (byte) sysTime[4];
							ByteArray[10] = (byte) sysTime[5];
							ByteArray[11] = (byte) (sysTime[0] - 2000); // JAHR
							ByteArray[12] = (byte) sysTime[1];
							ByteArray[13] = (byte) sysTime[2];
							// Checksum
							int checksumm = GenerateChecksumCRC16(ByteArray,
									0, ByteArray.length);
							ByteArrayToWrite = new byte[16];

							ByteArrayToWrite[0] = ByteArray[0];
							ByteArrayToWrite[1] = ByteArray[1];
							ByteArrayToWrite[2] = ByteArray[2];
							ByteArrayToWrite[3] = ByteArray[3];
							ByteArrayToWrite[4] = ByteArray[4];
							ByteArrayToWrite[5] = ByteArray[5];
							ByteArrayToWrite[6] = ByteArray[6];
							ByteArrayToWrite[7] = ByteArray[7];
							ByteArrayToWrite[8] = ByteArray[8];
							ByteArrayToWrite[9] = ByteArray[9];
							ByteArrayToWrite[10] = ByteArray[10];
							ByteArrayToWrite[11] = ByteArray[11];
							ByteArrayToWrite[12] = ByteArray[12];
							ByteArrayToWrite[13] = ByteArray[13];
							ByteArrayToWrite[14] = (byte) (checksumm & 0x00FF);
							ByteArrayToWrite[15] = (byte) ((checksumm >> 8) & 0x00FF);
							startAddress = new byte[2];
							startAddress[0] = (byte) (3 >> 8);
							startAddress[1] = (byte) (3);
							WriteMultipleBlock(startAddress, ByteArrayToWrite);
						} else if (CkgData.getClockName().replace(" ", "").equals("IHTERMC0") ||
								CkgData.getClockName().replace(" ", "").equals("IHTERMC2")) {
							int sw = 0;	
							
							if (((checkboxen >> 1) & 0x1) == 0x1) {
								command = command | 8;
							}
							if (((checkboxen >> 2) & 0x1) == 0x1) {
								command = command | 2;
							}
							if (((checkboxen >> 3) & 0x1) == 0x1) {
								command = command | 16;
							}

							switch (options_txt[6]) {
							case 0:
								sw = 1;
								break;
							case 1:
								sw = 2;
								break;
							case 2:
								sw = 3;
								break;
							case 3:
								sw = 0;
								break;
							default:
								break;
							}
						
							int Sprache_version_app = Integer.parseInt(getString(R.string.Uhrensprach_Version));
							
							int Sprachnummer;
							if (UhrenspracheVer == Byte.parseByte(String.valueOf(Sprache_version_app))) {
								Sprachnummer = options_txt[13];
							} else {
								Sprachnummer = checkIfLanguageExistsInClock(context, UhrenspracheVer, options_txt[13]);
							}
							// Automatische Set Date und SetTime
							int[] sysTime = getSystemTime();

							
							// Set Ort
							int Offset_addresse = 3;
							// Ort
							ByteArray = new byte[14];
							ByteArray[0] = fullByteArrayToWrite[12];
							ByteArray[1] = fullByteArrayToWrite[13];
							ByteArray[2] = fullByteArrayToWrite[14];
							ByteArray[3] = fullByteArrayToWrite[15];
							ByteArray[4] = fullByteArrayToWrite[16];
							ByteArray[5] = (byte) sw;
							ByteArray[6] = (byte) Sprachnummer;
							ByteArray[7] = (byte) 0;
							ByteArray[8] = (byte) sysTime[3];
							ByteArray[9] = (byte) sysTime[4];
							ByteArray[10] = (byte) sysTime[5];
							ByteArray[11] = (byte) (sysTime[0] - 2000); // JAHR
							ByteArray[12] = (byte) sysTime[1];
							ByteArray[13] = (byte) sysTime[2];
						
							// Checksum
							int checksumm = GenerateChecksumCRC16(ByteArray, 0,
									ByteArray.length);
							ByteArrayToWrite = new byte[16];
							ByteArrayToWrite[0] = ByteArray[0];
							ByteArrayToWrite[1] = ByteArray[1];
							ByteArrayToWrite[2] = ByteArray[2];
							ByteArrayToWrite[3] = ByteArray[3];
							ByteArrayToWrite[4] = ByteArray[4];
							ByteArrayToWrite[5] = ByteArray[5];
							ByteArrayToWrite[6] = ByteArray[6];
							ByteArrayToWrite[7] = ByteArray[7];
							ByteArrayToWrite[8] = ByteArray[8];
							ByteArrayToWrite[9] = ByteArray[9];
							ByteArrayToWrite[10] = ByteArray[10];
							ByteArrayToWrite[11] = ByteArray[11];
							ByteArrayToWrite[12] = ByteArray[12];
							ByteArrayToWrite[13] = ByteArray[13];
							ByteArrayToWrite[14] = (byte) (checksumm & 0x00FF);
							ByteArrayToWrite[15] = (byte) ((checksumm >> 8) & 0x00FF);
							startAddress = new byte[2];
							startAddress[0] = (byte) (Offset_addresse >> 8);
							startAddress[1] = (byte) (Offset_addresse);
							WriteMultipleBlock(startAddress, ByteArrayToWrite);

						}
					}

					else {
						Log.d("Fehler", "Fehler");
					}

					if ((write_successfull) && (connected) && (!connection_lost)) {
						ByteArray = new byte[4];

						ByteArray[0] = (byte) cmd_request_no;
						ByteArray[1] = (byte) (cmd_no + 1);
						ByteArray[2] = (byte) (command & 0x00FF);
						ByteArray[3] = (byte) ((command >> 8) & 0x00FF);
						// Then write the data
						ByteArrayToWrite = new byte[4];
						ByteArrayToWrite[0] = ByteArray[0];
						ByteArrayToWrite[1] = ByteArray[1];
						ByteArrayToWrite[2] = ByteArray[2];
						ByteArrayToWrite[3] = ByteArray[3];
						startAddress = new byte[2];
						startAddress[0] = (byte) (2 >> 8);
						startAddress[1] = (byte) (2);
						WriteMultipleBlock(startAddress, ByteArrayToWrite);

					}

					else {
						Log.d("Fehler", "Fehler");
					}

				}

			}

		}

				
	    protected void resendPassword(){
	    			 //resend password cmd
	    	long cpt=0;
	    	String[] PasswordBlock_total = {"00","00","00","00"};
	    	if(MainActivity.getSC1813easy_nfc()){
	   			PasswordBlock_total = Defines.nfc_EEPROM_PASSWORDS.SC1813; 
	    	}else if(CkgData.getClockName().replace(" ", "").equals("IHTERMC0")){		 
	    		PasswordBlock_total = Defines.nfc_EEPROM_PASSWORDS.SC1810;
		 	}else if(CkgData.getClockName().replace(" ", "").equals("IHTERMC2")){
		    	 PasswordBlock_total = Defines.nfc_EEPROM_PASSWORDS.SC1820;
			}else if(CkgData.getClockName().replace(" ", "").equals("IHASTMC1")){
		    	 PasswordBlock_total = Defines.nfc_EEPROM_PASSWORDS.SC1814;	
			}else if(CkgData.getClockName().replace(" ", "").equals("IHASTMC2")){
		    	 PasswordBlock_total = Defines.nfc_EEPROM_PASSWORDS.SC1824;
			}

    		String valueBlock1 = PasswordBlock_total[0];
    		String valueBlock2 = PasswordBlock_total[1];
    		String valueBlock3 = PasswordBlock_total[2];
    		String valueBlock4 = PasswordBlock_total[3];
    		String valueBlockTotal = "";
    		byte[] valueBlockWrite;
    		valueBlockTotal = valueBlockTotal + valueBlock1 + valueBlock2;
    		
      		valueBlockWrite = Helper.ConvertStringToHexBytes(valueBlockTotal);
      		
      		PasswordData[0]        = valueBlockWrite[0];
      		PasswordData[1]        = valueBlockWrite[1];
      		    	
   			valueBlockTotal = "";
      		valueBlockTotal = valueBlockTotal + valueBlock3 + valueBlock4;
      		valueBlockWrite = Helper.ConvertStringToHexBytes(valueBlockTotal);
      		PasswordData[2]        = valueBlockWrite[0];
      		PasswordData[3]        = valueBlockWrite[1];
      		
      	    PresentPasswordCommandAnswer = null;
      		
      		while (((PresentPasswordCommandAnswer == null)||(PresentPasswordCommandAnswer[0] == 1))&&(cpt <= 10)){
      			PresentPasswordCommandAnswer = NFCCommands.SendPresentPasswordCommand(tag, PasswordNumber, PasswordData,dataDevice);
      			cpt++;
      		}
      		
  			long App_ms  = SystemClock.currentThreadTimeMillis();
				while ((SystemClock.currentThreadTimeMillis() < (App_ms + 50))) {

				}
     		
	    }
		protected void waitms(int mS){
		// busy-wait for mS milliseconds of thread time
		long App_ms = SystemClock.currentThreadTimeMillis();
		while ((SystemClock.currentThreadTimeMillis() < (App_ms + mS))){}

		}
		
		protected byte[] ReadSingleBlock(byte[] startAddress){
			long cpt=0;
			byte[] temp = null;
			byte[] FinalResponse = new byte[4];
			int incrementAddressStart0,incrementAddressStart1;
			
			
			incrementAddressStart0 = startAddress[0];
			incrementAddressStart1 = startAddress[1];
				
			while ((temp == null)||((temp[0] == 1)&&(cpt <= 2))){
				temp = NFCCommands.SendReadSingleBlockCommand(tag, new byte[] {(byte) incrementAddressStart0,(byte) incrementAddressStart1},dataDevice);	
				cpt++;
			}
			
			if (temp[0] != (byte) 0){
				connected = false;
				connection_lost = true;
			}			
			int j;
			for (j = 1 ; j <= 4 ; j++) {
				if (temp[0] == (byte) 0){
					FinalResponse[j-1] = temp[j];
				}else{
					FinalResponse[j-1] = (byte) 0xFF;
				}
			}
			return FinalResponse;
		}
		
		protected byte[] ReadMultipleBlock(byte[] addressStart, int Pages){
			long cpt=0;		
			byte[] temp;
			byte[] numberOfBlockToRead = Helper.ConvertIntTo2bytesHexaFormat(Pages);
			int NbBytesToRead = numberOfBlockToRead[1]*4;
			byte[] Read_EEPROM = new byte[NbBytesToRead + 3];
			int incrementAddressStart0, incrementAddressStart1;
			int error_counter = 0;

			for( int i = 0 ; i <= numberOfBlockToRead[1]*4-4 ; i = i + 4 ){
				incrementAddressStart0 = addressStart[0]+i/256;
				incrementAddressStart1 = addressStart[1] + i/4 - incrementAddressStart0*255;
				
 			temp = null;
 			while ((temp == null)||((temp[0] == 1)&&(cpt <= 2))){
				temp = NFCCommands.SendReadSingleBlockCommand(tag, new byte[] {(byte) incrementAddressStart0,(byte) incrementAddressStart1},dataDevice);	
				cpt++;
			}
 			cpt=0;
				
			if (temp[0] == (byte) 0){
				read_successfull= true;
				connected= true;
				error_counter = 0;
	            
				if (i==0){
				for (int j = 1 ; j <= 4 ; j++) {
					if (temp[0] == (byte) 0){
						Read_EEPROM[j-1] = temp[j];
					}else{
						Read_EEPROM[j-1] = (byte) 0xFF;
					}
				}
				}else{
					for (int j = 1 ; j <= 4 ; j++) {
						if (temp[0] == (byte) 0){
							Read_EEPROM[i+j-1] = temp[j];
						}else{
							Read_EEPROM[j-1] = (byte) 0xFF;
						}
					}

				}
			}else{
				read_successfull = false;
				connected = false;
				connection_lost = true;
				error_counter++;
				waitms(100);
                if (error_counter >= 5){
					return Read_EEPROM;
				}
                i = i - 4;	// read the block again

			}
			}
			
			return Read_EEPROM;
			
		}
		
        protected void WriteMultipleBlock(byte[] startAddress,int Pages, byte[] ByteArrayToWrite ){
			
			long cpt=0;
			int incrementAddressStart0,incrementAddressStart1;
			int intAddress2Write = Helper.Convert2bytesHexaFormatToInt(startAddress);
			
			byte[] bytAddress = Helper.ConvertIntTo2bytesHexaFormat(intAddress2Write);
			 
			for( int i = 0 ; i < Pages*4 ; i = i + 4){
							
				incrementAddressStart0 = bytAddress[0];
				incrementAddressStart1 = bytAddress[1];
				intAddress2Write = intAddress2Write + 1;
				bytAddress = Helper.ConvertIntTo2bytesHexaFormat(intAddress2Write);

				response[0]= 1;

				while( ( response[0] == 1 ) && (cpt <= 2) ){
					response = NFCCommands.SendWriteSingleBlockCommand(tag, new byte[] {(byte) incrementAddressStart0,(byte) incrementAddressStart1},new byte[] {ByteArrayToWrite[i], ByteArrayToWrite[i+1], ByteArrayToWrite[i+2], ByteArrayToWrite[i+3]},dataDevice);
					cpt++;
				}

				cpt=0;
				
				if(response[0] == 0 ){
	                write_successfull = true;
	                connected = true;
	               
				}else{
	                write_successfull = false;
	                connected = false;
	                connection_lost = true;
	                UserInterface.UIConnected(MainActivity.this, nfcdialog, false);
	                break;
	              
				}
			}
		}
				
		protected void WriteMultipleBlock(byte[] startAddress, byte[] ByteArrayToWrite ){
			
			long cpt=0;
			int incrementAddressStart0,incrementAddressStart1;
			int intAddress2Write = Helper.Convert2bytesHexaFormatToInt(startAddress);
			byte[] bytAddress = Helper.ConvertIntTo2bytesHexaFormat(intAddress2Write);	
			int error_counter = 0;


			for( int i = 0 ; i < ByteArrayToWrite.length ; i = i + 4){
							
				incrementAddressStart0 = bytAddress[0];
				incrementAddressStart1 = bytAddress[1];
				intAddress2Write = intAddress2Write + 1;
				bytAddress = Helper.ConvertIntTo2bytesHexaFormat(intAddress2Write);
	
				response[0]= 1;
				
				while( ( response[0] == 1 ) && (cpt <= 2)){
					response = NFCCommands.SendWriteSingleBlockCommand(tag, new byte[] {(byte) incrementAddressStart0,(byte) incrementAddressStart1},new byte[] {ByteArrayToWrite[i], ByteArrayToWrite[i+1], ByteArrayToWrite[i+2], ByteArrayToWrite[i+3]},dataDevice);
					cpt++;
				}
						
				cpt=0;
				
				if(response[0] == 0 ){
	                write_successfull = true;
	                connected = true;
	                error_counter = 0;
	                connection_lost = false;

				}else{
	                write_successfull = false;
	                connected = false;
	                connection_lost = true;
                    error_counter ++;
                    waitms(100);
                    intAddress2Write = intAddress2Write - 1;
                    bytAddress = Helper.ConvertIntTo2bytesHexaFormat(intAddress2Write);
                    this.resendPassword();
                    if (error_counter >= 5){
 				        UserInterface.UIConnected(MainActivity.this, nfcdialog, false);
				        return;
				    }
                    i=i-4;	// write the block again

				}
			}
		}
				
		protected void createNotification(){
			myNotification = new NotificationCompat.Builder(context);
			myNotification.setSmallIcon(R.drawable.ic_phonelink_ring_white_18dp);
			myNotification.setContentTitle(getResources().getString(R.string.app_name));
			myNotification.setContentText(getResources().getString(R.string.Write_NFC_Header));
			
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(0,myNotification.build());	

		}
		
		protected byte[] AstroKorrekturVersion1To15(String PLZ){
			return PLZtoKoordinates(PLZ);
		}
		protected byte[] PLZtoKoordinates(String PLZ){
			Map hashMapPLZtoKoordinaten = MainActivity.GetPLZHashMap();
	   		final PLZCoordinates koordinaten = (PLZCoordinates) hashMapPLZtoKoordinaten.get(PLZ);			
				
			byte [] return_value = new byte[4];
			try{
		        koordinaten.getLongitude();
		        koordinaten.getLatitude();
		        koordinaten.getGMT();
		        koordinaten.getTreffer();
		        
		        cld.setKoordinaten(koordinaten.getLongitude(),koordinaten.getLatitude(),koordinaten.getGMT(),koordinaten.getTreffer());


		        return_value[0] = (byte)(koordinaten.getLatitude());
		        return_value[1] = (byte)((koordinaten.getLongitude() << 24) >> 24);
		        return_value[2] = (byte)((koordinaten.getLongitude() << 16) >> 24);
		        return_value[3] = (byte)(koordinaten.getGMT());
			}
			catch(Exception e){
				Log.e("Nullpointer", e.toString());
			}
	        
			return return_value;
		}
	}


	//NFC
	static Tag tag = null; // NFC tag	


} // main class
