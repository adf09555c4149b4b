/*
 * Static helpers for an NFC progress dialog and tag. The UI methods each post a Runnable with
 * runOnUiThread, look up one view inside the dialog and make it visible. NFC_ReadWrite_Limit
 * probes three fixed blocks with ReadSingleBlock, which sends a read command through NFCCommands
 * and reduces the reply to four data bytes, and derives from them how far to read.
 * NFC_Closeconnection dismisses the dialog and closes the tag, and a static flag is kept for
 * callers through its getter and setter.
 */
package com.velnovan.ihapp.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.velnovan.ihapp.DataDevice;
import com.velnovan.ihapp.NFCCommands;
import com.velnovan.ihapp.R;

/**
 * Class to set or update User Interface
 */

public class UserInterface {

    /**
     * Static, so one value is shared by every caller in the process; setcancelRestart and
     * getcancelRestart read and write it.
     */
    static boolean cancelRestart = false;
    /**
     * Posting through runOnUiThread lets this be called from any thread, since the view changes
     * then run on the UI thread; alpha is reset to 1 so the checkbox is fully opaque even if it
     * was faded.
     */
    public static void UIUhrenTyp(final Activity activity, final ProgressDialog nfcdialog, final String Uhrentyp){
        // Watch type checkbox
        activity.runOnUiThread(new Runnable() {
            public void run() {
                CheckBox checkbox_typ = (CheckBox)nfcdialog.findViewById(R.id.checkBox_Uhrentyp);
                checkbox_typ.setAlpha(1.0f);
                checkbox_typ.setVisibility(View.VISIBLE);
                checkbox_typ.setChecked(true);
                checkbox_typ.setText(Uhrentyp);
            }
        });
    }
    public static void UIProgress(final Activity activity, final ProgressDialog nfcdialog){
        // Progress bar
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final ProgressBar progressbar = (ProgressBar)nfcdialog.findViewById(R.id.progressBar);
                progressbar.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * The checked state follows b_connected, so false shows the box unticked, while the label is
     * always the connected string resource.
     */
    public static void UIConnected(final Activity activity, final ProgressDialog nfcdialog, final boolean b_connected){
        // Connected checkbox
        activity.runOnUiThread(new Runnable() {
            public void run() {
                CheckBox checkbox_connected = (CheckBox)nfcdialog.findViewById(R.id.checkBox_Connected);
                checkbox_connected.setAlpha(1.0f);
                checkbox_connected.setVisibility(View.VISIBLE);
                checkbox_connected.setChecked(b_connected);
                checkbox_connected.setText(activity.getApplicationContext().getString(R.string.connected));
            }
        });
    }
    /**
     * The label joins readWrite and the success string with one space, e.g. "Read" gives "Read "
     * followed by the resource text.
     */
    public static void UISuccess(final Activity activity, final ProgressDialog nfcdialog, final String readWrite){
        // Erfolgreich Checkbox
        activity.runOnUiThread(new Runnable() {
            public void run() {
                CheckBox checkbox_erfolgreich = (CheckBox)nfcdialog.findViewById(R.id.checkBox_erfolgreich);
                checkbox_erfolgreich.setAlpha(1.0f);
                checkbox_erfolgreich.setVisibility(View.VISIBLE);
                checkbox_erfolgreich.setChecked(true);
                checkbox_erfolgreich.setText(readWrite + " " +activity.getApplicationContext().getString(R.string.successfull));
            }
        });
    }
    /**
     * The dialog is dismissed before the tag is touched, so it closes even when tag is null or
     * NfcV.get returns null; any exception from close is swallowed.
     */
    public static void NFC_Closeconnection(final ProgressDialog nfcdialog, Tag tag){
        nfcdialog.dismiss();
        if( tag != null){
            NfcV nfcV = NfcV.get( tag);
            if( nfcV != null){
                try{
                    nfcV.close();
                }catch(Exception e)
                {
                }
            }
        }
    }

    /**
     * Probes blocks at address bytes {0,44}, {0,72} and {0,100} in that order and stops at the
     * first that reads as empty: 44 gives 512-328 = 184, 72 gives 296, 100 gives 408. If all three
     * hold data, the default 512 is returned.
     */
    public static int NFC_ReadWrite_Limit(Tag tag, DataDevice dataDevice){
        // variables
        int Lesen_bis = 512;
        byte[] address_Search = new byte[2];
        address_Search[0] = 0;
        address_Search[1] = 44;
        byte[] Read_EEPROM_SWT = ReadSingleBlock(address_Search, tag, dataDevice);
        if (checkIfSWT_is_Empty(Read_EEPROM_SWT) == true) {
            Lesen_bis = 512 - 328;
        } else {
            address_Search[1] = 72;
            Read_EEPROM_SWT = ReadSingleBlock(address_Search, tag, dataDevice);
            if (checkIfSWT_is_Empty(Read_EEPROM_SWT) == true) {
                Lesen_bis = 512 - 216;
            } else {
                address_Search[1] = 100;
                Read_EEPROM_SWT = ReadSingleBlock(address_Search, tag, dataDevice);
                if (checkIfSWT_is_Empty(Read_EEPROM_SWT) == true) {
                    Lesen_bis = 512 - 104;
                }
            }

        }
        return Lesen_bis;
    }

    /**
     * Returns exactly four bytes: data bytes 1 to 4 of a reply whose first byte is 0, otherwise
     * four -1 values. Because && binds tighter than ||, the attempt limit applies to replies
     * flagged 1, and a reply with any other nonzero first byte ends the loop at once and yields
     * the -1 fill.
     */
    public static byte[] ReadSingleBlock(byte[] startAddress, Tag tag, DataDevice dataDevice) {
        byte[] Response = null;
        byte[] FinalResponse = new byte[4];
        long cpt = 0;
        int incrementAddressStart0 = startAddress[0];
        int incrementAddressStart1 = startAddress[1];
        // retry while the response carries the error flag, at most three attempts
        while((Response == null)|| (Response[0] == 1) && (cpt <= 2)) {
            Response = NFCCommands.SendReadSingleBlockCommand( tag,new byte[] {(byte) incrementAddressStart0,(byte) incrementAddressStart1},dataDevice);
            cpt++;
        }
        if(Response[0] != 0){
        }
        for (int j =1; j<=4; j++){
            if (Response[0] == 0) {
                FinalResponse[j-1] = Response[j];
            } else {
                FinalResponse[j-1] = -1;
            }
        }
        return FinalResponse;
    }

    /**
     * Only the first byte is checked, so a failed read, filled with -1, and a block whose first
     * byte is 0xFF both count as empty.
     */
    private static boolean checkIfSWT_is_Empty(byte[] Read_EEPROM_SWT) {
        if (Read_EEPROM_SWT[0] == -1) {
            return true;
        } else {
            return  false;
        }
    }
    public static void setcancelRestart(boolean trueFalse){
        cancelRestart = trueFalse;
    }
    public static boolean getcancelRestart(){
        return cancelRestart;
    }
}
