/*
 * Helpers for a Bluetooth LE sensor app that parse raw advertising packets, convert sensor
 * timestamps and temperatures, format dates, and switch the Bluetooth adapter on or off. All
 * methods are static, and several share static state. shareUtils must run before any scan record
 * is parsed, because AdRecord reads the stored activity to open preferences. Parsing a scan record
 * through AdRecord.parseScanRecord (also reached from printScanRecord) overwrites SensorConstant
 * fields and writes preference keys as a side effect. The static Calendar cal is reassigned by
 * several date methods and read by getcurrentdateandtimetomiliseconds, so call order decides which
 * time that method reports.
 */
package com.lorverio.ivital.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorverio.ivital.Constant;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class ScanUtils {
    private static final String TAG = "ScanUtils";

    /**
     * Advertising-data type codes and flag bits compared against the type byte, which is read as a
     * signed byte; every code here is below 0x80, so sign extension does not affect these matches.
     */
    private static final int COMPLETE_LOCAL_NAME = 0x09;
    private static final int FIRST_BIT_MASK = 0x01;
    private static final int FLAGS_BIT = 0x01;
    private static final int GET_BIT24 = 0x400000;
    private static final int HIDE_MSB_8BITS_OUT_OF_16BITS = 0x00FF;
    private static final int HIDE_MSB_8BITS_OUT_OF_32BITS = 0x00FFFFFF;
    private static final byte LE_GENERAL_DISCOVERABLE_MODE = 0x02;
    private static final byte LE_LIMITED_DISCOVERABLE_MODE = 0x01;
    private static final int SERVICES_COMPLETE_LIST_128_BIT = 0x07;
    private static final int SERVICES_COMPLETE_LIST_16_BIT = 0x03;
    private static final int SERVICES_COMPLETE_LIST_32_BIT = 0x05;
    private static final int SERVICES_MORE_AVAILABLE_128_BIT = 0x06;
    private static final int SERVICES_MORE_AVAILABLE_16_BIT = 0x02;
    private static final int SERVICES_MORE_AVAILABLE_32_BIT = 0x04;
    private static final int SHIFT_LEFT_16BITS = 16;
    private static final int SHIFT_LEFT_8BITS = 8;
    private static final int SHORTENED_LOCAL_NAME = 0x08;
    /**
     * Indexed by a nibble value 0 to 15 to get its uppercase hex digit.
     */
    private static final String HEXES = "0123456789ABCDEF";

    /**
     * Set by shareUtils and dereferenced in every AdRecord constructor, so it must be non-null
     * before any scan record is parsed.
     */
    private static Activity activity;

    /**
     * Shared by shareUtils and AdRecord: after shareUtils it points at the default preferences,
     * and after any AdRecord is built it points at the "datefun" file.
     */
    static SharedPreferences preferences;
    static SharedPreferences.Editor editor;

    public static ScanUtils instance;

    /**
     * Reassigned by dateandtimetomiliseconds, convertSensorTimetoUTCtime and the getsecondsTo
     * methods, and read without reassignment by getcurrentdateandtimetomiliseconds.
     */
    public static Calendar cal;

    /**
     * Keeps one instance but rebinds the activity and the default preferences and editor on every
     * call, so the latest caller's activity wins.
     */
    public static ScanUtils shareUtils(Activity activity) {
        if(instance == null) {
            instance = new ScanUtils();
        }
        ScanUtils.activity = activity;

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        editor = preferences.edit();

        return instance;
    }

    /**
     * Returns true only when a Flags record advertises limited or general discoverable mode and,
     * if serviceUuid is given, one advertised service id matches it; with a null serviceUuid only
     * the flags decide.
     */
    public static boolean decodeDeviceAdvData(byte[] data, UUID serviceUuid) {
        boolean checkflags = false;
        boolean checkserviceuiid = false;

        if (data == null) {
            return false;
        }
        String serviceUuidStr=null;
        if (serviceUuid != null)
            serviceUuidStr = serviceUuid.toString();
        // no matching condition ie. ALL_DEVICES
        if (serviceUuidStr == null)
            checkserviceuiid = true;

        // Each record is a length byte, then a type byte, then length minus one data bytes; index
        // always points at a length byte.
        int index = 0;
        int length;
        while (index < data.length) {
            length = data[index] & 0xFF;
            // Done once we run out of records
            if (length == 0) break;
            // Stops when the record would run past the array, so a truncated last record is
            // ignored rather than read out of bounds.
            if (index + length >= data.length) break;

            // Read as signed, so a type of 0xFF becomes -1; the cases below are all positive and
            // are unaffected.
            int type = data[index + 1];

            if (serviceUuidStr != null) {
                switch (type) {
                    case SERVICES_COMPLETE_LIST_16_BIT:
                    case SERVICES_MORE_AVAILABLE_16_BIT: {
                        // Data bytes run from index+2 through index+length. For the record 03 03
                        // 0D 18, length is 3, so only i = index+2 is visited and the pair 0D 18 is
                        // compared.
                        for (int i = (index + 2); i < (index + length); i += 2) {
                            // stays true once a matching service was found
                            checkserviceuiid = checkserviceuiid || decodeService16BitUUID(serviceUuidStr, data, i, 2);
                        }
                        break;
                    }
                    case SERVICES_MORE_AVAILABLE_32_BIT:
                    case SERVICES_COMPLETE_LIST_32_BIT: {
                        for (int i = (index + 2); i < (index + length); i += 4) {
                            // stays true once a matching service was found
                            checkserviceuiid = checkserviceuiid || decodeService32BitUUID(serviceUuidStr, data, i, 4);
                        }
                        break;
                    }
                    case SERVICES_MORE_AVAILABLE_128_BIT:
                    case SERVICES_COMPLETE_LIST_128_BIT: {
                        // Requires all 16 bytes of a UUID to lie inside the record before decoding
                        // it, so a short trailing chunk is skipped.
                        for (int i = (index + 2); i + 15 <= (index + length); i += 16) {
                            // stays true once a matching service was found
                            checkserviceuiid = checkserviceuiid || decodeService128BitUUID(serviceUuidStr, data, i, 16);
                        }
                        break;
                    }
                }
            }

            // check the advertising flags for a discoverable mode
            if (type == FLAGS_BIT && length >= 2) {
                // Masks flag bits 0 and 1. For the record 02 01 06, 0x06 & 0x03 is 0x02, so
                // checkflags becomes true.
                int flags = data[index + 2] & (LE_LIMITED_DISCOVERABLE_MODE | LE_GENERAL_DISCOVERABLE_MODE);
                checkflags = (flags > 0);
            }

            // Skips the length byte plus length bytes to reach the next record's length byte.
            index += length + 1;
        }

        // both components must match
        return (checkflags && checkserviceuiid);
    }

    /**
     * Returns the first Complete or Shortened Local Name as UTF-8, taking the length minus one
     * data bytes after the type byte, or null when no name record appears before the end or a zero
     * length; data must be non-null.
     */
    public static String decodeDeviceName(byte[] data) {
        int index = 0;
        int length;

        while (index < data.length) {
            length = data[index] & 0xFF;

            // Exit once we run out of records
            if (length == 0) break;
            if (index + length >= data.length) break;

            int type = data[index + 1];

            // Get the Complete or Shortened Local Name
            if ((type == COMPLETE_LOCAL_NAME) || (type == SHORTENED_LOCAL_NAME))
                return decodeLocalName(data, index + 2, length - 1);

            index += length + 1;
        }

        return null;
    }

    /**
     * An out-of-range start or length is caught and logged, and null is returned, just as for an
     * unsupported charset.
     */
    public static String decodeLocalName(byte[] data, int start, int length) {
        try {
            return new String(data, start, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Unable to convert the complete local name to UTF-8", e);
            return null;
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Error when reading complete local name", e);
            return null;
        }
    }

    /**
     * Compares the little-endian 16-bit id, as lowercase hex from Integer.toHexString, with
     * characters 4 to 8 of the UUID string, the slice that holds a short id in the base UUID form.
     */
    private static boolean decodeService16BitUUID(String serviceUuidStr, byte[] data, int start, int serviceDataLength) {
        int serviceUuid16Bit = decodeUuid16(data, start);
        String hexUuidStr = Integer.toHexString(serviceUuid16Bit);
        return (hexUuidStr.equals(serviceUuidStr.substring(4,8)));
    }

    private static boolean decodeService32BitUUID(String serviceUuidStr, byte[] data, int start, int serviceDataLength) {
        // start + 4 - 4 equals start, so only the first two bytes of the 32-bit id are decoded and
        // compared.
        int serviceUuid32Bit = decodeUuid16(data, start + serviceDataLength - 4);
        String hexUuidStr = Integer.toHexString(serviceUuid32Bit);
        return (hexUuidStr.equals(serviceUuidStr.substring(4,8)));
    }

    private static boolean decodeService128BitUUID(String serviceUuidStr, byte[] data, int start, int serviceDataLength) {
        // start + 16 - 4 is start + 12, so bytes 12 and 13 of the little-endian 128-bit UUID are
        // read, the bytes that map to characters 4 to 8 of its string form.
        int serviceUuid32Bit = decodeUuid16(data, start + serviceDataLength - 4);
        String hexUuidStr = Integer.toHexString(serviceUuid32Bit);
        return (hexUuidStr.equals(serviceUuidStr.substring(4,8)));
    }

    /**
     * Combines two bytes little-endian as unsigned values: bytes 0x0D, 0x18 give 0x180D.
     */
    private static int decodeUuid16(byte[] data, int start) {
        int b1 = (data[start] & HIDE_MSB_8BITS_OUT_OF_16BITS);
        int b2 = (data[start + 1] & HIDE_MSB_8BITS_OUT_OF_16BITS);
        return (b2 << SHIFT_LEFT_8BITS) << 0 | (b1 << 0);
    }

    /**
     * Besides logging, parsing the record builds AdRecord objects, so this call also updates
     * SensorConstant fields and preferences.
     */
    public static void printScanRecord(byte[] scanRecord) {

        List<AdRecord> records = AdRecord.parseScanRecord(scanRecord);

        String decodedRecord = null;

        try {
            decodedRecord = new String(scanRecord, "UTF-8");
            String decodeddata=ByteArrayToString(scanRecord);
            Log.d("READ", "decoded String : " + decodeddata);
            Log.d("READ", "decoded String : " + decodedRecord);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (records.size() == 0)
            Log.d("READ", "Scan Record Empty");
        else {
            Log.d("READ","Scan Record: " + TextUtils.join(",", records));
        }
    }

    /**
     * Built only for logging and its side effects; a manufacturer-specific record longer than 15
     * bytes overwrites the advertisement fields in SensorConstant and stores sensor state in the
     * "datefun" preferences.
     */
    public static class AdRecord {
        public AdRecord(int length, int type, byte[] data) {

            // Replaces the shared static preferences and editor, so code that later uses them
            // reads and writes "datefun" rather than the default preferences.
            preferences = activity.getSharedPreferences("datefun", Context.MODE_PRIVATE);
            editor = preferences.edit();
            try {

                // manufacturer specific data (type byte 0xFF)
                if(type == -1 && data.length > 15)
                {

                    // Resets the shared fields before filling them, so a failure further down
                    // leaves "EMPTY" markers instead of values from an earlier packet.
                    SensorConstant.ADVERTISEMENT_DATA_TIME_STAMP ="EMPTY";
                    SensorConstant.ADVERTISEMENT_DATA ="EMPTY";
                    SensorConstant.ADVERTISEMENT_DATA_BYTE = null;
                    SensorConstant.DATA_MODE=0;
                    SensorConstant.ADVERTISEMENT_DATA_BYTE=data;
                    // Byte 6 of the record data is the mode: 1 stores "ENABLED" and 0 stores
                    // "DISABLED"; any other value leaves the stored string unchanged.
                    SensorConstant.DATA_MODE =SensorConstant.ADVERTISEMENT_DATA_BYTE[6];
                    SensorConstant.ADVERTISEMENT_DATA=byteArrayToHexString(data);

                    StringBuilder sb = new StringBuilder(data.length);
                    for (byte b : data)
                    {
                        sb.append(String.format("%02X ", b));
                        String[] dt =	sb.toString().split(" ");
                    }


                    Log.d("ScanUtils NEW- ",""+sb.toString());
                    Log.d("READ"," "+String.valueOf( SensorConstant.DATA_MODE));
                    Log.d("READ"," "+String.valueOf(SensorConstant.ADVERTISEMENT_DATA_BYTE[15]));

                    // Byte 15 exists because of the length > 15 guard; it is stored as a signed
                    // value, so bytes above 0x7F store as negative counts.
                    editor.putInt("SENSOR_NO_OF_OFFLINE_DATA", SensorConstant.ADVERTISEMENT_DATA_BYTE[15]).commit();




                    if(SensorConstant.DATA_MODE ==1)
                    {


                        editor.putString("SENSOR_OFFLINE_MODE", "ENABLED").commit();

                    }else if(SensorConstant.DATA_MODE ==0)
                    {
                        editor.putString("SENSOR_OFFLINE_MODE", "DISABLED").commit();

                    }


                    // Only when Constant.isNewSensor is 0 are bytes 11 to 14 turned into the hex
                    // timestamp string; otherwise ADVERTISEMENT_DATA_TIME_STAMP stays "EMPTY".
                    if(Constant.isNewSensor == 0)
                    {
                        SensorConstant.ADVERTISEMENT_DATA_TIME_STAMP =getAdvTimestamp(data);

                    }else
                    {

                        Log.v("ADVERTISEMENT_DATA:", ""+SensorConstant.ADVERTISEMENT_DATA);
                    }

                }

                // Runs for every record type and is used only for the log line below.
                String decodedRecord = new String(data, "UTF-8");
                Log.d("decodedRecord:", ""+decodedRecord);

            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.d("DEBUG", "Length: " + length + " Type : " + type + " Data : " + ByteArrayToString(data));
        }

        /**
         * Builds one AdRecord per advertising structure and stops at a zero length, a zero type or
         * a record that would overrun the array; an empty array yields an empty list.
         */
        public static List<AdRecord> parseScanRecord(byte[] scanRecord) {

            List<AdRecord> records = new ArrayList<AdRecord>();

            int index = 0;
            while (index < scanRecord.length) {
                // The post-increment leaves index on the type byte, so the record occupies index
                // through index+length-1.
                int length = scanRecord[index++] & 0xFF;
                //Zero value indicates that we are done with the record now
                if (length == 0) break;
                if (index + length > scanRecord.length) break;

                int type = scanRecord[index];
                //if the type is zero, then we are past the significant section of the data,
                // and we are thus done
                if (type == 0) break;

                // Copies the length minus one data bytes that follow the type byte; a length of 1
                // gives an empty array.
                byte[] data = Arrays.copyOfRange(scanRecord, index+1, index+length);

                // Each construction runs the side effects in AdRecord's constructor, so later
                // manufacturer records overwrite the SensorConstant values of earlier ones.
                records.add(new AdRecord(length, type, data));
                //Advance
                index += length;
            }

            return records;
        }

    }

    /**
     * Writes each byte as a signed decimal followed by a space: {0x0A, 0xFF} gives "10 -1 ".
     */
    public static String ByteArrayToString(byte[] ba)
    {
        StringBuilder hex = new StringBuilder(ba.length * 2);
        for (byte b : ba)
        	
            hex.append(b + " ");

        return hex.toString();
    }
    
    /**
     * Two uppercase hex digits per byte, comma-separated inside brackets: {0x0A, 0xFF} gives
     * "[0A,FF]", and an empty array gives "[]".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuffer s = new StringBuffer();
        s.append('[');
        boolean delimit = true;
        for (byte b : bytes) {
            if (!delimit) {
                s.append(",");
            }
            s.append(HEXES.charAt((b & 0xF0) >> 4));
            s.append(HEXES.charAt((b & 0x0F)));
            delimit = false;
        }
        s.append(']');
        return s.toString();
    }


    /**
     * Appending "" adds nothing, so digits are not separated: {0x0A, 0xFF} gives "[0AFF]".
     */
    public static String byteArrayToHexString1(byte[] bytes) {
        StringBuffer s = new StringBuffer();
        s.append('[');
        boolean delimit = true;
        for (byte b : bytes) {
            if (!delimit) {
                s.append("");
            }
            s.append(HEXES.charAt((b & 0xF0) >> 4));
            s.append(HEXES.charAt((b & 0x0F)));
            delimit = false;
        }
        s.append(']');
        return s.toString();
    }

    // -------------------------------------------------------------------------------------
    // Battery Level

    /*
     * Logs when the battery level characteristic is not available.
     */
    public static void readBatteryLevel() {

        if (UartConstant.mBatteryCharacteritsic == null) {
            Log.v("TAG", "Battery Level Characteristic is null");
        }

    }
    
    
    // -------------------------------------------------------------------------------------
	    /*
	     * decoding temperature
	     * Convert Hex temperature values to Celsius temperature
	     */
	    public static double decodeTemperature(byte[] data) throws Exception {

	        // Layout: byte 0 flags, bytes 1 to 3 a 24-bit little-endian mantissa, byte 4 a signed
	        // base-10 exponent.
	        final int offset = 0;

	        // 0: Flags
	        final byte dataInfo = data[offset + 0];

	        // Bit 0 of the flags selects the unit conversion below.
	        int uom = dataInfo & 0x01;

	        int exponent = data[offset + 4];

	        int b1 = convertNegativeByteToPositiveShort(data[offset + 1]);
	        int b2 = convertNegativeByteToPositiveShort(data[offset + 2]);
	        int b3 = convertNegativeByteToPositiveShort(data[offset + 3]);

	        // Bytes 6C 0E 00 give 0x000E6C = 3692; with exponent byte 0xFE, i.e. -2, the value
	        // becomes 36.92.
	        int mantissa = (b3 << 16) | (b2 << 8) | b1;
	        // Turns the 24-bit value negative when bit 0x400000 is set, before the exponent is
	        // applied.
	        mantissa = getTwosComplimentOfNegativeMantissa(mantissa);

	        double temperatureValue = (mantissa * Math.pow(10, exponent));
	        // When bit 0 is 1, the value goes through the fixed linear expression shown and is
	        // narrowed to float; otherwise it is kept as decoded.
	        temperatureValue = (uom==1) ? (float) ((temperatureValue - 32.0 ) * 0.5555555555555556) : temperatureValue;
	        return formattempvalue(temperatureValue);
	    }

	/**
	 * Rounds to two decimals by formatting with "0.00" (DecimalFormat's default half-even
	 * rounding) and parsing the text back.
	 */
	public static double formattempvalue(double value)
	{
        double finalvalue=0;

		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		finalvalue  =Double.parseDouble(df.format(value));
		
		return finalvalue;
	}

	
	/**
	 * Float version of formattempvalue, used by convertFahrenheitToCelcius.
	 */
	public static Float formattempvaluecel(Float value)
	{
		Float finalvalue=0.0f;
		
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		finalvalue=Float.parseFloat(df.format(value));
		
		return finalvalue;
	}

	/**
	 * Returns bytes 11 to 14 as eight uppercase hex digits, for example "0012D687"; with null data
	 * or 14 or fewer bytes it returns null.
	 */
	public static String getAdvTimestamp(byte[] data) {
	    String timestampStr =null;
        if ((data != null) && (data.length > 14)) {

            StringBuilder sb = new StringBuilder(data.length);
            String[] adv_data = null;
            int i=0;
            for (byte b : data)
            {
                sb.append(String.format("%02X ", b));
                adv_data =	sb.toString().split(" ");
            }
            // Indices 11 to 14 inclusive, the four timestamp bytes, in record order.
            for(i=11; i<15;i++ )
            {
                timestampStr = timestampStr + adv_data[i].toString();
            }
            // timestampStr starts as null, so the first concatenation prefixes "null"; the replace
            // removes that prefix.
            timestampStr=timestampStr.replace("null","");
            Log.v("time_stamp:", ""+timestampStr);


        }
        return timestampStr;
	}

    /**
     * Parses the hex string to a number of seconds and adds the fixed 946665000 offset: "00000010"
     * gives 16, returned as "946665016".
     */
    public static String getAdvTimestamp(String value) {

        String HEXES = "0123456789ABCDEF";
        value=  value.toUpperCase();
        long val = 0;
        for (int i = 0; i < value.length(); i++)
        {
            char c1 = value.charAt(i);
            int d1 = HEXES.indexOf(c1);
            // A non-hex character has indexOf -1 and contributes -1 instead of failing.
            val = 16*val + d1;
        }

        long k = val + 946665000;

        String advRecordTime = String.valueOf(k);
        return advRecordTime;
    }
    
    /**
     * Parses hex to an integer and treats its last two decimal digits as hundredths: "0E42" is
     * 3650, giving "36.50"; the remainder is zero-padded, so "0E15" (3605) gives "36.05".
     */
    public static String getAdvTemperature(String value) {

        String HEXES = "0123456789ABCDEF";
        value=  value.toUpperCase();
        long val = 0;
        for (int i = 0; i < value.length(); i++)
        {
            char c1 = value.charAt(i);
            int d1 = HEXES.indexOf(c1);
            val = 16*val + d1;
        }
        
        long tempHexa = val;
        
        long alterTempVal = tempHexa % 100;
        long actualTempVal = tempHexa / 100;
        
        
        String resultFinalTemp = actualTempVal+"."+(alterTempVal < 10 ? "0" : "")+alterTempVal;
        
        return resultFinalTemp;
    }

    // --------------------------------------------------------------------------------

    public static byte[] getTimeStamp() {


        // Produces the four-byte big-endian seconds count since the 946665000000 ms offset, which
        // convertUTCtimetoLocalTime(int) reverses by adding the same offset back.
        long millis = convertLocalTimetoUTCtime();


        // Subtracts the same constant that convertUTCtimetoLocalTime(int) adds back as
        // 946665000L*1000.
        long k = millis - 946665000000l ;

        System.out.println("****K Value:****:"+k);


        System.out.println("****SONSOR TIMESTAMP IN UTC MILISECONDS****:"+946665000000l);
        System.out.println("****CURRENT DEVICE TIMESTAMP IN UTC MILISECONDS****:"+millis);


        System.out.println("****FINALLY TIMESTAMP WRITE UTC MILISECONDS:****:"+(int)(k/1000));



        // Whole seconds fit in an int; dividing by 1000 drops any leftover milliseconds.
        int time_stamp = (int)(k/1000);
        // ByteBuffer writes big-endian by default, so the most significant byte comes first.
        byte[] time_stamp_final = ByteBuffer.allocate(4).putInt(time_stamp).array();

        byte[ ] b = new byte[time_stamp_final.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = time_stamp_final[i];
        }



        Log.v("*****IN UTC ****", ""+946665000000l);
        Log.v("*****IN UTC ****", ""+(int)(k/1000));





        Log.d("ScanUtils", "****SONSOR TIMESTAMP IN UTC MILISECONDS****:"+946665000000l);
        Log.d("ScanUtils", "****CURRENT DEVICE TIMESTAMP IN UTC MILISECONDS****:"+millis);
        Log.d("ScanUtils", "****FINALLY TIMESTAMP WRITE UTC MILISECONDS:****:"+(int)(k/1000));
        Log.d("ScanUtils", "****FINALLY TIMESTAMP:****:"+Arrays.toString(b));

        return b;
    }


    /**
     * Same computation as getTimeStamp, but returns the difference in milliseconds rather than the
     * encoded seconds; the byte array is built only for logging.
     */
    public static long getTimeStampvalue() {
        long millis = convertLocalTimetoUTCtime();
        long k = millis - 946665000000l ;
        System.out.println("****K Value:****:"+k);
        System.out.println("****SONSOR TIMESTAMP IN UTC MILISECONDS****:"+946665000000l);
        System.out.println("****CURRENT DEVICE TIMESTAMP IN UTC MILISECONDS****:"+millis);
        System.out.println("****FINALLY TIMESTAMP WRITE UTC MILISECONDS:****:"+(int)(k/1000));
        int time_stamp = (int)(k/1000);
        byte[] time_stamp_final = ByteBuffer.allocate(4).putInt(time_stamp).array();
        byte[ ] b = new byte[time_stamp_final.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = time_stamp_final[i];
        }
        Log.v("*****IN UTC ****", ""+946665000000l);
        Log.v("*****IN UTC ****", ""+(int)(k/1000));
        Log.d("ScanUtils", "****SONSOR TIMESTAMP IN UTC MILISECONDS****:"+946665000000l);
        Log.d("ScanUtils", "****CURRENT DEVICE TIMESTAMP IN UTC MILISECONDS****:"+millis);
        Log.d("ScanUtils", "****FINALLY TIMESTAMP WRITE UTC MILISECONDS:****:"+(int)(k/1000));
        Log.d("ScanUtils", "****FINALLY TIMESTAMP:****:"+Arrays.toString(b));

        return k;
    }

    /**
     * Returns, as a string of epoch seconds, midnight on the fixed date in the device's time zone,
     * or null if parsing fails.
     */
    public static String dateandtimetomiliseconds() {


        // Also points the shared cal at the current time, which getcurrentdateandtimetomiliseconds
        // later reads.
        cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        /* date formatter in local timezone */

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
        sdf.setTimeZone(tz);

        String dateInString = "01-January-2000 00:00:00 AM"; // 1 January 2000
        Date date = null;
        String millis =null;
        try {
            // The hour "00" is read with the 12-hour pattern in lenient mode, which gives midnight
            // when combined with AM.
            date = sdf.parse(dateInString);

            millis  = ((date.getTime())/1000)+"";

            System.out.println("Date in milli :: " + millis);


        } catch (ParseException e) {
            e.printStackTrace();
        }



        Log.v("SENSOR-CUREENT-:", ""+millis);

        return millis ;
    }


    /**
     * Returns cal's moment as epoch seconds in a string, truncated to whole seconds by a round
     * trip through text, or null on a parse failure.
     */
    public static String getcurrentdateandtimetomiliseconds() {

        // cal must already have been set by one of the methods that assign it; otherwise this line
        // throws NullPointerException.
        TimeZone tz = cal.getTimeZone();

        /* date formatter in local timezone */
        SimpleDateFormat postFormater = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
        postFormater.setTimeZone(tz);

        String localTime = postFormater.format(cal.getTime());

        String millis =null;
        try {
            // Parsing the formatted text back drops the milliseconds, because the pattern stops at
            // seconds.
            Date date = postFormater.parse(localTime);

            millis  = ((date.getTime())/1000)+"";

            System.out.println("Date in milli :: " + millis);

        } catch (ParseException e) {
            e.printStackTrace();
        }



        Log.v("CUREENT MILISECONDS:", ""+millis);

        return millis ;
    }

	/**
	 * Same fixed date as dateandtimetomiliseconds but parsed in UTC and returned as a long of
	 * seconds; 0 is returned if parsing fails. It also resets cal to now.
	 */
	public static long convertSensorTimetoUTCtime()
	{

		cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone("UTC");

        /* date formatter in UTC timezone */
        SimpleDateFormat postFormater1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");

        postFormater1.setTimeZone(tz);


        long millis =0;

        String dateInString = "01-January-2000 00:00:00 AM"; // 1 January 2000 (UTC)
        Date date = null;


        try {
            date = postFormater1.parse(dateInString);

            millis  = (date.getTime())/1000;

            System.out.println("Date in milli :: " + millis);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.v("-UTC-MILISECONDS:", ""+millis);
        return millis;


    }

	/**
	 * Formats the current time in UTC with an offset suffix and parses it back; because the text
	 * carries "+0000", the result is the current instant with milliseconds dropped, and 0 is
	 * returned on a parse failure.
	 */
	public static long convertLocalTimetoUTCtime()
	{

        long millis2 =0;
		try {
			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ssZ");
              sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
             String  model_time =sdf.format(new Date())+"";
             final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ssZ");

            millis2 = sdf2.parse(model_time+"").getTime();



			Log.e("UTC TIme stamp value is", ""+millis2);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return millis2;
    }

	    /**
	     * Adds the 946665000-second offset to the given seconds and formats the instant in the
	     * device's default zone with a 12-hour pattern; 0 gives the instant 946665000000 ms.
	     */
	    public static String convertUTCtimetoLocalTime(int utctimetomilisec)
	    {


	    	
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
			formatter.setTimeZone(TimeZone.getDefault());
			
			String iamin =null;
			
			// The int is widened to long before multiplying, so large second counts do not
			// overflow.
			long devicemilliseconds= ((946665000L*1000)+(utctimetomilisec*1000L));
			long devicedateinmiliseconds =devicemilliseconds/1000;
			Calendar devicecal = Calendar.getInstance(); 
			 devicecal.setTime(new Date(devicemilliseconds));
			          System.out.println(formatter.format(devicecal.getTime()));
			          iamin = formatter.format(devicecal.getTime())+"";
	        
	        return iamin ;
	    }


    /**
     * Treats the string as epoch seconds and formats them in the default zone; type chooses the
     * pattern, for example 3 gives "dd-MM-yyyy". A type outside 1 to 8 leaves formatter null, so
     * setTimeZone throws NullPointerException.
     */
    public static String convertUTCtimetoLocalTime(String utctimetomilisec,int type)
    {



        SimpleDateFormat formatter = null;
        if(type == 1)
        {
            formatter = new SimpleDateFormat("hh:mm a, dd MMM");
        }
        else if(type == 2)
        {
            formatter = new SimpleDateFormat("hh:mm:ss a");
        }
        else if(type == 3)
        {
            formatter = new SimpleDateFormat("dd-MM-yyyy");
        }
        else if(type == 4)
        {
            formatter = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
        }
        else if (type == 5)
        {
            formatter = new SimpleDateFormat("EEE hh:mm a");
        }
        else if (type == 6)
        {
            formatter = new SimpleDateFormat("dd MMM");
        }
        else if (type == 7)
        {
            formatter = new SimpleDateFormat("hh:mm a, dd MMM yyyy");
        }
        else if (type == 8)
        {
            formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        }




        formatter.setTimeZone(TimeZone.getDefault());

        String iamin =null;

        // Non-numeric input throws NumberFormatException from parseLong.
        long devicemilliseconds= (Long.parseLong(""+utctimetomilisec)*1000);
        long devicedateinmiliseconds =devicemilliseconds/1000;

        Calendar devicecal = Calendar.getInstance();
        devicecal.setTime(new Date(devicemilliseconds));

        iamin = formatter.format(devicecal.getTime())+"";

        return iamin ;
    }

    /**
     * Reads two hex characters per byte: "1A" gives {0x1A}. An odd length throws when charAt(i+1)
     * passes the end, and a non-hex digit contributes -1.
     */
    public static byte[ ] hexStringToByteArray(String s) {
	        
	       int len = s.length();
	       byte[ ] input = new byte[len / 2];
	       
	       for (int i=0; i < len; i+= 2) {
	                           input[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                                    + Character.digit(s.charAt(i+1), 16));
	       }
		return input;	   
	    }
	    
	    
	    
	    /*For showing date and time*/
		
		public static String getsecondsToDateandtime(int seconds)
		{
			
		
			
			String modeltimetostringforinputmiliseconds=null;
			
	        cal = Calendar.getInstance();

	        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a, dd MMM");


	        TimeZone tz = cal.getTimeZone();
	        // Sets local midnight of the fixed date in the device zone; the milliseconds field
	        // keeps its current value, which the minute-level pattern does not show.
	        cal.set(2000, Calendar.JANUARY, 01,00,00,00);   // 1 january 2000


	        // Calendar.add carries overflowing seconds into minutes, hours and days.
	        cal.add(Calendar.SECOND, seconds);

	        sdf.setTimeZone(tz);
	         
	        modeltimetostringforinputmiliseconds = sdf.format(cal.getTime());

	        return modeltimetostringforinputmiliseconds;
		}

    /**
     * Performs exactly the same steps as getsecondsToDateandtime, including resetting the shared
     * cal.
     */
    public static String getsecondsToUTCDateandtimeTOLocalTimeStamp(int seconds)
    {



        String modeltimetostringforinputmiliseconds=null;

        cal = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a, dd MMM");


        TimeZone tz = cal.getTimeZone();
        cal.set(2000, Calendar.JANUARY, 01,00,00,00);   // 1 january 2000


        cal.add(Calendar.SECOND, seconds);

        sdf.setTimeZone(tz);

        modeltimetostringforinputmiliseconds = sdf.format(cal.getTime());

        return modeltimetostringforinputmiliseconds;
    }

    /*Convert Fahrenhite(F) into Celcius(C)*/
	
	public static float convertFahrenheitToCelcius(float fahrenhitevalue)
	{
		float T1 =fahrenhitevalue;
		float T2 =0;
		
		float pt1 =0;
		float pt2 =0;

		// (F - 32) * 5 / 9 in float, rounded to two decimals: 98.6 gives 37.0.
		pt1 = (T1-32) * 5;
		pt2 = pt1/9;
		T2 = pt2;
		
		return formattempvaluecel(T2);
		
	}

    /**
     * C * 9 / 5 + 32, rounded to two decimals: 37 gives 98.6.
     */
    public static double convertCelciusToFahrenheit(double celciusvalue)
    {
        double T1 =celciusvalue;
        double T2 =0;

        double pt1 =0;
        double pt2 =0;

        pt1 = (T1*9);
        pt2 = pt1/5;
        T2 = (pt2+32);

        return formattempvalue(T2);
    }
	    
	    /*
	     * Enable the Bluetooth Adapter
	     */
	    public static void setBluetoothEnable(boolean gatt_server_enabled) {
		
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isEnabled = mBluetoothAdapter.isEnabled();
		
		// Acts only when the flag is true and the adapter is off; otherwise nothing changes.
		if (gatt_server_enabled && !isEnabled)
		{
			mBluetoothAdapter.enable();
		}
	}
	    
	    /*
	     * Disable the Bluetooth Adapter
	     */
	    public static void setBluetoothDisable(boolean gatt_server_enabled) {
		
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isEnabled = mBluetoothAdapter.isEnabled();
		
		// Acts only when the flag is true and the adapter is on.
		if (gatt_server_enabled&& isEnabled)
		{
			mBluetoothAdapter.disable();
		}
	}
	    
	    
	    /**
	     * Returns the result of enable() or disable(), which reports whether the state change was
	     * started, or true when the adapter is already in the requested state.
	     */
	    public static boolean setBluetooth(boolean enable) 
	    {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isEnabled = bluetoothAdapter.isEnabled();
		if (enable && !isEnabled) {
			return bluetoothAdapter.enable();
			
		}
		else if(!enable && isEnabled) {
			return bluetoothAdapter.disable();
		}
		// No need to change bluetooth state
		return true;
		}
        public static boolean isAvailableBluetoothConnection() 
	    {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isEnabled = bluetoothAdapter.isEnabled();
		
		return isEnabled;
	}
    
    
		    
		    /*For adding minutes to date and time */

			public static Date addMinutesToDate(int minutes, Date beforeTime){
				
			    // The long constant makes the multiplication long, so large minute counts do not
			    // overflow int; negative minutes move the time back.
			    final long ONE_MINUTE_IN_MILLIS = 60000;//millisecs

			    long curTimeInMs = beforeTime.getTime();
			    Date afterAddingMins = new Date(curTimeInMs + (minutes * ONE_MINUTE_IN_MILLIS));

			    return afterAddingMins;
			}

	/**
	 * Parses "hh:mm a, dd MMM" text, adds minutes and formats it with the same pattern; "11:50 PM,
	 * 31 Dec" plus 20 gives "12:10 AM, 01 Jan". Unparseable text returns null.
	 */
	public static String addMinutesToDateandTime(String enddatetime,int minutes)
	{
		String finaldateandtime =null;
		
		try {
			String strDate= enddatetime;
			
			/* Date after adding the minutes to the given date */
			SimpleDateFormat format = new SimpleDateFormat("hh:mm a, dd MMM");
			// The pattern has no year, so SimpleDateFormat fills in 1970; date rollover follows
			// that year, so "11:50 PM, 28 Feb" plus 20 gives "12:10 AM, 01 Mar".
			Date date1 = format.parse(strDate);
			
			Calendar calendar = Calendar.getInstance();
			
			TimeZone tz = calendar.getTimeZone();
			SimpleDateFormat postFormater = new SimpleDateFormat("hh:mm a, dd MMM");
			postFormater.setTimeZone(TimeZone.getDefault());
			String newDateStr = null;
			
			
			calendar.setTime(date1);
			calendar.add(Calendar.MINUTE, minutes);
			
			newDateStr = postFormater.format(calendar.getTime());
			finaldateandtime =newDateStr;
			
		}catch (ParseException e) {
			e.printStackTrace();
		}
		return finaldateandtime;
	}
	
	/**
	 * Parses and reformats with the same pattern, normalizing the text: the lenient parse turns
	 * "9:5 PM, 3 Jan" into "09:05 PM, 03 Jan" and rolls "32 Jan" into "01 Feb".
	 */
	public static String addMinutesToDateandTimeNew(String enddatetime)
	{
		String finaldateandtime =null;
		
		try {
			String strDate= enddatetime;
			
			/* Reformat the given date */
			SimpleDateFormat format = new SimpleDateFormat("hh:mm a, dd MMM");
			Date date1 = format.parse(strDate);
			
			Calendar calendar = Calendar.getInstance();
			
			TimeZone tz = calendar.getTimeZone();
			SimpleDateFormat postFormater = new SimpleDateFormat("hh:mm a, dd MMM");
			postFormater.setTimeZone(TimeZone.getDefault());
			String newDateStr = null;
			
			
			calendar.setTime(date1);
			
			newDateStr = postFormater.format(calendar.getTime());
			finaldateandtime =newDateStr;
			
		}catch (ParseException e) {
			e.printStackTrace();
		}
		return finaldateandtime;
	}


    /**
     * Same output as byteArrayToHexString1: uppercase hex digits with no separator inside
     * brackets, so {0x0A, 0xFF} gives "[0AFF]".
     */
    public static String byteArrayToHexStringScanList(byte[] bytes) {
        StringBuffer s = new StringBuffer();
        s.append('[');
        boolean delimit = true;
        for (byte b : bytes) {
            if (!delimit) {
                s.append("");
            }
            s.append(HEXES.charAt((b & 0xF0) >> 4));
            s.append(HEXES.charAt((b & 0x0F)));
            delimit = false;
        }
        s.append(']');
        return s.toString();
    }



    /**
     * Returns the unsigned value 0 to 255 of a byte: -2 gives 254.
     */
    private static short convertNegativeByteToPositiveShort(byte octet) {
	        if (octet < 0) {
	            return (short) (octet & 0xff);
	        }
	 
	        return octet;
	    }
	 
	    /**
	     * Interprets the 24-bit value as negative when bit 0x400000 is set and returns it
	     * unchanged otherwise.
	     */
	    private static int getTwosComplimentOfNegativeMantissa(int mantissa) {
	        if ((mantissa & GET_BIT24) != 0){
	            // Inverts within 24 bits, adds one and negates: 0xFFFFFE gives 1 + 1 = 2, so -2 is
	            // returned.
	            return  ((~mantissa & 0x00FFFFFF) + 1) * -1;
	        }
	 
	        return mantissa;

    }}
