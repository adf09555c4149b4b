/*
 * Stand-in for the PP60 Bluetooth adapter with a Pro-line clock behind it (Robolectric tests only).
 * It bonds a Bluetooth device to the default adapter, holds the clock's 1667-byte memory image
 * (erased, all 0xFF, at the start) and serves BluetoothSerialService's protocol on the socket
 * Robolectric hands the app (ShadowBluetoothDevice gives every device the same socket; its
 * streams are pipes): "R" is answered with the image as Intel HEX records and the end record;
 * "W" with records and the end record replaces the image and is answered "K", or "E" when a record
 * is bad or the image incomplete (the image then stays as it was).
 */
package com.velnovan.ihapp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The constructor bonds the device and starts the reader thread at once, so the stub must exist
 * before the app lists bonded devices or opens the socket. run handles one command line at a time.
 * A W swaps in the new image only after the end record, so readers of image see the old image or
 * the complete new one.
 */
public class Pp60Stub extends Thread {
	public final BluetoothDevice device;
	public volatile byte[] image = new byte[1667];
	private final BufferedReader in;
	private final OutputStream out;

	public Pp60Stub(String name, String address) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
		in = new BufferedReader(new InputStreamReader(socket.getOutputStreamSink(), "US-ASCII"));
		out = socket.getInputStreamFeeder();
		Arrays.fill(image, (byte) 0xff);
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		try {
			for (String line; (line = in.readLine()) != null; ) {
				if (line.equals("R")) {
					StringBuilder sb = new StringBuilder();
					byte[] img = image;
					for (int a = 0; a < img.length; a += 16) {
						int n = Math.min(16, img.length - a), sum = n + (a >> 8) + a;
						sb.append(String.format(":%02X%04X00", n, a));
						for (int i = a; i < a + n; i++) {
							sb.append(String.format("%02X", img[i]));
							sum += img[i];
						}
						sb.append(String.format("%02X\r\n", -sum & 0xff));
					}
					send(sb + ":00000001FF\r\n");
				} else if (line.equals("W")) {
					byte[] img = new byte[image.length];
					boolean[] got = new boolean[img.length];
					boolean ok = true;
					for (String rec; !(rec = in.readLine()).equals(":00000001FF"); ) {
						ok &= record(rec, img, got);
					}
					for (boolean g : got)
						ok &= g;
					if (ok)
						image = img;
					send(ok ? "K\r\n" : "E\r\n");
				}
			}
		} catch (IOException e) {
			// the app's side of the pipe is gone
		}
	}

	// Copies a data record into img; false if it is malformed, its checksum fails or it lies outside
	private static boolean record(String rec, byte[] img, boolean[] got) {
		if (!rec.startsWith(":") || rec.length() < 11 || rec.length() % 2 == 0)
			return false;
		byte[] b = new byte[(rec.length() - 1) / 2];
		int sum = 0;
		for (int i = 0; i < b.length; i++)
			sum += b[i] = (byte) Integer.parseInt(rec.substring(2 * i + 1, 2 * i + 3), 16);
		int n = b[0] & 0xff, a = ((b[1] & 0xff) << 8) | (b[2] & 0xff);
		if ((sum & 0xff) != 0 || n != b.length - 5 || b[3] != 0 || a + n > img.length)
			return false;
		System.arraycopy(b, 4, img, a, n);
		Arrays.fill(got, a, a + n, true);
		return true;
	}

	private void send(String s) throws IOException {
		out.write(s.getBytes("US-ASCII"));
		out.flush();
	}
}
