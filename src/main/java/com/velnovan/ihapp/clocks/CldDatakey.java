/*
 * Converts a clock's switching programme between two forms, in whichever direction the constructor
 * is asked for. One form is a CldDataArray, whose data list holds CldDataEntries plus location and
 * option fields. The other is the raw byte image read from or written to the clock. The
 * constructor picks one of four layouts from the config word of CkgData.getConfigword() and from
 * whether the data is a CldDataDaemmerung, runs the matching read or write method once, and keeps
 * its result in lastError. The layouts are: 5-byte records under additive 16-bit block sums; fixed
 * SC1813 slots at 68..83, copied at 112..127, with CRC-16 values; 8-byte records from byte 64
 * under one CRC at 62/63; and CldDataDaemmerung settings at 672..691 with 9-byte records from 32.
 * The readers replace data.data with a new list, readBuffer only after its block sums pass, and
 * the two NFC readers may also rewrite the location fields from PLZ tables in the app's resources
 * when the clock's table version differs from the app's.
 */
package com.velnovan.ihapp.clocks;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.velnovan.ihapp.MainActivity;
import com.velnovan.ihapp.R;
import com.velnovan.ihapp.utilities.Defines;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * All work happens in the constructor. Create an instance with the direction flag, then read
 * lastError or call GetLastError(). The buffer and the data object passed in are changed in place.
 */
public class CldDatakey {
    /**
     * Result of the one read or write run. It is 0 on success and -1 when readBuffer finds a block
     * sum mismatch or readBufferDaemmerung a checksum mismatch. A write method can instead return
     * a string resource id such as R.string.cld_empty.
     */
    public int lastError = 0;
    /**
     * readWrite == 1 decodes dataBuffer into data; any other value encodes data into dataBuffer,
     * so 0 and 2 both mean write.
     */
    public CldDatakey(CldDataArray data, byte[] dataBuffer, int readWrite){
        Boolean fehler=false;
        int ckgData=CkgData.getConfigword();
        boolean con_nfc=false;
        boolean easy18=false;

        if ((ckgData & 0x01)==1)
            con_nfc=true;

        // Only the exact value 0x020c marks the SC1813 variant. Because 0x020c has bit 0 clear,
        // easy18 and con_nfc are never both true, so at most one NFC method runs. A word with
        // neither flag falls back to the classic readBuffer or writeBuffer.
        switch(ckgData)
        {
            case (0x020c):  // SC1813easy_nfc
                easy18=true;
                break;
        }

        // Cleared before dispatch. The write methods query GetLastError() while they are still
        // running, so they see this 0; their own result only lands here when the call returns.
        lastError=0;

        // A CldDataDaemmerung instance always takes the CldDataDaemmerung layout, whatever the
        // config word says, and the cast inside those two methods depends on this check.
        if (!(data instanceof CldDataDaemmerung)) {
            if (readWrite==1) {
                if ((easy18==false) && (con_nfc==false))
                    lastError=readBuffer(data,dataBuffer);
                else if (easy18==true)
                    lastError=readBuffer_SC1813easy_nfc(data, dataBuffer);
                else if (con_nfc==true)
                    lastError=readBuffer_SC18xxeasy_nfc(data, dataBuffer);
            } else {
                if ((easy18==false) && (con_nfc==false))
                    lastError=writeBuffer(data,dataBuffer);
                else if (easy18==true)
                    lastError=writeBuffer_SC1813easy_nfc(data, dataBuffer);
                else if (con_nfc==true)
                    lastError=writeBuffer_SC18xxeasy_nfc(data, dataBuffer);
            }
        }
        else{
            if (readWrite==1) {
                lastError=readBufferDaemmerung(data,dataBuffer);
            } else {
                lastError=writeBufferDaemmerung(data,dataBuffer);
            }
        }
    }


    /**
     * Writes entry 0's location options, plus up to two astro and two time-of-day switching
     * points, into the fixed SC1813 slots, and returns 0 or a string resource id. Bytes 68..73
     * hold the options with their CRC at 74/75, and 76..81 hold the switching points with their
     * CRC at 82/83. Bytes 112..127 repeat these values, and that copy is where
     * readBuffer_SC1813easy_nfc reads them back.
     */
    private int writeBuffer_SC1813easy_nfc(CldDataArray data,byte[] dataBuffer)
    {
        int returnValue = 0;
        int counter = 0;
        byte temp=0x00;
        long temp16=0x00;
        int checksumm=0;
        int start_adress=68;
        int[]  options_txt = null;

        // With no entries nothing is written and the caller gets R.string.cld_empty; every later
        // step reads data.data.get(0).
        if (data.data.size() == 0) {
            return R.string.cld_empty;
        }

        // Every byte not written below keeps 0x0f. The buffer must hold at least 512 bytes or
        // Arrays.fill throws ArrayIndexOutOfBoundsException.
        Arrays.fill(dataBuffer, 0, 512, (byte)0x0f);  // ALLES UEBERSCHREIBEN

        // CFGORD
        dataBuffer[108] = (byte)(CkgData.getConfigword()>>0);
        // Config word stored low byte first: the low byte at 108 on the line above, the high byte
        // here at 109.
        dataBuffer[109] = (byte)(CkgData.getConfigword()>>8);
        start_adress=68;
        // Land/PLZ oder Koordinaten; die Werte ab 68 werden ab 112 gespiegelt
        if (data.data.get(0).options_loc_land_koordinats_gps==0)
            dataBuffer[start_adress]=0;
        else
            dataBuffer[start_adress]=1;

        // Copy of the mode flag at 112: 0 for Land/PLZ, 1 for coordinates. The reader decides the
        // mode from this copy, not from byte 68.
        dataBuffer[112]=dataBuffer[start_adress];


        // The options_txt flags of the current CldData select sign inversion: index 7 for
        // breitengrad, 8 for laengengrad and 11 for zeitzone. A value of 1 negates the stored
        // value.
        CldData cld_data = MainActivity.getCld();
        options_txt=cld_data.getOptions();

        start_adress=70;
        if (data.data.get(0).options_loc_land_koordinats_gps==0)
        {
            // PLZ mode stores options_location_plz_treffer minus 1, low byte first. Treffer 300
            // gives 299 = 0x012B, so 70 and 114 get 0x2B and 71 and 115 get 0x01; the reader adds
            // the 1 back.
            temp = (byte)((data.data.get(0).options_location_plz_treffer-1) & 0xff );
            dataBuffer[start_adress]=temp;
            dataBuffer[114]=temp;
            start_adress++;
            temp = (byte)(((data.data.get(0).options_location_plz_treffer-1)>>8) & 0xff );
            dataBuffer[start_adress]=temp;
            dataBuffer[115]=temp;

        } else {
            // With the laengengrad flag set, the whole 16-bit value is negated before it is split.
            // For example 100 becomes -100 = 0xFF9C, so 70 and 114 get 0x9C and 71 and 115 get
            // 0xFF.
            if (options_txt[8]==1) {
                int Value = data.data.get(0).options_location_laengengrad;
                Value=Value * -1;  // Vorzeichen ändern
                temp = (byte)( Value & 0xff );
                dataBuffer[70]=temp;
                dataBuffer[114]=temp;

                temp = (byte)(( Value >> 8) & 0xff );
                dataBuffer[71]=temp;
                dataBuffer[115]=temp;
            }  else {
                // Without the flag, the low and high bytes of entry 0's laengengrad go out
                // unchanged, which the reader reassembles as a signed 16-bit value.
                temp = (byte) (data.data.get(0).options_location_laengengrad & 0xff);
                if ((options_txt[8]==1) && (temp>0))
                    temp=(byte)(temp*(-1)); // Vorzeichen ändern
                dataBuffer[70]=temp;
                dataBuffer[114]=temp;

                start_adress++;
                temp = (byte)((data.data.get(0).options_location_laengengrad >> 8) & 0xff );
                if (options_txt[8]==1)
                {
                    if (temp!=240) temp=-1;
                    else if (temp!=255) temp=(byte)(temp*(-1)); // Vorzeichen ändern

                }
                dataBuffer[71]=temp;
                dataBuffer[115]=temp;
            }

            // This test reads laengengrad from the array itself, not from entry 0. When its low 16
            // bits are zero, bytes 70/71 and 114/115 are overwritten with zeros, replacing what
            // was just written from entry 0.
            if (((data.options_location_laengengrad & 0xff) ==0) && (((data.options_location_laengengrad >> 8) & 0xff) ==0))
            {
                temp =  (byte)(data.options_location_laengengrad & 0xff);
                dataBuffer[70]=temp;
                dataBuffer[114]=temp;
                temp =  (byte)(data.options_location_laengengrad >> 8 & 0xff);
                dataBuffer[71]=temp;
                dataBuffer[115]=temp;
            }
        }

        start_adress=69;
        // Byte 69 and its copy 113 hold options_location_land in PLZ mode and breitengrad in
        // coordinate mode; either value is cut to one byte.
        if (data.data.get(0).options_loc_land_koordinats_gps==0) {
            temp = (byte) data.data.get(0).options_location_land;
            dataBuffer[start_adress]=temp;
            dataBuffer[113]=temp;
        } else {

            // breitengrad fits one signed byte, so -45 is stored as 0xD3. With the index-7 flag
            // set, 45 is also stored as 0xD3, because the negation happens before storing.
            temp = (byte)data.data.get(0).options_location_breitengrad;
            if (options_txt[7]==1)
                temp=(byte)(temp*(-1)); // Vorzeichen ändern

            dataBuffer[start_adress]=temp;
            dataBuffer[113]=temp;
        }

        start_adress=72;
        // zeitzone goes to 72 and 116 as one signed byte, negated first when options_txt[11] is 1;
        // for example 2 with the flag set becomes 0xFE.
        temp = (byte)data.data.get(0).options_location_zeitzone;
        if (options_txt[11]==1)
            temp=(byte)(temp*(-1)); // Vorzeichen ändern

        dataBuffer[start_adress]=temp;
        dataBuffer[116]=temp;

        start_adress=73;
        // options_sw is stored inverted, 0 as 1 and 1 as 0. For any other value, temp still holds
        // the zeitzone byte from the step above, and that is what gets written.
        switch (data.data.get(0).options_sw) {
            case 0:
                temp = 1;
                break;
            case 1:
                temp = 0;
                break;
        }
        dataBuffer[start_adress]=temp;
        dataBuffer[117]=temp;

        // CRC-16 over the six option bytes 68..73 (end index exclusive), stored low byte first at
        // 74/75. This CRC has no copy in the 112 block, so 118/119 keep 0x0f.
        checksumm=GenerateChecksumCRC16(dataBuffer,68, 74);
        start_adress=74;
        dataBuffer[start_adress]=(byte)(checksumm & 0x00ff);
        start_adress=75;
        dataBuffer[start_adress]=(byte)((checksumm>>8) & 0x00ff);



        // Switching points go to fixed slots: 77 and 76 for astro, 78/79 and 80/81 for time of
        // day, each copied 44 bytes higher.
        start_adress = 76; // Schaltzeiten

        // One counter alternates between the first and second slot and is shared by astro and
        // time-of-day entries. An entry's slot therefore depends on how many qualifying entries of
        // either kind came before it. For example, an astro entry followed by a time entry puts
        // the time in the second time slot 80/81, and a third entry of one kind overwrites the
        // first slot.
        counter=0;
        for (int channel = 0; channel < CkgData.channelCount(); channel++) {
            for (int swt_index=0; swt_index < data.data.size(); swt_index++) {
                // This guard compares the entry index with the buffer size. Otherwise the loop
                // runs over every entry for every channel counted by CkgData.channelCount().
                if (swt_index >= dataBuffer.length)
                    break;

                // An entry flagged on several channels is visited once per channel, and each visit
                // advances the shared counter.
                if (data.data.get(swt_index).kanal[channel] != 0) {
                    // Only typ 0 entries with a funktion other than 17 are encoded; other entries
                    // write nothing here.
                    if ((data.data.get(swt_index).typ == 0) && (data.data.get(swt_index).funktion != 17)) {
                        if (data.data.get(swt_index).funktion == 22) {
                            // getcB_Checked takes the entry's position in data.data. An unchecked
                            // entry still claims its slot but writes 0xff there instead of a time.
                            if (MainActivity.getcB_Checked(swt_index)) {
                                if (counter==0) // 1. switching point
                                {
                                    // Astro offsets are whole minutes biased by 90. schaltzeit
                                    // 1,800,000 ms is 30 minutes, and with astroOffsetSign -1 this
                                    // gives -30 + 90 = 60, the byte stored; 90 itself means no
                                    // offset.
                                    temp16 = data.data.get(swt_index).schaltzeit / 1000 / 60 >> 0; // minuten
                                    temp16 = temp16 * (long) data.data.get(swt_index).astroOffsetSign + 90;
                                    // The first astro point goes to 77 and its copy 121, the
                                    // second to 76 and 120. The reader takes 121 as its first
                                    // astro entry and 120 as its last.
                                    dataBuffer[77]=(byte)temp16;
                                    dataBuffer[121]=(byte)temp16;
                                    counter++; // 2. switching point
                                } else {
                                    temp16 = data.data.get(swt_index).schaltzeit / 1000 / 60 >> 0; // minuten
                                    temp16 = temp16 * (long) data.data.get(swt_index).astroOffsetSign + 90;
                                    dataBuffer[76]=(byte)temp16;
                                    dataBuffer[120]=(byte)temp16;
                                    counter = 0;
                                }
                            } else {
                                if (counter==0) // 1. switching point
                                {
                                    // -1 is 0xff in a byte, the empty marker that the reader turns
                                    // into a zero offset.
                                    dataBuffer[77]=-1;      //ff
                                    dataBuffer[121]=-1;
                                    counter++; // 2. Schaltzeit

                                } else {
                                    dataBuffer[76]=-1;
                                    dataBuffer[120]=-1;
                                    counter=0;
                                }
                            }
                        } else { // ZT Aus
                            // Time-of-day points are minutes since midnight, split into a low byte
                            // and three high bits.
                            if (MainActivity.getcB_Checked(swt_index)) {
                                if (counter==0) // 1. switching point
                                {
                                    // For 22:00 the value is 1320 minutes = 0x528, so 79 and 123
                                    // get 0x05 and 78 and 122 get 0x28. Masking to three bits caps
                                    // the value at 2047.
                                    dataBuffer[79]=(byte)((data.data.get(swt_index).schaltzeit / 1000 / 60 >> 8) &0x07);  //Stunden im Segment
                                    dataBuffer[123]=(byte)((data.data.get(swt_index).schaltzeit / 1000 / 60 >> 8) &0x07);  //Stunden im Segment
                                    dataBuffer[78]=(byte)((data.data.get(swt_index).schaltzeit / 1000 / 60 >> 0));               //Minuten im Segment
                                    dataBuffer[122]=(byte)((data.data.get(swt_index).schaltzeit / 1000 / 60 >> 0));               //Minuten im Segment
                                    counter++; // 2. Schaltzeit
                                } else {
                                    // The second time-of-day point goes to 80/81, with copies at
                                    // 124/125.
                                    dataBuffer[81]=(byte)((data.data.get(swt_index).schaltzeit / 1000 / 60 >> 8) &0x07);  //Stunden im Segment
                                    dataBuffer[125]=(byte)((data.data.get(swt_index).schaltzeit / 1000 / 60 >> 8) &0x07);  //Stunden im Segment
                                    dataBuffer[80]=(byte)((data.data.get(swt_index).schaltzeit / 1000 / 60 >> 0));               //Minuten im Segment
                                    dataBuffer[124]=(byte)((data.data.get(swt_index).schaltzeit / 1000 / 60 >> 0));               //Minuten im Segment
                                    counter=0;
                                }
                            } else {
                                if (counter==0) // 1. switching point
                                {
                                    // An unchecked time point marks both its bytes and their
                                    // copies 0xff.
                                    dataBuffer[79]=-1;      // Stunden ff
                                    dataBuffer[123]=-1;
                                    dataBuffer[78]=-1;      //Minuten ff
                                    dataBuffer[122]=-1;
                                    counter++; // 2. Schaltzeit

                                } else {
                                    dataBuffer[81]=-1;      // Stunden ff
                                    dataBuffer[125]=-1;
                                    dataBuffer[80]=-1;      //Minuten ff
                                    dataBuffer[124]=-1;
                                    counter=0;
                                }
                            }
                        }
                    }

                    start_adress ++;
                }
            }
        }

        // CRC-16 over the switching bytes 76..81, stored at 82/83 and this time also copied to
        // 126/127.
        checksumm=GenerateChecksumCRC16(dataBuffer, 76, 82);
        start_adress=82;
        dataBuffer[start_adress]=(byte)(checksumm & 0x00ff);
        dataBuffer[126]=(byte)(checksumm & 0x00ff);
        start_adress=83;
        dataBuffer[start_adress]=(byte)((checksumm>>8) & 0x00ff);
        dataBuffer[127]=(byte)((checksumm>>8) & 0x00ff);


        // Builds a CldData of the type that CkgData.clockType() names from the new buffer. For a
        // type outside 1..5 none is built and the method returns 0.
        CldData cld=null;
        switch( CkgData.clockType()) {
            case 1:
                cld = new CldDataAstro(dataBuffer, 0);
                break;
            case 2:
            case 3:
            case 4:
                cld = new CldData(dataBuffer, 0);
                break;
            case 5:
                cld = new CldDataDaemmerung(dataBuffer, 0);
                break;
        }

        if (cld == null) {
            returnValue = 0;
        } else {
            // Otherwise the result depends on this object's lastError as read through
            // GetLastError(): nonzero maps to R.string.CHECKSUM_ERROR, zero to 0.
            if (GetLastError() != 0)
                returnValue = R.string.CHECKSUM_ERROR;
            else
                returnValue = 0;
        }

        return (returnValue);
    }


