/*
 * Runs the start screen for one product line, chosen by the "easy" extra: "easy" reads clock data
 * from an NFC tag, and any other value reads it over a Bluetooth serial service shared by all
 * screens. Every path ends by starting MainActivity with a PROJECT_ACTION extra: 0 for a new
 * project named by the user, 1 for a .cld file opened from storage or handed in by another app,
 * and 2 for raw bytes read from a device. NFC reads start when onNewIntent receives a tag while
 * the wait popup is showing. readDatatoNFCTask then tries the stored passwords, reads the tag's
 * blocks, checks CRC-16 values and calls startReadProject. Bluetooth state changes arrive through
 * handlerBT, which calls preReceiveData once a connection started by the read button reaches the
 * state it needs. Several dialogs share the fields alert and selectedFile, and the static fields
 * serialService, extFileDir and tag outlive a single instance of this screen.
 */
package com.velnovan.ihapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldDataDaemmerung;
import com.velnovan.ihapp.services.TaskCanceler;
import com.velnovan.ihapp.services.UserInterface;
import com.velnovan.ihapp.utilities.Defines;
import com.velnovan.ihapp.utilities.InputCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * This Java class is the start-up screen of the app.
 * 
 * Projects can also be opened from other apps, like email
 * (onCreate, onNewIntent), and read from an NFC chip.
 */

public class StartupActivity_easy_pro extends Activity {


	//Analog PP60
	private static BluetoothSerialService serialService = null;
	
	private Button buttonManual;
	private Button buttonNew;
	private Button buttonOpen;
	private Button buttonRead;
	private Button buttonDelete;
	private Button buttonHome;
	private static InputMethodManager inputManager;
    public static AssetManager assetManager;
	/**
	 * Set by onNewIntent and used by every NFC command in readDatatoNFCTask. Being static, it
	 * keeps the last delivered tag even after this screen is created again.
	 */
	static Tag tag;
	private Bundle intentMessage;
	private Intent intent;
	private TaskCanceler taskCanceler;
	private TextView titleView;
	private TextView aboutView;
	private Resources res;
	private Context appContext;
	private String newProjectName;
	private AlertDialog alert;
	/**
	 * Created by the NFC read button each time before the wait popup appears. onPreExecute fills
	 * it with the progress layout, and the UserInterface calls, the cancel button and
	 * onPostExecute all use it, so it must exist before any read task runs.
	 */
	private ProgressDialog nfcReaddialog = null;
	ProgressBar pgbar = null;
	ProgressBar passwordBar = null;
	CheckBox checkbox_typ = null;
	CheckBox checkbox_connected = null;
	CheckBox checkbox_erfolgreich = null;
	private String clockName;
	/**
	 * Holds the index picked in whichever single-choice dialog is open. The clock type, clock name
	 * and file dialogs all write it, and each OK button stays disabled until its own list has set
	 * it.
	 */
	int selectedFile;
	/**
	 * Index chosen when a Bluetooth read matches more than one clock name. It is reset to 0 before
	 * the dialog opens so that it agrees with the pre-checked first row.
	 */
	int receiveSelection = 0;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Set when the read button starts a Bluetooth connection. handlerBT clears it and then either
     * reads, once connected, or reports that no paired device answered.
     */
    private static boolean autoRead = false;
	/**
	 * Folder that receives incoming .cld files and is used for name-clash checks. onCreate sets
	 * it, and the new-project name check replaces it with the easy subfolder for the easy line.
	 */
	private static File extFileDir;
	private byte[] GetSystemInfoAnswer;
	/**
	 * Marks a read task that onStop or the back key cancelled. onResume starts a fresh read while
	 * this flag is set.
	 */
	Boolean cancel_Restart = false;
	/**
	 * Bytes read from the tag by readSC1813 or readSC18XX. startReadProject hands this array to
	 * MainActivity as READ_ACTION.
	 */
	private byte[] NFC_read_Data;
	/**
	 * Counts password-and-read passes across restarts of the task. After five passes
	 * doInBackground stops reading, and createFailureDialog sets the count back to 0 when the user
	 * cancels.
	 */
	private int Lesedurchlaeufe = 0;
	Dialog newAlertdialog = null;
	/**
	 * Passed to every NFCCommands and Helper call. onNewIntent assigns it again from
	 * getApplication() before it stores a new tag.
	 */
	DataDevice dataDevice = (DataDevice) this.getApplication();
	private byte[] PresentPasswordCommandAnswer = null;
	@SuppressWarnings("unused")
	private byte[] WritePasswordCommandAnswer = null;
	private byte PasswordNumber = 1;
	/**
	 * Four-byte password presented to the tag. It is refilled for every attempt in doInBackground,
	 * two bytes from each pair of hex strings.
	 */
	private byte[] PasswordData = new byte[4];
	/**
	 * Refreshed by onPause and onResume from whether the device has an NFC adapter. The read popup
	 * and onPreExecute use it to choose between the NFC settings prompt and the no-NFC message.
	 */
	Boolean b_NFC_available = false;
	
	/**
	 * Runs the TaskCanceler that startReadTask posts ten seconds after each read task starts.
	 * onPostExecute and the over-five-pass branch remove that callback again.
	 */
	private Handler handler = new Handler();
	
	NotificationCompat.Builder myNotification;
	NotificationManager notificationManager;

