/*
 * Stand-in for an Easy-line clock's NFC EEPROM (Robolectric tests only): a plain ISO 15693 tag of
 * the ST M24LR type, 128 blocks of 4 bytes, reached through the platform's Tag and NfcV classes as
 * on a phone: it is the tag service (INfcTag) behind the Tag that tap() hands to the activity in
 * front by onNewIntent with NfcAdapter.EXTRA_TAG (tests register RealTagTechnology). It answers
 * Get System Info (plain flags; the protocol extension is refused), Read and Write Single Block
 * and ST's Present Password, which accepts the one Defines.nfc_EEPROM_PASSWORDS gives its clock
 * type (writes are not locked); fail() makes a block's reads or writes work only at a later
 * try, failConnects() puts the clock out of reach. Memory (mem) is kept between taps; a fresh
 * clock has the app's PLZ table and language versions. Like the clock, it acknowledges a command
 * block by echoing the command number (byte 1 into byte 0) and takes over what was sent: the
 * SC18.13 (IHASTMC0, command block 0x10) copies location and switching times from 68..83 to its
 * state bytes 112..127; the other types (command block 2) move the location record 12..18 into
 * their state bytes 48..59 and renew its CRC at 60..61.
 */
package com.velnovan.ihapp.stubs;

import android.app.Activity;
import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;
import com.velnovan.ihapp.R;
import com.velnovan.ihapp.clocks.CldDatakey;
import com.velnovan.ihapp.utilities.Defines;
import androidx.test.platform.app.InstrumentationRegistry;
import java.util.Arrays;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;

/**
 * tap builds a Tag whose service is this object, so the app's NfcV connect and transceive arrive
 * at connect and answer. answer screens the request flags, dispatches on the command byte and
 * serves blocks from mem, and a write to the command block runs command before the reply.
 * Per-block failure counts in failing are spent one per try and refilled from fails after each
 * success, so fail(b, 2, false) makes every read of b fail twice and work on the third try.
 */
public class NfcClockStub implements INfcTag {
	public final byte[] mem = new byte[512];
	private final boolean sc1813;
	private final int[][] fails = new int[2][128], failing = new int[2][128];
	private final byte[] password;
	private static final byte[] UID = { 1, 2, 3, 4, 5, 6, 2, (byte) 0xE0 }; // LSB first, ST (0x02), E0
	private int failedConnects;

	/** clock: IHASTMC0, IHTERMC0, IHTERMC2, IHASTMC1 or IHASTMC2. */
	public NfcClockStub(String clock) {
		String[] pw = clock.equals("IHASTMC0") ? Defines.nfc_EEPROM_PASSWORDS.SC1813
				: clock.equals("IHTERMC0") ? Defines.nfc_EEPROM_PASSWORDS.SC1810
				: clock.equals("IHTERMC2") ? Defines.nfc_EEPROM_PASSWORDS.SC1820
				: clock.equals("IHASTMC1") ? Defines.nfc_EEPROM_PASSWORDS.SC1814 : Defines.nfc_EEPROM_PASSWORDS.SC1824;
		password = new byte[4];
		for (int i = 0; i < 4; i++)
			password[i] = (byte) Integer.parseInt(pw[i], 16);
		sc1813 = clock.equals("IHASTMC0");
		byte plzTabVer = Byte.parseByte(RuntimeEnvironment.getApplication().getString(R.string.PLZTabVer));
		Arrays.fill(mem, (byte) 0xFF);
		if (sc1813) {
			// command numbers equal (0x10), config word 0x020C, software 16, PLZ table (0x1B), no PIN (0x20)
			Arrays.fill(mem, 64, 68, (byte) 0);
			System.arraycopy(new byte[] { 0x0C, 0x02, 16, plzTabVer }, 0, mem, 108, 4);
			Arrays.fill(mem, 128, 132, (byte) 0);
		} else {
			// header length 64, software 10, PLZ table, language, no PIN, command numbers equal
			System.arraycopy(new byte[] { 64, 0, 0, 10, plzTabVer,
					Byte.parseByte(RuntimeEnvironment.getApplication().getString(R.string.Uhrensprach_Version)),
					0, 0, 0, 0, 0, 0 }, 0, mem, 0, 12);
			crc(62, 64, 512);
			crc(60, 48, 60);
		}
	}

	/** Sets the clock's PIN flag (the app then refuses to read or write it). */
	public void setPin() {
		mem[sc1813 ? 128 : 6] |= 1;
	}

	/** From now on each read (write: each write) of a block goes wrong `times` times before it works, as at the edge of the phone's field. */
	public void fail(int block, int times, boolean write) {
		fails[write ? 1 : 0][block] = failing[write ? 1 : 0][block] = times;
	}

	/** The next `times` connections fail, as with a clock out of the phone's reach. */
	public void failConnects(int times) {
		failedConnects = times;
	}