    /**
     * Rebuilds data.data from the SC1813 copies at 111..127. The first loop pass also reads the
     * location options into entry 0, and the loop yields at most four entries, all on channel 0.
     * Afterwards the clock's PLZ table version is compared with the app's, and entry 0's location
     * fields may be replaced. The return value is 0 on every path.
     */
    private int readBuffer_SC1813easy_nfc(CldDataArray data, byte[] dataBuffer) {
        Boolean datensatz_beenden = true;
        int i;

        // The old list is discarded first, so on a buffer that fails the 64/65 test data.data ends
        // up empty.
        data.fileDate = new Date();

        data.data = new ArrayList<CldDataEntries>();

        data.channelDescriptor = new String[4];

        Date tmpDate = new Date();
        tmpDate.setDate(1);
        tmpDate.setHours(0);
        tmpDate.setMinutes(0);
        tmpDate.setSeconds(0);

        // A fixed January 1 at midnight in a leap year (setYear counts years from 1900). Every
        // entry decoded here uses it for both startdatum and stopdatum.
        Date firstJan = new Date();
        firstJan.setYear(112);
        firstJan.setDate(1);
        firstJan.setMonth(0);
        firstJan.setHours(0);
        firstJan.setMinutes(0);
        firstJan.setSeconds(0);

        /*startadress Switching points */
        int startval=120;
        // True only until the header has been copied into the first entry, so the options appear
        // on entry 0 alone.
        boolean firstrun = true;

        int counter=0;

        // Decoding happens only when bytes 64 and 65 are equal; the SC1813 writer leaves both at
        // its 0x0f fill.
        if (dataBuffer[64] == dataBuffer[65])
        {
            // The loop visits the slots out of address order. Tracing startval: 120 is tested and
            // pass 0 reads 121; 122 is tested and pass 1 reads 124/125, then jumps back; 121 is
            // tested and pass 2 reads 122/123; 124 is tested and pass 3 reads 120, then jumps to
            // 125. The increment to 126 (0x7e) then ends the loop, and a 0x0f at any tested byte
            // stops it early.
            for (; (startval < dataBuffer.length) && ((dataBuffer[startval] & 0xff) != 0x0f) && (startval != 0x7e); startval++) {
                CldDataEntries entry = new CldDataEntries();
                entry.kanal = new int[CkgData.channelCount()];
                // Every entry is put on channel 0, so the channel check at the end always adds it.
                entry.kanal[0]=1;


                // The header is decoded once and reads only the copies at 111..117, never 68..73.
                if (firstrun) {
                    startval = 112;

                    // Any value other than 1 at 112 means Land/PLZ mode, including the 0x0f fill.
                    if (dataBuffer[startval] == 1)
                        entry.options_loc_land_koordinats_gps = 1;
                    else
                        entry.options_loc_land_koordinats_gps = 0;

                    startval = 114;

                    if (entry.options_loc_land_koordinats_gps == 0) {
                        // highbyte is shifted as a signed value and only lowbyte is masked. So
                        // 0x2B at 114 and 0x01 at 115 give 0x012B = 299, and adding 1 restores
                        // treffer 300.
                        int lowbyte = dataBuffer[startval];
                        startval++;
                        int highbyte = dataBuffer[startval];
                        entry.options_location_plz_treffer = (highbyte);
                        entry.options_location_plz_treffer =
                                entry.options_location_plz_treffer << 8;
                        entry.options_location_plz_treffer |= (lowbyte & 0xff);
                        entry.options_location_plz_treffer++;
                    } else {
                        // laengengrad is rebuilt as a signed 16-bit value: 0x9C at 114 and 0xFF at
                        // 115 give -100.
                        byte lowbyte = dataBuffer[startval];
                        startval++;
                        byte highbyte = dataBuffer[startval];
                        entry.options_location_laengengrad = (highbyte);
                        entry.options_location_laengengrad =
                                entry.options_location_laengengrad << 8;
                        entry.options_location_laengengrad |= (lowbyte & 0xff);
                        if (entry.options_location_laengengrad_EW == 1)
                            entry.options_location_laengengrad_EW = 1;
                    }

                    startval = 113;
                    if (entry.options_loc_land_koordinats_gps == 0) {
                        // Byte 113 is land in PLZ mode; otherwise it is a signed breitengrad, and
                        // a negative value also sets options_location_breitengrad_NS.
                        byte land = dataBuffer[startval];
                        entry.options_location_land = land;
                    } else {
                        byte breitengrad = dataBuffer[startval];
                        if (breitengrad < 0) {
                            entry.options_location_breitengrad = (breitengrad);
                            entry.options_location_breitengrad_NS = 1;
                        } else {
                            entry.options_location_breitengrad = (breitengrad);
                        }
                    }
                    // zeitzone comes back from 116 as a signed byte, and no offset flag is set
                    // here.
                    startval = 116;
                    byte options_location_zeitzone = dataBuffer[startval];
                    entry.options_location_zeitzone = (options_location_zeitzone);

                    startval = 111;
                    // The PLZ table version is read from 111, a byte the SC1813 writer in this
                    // class leaves at 0x0f.
                    entry.options_PLZTABVER = (dataBuffer[startval]);
                    startval = 117;
                    byte options_sw = dataBuffer[startval];


                    entry.options_sw = options_sw;

                    // Undoes the writer's inversion: stored 1 becomes options_sw 0 and stored 0
                    // becomes 1; other values pass through.
                    switch (entry.options_sw) {
                        case 0:
                            entry.options_sw = 1;
                            break;
                        case 1:
                            entry.options_sw = 0;
                            break;
                    }
                    entry.options_aktiv = 0;
                    startval = 120;
                    // sw_aktiv gathers one bit per slot that is not empty: 8 for 120, 1 for 121, 4
                    // for 123 and 2 for 125.
                    entry.sw_aktiv = 0;

                    byte mask = dataBuffer[startval];   // 120
                    if (mask != -1)
                        entry.sw_aktiv |= 8;

                    startval++;    // 121
                    mask = dataBuffer[startval];
                    if (mask != -1)
                        entry.sw_aktiv |= 1;

                    startval++;    // 122
                    startval++;    // 123
                    mask = dataBuffer[startval];
                    // -16 is 0xf0, the empty marker this check expects for the high time bytes;
                    // the astro slots 120 and 121 are tested against 0xff instead.
                    if (mask != -16)
                        entry.sw_aktiv |= 4;

                    startval++;    // 124
                    startval++;    // 125
                    mask = dataBuffer[startval];
                    if (mask != -16)
                        entry.sw_aktiv |= 2;

                    firstrun = false;
                    startval = 120;
                }

                // counter fixes the funktion of each pass: astro (22) for passes 0 and 3, time of
                // day (23) for passes 1 and 2.
                switch (counter) {
                    case 0:
                        entry.funktion = 22;
                        break;
                    case 1:
                        entry.funktion = 23;
                        break;
                    case 2:
                        entry.funktion = 23;
                        break;
                    case 3:
                        entry.funktion = 22;
                        break;
                }

                entry.startdatum = null;
                entry.stopdatum = null;

                if (entry.funktion == 22) {
                    // Astro pass 0 reads slot 121 and pass 3 reads slot 120.
                    if (counter==0)
                        startval = 121;
                    if (counter==3)
                        startval = 120;
                    entry.schaltzeit = ((long) (dataBuffer[startval] & 0xff)) << 0;
                    // 0xff, the empty marker, is treated as 90, which the offset step below turns
                    // into zero minutes.
                    if (entry.schaltzeit == 0xff) {
                        entry.schaltzeit = 90;
                    }
                }

                else {
                    // Time pass 1 reads 124/125 and pass 2 reads 122/123, low byte first.
                    if (counter==1)
                        startval = 124;
                    if (counter==2)
                        startval = 122;

                    entry.schaltzeit = ((long) (dataBuffer[startval] & 0xff)) << 0;
                    startval++;    //Hi-Minuten
                    // The whole high byte is used here; the placeholder 0xf0 is caught by the
                    // check below before the value is kept.
                    entry.schaltzeit |= (long)((dataBuffer[startval] & 0xff) << 8);

                    // A high byte of 0xf0 means an empty slot. The first one met (slot 124/125,
                    // read in pass 1) becomes 22:00 and the next (slot 122/123) becomes 05:00,
                    // both as minutes of the day.
                    if (((dataBuffer[startval] & 0xff) << 0) == 240) {
                        if (datensatz_beenden) {
                            entry.schaltzeit = 1320; // 22 Uhr
                            datensatz_beenden = false;
                        }
                        else
                            entry.schaltzeit = 300; // 5 Uhr
                    }

                    // Minutes to milliseconds: 1320 becomes 79,200,000.
                    entry.schaltzeit *= 60000;
                }
                if (entry.funktion == 22) {
                    // Removes the +90 bias and keeps the magnitude with a separate sign. Byte 60
                    // gives -30, so astroOffsetSign is -1 and schaltzeit is 30 minutes, then
                    // 1,800,000 ms.
                    entry.schaltzeit -= 90;
                    if (entry.schaltzeit<0) {
                        entry.astroOffsetSign = -1;
                        entry.schaltzeit = entry.schaltzeit * -1;
                    }
                    else {
                        entry.astroOffsetSign = 1;
                    }
                    entry.schaltzeit *= 1000 * 60;  // Minuten in Millisekunden

                }


                // These entries carry no dates, so both are set to the fixed base date.
                if (entry.startdatum == null) {
                    entry.startdatum = new Date(firstJan.getTime());
                }
                if (entry.stopdatum == null) {
                    entry.stopdatum = new Date(firstJan.getTime());
                }

                // Since kanal[0] is 1, this adds every decoded entry.
                for (i = 0; i < entry.kanal.length; i++) {
                    if (entry.kanal[i] != 0) {
                        data.data.add(entry);
                        break;
                    }
                }


                // These jumps produce the slot order traced at the loop head; the loop's own
                // increment completes each move.
                if (counter==1)
                    startval = 120;
                if (counter==3)
                    startval = 125;

                counter++;
            }
            // A 0x0f at byte 120 ends the loop before its first pass, leaving no entry to adjust.
            if (data.data.size() == 0)
                return 0;
            // The app's PLZ table version is parsed from the R.string.PLZTabVer resource; a
            // non-numeric value throws NumberFormatException out of this method.
            i = Integer.parseInt(MainActivity.getContext().getResources().getString(R.string.PLZTabVer));
            // The clock's table is newer than the app's, so its PLZ values cannot be resolved
            // here, and the code falls back to coordinates when the clock holds any.
            if (data.data.get(0).options_PLZTABVER > i) {  // neue Versionsnummer gefunden
                // Bytes 136..139 are probed for coordinates, with 137 taken as the high byte of
                // the laengengrad probe. All of them at 0xff means none, and ToastUpdateAPP clears
                // the location and asks for an app update.
                int GEOR_GREITE =  dataBuffer[136]&0xff;
                int GEOR_LAENGE = ((dataBuffer[137]&0xff) << 8) | (dataBuffer[138]&0xff);
                int GEOR_GMT = dataBuffer[139]&0xff;

                if ((GEOR_GREITE == 0xff) && (GEOR_LAENGE == 0xffff) && (GEOR_GMT == 0xff)) {
                    ToastUpdateAPP(data);
                } else {

                    // Switches entry 0 to coordinate mode, taking laengengrad from 114/115 and
                    // breitengrad from 113, the same bytes the header step read.
                    data.data.get(0).options_loc_land_koordinats_gps=1;
                    startval = 114;
                    byte lowbyte = dataBuffer[startval];
                    startval++;
                    byte highbyte = dataBuffer[startval];
                    data.data.get(0).options_location_laengengrad=(highbyte);
                    data.data.get(0).options_location_laengengrad=data.data.get(0).options_location_laengengrad<<8;
                    data.data.get(0).options_location_laengengrad |= (lowbyte&0xff);
                    if (data.data.get(0).options_location_laengengrad_EW==1)
                        data.data.get(0).options_location_laengengrad_EW=1;

                    startval = 113;
                    byte breitengrad = dataBuffer[startval];
                    if (breitengrad < 0) {
                        data.data.get(0).options_location_breitengrad=(breitengrad);
                        data.data.get(0).options_location_breitengrad_NS=1;
                    }
                    else
                        data.data.get(0).options_location_breitengrad=(breitengrad);
                }
            } else if ((data.data.get(0).options_PLZTABVER <i)&&(data.data.get(0).options_loc_land_koordinats_gps==0)&&
                    (data.data.get(0).options_PLZTABVER > 0x0f))  // Gemeindeschlüssen ab 0x10 aufwärts und keine GPS Koordinaten
            {
                // Reached when the clock's table is older than the app's, Land/PLZ mode is set and
                // the version is 0x10 or above. The clock's PLZ is looked up in the old table and
                // found again in the app's table, so entry 0 refers to the current version.
                Context mCtx = MainActivity.getContext();
                // Lists for both table versions. Column 0 of the clock's row for its land index is
                // compared with column 0 of each app row to find the app's land index.
                String[][]UhrenPLZ_Liste=MainActivity.get3DArrayPLZLaenderUhrenVersion(MainActivity.getContext(),data.data.get(0).options_PLZTABVER);
                String[][]APPPLZ_Liste=MainActivity.get3DArrayPLZLaenderUhrenVersion(MainActivity.getContext(),i);

                int Uhrenland= data.data.get(0).options_location_land;
                // Any exception in the lookup, such as a land index beyond the clock list or a
                // missing resource, lands in the catch below and resets the location.
                try {
                    for (int Laenderschleife_APP=0 ; Laenderschleife_APP < APPPLZ_Liste.length;Laenderschleife_APP++) {
                        if (UhrenPLZ_Liste[Uhrenland][0].equals(APPPLZ_Liste[Laenderschleife_APP][0])) {  // Name der Uhr mit Name der APP vergleichen
                            int UhrenLandToAPPLand=Laenderschleife_APP;
                            /*Liste Uhren*/
                            String PLZListName="VER"+data.data.get(0).options_PLZTABVER+"_GPS_plz"+Uhrenland;
                            // Resource names are built as VER<version>_GPS_plz<land>, with _gmt
                            // and _treffer variants. getIdentifier returns 0 for a missing name,
                            // and getStringArray(0) then throws Resources.NotFoundException.
                            int PLZname=mCtx.getResources().getIdentifier(PLZListName, "array",mCtx.getPackageName());
                            String GMTListName="VER"+data.data.get(0).options_PLZTABVER+"_GPS_gmt"+Uhrenland;
                            int PLZGMT=mCtx.getResources().getIdentifier(GMTListName, "array",mCtx.getPackageName());
                            String TrefferListName="VER"+data.data.get(0).options_PLZTABVER+"_GPS_treffer"+Uhrenland;
                            int PLZTreffer=mCtx.getResources().getIdentifier(TrefferListName, "array",mCtx.getPackageName());

                            String[] PLZ_UHR=MainActivity.getResource().getStringArray(PLZname);
                            MainActivity.getResource().getIntArray(PLZGMT);
                            int[] plz_Treffer_UHR=MainActivity.getResource().getIntArray(PLZTreffer);

                            /*Liste APP*/
                            PLZListName="VER"+i+"_GPS_plz"+UhrenLandToAPPLand;
                            PLZname=mCtx.getResources().getIdentifier(PLZListName, "array",mCtx.getPackageName());
                            GMTListName="VER"+i+"_GPS_gmt"+UhrenLandToAPPLand;
                            PLZGMT=mCtx.getResources().getIdentifier(GMTListName, "array",mCtx.getPackageName());
                            TrefferListName="VER"+i+"_GPS_treffer"+UhrenLandToAPPLand;
                            PLZTreffer=mCtx.getResources().getIdentifier(TrefferListName, "array",mCtx.getPackageName());

                            String[] PLZ_APP=MainActivity.getResource().getStringArray(PLZname);
                            int[] plz_GMT_APP=MainActivity.getResource().getIntArray(PLZGMT);
                            int[] plz_Treffer_APP=MainActivity.getResource().getIntArray(PLZTreffer);

                            //Recherche alte PLZ Nummer mit Treffer
                            int PLZTrefferUhr_gefunden=0;
                            // Finds the last index whose treffer equals the clock's. With no match
                            // the index stays 0, so the first PLZ of the list is used.
                            for(int PLZTreffer_Schleife=0 ; PLZTreffer_Schleife < plz_Treffer_UHR.length;PLZTreffer_Schleife++){
                                if (data.data.get(0).options_location_plz_treffer==plz_Treffer_UHR[PLZTreffer_Schleife]) {
                                    PLZTrefferUhr_gefunden=PLZTreffer_Schleife;
                                }
                            }
                            String altePLZ_Uhr=PLZ_UHR[PLZTrefferUhr_gefunden];

                            //Überprüfen ob die gefundene PLZ in der APP existiert
                            for (int PLZSchleife_APP=0 ; PLZSchleife_APP < PLZ_APP.length;PLZSchleife_APP++){
                                // On a matching PLZ string, entry 0 takes the app's land index,
                                // PLZ position, treffer, GMT value and table version.
                                if (altePLZ_Uhr.equals(PLZ_APP[PLZSchleife_APP])) {
                                    data.data.get(0).options_location_land=UhrenLandToAPPLand; // Änderung der Uhren Land zur APP Land
                                    data.data.get(0).options_location_plz=PLZSchleife_APP;  // Änderung zu aktuelle PLZ Position
                                    data.data.get(0).options_location_plz_treffer = plz_Treffer_APP[PLZSchleife_APP]; // Änderung zu aktuelle Trefferpunkt
                                    data.data.get(0).options_location_zeitzone = plz_GMT_APP[PLZSchleife_APP];
                                    data.data.get(0).options_PLZTABVER=i;   // Änderung zur höheren APP Version
                                    // Setting the index to the length ends the inner search after
                                    // the first match.
                                    PLZSchleife_APP=PLZ_APP.length;
                                }
                            }
                            // Ends the land search after the first land whose name matches; with
                            // no match at all, the location stays as read.
                            Laenderschleife_APP=APPPLZ_Liste.length;
                        }
                    }
                } catch (Exception e) {
                    // On failure entry 0 is reset to Land/PLZ mode with land, both coordinates,
                    // plz and treffer at 0; zeitzone and PLZTABVER keep their values.
                    data.data.get(0).options_loc_land_koordinats_gps=0;
                    data.data.get(0).options_location_land=0;
                    data.data.get(0).options_location_laengengrad_EW=0;
                    data.data.get(0).options_location_laengengrad=0;
                    data.data.get(0).options_location_breitengrad_NS=0;
                    data.data.get(0).options_location_breitengrad=0;
                    data.data.get(0).options_location_plz=0;
                    data.data.get(0).options_location_plz_treffer = 0;
                }
            }
            // Final range check: a mode flag above 1 together with a land index beyond the length
            // of getPLZLaendernArray() resets the location the same way.
            if ((data.data.get(0).options_loc_land_koordinats_gps>1) &&(data.data.get(0).options_location_land>MainActivity.getPLZLaendernArray().length))
            {
                data.data.get(0).options_loc_land_koordinats_gps=0;
                data.data.get(0).options_location_land=0;
                data.data.get(0).options_location_laengengrad_EW=0;
                data.data.get(0).options_location_laengengrad=0;
                data.data.get(0).options_location_breitengrad_NS=0;
                data.data.get(0).options_location_breitengrad=0;
                data.data.get(0).options_location_plz=0;
                data.data.get(0).options_location_plz_treffer = 0;
            }
        }


        return 0;
    }

