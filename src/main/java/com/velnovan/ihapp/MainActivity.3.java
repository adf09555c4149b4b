package com.velnovan.ihapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.LocationListener;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.clocks.CldDataAstro;
import com.velnovan.ihapp.clocks.CldDataDaemmerung;
import com.velnovan.ihapp.clocks.CldDatakey;
import com.velnovan.ihapp.services.UserInterface;
import com.velnovan.ihapp.utilities.InputCheck;
import com.velnovan.ihapp.utilities.MFC_IO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MainActivity extends Activity implements LocationListener{

	private Integer SCXX_easy_configWord;

	private static Boolean SCXX_nfc= false;
	private static Boolean SC18_easy= false;
	byte[] data;


	public static Context context;

	static Tag tag = null;
	NfcV nfcV;
	private Button buttonSend;
	sendDatatoNFCTask sendNFCdata;

	private TextView textInfo;
	private Intent i;
	private boolean fileIsDirty=false;
	private static CldData cld;

	private boolean[] checkedChannels;

	private AlertDialog dialog;

	float dpLength;

	private MyExpandableListAdapter itemListAdapter;
	private static Boolean isNewProject=false;

	private static File extFileDir; // Pfad zum externen Verzeichnis
	public static Resources res;
	Boolean b_NFC_available;

	private void showChannelChooser(final int group, final boolean add) {

		final int channels = CkgData.channelCount();

		// A single-channel clock has nothing to choose, so the dialog is skipped and the group
		// keeps its channel.
		if(channels == 1) return;

		//Check which channels are already active for this group
		int[] activeChannels = new int[CkgData.channelCount()];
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
		// Only one item can be selected at a time: each click clears every flag and sets only the
		// clicked index, so at most one channel is true after any click.
		builder.setSingleChoiceItems(channelNames, 0, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for(int i = 0; i < checkedChannels.length; i++){
					checkedChannels[i] = false;
				}
				checkedChannels[which] = true;
				boolean ferien = false;				//channel already used by holiday switching
				boolean astro = false;
				
				//Holiday and astro checks only for clock types 1 and 2
				if (CkgData.clockType()==1||CkgData.clockType()==2){
					
						// Holiday use is checked only when editing an existing entry, not when the
						// entry is being added.
						if(!add){
							ferien = cld.ferienBelegtKanal(checkedChannels);
						}
						//Astro clock:
						if (CkgData.clockType()==1){
							//...check whether astro night switching is active on the chosen channel
							astro = ((CldDataAstro) cld).checkAstroNachtChannelChooserDialog(which);
						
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
				
		
				// Each selected channel uses one free entry of the group. For example, 3 free and
				// 2 selected leaves 1, so the channels are applied. 0 free and 1 selected gives
				// -1, so only the max-switching toast is shown.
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
				// A cancelled add removes the entry that was just created, so the group is not
				// left with an entry that has no chosen channel.
				if(add){
					cld.removeNewEntry(group);
					itemListAdapter.updateExpandableList();
				}
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	private static String getContentName(ContentResolver resolver, Uri uri){
	    Cursor cursor = resolver.query(uri, null, null, null, null);
	    cursor.moveToFirst();
	    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
	    // Returns null when the provider offers no display-name column.
	    if (nameIndex >= 0) {
	        return checkIfFileNameExists(cursor.getString(nameIndex));
	    } else {
	        return null;
	    }
	}
	//////////////////////
	public static Resources getResource(){
		return res;
	}
	//////////////////////
	private static String checkIfFileNameExists(String newName){
		String name = newName;
		int number = InputCheck.checkIfFileNameExists(name, extFileDir);
		if(number != 0){
			if(newName.regionMatches(newName.length()-4, ".cld", 0, 4))
				newName = newName.substring(0, newName.length()-4);

			newName += "(" + number + ").cld";
		}
		return newName;
	}

	/**
	 * Results without an Intent, such as a cancelled chooser, return here before super is called.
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
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BluetoothDevice object and set it, so we can use it to connect.
				BluetoothDevice device = StartupActivity_easy_pro.GetSerialService().GetBluetoothAdapter().getRemoteDevice(address);
				StartupActivity_easy_pro.GetSerialService().SetBluetoothDevice(device);
				// Attempt to connect to the device
				StartupActivity_easy_pro.GetSerialService().connect(StartupActivity_easy_pro.GetSerialService()
						.GetBluetoothDevice());
			}
			// State 0 shows the gray Bluetooth icon, and any other state shows the active one.
			// This runs even when the device list was cancelled.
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
					
					// The project is reloaded from the chosen file first, so the extras below are
					// applied to that fresh object rather than the old one.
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

					int[] ben = cld.getZyklusBenutzt();
					int[] neu = data.getIntArrayExtra("ZYKLUS_ACTIVE_ARRAY");
					for(int i=0; i < neu.length; i++){
						int blocked = neu[i];
						// Cycles already in use stay active even if the settings screen turned
						// them off. For example, neu 0 and ben 1 gives 1, which differs from the
						// request, so the user is told the cycle is in use.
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
				// Twilight values are applied only when the twilight flag is true. They go through
				// static setters on CldDataDaemmerung, not through cld.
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
				saveFile(); 
				openFile(new File(filePath));
				//now refresh
				itemListAdapter.updateExpandableList();
			}
			break;
		default:
			break;
		}

	}


	/**
	 * With neither NFC flag set, the data goes over Bluetooth, which requires serial state 3.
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
					        CldDatakey cldDatakey = new CldDatakey(cld, data, 0);
					        
					        int result = cldDatakey.GetLastError();						//Return error code from current operation

							if (result == 0) {
								result = StartupActivity_easy_pro.GetSerialService().writeHex(data);
							}
								cld.sort();
								itemListAdapter.updateExpandableList();
								// result is passed to getString, so both GetLastError and writeHex
								// must yield a string resource id.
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
							getSystemTime();
						}
						// The NFC path serializes into the data field, not a local buffer. The
						// send dialog opens only when serializing reports 0.
						CldDatakey cldDatakey = new CldDatakey(cld, data, 0);
						int result = cldDatakey.GetLastError();
						
						if(result == 0){
							createAlertBuilderSend(0);
						}
						
						//Refresh---------------------------------------------------------------------------------
						itemListAdapter.updateExpandableList();

					}//end sending
		}
	

	/**
	 * The clock type chosen earlier decides which data class parses the received bytes. Any other
	 * type leaves cld unchanged.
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
		
		// Data read from config word 524 is kept in its received order.
		if(CkgData.getConfigword() != 524){
			cld.sort();
			itemListAdapter.updateExpandableList();
		}

		getIntent().putExtra("PROJECT_FILENAME", "read.cld");
		setTextInfo("read.cld");

		// NFC and SC18 projects are stored under the "easy" subdirectory.
		if(SCXX_nfc ||SC18_easy){
			cld.setFilePath(getExternalFilesDir(null)+"/easy/read.cld");
		} else {
			cld.setFilePath(getExternalFilesDir(null)+"/read.cld");
		}
		cld.setProjectName("read.cld");

		
	}



	/**
	 * Saves on every pause and clears the dirty flag. Foreground dispatch is disabled only when an
	 * adapter exists, matching the condition under which onResume enabled it.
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
		super.onStop();
		// A running NFC send is cancelled and the restart flag is set, then the tag connection is
		// closed. Close errors are ignored because the activity is stopping anyway.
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
		super.onResume();
		NfcManager Manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
		NfcAdapter Adapter = Manager.getDefaultAdapter();
		if (Adapter != null) {

		NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);			     
		// SINGLE_TOP delivers scanned tags to this existing instance instead of starting a new
		// one. The null filters make it receive every tag.
		PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0,new Intent(this,
		this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		b_NFC_available=true;
		}

		setIsLongTextLanguage(dpLength);

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		StartupActivity_easy_pro.GetSerialService().remove2ndHandler();
	}

	private void sendViaEmail() {
		// The mailto URI has no address, so the user fills in the recipient in the mail app.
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
		textInfo.setText(getString(R.string.infoTextTyp)+": "+CkgData.getClockName()+"\n"+
				getString(R.string.infoTextFilename)+": "+fileName);
	}

	public void newProject() {
		// construct a new project with the parameters given in the intent

		String clock = i.getStringExtra("CLOCK_NAME").replace("\n", " // ");
		String projectName = i.getStringExtra("PROJECT_FILENAME");

		//Create CL-Data in compliance of clock type
		CkgData.compareClockNamesAndSet(clock);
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
		
		// Both flags are reset first so a previous project's type does not carry over. Config word
		// 524 selects SC18_easy, and 7201 or 7213 selects SCXX_nfc. Any other word leaves both
		// false, which means Bluetooth sending.
		SCXX_nfc= false;
		SC18_easy= false;
		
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
		saveFile();
	}
	
	private void showInstructions(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View vInstruction = layoutInflater.inflate(R.layout.instruction_dialog, null);
		builder.setView(vInstruction);

		builder.setTitle(CkgData.getClockName() + " " + getString(R.string.instructions));
		builder.setNeutralButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				// Confirming the instructions starts the send.
				sendData();
				dlg.dismiss();
			}
		});
		builder.create().show();
	}

	
	public boolean openFile(File file){
	
		try {
			FileInputStream is = new FileInputStream(file);

			byte[] data;
			// Above API 10 the buffer is sized to the file length. Otherwise a fixed 50000-byte
			// buffer is used. The file is read in a single read call.
			if(Build.VERSION.SDK_INT >10) {
				FileChannel fc = is.getChannel();
				data = new byte[(int)fc.size()];
			}
			else data = new byte[50000]; //Buffer, der die MFC Struktur enthält
			is.read(data);
			is.close();
			MFC_IO mfc_io = new MFC_IO(data);
			String clockname = mfc_io.readString();
			// The first string in the file is the clock name. An empty or unknown name rejects the
			// file as old. The clock type used by the switch below is read from CkgData after this
			// call.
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
			// The opened file's name and path replace whatever the parsed data held, so later
			// saves go back to this file.
			cld.setProjectName(file.getName());
			cld.setFilePath(file.getPath());
			i.putExtra("PROJECT_FILENAME", file.getName());
			setTextInfo(cld.getProjectName());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
}
