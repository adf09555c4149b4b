package com.velnovan.ihapp;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationListener;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.services.DialogCanceler;
import com.velnovan.ihapp.services.TaskCanceler;
import com.velnovan.ihapp.services.UserInterface;

public class MainActivity extends Activity implements LocationListener {
  private static CldData cld;

  static Tag tag = null;
  public static Resources res;
  public static Context context;
  private static Boolean SC18_easy = false;
  private static ProgressDialog nfcdialog = null;
  static ProgressBar pgbar = null;

  DataDevice dataDevice;
  byte []   data;

  private Handler  handler;
  private Handler  success_handler;
  private TaskCanceler taskCanceler;
  private DialogCanceler dialogCanceler;

  sendDatatoNFCTask sendNFCdata;
  NotificationManager notificationManager;
  private Intent i;

  private int cmd_WS;
  private int cmd_app;
  private int cmd_sc;
  private int Schreibdurchlaeufe;

  /**
   * Writes the clock data to the tag in the background and reports the result in onPostExecute.
   * The Boolean flags carry the outcome between the two.
   */
  public class sendDatatoNFCTask extends AsyncTask<Void, Void, Void> {

    int []TimeDate;

    private Boolean  connected = false;
    private Boolean  write_successfull = false;
    private Boolean  canceled = false;
    private Boolean  connection_lost = false;
    byte[] response = {0x01};

    private Boolean  pw_setUnset = false;
    
    Boolean cldValid = false;

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      String FehlerCode;
      // Removes the pending timeout so it cannot act on the dialog after the task has finished.
      if (taskCanceler != null && handler!= null){
         handler.removeCallbacks(taskCanceler);
      }

