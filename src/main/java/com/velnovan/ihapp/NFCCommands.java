/*
 * Builds ISO 15693 request frames and sends each over NfcV, returning the raw response. Get System
 * Info learns the memory size and stores it in DataDevice, and frame() reads that count to choose
 * between one- and two-byte addresses, so until it has run, addresses go as one byte. answer()
 * turns a missing response into an error flag, so callers handle both alike.
 */
package com.velnovan.ihapp;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import java.io.IOException;

/**
 * ISO 15693 commands to the clock's EEPROM (an ST M24LR type tag) through NfcV. An address is the
 * block number as {MSB, LSB}; the frame carries it LSB first, in two bytes (protocol extension flag
 * 0x08) only for memories of more than 256 blocks. The answer is the raw response: byte 0 is 0 on
 * success and 1 on an error (byte 1 then holds the error code).
 */
public class NFCCommands {

	/**
	 * Get System Info (0x2B), first with the protocol extension (two-byte block count), then plain.
	 * Keeps the block count in dataDevice. Null while no tag answers.
	 */
	public static byte[] SendGetSystemInfoCommandCustom(Tag tag, DataDevice dataDevice) {
		boolean extended = true;
		// Flags 0x0A are 0x02 (high data rate) plus 0x08 (protocol extension); a tag that refuses
		// them is asked again with 0x02 alone.
		byte[] answer = transceive(tag, new byte[] { 0x0A, 0x2B });
		if (answer == null || answer[0] != 0) {
			extended = false;
			answer = transceive(tag, new byte[] { 0x02, 0x2B });
		}
		// flags, info flags, UID (8), then DSFID, AFI and memory size if the info flags say so
		if (answer != null && answer.length > 10 && answer[0] == 0 && (answer[1] & 0x04) != 0) {
			// Skips DSFID when info-flag bit 0 is set and AFI when bit 1 is set: with info flags
			// 0x07, i is 12, where the memory size starts.
			int i = 10 + (answer[1] & 0x01) + ((answer[1] >> 1) & 0x01);
			// The tag reports the number of blocks minus one: a byte 0xFF gives 256 blocks;
			// extended adds the next byte as the high byte, so 0xFF, 0x07 gives 2048.
			if (answer.length > i + (extended ? 1 : 0))
				dataDevice.setNbBlocks((answer[i] & 0xFF) + (extended ? (answer[i + 1] & 0xFF) << 8 : 0) + 1);
		}
		return answer;
	}

	/** ST Present Password (0xB3, IC manufacturer 0x02): password number and its 4 bytes. */
	public static byte[] SendPresentPasswordCommand(Tag tag, byte passwordNumber, byte[] passwordData, DataDevice dataDevice) {
		// Custom commands carry the IC manufacturer code right after the command byte.
		return answer(transceive(tag, new byte[] { 0x02, (byte) 0xB3, 0x02, passwordNumber,
				passwordData[0], passwordData[1], passwordData[2], passwordData[3] }));
	}

	/** Read Single Block (0x20): on success bytes 1..4 are the block's data. */
	public static byte[] SendReadSingleBlockCommand(Tag tag, byte[] address, DataDevice dataDevice) {
		return answer(transceive(tag, frame(0x20, address, new byte[0], dataDevice)));
	}

	/** Write Single Block (0x21) of 4 bytes. */
	public static byte[] SendWriteSingleBlockCommand(Tag tag, byte[] address, byte[] data, DataDevice dataDevice) {
		return answer(transceive(tag, frame(0x21, address, data, dataDevice)));
	}

	private static byte[] frame(int command, byte[] address, byte[] data, DataDevice dataDevice) {
		boolean extended = dataDevice.getNbBlocks() > 256;
		// Without extension Read Single Block is 3 bytes (flags, command, address); write data
		// follows the address.
		byte[] frame = new byte[(extended ? 4 : 3) + data.length];
		frame[0] = (byte) (extended ? 0x0A : 0x02);
		frame[1] = (byte) command;
		// address[1] is the LSB, which the frame sends first.
		frame[2] = address[1];
		if (extended)
			frame[3] = address[0];
		// Data always goes at the end, after one or two address bytes.
		System.arraycopy(data, 0, frame, frame.length - data.length, data.length);
		return frame;
	}

	/** No answer counts as an error, so callers retry as after an error flag. */
	private static byte[] answer(byte[] response) {
		// A zero-length response also counts as no answer.
		return response == null || response.length == 0 ? new byte[] { 0x01 } : response;
	}

	/**
	 * Sends one frame on its own connection. If the caller still holds the tag connected, the frame
	 * goes over that connection, which is left open. Null on any failure.
	 */
	private static byte[] transceive(Tag tag, byte[] frame) {
		NfcV nfcV = null;
		boolean opened = false;
		try {
			nfcV = NfcV.get(tag);
			try {
				nfcV.connect();
				// opened records whether this call made the connection, so finally closes only a
				// connection it opened itself.
				opened = true;
			} catch (IOException e) {
				// connected by the caller
			}
			return nfcV.transceive(frame);
		} catch (Exception e) {
			// Any failure, including a tag without NfcV support or a lost tag, gives null.
			return null;
		} finally {
			if (opened) {
				try {
					nfcV.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
