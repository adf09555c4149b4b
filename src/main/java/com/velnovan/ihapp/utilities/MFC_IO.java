/*
 * Reads little-endian numbers, OLE date-times and length-prefixed strings from a byte array, and
 * writes the same encodings to an OutputStream. Reads advance one shared cursor, pos, and decode
 * multibyte values by placing the bytes in reverse into the big-endian scratch buffer bb.
 * getStringLength sets nCharSize, which readString then uses to step through one- or two-byte
 * characters, so the length must be read right before the characters. Writers fill the scratch
 * array outputData and send it in one write per value; the byte-array constructor serves reading
 * and the stream constructor writing.
 */
package com.velnovan.ihapp.utilities;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads and writes data in MFC serialization format
 */

public class MFC_IO {

    /**
     * Source for every read method; only the byte-array constructor sets it, and incPos needs it
     * non-null.
     */
    public byte[] inputData;

    /**
     * Scratch buffer in ByteBuffer's default big-endian order; readers store bytes at reversed
     * indices, and clear() rewinds the position to 0 before the get.
     */
    public ByteBuffer bb;

    /**
     * Read cursor into inputData; write methods use their own local pos instead.
     */
    public int pos;
    private static final int maxStringLength = 1014;
    /**
     * Bytes per character, 1 or 2, set by getStringLength.
     */
    public int nCharSize;
    OutputStream os;
    /**
     * Scratch output for one value; a 1014-character string needs 6 header bytes plus 2028
     * character bytes, 2034 in all, within its 2048.
     */
    public byte[] outputData;

    public MFC_IO()
    {
        init();
    }

    public MFC_IO(OutputStream _os)
    {
        os = _os;
        init();
    }

    public MFC_IO(byte[] _data)
    {
        inputData = _data;
        init();
    }

    /**
     * Called by every constructor; resets the cursor and character size and allocates fresh
     * scratch buffers.
     */
    public void init(){
        pos = 0;
        nCharSize = 1;

        bb = ByteBuffer.allocate(256);	// could contain a writeOleDate..
        outputData = new byte[2048];	// for bigger arrays a more general solution is needed...

    }

    /**
     * Example: a prefix byte 5 followed by the bytes of "Hallo" gives "Hallo" and moves pos 6
     * bytes on, 1 for the prefix and 5 for the text. Characters beyond 1014 are not copied, but
     * pos still skips them.
     */
    public String readString(){

        int strLength = getStringLength();

        byte[] tmpData = new byte[Math.min(strLength,maxStringLength)];
        // Takes the first byte of each character, which for a two-byte character is its low byte,
        // and stops at the end of the input. pos still advances by the full encoded length.
        for(int i = 0; (i < tmpData.length) && ((pos + ( i*nCharSize )) < inputData.length); i++)
            tmpData[i] = (byte)(inputData[pos + ( i*nCharSize )] & 0xff);

        tmpData = removeUmlauteMFC(tmpData);

        String str = new String(tmpData, Charset.forName("ISO-8859-1"));

        // for ASCII coded Strings, which are not covered by removeUmlauteMFC
        // this assures that strings are just 1014 chars long
        str = Defines.removeUmlaute(str);
        if (str.length() > maxStringLength) {
            str = str.substring(0, maxStringLength);
        }

        incPos(nCharSize * strLength);

        return str;
    }

    // replaces German umlauts and sharp s by their two-letter spellings
    private byte[] removeUmlauteMFC(byte[] tmpData) {

        // Sized for every byte expanding to two; three bytes with one match give four, which are
        // then copied into an array of exactly pos bytes.
        byte[] data = new byte[tmpData.length * 2];

        int pos = 0;
        for(byte value : tmpData)
        {
            switch (value & 0xFF)
            {
                case 196:
                    data[pos++] = 65;
                    data[pos++] = 101;
                    break;
                case 220:
                    data[pos++] = 85;
                    data[pos++] = 101;
                    break;
                case 214:
                    data[pos++] = 79;
                    data[pos++] = 101;
                    break;
                case 228:
                    data[pos++] = 97;
                    data[pos++] = 101;
                    break;
                case 252:
                    data[pos++] = 117;
                    data[pos++] = 101;
                    break;
                case 246:
                    data[pos++] = 111;
                    data[pos++] = 101;
                    break;
                case 223:
                    data[pos++] = 115;
                    data[pos++] = 115;
                    break;
                default:
                    data[pos++] = value;
                    break;

            }
        }
        byte[] dataReal = new byte[pos];
        for (int i = 0; i<dataReal.length; i++ )
            dataReal[i] = data[i];
        return dataReal;
    }

