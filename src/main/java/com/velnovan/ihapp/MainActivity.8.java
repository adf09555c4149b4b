package com.velnovan.ihapp;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.location.LocationListener;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.services.DialogCanceler;
import com.velnovan.ihapp.services.DialogCounter;
import com.velnovan.ihapp.services.TaskCanceler;
import com.velnovan.ihapp.services.UserInterface;
import com.velnovan.ihapp.utilities.Defines;
import com.velnovan.ihapp.utilities.InputCheck;

import java.io.File;

public class MainActivity extends Activity implements LocationListener {
	public static Context context;
	public static Resources res;
	private static CldData cld = null;
	private int Schreibdurchlaeufe;
	private String fileName;
	private Intent i;
	private DialogCanceler dialogCanceler;
	private DialogCounter dialogCounter;
	private TaskCanceler taskCanceler;
	static private Boolean isLongTextLanguage = false;

	Boolean b_NFC_available; // nfc available on device?
	Dialog newAlertdialog;

	// Write Multiple Blocks
	static Tag tag = null;
	NfcV nfcV;
	private byte[] GetSystemInfoAnswer;
	private byte PasswordNumber;
	private byte[] PasswordData;
	private byte[] PresentPasswordCommandAnswer;
	private static ProgressDialog nfcdialog = null;
	sendDatatoNFCTask sendNFCdata;
	DataDevice dataDevice;
	NotificationManager notificationManager;
	static ProgressBar pgbar = null;
	private Handler handler;
	private Handler success_handler;
	private Handler counter_handler;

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

			// OK is enabled only for a non-empty name for which checkIfFileNameExists returns 0.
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
			// Column 1 must parse as an int. When several rows match, the last one wins. If none
			// match, the result is null.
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
			// Returns the row position of the first spinner text contained in oldSelection, not
			// the value in column 1. If nothing is found, the result is null.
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

		// A density of 320 dpi or less also sets the flag, whatever the locale.
		if (displayMetrics.densityDpi <= 320) {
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

		// Cases 0 and 1 show the same message. Any other value keeps the layout's own text.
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

		// An AsyncTask can execute only once. Both the running and the finished case create a new
		// task before execute. Each start posts its own 10 s TaskCanceler bound to that task.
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

		// One runnable is posted per second. A startValue of 3 shows 3, 2, 1, 0 at 0, 1000, 2000
		// and 3000 ms. Only the last DialogCounter is kept in the field.
		for (int i = startValue; i >= 0; i--) {
			dialogCounter = new DialogCounter(nfcdialog, tv_Timer, i);
			counter_handler.postDelayed(dialogCounter, j);

			j += 1000;
		}
	}

	/*
	 * **** AsyncTask to write to NFC *****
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

			// Reset before the loop starts, so that an earlier cancel does not stop the new task
			// at once.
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
					// Setting canceled and cancelRestart both end the doInBackground loop on its
					// next check. The pending success dialog runnable is removed so it does not
					// fire after dismissal.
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

			// Cleared so that writing starts only after this task has received its own system info
			// answer.
			GetSystemInfoAnswer = null;

			createNotification();
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		protected Void doInBackground(Void... v) {
			try {

				// The loop stops on a user cancel, a successful write, a lost connection or a
				// global cancelRestart.
				while (canceled == false && write_successfull == false && connection_lost == false&& UserInterface.getcancelRestart()==false) {
					// Connect to NFC
					if (tag != null) {
						NfcV nfcV = NfcV.get(tag);
						if (nfcV != null) {
							try {
								nfcV.connect();
								byte[] answer = new byte[1];
								answer[0] = 0x01;
								// connected is set only if connect and the system info command did
								// not throw. The tag is closed again in every case.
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

						// Each pass that gets a system info answer counts toward this limit. After
						// 5 passes, the else branch sets cancelRestart, which ends the loop, and
						// removes the pending timeout.
						if (Schreibdurchlaeufe <= 5) {
							String UhrTyp = null;
							long cpt = 0;
							long cpt1 = 0;

							// Default: all-zero password
							String[] PasswordBlock_total = { "00", "00", "00", "00" };

							// The SC1813 check wins over the clock name. Names are compared with
							// spaces removed. If nothing matches, the default block stays in place
							// and UhrTyp stays null.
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
							// Each pair of two-character strings must convert to at least two
							// bytes. Blocks 1 and 2 fill PasswordData[0..1], and blocks 3 and 4
							// fill [2..3]. PasswordData must therefore hold four bytes.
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
										(byte) PasswordNumber,
										PasswordData, dataDevice);
								cpt++;
							}

							// Spins about 50 ms before the answer is evaluated.
							// currentThreadTimeMillis counts only the CPU time of this thread, so
							// the wait advances only while the loop is spinning.
							long App_ms = SystemClock.currentThreadTimeMillis();

							while ((App_ms + 50 > SystemClock.currentThreadTimeMillis())) {

							}

							// 0 means the password was accepted, and the writer is chosen by the
							// clock type. Any other value falls back to reading the config word.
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

								// A null answer always repeats the read. An answer starting with
								// 0x01 is retried only while cpt1 is at most 2, which gives three
								// reads.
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
								// Bytes 0 and 1 form a little-endian word, so 0x0C then 0x02 gives
								// 0x20C. Java bytes are signed, so a low byte of 0x80 or more
								// sign-extends. The 0xFF fill on a read error gives -1, which
								// never matches below.
								ConfigWord_read = ((Config_SWVer_PLZTabVer[1] << 8) | Config_SWVer_PLZTabVer[0]);

								// Valid CLD?
								if (ConfigWord_read == 0x20C) {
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

				// A lost connection is reported as canceled once the loop has exited.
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

	}
}