	/** Holds the clock to the phone: the activity in front gets the tag as foreground dispatch hands it over. */
	public void tap(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
				new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag()));
	}

	private Tag tag() {
		Bundle extras = new Bundle();
		extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
		extras.putByte(NfcV.EXTRA_DSFID, (byte) 0);
		return new Tag(UID, new int[] { TagTechnology.NFC_V }, new Bundle[] { extras }, 1, 0, this);
	}

	private byte[] answer(byte[] f) {
		int command = f[1] & 0xFF;
		if ((f[0] & 0x08) != 0)
			return new byte[] { 1, 0x03 }; // option not supported
		if (command == 0x2B) { // info flags, UID, DSFID, AFI, 128 blocks of 4 bytes, IC reference (M24LR04E)
			byte[] info = { 0, 0x0F, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 127, 3, 0x5A };
			System.arraycopy(UID, 0, info, 2, 8);
			return info;
		}
		if (command == 0xB3) {
			boolean ok = f.length == 8 && f[2] == 2 && f[3] == 1 && Arrays.equals(Arrays.copyOfRange(f, 4, 8), password);
			return ok ? new byte[] { 0 } : new byte[] { 1, 0x0F };
		}
		int block = f.length > 2 ? f[2] & 0xFF : 128;
		if (block >= 128 || (command != 0x20 && command != 0x21))
			return new byte[] { 1, (byte) (block >= 128 ? 0x10 : 0x01) }; // block not available, not supported
		int w = command == 0x20 ? 0 : 1;
		if (failing[w][block]-- > 0)
			return new byte[] { 1, 0x0F };
		failing[w][block] = fails[w][block];
		if (command == 0x20)
			return new byte[] { 0, mem[block * 4], mem[block * 4 + 1], mem[block * 4 + 2], mem[block * 4 + 3] };
		if (f.length != 7)
			return new byte[] { 1, 0x0F };
		System.arraycopy(f, 3, mem, block * 4, 4);
		if (block == (sc1813 ? 0x10 : 2))
			command(block * 4);
		return new byte[] { 0 };
	}

	private void command(int at) {
		mem[at] = mem[at + 1];
		if (sc1813) {
			System.arraycopy(mem, 68, mem, 112, 16);
			return;
		}
		boolean coordinates = mem[12] == 1;
		mem[48] = mem[12];
		mem[49] = mem[18];
		mem[52] = mem[16];
		mem[56] = mem[17];
		mem[coordinates ? 57 : 53] = mem[13];
		System.arraycopy(mem, 14, mem, coordinates ? 58 : 54, 2);
		crc(60, 48, 60);
	}

	private void crc(int at, int from, int to) {
		int crc = CldDatakey.GenerateChecksumCRC16(mem, from, to);
		mem[at] = (byte) crc;
		mem[at + 1] = (byte) (crc >> 8);
	}

	/**
	 * The handle and the raw flag are ignored, and the transport always reports success, so a
	 * failing block shows only as an ISO 15693 error reply from answer; Android's own tag service
	 * can instead return a failure result here.
	 */
	public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
		return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer(data));
	}

	public int connect(int handle, int technology) {
		if (failedConnects > 0) {
			failedConnects--;
			return -1;
		}
		return technology == TagTechnology.NFC_V ? 0 : -1;
	}

	public int reconnect(int handle) {
		return 0;
	}

	public int[] getTechList(int handle) {
		return new int[] { TagTechnology.NFC_V };
	}

	public boolean isNdef(int handle) {
		return false;
	}

	public boolean isPresent(int handle) {
		return true;
	}

	public NdefMessage ndefRead(int handle) {
		return null;
	}

	public int ndefWrite(int handle, NdefMessage msg) {
		return -1;
	}

	public int ndefMakeReadOnly(int handle) {
		return -1;
	}

	public boolean ndefIsWritable(int handle) {
		return false;
	}

	public int formatNdef(int handle, byte[] key) {
		return -1;
	}

	public Tag rediscover(int handle) {
		return null;
	}

	public int setTimeout(int technology, int timeout) {
		return 0;
	}

	public int getTimeout(int technology) {
		return 0;
	}

	public void resetTimeouts() {
	}

	public boolean canMakeReadOnly(int ndefType) {
		return false;
	}

	public int getMaxTransceiveLength(int technology) {
		return 253;
	}

	public boolean getExtendedLengthApdusSupported() {
		return false;
	}

	public boolean isTagUpToDate(long cookie) {
		return true;
	}

	public IBinder asBinder() {
		return null;
	}

	/**
	 * Robolectric's own shadow makes NfcV's connect and close mere flags, so transceive would find
	 * no connection; with this one (@Config(shadows = NfcClockStub.RealTagTechnology.class)) the
	 * platform's code runs and connects through this tag service.
	 */
	@Implements(className = "android.nfc.tech.BasicTagTechnology")
	public static class RealTagTechnology {
	}
}