      if(!canceled)
        {
        // nfcdialog must already exist. A closed dialog or no connection is reported as a send
        // failure.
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
            // The 5-second close delay matches the countdown started below.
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

  /**
   * Reads blocks 0x10, 0x1B and 0x20, then writes the data from offset 68 in 4-byte blocks, then
   * the configuration block, then time and date, and last the command block.
   */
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
    
    // The password case also sets connection_lost, so none of the writes below run and
    // onPostExecute shows "PW".
    if(Read_PW_Protect[0] == 0x01) //Dann ist die Karte unzugänglich, da Passwort auf der Karte gesetzt ist
    {
      pw_setUnset = true;
      write_successfull = false; //Es kann nicht geschrieben werden
      connected = false; 
      connection_lost = true; //Da die Verbindung nicht erfolgreich hergestellt werden konnte setze sie auf connection lost true
    }
	
	// Set once all three reads have returned. onPostExecute shows the wrong-clock-type message
	// only while this is false.
	cldValid = true;

    // Writing starts only when the first two bytes of block 0x10 are equal and no password is set.
    // The command block written last carries byte 1 as the read value plus one.
    if (FinalResponse[0] == FinalResponse[1] && !pw_setUnset && !connection_lost) {
      int NBByteToWrite = data.length;

      if (!SC18_easy)
      {
	  // Pads the length up to whole 4-byte blocks, e.g. 70 becomes 72. The extra bytes are filled
	  // with 0xFF below.
	  while (!(NBByteToWrite % 4 == 0)) {
	    NBByteToWrite++;
	  }

      } else if (SC18_easy) //bei EH@SY wird immer bis Byte 107 geschrieben unabhängig von den Daten
      {
	  // 107 is padded to 108. Data beyond 108 bytes is not copied, and shorter data is filled with
	  // 0xFF.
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

      // Only bytes from offset 68 on are sent; this loop never writes the first 68 bytes of the
      // buffer.
      int i = 68;
      byte[] bytAddress = Helper.ConvertIntTo2bytesHexaFormat(intAddress2Write);
      
      while (i < NBByteToWrite) {

	// The address is taken before the increment below. The first block goes to the converted start
	// address, and each later block goes one higher.
	int incrementAddressStart0 = bytAddress[0];
	int incrementAddressStart1 = bytAddress[1];

	intAddress2Write++;   //Modifizierung der Zieladresse der Daten
	bytAddress = Helper.ConvertIntTo2bytesHexaFormat(intAddress2Write);
        
        // Forces at least one send, since response still holds the previous block's result.
        response[0] = 1;   //erzwingt mindestens einen Schreibversuch
        
	// Retries the same block while the tag answers 1, with at most three sends per block (counter
	// 0, 1, 2). The counter is reset after each block.
	for (i = i; (response[0] == 1) && (CmdExeu_cpt <= 2); CmdExeu_cpt++) { //Wiederholen, solange Response nicht ok

	  response = NFCCommands.SendWriteSingleBlockCommand(tag, 
					          new byte[] { (byte) incrementAddressStart0, (byte) incrementAddressStart1 }, 
						  new byte[] { fullByteArrayToWrite[i], fullByteArrayToWrite[i + 1], 
						  fullByteArrayToWrite[i + 2], fullByteArrayToWrite[i + 3] 
					    }, dataDevice);
	}

	CmdExeu_cpt = 0;
	publishProgress(i / ((int) NBByteToWrite / 100));

	// Only answer 0 counts as success. After three failed sends, the loop stops and the connection
	// is marked lost.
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

      // Bytes are signed, so a stored value above 0x7F reads as negative.
      int PLZTabVer = Config_SWVer_PLZTabVer[3]; //PLZTabVer. der Uhr wird ausgelesen
      int uSCSWVer = Config_SWVer_PLZTabVer[2]; //uSC SW Version wird ausgelesen

      byte[] ByteArray = new byte[0];
      
      //Stelle fest ob die PLZ-Tabelle der Uhr von der PLZ-Tabelle der App abweicht
if (PLZTabVer != Byte.parseByte(String.valueOf(PLZ_version)) && !connection_lost && write_successfull){
	  
	int[] options_txt = cld.getOptions();
	int sw = 0;
	
	// Option 6 values 0..3 map to 1, 2, 3, 0, and any other value leaves sw at 0.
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
	// The correction edits bytes 68 to 72 after the block loop has already sent them. These values
	// reach the tag only through ByteArray and the write at 0x11.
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
	      
                  // The postal code looked up is the index plus 21, e.g. 74 gives "95" and 78
                  // gives "99".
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
                  // Bytes 69 to 71 are fixed here and only the fourth looked-up byte is used, so
                  // the helper must return at least four bytes.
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
  // With clock software 15 the table version was raised by one above. A clock reporting one below
  // the app's version also takes this path, e.g. app 5, clock 4 becomes 5.
  if (PLZTabVer == PLZ_version || options_txt[0] != 0)
  {	
	      int temp_laengengrad =  options_txt[4];
	      int temp_breitengrad = options_txt[3];
	      // The stored sign is dropped: flag 11 alone sets the sign of the offset, and flags 7 and
	      // 8 set those of latitude and longitude.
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
	      
	      // Layout is type 1, latitude, longitude as 16 bits low byte first, GMT offset, then sw.
	      // A longitude of -10 gives 0xF6, 0xFF.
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
	  // Names follow "VER<version>_GPS_<kind><country index>", e.g. version 3, index 5 gives
	  // "VER3_GPS_plz5". getIdentifier returns 0 for a missing name, and reading array 0 throws
	  // Resources.NotFoundException.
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
	      // Hit numbers in the clock's table count from 1 and are sent from 0, as 16 bits low byte
	      // first. PLZGMT is reused to hold the GMT value.
	      PLZTreffer = plz_TrefferUHR[PLZSchleife] - 1;
	      PLZGMT = plz_GMTUHR[PLZSchleife];
	      
	      ByteArray = new byte[]{(byte)(0x00), (byte)(neuesLandFuerUebertragung) , (byte)(PLZTreffer & 0x00FF), (byte)((PLZTreffer >> 8) & 0x00FF),  (byte)(PLZGMT), (byte)sw} ;
	      
	    // Setting both indexes to their lengths ends the inner and the outer loop, so no later
	    // iteration overwrites the postal-code form built above.
	    SchleifeUhr = PLZ3DArray.length;
	    PLZSchleife = PLZListeUhr.length;
	      
	    }
    	    else //sende Koordinaten
    	    {
      	      temp_laengengrad = options_txt[4];
	      temp_breitengrad = options_txt[3];
	      temp_gmt =   Math.abs(options_txt[5]);  
	      
	      // A type byte of 0 is sent as 1, so the coordinate form never starts with 0, which marks
	      // the postal-code form.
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
      	      // Runs for each table country other than the chosen one, so if no country matches,
      	      // the coordinate form is sent.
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

// The CRC covers the six payload bytes and is appended low byte first. The eight bytes fill two
// blocks starting at 0x11.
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
  
// The year is stored as an offset from 2000 in one byte. The CRC below covers these six bytes and
// is appended low byte first.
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
  // Only the EH@SY variant points the command write at block 0x10. Otherwise startAddress still
  // holds 0x15 from the time write above.
  if (SC18_easy){startAddress = new byte[2];
		startAddress[0] = 0x00;
		startAddress[1] = 0x10;
		}
		
cmd_WS = 0x00;  

// Option 9 values 1..7 map to 0x04, 0x08, 0x0C, 0x02, 0x06, 0x0A, 0x0E, and any other value keeps
// 0. The +1 below sets the low bit, e.g. 3 gives 0x0D.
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
// A signed byte plus one: 0x7F gives 128, stored as 0x80, and 0xFF reads as -1 and gives 0.
cmd_app = FinalResponse[1]+1; 
cmd_sc =  FinalResponse[0];	

// cmd_WS is at most 0x0F, so shifting it by 7 leaves 0 and the fourth byte is always 0.
byte[]ByteArrayToWrite =    new byte[]{(byte) (cmd_sc), (byte) (cmd_app), (byte)(cmd_WS & 0x00FF), (byte)((cmd_WS >> 7)&0x00FF)};

WriteMultipleBlock(startAddress, 1, ByteArrayToWrite);
}

} 
}
}
}
