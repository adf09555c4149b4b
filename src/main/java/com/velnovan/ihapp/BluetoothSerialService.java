/*
 * Keeps one RFCOMM link to the PP60 and moves memory images over it with the line protocol
 * described below. connect starts a thread that opens the socket, publishes the output stream, and
 * then pushes every received byte into the received queue until the stream ends or fails. readHex
 * and writeHex run on the caller's thread: each sends a command and takes answer lines from that
 * queue with a per-character timeout. A thread's work counts only while it is still connectThread
 * under the object's lock, so close() or a newer connect quietly retires an old thread, and a
 * transfer that throws IOException drops the link to state 0.
 */
package com.velnovan.ihapp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Serial link to the PP60 Bluetooth adapter that programs the Pro-line clocks.
 * 
 * States: 0 = not connected (also after a failed or lost connection, so the next click connects
 * again), 1 = listen (not used: the app never listens), 2 = connecting, 3 = connected. Every state
 * change goes to the handlers as message 1 with the state in arg1; a connection also sends
 * message 4 with the device name as "device_name" in its bundle.
 * 
 * Protocol (ASCII lines ending in CR LF): the app sends "R" and the PP60 answers with the clock's
 * memory image as Intel HEX data records (type 00, address = offset in the image), closed by the
 * end record ":00000001FF". To write, the app sends "W", then the image the same way; the PP60
 * answers "K" when all records arrived with good checksums, else "E".
 */
public class BluetoothSerialService {
	/**
	 * Well-known Serial Port Profile service UUID, which createRfcommSocketToServiceRecord looks
	 * up on the remote device.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * The timeout applies to each character, so a long answer may take far longer than 5 s in
	 * total as long as characters keep arriving.
	 */
	private static final int TIMEOUT = 5000;	// ms to wait for the next character
	/**
	 * With 16 bytes per record, a 1024-byte image goes out as 64 data records plus the end record.
	 */
	private static final int RECORD_LEN = 16;	// data bytes per HEX record

	private final Handler handler;
	/**
	 * Optional second receiver of every message; it is set and cleared under the lock that report
	 * also holds.
	 */
	private Handler handler2;
	private BluetoothAdapter adapter;
	private BluetoothDevice device;
	private String deviceName;
	private Thread connectThread;	// connects, then reads into received until the connection ends
	private BluetoothSocket socket;
	private OutputStream out;
	/**
	 * Filled only by the connect thread and drained by readLine on the transfer thread; the
	 * blocking queue is what hands bytes between those two threads. Each transfer clears it before
	 * sending.
	 */
	private final LinkedBlockingQueue<Integer> received = new LinkedBlockingQueue<Integer>();
	/**
	 * 0, 2 or 3 as described above; written only through setState, so every change is also
	 * reported.
	 */
	private int state = 0;

