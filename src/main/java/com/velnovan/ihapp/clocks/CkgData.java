/*
 * Holds the currently loaded clock type in static fields, filled from 110-byte descriptor headers
 * read from the app's assets. Every query rereads and sorts the folder, so there is no cache to
 * keep in step. getClockNames filters headers for chooser lists and, for a config-word search,
 * remembers the matches so setConfigwordSelected can load one by its list position; the other
 * loaders search by name or config word. The setters let callers overwrite single fields after a
 * load.
 */
package com.velnovan.ihapp.clocks;

import com.velnovan.ihapp.StartupActivity_easy_pro;
import com.velnovan.ihapp.utilities.Defines;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The current clock type, loaded from the ckg descriptors in assets/ckg. Header as in
 * SplashActivity.open: name in bytes 0-99, 16-bit little-endian fields XORed with 0xabcd (config
 * word 100, channel count 102, clock type 107), internal EEPROM byte 106.
 */
public class CkgData {

	private static String clockName = "";
	private static int configword;
	private static int channelCount;
	private static int clockType;
	private static int internalEeprom;
	// headers behind the last getClockNames(configword) list, for setConfigwordSelected
	private static ArrayList<byte[]> selection = new ArrayList<byte[]>();

	/** Every ckg header, in file name order. An unreadable folder or file is left out. */
	private static ArrayList<byte[]> readCkgs() {
		ArrayList<byte[]> ckgs = new ArrayList<byte[]>();
		try {
			String[] ckgList = StartupActivity_easy_pro.assetManager.list("ckg");
			// Sorted so the order, and with it each list position, follows the file names.
			Arrays.sort(ckgList);
			for (String element : ckgList) {
				// Only the first 110 bytes are read, and readFully needs all of them.
				byte[] buffer = new byte[110];
				DataInputStream input = new DataInputStream(StartupActivity_easy_pro.assetManager.open("ckg/" + element));
				try {
					input.readFully(buffer);
					ckgs.add(buffer);
				} finally {
					input.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ckgs;
	}

	private static int word(byte[] buffer, int i) {
		// Little-endian 16 bit XORed with 0xabcd: bytes 0xc1, 0xa9 give 0xa9c1 ^ 0xabcd = 0x020c =
		// 524.
		return ((buffer[i] & 0xff) + (buffer[i + 1] & 0xff) * 256) ^ 0xabcd;
	}

	private static String name(byte[] buffer) {
		// Decoded with the platform default charset; trim strips every character up to space, NUL
		// padding included.
		return new String(buffer, 0, 100).trim();
	}

	private static void set(byte[] buffer) {
		clockName = name(buffer);
		configword = word(buffer, 100);
		channelCount = word(buffer, 102);
		// A plain byte between the channel count (102-103) and the clock type (107-108).
		internalEeprom = buffer[106] & 0xff;
		clockType = word(buffer, 107);
	}

	/**
	 * id >= 0: the clocks with that config word, or null when none. -1..-4: the chooser lists,
	 * -1 time switches (pro) or the SC18.13 (easy), -2 astro and twilight clocks (pro), -3 and -4
	 * the easy clocks of config word 7201 and 7213. " // " in a name is shown as a line break.
	 */
	public static String[] getClockNames(int id) {
		ArrayList<byte[]> found = new ArrayList<byte[]>();
		for (byte[] ckg : readCkgs()) {
			int cw = word(ckg, 100), typ = word(ckg, 107);
			// Easy clocks are told apart by config word alone.
			boolean easy = cw == 524 || cw == 7201 || cw == 7213;
			boolean match;
			switch (id) {
			// In the easy app only config word 524 counts; in the pro app time switches are
			// non-easy clocks of type 2 to 4.
			case -1: match = Defines.isEasy() ? cw == 524 : !easy && typ >= 2 && typ <= 4; break;
			case -2: match = !easy && (typ == 1 || typ == 5); break;
			case -3: match = cw == 7201; break;
			case -4: match = cw == 7213; break;
			default: match = cw == id; break;
			}
			if (match)
				found.add(ckg);
		}
		if (id >= 0)
			selection = found;
		if (found.isEmpty())
			return null;
		String[] names = new String[found.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = name(found.get(i)).replace(" // ", "\n");
		return names;
	}

	/** Loads the clock whose name matches with spaces removed; the name keeps the caller's spelling. */
	public static boolean compareClockNamesAndSet(String clockname) {
		for (byte[] ckg : readCkgs()) {
			// Spaces are ignored on both sides, so "AB 12" matches "AB12".
			if (name(ckg).replace(" ", "").equals(clockname.replace(" ", ""))) {
				set(ckg);
				// set() took the name from the file; it is replaced by the caller's spelling.
				clockName = clockname;
				return true;
			}
		}
		return false;
	}

	/** Loads the first clock with this config word. */
	public static boolean compareConfigwordsAndSet(int word) {
		for (byte[] ckg : readCkgs()) {
			// The first match in file-name order wins.
			if (word(ckg, 100) == word) {
				set(ckg);
				return true;
			}
		}
		return false;
	}

	/** Loads the n-th clock of the last getClockNames(configword) list. */
	public static void setConfigwordSelected(int n) {
		set(selection.get(n));
	}

	/** Block layout: records start in the third block (byte 491). Set for clocks with internal EEPROM. */
	public static boolean blockBit() {
		return internalEeprom != 0;
	}

	public static int getConfigword() {
		return configword;
	}

	public static void setConfigword(int word) {
		configword = word;
	}

	public static int clockType() {
		return clockType;
	}

	public static void setClockType(int type) {
		clockType = type;
	}

	public static int channelCount() {
		return channelCount;
	}

	public static void setChannelCount(int count) {
		channelCount = count;
	}

	public static String getClockName() {
		return clockName;
	}

	public static void setClockName(String name) {
		clockName = name;
	}
}
