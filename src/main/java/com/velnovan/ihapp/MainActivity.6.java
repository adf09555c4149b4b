package com.velnovan.ihapp;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.net.Uri;
import android.nfc.Tag;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.services.TaskCanceler;
import com.velnovan.ihapp.services.UserInterface;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements LocationListener {

    public static Context context;
    public static Resources res;
    static Tag tag = null;
    private static Boolean SCXX_nfc = false; // SCXX light+ version, defines wether SCXX is used
    private static ProgressDialog nfcdialog = null;
    private static boolean GPSfaild = true;
    /**
     * createPLZMap adds and overwrites by PLZ key but never removes, so keys from a previously
     * loaded country table stay in this map.
     */
    public static Map hashMapPLZtoKoordinaten = new HashMap<String, PLZCoordinates>(); // Dictionary for PLZ to coordinates
    private static String[] optionslistGroup;
    private static String[][] optionslistChild;
    private static CldData cld;
    private Integer SCXX_easy_configWord;
    public static Boolean[] options_Checked; // DCF,auto Zeitzone,Sommerzeit,ICE,
    public static Boolean[] cB_Checked; // Datum,Wochentag,8h-24h,Korrektur auto
    private Handler handler;
    private TaskCanceler taskCanceler;
    private Intent i;
    private int Schreibdurchlaeufe;

    /**
     * Each number packs four flags into bits 0-3, and higher bits are ignored. For example, 5
     * (binary 0101) gives true, false, true, false. Both arrays must already hold at least four
     * elements, and getOptions must return at least 11 values.
     */
    private static void getSavedCheckboxes() {
        //Read checkboxes (0-3) #4 of saved options
        int[] options_txt = cld.getOptions();
        int options_CheckBoxes = options_txt[9]; //all options in one number
        int sw_CheckBoxes = options_txt[10]; //all switching options in one number
        //one number for all checkboxes 0-4
        //Check every checkbox
        int options0 = options_CheckBoxes >> 0 & 1;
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
     * Writes the shared static flag, which starts as true; every instance sees the change.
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
        // This override must come after the default text set above. A null FehlerCode throws here.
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
        // When the flag is set, the pass counter is reset so the next tap starts from run 0.
        // Otherwise, a new write is started after one second.
        if (UserInterface.getcancelRestart() == true) {
            // if config word is correct and task will be canceld
            Schreibdurchlaeufe = 0; // so the next hit will start from run 0
            cancelRestart();
        } else { // When config word is not correct or read failed
            //restart automatically after 1000ms
            restartAsyncTaskWrite();
        }
    }

    /**
     * sendNFCdata must already be assigned, or this throws. cancel(true) also interrupts the task
     * if it is running.
     */
    public void cancelRestart() {
        sendNFCdata.cancel(true);// pass true so it cancels no matter what
        UserInterface.NFC_Closeconnection(nfcdialog, tag);
        createAlertBuilderSend(1); //call error messages
        // remove scheduled call from own wake runnable
        if (taskCanceler != null && handler != null) { // if auto restart scheduled, cancel it
            handler.removeCallbacks(taskCanceler); // task is canceld
        }

    }

    /**
     * The Handler is created on the calling thread, so this must run on a thread with a Looper
     * (the main thread) for the posted runnable to reach the UI. The one-second wait happens on a
     * separate thread so the UI does not block; an interrupted sleep is swallowed and the restart
     * just comes early.
     */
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

    /**
     * The view fades 0 to 1 and back without end, so one blink cycle is twice the duration: 500
     * gives one second per on/off cycle.
     */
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
                .setSound(Uri
                        .parse("android.resource://clockvendor.example/raw/beep"))
                .build();
        // A fixed id of 0 replaces any earlier notification from here instead of stacking a new
        // one.
        notificationManager.notify(0, notification);
        nfcdialogbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // if success written
                nfcdialog.dismiss();        // close dialog
            }
        });
    }

    sendDatatoNFCTask sendNFCdata;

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
                // The sign comes from options_txt[11] (0 means plus) and the hours from GMT_List
                // at index options_txt[5].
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
        // Picks which list the index options_txt[6] refers to. Both lists must share that index
        // meaning for the stored value to show correctly.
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

    /**
     * Both cld.setOptionsDefault calls run first; the clock-language part below only runs when
     * getSC18xxeasy_nfc is true.
     */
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
        // The GB remap has to come before the fallback, because the list is searched for "UK"
        // rather than "GB".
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
        // A version of 1 or below is treated as setup never having run: fixed table version 16 is
        // used, the country is reset with setPLZ_Land(0, 0), and the options are re-read so
        // options_text[1] matches.
        if (PLZTabVersion <= 1) { //if crashed as crash prevention without having ran setup and setted PLZTabVersion
            PLZTabVersion = 16;
            cld.setPLZ_Land(0, 0);
            options_text = cld.getOptions();
        }

        // Resource names are built from version and country, e.g. version 16 and country 3 give
        // "VER16_GPS_plz3". getIdentifier returns 0 for a missing name, and getStringArray(0) then
        // throws Resources.NotFoundException.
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


    /**
     * Returns the shared static map itself, so callers see and change the same instance.
     */
    public static Map GetPLZHashMap() {
        return hashMapPLZtoKoordinaten;
    }


    /**
     * An unknown PLZ makes get return null, so the first getter throws inside the try; the
     * exception is only logged, and nothing is saved to cld. A null ToastAktivInaktiv also throws
     * there and likewise skips the save.
     */
    private void PLZtoKoordinates(String PLZ, Boolean ToastAktivInaktiv) {
        PLZCoordinates koordinaten = (PLZCoordinates) hashMapPLZtoKoordinaten.get(PLZ);
        String[] tempSTR_NS = res.getStringArray(R.array.orientation_NS);
        String[] tempSTR_EW = res.getStringArray(R.array.orientation_EW);
        String STR_PlusMinus = res.getString(R.string.plus); //+
        int orientation_NS = 0; //Nord
        int orientation_EW = 0; //West
        try{
            // A negative longitude selects index 1 of orientation_EW and a negative latitude index
            // 1 of orientation_NS; the toast then shows the magnitude through Math.abs.
            if (koordinaten.getLongitude() < 0) {
                orientation_EW = 1;
            }
            if (koordinaten.getLatitude() < 0) {
                orientation_NS = 1;
            }
            // GMT is kept in half-hour steps: the toast divides by 2.0, so a stored 3 shows as
            // 1.5. Values above 25 only switch the sign shown, not the number.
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


}
