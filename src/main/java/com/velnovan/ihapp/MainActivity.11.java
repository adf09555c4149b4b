package com.velnovan.ihapp;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.services.UserInterface;
import com.velnovan.ihapp.utilities.Defines;
import java.util.Map;

public class MainActivity extends Activity implements LocationListener{
	
	public static Context context;
	
	static Tag tag = null;	
	
	private Intent i;
	
	private static ProgressDialog nfcdialog = null;
	
	private static CldData cld;
	
	NotificationManager notificationManager;
	NotificationCompat.Builder myNotification;
	
	private byte PasswordNumber;
	private byte[] PasswordData;
	private byte[] PresentPasswordCommandAnswer;
	
	DataDevice dataDevice;
    
	public class sendDatatoNFCTask extends AsyncTask<Void, Void, Void>{
		
		private Boolean connected = false;
		private Boolean write_successfull = false;
		private Boolean connection_lost = false; 
		byte[] response = new byte[]{0x01};	
		private Boolean read_successfull = false;
				
	    protected void resendPassword(){
	    			 //resend password cmd
	    	long cpt=0;
	    	// Stays all "00" when no device kind matches.
	    	String[] PasswordBlock_total = {"00","00","00","00"};
	    	// The password set depends on the device kind; clock names are compared with spaces
	    	// removed.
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
    		// Two 2-digit hex strings make 4 hex digits, i.e. 2 bytes; PasswordData must hold at
    		// least 4 bytes.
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
      		
      		// Retries until the tag gives a non-null answer whose status byte is not 1, at most 11
      		// attempts (cpt 0 to 10).
      		while (((PresentPasswordCommandAnswer == null)||(PresentPasswordCommandAnswer[0] == 1))&&(cpt <= 10)){
      			PresentPasswordCommandAnswer = NFCCommands.SendPresentPasswordCommand(tag, PasswordNumber, PasswordData,dataDevice);
      			cpt++;
      		}
      		
  			// Busy-waits 50 ms of this thread's CPU time, not wall-clock time, after presenting
  			// the password.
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
				
			// A null answer is retried with no limit; an answer with status 1 is retried up to 3
			// calls in total (cpt 0, 1, 2).
			while ((temp == null)||((temp[0] == 1)&&(cpt <= 2))){
				temp = NFCCommands.SendReadSingleBlockCommand(tag, new byte[] {(byte) incrementAddressStart0,(byte) incrementAddressStart1},dataDevice);	
				cpt++;
			}
			
			// The first answer byte is the status; bytes 1 to 4 are the block data, replaced with
			// 0xFF when the status is not 0.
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
			// Four bytes per block plus three spare bytes.
			byte[] Read_EEPROM = new byte[NbBytesToRead + 3];
			int incrementAddressStart0, incrementAddressStart1;
			int error_counter = 0;

			for( int i = 0 ; i <= numberOfBlockToRead[1]*4-4 ; i = i + 4 ){
				incrementAddressStart0 = addressStart[0]+i/256;
				incrementAddressStart1 = addressStart[1] + i/4 - incrementAddressStart0*255;
				
 			// Reset per block so the retry loop runs again; cpt is reset after it.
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
                // After five failures in a row the partly filled buffer is returned.
                if (error_counter >= 5){
					return Read_EEPROM;
				}
                if (i!=0){
                    i = i - 1;				
				}else{
                    i = 0;
				}

			}
			}
			
			return Read_EEPROM;
			
		}
		
        protected void WriteMultipleBlock(byte[] startAddress,int Pages, byte[] ByteArrayToWrite ){
			
			long cpt=0;
			int incrementAddressStart0,incrementAddressStart1;
			int intAddress2Write = Helper.Convert2bytesHexaFormatToInt(startAddress);
			
			byte[] bytAddress = Helper.ConvertIntTo2bytesHexaFormat(intAddress2Write);
			 
			// Every 4 bytes go to the next block address, so a start of 0x0010 with 2 pages writes
			// blocks 0x0010 and 0x0011; the array needs at least Pages*4 bytes.
			for( int i = 0 ; i < Pages*4 ; i = i + 4){
							
				incrementAddressStart0 = bytAddress[0];
				incrementAddressStart1 = bytAddress[1];
				intAddress2Write = intAddress2Write + 1;
				bytAddress = Helper.ConvertIntTo2bytesHexaFormat(intAddress2Write);

				// Preset to 1 so the write loop runs at least once; up to 3 attempts per block.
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
	                // The first block that still fails stops the loop and reports the connection
	                // as lost.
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


			// The array length must be a multiple of 4, or reading ByteArrayToWrite[i+3] on the
			// last chunk goes past the end.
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
                    // On failure the address steps back one block and the password is sent again,
                    // so the same 4 bytes are retried at the same address.
                    intAddress2Write = intAddress2Write - 1;
                    this.resendPassword();
                    // Five failures in a row report the connection as lost and leave the rest
                    // unwritten; a success resets the count.
                    if (error_counter >= 5){
 				        UserInterface.UIConnected(MainActivity.this, nfcdialog, false);
				        return;
				    }
                    if(i!=0){
                        i=i-4;

		    }else{
            i=0;
		    }

				}
			}
		}
				
		protected void createNotification(){
			myNotification = new NotificationCompat.Builder(context);
			myNotification.setSmallIcon(R.drawable.ic_phonelink_ring_white_18dp);
			myNotification.setContentTitle(getResources().getString(R.string.app_name));
			myNotification.setContentText(getResources().getString(R.string.Write_NFC_Header));
			
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed id of 0 makes repeated calls replace the same notification.
			notificationManager.notify(0,myNotification.build());	

		}
		
		protected byte[] AstroKorrekturVersion1To15(String PLZ){
			byte[] returnPLZKoordinates = PLZtoKoordinates(PLZ);
			return returnPLZKoordinates;
		}
		protected byte[] PLZtoKoordinates(String PLZ){
			Map hashMapPLZtoKoordinaten = null;
	    	hashMapPLZtoKoordinaten = MainActivity.GetPLZHashMap();
	   		// An unknown PLZ gives null, so the first getter throws, the catch logs it and four
	   		// zero bytes are returned.
	   		final PLZCoordinates koordinaten = (PLZCoordinates) hashMapPLZtoKoordinaten.get(PLZ);			
				
			byte [] return_value = new byte[4];
			try{
		        koordinaten.getLongitude();
		        koordinaten.getLatitude();
		        koordinaten.getGMT();
		        koordinaten.getTreffer();
		        
		        cld.setKoordinaten(koordinaten.getLongitude(),koordinaten.getLongitude(),koordinaten.getGMT(),koordinaten.getTreffer());


		        return_value[0] = (byte)(koordinaten.getLatitude());
		        // The byte cast keeps the low 8 bits, so this sends the low byte and the next line
		        // the second byte; a longitude of 0x1234 gives 0x34 here and 0x12 next.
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

}
