/*
 * Holds the data of one clock image as plain package fields with no logic of its own. It keeps the
 * list of switching entries, the file date, one descriptor per channel, three parallel per-cycle
 * arrays and the option values.
 */
package com.velnovan.ihapp.clocks;

import java.util.ArrayList;
import java.util.Date;

/**
 * What CldDatakey reads from and writes to a clock image: the switching entries, channel names,
 * cycles and the Easy-clock options. The SC18.13 layout keeps the options on entry 0 instead.
 */
public class CldDataArray {
	ArrayList<CldDataEntries> data = new ArrayList<CldDataEntries>();
	Date fileDate = new Date();
	/**
	 * Four channels, each starting as an empty string rather than null.
	 */
	String[] channelDescriptor = {"", "", "", ""};
	// Zyklus 1..4, Zeiten in ms
	long[] zyklusPuls = new long[4];
	long[] zyklusPause = new long[4];
	int[] zyklusAktiv = new int[4];

	// Optionen (SC18xx easy_nfc)
	int options_PLZTABVER;
	int options_LANGUAGEVER;
	int options_loc_land_koordinats_gps;	// 0 Land/PLZ, 1 Koordinaten, 2 GPS
	int options_location_land;
	int options_location_plz;
	int options_location_plz_treffer;
	int options_location_breitengrad;	// Betrag in Grad
	int options_location_breitengrad_NS;	// 1 = Sued
	int options_location_laengengrad;
	int options_location_laengengrad_EW;	// 1 = West
	int options_location_zeitzone;	// halbe Stunden
	int options_location_zeitzone_offset;	// 1 = negativ
	int options_location_language;
	int options_sw;
}
