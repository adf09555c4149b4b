/*
 * Serializes one CldData through MFC_IO in a fixed field order with fixed byte widths, so the
 * reading constructors must use the same order and widths. The twilight block is appended only for
 * that subclass.
 */
package com.velnovan.ihapp.clocks;

import com.velnovan.ihapp.utilities.MFC_IO;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a project as a .cld file in MFC serialization: the clock name, creator, description,
 * channel names, cycles, options, the entries, and for twilight clocks their settings. The
 * CldData*(MFC_IO) constructors read it back in this order; MainActivity reopens every file it
 * saves, so what is not written here is lost.
 */
public class CldIO {

	public void saveFile(CldData cld, OutputStream os) throws IOException {
		MFC_IO io = new MFC_IO(os);
		// The name comes from the clock currently selected in CkgData, not from cld.
		io.writeString(CkgData.getClockName());
		io.writeString(cld.getProjectCreator());
		io.writeString(cld.getProjectDescription());
		// Always four names and four cycles, whatever the clock's channel count.
		for (int i = 0; i < 4; i++)
			io.writeString(cld.channelDescriptor[i]);
		for (int i = 0; i < 4; i++) {
			io.writeInteger(cld.zyklusAktiv[i], 1);
			// The long durations are cast to int, which keeps their low 32 bits, and are written
			// as 4 bytes.
			io.writeInteger((int) cld.zyklusPuls[i], 4);
			io.writeInteger((int) cld.zyklusPause[i], 4);
		}
		for (int o : cld.getOptions())
			io.writeInteger(o, 4);
		io.writeInteger(cld.options_PLZTABVER, 4);
		io.writeInteger(cld.options_LANGUAGEVER, 4);
		// The count goes first as 2 bytes, so the reader knows how many entry records follow.
		io.writeInteger(cld.data.size(), 2);
		for (CldDataEntries e : cld.data) {
			io.writeInteger(e.typ, 1);
			io.writeInteger(e.funktion, 1);
			io.writeInteger(e.einAus, 1);
			io.writeInteger(e.einmal, 1);
			// All channels go into one byte, with channel A in bit 0.
			io.writeInteger(e.kanalMaske(), 1);
			io.writeInteger((int) e.schaltzeit, 4);
			io.writeInteger((int) e.schaltstop, 4);
			io.writeInteger(e.astroOffsetSign, 2);
			io.writeInteger((int) e.impulslaenge, 4);
			// Both dates are dereferenced, so every entry must carry a start date and a stop date
			// when it is saved.
			io.writeCOleDateTimeMS(e.startdatum.getTime(), 0);
			io.writeCOleDateTimeMS(e.stopdatum.getTime(), 0);
			io.writeInteger(e.tageMaske(), 1);
			io.writeInteger(e.oster, 1);
			io.writeInteger(e.wochentag, 1);
		}
		if (cld instanceof CldDataDaemmerung) {
			// These values come from static getters, so they are class-wide settings rather than
			// fields of cld.
			io.writeInteger(CldDataDaemmerung.getASW(), 4);
			io.writeInteger(CldDataDaemmerung.getLuxSchwelleMorgensVal(), 4);
			io.writeInteger(CldDataDaemmerung.getLuxSchwelleAbendsVal(), 4);
			io.writeInteger(CldDataDaemmerung.getLuxHysterese(), 4);
			io.writeInteger((int) CldDataDaemmerung.getLuxVerzoegerung(), 4);
			io.writeInteger((int) CldDataDaemmerung.getExtEingangTimer(), 4);
			io.writeInteger(CldDataDaemmerung.getExtEingang(), 4);
			io.writeInteger(CldDataDaemmerung.getExtEingangTyp(), 4);
		}
	}
}