	// The context is not needed: the handlers carry everything to the activities
	public BluetoothSerialService(Context context, Handler handler) {
		this.handler = handler;
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized void set2ndHandler(Handler h) {
		handler2 = h;
	}

	public synchronized void remove2ndHandler() {
		handler2 = null;
	}

	public void SetDeviceName(String name) {
		deviceName = name;
	}

	public BluetoothAdapter GetBluetoothAdapter() {
		return adapter;
	}

	public void SetBluetoothAdapter(BluetoothAdapter adapter) {
		this.adapter = adapter;
	}

	public BluetoothDevice GetBluetoothDevice() {
		return device;
	}

	public void SetBluetoothDevice(BluetoothDevice device) {
		this.device = device;
	}

	// Sends a message to the primary handler and to the second one, if set
	private synchronized void report(int what, int arg1, Bundle bundle) {
		// A null handler2 is skipped, so with none set only the primary handler gets messages;
		// obtainMessage gives each handler its own Message targeted at it.
		for (Handler h : new Handler[] { handler, handler2 }) {
			if (h != null) {
				Message msg = h.obtainMessage(what, arg1, -1);
				// The same bundle object goes to both messages; it is null for state changes.
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}
	}

	private synchronized void setState(int newState) {
		state = newState;
		report(1, newState, null);
	}

	// Closes the socket and forgets its thread, without a state change
	private synchronized void close() {
		// Clearing connectThread first makes a running connect thread fail its connectThread !=
		// this checks, so it neither publishes streams nor reports a state afterwards.
		connectThread = null;
		out = null;
		if (socket != null) {
			try {
				// Closing the socket makes a blocked connect() or read() on the connect thread
				// throw IOException, which ends that thread; a failing close is ignored as the
				// socket is dropped anyway.
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	/**
	 * Opens the serial (RFCOMM, SPP) connection to the device in the background. State 2 is set
	 * at once; state 3 follows when connected, state 0 when the connection fails or ends.
	 */
	public synchronized void connect(final BluetoothDevice dev) {
		// Ends any earlier link and retires its thread before the new one starts.
		close();
		device = dev;
		setState(2);
		connectThread = new Thread() {
			public void run() {
				try {
					// Creation and connect run on this thread because connect() blocks until the
					// link is up or fails.
					BluetoothSocket s = dev.createRfcommSocketToServiceRecord(SPP_UUID);
					synchronized (BluetoothSerialService.this) {
						// A close() or newer connect() since start has replaced connectThread;
						// this thread then quits without touching shared fields.
						if (connectThread != this)
							return;
						socket = s;	// so that close() ends a blocked connect
					}
					s.connect();
					InputStream in;
					synchronized (BluetoothSerialService.this) {
						// Checked again after the blocking connect, since close() may have run
						// while it waited.
						if (connectThread != this)
							return;
						in = s.getInputStream();
						out = s.getOutputStream();
						Bundle bundle = new Bundle();
						bundle.putString("device_name", dev.getName());
						// Message 4 goes out before state 3, so receivers already know the device
						// name when they see the connected state.
						report(4, 0, bundle);
						setState(3);
					}
					// read() gives -1 at end of stream; every byte 0..255 is queued as one
					// Integer.
					for (int c; (c = in.read()) >= 0; )
						received.add(c);
					// End of stream takes the same path as a read failure.
					throw new IOException("connection closed");
				} catch (IOException e) {
					synchronized (BluetoothSerialService.this) {
						// Only the current thread resets the state, so an old thread retired by
						// close() or connect() cannot report 0 over a newer link.
						if (connectThread == this) {
							close();
							setState(0);
						}
					}
				}
			}
		};
		connectThread.start();
	}

	public synchronized void stop() {
		close();
		// Avoids a second state-0 message when already disconnected.
		if (state != 0)
			setState(0);
	}

	// A failed transfer drops the connection
	private synchronized int lost() {
		// Any IOException during a transfer ends up here: the link is closed, state 0 is reported,
		// and the caller gets not_connected.
		stop();
		return R.string.not_connected;
	}

	/**
	 * Reads the clock's memory image into data. Returns R.string.Ok or the id of an error text.
	 */
	public int readHex(byte[] data) {
		OutputStream out = this.out;	// close() may drop the field while this runs
		if (getState() != 3 || out == null)
			return R.string.not_connected;
		try {
			received.clear();	// drop what is left of an earlier answer
			out.write("R\r\n".getBytes());
			out.flush();
			int count = 0;
			while (true) {
				String line = readLine();
				if (line == null)
					return R.string.bt_timeout;
				byte[] rec = parseRecord(line);
				if (rec == null)
					return R.string.CHECKSUM_ERROR;
				// rec holds length, address high, address low, type, then data: a line starting
				// ":10002000" gives len 16 and address 32.
				int len = rec[0] & 0xff, address = ((rec[1] & 0xff) << 8) + (rec[2] & 0xff);
				// The end record counts as success only when the data records together filled
				// exactly data.length bytes; a missing or repeated record changes count and gives
				// CHECKSUM_ERROR.
				if (rec[3] == 1)
					return count == data.length ? R.string.Ok : R.string.CHECKSUM_ERROR;
				// Any other record type, or data reaching past the buffer, is refused before
				// arraycopy could throw.
				if (rec[3] != 0 || address + len > data.length)
					return R.string.CHECKSUM_ERROR;
				System.arraycopy(rec, 4, data, address, len);
				count += len;
			}
		} catch (IOException e) {
			return lost();
		}
	}

	/**
	 * Writes the memory image in data to the clock. Returns R.string.Ok or the id of an error text.
	 */
	public int writeHex(byte[] data) {
		OutputStream out = this.out;	// close() may drop the field while this runs
		if (getState() != 3 || out == null)
			return R.string.not_connected;
		StringBuilder sb = new StringBuilder("W\r\n");
		// A 40-byte image gives records at 0, 16 and 32 with lengths 16, 16 and 8.
		for (int address = 0; address < data.length; address += RECORD_LEN) {
			int len = Math.min(RECORD_LEN, data.length - address);
			// Only the low 8 bits of sum matter, so adding the whole address equals adding its low
			// byte: address 0x0110 adds 1 + 0x110, low byte 0x11 = 0x01 + 0x10.
			int sum = len + (address >> 8) + address;
			sb.append(String.format(":%02X%04X00", len, address));
			for (int i = 0; i < len; i++) {
				sb.append(String.format("%02X", data[address + i] & 0xff));
				// Signed bytes are added as they are; the low 8 bits of the sum are the same as
				// with unsigned values.
				sum += data[address + i];
			}
			// -sum & 0xff makes all record bytes sum to 0 mod 256: length 1, address 0, data 0x05
			// sum to 6 and give FA, so the line is ":0100000005FA".
			sb.append(String.format("%02X\r\n", -sum & 0xff));
		}
		sb.append(":00000001FF\r\n");
		try {
			received.clear();
			out.write(sb.toString().getBytes());
			out.flush();
			String line = readLine();
			if (line == null)
				return R.string.bt_timeout;
			// Any line other than K, E included, is reported as CHECKSUM_ERROR.
			return line.equals("K") ? R.string.Ok : R.string.CHECKSUM_ERROR;
		} catch (IOException e) {
			return lost();
		}
	}

	// Takes one received line without its CR LF; null if no character comes within TIMEOUT
	private String readLine() {
		StringBuilder sb = new StringBuilder();
		try {
			// poll gives null when nothing arrives within TIMEOUT; characters already gathered for
			// this line are then dropped.
			for (Integer c; (c = received.poll(TIMEOUT, TimeUnit.MILLISECONDS)) != null; ) {
				if (c == '\n')
					return sb.toString().trim();
				sb.append((char) c.intValue());
			}
		} catch (InterruptedException e) {
		}
		// Timeout and interruption both end here.
		return null;
	}

	// Bytes of an Intel HEX record (length, address, type, data), null if malformed or the checksum fails
	private static byte[] parseRecord(String line) {
		// A valid record is ":" plus an even number of hex digits for at least 5 bytes, so its
		// length is odd and at least 11.
		if (line.length() < 11 || line.length() % 2 == 0 || line.charAt(0) != ':')
			return null;
		// (length - 1) / 2 bytes: ":00000001FF" gives 5.
		byte[] rec = new byte[(line.length() - 1) / 2];
		int sum = 0;
		try {
			for (int i = 0; i < rec.length; i++) {
				rec[i] = (byte) Integer.parseInt(line.substring(2 * i + 1, 2 * i + 3), 16);
				sum += rec[i];
			}
		} catch (NumberFormatException e) {
			return null;
		}
		// All bytes including the checksum must add to 0 mod 256, and the length byte must equal
		// the data bytes present (total minus 4 header bytes and the checksum): ":00000001FF" sums
		// to 0x100 and has length 0 = 5 - 5.
		return (sum & 0xff) == 0 && (rec[0] & 0xff) == rec.length - 5 ? rec : null;
	}
}
