/*
 * Runs a timed splash screen that, on a background thread, imports files the user places in the
 * app's "import" folder on external storage. Zip archives are unpacked and cld files are moved
 * into an "extracted" subfolder. Each extracted file is then parsed, its clock name is matched
 * against the ckg assets, and it is moved to an easy or pro folder under the app's external files
 * directory, chosen by the matched asset's control word. Matching works through static fields that
 * open fills from each asset it reads, so getConfigWord only reflects a file right after openFile
 * succeeds on it. When the timer runs out, the thread starts StartupActivityLine and finishes this
 * activity.
 */
package com.velnovan.ihapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnovan.ihapp.utilities.MFC_IO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SplashActivity extends Activity {

	private static byte review;
	private static String		AppName;
	private static AssetManager assetManager;
	private static String clockName;
	/**
	 * Decoded header fields of the most recently read ckg asset; open overwrites them for every
	 * asset scanned, and controlWord also serves as the config word used for sorting.
	 */
	private static int controlWord;
	private static int channelCount;
	private static int manufacturer;
	private static int internalEeprom;
	private static int clockType;
	private static int ckgSelection;
	private int configWord;
	// files
	File sdCard;
	File dirExtracted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
	    Animation animation= AnimationUtils.loadAnimation(getApplicationContext(),
	                   R.anim.zoom);
	    imageView.startAnimation(animation);
		
		// AssetManager
		assetManager = getAssets();
		// AppName
		AppName = getResources().getString(R.string.app_name);

		// extracted file
		sdCard = new File(Environment.getExternalStorageDirectory() + "/" + AppName + "/import");
		// Both folders are built from the app name string, so changing that resource moves the
		// import location.
		dirExtracted = new File(Environment.getExternalStorageDirectory() + "/" + AppName + "/import/extracted");

		// A one-element array lets the anonymous thread below set the flag, since captured locals
		// must be effectively final.
		final Boolean[] extraction_done = {false}; 

		Thread logoTimer = new Thread(){

			public void run(){
				long App_ms = SystemClock.currentThreadTimeMillis();
				// Loops until 4000 ms have passed on SystemClock.currentThreadTimeMillis, which
				// counts this thread's own running time; the import runs only on the first pass,
				// and each later pass only repeats the delete below.
				while(App_ms + 4000 > SystemClock.currentThreadTimeMillis()){
					if(!extraction_done[0]){
						sdCard.mkdirs();
						dirExtracted.mkdirs();

						// list returns null when the folder cannot be read, and the loop condition
						// treats that as no files.
						String[] filesToImport = sdCard.list(); 
						for(int i=0; filesToImport != null && i<filesToImport.length; i++) {
							File FiletoUnzip = new File(sdCard + "/" + filesToImport[i]);
							String FileExtension;
							try {
								// For "clock.zip" the extension is "zip"; the comparison is
								// case-sensitive, so "ZIP" falls to the skip branch.
								FileExtension = getFileExt(filesToImport[i]);

								if (FileExtension.equals("zip")) {
									unzip(FiletoUnzip, dirExtracted);
								} else if (FileExtension.equals("cld")) {
									movefile(filesToImport[i]);
								} else {
									// Files with any other extension stay in the import folder and
									// are never deleted.
									continue;
								}
								// Sorting runs after each imported file and returns true whenever
								// the extracted folder can be listed; only then is the source file
								// deleted.
								if (checkUhrenTypandCopy())
									deleteFileorFolder(FiletoUnzip);
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
						extraction_done[0] = true;
					}
					if (extraction_done[0])
						deleteFileorFolder(dirExtracted);
				}
				// The next screen starts only after the timer loop ends, however many files were
				// imported.
				Intent intent = new Intent(SplashActivity.this, StartupActivityLine.class);
				startActivity(intent);
				SplashActivity.this.finish();
			}
		};
		logoTimer.start();
	}

	public static void unzip(File zipFile, File targetDirectory) throws IOException {
		ZipInputStream zis = new ZipInputStream(
				new BufferedInputStream(new FileInputStream(zipFile)));
		try {
			ZipEntry ze;
			int count;
			byte[] buffer = new byte[8192];
			// Entries are written in stream order, so an entry with the same name as an earlier
			// one overwrites its file.
			while ((ze = zis.getNextEntry()) != null) {
				File file = new File(targetDirectory, ze.getName());
				// skip entries that would end up outside the target directory
				if (!file.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
					// The separator appended to the canonical target path keeps a sibling such as
					// "extracted2" from passing the prefix test; such entries are skipped without
					// error.
					continue;
				}
				// Directory entries create themselves and file entries create their parent, since
				// a zip need not list a directory before the files inside it.
				File dir = ze.isDirectory() ? file : file.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs()) {
					throw new FileNotFoundException("Failed to ensure directory: " +
							dir.getAbsolutePath());
				}
				if (ze.isDirectory()) {
					continue;
				}
				// Reads from zis return only the current entry's bytes and -1 at its end, so the
				// inner loop copies exactly one entry.
				FileOutputStream fout = new FileOutputStream(file);
				try {
					while ((count = zis.read(buffer)) != -1) {
						fout.write(buffer, 0, count);
					}
				} finally {
					fout.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * Walks the extracted folder, parses each file with openFile and moves recognised ones by
	 * config word; files that openFile rejects stay in place. Returns false only when the folder
	 * cannot be listed.
	 */
	public boolean checkUhrenTypandCopy() {
		File dirExtracted = new File(Environment.getExternalStorageDirectory() + "/" + AppName + "/import/extracted/");
		String[] filesToCopy = dirExtracted.list();
		File extenDirEasy;
		File extenDirPro;
		// On API 10 and lower the app-specific external folder is built by hand; newer levels ask
		// getExternalFilesDir. Easy files go to its easy subfolder, all others to its root.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			extenDirEasy = new File(getExFileDirForAPI10() + "/easy");
			extenDirPro = getExFileDirForAPI10();
		} else {
			extenDirEasy = new File(getExternalFilesDir(null) + "/easy");
			extenDirPro = getExternalFilesDir(null);
		}
		extenDirEasy.mkdirs();
		if (filesToCopy != null) {
			for (int i = 0; i < filesToCopy.length; i++) {
				File filetOpen = new File(dirExtracted + "/" + filesToCopy[i]);
				File copyto;
				File from;
				if (openFile(filetOpen)) {
					// getConfigWord returns the static controlWord left by compareClockNamesAndSet
					// from the matching ckg asset, so this call must follow a successful openFile.
					int ConfigWord = getConfigWord();
					switch (ConfigWord){
					// Only these three values go to the easy folder; every other value, including
					// zero, goes to pro.
					case 7213: //Easy
					case 524:
					case 7201:
						from = new File(dirExtracted + "/" + filesToCopy[i]);
						copyto = new File(extenDirEasy + "/" + filesToCopy[i]);
						from.renameTo(copyto);
						break;
					default: // Pro
						from = new File(dirExtracted + "/" + filesToCopy[i]);
						copyto = new File(extenDirPro + "/" + filesToCopy[i]);
						from.renameTo(copyto);
						break;
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false only when the first string read from the file is empty or matches no ckg
	 * asset, after posting a toast to the UI thread because this runs on the splash thread; read
	 * errors are logged and the method still returns true.
	 */
	public boolean openFile(File file) {
		try {
			FileInputStream input = new FileInputStream(file);
			FileChannel inChannel;
			byte[] data;
			// Above API 10 the buffer is sized to the file; otherwise a fixed 50000-byte buffer is
			// used, and read is called once in both cases.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				inChannel = input.getChannel();
				data = new byte[(int) inChannel.size()];
			} else {
				data = new byte[50000];
			}
			input.read(data);
			input.close();

			MFC_IO mfc_io = new MFC_IO(data);

			String clockname = mfc_io.readString();
			
			if (clockname == null || clockname == "" || !compareClockNamesAndSet(clockname)) {
				// file is old
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.cld_old), Toast.LENGTH_SHORT).show();
					}
				});
				return false;                                           
			}
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	private File getExFileDirForAPI10() {
		String packageName = getApplicationContext().getPackageName();
		File externalPath = Environment.getExternalStorageDirectory();
		File fileDir = new File(externalPath.getAbsolutePath() + "/Android/data/" + packageName + "/files");
		return fileDir;
	}

	public void deleteFileorFolder(File file){
		file.delete();
	}

	/**
	 * Returns the text after the last dot: "a.b.zip" gives "zip"; with no dot lastIndexOf gives
	 * -1, so the whole name is returned.
	 */
	public static String getFileExt(String fileName) {
		return fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
	}

	/**
	 * Moves a cld file from import into import/extracted so it is sorted the same way as unzipped
	 * files.
	 */
	public static void movefile(String Filename) {
		File from = new File(Environment.getExternalStorageDirectory() + "/" + AppName + "/import/" + Filename);      
		File copyto = new File(Environment.getExternalStorageDirectory() + "/" + AppName + "/import/extracted/" + Filename);
		from.renameTo(copyto);
	}
	
	public static void openCkg(InputStream input)  {

		if (input != null)
			open(input);   
	}

	/**
	 * Decodes a fixed header: a 100-byte name followed by little-endian 16-bit values masked with
	 * a fixed XOR and one single-byte value.
	 */
	private static void open(InputStream input) {
		try {
			// available is taken as the full length of the asset stream; fields are decoded only
			// when at least 109 bytes were read.
			int size = input.available();
			byte buffer[] = new byte[size];
			input.read(buffer);
			input.close();

			if (buffer.length >= 109) {
				// clockname
				clockName = new String(buffer, 0, 100).trim();

				try {
					// controlWord
					controlWord = (buffer[100] & 0xff) + (buffer[101] & 0xff) * 256;
					// For bytes 0x34 then 0x12 the line above gives 0x34 + 0x12 * 256 = 0x1234,
					// which is then XORed with 0xabcd; the other 16-bit fields are decoded the
					// same way.
					controlWord = controlWord ^ 0xabcd;

					// channelCount
					channelCount = (buffer[102] & 0xff) + (buffer[103] & 0xff) * 256;
					channelCount = channelCount ^ 0xabcd;

					// manufacturer
					manufacturer = (buffer[104] & 0xff) + (buffer[105] & 0xff) * 256;
					manufacturer = manufacturer ^ 0xabcd;

					// internalEeprom
					internalEeprom = buffer[106] & 0xff;

					// clockType
					clockType = (buffer[107] & 0xff) + (buffer[108] & 0xff) * 256;
					clockType = clockType ^ 0xabcd;

					// review
					review = buffer[109];
					
				}
				catch (NumberFormatException e) {
					clockName = "";
					ckgSelection = -1;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Compares with all spaces removed, so "AB 12" matches an asset named "AB12"; on the first
	 * match the caller's spelling is stored in clockName and that asset's decoded fields stay in
	 * the statics. An IOException opening an asset ends the search with false.
	 */
	public static boolean compareClockNamesAndSet(String clockname) {
		
		boolean clockNameFound = false; 
		String compareClockname = clockname.replace(" ", "");
		String[] ckgList = null;
		try {
			ckgList = assetManager.list("ckg");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (ckgList != null) {
			for (String element : ckgList) {
				try {
                        InputStream input = assetManager.open("ckg/" + element);  
                        openCkg(input); 
				} catch (IOException e) {
					e.printStackTrace();
					return clockNameFound;
				}
				// clockName here is the value open just decoded from the current asset.
				String trimmedClockName = clockName.replace(" ", "");
				if (trimmedClockName.equals(compareClockname)) {
					clockNameFound = true;
					setClockName(clockname);
					return clockNameFound;
				}
			}
			return clockNameFound;
		} else {
			return clockNameFound;
		}
	}

	public static void setClockName(String name) {
		clockName = name;
	}

	public int getConfigWord() {
		return controlWord;      
	}
}