    /**
     * Clears land, plz and both coordinate values with their sign flags on entry 0 of data.data,
     * then shows a long toast. The mode flag, treffer and zeitzone are left as they are.
     */
    private void ToastUpdateAPP(CldDataArray data) {
        data.data.get(0).options_location_land=0;
        data.data.get(0).options_location_plz=0;
        data.data.get(0).options_location_breitengrad=0;
        data.data.get(0).options_location_breitengrad_NS=0;
        data.data.get(0).options_location_laengengrad=0;
        data.data.get(0).options_location_laengengrad_EW=0;
        Toast.makeText(MainActivity.getContext(), "New Update available \nPlease update the APP", Toast.LENGTH_LONG).show();
    }


    /**
     * Encodes the SC18xx image: a header at 12..17 with its CRC at 26/27 for the clock names it
     * knows, the version byte 7, and from 64 one 8-byte record per entry and channel. A CRC-16
     * over 64..511 at 62/63 closes the image. Always returns 0 and, unlike the SC1813 writer,
     * accepts an empty list.
     */
    private int writeBuffer_SC18xxeasy_nfc(CldDataArray data,byte[] dataBuffer)
    {
        byte temp = 0x00;
        int checksumm;

        // Bytes 0..511 start as 0xff, so the header of an unknown clock name and unused record
        // slots read as empty; the buffer needs 512 bytes.
        Arrays.fill(dataBuffer, 0, 512, (byte) 0xff);  // ALLES UEBERSCHREIBEN

        CldData cld_data = MainActivity.getCld();
        int[]  options_txt =cld_data.getOptions();

        // The clock name with spaces removed picks the header format; for names not listed, 12..27
        // stay 0xff.
        switch (CkgData.getClockName().replace(" ", "")) {
            case ("IHASTMC1"):
            case ("IHASTMC2"):

               temp=0;
                // These header values come from fields of the array itself (data.options_...), not
                // from entry 0 as in the SC1813 writer.
                if (data.options_loc_land_koordinats_gps==0)
                        dataBuffer[12] = 0;
                 else
                        dataBuffer[12] = 1;

               // Byte 13 is land in PLZ mode; otherwise it is breitengrad, negated first when
               // options_txt[7] is 1.
               if (data.options_loc_land_koordinats_gps==0)
                        dataBuffer[13] = (byte)data.options_location_land;
                else  //breitengrad
                    {
                        temp = (byte)data.options_location_breitengrad;
                        if (options_txt[7]==1)
                            temp=(byte)(temp*(-1)); // Vorzeichen ändern
                        dataBuffer[13] = temp;
                    }


               if (data.options_loc_land_koordinats_gps==0)
               {
                        // treffer minus 1, low byte at 14 and high byte at 15; the reader adds 1
                        // back.
                        temp = (byte)((data.options_location_plz_treffer-1) & 0xff);
                        dataBuffer[14] = temp;
                        temp = (byte)((( data.options_location_plz_treffer-1)>>8) & 0xff );
                        dataBuffer[15] = temp;
               }  else {

                    // With options_txt[8] set, the whole laengengrad is negated before being split
                    // across 14 and 15.
                    if (options_txt[8]==1) {
                        int Value = data.options_location_laengengrad;

                        Value = Value * -1;  // Vorzeichen ändern

                        temp = (byte) (Value & 0xff);
                        dataBuffer[14] = temp;

                        temp = (byte) ((Value >> 8) & 0xff);
                        dataBuffer[15] = temp;

                    } else {
                    temp = (byte) (data.options_location_laengengrad & 0xff);
                    if ((options_txt[8]==1) && (temp>0))
                        temp=(byte)(temp*(-1)); // Vorzeichen ändern

                    dataBuffer[14] =temp;

                    temp = (byte) ((data.options_location_laengengrad >> 8) & 0xff);
                    if (options_txt[8]==1)
                    {
                        if (temp!=240) temp=-1;
                        else if (temp!=255) temp=(byte)(temp*(-1)); // Vorzeichen ändern

                    }
                    dataBuffer[15] = temp;
                    }

                    // When the array's laengengrad has zero in its low 16 bits, bytes 14 and 15
                    // are rewritten as zeros.
                    if (((data.options_location_laengengrad & 0xff) ==0) && (((data.options_location_laengengrad >> 8) & 0xff) ==0))
                    {
                        temp =  (byte)(data.options_location_laengengrad & 0xff);
                        dataBuffer[14] = temp;
                        temp =  (byte)((data.options_location_laengengrad >> 8) & 0xff);
                        dataBuffer[15] = temp;
                    }
                }

                // zeitzone goes to 16 as a signed byte, negated first when options_txt[11] is 1.
                temp = (byte)(data.options_location_zeitzone);
                if (options_txt[11]==1)
                    temp=(byte)(temp*(-1)); // Vorzeichen ändern
                dataBuffer[16] = temp;

                // options_sw is stored rotated (0→1, 1→2, 2→3, 3→0), which the reader undoes.
                // Other values keep temp from the zeitzone step.
                switch (data.options_sw) {
                    case 0: temp = 1;
                        break;
                    case 1: temp = 2;
                        break;
                    case 2: temp = 3;
                        break;
                    case 3: temp = 0;
                        break;
                }
                dataBuffer[17] = temp;

                // CRC-16 over 12..25, which is the header plus eight bytes still at the 0xff fill,
                // stored low byte first at 26/27.
                checksumm=GenerateChecksumCRC16(dataBuffer,12, 26);
                dataBuffer[26]=(byte)(checksumm & 0x00ff);
                dataBuffer[26+1]=(byte)((checksumm>>8) & 0x00ff);
            // The IHASTMC cases fall through to here; the name test below keeps them from
            // overwriting their header.
            case ("IHTERMC0"):
            case ("IHTERMC2"):
                if (CkgData.getClockName().replace(" ", "").equals("IHTERMC0") || CkgData.getClockName().replace(" ", "").equals("IHTERMC2")) {
                    // IHTERMC clocks get no location, so 12..16 are set to 0xff and only the
                    // options_sw byte carries a value.
                    dataBuffer[12] = -1;  //ff
                    dataBuffer[13] = -1;
                    dataBuffer[14] = -1;
                    dataBuffer[15] = -1;
                    dataBuffer[16] = -1;

                    // Defaults to 1, so an options_sw outside 0..3 still writes a defined byte.
                    temp = 1;
                    switch (data.options_sw) {
                        case 0: temp = 1;
                            break;
                        case 1: temp = 2;
                            break;
                        case 2: temp = 3;
                            break;
                        case 3: temp = 0;
                            break;
                    }
                    dataBuffer[17] = temp;
                    checksumm = GenerateChecksumCRC16(dataBuffer, 12, 26);
                    dataBuffer[26] = (byte) (checksumm & 0x00ff);
                    dataBuffer[26 + 1] = (byte) ((checksumm >> 8) & 0x00ff);
                }
        }

        // Versionsnummer
        dataBuffer[7] =0;

        // addemptySwitchingTimes marks 64..511 as 0xff and returns the same array, so bv and
        // dataBuffer are one buffer.
        byte[] bv=addemptySwitchingTimes(dataBuffer);
        int swt_typ = 0;
        int prio = 0;
        long impuls = 0;
        long startTime = 0;
        long endTime = 0;
        long startDate = 0;
        long endDate = 0;
        int d_type_start = 0;
        int d_type_end = 0;
        int dayOfYear;
        // The date Defines.easterDate gives for the current year, used to turn Easter-relative
        // dates into offsets.
        Time easter = Defines.easterDate((new Date().getYear() + 1900));

        // Schaltzeiten ab Adresse 64, je 8 Byte
        int startval = 64;
        // Records are grouped by channel: all entries of channel 0 first, then channel 1, and so
        // on. An entry on several channels gets one record per channel.
        for (int channel = 0; channel < CkgData.channelCount(); channel++) {
            for (int i = 0; i < data.data.size(); i++) {
                // This guard compares the entry index with the buffer size.
                if (i >= bv.length)
                    break;

                if (data.data.get(i).kanal[channel] != 0) {
                    CldDataEntries entry = data.data.get(i);

                    // typ 0 and 3..12 are weekday-based entries, typ 1 periods with a date range,
                    // and typ 2 single dates. Other types still write a record, built from the
                    // reset values.
                    switch (entry.typ) {
                        case 0:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if (entry.funktion != 17) {
                                if (entry.funktion == 22) { // Astro
                                    // Astro: swt_typ 3 switches on and 6 off, and d_type_start 4
                                    // tells the reader to decode the record as astro.
                                    if (entry.einAus == 1)
                                        swt_typ = 3;
                                    else
                                        swt_typ = 6;
                                    prio = 0;
                                    d_type_start = 4;
                                    d_type_end = 7;
                                    // Same +90 minute bias as the other layouts: an offset of +15
                                    // minutes gives 105. Only the low byte is kept, so offsets
                                    // from -90 to +165 fit.
                                    long tmp = entry.schaltzeit / 1000 / 60;
                                    tmp = tmp * entry.astroOffsetSign + 90;
                                    startTime = ((byte) tmp) & 0xff;
                                    // For weekday records the startDate field carries the 7-bit
                                    // weekday mask from getWeekdays, not a day number.
                                    startDate = getWeekdays(data, i);
                                } else if (entry.funktion == 23) {
                                    // funktion 23 gets swt_typ 5 for on and 4 for off, with
                                    // d_type_start 3 (weekday).
                                    if (entry.einAus == 1)
                                        swt_typ = 5;
                                    else
                                        swt_typ = 4;
                                    prio = 0;
                                    d_type_start = 3;
                                    d_type_end = 7;
                                    startTime = entry.schaltzeit / 1000 / 60;
                                    startDate = getWeekdays(data, i);
                                } else if (entry.funktion == 16) { // Impuls
                                    // Impulse on weekdays: swt_typ 9 with d_type_end 5, which
                                    // makes the record carry a pulse length instead of an end
                                    // time.
                                    d_type_start = 3;
                                    d_type_end = 5;
                                    startDate = getWeekdays(data, i);
                                    startTime = entry.schaltzeit / 1000 / 60;
                                    // prio follows typ: 0 stays 0, and 3..12 map to 1..10.
                                    switch (entry.typ) {
                                        case 0: prio = 0; break;
                                        case 3: prio = 1; break;
                                        case 4: prio = 2; break;
                                        case 5: prio = 3; break;
                                        case 6: prio = 4; break;
                                        case 7: prio = 5; break;
                                        case 8: prio = 6; break;
                                        case 9: prio = 7; break;
                                        case 10: prio = 8; break;
                                        case 11: prio = 9; break;
                                        case 12: prio = 10; break;
                                    }
                                    swt_typ = 9;
                                    // Pulse length in whole seconds. A pulse under 1000 ms becomes
                                    // 0, and the record then uses the end-time layout in bytes
                                    // 5..7.
                                    impuls = entry.impulslaenge / 1000;
                                } else if (entry.funktion == 18 || entry.funktion == 19
                                        || entry.funktion == 20 || entry.funktion == 21) {
                                    // funktion 18..21 become swt_typ 12..15.
                                    d_type_start = 3;
                                    d_type_end = 7;
                                    startDate = getWeekdays(data, i);
                                    startTime = entry.schaltzeit / 1000 / 60;
                                    switch (entry.typ) {
                                        case 0: prio = 0; break;
                                        case 3: prio = 1; break;
                                        case 4: prio = 2; break;
                                        case 5: prio = 3; break;
                                        case 6: prio = 4; break;
                                        case 7: prio = 5; break;
                                        case 8: prio = 6; break;
                                        case 9: prio = 7; break;
                                        case 10: prio = 8; break;
                                        case 11: prio = 9; break;
                                        case 12: prio = 10; break;
                                    }
                                    switch (entry.funktion) {
                                        case 18: swt_typ = 12; break;
                                        case 19: swt_typ = 13; break;
                                        case 20: swt_typ = 14; break;
                                        case 21: swt_typ = 15; break;
                                    }
                                } else if (entry.funktion == 24 || entry.funktion == 14 || entry.funktion == 15) {
                                    // funktion 24, 14 and 15 become swt_typ 11 for on and 8 for
                                    // off.
                                    if (entry.einAus == 1)
                                        swt_typ = 11;
                                    else
                                        swt_typ = 8;
                                    switch (entry.typ) {
                                        case 0: prio = 0; break;
                                        case 3: prio = 1; break;
                                        case 4: prio = 2; break;
                                        case 5: prio = 3; break;
                                        case 6: prio = 4; break;
                                        case 7: prio = 5; break;
                                        case 8: prio = 6; break;
                                        case 9: prio = 7; break;
                                        case 10: prio = 8; break;
                                        case 11: prio = 9; break;
                                        case 12: prio = 10; break;
                                    }
                                    d_type_start = 3;
                                    d_type_end = 7;
                                    startTime = entry.schaltzeit / 1000 / 60;
                                    startDate = getWeekdays(data, i);
                                }
                            } else { // Zeitraum
                                // Period (funktion 17): swt_typ 7 with start and end minutes and
                                // day numbers. typ 0 matches no case and keeps prio 0.
                                swt_typ = 7;
                                switch (entry.typ) {
                                    case 3: prio = 1; break;
                                    case 4: prio = 2; break;
                                    case 5: prio = 3; break;
                                    case 6: prio = 4; break;
                                    case 7: prio = 5; break;
                                    case 8: prio = 6; break;
                                    case 9: prio = 7; break;
                                    case 10: prio = 8; break;
                                    case 11: prio = 9; break;
                                    case 12: prio = 10; break;
                                }
                                startTime = entry.schaltzeit / 1000 / 60;
                                endTime = entry.schaltstop / 1000 / 60;
                                // Day numbers come from Defines.dayOfYear and are then adjusted as
                                // below. d_type 1 marks Easter-relative values and 0 plain dates.
                                dayOfYear = Defines.dayOfYear(entry.startdatum);
                                if (entry.oster != 0) {
                                    // Easter-relative days are biased by 366 against Easter's
                                    // 0-based yearDay. A date whose dayOfYear equals
                                    // easter.yearDay + 1 gives 366, and one three days earlier
                                    // gives 363.
                                    dayOfYear = dayOfYear - (easter.yearDay + 1) + 366;
                                    d_type_start = 1;
                                } else {
                                    // Plain dates in non-leap years first pass through
                                    // Defines.addLeapYear and are then decremented. The reader
                                    // adds the result as days to a leap-year January 1.
                                    if (!Defines.schaltjahr(entry.startdatum.getYear() + 1900))
                                        dayOfYear = Defines.addLeapYear(dayOfYear);
                                    dayOfYear--;
                                    d_type_start = 0;
                                }
                                startDate = dayOfYear;
                                dayOfYear = Defines.dayOfYear(entry.stopdatum);
                                if (entry.oster != 0) {
                                    dayOfYear = dayOfYear - (easter.yearDay + 1) + 366;
                                    d_type_end = 1;
                                } else {
                                    if (!Defines.schaltjahr(entry.startdatum.getYear() + 1900))
                                        dayOfYear = Defines.addLeapYear(dayOfYear);
                                    dayOfYear--;
                                    d_type_end = 0;
                                }
                                endDate = dayOfYear;
                            }
                            break;
                        // typ 1 periods with dates: funktion 14 and 15 get swt_typ 25 for on and
                        // 24 for off, with both day numbers and both times. Other funktions get
                        // only prio 12.
                        case 1: // Zeitraum mit Datum
                            if (entry.funktion == 14 || entry.funktion == 15) {
                                if (entry.einAus == 1)
                                    swt_typ = 25;
                                else
                                    swt_typ = 24;
                                dayOfYear = Defines.dayOfYear(entry.startdatum);
                                if (entry.oster != 0) {
                                    dayOfYear = dayOfYear - (easter.yearDay + 1) + 366;
                                    d_type_start = 1;
                                } else {
                                    if (!Defines.schaltjahr(entry.startdatum.getYear() + 1900))
                                        dayOfYear = Defines.addLeapYear(dayOfYear);
                                    dayOfYear--;
                                    d_type_start = 0;
                                }
                                startDate = dayOfYear;
                                dayOfYear = Defines.dayOfYear(entry.stopdatum);
                                if (entry.oster != 0) {
                                    dayOfYear = dayOfYear - (easter.yearDay + 1) + 366;
                                    d_type_end = 1;
                                } else {
                                    if (!Defines.schaltjahr(entry.startdatum.getYear() + 1900))
                                        dayOfYear = Defines.addLeapYear(dayOfYear);
                                    dayOfYear--;
                                    d_type_end = 0;
                                }
                                endDate = dayOfYear;
                                startTime = entry.schaltzeit / 1000 / 60;
                                endTime = entry.schaltstop / 1000 / 60;
                            }
                            // prio 12 does not fit the three bits of byte 0. 12 & 7 = 4 lands in
                            // bits 5..7 and 12 >> 3 = 1 in bit 0 of byte 1, and the reader joins
                            // them again as 4 | 8 = 12.
                            prio = 12;
                            break;
                        // typ 2 single dates: funktion 14 and 15 give swt_typ 19 (on) or 16 (off),
                        // 16 is an impulse with swt_typ 17, and 18..21 give 20..23.
                        case 2: // Einzeltermin
                            if (entry.funktion == 14) {
                                dayOfYear = Defines.dayOfYear(entry.startdatum);
                                if (entry.oster != 0)
                                    dayOfYear = dayOfYear - (easter.yearDay + 1) + 366;
                                else {
                                    if (!Defines.schaltjahr(entry.startdatum.getYear() + 1900))
                                        dayOfYear = Defines.addLeapYear(dayOfYear);
                                    dayOfYear--;
                                }
                                startDate = dayOfYear;
                                startTime = entry.schaltzeit / 1000 / 60;
                                d_type_end = 7;
                                if (entry.einAus == 1)
                                    swt_typ = 19;
                                else
                                    swt_typ = 16;
                            }
                            if (entry.funktion == 15) {
                                dayOfYear = Defines.dayOfYear(entry.startdatum);
                                if (entry.oster != 0)
                                    dayOfYear = dayOfYear - (easter.yearDay + 1) + 366;
                                else {
                                    if (!Defines.schaltjahr(entry.startdatum.getYear() + 1900))
                                        dayOfYear = Defines.addLeapYear(dayOfYear);
                                    dayOfYear--;
                                }
                                startDate = dayOfYear;
                                startTime = entry.schaltzeit / 1000 / 60;
                                d_type_end = 7;
                                if (entry.einAus == 1)
                                    swt_typ = 19;
                                else
                                    swt_typ = 16;
                            } else if (entry.funktion == 16) {
                                dayOfYear = Defines.dayOfYear(entry.startdatum);
                                if (entry.oster != 0)
                                    dayOfYear = dayOfYear - (easter.yearDay + 1) + 366;
                                else {
                                    if (!Defines.schaltjahr(entry.startdatum.getYear() + 1900))
                                        dayOfYear = Defines.addLeapYear(dayOfYear);
                                    dayOfYear--;
                                }
                                startDate = dayOfYear;
                                startTime = entry.schaltzeit / 1000 / 60;
                                impuls = entry.impulslaenge / 1000;
                                // d_type_end 5 selects the pulse layout, as in the weekday impulse
                                // record.
                                d_type_end = 5;
                                swt_typ = 17;
                            }
                            if (entry.funktion == 18 || entry.funktion == 19
                                    || entry.funktion == 20 || entry.funktion == 21) {
                                switch (entry.funktion) {
                                    case 18: swt_typ = 20; break;
                                    case 19: swt_typ = 21; break;
                                    case 20: swt_typ = 22; break;
                                    case 21: swt_typ = 23; break;
                                }
                                startTime = entry.schaltzeit / 1000 / 60;
                                dayOfYear = Defines.dayOfYear(entry.startdatum);
                                if (entry.oster != 0)
                                    dayOfYear = dayOfYear - (easter.yearDay + 1) + 366;
                                else {
                                    if (!Defines.schaltjahr(entry.startdatum.getYear() + 1900))
                                        dayOfYear = Defines.addLeapYear(dayOfYear);
                                    dayOfYear--;
                                }
                                startDate = dayOfYear;
                                d_type_end = 7;
                            }
                            // prio 11 for single dates splits into 3 in byte 0 and 1 in byte 1.
                            // d_type_start is 1 only when oster is exactly 1.
                            prio = 11;
                            if (entry.oster == 1)
                                d_type_start = 1;
                            else
                                d_type_start = 0;
                            break;
                        // Other types leave every field at its reset zero, yet the record below is
                        // still written.
                        default:
                            break;
                    }

                    // Byte 0 holds prio bits 0..2 in bits 5..7 and swt_typ in bits 0..4; the byte
                    // cast drops prio's bit 3.
                    temp = (byte) (prio << 5 | swt_typ);
                    bv[startval] = temp;
                    startval++;
                    // Byte 1 holds the channel in bits 1..2 and prio bit 3 in bit 0; the reader
                    // takes the channel from (byte >> 1) & 3.
                    temp = (byte) (channel << 1 | 0 | prio >> 3);
                    bv[startval] = temp;
                    startval++;
                    // Byte 2 holds the low eight bits of the start time in minutes.
                    bv[startval] = (byte) (0xffL & startTime);
                    startval++;
                    // Byte 3 holds start time bits 8..10 in bits 0..2 and startDate bits 0..4 in
                    // bits 3..7. In the astro example with mask 31 (Monday to Friday), 31 << 3
                    // gives 0xF8.
                    temp = (byte) ((startTime >> 8) & 0xffL | (startDate << 3) & 0xffL);
                    bv[startval] = temp;
                    startval++;
                    // Byte 4 holds startDate bits 5..9 in bits 0..4 and d_type_start in bits 5..7;
                    // mask 31 with d_type 4 gives 0x80.
                    temp = (byte) ((startDate >> 5) & 0xffL | (d_type_start << 5) & 0xff);
                    bv[startval] = temp;
                    startval++;
                    // Byte 5 holds the low byte of the pulse length in seconds when there is one,
                    // and of the end time otherwise.
                    if (impuls != 0)
                        temp = (byte) (0xffL & impuls);
                    else
                        temp = (byte) (0xffL & endTime);
                    bv[startval] = temp;
                    startval++;
                    // Byte 6 holds pulse bits 8..15, or end-time bits 8..10 plus endDate bits 0..4
                    // in bits 3..7. The reader keeps four pulse bits, so pulses up to 4095 s read
                    // back intact.
                    if (impuls != 0)
                        temp = (byte) (impuls >> 8);
                    else
                        temp = (byte) (endTime >> 8 | endDate << 3);
                    bv[startval] = temp;
                    startval++;
                    // Byte 7 holds d_type_end in bits 5..7, plus endDate bits 5..9 when no pulse
                    // is stored.
                    if (impuls != 0)
                        temp = (byte) (d_type_end << 5);
                    else
                        temp = (byte) (endDate >> 5 | d_type_end << 5);
                    bv[startval] = temp;
                    startval++;

                    // Reset so the next record does not inherit swt_typ, prio, pulse or dates from
                    // this one.
                    swt_typ = 0;
                    prio = 0;
                    impuls = 0;
                    startTime = 0;
                    endTime = 0;
                    startDate = 0;
                    endDate = 0;
                    d_type_start = 0;
                    d_type_end = 0;
                }
            }
        }

        // One CRC-16 over the whole record area 64..511, stored low byte first at 62/63, computed
        // after all records are written.
        checksumm = GenerateChecksumCRC16(bv, 64, 512);
        startval = 62;
        bv[startval] = (byte) (checksumm & 0xff);
        startval++;
        bv[startval] = (byte) ((checksumm >> 8) & 0xff);
        return 0;

    }