    public int readByte() {
        // Masking gives 0 to 255; pos then advances by 1 through incPos.
        int b = inputData[pos] & 0xFF;
        incPos(1);
        return b;
    }


    public int  readUByte()
    {
        return readByte() &  0xFF;
    }


    /**
     * Example: bytes 0x34, 0x12 at pos give 0x1234 = 4660, while 0xFE, 0xFF give the short -2,
     * sign-extended to int.
     */
    public int  readShort()
    {
        bb.put(1,(byte)(inputData[pos] & 0xFF));
        bb.put(0, (byte)(inputData[pos+1] & 0xFF));
        ((Buffer) bb).clear();
        incPos(2);
        return bb.getShort();

    }

    /**
     * Masks off the sign extension, so 0xFE, 0xFF gives 65534.
     */
    public int readUShort(){
        return readShort() & 0xFFFF;
    }

    /**
     * Same reversal over four bytes: 0x78 0x56 0x34 0x12 gives 0x12345678.
     */
    public int readInt(){
        bb.put(3, (byte)(inputData[pos] & 0xFF));
        bb.put(2, (byte)(inputData[pos+1] & 0xFF));
        bb.put(1, (byte)(inputData[pos+2] & 0xFF));
        bb.put(0, (byte)(inputData[pos+3] & 0xFF));
        ((Buffer) bb).clear();
        incPos(4);
        return bb.getInt();
    }

    public int readUInt(){
        return readInt() & -1;
    }

    /**
     * The eight bytes are stored in reverse so the little-endian double in the input comes out
     * right through getDouble.
     */
    public double readDouble(){
        ((Buffer) bb).clear();
        bb.put(7, (byte)(inputData[pos] & 0xFF));
        bb.put(6, (byte)(inputData[pos+1] & 0xFF));
        bb.put(5, (byte)(inputData[pos+2] & 0xFF));
        bb.put(4, (byte)(inputData[pos+3] & 0xFF));
        bb.put(3, (byte)(inputData[pos+4] & 0xFF));
        bb.put(2, (byte)(inputData[pos+5] & 0xFF));
        bb.put(1, (byte)(inputData[pos+6] & 0xFF));
        bb.put(0, (byte)(inputData[pos+7] & 0xFF));
        ((Buffer) bb).clear();
        incPos(8);
        return bb.getDouble();
    }

    // uhr 0
    // datetest 1
    public long readCOleDateTimeMS(int typ){

        // Reads a 4-byte status and an 8-byte day count, whole part as days and fraction as time
        // of day; a nonzero status zeroes it. Example: 1.5 with typ 0 gives 1 day and 12 hours,
        // 86,400,000 + 43,200,000 = 129,600,000 ms, below 2209161600000 and so returned unchanged;
        // with typ 1 the day is dropped, giving 43,200,000.
        int status = readInt();
        double time = readDouble();

        if(status != 0)
        {
            time = 0;
        }

        long days = (long)time;
        time = time -days ;
        if( typ == 1)
        {
            days = 0;
        }
        time = time * 24 * 60 * 60;
        long hours = (long)(time / (60 * 60));


        time = time - hours * ( 60 * 60 );
        long minutes =(long)( time / 60 );
        time = time - minutes * 60;
        long seconds = (long)time;
        time = time - seconds;
        // Adding 0.5 rounds the leftover fraction of a second to the nearest millisecond.
        long ms = (long)( time * 1000 +0.5);

        ms = ms + 1000 *
                ( 60 *
                        ( 60 * ( 24 * days + hours ) +
                                minutes ) +
                        seconds );
        // Values at or above this constant are shifted down by it; smaller values are returned as
        // computed.
        if( ms >= 2209161600000L )
            ms = ms - 2209161600000L;

        return ms;

    }

    /**
     * One byte under 255 is the length; 0xFF is followed by a 16-bit length, and if that is
     * 0xFFFE, characters are two bytes and a new prefix follows; 0xFFFF is followed by a 32-bit
     * length. Example: FF FE FF 05 gives nCharSize 2 and length 5, the header writeString emits.
     */
    public int getStringLength(){
        nCharSize = 1;
        int strLength = readUByte();

        if( strLength >= 255 )
        {
            strLength = readUShort();
            if( strLength == 65534)	// UNICODE FFFE
            {
                nCharSize = 2;
                strLength = readUByte();
                if( strLength < 255) return strLength;
                strLength = readUShort();

            }
            if( strLength >= 65535 )
            {
                strLength = readUInt();
            }

        }
        return strLength;
    }