	// Updates the read button according to the Bluetooth connection state
	private final Handler handlerBT = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For msg.what 1, arg1 carries a connection state; for msg.what 4, the data carries a
			// device name. All other messages are ignored.
			switch (msg.what) {
			case 1:
				switch (msg.arg1) {
				// States 0 and 1 are treated alike and show the gray icon. If the read button had
				// started this connection, the pending auto-read ends here with the
				// CONNECTION_PAIR_NOT_FOUND message.
				case 0:
				case 1:
					if (autoRead) {
						autoRead = false;
						Toast.makeText(getApplicationContext(), getString(R.string.CONNECTION_PAIR_NOT_FOUND), Toast.LENGTH_SHORT).show();
					}
					buttonRead.setText(res.getString(R.string.readDataKey_BT));
					buttonRead.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.dummy), null, res.getDrawable(R.drawable.device_access_bluetooth_gray), null);
					return;
				case 2:
					buttonRead.setText(res.getString(R.string.connecting));
					return;
				// State 3 is the only state preReceiveData accepts. When the read button started
				// this connection, the read follows after a one-second pause on the UI thread.
				case 3:
					buttonRead.setText(res.getString(R.string.readDataKey_BT));
					buttonRead.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.dummy), null, res.getDrawable(R.drawable.stat_sys_data_bluetooth), null);
					if (autoRead) {
						autoRead = false;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						preReceiveData();
					}
					return;
				default:
					return;
				}
			case 4:
				// Stores the reported name on the shared service so that later screens reach it
				// through GetSerialService.
				GetSerialService().SetDeviceName(msg.getData().getString("device_name"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Static accessor, so other screens reach the same connection. It returns whatever onCreate or
	 * SetSerialService stored last.
	 */
	public static BluetoothSerialService GetSerialService() {
		return serialService;
	}

	public static void SetSerialService(BluetoothSerialService serialService) {
		StartupActivity_easy_pro.serialService = serialService;
	}
	
	
	/**
	 * Called when the activity is first created.
	 * 
	 * This is where the layout is set and here we set the onclick listeners for
	 * the buttons.
	 * 
	 * The listener for the "open" and "delete" buttons call the method
	 * checkStorageAccessAndFindClds(), with the argument set to true if the
	 * delete button was clicked and the argument is set to false if the open
	 * button was clicked.
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//PP60 Analog: a new screen's service reports to its handler, unless a connection is still open
		if(serialService == null || serialService.getState() == 0){
			serialService = new BluetoothSerialService(this, handlerBT);
		}
		
		res = getResources();
		appContext = getApplicationContext();
        assetManager = getAssets();
		
		intent = getIntent();
		// a .cld handed over by another app carries no line: it opens in the Pro line's folder
		if (!intent.hasExtra("easy"))
			intent.putExtra("easy", "pro");
		// Every later "easy" check reads intentMessage, so the default above must be added before
		// the extras are taken here.
		intentMessage = intent.getExtras();

		// A first task object is created now because onStop, onBackPressed and startReadTask query
		// its status even before any read has run.
		readNFCdata = new readDatatoNFCTask();
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.startup_screen_easy_pro);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout);
		titleView = (TextView) findViewById(R.id.title_left_text);
		titleView.setText(getString(R.string.app_name));
		
		aboutView = (TextView) findViewById(R.id.projectAbout);
		// If the package lookup fails, the version stays empty and the about text shows only the
		// label.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing
		}
		aboutView.setText(getString(R.string.version) + " " + version + "\n" + getString(R.string.about));	
		
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		buttonManual = (Button) findViewById(R.id.manual);
		buttonManual.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (isPdfAppAvailable()) {
						// Copy the manual from the assets into the app's files directory
						String tempFilename = getBA_Name();
						AssetManager assets = getAssets();
						InputStream inputStream = getBA_Inputstream(assets);
						String outFilename = getFilesDir()+"/"+tempFilename;
						
							// MODE_WORLD_READABLE lets the external PDF viewer read the copy
							// through the file URI built below. Any exception, including a missing
							// asset stream, is only logged.
							FileOutputStream outputStream = openFileOutput(tempFilename, Context.MODE_WORLD_READABLE);
							copy(inputStream, outputStream);
							outputStream.flush();
							outputStream.close();
							inputStream.close();
						File file = new File(outFilename);
							
						// Open that file from our temporary location
						
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(file);
						intent.setDataAndType(uri, "application/pdf");
						startActivity(intent);
					}else{
						Toast.makeText(	getApplicationContext(), 
										getString(R.string.pdf_viewer), 
										Toast.LENGTH_SHORT)
						.show();
					}
				} catch (Exception e) {
					Log.e("PdfHandler", "Error handling the PDF file", e);
				}
			}
		});
		
		buttonNew = (Button) findViewById(R.id.projectNew);
		buttonNew.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The keyboard is forced up for the name field and toggled back when either button
				// of the dialog closes it.
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				InputFilter filter = InputCheck.getInputFilter();
				final EditText projectName = new EditText(
						StartupActivity_easy_pro.this);
				projectName.setFilters(new InputFilter[] { filter });
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						StartupActivity_easy_pro.this);
				dialogBuilder.setView(projectName);
				dialogBuilder.setTitle(getString(R.string.project_choose_name));
				dialogBuilder.setPositiveButton(
						getString(R.string.Ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The EditText is removed from its parent before the dialog
								// closes. An empty name does nothing further; otherwise ".cld" is
								// appended when missing, the CldDataDaemmerung options are reset
								// and the clock type dialog follows.
								String str = projectName.getText().toString();
								((ViewGroup) projectName.getParent())
										.removeView(projectName);
								inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
								if (str.length() != 0) {
									CldDataDaemmerung.resetOptions();
									newProjectName = InputCheck.addCldIfNotPresent(str);
									showClockTypeDialog();
								}
							}
						});
				dialogBuilder.setNegativeButton(
						getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
							}
						});
				AlertDialog alertDialog = dialogBuilder.create();
				alertDialog.show();
				// OK starts disabled. attachListenerToVerifyInput enables it only for a non-empty
				// name that has no existing file.
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setEnabled(false);
				attachListenerToVerifyInput(projectName, alertDialog);
			}
		});

		buttonOpen = (Button) findViewById(R.id.projectOpen);
		buttonOpen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				checkStorageAccessAndFindClds(false);
			}
		});

		buttonRead = (Button) findViewById(R.id.projectRead);
		// The "easy" value decides between the NFC icon and the gray Bluetooth icon, and
		// Defines.set_easy_Pro receives the same value in both branches.
		if(intentMessage.get("easy").equals("easy")){// NFC
		buttonRead.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.dummy), null, res.getDrawable(R.drawable.nfc_neu), null);
		Defines.set_easy_Pro((String) intentMessage.get("easy"));
		}else{//controlBT
		buttonRead.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.dummy), null, res.getDrawable(R.drawable.device_access_bluetooth_gray), null); 
		Defines.set_easy_Pro((String) intentMessage.get("easy"));
		}

		buttonRead.setOnClickListener(new OnClickListener(){
			public void onClick(View v) { 
				if(intentMessage.get("easy").equals("easy")){// NFC
				    nfcReaddialog = new ProgressDialog(StartupActivity_easy_pro.this);
					createAlertBuilderRead(0);
				}else{//controlBT

	                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                // On the first click with no adapter stored, the service only fetches the
	                // default adapter and asks for Bluetooth to be switched on. A later click does
	                // the connecting.
	                if(GetSerialService().GetBluetoothAdapter() == null){
	        			GetSerialService().SetBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
	        			if(GetSerialService().GetBluetoothAdapter() != null)
	        			{
	    			        if (!GetSerialService().GetBluetoothAdapter().isEnabled()) {
	    			            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    			            startActivityForResult(enableIntent, 2);
	    			        }        				
	        			}
	                }
	                else if(GetSerialService().getState() == 0){
	                	// In state 0 the bonded devices are searched for the expected name, and
	                	// the first match is connected. If connect throws, the search moves on to
	                	// the next device.
	                	boolean found = false;
	                	if(GetSerialService().GetBluetoothAdapter().isEnabled()){
	                        Set<BluetoothDevice> devs = GetSerialService().GetBluetoothAdapter().getBondedDevices();
	                        for(BluetoothDevice bluetoothDevice: devs){
	                        	Log.d("Bonded devices: names", bluetoothDevice.getName());
	                        	if(bluetoothDevice.getName().equals("PP60")){
		                        	try{
		                        		Log.d("Bonded devices","PP60 found");
		                        		serialService.connect(bluetoothDevice);
		                        		found = true;
			                        	break;
		                        	}catch(Exception e){
		                        		continue;
		                        	}
	                        	}
	                        }
	                        // Without a match the device picker opens, and its result reaches
	                        // onActivityResult under REQUEST_CONNECT_DEVICE. autoRead is set in
	                        // both cases, so handlerBT starts the read once state 3 arrives.
	                        if(!found){
								Intent serverIntent = new Intent(StartupActivity_easy_pro.this, DeviceListActivity.class);
								startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	                        }
	                        autoRead = true;
	                	}
	                	else{
	        		        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        		        startActivityForResult(enableIntent, 2);
	                	}
	                }
	                else{
	                	// Any other state goes straight to preReceiveData, which shows
	                	// not_connected unless the state is 3.
	                	preReceiveData();
	                }
				}
			}
		});
		
		
		buttonDelete = (Button) findViewById(R.id.projectDelete);
		buttonDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				checkStorageAccessAndFindClds(true);
			}
		});
		
		buttonHome = (Button) findViewById(R.id.home);
		buttonHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(StartupActivity_easy_pro.this, StartupActivityLine.class);
				setResult(Activity.RESULT_OK);
				startActivityForResult(intent, -1);
	        	onDestroy();
	        	finish();
			}
		});
		
		Intent i = getIntent();
		String uriString = i.getDataString();
		String scheme = i.getScheme();
		
		// API level 10 and below use a path built by hand under external storage. Newer levels use
		// getExternalFilesDir.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			extFileDir = getExFileDirForAPI10();
		}
		else{
			extFileDir = getExternalFilesDir(null);}
		
		if ("file".equals(scheme)){
			uriString = uriString.replace("file://", "");
			
			File file = new File(uriString);
			
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("PROJECT_ACTION", 1);
			intent.putExtra("FILE_PATH", file.getAbsolutePath());
			inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			startActivityForResult(intent, 0);

		}else if ("content".equals(scheme))
		{
			// A content URI is first copied into extFileDir under its display name, numbered if
			// that name is taken, and the copy is opened. If the copy fails, the error is only
			// logged and the path is still passed on.
			Log.d("Startup Intent", "Email");
				
			Uri uri = i.getData();
			String name = getContentName(getContentResolver(), uri);
			Log.d("Startup Intent", name);
			File file = new File(extFileDir, name);
			Log.d("Startup Intent", file.getAbsolutePath()); 		 
			try {
					Log.d("Startup Intent", "getContentResolver()");
					InputStream inputStream = getContentResolver().openInputStream(uri);
					Log.d("Startup Intent", "createNewFile");
					file.createNewFile();            		
					FileOutputStream fos = new FileOutputStream(file);
					copy(inputStream, fos);
					inputStream.close();
					fos.close();
			} catch (Exception e) {
					e.printStackTrace();
			}
			
			Log.d("Startup Intent", "Create Intent for MainActivity");
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("PROJECT_ACTION", 1);
			intent.putExtra("FILE_PATH", file.getAbsolutePath());
			inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			startActivityForResult(intent, 0);
		}
    }

	
	/**
	 * receive data from the BT device
	 * @return true if ok
	 */
	private boolean preReceiveData() {
		
		// Only state 3 counts as connected. Every path, including the not-connected toast, returns
		// true.
		if(GetSerialService()==null||GetSerialService().getState() != 3){
			Toast t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT);
			t.show();
			return true;
		}
		
		// readHex fills this 1667-byte buffer and returns a string resource id. R.string.Ok means
		// success; any other id is an error text, shown after the read label.
		final byte[] data = new byte[1667];
		int result = GetSerialService().readHex(data);	//read data from the BT device and handle errors
		if(result != R.string.Ok){
			Toast.makeText(getApplicationContext(), getString(R.string.read) + " " + getString(result), Toast.LENGTH_SHORT).show();
		}else{ //result == R.string.Ok
			// A first byte of 0x0f, 0x7f, 0xFF (-1 as a signed byte) or 0x00 is reported as an
			// empty clock, and nothing opens.
			if(data[0] == 0x0f || data[0] == 0x7f || data[0] == -1 || data[0] == 0x00){ //the read data isn't valid
				Toast.makeText(getApplicationContext(), getString(R.string.read) + " " + getString(R.string.cld_empty), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.read) + " " + getString(result), Toast.LENGTH_SHORT).show();
				
				///------------------------------------------------------------
				//The programmed data is valid!
				// Set the clock type, asking the user if more than one clock matches
				///------------------------------------------------------------
				String[] items = CkgData.getClockNames((data[0]&0xff) + ((data[1]&0xff) << 8));
				if(items == null){
					Toast.makeText(getApplicationContext(), getString(R.string.cld_invalid), Toast.LENGTH_SHORT).show();
				}else if(items.length > 1){	//more than one clock is available --> ask the user which clock it is
					// With several matching names the user picks one. The index goes to
					// CkgData.setConfigwordSelected before MainActivity opens with PROJECT_ACTION
					// 2 and the raw buffer.
					receiveSelection = 0;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.uhrtypwaehlen));
					builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {			
						public void onClick(DialogInterface dialog, int which) {
							receiveSelection = which;
						}
					});
					builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(receiveSelection >= 0){
								CkgData.setConfigwordSelected(receiveSelection);
								intent = new Intent(StartupActivity_easy_pro.this, MainActivity.class);
								intent.putExtra("PROJECT_ACTION", 2);
				    			intent.putExtra("READ_ACTION", data);
				    			startActivityForResult(intent, 0);
				    				
				    			dialog.dismiss();
							}
						}
					});
			        AlertDialog alert = builder.create();
			        alert.show();
				}else{	//only one clock is available
					// With exactly one match, CkgData picks the clock from the same config word
					// itself, so no dialog is needed.
					CkgData.compareConfigwordsAndSet((data[0]&0xff) + ((data[1]&0xff) << 8));
					intent = new Intent(this, MainActivity.class);
					intent.putExtra("PROJECT_ACTION", 2);
	    			intent.putExtra("READ_ACTION", data);
	    			
	    			// getCurrentFocus() can return null, and the resulting exception makes the
	    			// catch toggle the keyboard instead of hiding it.
	    			try{
	        			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    			}catch (Exception e){
	    				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	    			}
					
	    			startActivityForResult(intent, 0);
				}
			}
		}
		return true;
	}
	
    /**
     * Takes DISPLAY_NAME from the first row and keeps only its last path part, so "dir/x.cld"
     * becomes "x.cld". The name is then numbered if a file of that name already exists in
     * extFileDir. Returns null when the column is absent.
     */
    private static String getContentName(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        cursor.moveToFirst();
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        if (nameIndex >= 0) {
            String displayName = cursor.getString(nameIndex);
            if (displayName != null) {
                displayName = new File(displayName).getName();
            }
            return checkIfFileNameExists(displayName);
        } else {
            return null;
        }
    }


	
	/**
	 * A non-zero result from InputCheck is put in brackets before the extension. With 2,
	 * "clock.cld" becomes "clock(2).cld", and "clock" without an extension also becomes
	 * "clock(2).cld".
	 */
	private static String checkIfFileNameExists(String newName){
		String name = newName;
		int number = InputCheck.checkIfFileNameExists(name, extFileDir);
		
		if(number != 0)
		{
			if(newName.regionMatches(newName.length()-4, ".cld", 0, 4))
			{
				newName = newName.substring(0, newName.length()-4);
			}
			newName = newName + "("+number+")" + ".cld";
		}
		return newName;
	}
	
	/**
	 * Only REQUEST_CONNECT_DEVICE is handled: the picked address becomes the service's device and
	 * a connection starts. Results of the Bluetooth enable requests, sent with code 2, fall to the
	 * default branch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) {
	        case REQUEST_CONNECT_DEVICE:
	            // When DeviceListActivity returns with a device to connect
	            if (resultCode == Activity.RESULT_OK) {
	                // Get the device MAC address
	                String address = data.getExtras()
	                                     .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
	                // Get the BLuetoothDevice object
	                GetSerialService().SetBluetoothDevice(GetSerialService().GetBluetoothAdapter().getRemoteDevice(address));
	                // Attempt to connect to the device
	                serialService.connect(GetSerialService().GetBluetoothDevice());
	            }
	            break;

	        default:
	        	break;
	        }
	}	
	
	/**
	 * Shows a dialog where the user chooses the clock type
	 * of the new project.
	 */
	private void showClockTypeDialog()
	{
		// The two lines show different type lists. Each row's listener enables OK through the
		// shared alert field, which the assignment at the end of this method points at this dialog
		// before it is shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(res.getString(R.string.uhrtypwaehlen));
		if(intentMessage.get("easy").equals("easy")){
		builder.setSingleChoiceItems(R.array.ClockType_easy, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int id) {
						selectedFile = id;
						alert.getButton(
								AlertDialog.BUTTON_POSITIVE)
								.setEnabled(true);
					}
				});
		}else{
		builder.setSingleChoiceItems(R.array.ClockType, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int id) {
						selectedFile = id;
						alert.getButton(
								AlertDialog.BUTTON_POSITIVE)
								.setEnabled(true);
					}
				});
		}
		
		if(intentMessage.get("easy").equals("easy")){
		builder.setPositiveButton(R.string.Ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// The chosen row becomes the source id for CkgData.getClockNames. Easy
						// rows 0, 1 and 2 give -1, -3 and -4, and the other line's rows 0 and 1
						// give -1 and -2. For example, picking the second easy row opens the
						// chooser with -3.
						int arrayType = -1;
						switch (selectedFile) {
						case 0:
							break;
						case 1:
							arrayType = -3;
							break;
						case 2:
							arrayType = -4;
							break;
						}
						showClockChooserDialog(arrayType);
					}
				});
		}else{
		builder.setPositiveButton(R.string.Ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						int arrayType = -1;
						switch (selectedFile) {				
						case 0:
							break;
						case 1:
							arrayType = -2;
							break;
						}
						showClockChooserDialog(arrayType);
					}
				});
		}
		builder.setNegativeButton(R.string.Cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});

		// alert is assigned before show() because the list listeners above reach the OK button
		// through it. OK stays disabled until a row is picked.
		alert = builder.create();
		alert.show();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
				false);
	}

	/**
	 * Lists the clock names for the source id and starts a new project with the picked name and
	 * newProjectName. getClockNames is called again on OK and indexed by selectedFile, so it must
	 * return the same order both times.
	 */
	private void showClockChooserDialog(int id) {
		clockName = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(res.getString(R.string.uhrtypwaehlen));
		final int ClockSources = id;
		builder.setSingleChoiceItems(CkgData.getClockNames(id), -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						selectedFile = id;
						alert.getButton(
								AlertDialog.BUTTON_POSITIVE)
								.setEnabled(true);
					}
				});

		builder.setPositiveButton(R.string.Ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						clockName = CkgData.getClockNames(ClockSources)
								[selectedFile];
						sendClockAndFileNameToMainActivity(clockName, newProjectName);
					}
				});
		builder.setNegativeButton(R.string.Cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});

		alert = builder.create();
		alert.show();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
				false);
	}
	
	
	/**
	 * The easy line keeps its projects in an easy subfolder, created on first use. The other line
	 * uses the external files folder itself.
	 */
	private void checkStorageAccessAndFindClds(boolean fileDelete){
		File f;
		if(intentMessage.get("easy").equals("easy")){
			f = new File(getExternalFilesDir(null) +"/easy");
			if(!f.exists()){
			f.mkdirs();
			}	
		}else{
		     f = getExternalFilesDir(null);
		    }
		if (checkStorageAvailable())
		{
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".cld");
				}
			};
			String[] files = f.list(filter);
			
			// Names are shown without their extension; replace removes every ".cld" in a name, not
			// only the ending. An empty list shows a toast; otherwise the sorted names go to the
			// delete dialog or the open dialog.
			for(int i = 0; i < files.length; i++){
				files[i] = files[i].replace(".cld", "");
			}
			
			if (files.length == 0)
			{
				Toast t = Toast.makeText(appContext, res.getText(R.string.noFilesAvailable), Toast.LENGTH_SHORT);
				t.show();
			}
			else 
			{			
				Arrays.sort(files);
				if(fileDelete){
					showDeleteDialog(files);
				}else{
					showFileChooserDialog(files);
				}
			}
		} 
		else 
		{
			Toast t = Toast.makeText(getApplicationContext(), res.getText(R.string.cantAccessSorage), Toast.LENGTH_SHORT);
			t.show();
		}
	}

	/**
	 * selection runs parallel to files and starts all false. OK is enabled only while at least one
	 * row is checked.
	 */
	private void showDeleteDialog(final String[] files)
	{
		final boolean[] selection = new boolean[files.length];
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.chooseFilesToDelete));
		builder.setMultiChoiceItems(files, selection, new DialogInterface.OnMultiChoiceClickListener() {	
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				selection[which] = isChecked;
				if(InputCheck.allSelectionDismissed(selection)){
					((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}else{
					((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				}
			}
		});
		
		builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//Count selected items
				int numberToDelete = 0;
				// Two passes are made: the first counts the checked rows, and the second copies
				// their names with ".cld" added. Checks on rows 0 and 2 of {a, b, c} give {a.cld,
				// c.cld}.
				for(boolean select: selection){
					if (select){
						numberToDelete ++;
					}
				}
				//Create array for names of files to be deleted
				String[] filesToDelete = new String[numberToDelete];
				int j = 0;
				for(int i = 0; i < selection.length; i++){
					if (selection[i]){
						filesToDelete[j++] = files[i] + ".cld";
					}
				}
				//Call function that shows final warning dialog
				lastWarningDilalog(filesToDelete, numberToDelete);
			}
		});
		
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}
	
	/**
	 * The message is deleteMessage1, then the count, then deleteMessage2. Only OK goes on to
	 * delete.
	 */
	private void lastWarningDilalog(final String[] filesToDelete, int numberToDelete){
		String string = getString(R.string.deleteMessage1);
		String string1 = getString(R.string.deleteMessage2);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.deleteFile);
	    builder.setMessage(string+" "+numberToDelete+" "+string1);
	    builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int which) {
	               deleteSelectedFiles(filesToDelete);
	           }
	       });
	    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int which) {
	               dialog.dismiss();
	           }
	       });
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}
	
	
	/**
	 * Each path is built in the same folder that checkStorageAccessAndFindClds listed, and
	 * File.delete() is called on it. No message follows, whatever the result.
	 */
	private void deleteSelectedFiles(final String[] filesToDelete){
		String filePath = "";
		for(String element: filesToDelete){
			if(intentMessage.get("easy").equals("easy")){
				filePath = getExternalFilesDir(null) + "/easy/" + element;
			}else{
			filePath = getExternalFilesDir(null) + "/" + element;
			}
			File toDelete = new File(filePath);
			toDelete.delete();
		}
	}
	/**
	 * OK rebuilds the full path from the chosen name in the line's folder and starts MainActivity
	 * with PROJECT_ACTION 1.
	 */
	private void showFileChooserDialog(final String[] files)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.chooseFile);
		builder.setSingleChoiceItems(files, -1, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						selectedFile = id;
						alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					}
				});
		
		builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String filePath = getExternalFilesDir(null) + "/" + files[selectedFile] + ".cld";
				if(intentMessage.get("easy").equals("easy")){
					filePath = getExternalFilesDir(null) + "/easy/" + files[selectedFile] + ".cld";
					}
				intent = new Intent(StartupActivity_easy_pro.this, MainActivity.class);
				intent.putExtra("PROJECT_ACTION", 1);
				intent.putExtra("FILE_PATH", filePath);
				startActivityForResult(intent, 0);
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
	 * This method indicates if the external storage is writeable or at least
	 * readable or not.
	 * 
	 * @return Boolean of storage ability of the app.
	 */
	public static boolean checkStorageAvailable()
	{
		// Read-only media counts as available as well as writable media.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * This method starts the main activity.
	 * The name of the project and the name of the clock type is passed to
	 * the main activity so the name can be saved later, that is if the user
	 * chooses to save the file.
	 * 
	 * @param clock
	 * 			Name of the clock type (e.g. HTERMC0)
	 * @param projectFileName
	 * 			Filename of the project
	 */
	private void sendClockAndFileNameToMainActivity(String clock, String projectFileName)
	{
		// PROJECT_ACTION 0 marks a new project: MainActivity receives the file name and clock name
		// but no file.
		intent = new Intent(StartupActivity_easy_pro.this, MainActivity.class);
		intent.putExtra("PROJECT_ACTION", 0);
		intent.putExtra("PROJECT_FILENAME", projectFileName);
		intent.putExtra("CLOCK_NAME", clock);
		startActivityForResult(intent, 0);
	}

	/**
	 * This method attaches a TextChangedListener to the EditText view, it is
	 * (de-)activating the positive button of the given AlertDialog depending on
	 * the input of the user. It does verify if a file with the given input
	 * already exists.
	 * 
	 * @param projectName
	 * 			EditText of the current AlertDialog
	 * @param alertDialog
	 * 			AlertDialog that has the EditText as a child view.
	 */
	private void attachListenerToVerifyInput(EditText projectName, final AlertDialog alertDialog)
	{
		// For the easy line, each edit points the static extFileDir at the easy subfolder and
		// creates it, so this check and later incoming files use that folder. OK is enabled only
		// when the text is non-empty and InputCheck reports 0 for that name.
		projectName.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) 
			{
				if(intentMessage.get("easy").equals("easy")){
					extFileDir = new File(getExternalFilesDir(null) +"/easy");
					extFileDir.mkdirs();						
				}
				if (s.length() == 0) 
				{
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
				else if(InputCheck.checkIfFileNameExists(s.toString(), extFileDir) != 0)
			    {
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			    }
			    else
			    {
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			    }
			}	
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{	
				if(s.length() == 0)
				{
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
			}	
			
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
		});
	}

	/**
	 * Foreground dispatch is switched off whenever the screen leaves the front, which pairs with
	 * the enable in onResume. The NFC availability flag is refreshed here too.
	 */
	@Override
	public void onPause()
	{
		super.onPause();    // Always call the superclass method first
        // Retrive NfcManager
        NfcManager manager = (NfcManager) getApplicationContext().getSystemService(Context.NFC_SERVICE);
        NfcAdapter mNFCAdpter = manager.getDefaultAdapter();
		if (mNFCAdpter != null) {
	 		NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
	 		mNfcAdapter.disableForegroundDispatch(this);
	 		b_NFC_available = true;
		}			
		else if (mNFCAdpter == null){
			b_NFC_available = false;
		}
	}
	
	
	@Override
	public void onStop()
	{
		// A running read is cancelled and flagged here, so that onResume restarts it.
		if (readNFCdata.getStatus() == Status.RUNNING){
			readNFCdata.cancel(true);
			cancel_Restart = true;
		}
		super.onStop();
	}

	/**
	 * Stopping the static service also ends the connection that other screens reach through
	 * GetSerialService.
	 */
	@Override
	public void onDestroy() {
			super.onDestroy();
        // Stop the Bluetooth services
        if (serialService != null) serialService.stop();
    }

	@Override
    public synchronized void onResume() {
		super.onResume();
		
		// A NEW_FILE_NAME left in the shared preferences is cleared and not used further here.
		SharedPreferences sharedPreferences = StartupActivity_easy_pro.this
		.getSharedPreferences("de.example.pp60easypro",
				Context.MODE_PRIVATE);
		String newSusyFileName = sharedPreferences.getString("NEW_FILE_NAME", null); 
		if (newSusyFileName!=null)
		{
			SharedPreferences prefs = StartupActivity_easy_pro.this
					.getSharedPreferences("de.example.pp60easypro",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("NEW_FILE_NAME", null);
			edit.commit();
		}
		
        //NFC Detect
        // Retrive NFCManager
        NfcManager manager = (NfcManager) getApplicationContext().getSystemService(Context.NFC_SERVICE);
        // With null filters and tech lists, every tag discovered while this screen is in front is
        // delivered to onNewIntent. The SINGLE_TOP pending intent reuses this instance instead of
        // starting a new one.
        NfcAdapter mNFCAdpter = manager.getDefaultAdapter();
		if (mNFCAdpter != null) {
			//Set NFC for Application
			NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
			PendingIntent mNfcPendingIntent = PendingIntent.getActivity(this, 0,
							new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, null, null);
			b_NFC_available = true;
		}			
		// a read that onStop cancelled starts again
		if (cancel_Restart) {
			cancel_Restart = false;
			startReadTask();
		}
	}

    /**
     * Builds the path of the app's external files directory
     * for API level 10 and below.
     */
    private File getExFileDirForAPI10(){
    	String packageName = getApplicationContext().getPackageName();//get package name
    	File externalPath = Environment.getExternalStorageDirectory();//get external storage directory path
    	File fileDir = new File(externalPath.getAbsolutePath() + "/Android/data/" + packageName + "/files");//create file directory reference
    	return fileDir;
    	}
    
    /**
     * Copies until read returns -1, at most 8 bytes per call. The caller closes both streams.
     */
    private void copy(InputStream in, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[8];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * True when at least one activity can handle ACTION_VIEW for application/pdf. If none can, the
     * manual button shows the pdf_viewer toast instead.
     */
    private boolean isPdfAppAvailable() {
        PackageManager packageManager = getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent,
        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    
    
  
	/**
	 * On new intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Only tag and tech discovery intents replace the stored tag. The read starts only while
		// the wait popup from createAlertBuilderRead is showing, so a tag touched without pressing
		// read is stored but not read.
		super.onNewIntent(intent);
		String action = intent.getAction();
		// Set default Adapter
		NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		Tag tag_temp = null;
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)){
			// New Intent
			tag = null;
			tag_temp = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			tag = tag_temp;
			dataDevice = (DataDevice) this.getApplication();
			dataDevice.setCurrentTag(tag_temp);
			}
		
		if (newAlertdialog!=null&&newAlertdialog.isShowing()){
			newAlertdialog.cancel();
			newAlertdialog.dismiss();
			startReadTask();	//run READ Task
		}
	}
	
	/**
	 * start Activity for reading Uhr
	 * from NFC
	 */
	private void startReadProject(String geleseneUhr){
		// Sets CkgData's config word, clock type, channel count and name from the detected clock
		// name; an unknown name sets 0, 0, 0 and null. items always holds one entry, so the final
		// branch runs: MainActivity starts with PROJECT_ACTION 2, the tag bytes as READ_ACTION and
		// the EASY marker.
		final String uhrentyp = geleseneUhr;
		String[] items = {null};
		int ConfigWord = 0x0000;
		int ClockType = 0;
		int ChannelCount = 0;
		String ClockName = null;
		if(uhrentyp.equals("IHASTMC0")){
			items[0] = "IHASTMC0";
			ConfigWord = 0x020C;
			ClockType = 1;
			ChannelCount = 1;
			ClockName = "IHASTMC0";
		}else if(uhrentyp.equals("IHTERMC0")){
			items[0] = "IHTERMC0";
			ConfigWord = 0x1C21;
			ClockType = 4;
			ChannelCount = 1;
			ClockName = "IHTERMC0";
		}else if(uhrentyp.equals("IHTERMC2")){
			items[0] = "IHTERMC2";
			ConfigWord = 0x1C21;
			ClockType = 4;
			ChannelCount = 2;
			ClockName = "IHTERMC2";
		}else if(uhrentyp.equals("IHASTMC1")){
			items[0] = "IHASTMC1";
			ConfigWord = 0x1C2D;
			ClockType = 1;
			ChannelCount = 1;
			ClockName = "IHASTMC1";
		}else if(uhrentyp.equals("IHASTMC2")){
			items[0] = "IHASTMC2";
			ConfigWord = 0x1C2D;
			ClockType = 1;
			ChannelCount = 2;
			ClockName = "IHASTMC2";
		}
			CkgData.setConfigword(ConfigWord);
			CkgData.setClockType(ClockType);
			CkgData.setChannelCount(ChannelCount);
			CkgData.setClockName(ClockName);
			
		if(items == null){
			Toast.makeText(getApplicationContext(), getString(R.string.cld_invalid), Toast.LENGTH_SHORT).show();
		}else if(items.length > 1){
			receiveSelection = 0;
			
			for(int i = 0; i < items.length; i++){
				if(items[i].equals(uhrentyp)){
					receiveSelection = i;
					break;
				}
			}
			if(receiveSelection >= 0){
				CkgData.setConfigwordSelected(receiveSelection);
				intent = new Intent(StartupActivity_easy_pro.this, MainActivity.class);
				intent.putExtra("PROJECT_ACTION", 2);
    			intent.putExtra("READ_ACTION", NFC_read_Data);
    			intent.putExtra("EASY", "EASY");
    			startActivityForResult(intent, 0);
			}
		}else{
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("PROJECT_ACTION", 2);
			intent.putExtra("READ_ACTION", NFC_read_Data);
			intent.putExtra("EASY", "EASY");
			startActivityForResult(intent, 0);
		}
	}
	
	
	
	
	/*   CheckSum   */
	/**CRC-16-CCITT
	 * CRC16-CCITT Calculation
	 */
	  public static int GenerateChecksumCRC16(byte[] bytes, int start, int end)
	    {
	        // Computes a bitwise CRC-16 over bytes[start] to bytes[end-1], starting at 0xFFFF with
	        // polynomial 0x1021, most significant bit first. A negative byte sign-extends in b<<8,
	        // so -1 gives 0xFFFFFF00, but bits above bit 15 never move down, so the final mask
	        // gives the unsigned result. start == end returns 0xFFFF.
	        int crc=0xFFFF;
	        int polynomial=0x1021;
	        int byte_index = 0;
	        for(byte_index = start; byte_index < end; byte_index ++)
	        {
	            byte b= bytes[byte_index];
	            crc = crc^((b<<8));
	            for (int i=0; i<8; i++) 
	            {
	                // Bit 15 is tested before the shift is kept. When it is set, the polynomial is
	                // folded into the shifted value.
	                int result = crc<<1;
	                if((crc & 0x8000)!=0)
	                {
	                    result = result ^ polynomial;
	                }
	                crc = result;
	            }
	        }
	        crc = (0x00FFFF & crc);  // Reduce to 16 bit format
	        return crc;
	    }
	  
	  
	  /**
	   * The manual file name depends on the line. getBA_Inputstream opens the same name under the
	   * manual asset folder, so the copy keeps the asset's name.
	   */
	  private String getBA_Name(){
		  String name ="";
		  if(intentMessage.get("easy").equals("easy")){
			  name = getString(R.string.manual_nfc);
		  }else{
			  name = getString(R.string.manual);
		  }
		  return name;
	  }
	  
	  /**
	   * Returns null when the asset cannot be opened. The manual button's copy then throws, and
	   * the error is only logged.
	   */
	  private InputStream getBA_Inputstream(AssetManager assets){
		  InputStream input = null;
		  if(intentMessage.get("easy").equals("easy")){
			  try {
			    	input = assets.open("manual/"+getString(R.string.manual_nfc));
				} catch (IOException e) {
					e.printStackTrace();
				}
		  }else{
			  try {
			    	input = assets.open("manual/"+getString(R.string.manual));
				} catch (IOException e) {
					e.printStackTrace();
				}
		  }
		
		  return input;
	  }
	  
	 
		
	/**
	 * Besides the local flag, UserInterface.setcancelRestart(true) tells the task's loop and
	 * createFailureDialog not to restart the read.
	 */
	@Override
	public void onBackPressed() {
		if (readNFCdata.getStatus() == Status.RUNNING){
			readNFCdata.cancel(true);
			cancel_Restart = true;
			UserInterface.setcancelRestart(true);
		}			
	       Intent intent = new Intent(this, StartupActivityLine.class);
	       startActivity(intent);
	       finish();
	}
	
	/**
	 * Show the popup that waits for an NFC tag
	 */
	private void createAlertBuilderRead(int Auswahl){
		// This method only warns about NFC; the popup is shown either way and waits for
		// onNewIntent. Both values of Auswahl set the same text, and 1 is passed when the popup
		// reappears after a cancelled read.
		if(b_NFC_available){
				NfcAdapter nfc;
			    nfc = NfcAdapter.getDefaultAdapter(getApplicationContext());
			    if(!nfc.isEnabled()){
			    	Toast.makeText(getApplicationContext(), "Please activate NFC and press Back to return to the application!", Toast.LENGTH_LONG).show();
			    	startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
			    }
		    }else if(!b_NFC_available){
		    	Toast.makeText(getApplicationContext(), "No NFC found", Toast.LENGTH_LONG).show();
		    }
		// onNewIntent checks whether this dialog is showing before it starts the read.
		newAlertdialog = new Dialog(this);
		newAlertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Hiding default Title
		newAlertdialog.setContentView(R.layout.custom_alert_dialog);
	    TextView dialogText = (TextView)newAlertdialog.findViewById(R.id.alerttextview);
	    ImageButton imageButton = (ImageButton)newAlertdialog.findViewById(R.id.backbutton);
		switch(Auswahl){
	    case 0: // Set dialog text
	    	dialogText.setText(getString(R.string.Read_NFC_msg));
	    	break;
	    case 1: // Set dialog text
	    	dialogText.setText(getString(R.string.Read_NFC_msg));
			break;
	    }
		
		imageButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				newAlertdialog.dismiss();
			}
		});
		newAlertdialog.show();
	}

	/**
	 * An AsyncTask can execute only once, so a running or finished task is replaced by a new
	 * instance, and a running one is cancelled first. Each start posts a TaskCanceler for the new
	 * task to run on handler after 10 * 1000 ms.
	 */
	private void startReadTask(){
		if(readNFCdata.getStatus() == Status.PENDING){
			taskCanceler = new TaskCanceler(readNFCdata);
	      	handler.postDelayed(taskCanceler, 10 * 1000);
			readNFCdata.execute();	//run Read Task
		}else if(readNFCdata.getStatus() == Status.RUNNING){
			readNFCdata.cancel(true);
			readNFCdata = new readDatatoNFCTask();
    		taskCanceler = new TaskCanceler(readNFCdata);
	    	handler.postDelayed(taskCanceler, 10 * 1000);
	    	readNFCdata.execute(); 
		}else if(readNFCdata.getStatus() == Status.FINISHED){
			readNFCdata = new readDatatoNFCTask();
    		taskCanceler = new TaskCanceler(readNFCdata);
	    	handler.postDelayed(taskCanceler, 10 * 1000);
	    	readNFCdata.execute(); 
		}
	}

	/**
	    * Task reading the clock data from the NFC chip
	    */   
	readDatatoNFCTask readNFCdata;
	   
	public class readDatatoNFCTask extends AsyncTask <Void, Void, Void>{
		/**
		 * The flags below are set by doInBackground and the read helpers and decide
		 * onPostExecute's outcome. read_successfull and Lesefehler decide success, pw_setUnset
		 * marks a PIN-protected clock, and canceled and connection_lost stop the loop.
		 */
		private Boolean connected = false;
		private Boolean read_successfull = false;
		private Boolean canceled = false;
		private Boolean connection_lost = false;
		private Boolean bchecksumm_swt = false;
		private Boolean bchecksumm_location = false;
		@SuppressWarnings("unused")
		private int checksumm_swt = 0xFFFF;
		private int checksumm_swt_clock = 0xFFFF;
		@SuppressWarnings("unused")
		private int checksumm_location = 0xFFFF;
		private int checksumm_location_clock = 0xFFFF;
		private String korrekteEasyUhrLaden = null;
		Boolean pw_found = false;
		Boolean Lesefehler = false;
		private Boolean pw_setUnset = false;
		
		@Override
		protected void onPreExecute() {
			
			// Without NFC, canceled is set so doInBackground returns at once. With NFC switched
			// off, the user is only sent to the settings screen and the task carries on.
			if(b_NFC_available){
			    NfcAdapter nfc = NfcAdapter.getDefaultAdapter(getApplicationContext());
			    if(!nfc.isEnabled()){
			    	Toast.makeText(getApplicationContext(), "Please activate NFC and press Back to return to the application!", Toast.LENGTH_LONG).show();
			    	startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
			    }
		    }else if(!b_NFC_available){
		    	Toast.makeText(getApplicationContext(), "No NFC found", Toast.LENGTH_LONG).show();
		    	canceled = true;
		    }
			connected = false;
			
			try {
				// The progress dialog is set up only when it is not already showing, so a
				// restarted task keeps the existing dialog and its cancel button.
				if (!nfcReaddialog.isShowing()) {
					
					nfcReaddialog.show();
					nfcReaddialog.setContentView(R.layout.custom_dialog);
					nfcReaddialog.setMax(100);
					nfcReaddialog.setCanceledOnTouchOutside(false);
					nfcReaddialog.getWindow().setGravity(Gravity.CENTER);
					checkbox_typ = (CheckBox) nfcReaddialog.findViewById(R.id.checkBox_Uhrentyp);
					pgbar = (ProgressBar) nfcReaddialog.findViewById(R.id.progressBar);
				    pgbar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.btnGradientStart), PorterDuff.Mode.MULTIPLY);
				    ImageButton nfcdialogbutton = (ImageButton) nfcReaddialog.findViewById(R.id.imageButton);
				    CheckBox cB_erfolgreich = (CheckBox) nfcReaddialog.findViewById(R.id.checkBox_erfolgreich);
				    cB_erfolgreich.setText(getString(R.string.read)+" "+getString(R.string.successfull));
				    UserInterface.setcancelRestart(false);
				    TextView nfcdialog_text = (TextView) nfcReaddialog.findViewById(R.id.textView_NFC_Description);
				    TextView nfcdialog_text_header = (TextView) nfcReaddialog.findViewById(R.id.textView_write_NFC);
				    nfcdialog_text.setText(res.getString(R.string.Read_NFC_msg));
				    nfcdialog_text_header.setText(res.getString(R.string.Read_NFC_Header));
					// Cancel closes the dialog, cancels the task and raises UserInterface's cancel
					// flag. That flag ends the loop and stops createFailureDialog from restarting.
					nfcdialogbutton.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							nfcReaddialog.dismiss();
							readDatatoNFCTask.this.cancel(true);
							canceled = true;
							UserInterface.setcancelRestart(true);
						}
					});
				}
				// GetSystemInfoAnswer is cleared so the loop waits for a fresh answer from this
				// run.
				GetSystemInfoAnswer = null;

			} catch (Exception e) {
				Log.e("TagWriting", e.toString());
			}
		}

		/**
		 * Loops until one of the flags ends it. It connects to the stored tag when one is present,
		 * then, once the system-info answer is non-null, finds the password, reads the clock's
		 * blocks and sets the result flags. An exception ends the loop and leaves the flags as
		 * they are.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try{
				while(true)
				{
					if (canceled || read_successfull || connection_lost || UserInterface.getcancelRestart() || isCancelled()) return null;
					// Connection
					if (tag != null) {
						// NfcV.get returns null for tags without that technology, and those are
						// skipped. The finally block closes the connection again right after the
						// system info request.
						NfcV nfcV = NfcV.get(tag);
						if (nfcV != null) {
							try{
								nfcV.connect();
								byte[] dummy = new byte[1];
								dummy[0] = 0x01;
								GetSystemInfoAnswer = NFCCommands.SendGetSystemInfoCommandCustom(tag,dataDevice);
								connected = true;
							}catch(Exception e){
							Log.e("TagWriting", e.toString());
								try {
									nfcV.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							} finally {
								try {
									nfcV.close();
								} catch (Exception e) {
								}
							}
						}
					}
					// Data Exchange
					if (GetSystemInfoAnswer != null) {
						// The dialog switches to progress and connected before the password search
						// begins.
						UserInterface.UIProgress(StartupActivity_easy_pro.this, nfcReaddialog);
						UserInterface.UIConnected(StartupActivity_easy_pro.this, nfcReaddialog, true);
						long cpt = 0;
						String Clockname = null;
						String password[] = {"00","00","00","00"};
						// Password
						PresentPasswordCommandAnswer = null;
						// Passwords are tried from index 4 down. A first answer byte of 1 or -1
						// moves one index down, and 0 means the password was accepted. Each
						// candidate is sent until an answer's first byte is not 1, at most 11
						// times (cpt 0 to 10), and the thread then spins for 50 ms.
						int searchPassword = 4;
						int i = 100 / searchPassword;
						for (int attempt = 4; attempt >= 0; attempt--)
						{
							switch(searchPassword)
							{
							case 0: password = Defines.nfc_EEPROM_PASSWORDS.SC1813; Clockname = "IHASTMC0"; break;
							case 1: password = Defines.nfc_EEPROM_PASSWORDS.SC1810; Clockname = "IHTERMC0"; break;
							case 2: password = Defines.nfc_EEPROM_PASSWORDS.SC1820; Clockname = "IHTERMC2"; break;
							case 3: password = Defines.nfc_EEPROM_PASSWORDS.SC1814; Clockname = "IHASTMC1"; break;
							case 4: password = Defines.nfc_EEPROM_PASSWORDS.SC1824; Clockname = "IHASTMC2"; break;
							default: break;
							}
							String valueBlock1 = password[0];
							String valueBlock2 = password[1];
							String valueBlock3 = password[2];
							String valueBlock4 = password[3];
							String valueBlockTotal = "";
							// Each password holds four hex strings. The first two become
							// PasswordData[0..1] and the last two PasswordData[2..3], taking the
							// first two bytes of each converted pair.
							byte[] valueBlockWrite = Helper.ConvertStringToHexBytes(valueBlockTotal+valueBlock1+valueBlock2);
							PasswordData[0] = valueBlockWrite[0];
							PasswordData[1] = valueBlockWrite[1];
							valueBlockTotal = "";
							valueBlockWrite = Helper.ConvertStringToHexBytes(valueBlockTotal+valueBlock3+valueBlock4);
							PasswordData[2] = valueBlockWrite[0];
							PasswordData[3] = valueBlockWrite[1];
							while ((PresentPasswordCommandAnswer == null || PresentPasswordCommandAnswer[0] == 1) && (cpt <= 10))
							{
								PresentPasswordCommandAnswer = NFCCommands.SendPresentPasswordCommand(tag, PasswordNumber, PasswordData,dataDevice);
								cpt++;
							}
							// Waiting between this 2 actions
							long App_ms = SystemClock.currentThreadTimeMillis();
							while ((50+App_ms)> SystemClock.currentThreadTimeMillis()){
							}
							cpt = 0;
							if(PresentPasswordCommandAnswer[0] == 1){
								 searchPassword--; PresentPasswordCommandAnswer = null;
							}else if(PresentPasswordCommandAnswer[0] == -1){
								searchPassword--; PresentPasswordCommandAnswer = null;
							}else if (PresentPasswordCommandAnswer[0] == 0){ // Password found
								pw_found = true; // Password found
								break;
							}
						}	// for Password
						if(!pw_found && Clockname == null){
							read_successfull = false;
							return null;
						}
						// Up to five passes read the clock that matches the password: IHASTMC0
						// uses readSC1813 and the others use readSC18XX. A failed read sets
						// canceled and connection_lost, which ends the loop at its next check.
						// From the sixth pass on, the cancel flag is raised and the pending
						// TaskCanceler is removed instead.
						Lesedurchlaeufe++;
						if (Lesedurchlaeufe <=5){
								
								if (Clockname.equals("IHASTMC0")){
									UserInterface.UIUhrenTyp(StartupActivity_easy_pro.this, nfcReaddialog, "IHASTMC0");
									readSC1813();
									korrekteEasyUhrLaden = "IHASTMC0";
								}else if (Clockname.equals("IHTERMC0")){
									UserInterface.UIUhrenTyp(StartupActivity_easy_pro.this, nfcReaddialog, "IHTERMC0");
									readSC18XX();
									korrekteEasyUhrLaden = "IHTERMC0";
								}else if (Clockname.equals("IHTERMC2")) {
									UserInterface.UIUhrenTyp(StartupActivity_easy_pro.this, nfcReaddialog, "IHTERMC2");
									readSC18XX();
									korrekteEasyUhrLaden = "IHTERMC2";
								}else if (Clockname.equals("IHASTMC1")) {
									UserInterface.UIUhrenTyp(StartupActivity_easy_pro.this, nfcReaddialog, "IHASTMC1");
									readSC18XX();
									korrekteEasyUhrLaden = "IHASTMC1";
								}else if (Clockname.equals("IHASTMC2")){
									UserInterface.UIUhrenTyp(StartupActivity_easy_pro.this, nfcReaddialog, "IHASTMC2");
									readSC18XX();
									korrekteEasyUhrLaden = "IHASTMC2";}

							if (!read_successfull){
								canceled = true;
								connection_lost = true;
							}
						}else{
							UserInterface.setcancelRestart(true);
							if (taskCanceler != null && handler != null)
							handler.removeCallbacks(taskCanceler);
						} 
					}
				} // while
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		private void publishProgress() {
		}
		
		/**
		 * Runs on the UI thread after doInBackground returns and, as with any AsyncTask, is not
		 * called for a cancelled task. It closes the tag if it is still connected and removes the
		 * pending TaskCanceler.
		 */
		@Override
		protected void onPostExecute(Void result) {
			
			if (tag != null) {
				NfcV nfcV = NfcV.get(tag);
				if (nfcV.isConnected()) {
					try {
						nfcV.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}
					finally 
					{
						try {
							nfcV.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (taskCanceler != null && handler != null)
				handler.removeCallbacks(taskCanceler);
			// Success needs read_successfull without Lesefehler, plus a showing dialog and
			// connected. A timer thread then waits 4000 ms for IHASTMC0 or 2000 ms for the other
			// names, plays a notification sound, closes the dialog and opens the project.
			if (read_successfull && (!Lesefehler)){
				if (nfcReaddialog.isShowing() && connected){
					if (read_successfull == true)
					{
								Thread logoTimer = new Thread() 
								{
									public void run() 
									{
										try 
										{
											long App_ms = SystemClock.currentThreadTimeMillis();
											UserInterface.UISuccess(StartupActivity_easy_pro.this, nfcReaddialog, getString(R.string.read));
											
											if (korrekteEasyUhrLaden.equals("IHASTMC0")){
												App_ms += 4000;
											}
											if (korrekteEasyUhrLaden.equals("IHTERMC0") ||korrekteEasyUhrLaden.equals("IHTERMC2") || korrekteEasyUhrLaden.equals("IHASTMC1") || korrekteEasyUhrLaden.equals("IHASTMC2")){
												App_ms += 2000;
											}
											while ((App_ms)> SystemClock.currentThreadTimeMillis()){
											}
											
											NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
											notificationManager.notify( 0,new NotificationCompat.Builder(getApplicationContext()).setSound(Uri.parse("android.resource://de.example.pp60easypro/raw/beep")).build());
											nfcReaddialog.dismiss();
											startReadProject(korrekteEasyUhrLaden);
										}
										catch (Exception e) {}
									}
						    	};
						    	logoTimer.start();
					}
				
				connected = false;
				}
			}else{
				// A set PIN only shows pw_set. Every other failure goes to createFailureDialog,
				// which either stops the read or restarts it.
				if(pw_setUnset){
					Toast.makeText(getApplicationContext(), getString(R.string.pw_set), Toast.LENGTH_LONG).show();
				}else if(canceled && connection_lost){
					createFailureDialog();
				}else if (Lesefehler){
					createFailureDialog();
				}else{
					createFailureDialog();
				}
			}
			
		}
		
		/**
		 * Reads one block at address bytes {0x00, 0x10} into ReadResponse, then the blocks from
		 * byte offset 108 to the end of the range. Each block is stored at its own byte offset in
		 * NFC_read_Data. Afterwards bit 0 of byte 128 marks a PIN; without one, two CRC pairs
		 * decide success.
		 */
		@SuppressWarnings("static-access")
		protected void readSC1813(){
			long cpt = 0;
			byte[] startAddress = new byte[2];
			startAddress[0] = 0x00;
			startAddress[1] = 0x10;
			byte[] ReadResponse = new byte[4];
			
			int incrementAddressStart0 = startAddress[0];
			int incrementAddressStart1 = startAddress[1];
			// Sending repeats while no answer has come, and also while the answer's first byte is
			// 1 and fewer than three sends were made. Any first byte other than 0 counts as a read
			// error.
			byte[] temp = null;
			/*Start reading*/
			while (temp == null || (temp[0] == 1 && cpt <= 2)){
				byte[] addressSend = new byte[2];
				addressSend[0] = (byte)(incrementAddressStart0);
				addressSend[1] = (byte)(incrementAddressStart1);
				temp = NFCCommands.SendReadSingleBlockCommand(tag,addressSend,dataDevice);
				cpt++;
			}
				cpt = 0;
			    if (temp[0] != 0x00){	/*Lesefehler*/
			    	connected = false;
					connection_lost = true;
			    }
			    for (int j = 1 ; j <=4;j++){
					if (temp[0] == 0x00)
					{
						ReadResponse[j-1] = temp[j];
					}else{
						ReadResponse[j-1] = -1;}}
			    	long App_ms = SystemClock.currentThreadTimeMillis();
				while ((50+App_ms)> SystemClock.currentThreadTimeMillis()){
				}
			/*Interpret reading*/
			String startAddressString = String.valueOf(0);
			startAddressString = Helper.castHexKeyboard(startAddressString);
			startAddressString = Helper.FormatStringAddressStart(startAddressString, dataDevice);
			byte[] addressStart = Helper.ConvertStringToHexBytes(startAddressString);
			String sNbOfBlock = (String.valueOf(36));	/*36 Bloecke = 144 Bytes lesen*/
			/*Calc the number of Block*/
			byte[] numberOfBlockToRead = Helper.ConvertIntTo2bytesHexaFormat(Integer.parseInt(Helper.FormatStringNbBlockInteger(sNbOfBlock, startAddressString, dataDevice)));
			/*Initialize the Data table*/
			boolean checkCorrectAnswer = true;
			int NbBytesToRead = numberOfBlockToRead[1] * 4;
			byte[] FinalResponse = new byte[NbBytesToRead+3];
			NFC_read_Data = new byte[NbBytesToRead+3];
			
			/* Read from byte 108 to the end */
			for(int i = 108 ; i <= numberOfBlockToRead[1] * 4 - 4; i += 4){
				// With addressStart {0, 0}, offset 108 gives 108 / 256 = 0 and block 108 / 4 = 27,
				// so the address bytes are {0, 27}.
				incrementAddressStart0 = (addressStart[0] + i / 256) ;
				incrementAddressStart1 = (addressStart [1]+ i/4 - (incrementAddressStart0 * 255));
				temp = null;
				while (temp == null || (temp[0] == 1 && cpt <= 2)){
					byte[] addressSend = new byte[2];
					addressSend[0] = (byte)(incrementAddressStart0);
					addressSend[1] = (byte)(incrementAddressStart1);
					temp = NFCCommands.SendReadSingleBlockCommand(tag,addressSend,dataDevice);
					cpt++;
				}
				cpt = 0;
			    if (temp[0] != 0x00){	/*Lesefehler*/
			    	checkCorrectAnswer = false;
			    	read_successfull = false;
			    	connected = false;
					connection_lost = true;
			    }
			    if (i== 0){
				    for (int j = 1 ; j <=4;j++){
						if (temp[0] == 0x00)
						{
							FinalResponse[j-1] = temp[j];
							NFC_read_Data[j-1] = temp[j];
						}else{
							FinalResponse[j-1] = -1;
							NFC_read_Data[j-1] = -1;}
				    }
			    }
			    else {
				    for (int j = 1 ; j <=4;j++){
						if (temp[0] == 0x00)
						{
							FinalResponse[j+i-1] = temp[j];
							NFC_read_Data[j+i-1] = temp[j];
						}else{
							FinalResponse[j-1] = -1;
							NFC_read_Data[j-1] = -1;}
				    }
			    	}
			    // A failed block marks the dialog disconnected and ends the loop. The checks below
			    // then see whatever bytes were stored.
			    if (!connected) {
					UserInterface.UIConnected(StartupActivity_easy_pro.this, nfcReaddialog, false);
					break;}			    	
			}
			
			
			/* Check whether a PIN is set */
			int PIN_Code = NFC_read_Data[128] & 0x01;
			if (PIN_Code == 1){
				
				pw_setUnset = true;
				read_successfull = false;
				connected = false;
				connection_lost = true;
				}
			else{
				
			// Each stored CRC is little-endian. The CRC over bytes 112..117 is compared with byte
			// 118 as low and 119 as high, and the CRC over 120..125 with bytes 126 and 127. For
			// example, 118 = 0x34 and 119 = 0x12 stand for 0x1234. Both must match, with every
			// block read cleanly, for read_successfull.
			checksumm_location = GenerateChecksumCRC16(NFC_read_Data, 112, 118);
			checksumm_location_clock = (NFC_read_Data[119]& 0xFF) << 8 ;
			checksumm_location_clock = ( checksumm_location_clock | (NFC_read_Data[118]&0xFF));
			checksumm_swt = GenerateChecksumCRC16(NFC_read_Data, 120, 126);
			checksumm_swt_clock = (NFC_read_Data[127]& 0xFF) << 8 ;
			checksumm_swt_clock = ( checksumm_swt_clock | (NFC_read_Data[126]&0xFF));
			if (!checkCorrectAnswer) FinalResponse[0]= -82;
			else if  ((checksumm_location == checksumm_location_clock) && (checksumm_swt == checksumm_swt_clock)){
										bchecksumm_location = true;
										read_successfull = true;
										connected = true;

			}else read_successfull = false;
			}
		}
		
		/**
		 * Reads blocks from offset 0 up to the limit that UserInterface.NFC_ReadWrite_Limit
		 * reports, then checks two CRC values. A CRC mismatch sets Lesefehler rather than clearing
		 * read_successfull.
		 */
		@SuppressWarnings("static-access")
		protected void readSC18XX(){
			long cpt = 0;
			String startAddressString = String.valueOf(0);
			startAddressString = Helper.castHexKeyboard(startAddressString);
			startAddressString = Helper.FormatStringAddressStart(startAddressString, dataDevice);
			byte[] addressStart = Helper.ConvertStringToHexBytes(startAddressString);
			String sNbOfBlock = (String.valueOf(127));
			/*Calc the number of Block*/
			int Lesen_bis = UserInterface.NFC_ReadWrite_Limit(tag,dataDevice);
			byte[] numberOfBlockToRead = Helper.ConvertIntTo2bytesHexaFormat(Integer.parseInt(Helper.FormatStringNbBlockInteger(sNbOfBlock, startAddressString, dataDevice)));
			/*Initialize the Data table*/
			boolean checkCorrectAnswer = true;
			int NbBytesToRead = numberOfBlockToRead[1] * 4;
			byte[] FinalResponse = new byte[NbBytesToRead + 4];
			// A failed block is read again by stepping i back 4; five failures in a row stop the
			// loop, and any good read resets the count. Address bytes are cast to byte, so with
			// addressStart {0, 0} offset 8 gives {0, 2}.
			int error_counter = 0;
			NFC_read_Data = new byte[NbBytesToRead+4];
            /*Read the Pages                         */
		    /*********************************************/
			for(int i = 0 ; i < Lesen_bis ; i += 4){
				int incrementAddressStart0 = (byte) (addressStart[0] + i / 256) ;
				int incrementAddressStart1 = (byte) (addressStart [1]+ i/4);
				byte[] temp = null;
				while (temp == null || (temp[0] == 1 && cpt <= 2)){
					byte[] addressSend = new byte[2];
					addressSend[0] = (byte)(incrementAddressStart0);
					addressSend[1] = (byte)(incrementAddressStart1);
					temp = NFCCommands.SendReadSingleBlockCommand(tag,addressSend,dataDevice);
					cpt++;
				}
				cpt = 0;
			    if (temp[0] == 0x00){	/*Block read*/
			    	checkCorrectAnswer = true;
			    	read_successfull = true;
			    	connected = true;
			    	error_counter = 0;
				    for (int j = 1 ; j <=4;j++){
						if (temp[0] == 0x00)
						{
							NFC_read_Data[j-1+i] = temp[j];
						}else{
							NFC_read_Data[j-1+i] = -1;}
				    	}
			    }
			    else {	/*Lesefehler*/
			    	 checkCorrectAnswer = false;
						read_successfull =false;
						connected = false;
						connection_lost = true;
						error_counter ++;
						if (error_counter >= 5) {
							UserInterface.UIConnected(StartupActivity_easy_pro.this, nfcReaddialog, false);
							break;
						}
						i -= 4;	/*read the block again*/
				    	}
			    
			    // Byte 6 unprogrammed (0xFF): no PIN flag to evaluate
			    if(read_successfull && (i == (1*4*2) && NFC_read_Data[6] != -1))
			    {
			    	// This check runs only on the pass that has just read offset 8, when bytes 0
			    	// to 11 are filled. Bit 0 of byte 6 set means a PIN, and the read stops with
			    	// pw_setUnset.
			    	int PIN_Code = NFC_read_Data[ 6 ] & 0x01;
			    	if ((PIN_Code == 1))
					{	/* rise SetPW_Error_Flag */
						pw_setUnset = true;
						read_successfull = false;
						connected = false;
						connection_lost = true;
						return;
					}
			    	
			    	// When byte 7 is 0, block 2 is rewritten with byte 8, byte 9 plus one, 0x80
			    	// and 0. Bytes 8 and 9 of 0x05 and 0x06 write {0x05, 0x07, 0x80, 0x00}. The
			    	// write is sent up to three times while the answer's first byte is 1, and a
			    	// one-second wait follows.
			    	int SWT_currently = NFC_read_Data[7];
			    	if (SWT_currently == 0x00)
					{
							int incrementAddressStart_Write0;
							int incrementAddressStart_Write1;
							byte[] bytAddress;
							byte[] writeResponse = new byte[1];
							 //write enable bit;
							int intAddress2Write = 2;
							bytAddress = Helper.ConvertIntTo2bytesHexaFormat(intAddress2Write);
							error_counter = 0;
							incrementAddressStart_Write0 = bytAddress[0];
							incrementAddressStart_Write1 = bytAddress[1];
							int cmd_req = NFC_read_Data[8];
							int cmd_no = NFC_read_Data[9];
							writeResponse[0] = 0x01;
							cmd_no += 1;
							while (writeResponse[0] == 1 && cpt <= 2){
								byte[] addressSend = new byte[2];
								addressSend[0] = (byte)(incrementAddressStart_Write0);
								addressSend[1] = (byte)(incrementAddressStart_Write1);
								byte[] dataToWrite = new byte[4];
								dataToWrite[0] = (byte)cmd_req;
								dataToWrite[1] = (byte)cmd_no;
								dataToWrite[2] = (byte)0x80;
								dataToWrite[3] = 0;
								writeResponse = NFCCommands.SendWriteSingleBlockCommand(tag,addressSend, dataToWrite,dataDevice);
								cpt++;
							}
							cpt = 0;
							if(writeResponse[0] == 0) {	connected = true; error_counter = 0;}
							else{ error_counter ++;
								connected = false; connection_lost = true;
							}
							if (error_counter >= 3) { break;
							}
							waitms(1000);
							}
					}

			}
			if(checkCorrectAnswer && connected){ 
	    		read_successfull = true;
	    	}
			int Checksumme_internal;
			int Checksumme_EEPROM;
			// The first CRC covers bytes 48..59 against the little-endian value in bytes 60 and
			// 61. Every byte from Lesen_bis to 511 is then set to 0xFF, so the CRC over
			// 0x40..0x1FF treats unread bytes as unprogrammed; it is compared with bytes 62 and
			// 63. NFC_read_Data must hold at least 512 bytes, and either mismatch sets Lesefehler.
			Checksumme_internal = GenerateChecksumCRC16(NFC_read_Data, 48, 60);
			Checksumme_EEPROM = (NFC_read_Data[61]&0xff) << 8;
			Checksumme_EEPROM = Checksumme_EEPROM | (NFC_read_Data[60] &0xff);
			if (Checksumme_EEPROM!= Checksumme_internal) Lesefehler = true;
			/***Alle Bloecke ohne Checksumme mit FFFFFFFF fuellen***/
    		for(int i = Lesen_bis; i < 512; i += 1)
    		{
    			NFC_read_Data[i] = -1;
    		}
			
			Checksumme_internal = GenerateChecksumCRC16(NFC_read_Data, 0x40, 0x200);
			Checksumme_EEPROM = (NFC_read_Data[63]&0xff)<<8;
			Checksumme_EEPROM = Checksumme_EEPROM | (NFC_read_Data[62] & 0xff);
			if (Checksumme_EEPROM!= Checksumme_internal && !Lesefehler) 
			{
				Lesefehler = true;
			}
			
			
		}
		
		
		/**
		 * Spins without sleeping until mS milliseconds of this thread's running time, as
		 * SystemClock.currentThreadTimeMillis counts it, have passed.
		 */
		protected void waitms(int mS){
			long App_ms = SystemClock.currentThreadTimeMillis();
			while ((mS   +App_ms)> SystemClock.currentThreadTimeMillis()){
			}
		}
		
		
		/**
		 * When the user has cancelled, the task is cancelled, the pass count is reset, the tag
		 * connection is closed and the wait popup reappears. Otherwise the read restarts after one
		 * second.
		 */
		private void createFailureDialog(){
			UserInterface.UIConnected(StartupActivity_easy_pro.this, nfcReaddialog, false);
			if(UserInterface.getcancelRestart()){
        		readNFCdata.cancel(true);
				Lesedurchlaeufe = 0;
				UserInterface.NFC_Closeconnection(nfcReaddialog, tag);
				createAlertBuilderRead(1);
        	}else restartAsyncTaskRead();	
			
		}
		

	    /**
	     * The Handler is created on the calling thread, which is the UI thread when called from
	     * onPostExecute, so the posted runnable runs there after the one-second sleep. The read
	     * restarts only if the user has not cancelled and the progress dialog is still showing.
	     */
	    private void restartAsyncTaskRead(){
	    	final Handler handler = new Handler();
	    	Thread logoTimer = new Thread() {
	    		public void run() 
				{
	    		int timeToBlink = 1000;	//1 Second
				try {
					Thread.sleep(timeToBlink);
				} catch (Exception e) {}
				handler.post(new Runnable() {
		
				public void run() 
				{
					if (!UserInterface.getcancelRestart() && nfcReaddialog.isShowing()){
					
					if (taskCanceler != null && handler != null)
						handler.removeCallbacks(taskCanceler);
					
					startReadTask();
					}
				
				}
				});
				}
		    };
	    	logoTimer.start();
	    }
		
		/**
		 * Returns the four data bytes of one block. When the answer's first byte is not 0, it
		 * returns four 0xFF (-1) bytes and also sets connected to false and connection_lost.
		 */
		protected byte[] ReadSingleBlock(byte[] startAddress){
			long cpt = 0;
			byte[] FinalResponse = new byte[4];
			
			int incrementAddressStart0 = startAddress[0];
			int incrementAddressStart1 = startAddress[1];
			byte[] temp = null;
			/*Start reading*/
			while (temp == null || (temp[0] == 1 && cpt <= 2)){
				byte[] addressSend = new byte[2];
				addressSend[0] = (byte)(incrementAddressStart0);
				addressSend[1] = (byte)(incrementAddressStart1);
				temp = NFCCommands.SendReadSingleBlockCommand(tag,addressSend,dataDevice);
				cpt++;
			}
			    if (temp[0] != 0x00){	/*Lesefehler*/
			    	connected = false;
					connection_lost = true;
			    }
			    for (int j = 1 ; j <=4;j++){
					if (temp[0] == 0x00)
					{
						FinalResponse[j-1] = temp[j];
					}else{
						FinalResponse[j-1] = -1;}}
			return FinalResponse;
			
		}
		
		/**
		 * Reads as many blocks as the low byte of ConvertIntTo2bytesHexaFormat(Pages) gives, into
		 * an array four times that size plus three bytes. A failed block is retried after 100 ms
		 * by stepping i back 4, and five failures in a row return what was read so far. The
		 * address arithmetic is the same as in readSC1813.
		 */
		protected byte[] ReadMultipleBlock(byte[] addressStart,int Pages){
			long cpt = 0;
			/*Calc the number of Block*/	
			byte[] numberOfBlockToRead = Helper.ConvertIntTo2bytesHexaFormat(Pages);
			/*Initialize the Data table*/
			int NbBytesToRead = numberOfBlockToRead[1] * 4;
			byte[] Read_EEPROM = new byte[NbBytesToRead + 3];
			int error_counter = 0;

            /*Read the Pages                         */
		    /*********************************************/
			for(int i = 0 ; i <= numberOfBlockToRead[1] * 4 - 4; i += 4){
				int incrementAddressStart0 = addressStart[0] + i / 256 ;
				int incrementAddressStart1 = addressStart [1]+ i/4 - incrementAddressStart0 *255;
				byte[] temp = null;
				while (temp == null || (temp[0] == 1 && cpt <= 2)){
					byte[] addressSend = new byte[2];
					addressSend[0] = (byte)(incrementAddressStart0);
					addressSend[1] = (byte)(incrementAddressStart1);
					temp = NFCCommands.SendReadSingleBlockCommand(tag,addressSend,dataDevice);
					cpt++;
				}
				cpt = 0;
			    if (temp[0] == 0x00){	/*Block read*/
			    	read_successfull = true;
			    	connected = true;
			    	error_counter = 0;
			    if (i== 0){
				    for (int j = 1 ; j <=4;j++){
						if (temp[0] == 0x00)
						{
							Read_EEPROM[j-1] = temp[j];
						}else{
							Read_EEPROM[j-1] = -1;}
						    }
			    }
			    else {
				    for (int j = 1 ; j <=4;j++){
						if (temp[0] == 0x00)
						{
							Read_EEPROM[j+i-1] = temp[j];
						}else{
							Read_EEPROM[j-1] = -1;}
						    }
			    	}
			    }
			    else {	/*Lesefehler*/
						read_successfull =false;
						connected = false;
						connection_lost = true;
						error_counter ++;
						waitms(100);
						if (error_counter >= 5) {
							return Read_EEPROM;
						}
						i -= 4;	/*read the block again*/
				    	}
			    
			}
			
			return Read_EEPROM;
		}// eof ReadMultipleBlock
	}//Eof AsyncTask NFC
}