    /**
     * Decodes the SC18xx image. For config word 7213 it first reads the location block at bytes 4
     * and 48..59, and may look the PLZ up again in the app's table. It then reads options_sw and
     * the language, and decodes the 56 eight-byte records at 64..511 into new entries. Always
     * returns 0.
     */
    private int readBuffer_SC18xxeasy_nfc(CldDataArray data, byte[] dataBuffer)
    {
   Boolean fehler=false;
   int zeiger;

   int ConfigWord=CkgData.getConfigword();

   int startval = 64;
   int channelBits;
   int flagBit;
   int prioBits;
   int startTime = 0;
   int endTime=0;
   int startDate=0;
   int endDate = 0;
   int usedWdays[];
   int impuls=0;
   int i = 0;
   int iPLZTabVer;
   int d_type_end = 0;
   int d_type_start = 0;

   int swt_typ = 0;
   int prio = 0;
   int recordByte;

    // Replaces the entry list and clears all four cycle slots; fileDate becomes the current time.
    data.fileDate = new Date();
    data.data = new ArrayList<>();

    data.zyklusPuls = new long[4];
    data.zyklusPause = new long[4];
    data.zyklusAktiv = new int[4];

    for (i = 0; i < 4; i++) {
        data.zyklusPuls[i] = 0;
        data.zyklusPause[i] = 0;
        data.zyklusAktiv[i] = 0;
    }

    Date tmpDate = new Date();
    tmpDate.setDate(1);
    tmpDate.setHours(0);
    tmpDate.setMinutes(0);
    tmpDate.setSeconds(0);

    // Fixed leap-year January 1 base to which dated records add their day numbers.
    Date firstJan = new Date();
    firstJan.setYear(112);
    firstJan.setDate(1);
    firstJan.setMonth(0);
    firstJan.setHours(0);
    firstJan.setMinutes(0);
    firstJan.setSeconds(0);

    Defines.easterDate((new Date().getYear() + 1900));

    // Sign flags start cleared and are set only by the branches below.
    data.options_location_breitengrad_NS=0;
    data.options_location_laengengrad_EW=0;

    // The location block is read only for config word 7213; for other words the location fields
    // keep whatever data already held.
    if (ConfigWord==7213)
    {
        zeiger=4;  //Adresse 4 = PLZ-Tabellenversion
        // The PLZ table version comes from byte 4 as a signed byte.
        int options_PLZTABVER = dataBuffer[zeiger];
        data.options_PLZTABVER=options_PLZTABVER;

        zeiger=48; // Bit 0: Koordinaten statt Land/PLZ
        // Only bit 0 of byte 48 is used for the mode.
        byte options_loc_land_koordinats_gps = (byte)(dataBuffer[zeiger]&0x01);

        data.options_loc_land_koordinats_gps=options_loc_land_koordinats_gps;

        if (options_loc_land_koordinats_gps==0) // Gemeindeschlüssel
        {
            // land comes from byte 53 as a signed byte.
            zeiger=53;  //Adressse 53=land
            byte land = dataBuffer[zeiger];
            data.options_location_land=land;
            zeiger=54;  //Adresse 54=plz
            // treffer comes from 54 (low) and 55 (high), masked to 16 bits, plus 1 to undo the
            // writer's minus 1.
            i = dataBuffer[zeiger] & 0xff;
            zeiger++;
            i|= ((dataBuffer[zeiger]&0xff)<<8);
            i&=0xffff;
            data.options_location_plz_treffer=(i);
            data.options_location_plz_treffer++;

            // breitengrad is not read in PLZ mode, so the NS flag follows the value data already
            // holds.
            if (data.options_location_breitengrad<0)
                data.options_location_breitengrad_NS=1;
        }
        else
        {
            zeiger=58;  // Längengrad low byte + high byte

            // Byte 58 is masked but 59 is shifted as a signed byte, so the result is
            // sign-extended. 0x9C and 0xFF give -100, which sets laengengrad_EW.
            i = dataBuffer[zeiger] & 0xff;
            zeiger++;
            i|= (dataBuffer[zeiger] << 8);
            data.options_location_laengengrad = (i);
            if (data.options_location_laengengrad<0)
                data.options_location_laengengrad_EW=1;

            zeiger=57; //breitengrad
                // breitengrad comes from 57 as a signed byte; a negative value also sets
                // breitengrad_NS.
                byte breitengrad = dataBuffer[zeiger];
            if (breitengrad < 0) {
                data.options_location_breitengrad=(breitengrad);
                data.options_location_breitengrad_NS=1;
            }
            else
                data.options_location_breitengrad=(breitengrad);
        }

        //Recherche welche Version ist bei der APP hinterlegt
        iPLZTabVer = Integer.parseInt(MainActivity.getContext().getResources().getString(R.string.PLZTabVer));
        // Versions equal: options_location_plz becomes the last index in the app's treffer array
        // equal to the clock's treffer. With no match it keeps its previous value.
        if (data.options_PLZTABVER ==iPLZTabVer)  // Versionen stimmen
        {
            Context mCtx = MainActivity.getContext();
            String PLZListName="VER"+data.options_PLZTABVER+"_GPS_plz"+data.options_location_land;
            int PLZname=mCtx.getResources().getIdentifier(PLZListName, "array",mCtx.getPackageName());
            String GMTListName="VER"+data.options_PLZTABVER+"_GPS_gmt"+data.options_location_land;
            int PLZGMT=mCtx.getResources().getIdentifier(GMTListName, "array",mCtx.getPackageName());
            String TrefferListName="VER"+data.options_PLZTABVER+"_GPS_treffer"+data.options_location_land;
            int PLZTreffer=mCtx.getResources().getIdentifier(TrefferListName, "array",mCtx.getPackageName());

            MainActivity.getResource().getStringArray(PLZname);
            MainActivity.getResource().getIntArray(PLZGMT);
            int[] plz_Treffer_APP=MainActivity.getResource().getIntArray(PLZTreffer);

            for(i=0 ; i < plz_Treffer_APP.length;i++){
                if (data.options_location_plz_treffer==plz_Treffer_APP[i]) {   //get_Treffer Nummer
                    data.options_location_plz=i; //get_PLZ
                }
            }
        }

        // Betrieb mit älter APP gefunden
        if ((data.options_PLZTABVER >iPLZTabVer)&&(data.options_loc_land_koordinats_gps==0))
        {
            // Clock table newer, PLZ mode: coordinates are probed at 57, 58/59 and 52, where 52 is
            // also the zeitzone byte. All of them at 0xff means none, and ToastUpdateAPP is
            // called.
            int GEOR_GREITE =  dataBuffer[57]&0xff;
            int GEOR_LAENGE = ((dataBuffer[58]&0xff) << 8) | (dataBuffer[59]&0xff);

            int GEOR_GMT = dataBuffer[52]&0xff;

            if ((GEOR_GREITE == 0xff) && (GEOR_LAENGE == 0xffff) && (GEOR_GMT == 0xff)) {
                ToastUpdateAPP(data);   // Keine GPS Daten sind hinterlegt
            } else {

                // Otherwise the coordinates at 57..59 are taken and the mode switches, since the
                // app cannot resolve the newer PLZ.
                data.options_loc_land_koordinats_gps=1;
                zeiger=58;
                byte lowbyte = dataBuffer[zeiger];
                zeiger++;
                byte highbyte = dataBuffer[zeiger];
                data.options_location_laengengrad=(highbyte);
                data.options_location_laengengrad=data.options_location_laengengrad<<8;
                data.options_location_laengengrad |= (lowbyte&0xff);
                if (data.options_location_laengengrad_EW==1)
                    data.options_location_laengengrad_EW=1;


                zeiger=57;
                byte breitengrad = dataBuffer[zeiger];
                if (breitengrad < 0) {
                    data.options_location_breitengrad=(breitengrad);
                    data.options_location_breitengrad_NS=1;
                }
                else
                    data.options_location_breitengrad=(breitengrad);

            }
            // Auf dem Handy hinterlegte PLZTAB ist älter
        }  // Keine GPS Daten und Versionen überprüfen und umwandeln
        else if ((data.options_PLZTABVER <iPLZTabVer)&&(data.options_loc_land_koordinats_gps==0)&&
                (data.options_PLZTABVER > 0x0f))  // Gemeindeschlüssen ab 0x10 aufwärts und keine GPS Koordinaten
        {
          // Stays true unless a PLZ match is found, in which case the fallback to coordinates
          // below is skipped.
          Boolean nomachtfound=true;
          Context mCtx = MainActivity.getContext();
          String[][] UhrenPLZ_Liste = MainActivity.get3DArrayPLZLaenderUhrenVersion(MainActivity.getContext(), data.options_PLZTABVER);
          String[][] APPPLZ_Liste = MainActivity.get3DArrayPLZLaenderUhrenVersion(MainActivity.getContext(), iPLZTabVer);

          int Uhrenland = data.options_location_land;
          // Exceptions from this lookup, such as Resources.NotFoundException for a missing array
          // or an out-of-range land index, are not caught in this method.
          for (int Laenderschleife_APP = 0; Laenderschleife_APP < APPPLZ_Liste.length; Laenderschleife_APP++) {
              if (UhrenPLZ_Liste[Uhrenland][0].equals(APPPLZ_Liste[Laenderschleife_APP][0])) {  // Name der Uhr mit Name der APP vergleichen
                  int UhrenLandToAPPLand = Laenderschleife_APP;
                  /*Liste Uhren*/
                  String PLZListName = "VER" + data.options_PLZTABVER + "_GPS_plz" + Uhrenland;
                  int PLZname = mCtx.getResources().getIdentifier(PLZListName, "array", mCtx.getPackageName());
                  String GMTListName = "VER" + data.options_PLZTABVER + "_GPS_gmt" + Uhrenland;
                  int PLZGMT = mCtx.getResources().getIdentifier(GMTListName, "array", mCtx.getPackageName());
                  String TrefferListName = "VER" + data.options_PLZTABVER + "_GPS_treffer" + Uhrenland;
                  int PLZTreffer = mCtx.getResources().getIdentifier(TrefferListName, "array", mCtx.getPackageName());

                  String[] PLZ_UHR = MainActivity.getResource().getStringArray(PLZname);
                  MainActivity.getResource().getIntArray(PLZGMT);
                  int[] plz_Treffer_UHR = MainActivity.getResource().getIntArray(PLZTreffer);

                  /*Liste APP*/
                  PLZListName = "VER" + iPLZTabVer + "_GPS_plz" + UhrenLandToAPPLand;
                  PLZname = mCtx.getResources().getIdentifier(PLZListName, "array", mCtx.getPackageName());
                  GMTListName = "VER" + iPLZTabVer + "_GPS_gmt" + UhrenLandToAPPLand;
                  PLZGMT = mCtx.getResources().getIdentifier(GMTListName, "array", mCtx.getPackageName());
                  TrefferListName = "VER" + iPLZTabVer + "_GPS_treffer" + UhrenLandToAPPLand;
                  PLZTreffer = mCtx.getResources().getIdentifier(TrefferListName, "array", mCtx.getPackageName());

                  String[] PLZ_APP = MainActivity.getResource().getStringArray(PLZname);
                  int[] plz_GMT_APP = MainActivity.getResource().getIntArray(PLZGMT);
                  int[] plz_Treffer_APP = MainActivity.getResource().getIntArray(PLZTreffer);

                  //Recherche alte PLZ Nummer mit Treffer
                  int PLZTrefferUhr_gefunden = 0;
                  // Last matching treffer index, or 0 if none matches.
                  for (int PLZTreffer_Schleife = 0; PLZTreffer_Schleife < plz_Treffer_UHR.length; PLZTreffer_Schleife++) {
                      if (data.options_location_plz_treffer == plz_Treffer_UHR[PLZTreffer_Schleife]) {
                          PLZTrefferUhr_gefunden = PLZTreffer_Schleife;
                      }
                  }
                  String altePLZ_Uhr = PLZ_UHR[PLZTrefferUhr_gefunden];

                  //Überprüfen ob die gefundene PLZ in der APP existiert
                  for (int PLZSchleife_APP = 0; PLZSchleife_APP < PLZ_APP.length; PLZSchleife_APP++) {
                      // A matching PLZ string moves land, plz, treffer, zeitzone and version to
                      // the app's table and clears nomachtfound.
                      if (altePLZ_Uhr.equals(PLZ_APP[PLZSchleife_APP])) {
                          data.options_location_land = UhrenLandToAPPLand; // Änderung der Uhren Land zur APP Land
                          data.options_location_plz = PLZSchleife_APP;  // Änderung zu aktuelle PLZ Position
                          data.options_location_plz_treffer = plz_Treffer_APP[PLZSchleife_APP]; // Änderung zu aktuelle Trefferpunkt
                          data.options_location_zeitzone = plz_GMT_APP[PLZSchleife_APP];
                          PLZSchleife_APP = PLZ_APP.length;
                          data.options_PLZTABVER = iPLZTabVer;   // Änderung zur höheren APP Version
                          nomachtfound=false;
                      }
                  }
                  Laenderschleife_APP = APPPLZ_Liste.length;
              }
          }
        // No match, or no land with the same name: fall back to coordinate mode using bytes
        // 57..59.
        if (nomachtfound) {
                data.options_loc_land_koordinats_gps=1;
                zeiger=58;
                byte lowbyte = dataBuffer[zeiger];
                zeiger++;
                byte highbyte = dataBuffer[zeiger];
                data.options_location_laengengrad=(highbyte);
                data.options_location_laengengrad=data.options_location_laengengrad<<8;
                data.options_location_laengengrad |= (lowbyte&0xff);
                if (data.options_location_laengengrad_EW==1)
                    data.options_location_laengengrad_EW=1;


                zeiger=57;
                byte breitengrad = dataBuffer[zeiger];
                if (breitengrad < 0) {
                    data.options_location_breitengrad=(breitengrad);
                    data.options_location_breitengrad_NS=1;
                }
                else
                    data.options_location_breitengrad=(breitengrad);
            }
        }

        // zeitzone comes from byte 52 as a signed byte and is kept as a magnitude plus an offset
        // flag, so 0xFE (-2) becomes zeitzone 2 with options_location_zeitzone_offset 1. This runs
        // after any PLZ migration and replaces the GMT value it set.
        zeiger=52; // options_location_zeitzone
        data.options_location_zeitzone = (dataBuffer[zeiger]);

        if (data.options_location_zeitzone >=0)
            data.options_location_zeitzone_offset=0;
        else {
            data.options_location_zeitzone=data.options_location_zeitzone*-1;
            data.options_location_zeitzone_offset=1;
        }
    }

    zeiger=56; // options_sw
    // Reverses the writer's rotation: stored 0→3, 1→0, 2→1, 3→2; other values stay as read.
    data.options_sw = dataBuffer[zeiger];

    switch (data.options_sw) {
        case 0:
            data.options_sw = 3;
            break;
        case 1:
            data.options_sw = 0;
            break;
        case 2:
            data.options_sw = 1;
            break;
        case 3:
            data.options_sw = 2;
            break;
    }

    // The language table version comes from byte 5, and the language code at 49 goes through
    // MainActivity.checkIfLanguageExistsInClock with it before being stored.
    data.options_LANGUAGEVER = dataBuffer[5];

    zeiger=49; // options_location_language
    byte options_location_language = dataBuffer[zeiger];
    data.options_location_language=MainActivity.checkIfLanguageExistsInClock(MainActivity.getContext(),data.options_LANGUAGEVER,options_location_language);

    // Schaltzeiten ab Adresse 64, je 8 Byte
    for (startval = 64; startval < 512; startval++) {
        // Each pass consumes one 8-byte record: seven increments inside plus the loop's own, so
        // 448 bytes give 56 passes.
        CldDataEntries entry = new CldDataEntries();

        entry.kanal = new int[CkgData.channelCount()];

        // The channel comes from bits 1..2 of byte 1. A channel at or beyond channelCount() leaves
        // kanal empty, and the entry is dropped at the end. A slot of all 0xff decodes as channel
        // 3.
        if (((dataBuffer[startval+1] >> 1) & 0x3) < CkgData.channelCount())
            entry.kanal[(dataBuffer[startval+1] >> 1) & 0x3] = 1;
        entry.startdatum = null;
        entry.stopdatum = null;
        entry.astroOffsetSign = 1;
        // Defaults for records that do not set these fields: a positive astro sign and a 1000 ms
        // pulse.
        entry.impulslaenge = 1000;

        // recordByte is a sign-extended int, so each field is masked. Byte 0 gives the low three
        // prio bits and the 5-bit swt_typ.
        recordByte = dataBuffer[startval];
        prio = (recordByte & 0b11100000) >> 5;
        swt_typ = (recordByte & 0b00011111);
        startval++;
        recordByte = dataBuffer[startval];
        flagBit = (recordByte & 0b10000000) >> 7;
        channelBits = (recordByte & 0b01111000) >> 3;
        // Bit 0 of byte 1 supplies prio bit 3, so prio 12, written as 4 and 1, becomes 12 again.
        prioBits = prio | ((recordByte & 0b00000001) << 3);
        startval++;
        recordByte = dataBuffer[startval];
        // Bytes 2 and 3 give an 11-bit start time (minutes up to 2047), and startDate's low five
        // bits come from bits 3..7 of byte 3.
        startTime = (recordByte & 0xff);
        startval++;
        recordByte=dataBuffer[startval];
        startTime |= ((recordByte & 0b00000111) << 8);
        startDate = (recordByte & 0b11111000) >> 3;
        startval++;
        recordByte = dataBuffer[startval];
        // Byte 4 gives d_type_start in its top three bits and startDate bits 5..9 in its low five,
        // so startDate spans 10 bits.
        d_type_start = (recordByte & 0b11100000) >> 5;
        startDate |= ((recordByte & 0b00011111) << 5);
        startval++;
        recordByte = dataBuffer[startval];
        // Bytes 5..7 are read both ways: as a 12-bit pulse length in seconds, and as an 11-bit end
        // time with a 10-bit endDate. swt_typ decides which one is used.
        impuls=(recordByte & 0xff);
        endTime =(recordByte & 0xff);
        startval++;
        recordByte = dataBuffer[startval];
        impuls |= ((recordByte & 0b00001111) << 8);
        endTime |= ((recordByte & 0b00000111) << 8);
        endDate = (recordByte & 0b11111000) >> 3;
        startval++;
        recordByte = dataBuffer[startval];
        endDate |= ((recordByte & 0b00011111) << 5);
        d_type_end = (recordByte & 0b11100000) >> 5;

        // d_type_start selects the decoding: 0 dated, 1 Easter-relative (not decoded), 3 weekday,
        // 4 astro. Other values leave the entry at its defaults.
        switch (d_type_start) {
            case 0: // Datum
                {
                switch (swt_typ) {
                    case 9:
                        entry.schaltzeit = startTime * 1000 * 60;
                        // Day numbers are offsets from the leap-year base: startDate 31 gives
                        // February 1 and 59 gives February 29.
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                        entry.funktion = 16;
                        entry.einAus = 1;
                        entry.typ = 0;
                        entry.impulslaenge = impuls * 1000;
                        break;
                    case 16:
                        entry.schaltzeit = startTime * 1000 * 60;
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                        entry.funktion = 14;
                        entry.einAus = 0;
                        entry.typ = 2;
                        break;
                    case 17:
                        entry.schaltzeit = startTime * 1000 * 60;
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                        entry.funktion = 16;
                        entry.einAus = 1;
                        entry.typ = 2;
                        entry.impulslaenge = impuls * 1000;
                        break;
                    case 19:
                        entry.schaltzeit = startTime * 1000 * 60;
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                        entry.funktion = 14;
                        entry.einAus = 1;
                        entry.typ = 2;
                        break;
                    case 20:
                        entry.schaltzeit = startTime * 1000 * 60;
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                        entry.funktion = 18;
                        entry.einAus = 1;
                        entry.typ = 2;
                        break;
                    case 21:
                        entry.schaltzeit = startTime * 1000 * 60;
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                        entry.funktion = 19;
                        entry.einAus = 1;
                        entry.typ = 2;
                        break;
                    case 22:
                        entry.schaltzeit = startTime * 1000 * 60;
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                        entry.funktion = 20;
                        entry.einAus = 1;
                        entry.typ = 2;
                        break;
                    case 23:
                        entry.schaltzeit = startTime * 1000 * 60;
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                        entry.funktion = 21;
                        entry.einAus = 1;
                        entry.typ = 2;
                        break;
                    case 24:
                        // swt_typ 24 and 25 are dated periods (typ 1) with an end time and an
                        // endDate; 25 switches on and 24 off.
                        entry.schaltzeit = startTime * 1000 * 60;
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                        entry.schaltstop = endTime * 1000 * 60;
                        entry.stopdatum = new Date(firstJan.getTime() + (endDate * 86400000L));
                        entry.funktion = 14;
                        entry.einAus = 0;
                        entry.typ = 1;
                        break;
                    case 25:
                        entry.schaltzeit = startTime * 1000 * 60;
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                        entry.schaltstop = endTime * 1000 * 60;
                        entry.stopdatum = new Date(firstJan.getTime() + (endDate * 86400000L));
                        entry.funktion = 14;
                        entry.einAus = 1;
                        entry.typ = 1;
                        break;
                }
                break;
                }
            // Easter-relative records are not decoded. The entry keeps its defaults and then gets
            // the base date and all weekdays.
            case 1:
                break;
            case 3: // Wochentag
            {
                entry.funktion = 14;
                // startDate holds the weekday mask here, with bit 0 as Monday, as getWeekdays
                // wrote it.
                usedWdays = getUsedWdays(startDate);
                entry.mo = usedWdays[0];
                entry.di = usedWdays[1];
                entry.mi = usedWdays[2];
                entry.don = usedWdays[3];
                entry.fr = usedWdays[4];
                entry.sa = usedWdays[5];
                entry.so = usedWdays[6];

                switch (swt_typ) {
                    case 4:
                        entry.schaltzeit = startTime * 1000 * 60;
                        entry.funktion = 23;
                        entry.einAus = 0;
                        break;
                    case 5:
                        entry.schaltzeit = startTime * 1000 * 60;
                        entry.funktion = 23;
                        entry.einAus = 1;
                        break;
                    case 8:
                        entry.schaltzeit = startTime * 1000 * 60;
                        // swt_typ 8 and 11 decode as funktion 14 for config word 7201 and 24 for
                        // 7213; other words keep the 14 set above.
                        if (ConfigWord==7201) entry.funktion = 14;
                        if (ConfigWord==7213) entry.funktion = 24;
                        entry.einAus = 0;
                        break;
                    case 9:
                        entry.schaltzeit = startTime * 1000 * 60;
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                        entry.funktion = 16;
                        entry.einAus = 1;
                        entry.typ = 0;
                        entry.impulslaenge = impuls * 1000;
                        break;
                    case 11:
                        entry.schaltzeit = startTime * 1000 * 60;
                        if (ConfigWord==7201) entry.funktion = 14;
                        if (ConfigWord==7213) entry.funktion = 24;
                        entry.einAus = 1;
                        break;
                }
                break;
            }
            case 4: // Astro
            {
                entry.funktion = 22;
                // Astro minutes are the low byte only, matching the writer's byte cast.
                entry.schaltzeit = (startTime & 0xff);
                entry.schaltzeit = entry.schaltzeit * 1000 * 60; // Minuten in Millisekunden
                // Removes the 90-minute bias: a stored 60 gives -30 minutes, so astroOffsetSign
                // becomes -1 and schaltzeit 1,800,000 ms.
                entry.schaltzeit -= 5400000L;    // entspricht 90 Minuten

                if (entry.schaltzeit < 0) {
                    entry.astroOffsetSign = -1;
                    entry.schaltzeit = -entry.schaltzeit;
                }
                usedWdays = getUsedWdays(startDate);
                entry.mo = usedWdays[0];
                entry.di = usedWdays[1];
                entry.mi = usedWdays[2];
                entry.don = usedWdays[3];
                entry.fr = usedWdays[4];
                entry.sa = usedWdays[5];
                entry.so = usedWdays[6];

                // swt_typ 3 switches on and 6 off; any other astro swt_typ leaves einAus as the
                // entry was created.
                if (swt_typ == 3) {
                    entry.einAus = 1;
                }
                else if (swt_typ == 6) {
                    entry.einAus = 0;
                }
            break;
                }
            default: break;
        }

                // Undated entries get the base date for both start and stop.
                if (entry.startdatum == null) {
        entry.startdatum = new Date(firstJan.getTime());
        }
        if (entry.stopdatum == null) {
        entry.stopdatum = new Date(firstJan.getTime());
        }
        // A record without weekday bits counts as daily, so all seven flags and taeglich are set.
        if (entry.mo== 0 && entry.di== 0 && entry.mi== 0 && entry.don== 0 && entry.fr== 0 && entry.sa== 0 && entry.so== 0 ) {
        entry.so = 1;   // Keine Wochentage eingestellt: täglich
        entry.sa = 1;
        entry.fr = 1;
        entry.don = 1;
        entry.mi = 1;
        entry.di = 1;
        entry.mo = 1;
        entry.taeglich = 1;
        }

        // Only entries whose channel was in range are added.
        for ( i = 0; i < entry.kanal.length; i++) {
        if (entry.kanal[i] != 0) {
            data.data.add(entry);
            break;
        }
    }
}
    return 0;
}