    /**
     * A step that would reach or pass the end is dropped entirely: with 10 bytes and pos 8,
     * incPos(2) leaves pos at 8.
     */
    public void incPos(int diff)
    {
        if(pos + diff < inputData.length)
            pos += diff;
    }

    // uhr 0
// datetime 1
    public void writeCOleDateTimeMS(long ms, int typ){
        // Inverse of readCOleDateTimeMS: typ 0 adds the constant back, then the milliseconds are
        // split into whole days plus a fraction of a day, so 43,200,000 ms with typ 1 gives 0.5. A
        // 4-byte zero status precedes the double.
        double time = ms;
        if (typ == 0) // time only (wg. 1899 Date = -1/1/1899 0:00:00
            time += 2209161600000.0;
        long days = (long)(time / (1000*60 * 60 * 24)); // 24 * 60 * 60 * 1000
        time = time - days * 1000 * 24 * 60 * 60;
        time = days + time / (1000 * 24 * 60 * 60);
        writeInteger(0, 4);
        writeDouble(time);
    }

    /**
     * putDouble stores big-endian at indices 0 to 7, and copying 7 down to 0 emits it
     * little-endian. os must come from the stream constructor; an IOException is only printed.
     */
    public void writeDouble(double val){
        ((Buffer) bb).clear();
        bb.putDouble(val);

        int pos = 0;
        for(int i = 7;i >= 0;i--)
            outputData[pos++] = bb.get(i);
        try {
            os.write(outputData,0,pos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // data type is flexible in size
    public void writeInteger(int val, int size){
        // Emits the lowest size bytes, least significant first: 0x1234 with size 2 gives 0x34,
        // 0x12. Sizes below 2 write one byte, and sizes above 4 write four.
        int pos = 0;
        outputData[pos++] = (byte) ((val & 0xFF) >> 0);
        if(  size > 1)
            outputData[pos++] = (byte) ((val & 0xFF00) >> 8);
        if( size > 2)
            outputData[pos++] = (byte) ((val & 0xFF0000) >> 16);
        if( size > 3)
            outputData[pos++] = (byte) ((val & 0xFF000000) >> 24);

        try {
            os.write(outputData,0,pos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * null is written as an empty string.
     */
    public void writeString(String str){
        if (null == str)
            str = "";

        int pos = 0;

        // remove Umlaute for ASCII Text
        str = Defines.removeUmlaute(str);

        // assures, that a written string will never exceed 1014 chars
        if (str.length() > maxStringLength) {
            str = str.substring(0, maxStringLength);
        }


        // UNICODE identifier
        outputData[pos++] = (byte)0xff;
        // With the 0xFF before it, the bytes FE FF form the little-endian 16-bit value 0xFFFE that
        // getStringLength takes as the switch to two-byte characters.
        outputData[pos++] = (byte)0xfe;
        outputData[pos++] = (byte)0xff;

        if( str.length() > maxStringLength)
            outputData[pos++] = 0;	// Zero length string
        else
        {
            // write string length

            if( str.length() < 255)
                outputData[pos++] = (byte)str.length();
            else
            {
                // Lengths 255 to 1014 are written as 0xFF and then a 16-bit little-endian count,
                // e.g. 300 gives FF 2C 01.
                outputData[pos++] = (byte)0xff;

                if( str.length() < 65535)
                {
                    outputData[pos++] = (byte) (str.length() & 0x000000FF);
                    outputData[pos++] = (byte) ((str.length() & 0x0000FF00) >> 8);
                }
                else
                {
                    outputData[pos++] = (byte) 0xff;
                    outputData[pos++] = (byte) 0xff;

                    outputData[pos++] = (byte) (str.length() & 0x000000FF);
                    outputData[pos++] = (byte) ((str.length() & 0x0000FF00) >> 8);
                    outputData[pos++] = (byte) ((str.length() & 0x00FF0000) >> 16);
                    outputData[pos++] = (byte) ((str.length() & 0xFF000000) >> 24);
                }
            }

            // write string data according to UNICODE

            byte []strBytes = str.getBytes(Charset.forName("ISO-8859-1"));
            // Each character becomes its ISO-8859-1 byte followed by 0, two bytes per character as
            // the marker announces; getBytes turns characters outside that charset into '?'.
            for(int i = 0; i < Math.min(maxStringLength,str.length());i++)
            {
                outputData[pos++] = strBytes[i];
                outputData[pos++] = 0;
            }

        }
        // The header and all character bytes go out in one write call.
        try {
            os.write(outputData,0,pos);
        } catch (IOException e) {

            e.printStackTrace();
        }
    }
}
