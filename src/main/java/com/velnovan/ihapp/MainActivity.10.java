package com.velnovan.ihapp;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.location.LocationListener;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.velnovan.ihapp.clocks.CkgData;
import com.velnovan.ihapp.clocks.CldData;
import com.velnovan.ihapp.services.UserInterface;

public class MainActivity extends Activity implements
		LocationListener {

	public static Context context;
	private static CldData cld;

	//NFC
	public static Resources res;
	static Tag tag = null; // NFC tag	
	private MyExpandableListAdapter itemListAdapter;
	private static ProgressDialog nfcdialog = null;

	DataDevice dataDevice;
	byte[] data; // Data to be sent

	/**
	 * Writes the prepared data to the clock over NFC in the background. The outcome is reported
	 * through the status flags.
	 */
	public class sendDatatoNFCTask extends AsyncTask<Void, Void, Void> {
		// Public NFC / RFID Variablen
		private Boolean connected = false;
		private Boolean write_successfull = false;
		private Boolean connection_lost = false;
		byte[] response = { 1 };
		private Boolean pw_setUnset = false;

		Boolean cldValid = false;

		/**
		 * writeSC18XX Writes the Data to the Clock's EEPROM
		 */
		protected void writeSC18XX() {

			int a, i;
			long cpt = 0;
			int command = 1;
			byte[] ByteArrayToWrite, Bytes2Write, bytAddress, ByteArray;

			// Shows the progressbar
			publishProgress(0);
			// Expand the Array to a multiple of 4
			int NBByteToWrite = data.length;

			// The data is padded to a multiple of 4 bytes, since every write covers one 4-byte
			// block. For example, 70 bytes become 72, and the extra bytes are filled with 0xFF.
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
			// Reads the header from block 0. The fields used below sit at byte offsets 0 to 61.
			byte[] Read_EEPROM = ReadMultipleBlock(startAddress, 16);

			
			// currentThreadTimeMillis counts CPU time of this thread, so the busy loop spins for
			// 50 ms of that time.
			long App_ms = SystemClock.currentThreadTimeMillis();
			
			// Busy wait 50 ms of thread time
			while ((50 + App_ms) > SystemClock.currentThreadTimeMillis()) {}
			
			
			// Basisdaten auslesen
			int i_HEADER_LENGTH = ((int) Read_EEPROM[1] << 8)
					| (int) Read_EEPROM[0];
			int uSCSWVer = (int) Read_EEPROM[3];
			int PLZTabVer = (int) Read_EEPROM[4];
			int UhrenspracheVer = (int) Read_EEPROM[5];
			int PIN_Code_Aktiviert = (int) (Read_EEPROM[6] & 0x01);

			// Bitfield auslesen
			int Uhren_BASIS = (int) Read_EEPROM[49];
			int cmd_request_no = (int) Read_EEPROM[8];
			int cmd_no = (int) Read_EEPROM[9];
			int i_ADDRESS_DATE_TIME = (int) Read_EEPROM[56];

			// Set as soon as the header has been read, before any check on it.
			cldValid = true;

			// An active PIN code stops the write before anything is sent, and pw_setUnset is set
			// for the caller.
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
					// Block 1 is rewritten with the clock's own table and language versions and
					// header byte 6.
					WriteMultipleBlock(startAddress, 1, Bytes2Write);

					// Get the Data of the String
					ByteArray = new byte[4];

					a = (int) Read_EEPROM[61];
					ByteArray[0] = (byte) a;
					a = (int) Read_EEPROM[60];
					ByteArray[1] = (byte) a;
					a = (int) fullByteArrayToWrite[62];
					ByteArray[2] = (byte) a;
					a = (int) fullByteArrayToWrite[63];
					ByteArray[3] = (byte) a;
					// Then write the data

					ByteArrayToWrite = new byte[4];
					ByteArrayToWrite[0] = (byte) ByteArray[0];
					ByteArrayToWrite[1] = (byte) ByteArray[1];
					ByteArrayToWrite[2] = (byte) ByteArray[2];
					ByteArrayToWrite[3] = (byte) ByteArray[3];
					startAddress = new byte[2];
					startAddress[0] = (byte) (15 >> 8);
					startAddress[1] = (byte) (15);
					// Block 15 combines two header bytes from the clock, in swapped order (61,
					// then 60), with bytes 62 and 63 of the new data.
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
							// The write length is capped by the tag's read/write limit, but never
							// below 64 bytes plus 8 per list group. For example, 3 groups force at
							// least 88 bytes, which means blocks 16 to 21.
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
						// Block address N holds bytes 4N to 4N+3, so block 16 takes bytes 64 to
						// 67, block 17 takes bytes 68 to 71, and so on. Each pass sends one 4-byte
						// block.
						for (i = 64; i <= schreiben_bis - 1; i = i + 4) {

							bytAddress = Helper
								.ConvertIntTo2bytesHexaFormat(intAddress2Write);

							a = (int) bytAddress[0];
							ByteArray[0] = (byte) a;
							a = (int) bytAddress[1];
							ByteArray[1] = (byte) a;
							intAddress2Write = intAddress2Write + 1;
							response[0] = (byte) 1;
							// Each block gets at most three attempts, with cpt at 0, 1 and 2. It
							// retries only while the response status byte is 0x01. cpt must be
							// reset after the loop, or later blocks get no retries.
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

							publishProgress((i) / ((int) (NBByteToWrite / 100)));
							if (response[0] == (byte) 0x00) {
								write_successfull = true;
								connected = true;
								error_counter = 0;
							} else {
								write_successfull = false;
								connected = false;
								connection_lost = true;
								error_counter = error_counter + 1;
								
								// On failure the address is stepped back and i is reduced by 4, so
								// the next pass resends the same block after a password resend and
								// a 100 ms pause. Five failures in a row stop the loop. A success
								// resets the count.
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

					// Indexes 0 to 13 of the options are used below.
					int[] options_txt = new int[17];
					options_txt = cld.getOptions();

					int checkboxen = options_txt[9];
					Boolean PLZ_gefunden = false;
					if ((write_successfull) && (connected)
							&& (!connection_lost)) {

						// Clock names are compared with spaces removed. Names not listed here skip
						// the location record entirely.
						if ((CkgData.getClockName().replace(" ", "").equals("IHASTMC1")) || (CkgData.getClockName().replace(" ", "").equals("IHASTMC2"))) {

							int sw = 0;
							byte[] PLZKorrodinaten_Array = new byte[0];
							// Checkbox bits 0 to 3 set command bits 4, 8, 2 and 16, on top of the
							// base value 1. For example, checkboxen 0b0101 gives a command of
							// 1|4|2 = 7.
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

							// Options 0, 1, 2 and 3 map to sw values 1, 2, 3 and 0. Any other
							// value leaves sw at 0.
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

							// The location correction only applies to clocks with software version
							// below 9 whose new data has byte 12 still zero. It overwrites bytes
							// 12 to 16 before they are copied into the location record.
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
										// The code passed on is the option value plus 21. For
										// example, option 74 passes "95".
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
								a = (int) fullByteArrayToWrite[12];
								PLZKorrodinaten_Array = new byte[5];
								PLZKorrodinaten_Array[0] = (byte) a;
								a = (int) fullByteArrayToWrite[13];
								PLZKorrodinaten_Array[1] = (byte) a;
								a = (int) fullByteArrayToWrite[14];
								PLZKorrodinaten_Array[2] = (byte) a;
								a = (int) fullByteArrayToWrite[15];
								PLZKorrodinaten_Array[3] = (byte) a;
								a = (int) fullByteArrayToWrite[16];
								PLZKorrodinaten_Array[4] = (byte) a;

							} else if (uSCSWVer == 9) {
								// Version 9 clocks get the table version raised by one here. This
								// changes the comparison with the app's table version below.
								PLZTabVer++;
							}
							if (!Fehlerkorrektur_notwendig) {
								String NamePLZ = "";
								int PLZTab_Version_Uhr = PLZTabVer;
								int PLTTab_Version_APP = Integer.parseInt(getString(R.string.PLZTabVer));

								// PLZTabelle
								if (PLZTabVer == Byte.parseByte(String.valueOf(PLTTab_Version_APP))) {
									a = (int) fullByteArrayToWrite[12];
									PLZKorrodinaten_Array = new byte[5];
									PLZKorrodinaten_Array[0] = (byte) a;
									a = (int) fullByteArrayToWrite[13];
									PLZKorrodinaten_Array[1] = (byte) a;
									a = (int) fullByteArrayToWrite[14];
									PLZKorrodinaten_Array[2] = (byte) a;
									a = (int) fullByteArrayToWrite[15];
									PLZKorrodinaten_Array[3] = (byte) a;
									a = (int) fullByteArrayToWrite[16];
									PLZKorrodinaten_Array[4] = (byte) a;
									
								} else {
									
									if (PLZTabVer != PLTTab_Version_APP) {

										// Only for option 0 is the chosen country and postal code
										// looked up by name. The lookup maps the app's table
										// entries to the indexes of the clock's own table version.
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
													int mDrawableName = context.getResources().getIdentifier(NamePLZ,
															"array", context.getPackageName());

													NamePLZ = "VER" + PLZTab_Version_Uhr + "_GPS_gmt"
															+ neuesLandFuerUebertragung;
													int mDrawableName_1 = context.getResources()
															.getIdentifier(NamePLZ, "array", context.getPackageName());

													NamePLZ = "VER" + PLZTab_Version_Uhr + "_GPS_treffer"
															+ neuesLandFuerUebertragung;
													int mDrawableName_2 = context.getResources()
															.getIdentifier(NamePLZ, "array", context.getPackageName());

													String[] PLZListeUhr = res.getStringArray(mDrawableName);
													int[] plz_GMTUHR = res.getIntArray(mDrawableName_1);
													int[] plz_TrefferUHR = res.getIntArray(mDrawableName_2);

													// APPS Versionen

													NamePLZ = "VER" + PLTTab_Version_APP + "_GPS_plz"
															+ options_txt[1];
													mDrawableName = context.getResources().getIdentifier(NamePLZ,
															"array", context.getPackageName());

													NamePLZ = "VER" + PLTTab_Version_APP + "_GPS_gmt"
															+ options_txt[1];
													mDrawableName_1 = context.getResources().getIdentifier(NamePLZ,
															"array", context.getPackageName());

													NamePLZ = "VER" + PLTTab_Version_APP + "_GPS_treffer"
															+ options_txt[1];
													mDrawableName_2 = context.getResources().getIdentifier(NamePLZ,
															"array", context.getPackageName());

													String[] PLZListeAPP = res.getStringArray(mDrawableName);

													String gewaehltePLZ = PLZListeAPP[options_txt[2]];

													int PLZSchleife, PLZTreffer, PLZGMT;
													for (PLZSchleife = 0; PLZSchleife <= (PLZListeUhr.length) - 1; PLZSchleife++) {
														if (gewaehltePLZ.equals(PLZListeUhr[PLZSchleife])) {
															// Hit numbers in the resource arrays are 1-based and
															// are stored 0-based, low byte first. For example,
															// 300 becomes 299 and is stored as 0x2B, 0x01.
															PLZTreffer = plz_TrefferUHR[PLZSchleife] - 1;
															PLZGMT = plz_GMTUHR[PLZSchleife];

															a = (int) fullByteArrayToWrite[12];
															PLZKorrodinaten_Array = new byte[5];
															PLZKorrodinaten_Array[0] = (byte) a;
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
											// If no match is found in the clock's table, raw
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
												// Longitude is stored in two bytes, low byte first.
												// For example, -5 is stored as 0xFB, 0xFF.
												PLZKorrodinaten_Array[2] = (byte) (temp_laengengrad & 0x00FF);
												PLZKorrodinaten_Array[3] = (byte) ((temp_laengengrad >> 8) & 0x00FF);
												PLZKorrodinaten_Array[4] = (byte) (temp_gmt);
											}
										}
									}
								}
							}

							int Sprache_version_app = Integer.parseInt(getString(R.string.Uhrensprach_Version));

							int Sprachnummer;
							// If the language table versions differ, the chosen language number is
							// checked against the clock's language version instead of being used
							// directly.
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
							// The year is stored as years past 2000, in one byte.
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
							
							// This clock type ignores checkbox bit 0. Only bits 1 to 3 change the
							// command.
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

					// The command block is written last, and only if every earlier write
					// succeeded. It carries the request number, the incremented command number and
					// the 16-bit command, low byte first.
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

	} 

}