    /**
     * Splits a 7-bit weekday mask into seven 0/1 flags, index 0 for Monday through index 6 for
     * Sunday, the inverse of getWeekdays. For 0x60 only indices 5 and 6 are 1.
     */
    private int[] getUsedWdays(int wday_mask) {
        int Wdays[] = {
                ((wday_mask >> 0) & 1),
                ((wday_mask >> 1) & 1),
                ((wday_mask >> 2) & 1),
                ((wday_mask >> 3) & 1),
                ((wday_mask >> 4) & 1),
                ((wday_mask >> 5) & 1),
                ((wday_mask >> 6) & 1),
        };
        return Wdays;
    }

    /**
     * Returns lastError. While the constructor is still dispatching, this is the 0 set before the
     * call.
     */
    public int GetLastError() {
        return lastError;
    }

    /**
     * Decodes the classic layout in order. It verifies the additive block sums, reads the channel
     * descriptors at 1520 and the cycle settings at 1648. It then parses 5-byte records from 2, or
     * from 491 when CkgData.blockBit() is set, until a 0x0f byte. Returns -1 with a toast on a sum
     * mismatch, else 0.
     */
    private int readBuffer(CldDataArray data,byte[] dataBuffer){
        int startval = 2;

        int checksum_csl=0;
        int i_csl=0;

        // Prüfsummen aller Blöcke prüfen
        for (int count_csl=0; count_csl<Defines.yearWeek.checksumAddresses.length; count_csl++)
        {
            // Each block runs from the end of the previous sum up to the next address in
            // Defines.yearWeek.checksumAddresses; writeBuffer places its sums at 232, 489, 746,
            // 1003, 1260 and 1517.
            int CSLADRvalues=Defines.yearWeek.checksumAddresses[count_csl];
            checksum_csl=0;
            for (int j=startval; j<CSLADRvalues; j++)
                checksum_csl+=dataBuffer[j] & 0xff;
            // The sum is a plain int of unsigned bytes, compared with the stored little-endian
            // 16-bit value. A 255-byte block sums to at most 65025, so it fits in 16 bits.
            i_csl=(dataBuffer[CSLADRvalues]&0xff);
            i_csl|=((dataBuffer[CSLADRvalues+1] & 0xff)<<8);

            // The first mismatch aborts before data is touched, so data keeps its previous list
            // and options.
            if (i_csl!=checksum_csl) {
                Toast.makeText(MainActivity.context, MainActivity.getResource().getString(R.string.CHECKSUM_ERROR), Toast.LENGTH_SHORT).show();
                return -1;
            }
            // The next block starts after the two sum bytes.
            startval = CSLADRvalues + 2;
        }

        int i = 0;
        data.fileDate = new Date();

        data.data = new ArrayList<CldDataEntries>();

        data.zyklusPuls = new long[4];
        data.zyklusPause = new long[4];
        data.zyklusAktiv = new int[4];

        for (i = 0; i < 4; i++) {
            data.zyklusPuls[i] = 0;
            data.zyklusPause[i] = 0;
            data.zyklusAktiv[i] = 0;
    }

        // Kanalbeschreibungen
        data.channelDescriptor = new String[4];

        // Four channel descriptors of 32 bytes each from 1520: 21 character codes, then 11 padding
        // bytes, ending at 1648 where the cycle block starts.
        startval=1520;
        for (int count=0; count<4; count++) {

            data.channelDescriptor[count] = "";
            for (i=0; i < 21; i++)
            {
                // 0x7f marks an empty position; other codes index
                // Defines.dupser.channelDescriptorCharMap as unsigned values.
                if (dataBuffer[startval] != 0x7f)
                    data.channelDescriptor[count] += Defines.dupser.channelDescriptorCharMap[dataBuffer[startval] & 0xff];
                startval++;
          }

            for (i=0; i < 11; i++)
                startval++;
        }

        // Zyklus
        startval=1648;

        // Cycle enable flags for channels 0..3 sit in bits 4..7 of byte 1648.
        if ((dataBuffer[startval] &0x10)!=0 )
            data.zyklusAktiv[0] = 1;
        if ((dataBuffer[startval] &0x20 )!=0)
            data.zyklusAktiv[1] = 1;
        if ((dataBuffer[startval] &0x40 )!=0)
            data.zyklusAktiv[2] = 1;
        if ((dataBuffer[startval] &0x80 )!=0)
            data.zyklusAktiv[3] = 1;
        startval++;

        // Four pulse/pause pairs at 1649..1664, each a 16-bit little-endian count of seconds
        // turned into milliseconds; 0x5A, 0x00 gives 90,000 ms.
        for (int count=0; count<4; count++) {
            data.zyklusPuls[count] = ((long)(dataBuffer[startval] & 0xff) << 0) * 1000; startval++;
            data.zyklusPuls[count] += ((long)(dataBuffer[startval] & 0xff) << 8) * 1000; startval++;
            data.zyklusPause[count] = ((long)(dataBuffer[startval] & 0xff) << 0) * 1000; startval++;
            data.zyklusPause[count] += ((long)(dataBuffer[startval] & 0xff) << 8) * 1000; startval++;
        }

        int startDate = 0;
        int endDate;

        Date tmpDate = new Date();
        tmpDate.setDate(1);
        tmpDate.setHours(0);
        tmpDate.setMinutes(0);
        tmpDate.setSeconds(0);
        Date firstJan = new Date();

        firstJan.setYear(112);
        firstJan.setDate(1);
        firstJan.setMonth(0);
        firstJan.setHours(0);
        firstJan.setMinutes(0);
        firstJan.setSeconds(0);
        Time easter = Defines.easterDate((new Date().getYear() + 1900));

        // Records start at 2, or at 491, the start of the third block after the sum at 489/490,
        // when CkgData.blockBit() is set.
        if (CkgData.blockBit())
            startval = 491;
        else
            startval = 2;

        // Records continue until a byte equal to 0x0f, the writer's fill value. No type code
        // reaches 15, so a record's first byte never matches it.
        for (; (startval < dataBuffer.length) && ((dataBuffer[startval] & 0xff) != 0x0f); startval++) {
            CldDataEntries entry = new CldDataEntries();
            entry.startdatum = null;
            entry.stopdatum = null;
            entry.astroOffsetSign = 1;
            entry.impulslaenge = 1000;

        boolean CSL_skipped=false;
            // A record never straddles a sum, so when startval sits exactly on a sum address it
            // jumps over the two sum bytes.
            for (int count_csl=0; count_csl<Defines.yearWeek.checksumAddresses.length; count_csl++)
            {
                int CSLADRvalues=Defines.yearWeek.checksumAddresses[count_csl];
                if (startval == CSLADRvalues) {
                    startval+=2;    //Adresse der Checksumme überspringen
                    CSL_skipped=true;
                    break;
                }
            }

            // Data that ends right before a sum stops here, returning 0 with the entries gathered
            // so far.
            if ((CSL_skipped)&&((dataBuffer[startval] & 0xff) == 0x0f))
                return 0;

            // The low nibble of byte 0 is the stored type code, remapped below to entry.typ.
            entry.typ = (dataBuffer[startval]&0x0f);

            switch (entry.typ) {
                case 0:
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    // Codes 1..10 become typ 3..12, the reverse of the writer's typ - 2.
                    entry.typ = entry.typ + 3 - 1;
                    break;
                // Codes 11 and 12 are single dates (typ 2, with 12 selecting an nth weekday of a
                // month), and 13 is a dated period (typ 1). Code 0 stays 0.
                case 11:
                case 12:
                    entry.typ = 2;
                    break;
                case 13:
                    entry.typ = 1;
                    break;
                default:
                    break;
            }


            entry.kanal = new int[CkgData.channelCount()];

            // The channel comes from bits 4..5 of byte 0; an out-of-range channel leaves kanal
            // empty and the entry is dropped.
            if (((dataBuffer[startval] >> 4) & 0x3) < CkgData.channelCount())
                entry.kanal[(dataBuffer[startval] >> 4) & 0x3] = 1;

            // Bit 6 of byte 0 is einmal.
            entry.einmal = (dataBuffer[startval] & 0x40 ) != 0 ? 1 : 0;

            switch (entry.typ) {
                case 0:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12: {
                // Bit 7 of byte 0 set with bit 3 of byte 2 clear marks a period (funktion 17).
                // funktion 23 also sets bit 7 but always sets bit 3 of byte 2, so the two never
                // collide.
                if (((dataBuffer[startval] & 0x80) != 0) &&  ((dataBuffer[startval + 2] & 0x08) == 0))
                {
                    entry.funktion = 17;
                    startval++;
                    // Start day: byte 1 plus bits 0..1 of byte 2, 10 bits in all. End day: bits
                    // 4..7 of byte 2 plus bits 0..5 of byte 3 shifted up by 4. Bit 7 of byte 3 is
                    // the Easter flag.
                    startDate = ((dataBuffer[startval]&0xff) << 0);
                    startval++;
                    startDate += ((dataBuffer[startval]&0x03) << 8);
                    endDate = ((dataBuffer[startval]&0xf0)>>4);
                    startval++;
                    endDate += ((dataBuffer[startval]&0x3f) << 4);
                    entry.oster = ((dataBuffer[startval] & 0x80) != 0) ? 1 : 0;
                    // Easter-relative days carry a +366 bias. Removing it gives the signed offset
                    // passed to Defines.shiftDate with this year's Easter.
                    if (entry.oster != 0)  // relativ zu Ostern
                    {
                        startDate -= 366;
                        Time tm = Defines.shiftDate(easter, startDate);
                        entry.startdatum = new Date(tm.toMillis(true));
                        endDate -= 366;
                        tm = Defines.shiftDate(easter, endDate);
                        entry.stopdatum = new Date(tm.toMillis(true));
                    } else {
                        Log.d("QZ nicht Ostern", String.format("%d", startDate));
                        // Plain days are added to the leap-year base date.
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                        entry.stopdatum = new Date(firstJan.getTime() + (endDate * 86400000L));
                    }
                    startval++;
                }
                else {
                    // For clockType 1, bit 3 of byte 2 marks an astro-kind entry: bit 7 of byte 0
                    // clear gives 22 and set gives 23, while bit 3 clear gives 24. Other clock
                    // types get their funktion from getFunction.
                    if (CkgData.clockType()== 1) {
                        if ((dataBuffer[startval + 2] & 0x08) != 0) {
                            if ((dataBuffer[startval] & 0x80) == 0)
                                entry.funktion = 22;
                            else
                                entry.funktion = 23;
                        } else {
                            entry.funktion = 24;
                        }
                    }
                    startval++;
                    // 11-bit minute value from byte 1 plus bits 0..2 of byte 2; for example 0xC2
                    // and 0x01 give 450 minutes, 07:30.
                    entry.schaltzeit = (long)((dataBuffer[startval]&0xff) << 0);
                    startval++;
                    entry.schaltzeit += (long)(((dataBuffer[startval]&7) << 8));

                    entry.schaltzeit = entry.schaltzeit * 1000 * 60;

                    if (entry.funktion == 22) {
                        // Removes the +90 astro bias in milliseconds (5,400,000 = 90 minutes) and
                        // splits off the sign.
                        entry.schaltzeit -= 5400000;
                        if (entry.schaltzeit < 0) {
                            entry.astroOffsetSign = -1;
                            entry.schaltzeit = (-1) * entry.schaltzeit;
                        }
                    }
                    // Weekday flags: Monday to Thursday in bits 4..7 of byte 2, Friday to Sunday
                    // in bits 0..2 of byte 3.
                    if ((dataBuffer[startval]&0x10) != 0)
                        entry.mo = 1;
                    if ((dataBuffer[startval]&0x20) != 0)
                        entry.di = 1;
                    if ((dataBuffer[startval]&0x40) != 0)
                        entry.mi = 1;
                    if ((dataBuffer[startval]&0x80) != 0)
                        entry.don = 1;
                    startval++;
                    if ((dataBuffer[startval]&0x01) != 0)
                        entry.fr = 1;
                    if ((dataBuffer[startval]&0x02) != 0)
                        entry.sa = 1;
                    if ((dataBuffer[startval]&0x04) != 0)
                        entry.so = 1;
                    // All seven bits set also marks the entry as taeglich.
                    if (((dataBuffer[startval-1]&0xf0) == 0xf0) && ((dataBuffer[startval]&0x07) == 0x07))
                        entry.taeglich = 1;

                    // getFunction reads bytes 3 and 4 for the pulse length or function code. The
                    // increment then moves onto byte 4, so the loop's increment reaches the next
                    // record.
                    getFunction(entry, dataBuffer, startval);
                    startval++;
                }

                break;
                }
                case 1: {//Zeitraum
                    // Dated period (typ 1): same day layout as funktion 17, with on/off taken from
                    // bit 3 of byte 4.
                    entry.funktion = 14;
                    startval++;
                    startDate = ((dataBuffer[startval]&0xff) << 0);
                    startval++;
                    startDate += ((dataBuffer[startval]&0x03) << 8);
                    endDate = ((dataBuffer[startval]&0xf0)>>4);
                    startval++;
                    endDate += ((dataBuffer[startval]&0x3f) << 4);
                    entry.oster = ((dataBuffer[startval] & 0x80) != 0) ? 1 : 0;
                    if (entry.oster != 0) {
                        startDate -= 366;
                        Time tm = Defines.shiftDate(easter, startDate);
                        entry.startdatum = new Date(tm.toMillis(true));
                        endDate -= 366;
                        tm = Defines.shiftDate(easter, endDate);
                        entry.stopdatum = new Date(tm.toMillis(true));
                    } else {
                        entry.startdatum = new Date(firstJan.getTime() + ((long) startDate * 86400000));
                        entry.stopdatum = new Date(firstJan.getTime() + ((long) endDate * 86400000));
                    }
                    startval++;
                    if ((dataBuffer[startval] & 8) != 0)
                        entry.einAus = 1;
                    else
                        entry.einAus = 0;
                    break;
                }
                case 2:
                {
                    int offs = 0;
                    // Low nibble 0xc selects the nth weekday of a month; 0xb selects a plain day
                    // of the year.
                    if ((dataBuffer[startval]&0x0f) == 0xc)
                        entry.wochentag = 1;
                    else
                        entry.wochentag = 0;

                    if (entry.wochentag == 0)    // Tag im Jahr
                    {
                        // For a day of the year, bit 7 of byte 0 is day bit 8 (0x80 << 1 = 0x100).
                        startDate = ((dataBuffer[startval]&0x80) << 1);
                    }
                    else {  // x-ter Wochentag im Monat
                        if ((dataBuffer[startval]&0x80) != 0)
                            offs = 1;
                        else
                            offs = 0;
                    }

                    startval++;
                    entry.schaltzeit = (long)((dataBuffer[startval]&0xff) << 0);
                    startval++;
                    entry.schaltzeit += (long)(((dataBuffer[startval]&7) << 8));
                    entry.schaltzeit = entry.schaltzeit * 1000 * 60;

                    if (entry.wochentag == 0)
                    {
                        // Day bits 0..3 come from the high nibble of byte 2 and bits 4..7 from the
                        // low nibble of byte 3. Bytes 0x80, 0xC_ and 0x_2 give 256 + 12 + 32 =
                        // 300.
                        startDate += (((dataBuffer[startval]&0xf0)>>4) << 0);
                        startval++;
                        startDate += (((dataBuffer[startval]&0x0f)) << 4);
                        entry.startdatum = new Date(firstJan.getTime() + (startDate * 86400000L));
                    }
                    else {
                        // The weekday index is spread over three bits: bit 7 of byte 0 (1), bit 3
                        // of byte 2 (2) and bit 3 of byte 3 (4). The month is the high nibble of
                        // byte 2 (1..12), and nth is bits 0..2 of byte 3.
                        offs += ((dataBuffer[startval] & 0x08) != 0) ? 2 : 0;
                        tmpDate.setMonth(((dataBuffer[startval]&0xf0)>>4)-1);
                        startval++;
                        offs += ((dataBuffer[startval] & 0x08) != 0) ? 4 : 0;
                        int nth = (dataBuffer[startval] & 0x07);

                        // The date comes from Defines.xterWochentag, given tmpDate's year, the
                        // month, nth and the weekday index.
                        entry.startdatum = Defines.xterWochentag(tmpDate.getYear(), tmpDate.getMonth()+1, nth, offs);
                    }
                    getFunction(entry, dataBuffer, startval);
                    startval++;
                break;
                }
                default:
                    break;
            }
            // Same defaults and daily fallback as in the other readers.
            if (entry.startdatum == null) {
                entry.startdatum = new Date(firstJan.getTime());
            }
            if (entry.stopdatum == null) {
                entry.stopdatum = new Date(firstJan.getTime());
            }
            if (entry.mo== 0 && entry.di== 0 && entry.mi== 0 && entry.don== 0 && entry.fr== 0 && entry.sa== 0 && entry.so== 0 ) {
                entry.so = 1;   // Keine Wochentage eingestellt: täglich
                entry.sa = 1;
                entry.fr = 1;
                entry.don = 1;
                entry.mi = 1;
                entry.di = 1;
                entry.mo = 1;
                entry.taeglich = 1;
            }

            for (i = 0; i < entry.kanal.length; i++) {
                if (entry.kanal[i] != 0) {
                    data.data.add(entry);
                    break;
                }
            }
        }
        return 0;
    }

