package com.velnovan.ihapp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Activity that works out location and postcode data for the clock and loads its language and
 * country tables; many static members read the static cld, res and context, which must be assigned
 * before they are called.
 */
public class MainActivity extends Activity implements LocationListener{	
	/**
	 * Whole degrees as handed to the clock: 0..255 for positive values, and 256 plus the magnitude
	 * for negative ones.
	 */
	int latitude, longitude;
	
	private static CldData cld;
	
	protected LocationManager locationManager;

	public static Context context;
	public static Resources res;
	
	float dpHeight;
	LinearLayout.LayoutParams optionslist_params;
	RelativeLayout optionslist_weight;
	ImageButton optionslist_hide;
	
		
	private Intent i;
	public static String[] UhrenSprachenArray=null;
	public static String[] PLZLaenderArray=null;	
	
	
	Intent intent;
	
	/**
	 * Looks up the country and postcode table entry whose coordinates and Treffer value match. If
	 * nothing matches, it falls back to a country taken from the system locale.
	 */
	public void KoordinatestoPLZ(int laengengrad, int breitengrad, int Treffer){	
		// 255 marks "not found"; only foundPLZ[0] is checked for it afterwards.
		int[] foundPLZ={255,255};					//Return Wert	0= Landindexposition 1 = PLZIndexPosition			
		int Land = 0;
		String[] PLZ=null;
		String[] tempSTR_NS = res.getStringArray(R.array.orientation_NS);	
		String[] tempSTR_EW = res.getStringArray(R.array.orientation_EW);	
		
		int PLZTabVersion = cld.getPLZTabVer();
		int PLZTab_Version;
		//Laender Array auslesen
		PLZTab_Version=cld.getPLZTabVer();
		// getIdentifier returns 0 if no array exists for this table version, and getStringArray(0)
		// then throws Resources.NotFoundException.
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
					
					 // Table values are compared by magnitude, so only non-negative arguments can
					 // match. All three values must agree.
					 if(laengengrad==Math.abs(plz_longitude[PLZ_Schleife]) && breitengrad==Math.abs(plz_latitude[PLZ_Schleife]) && Treffer==plz_Treffer[PLZ_Schleife]){				//Suche nach PLZ
						 foundPLZ[0]= Land;
						 foundPLZ[1]= PLZ_Schleife;
						 // Forces the outer loop to end after the break, so PLZ still holds the
						 // matching country's postcode array when it is used in the toast.
						 Land=Country.length;
						
						 break;
					 };
				 };
				 
				 
			};
		};
		
		
		// Also taken when Treffer <= 0, because the search is then skipped.
		if(foundPLZ[0]==255){		//Wenn keine Koordinaten oder kein Land nicht zureffen schaller bzw. setze koordinaten Ã¼ber Systemsprache
			String systemSprache = getResources().getConfiguration().locale.getCountry();
			ArrayName = getContext().getResources().getIdentifier("VER" + PLZTab_Version + "_" + "country_kuerzel", "array",getContext().getPackageName());
			List<String> list = Arrays.asList(getResources().getStringArray(ArrayName));			//Welt aus liste auslesen
			int Sprachnummer=list.indexOf(systemSprache);
			
			// GB always maps to entry 7, even if its index in the list is different.
			if(systemSprache.equals("GB")){
				Sprachnummer=7;
			}
							
			// A locale country that is not in the list falls back to entry 4.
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
		
	
	/**
	 * Only runs in automatic mode. It resolves the stored postcode index, then hands that postcode
	 * to PLZtoKoordinates.
	 */
	public void refreshPLZKoordinates(Boolean ToastJaNein){									//Konvertiere die PLZ der Uhr in GPS Koordinaten
		int counter=0;
		int iPLZ=cld.getPLZ();
		int PLZTabVersion = cld.getPLZTabVer();
		int[] options_txt = cld.getOptions();
		
		
		
		if(options_txt[0]!=1){								//wenn checkbox nicht angeklickt automatischer modus
		
			// Index 0 is treated as "not yet resolved". If no Treffer value matches, iPLZ stays 0
			// and the first postcode is used.
			if(options_txt[12]!=0 && iPLZ == 0){								//Nur durchfÃ¼hren wenn Treffer gefunden wurde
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
			

			// iPLZ must be a valid index into this country's postcode array, or this throws
			// ArrayIndexOutOfBoundsException.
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
    	// Calendar.MONTH is zero-based, hence the +1.
    	int month = calendar.get(Calendar.MONTH) + 1;
    	int day = calendar.get(Calendar.DATE);
    	int[] timeDate = new int[]{year, month, day, hours, minutes, seconds, milliseconds};
     	cld.setSysTime(timeDate);
         return timeDate;
    }

	/**
	 * Reads the last known position and stores it, encoded, in the clock options. If no provider
	 * is on or no fix is known, it opens the location settings and clears option checkbox 0.
	 */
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
		
		// Updates are removed again right away, so no callback is awaited; only the cached last
		// known locations are used.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);		
		Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location locationNET = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		locationManager.removeUpdates(MainActivity.this);
		locationManager = null;
		
		// A network fix takes precedence over a GPS fix when both exist.
		if(locationNET != null)
		{
			latitude=(int) locationNET.getLatitude();
			longitude=(int) locationNET.getLongitude();
			
			// The cast truncates toward zero, then sign and magnitude are packed into one value:
			// -33.9 becomes -33, stored as 289. A reading between -1 and 0 becomes 0 and stays
			// unmarked.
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
			// Offset zu GMT in Stunden
			TimeZone timeZone = cal.getTimeZone();
			// Raw offset ignores daylight saving, and integer division drops minutes. The stored
			// value counts half hours: UTC+1 gives 2, and +5:30 gives 5, stored as 10.
			int offset = timeZone.getRawOffset() / 3600 / 1000;
			offset=offset*2; // weil Faktor 2 śbergeben wird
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
			// Offset zu GMT in Stunden
			TimeZone timeZone = cal.getTimeZone();
			int offset = timeZone.getRawOffset() / 3600 / 1000;
			offset=offset*2; // weil Faktor 2 śbergeben wird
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
	
	/**
	 * Shows the newly read position. The hemisphere text comes from options 7 and 8, not from
	 * latitude and longitude.
	 */
	private void setGPSToast(){
		
		int[] options_text = cld.getOptions();

		
		String[] tempSTR_NS = res.getStringArray(R.array.orientation_NS);	
		String[] tempSTR_EW = res.getStringArray(R.array.orientation_EW);	

		int lat_temp=latitude;		//Umwandeulung in signed int
		int long_temp=longitude;
		
		// Undoes the +256 encoding for display: 289 is shown as 33.
		if(lat_temp>256){lat_temp=lat_temp-256;}; 	
		
		if(long_temp>256){long_temp=long_temp-256;}; 	
	
	String msg= getString(R.string.neuerBreitengrad) + " " + lat_temp +"\u00b0 " + tempSTR_NS[options_text[7]] + "\n" +				//Toast ausgeben
    		getString(R.string.neuerLaengengrad) + " " + long_temp +"\u00b0 " + tempSTR_EW[options_text[8]];
    
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();

	};
	
	
	
	/**
	 * Required by LocationListener; registered updates are removed before any delivery is relied
	 * on.
	 */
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
		// CRC-16 with initial value 0xFFFF and polynomial 0x1021, no reflection and no final XOR
		// (CCITT-FALSE). Covers bytes[start] up to, but not including, bytes[end].
		int crc = 0xFFFF;      // initial value
		int polynomial = 0x1021;   // poly value
		
		for (int index = start; index < end; index++) {
		byte b = bytes[index];
		// A negative byte sign-extends and sets bits above 15. They only move further left and
		// never reach the low 16 bits, and the final mask removes them.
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

    
    /**
     * Sets the weight of the options list by clock type and screen height in dp. The two named
     * clock groups also turn the hide button back to 0 degrees.
     */
    private void setLayoutOptions(){
		
		if(CkgData.getClockName().replace(" ", "").equals("IHASTMC1") || CkgData.getClockName().replace(" ", "").equals("IHASTMC2")){		//Optionenliste bei Ansto§leiste
		
				if(dpHeight<=550){
					optionslist_params.weight = (float) 1.8;
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				
				// Ranges meet at 550, and the later assignment wins, so exactly 550 gets 1.2.
				// Heights falling between the bounds, such as 639.5, match no branch and keep the
				// previous weight.
				if(dpHeight>=550&dpHeight<=639){
					optionslist_params.weight = (float) 1.2;
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				
				if(dpHeight>=640&dpHeight<=899){
					optionslist_params.weight = (float) 1.7;
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				 				
				if(dpHeight>=900){
					optionslist_params.weight =(float) 3.5; 
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				
			optionslist_hide.setRotation(0);	
				
		}else{
			if(CkgData.getClockName().replace(" ", "").equals("IHTERMC0") || CkgData.getClockName().replace(" ", "").equals("IHTERMC2")){		//Optionenliste bei USB Uhren
				
				if(dpHeight<=550){
					optionslist_params.weight = (float) 1.8;
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				
				if(dpHeight>=550&dpHeight<=639){
					optionslist_params.weight = (float) 1.2;
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				
				if(dpHeight>=640&dpHeight<=899){
					optionslist_params.weight = (float) 1.2;
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				 				
				if(dpHeight>=900){
					optionslist_params.weight =(float) 3.5; 
					optionslist_weight.setLayoutParams(optionslist_params);
				};
				 				
		 		optionslist_hide.setRotation(0);
		 		
			}else{				//IHA Uhren
				
				// In this group, heights strictly between 534 and 535 match no branch.
				if(dpHeight<=534){
					optionslist_params.weight = (float) 1.8;
					optionslist_weight.setLayoutParams(optionslist_params);
					
				};
			if(dpHeight>=535&dpHeight<=639){
				optionslist_params.weight = (float) 1.2;
				optionslist_weight.setLayoutParams(optionslist_params);
				
			};
			
			if(dpHeight>=640&dpHeight<=899){
				optionslist_params.weight = (float) 1.2;
				optionslist_weight.setLayoutParams(optionslist_params);
				
			};
			 				
			if(dpHeight>=900){
				optionslist_params.weight =(float) 3.5; 
				optionslist_weight.setLayoutParams(optionslist_params);
				
			};
		};

	};
		
};
	
	private void setLayoutOptions_hide(){
		optionslist_params.weight = (float) 0.18;
		optionslist_weight.setLayoutParams(optionslist_params);
		optionslist_hide.setRotation(180);
};

	
	//Sprachen des Uhrendisplay
	private void createUhrenSprachenArray() throws Exception{

		// Fills UhrenSprachenArray with the first comma-separated field of each entry in the
		// language table for the clock's language version.
		int Uhrensprache_Version=cld.getLanguageVersion();

			int Uhrensprachen = context.getResources().getIdentifier("VER" + Uhrensprache_Version + "_" + "ArraySwichtingtime_choosen_language", "array",context.getPackageName());
			String[] aSW_Language = res.getStringArray(Uhrensprachen); 

			// Each entry may hold at most 3 comma fields; a fourth throws
			// ArrayIndexOutOfBoundsException, and missing fields stay null.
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


	/**
	 * Returns the second field of each language entry.
	 */
	public static ArrayList<String> getUhrenSprachenXML(Context context) throws Exception{			//Uhrensprachen
		String[][] Uhrensprachen=null;
		ArrayList<String> Language_List;

		try {
			Uhrensprachen=get3DArrayUhresprachen(context);		//fuelle sprachen mit sprachen und laendercode

		} catch (Exception e) {
			e.printStackTrace();
		}

		Language_List = new ArrayList<String>();					//Creiere uhrensprachen array
		// If loading failed, the exception is only printed, Uhrensprachen is still null here, and
		// this line throws NullPointerException.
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

/**
 * Returns UserSprache if any entry's third field equals it, otherwise 3. Any exception, including
 * a missing resource or a row with no third field, also yields 3, even after a match.
 */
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
						// There is no break, so the search goes on through later rows after a
						// match, where a bad row can still throw.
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
		/**
		 * Index selects the comma field, 0..2; an entry without that field contributes null.
		 */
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
			
					/**
					 * Splits each country_options entry of the clock's postcode table version into
					 * up to 3 fields.
					 */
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
					
					
					/**
					 * Same as get3DArrayPLZLaender, but for a version given by the caller instead
					 * of the one read from cld.
					 */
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
	
}
