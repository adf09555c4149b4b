/*
 * Static conversions for building NFC commands from typed input: hex text to bytes, two-byte block
 * addresses to and from int, and clamping a start block and block count against the memory size
 * kept in DataDevice. While that size is unknown (0), both clamps leave values unchanged.
 */
package com.velnovan.ihapp;

import java.util.Locale;

/**
 * Hex and address conversions for the NFC commands. A block address is two bytes, MSB first.
 */
public class Helper {

	/** "1813" gives {0x18, 0x13}: one byte per two hex digits. */
	public static byte[] ConvertStringToHexBytes(String hex) {
		// An odd trailing digit is ignored: "181" gives {0x18}.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	/** {0x00, 0x11} gives 17. */
	public static int Convert2bytesHexaFormatToInt(byte[] value) {
		return ((value[0] & 0xFF) << 8) | (value[1] & 0xFF);
	}

	/** 17 gives {0x00, 0x11}. */
	public static byte[] ConvertIntTo2bytesHexaFormat(int value) {
		// Only the low 16 bits survive: 65536 gives {0x00, 0x00}.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/** Typed hex: upper case, only 0-9 and A-F kept ("1a" gives "1A"). */
	public static String castHexKeyboard(String hex) {
		return hex.toUpperCase(Locale.US).replaceAll("[^0-9A-F]", "");
	}

	/** Start block as 4 hex digits ("0" gives "0000"), at most the tag's last block. */
	public static String FormatStringAddressStart(String hex, DataDevice dataDevice) {
		int address = hex.isEmpty() ? 0 : Integer.parseInt(hex, 16);
		int nbBlocks = dataDevice.getNbBlocks();
		if (nbBlocks > 0 && address >= nbBlocks)
			address = nbBlocks - 1;
		return String.format(Locale.US, "%04X", address);
	}

	/** Number of blocks (decimal), cut so that start + number stays inside the tag's memory. */
	public static String FormatStringNbBlockInteger(String nbBlocks, String addressStart, DataDevice dataDevice) {
		int number = Integer.parseInt(nbBlocks);
		int end = dataDevice.getNbBlocks() - Integer.parseInt(addressStart, 16);
		// With 256 blocks and start "00F0" (240), end is 16, so a request for 20 blocks becomes
		// 16.
		if (dataDevice.getNbBlocks() > 0 && number > end)
			number = end;
		return String.valueOf(number);
	}
}