    /**
     * Encodes the classic layout: channel descriptors, cycle settings, and 5-byte records per
     * channel from 2 or 491. Additive 16-bit sums then follow for each block and for the cycle
     * block. Returns R.string.cld_empty for an empty list, and otherwise 0 or
     * R.string.CHECKSUM_ERROR from the check at the end.
     */
    private int writeBuffer(CldDataArray data,byte[] dataBuffer)
    {
        int returnValue = 0;
        int channel = 0;
        int i = 0;
        int checksum;
        int startval;
        int dayOfYear = 0;

        // Nothing is written for an empty list. Otherwise 0..1666 are filled with 0x0f, the
        // terminator the reader stops at.
        if (data.data.size() == 0) {
            return R.string.cld_empty;
        }
        else
            Arrays.fill(dataBuffer, 0, 1667, (byte)0x0f);

        // Config word: low byte at 0 and high byte at 1, outside the summed blocks, which start at
        // 2.
        dataBuffer[0] = (byte)(CkgData.getConfigword()>>0);
        dataBuffer[1] = (byte)(CkgData.getConfigword()>>8);

        // Kanalbeschreibungen
        startval = 1520;
        // Descriptors match the reader: 21 character codes plus 11 padding bytes of 0x7f per
        // channel, covering 1520..1647.
        for (int count=0; count<4; count++) {
            for (i=0; i < 21; i++) {
                // Null or short descriptors are padded with 0x7f, the empty marker; characters
                // beyond 21 are dropped.
                if (data.channelDescriptor[count] != null && i < data.channelDescriptor[count].length())
                    dataBuffer[startval] = Defines.dupser.getSign(data.channelDescriptor[count].charAt(i));
                else
                    dataBuffer[startval] = 0x7f;
                startval++;
            }
            for (i=0; i < 11; i++) {
                dataBuffer[startval] = 0x7f;
                startval++;
            }
        }

        // Zyklus
        startval = 1648;
        // Cycle flags for channels 0..3 go in bits 4..7.
        dataBuffer[startval] = 0;
        if (data.zyklusAktiv[0] != 0)
            dataBuffer[startval] |= 0x10;
        if (data.zyklusAktiv[1] != 0)
            dataBuffer[startval] |= 0x20;
        if (data.zyklusAktiv[2] != 0)
            dataBuffer[startval] |= 0x40;
        if (data.zyklusAktiv[3] != 0)
            dataBuffer[startval] |= 0x80;

        // For a CldDataAstro whose withExtra() is true, the byte is set to 0x01, replacing any
        // cycle flags.
        if ((data instanceof CldDataAstro)&&(((CldDataAstro)data).withExtra()))
            dataBuffer[startval] = 0x01;

        startval++;

        // Pulse and pause are stored in whole seconds, little-endian: 90,000 ms gives 0x5A, 0x00.
        // Values above 65535 s lose their upper bits.
        for (i = 0; i < 4; i++) {
            dataBuffer[startval++] = (byte)(data.zyklusPuls[i]/1000 >> 0);
            dataBuffer[startval++] = (byte)(data.zyklusPuls[i]/1000 >> 8);
            dataBuffer[startval++] = (byte)(data.zyklusPause[i]/1000 >> 0);
            dataBuffer[startval++] = (byte)(data.zyklusPause[i]/1000 >> 8);
        }

        Time easter = Defines.easterDate((new Date().getYear() + 1900));

        // Same start choice as readBuffer: 2, or 491 when CkgData.blockBit() is set.
        if (CkgData.blockBit())
            startval = 491;
        else
            startval = 2;

        // Records are grouped by channel, and an entry on several channels is written once per
        // channel.
        for (channel = 0; channel < CkgData.channelCount(); channel++) {
            for (int swt_index = 0; swt_index < data.data.size(); swt_index++) {
                if (swt_index >= dataBuffer.length)
                    break;

                if (data.data.get(swt_index).kanal[channel] != 0) {
                    CldDataEntries entry = data.data.get(swt_index);
                    int tmp_type = 0;

                    // Zeroes the five record bytes, because the fields below are ORed in and the
                    // 0x0f fill would otherwise leak into them.
                    Arrays.fill(dataBuffer, startval, startval+5, (byte)0x00);

                    switch (entry.typ)
                    {
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            // typ 3..12 become type codes 1..10 and fall through to the typ 0
                            // encoding; typ 0 keeps code 0.
                            tmp_type = entry.typ - 3 + 1;
                            // weiter wie Tageszeit
                        case 0:
                            if (entry.funktion != 17) {
                                // Byte 0 holds the type code in bits 0..3, the channel in bits
                                // 4..5 and einmal in bit 6; bit 7 is set for funktion 23.
                                dataBuffer[startval] = (byte)tmp_type;
                                dataBuffer[startval] |= (byte)(channel << 4);
                                dataBuffer[startval] |= (byte)(entry.einmal << 6);
                                if (entry.funktion == 23)
                                    dataBuffer[startval] |= 0x80;
                                startval++;
                                if (entry.funktion == 22) {
                                    // The astro offset is stored as minutes + 90, so -30 becomes
                                    // 60; bits 8..10 go into byte 2.
                                    long tmp = entry.schaltzeit / 1000 / 60;
                                    tmp = tmp * entry.astroOffsetSign + 90;
                                    dataBuffer[startval] = (byte)tmp;
                                    startval++;
                                    dataBuffer[startval] = (byte)((tmp >> 8) & 7);
                                } else {
                                    // Time of day as minutes: 07:30 is 450 = 0x1C2, so byte 1 gets
                                    // 0xC2 and byte 2 gets 0x01.
                                    dataBuffer[startval] = (byte)(entry.schaltzeit / 1000 / 60 >> 0);
                                    startval++;
                                    dataBuffer[startval] = (byte)((entry.schaltzeit / 1000 / 60 >> 8) & 7);
                                }
                                // Bit 3 of byte 2 flags funktion 22 and 23; the reader relies on
                                // it to tell these apart from periods.
                                if (entry.funktion == 22 || entry.funktion == 23)
                                    dataBuffer[startval] |= 0x08;
                                // Monday to Thursday go in bits 4..7 of byte 2 and Friday to
                                // Sunday in bits 0..2 of byte 3, matching readBuffer.
                                if (entry.mo != 0)
                                    dataBuffer[startval] |= 0x10;
                                if (entry.di != 0)
                                    dataBuffer[startval] |= 0x20;
                                if (entry.mi != 0)
                                    dataBuffer[startval] |= 0x40;
                                if (entry.don != 0)
                                    dataBuffer[startval] |= 0x80;
                                startval++;
                                if (entry.fr != 0)
                                    dataBuffer[startval] |= 0x01;
                                if (entry.sa != 0)
                                    dataBuffer[startval] |= 0x02;
                                if (entry.so != 0)
                                    dataBuffer[startval] |= 0x04;
                                // fillFunction completes byte 4, and for pulses also the high
                                // nibble of byte 3; the increment leaves startval on byte 4.
                                fillFunction(entry, dataBuffer, startval);
                                startval++;
                            } else { // Zeitraum
                                // Period (funktion 17) sets bit 7. Bit 3 of byte 2 stays clear,
                                // because start-day bits 8..9 take only bits 0..1 and the end day
                                // fills bits 4..7.
                                dataBuffer[startval] = (byte)tmp_type;
                                dataBuffer[startval] |= (byte)(channel << 4);
                                dataBuffer[startval] |= (byte)(entry.einmal << 6);
                                dataBuffer[startval] |= 0x80;
                                startval++;
                                // Easter-relative days get the +366 bias against Easter's 0-based
                                // yearDay. Plain dates in non-leap years go through
                                // Defines.addLeapYear and are then decremented.
                                dayOfYear = Defines.dayOfYear(entry.startdatum);
                                if (entry.oster != 0)
                                    dayOfYear = dayOfYear - (easter.yearDay + 1) + 366;
                                else {
                                    if (!Defines.schaltjahr(entry.startdatum.getYear() + 1900))
                                        dayOfYear = Defines.addLeapYear(dayOfYear);
                                    dayOfYear--;
                                }
                                dataBuffer[startval] = (byte)(dayOfYear >> 0);
                                startval++;
                                dataBuffer[startval] = (byte)(dayOfYear >> 8);
                                dayOfYear = Defines.dayOfYear(entry.stopdatum);
                                if (entry.oster != 0)
                                    dayOfYear = dayOfYear - (easter.yearDay + 1) + 366;
                                else {
                                    if (!Defines.schaltjahr(entry.stopdatum.getYear() + 1900))
                                        dayOfYear = Defines.addLeapYear(dayOfYear);
                                    dayOfYear--;
                                }
                                // End-day bits 0..3 go into the high nibble of byte 2, and bits
                                // 4..9 into byte 3 with the Easter flag in bit 7.
                                dataBuffer[startval] |= (byte)(dayOfYear << 4);
                                startval++;
                                dataBuffer[startval] = (byte)(dayOfYear >> 4);
                                dataBuffer[startval] |= (byte)(entry.oster << 7);
                                startval++;
                                // Byte 4 is 0xf0 for periods; the reader does not decode it.
                                dataBuffer[startval] = (byte)0xf0;
                            }
                            break;
                        case 1: // Zeitraum mit Datum
                            // Dated period: type code 13 with the same day layout, and byte 4 set
                            // to 0xf4 with einAus in bit 3 (0xfc for on).
                            dataBuffer[startval] = 13;
                            dataBuffer[startval] |= (byte)(channel << 4);
                            dataBuffer[startval] |= (byte)(entry.einmal << 6);
                            startval++;
                            dayOfYear = Defines.dayOfYear(entry.startdatum);
                            if (entry.oster != 0)
                                dayOfYear = dayOfYear - (easter.yearDay + 1) + 366;
                            else {
                                if (!Defines.schaltjahr(entry.startdatum.getYear() + 1900))
                                    dayOfYear = Defines.addLeapYear(dayOfYear);
                                dayOfYear--;
                            }
                            dataBuffer[startval] = (byte)(dayOfYear >> 0);
                            startval++;
                            dataBuffer[startval] = (byte)(dayOfYear >> 8);
                            dayOfYear = Defines.dayOfYear(entry.stopdatum);
                            if (entry.oster != 0)
                                dayOfYear = dayOfYear - (easter.yearDay + 1) + 366;
                            else {
                                if (!Defines.schaltjahr(entry.stopdatum.getYear() + 1900))
                                    dayOfYear = Defines.addLeapYear(dayOfYear);
                                dayOfYear--;
                            }
                            dataBuffer[startval] |= (byte)(dayOfYear << 4);
                            startval++;
                            dataBuffer[startval] = (byte)(dayOfYear >> 4);
                            dataBuffer[startval] |= (byte)(entry.oster << 7);
                            startval++;
                            dataBuffer[startval] = (byte)0xf4;
                            dataBuffer[startval] |= (byte)(entry.einAus << 3);
                            break;
                        case 2: // Einzeltermin
                            // Single date: type code 11 for a day of the year, 12 for the nth
                            // weekday of a month.
                            if (entry.wochentag == 0)
                                dataBuffer[startval] = 11;
                            else
                                dataBuffer[startval] = 12;
                            dataBuffer[startval] |= (byte)(channel << 4);
                            dataBuffer[startval] |= (byte)(entry.einmal << 6);
                            if (entry.wochentag == 0) {
                                dayOfYear = Defines.dayOfYear(entry.startdatum);
                                if (!Defines.schaltjahr(entry.startdatum.getYear() + 1900))
                                    dayOfYear = Defines.addLeapYear(dayOfYear);
                                dayOfYear--;
                                // Day bit 8 goes to bit 7 of byte 0. For day 300 (0x12C) that bit
                                // is 1, byte 2's high nibble becomes 0xC and byte 3's low nibble
                                // 0x2.
                                dataBuffer[startval] |= (byte)((dayOfYear >> 8) << 7);
                            } else {
                                // Bit 0 of the weekday index goes in bit 7 of byte 0; bits 1 and 2
                                // follow in bit 3 of bytes 2 and 3.
                                dataBuffer[startval] |= (byte)((Defines.weekDayMondayZero(entry.startdatum) & 1) << 7);
                            }
                            startval++;
                            dataBuffer[startval] = (byte)(entry.schaltzeit / 1000 / 60 >> 0);
                            startval++;
                            dataBuffer[startval] = (byte)((entry.schaltzeit / 1000 / 60 >> 8) & 7);
                            if (entry.wochentag != 0)
                                dataBuffer[startval] |= (byte)(((Defines.weekDayMondayZero(entry.startdatum) & 2) >> 1) << 3);
                            if (entry.wochentag == 0) {
                                dataBuffer[startval] |= (byte)(dayOfYear << 4);
                                startval++;
                                dataBuffer[startval] = (byte)((dayOfYear & 0xff) >> 4);
                            } else {
                                // The month (1..12) goes in the high nibble of byte 2; byte 3
                                // takes nth from Defines.xterWochentag in bits 0..2.
                                dataBuffer[startval] |= (byte)((entry.startdatum.getMonth() + 1) << 4);
                                startval++;
                                dataBuffer[startval] = (byte)Defines.xterWochentag(entry.startdatum);
                                dataBuffer[startval] |= (byte)(((Defines.weekDayMondayZero(entry.startdatum) & 4) >> 2) << 3);
                            }
                            fillFunction(entry, dataBuffer, startval);
                            startval++;
                            break;
                        default:
                            break;
                    }

                    // Steps past byte 4. With 5-byte records from 2, 46 records fill 2..231
                    // exactly and 51 fill each 255-byte block after that. So startval lands on a
                    // sum address rather than inside one, and the skip below jumps its two bytes.
                    startval++;
                    // Adresse der Checksumme überspringen
                    for (int count_csl=0; count_csl<Defines.yearWeek.checksumAddresses.length; count_csl++) {
                        if (startval == Defines.yearWeek.checksumAddresses[count_csl]) {
                            startval += 2;
                            break;
                        }
                    }
                }
            }
        }

        // Prüfsummen
        checksum = 0;
        // The first block 2..231 is summed as unsigned bytes into 232/233.
        for (startval = 2; startval < 232; startval++)
            checksum += dataBuffer[startval] & 0xff;
        assert startval == Defines.yearWeek.checksumAddresses[0];
        dataBuffer[startval++] = (byte)(checksum >> 0);
        dataBuffer[startval++] = (byte)(checksum >> 8);

        // Five 255-byte blocks follow, each with its sum right after it, at 489, 746, 1003, 1260
        // and 1517. Unused record space still holds 0x0f and is summed as such.
        for (i = 0; i < 5; i++) {
            checksum = 0;
            for (int j = 0; j < 255; j++)
                checksum += dataBuffer[startval + j] & 0xff;
            startval += 255;
            dataBuffer[startval++] = (byte)(checksum >> 0);
            dataBuffer[startval++] = (byte)(checksum >> 8);
        }

        // The cycle block 1648..1664 (17 bytes) is summed into 1665/1666.
        startval = 1648;
        checksum = 0;
        for (int j = 0; j < 17; j++)
            checksum += dataBuffer[startval + j] & 0xff;
        startval += 17;
        dataBuffer[startval++] = (byte)(checksum >> 0);
        dataBuffer[startval] = (byte)(checksum >> 8);

            // Same post-write step as the SC1813 writer: a CldData is built per clockType, then
            // lastError read through GetLastError() decides between 0 and R.string.CHECKSUM_ERROR.
            CldData cld=null;
            switch( CkgData.clockType()) {
                case 1:
                    cld = new CldDataAstro(dataBuffer, 0);
                    break;
                case 2:
                case 3:
                case 4:
                    cld = new CldData(dataBuffer, 0);
                    break;
                case 5:
                    cld = new CldDataDaemmerung(dataBuffer, 0);
                    break;
            }

            if (cld == null) {
                returnValue = 0;
            } else {
                if (GetLastError() != 0)
                    returnValue = R.string.CHECKSUM_ERROR;
                else
                    returnValue = 0;
            }

            return (returnValue);
    }

