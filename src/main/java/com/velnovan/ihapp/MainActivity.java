package com.velnovan.ihapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationListener;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.services.DialogCanceler;
import com.velnovan.ihapp.services.DialogCounter;
import com.velnovan.ihapp.services.TaskCanceler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity implements LocationListener {

    private LinearLayout addNewItemHere;
    private TextView titleView;
    private ExpandableListView optionsexpListView;


    private boolean fileIsDirty;

    private String fileName;
    private String uriString;
    static Tag tag = null;
    private NfcAdapter mAdapter;
    private DialogCounter dialogCounter;
    private DialogCanceler dialogCanceler;
    private boolean[] selection;
    private boolean[] oldSelection;
    private boolean[] checkedChannels;
    private static ExpandableListView itemList;
    private int selected;
    private int collapse = -1;
    private boolean isOffset;
    private boolean isImpulse;
    private MyExpandableListAdapter itemListAdapter;
    private OptionsExpendableListAdapter optionsexpListAdapter;

    private static CldData cld;

    private final String instructionClockString = "SC08.1";
    private int[] dayNumbers;
    private AlertDialog alert;
    private TaskCanceler taskCanceler;
    /**
     * This is static, so a pending auto write outlives this activity instance. It is consumed by
     * the first connected or failed state that arrives.
     */
    private static boolean autoWrite = false;
//Parts for NFC Support
    private static Boolean SCXX_nfc = false;
    private static Boolean SC18_easy = false;
    private static Boolean isNewProject = false;

    private TextView textInfo;
    private byte[] GetSystemInfoAnswer;
    private byte[] NFC_read_Data;
    private static ProgressDialog nfcdialog = null;
    static ProgressBar pgbar = null;
    private RelativeLayout SC18_easy_Layout;

    private int lastOpenedGroup = -1;

    private Button buttonSend;
    private Button buttonSendold;
    private Button buttonAddElement;
    private Button buttonHome;
    private Button buttonPreferences;

    private CheckBox nachziehenCB;

    private AlertDialog dialog;

    private static String[] optionslistGroup;
    private static String[][] optionslistChild;

    private Integer SCXX_easy_configWord = null;


    private byte[] PresentPasswordCommandAnswer = null;
    private byte[] WritePasswordCommandAnswer = null;

    private byte PasswordNumber = 0x01;
    private byte[] PasswordData = new byte[4];

    byte[] data = null;
    private boolean bDataRead_KoordinatestoPLZ = false;

    // An array of 4 for storing the checkbox state for the options list
    public static Boolean[] options_Checked;
    public static Boolean[] cB_Checked;

    // the static checkbox states are reset whenever a new activity instance is created
    {
        options_Checked = new Boolean[]{false, false, false, false};
        cB_Checked = new Boolean[]{true, true, true, true};
    }

    public static Map hashMapPLZtoKoordinaten = new HashMap<>();

    DisplayMetrics displayMetrics;
    float dpHeight;
    float dpLength;

    RelativeLayout optionslist_weight;
    ImageButton optionslist_hide;
    LinearLayout.LayoutParams optionslist_params;
    DataDevice dataDevice = (DataDevice) getApplication();

    private int optionsgroup2 = 2;
    private int optionscollapse = -1;

    public static String[] UhrenSprachenArray = null; // stores the clock languages
    public static String[] PLZLaenderArray = null;

    private static Boolean isLongTextLanguage = false;


    private int cmd_WS = 500;
    private int cmd_app = 0;
    private int cmd_sc = 0;
    Boolean b_optionslist_hideUnhide = false;

    public static Context context;
    public static Resources res;

    private Handler handler = new Handler();
    private Handler success_handler = new Handler();
    private Handler counter_handler = new Handler();

    String manufacturer = Build.MANUFACTURER;
    String buildConfig = null;

    Boolean b_NFC_available = false;

    private int Schreibdurchlaeufe = 0;
    Dialog newAlertdialog = null;

    sendDatatoNFCTask sendNFCdata;

    private static File extFileDir;
    File extenDir;
    NotificationManager notificationManager;
    NotificationCompat.Builder myNotification;
    public static File fileInUse = null;

    private Intent i;
    Intent intent;
    int latitude;
    int longitude;
    protected LocationManager locationManager;
    private static boolean GPSfaild = true;
    NfcV nfcV;
    int select;

    /**
     * Connection events are acted on only when neither SCXX_nfc nor SC18_easy is set, so in those
     * two modes every message here is ignored. Message 1 carries the new connection state in arg1;
     * message 4 carries the device name in its data bundle.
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
                                    // The flag is cleared before the pause and the write, so a
                                    // repeated "connected" state cannot start a second send.
                                    autoWrite = false;
                                    try {
                                        // This handler was created with the activity on the main
                                        // thread, so this one-second pause also holds up the UI
                                        // and any other queued messages.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    String clkname = CkgData.getClockName();
                                    // Clocks whose name starts with "SC08.1" get the instruction
                                    // screen rather than an immediate send.
                                    if (clkname.startsWith(instructionClockString)) {
                                        showInstructions();
                                    } else {
                                        //do write procedure
                                        sendData();
                                    }
                                }
                                break;
                            // States 0 and 1 while autoWrite is still pending mean the automatic
                            // connection did not succeed. The attempt is dropped, and the user is
                            // told the paired device was not found. Manual connects, with
                            // autoWrite false, show nothing.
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

}