    /**
     * Writes the function code into the byte after startval, the last byte of a 5-byte record.
     * Used by writeBuffer and reversed by getFunction.
     */
    private void fillFunction(CldDataEntries data, byte[] dataBuffer, int startval ) {
        switch (data.funktion) {
            case 14:
            case 15:
            case 22:
            case 23:
            case 24:
                // On/off functions give 0xf4, or 0xfc with einAus set. Bit 2 keeps these apart
                // from the 0xf8..0xfb codes of funktion 18..21, so getFunction's switch never
                // confuses them.
                dataBuffer[startval + 1] = (byte)0x04;
                dataBuffer[startval + 1] |= (byte)(data.einAus << 3);
                dataBuffer[startval + 1] |= 0xf0;
                break;
            case 16:
                // Pulse length in seconds: bits 0..3 go into the high nibble of startval's byte
                // and bits 4..11 into the next byte, so 30 s (0x1E) gives nibble 0xE and 0x01. A
                // next byte with high nibble 0xf would read back as a function code, so pulses
                // must stay below 3840 s.
                dataBuffer[startval] |= (byte)((data.impulslaenge / 1000 >> 0) << 4);
                dataBuffer[startval + 1] = (byte)((data.impulslaenge / 1000 >> 4) << 0);
                break;
            case 18:
                dataBuffer[startval + 1] = (byte)0xf8;
                break;
            case 19:
                dataBuffer[startval + 1] = (byte)0xf9;
                break;
            case 20:
                dataBuffer[startval + 1] = (byte)0xfa;
                break;
            case 21:
                dataBuffer[startval + 1] = (byte)0xfb;
                break;
        }
    }

    /**
     * Reverses fillFunction from the bytes at startval and startval + 1, setting funktion and
     * either impulslaenge or einAus.
     */
    private void getFunction(CldDataEntries data, byte[] dataBuffer, int startval ) {
        // A high nibble other than 0xf means a pulse. Nibble 0xE and byte 0x01 give 14 + 16 = 30
        // s, stored as 30,000 ms.
        if ((dataBuffer[startval + 1] & 0xf0) != 0xf0) {
            data.funktion = 16;
            data.impulslaenge = (long)((dataBuffer[startval] & 0xf0) >> 4);
            data.impulslaenge += (long)(dataBuffer[startval + 1] & 0xff) << 4;
            data.impulslaenge = data.impulslaenge * 1000;
        }
        else {
            switch (dataBuffer[startval + 1]) {
                case (byte)0xf8:
                    data.funktion = 18;
                    break;
                case (byte)0xf9:
                    data.funktion = 19;
                    break;
                case (byte)0xfa:
                    data.funktion = 20;
                    break;
                case (byte)0xfb:
                    data.funktion = 21;
                    break;
                default:
                    // For 0xf4 or 0xfc, einAus comes from bit 3. On clockType 1 the funktion set
                    // by readBuffer stays; otherwise off becomes 15 and on becomes 14.
                    data.einAus = (dataBuffer[startval + 1] & 0x08) != 0 ? 1 : 0;
                    if (CkgData.clockType() != 1) {
                        if (data.einAus == 0)
                            data.funktion = 15;
                        else
                            data.funktion = 14;
                    }
                    break;
            }
        }
    }

    /**
     * Decodes a CldDataDaemmerung image. The settings at 672..689 go into CldDataDaemmerung's
     * static setters, then the checksum at 690/691 is checked. Only on a match are entries read
     * from 9-byte slots at 32..571. Returns 0 or -1.
     */
    private int readBufferDaemmerung(CldDataArray data,byte[] dataBuffer) {

        int startval = 0;
        long i;

        data.fileDate = new Date();

        data.data = new ArrayList<CldDataEntries>();

        data.zyklusPuls = new long[4];
        data.zyklusPause = new long[4];
        data.zyklusAktiv = new int[4];

        data.channelDescriptor = new String[4];

        startval = 672;

        // Bit 5 of byte 672 is the ASW setting; the other bits of this byte are not read.
        if ((dataBuffer[startval] & 0x20 )!=0)
            CldDataDaemmerung.setASW(1);
        else
            CldDataDaemmerung.setASW(0);

        // 16-bit little-endian values; the high byte is shifted and then masked to 0xff00, so its
        // sign extension drops out.
        CldDataDaemmerung.setLuxSchwelleMorgensVal((((dataBuffer[680] & 0xff)) | ((dataBuffer[681] << 8) & 0xff00)));
        CldDataDaemmerung.setLuxSchwelleAbendsVal((((dataBuffer[682] & 0xff)) | ((dataBuffer[683] << 8) & 0xff00)));
        CldDataDaemmerung.setLuxHysterese((dataBuffer[684] & 0xff));
        // Stored in seconds and kept in milliseconds: 0x3C, 0x00 gives 60,000.
        CldDataDaemmerung.setLuxVerzoegerung((((dataBuffer[685] & 0xff)) | ((dataBuffer[686] << 8) & 0xff00)) * 1000);
        CldDataDaemmerung.setExtEingangTimer((((dataBuffer[687] & 0xff)) | ((dataBuffer[688] << 8) & 0xff00)) * 1000);
        // Bit 2 takes precedence over bit 1: bit 2 gives ExtEingang 0, otherwise bit 1 gives 2,
        // otherwise 1.
        if ((dataBuffer[689] & 4) != 0)
            CldDataDaemmerung.setExtEingang(0);
        else if ((dataBuffer[689] & 2) != 0)
            CldDataDaemmerung.setExtEingang(2);
        else
            CldDataDaemmerung.setExtEingang(1);

        // Bit 0 set gives ExtEingangTyp 0 and clear gives 1, matching the writer, which sets bit 0
        // for type 0.
        if ((dataBuffer[689] & 1) != 0)
            CldDataDaemmerung.setExtEingangTyp(0);
        else
            CldDataDaemmerung.setExtEingangTyp(1);

        // The settings above are applied before this check, so a mismatch returns -1 with them
        // already changed and data.data left empty.
        int checksum = 0;
        for (i = startval; i < 690; i++)
            checksum += dataBuffer[(int)i] & 0xff;
        if (checksum == (((dataBuffer[690]) & 0xff) + (((dataBuffer[691] << 8)) & 0xff00)) ) {
            // Sixty 9-byte slots from 32 to 571; get_SWT_Format returning 0 ends the list.
            for (startval = 32; startval < 572; startval+=9) {
                CldDataEntries entry = new CldDataEntries();
                i = ((CldDataDaemmerung)data).get_SWT_Format(dataBuffer, startval, entry);
                if (i==0)
                    break;
                data.data.add(entry);
            }
            return 0;
        }
        else
            return -1;
    }

    /**
     * Encodes a CldDataDaemmerung image: settings at 672..689 with an additive sum at 690/691, and
     * up to 60 entries in 9-byte slots at 32..571 with a sum at 572/573. Always returns 0, and
     * data must be a CldDataDaemmerung.
     */
    private int writeBufferDaemmerung(CldDataArray data,byte[] dataBuffer) {
        // The whole buffer, whatever its length, starts as 0x0f; it needs at least 693 bytes for
        // the settings block.
        Arrays.fill(dataBuffer, (byte)0x0f);

        int startval = 0;
        long i;
        int j;

        // Bytes 672..692 are zeroed so that the flag bytes can be ORed.
        for (i=0; i<21; i++)
            dataBuffer[(int)i+672] = 0;

        dataBuffer[0] = (byte)(CkgData.getConfigword()>>0);
        dataBuffer[1] = (byte)(CkgData.getConfigword()>>8);


        startval = 672;

        // Base flag value 0x43. Bit 4 is added when some entry has typ 2 or 3..12, and bit 5 for
        // the ASW setting.
        dataBuffer[startval] = 0x43;
        boolean extraDa = false;
        for (CldDataEntries elem : data.data) {
            if ((elem.typ == 2) || ((elem.typ >= 3) && (elem.typ <= 12))) {
                extraDa = true;
                break;
            }
        }
        if (extraDa)
            dataBuffer[startval] |= 0x10;

        if (CldDataDaemmerung.getASW() != 0)
            dataBuffer[startval] |= 0x20;

        // Thresholds, hysteresis, delay and timer are stored in the order the reader expects, the
        // lower address holding the low byte. Delay and timer are converted from milliseconds to
        // seconds.
        dataBuffer[680] = (byte)((Defines.lobyte(CldDataDaemmerung.getLuxSchwelleMorgensVal())));
        dataBuffer[681] = (byte)(Defines.hibyte(CldDataDaemmerung.getLuxSchwelleMorgensVal()));
        dataBuffer[682] = (byte)((Defines.lobyte(CldDataDaemmerung.getLuxSchwelleAbendsVal())));
        dataBuffer[683] = (byte)(Defines.hibyte(CldDataDaemmerung.getLuxSchwelleAbendsVal()));
        dataBuffer[684] = (byte)((Defines.lobyte(CldDataDaemmerung.getLuxHysterese())));
        dataBuffer[685] = (byte)(Defines.lobyte((int)(CldDataDaemmerung.getLuxVerzoegerung()/1000L)));
        dataBuffer[686] = (byte)(Defines.hibyte((int)(CldDataDaemmerung.getLuxVerzoegerung()/1000L)));
        dataBuffer[687] = (byte)(Defines.lobyte((int)(CldDataDaemmerung.getExtEingangTimer()/1000L)));
        dataBuffer[688] = (byte)(Defines.hibyte((int)(CldDataDaemmerung.getExtEingangTimer()/1000L)));
        // Byte 689 gets bit 2 for ExtEingang 0, bit 1 for 2, nothing for 1, and bit 0 for
        // ExtEingangTyp 0, which is the layout readBufferDaemmerung decodes.
        dataBuffer[689] = 0;
        if (CldDataDaemmerung.getExtEingang() == 0)
            dataBuffer[689] |= 4;
        if (CldDataDaemmerung.getExtEingang() == 2)
            dataBuffer[689] |= 2;
        if (CldDataDaemmerung.getExtEingangTyp() == 0)
            dataBuffer[689] |= 1;

        // Sum of 672..689 as unsigned bytes, stored into 690/691.
        int checksum = 0;
        for (i = startval; i < 690; i++)
            checksum += dataBuffer[(int)i] & 0xff;
        dataBuffer[690] = (byte)(Defines.lobyte(checksum));
        dataBuffer[691] = (byte)(Defines.hibyte(checksum));

        // j counts entries. Only 60 slots exist, so entries beyond the 60th are not written.
        j = -1;
        for (startval = 32; startval < 572; startval+=9) {
            j++;
            if (j >= data.data.size())
                break;
            ((CldDataDaemmerung)data).set_SWT_Format(dataBuffer, startval, data.data.get(j));
        }

        // Sum over the whole slot area 32..571, empty slots included at 0x0f, stored into 572/573.
        checksum = 0;
        for (i = 32; i < 572; i++)
            checksum += dataBuffer[(int)i] & 0xff;
        dataBuffer[572] = (byte)(Defines.lobyte(checksum));
        dataBuffer[573] = (byte)(Defines.hibyte(checksum));

        return 0;
    }

   /**
    * CRC-16 with polynomial 0x1021, initial value 0xFFFF, MSB first and no final XOR (the
    * CCITT-FALSE variant), over bytes start..end-1. An empty range returns 0xFFFF.
    */
   public static int GenerateChecksumCRC16(byte[]bytes,int start, int end) {
        int crc     = 0xFFFF;          // initial value
        int polynomial = 0x1021;   // 0001 0000 0010 0001  (0, 5, 12)

        for (int byte_index=start; byte_index<end; byte_index++) {
            byte b = bytes[byte_index];
            // The byte sign-extends, so a negative byte also flips bits above 15. Those bits only
            // move further left and are cut off by the final mask, and bit 15 gets the same value
            // as with an unsigned byte, so the result is unchanged.
            crc ^= (bytes[byte_index] << 8 );

            for (int i = 0; i < 8; i++) { // For every bit
                if ((crc & 0x8000) != 0) { // If top bit is 1
                    crc = ((crc  << 1) ^ polynomial); // shift & XOR against polynomial.
                }
                else { // else top bit was a 0.
                    crc <<= 1;  // Just shift left.
                }
            }
        }
        // Only the low 16 bits are returned.
        return (0xFFFF & crc);  // Limit between 0 and 65535
    }

/**
 * Marks all 56 eight-byte slots of 64..511 with 0xff and returns the same array; the array needs
 * 512 bytes.
 */
private byte[] addemptySwitchingTimes(byte[] dataBuffer)
{
    // Schaltzeitbereich 64..511 mit 0xff belegen
    for (int index = 64; index < 512; index += 8) {
            dataBuffer[index + 0] = -1;
            dataBuffer[index + 1] = -1;
            dataBuffer[index + 2] = -1;
            dataBuffer[index + 3] = -1;
            dataBuffer[index + 4] = -1;
            dataBuffer[index + 5] = -1;
            dataBuffer[index + 6] = -1;
            dataBuffer[index + 7] = -1;
        }
        return dataBuffer;
    }

    /**
     * Packs entry i's weekday flags into a 7-bit mask, Monday in bit 0 through Sunday in bit 6:
     * Saturday and Sunday give 0x60, Monday to Friday 0x1F.
     */
    private long getWeekdays(CldDataArray data, int i) {
        long value = 0x00;
        if (data.data.get(i).mo != 0)
            value |= 0x01;
        if (data.data.get(i).di != 0)
            value |= 0x02;
        if (data.data.get(i).mi != 0)
            value |= 0x04;
        if (data.data.get(i).don != 0)
            value |= 0x08;
        if (data.data.get(i).fr != 0)
            value |= 0x10;
        if (data.data.get(i).sa != 0)
            value |= 0x20;
        if (data.data.get(i).so != 0)
            value |= 0x40;
        return value;
    }
}
