/*
 * Holds shared BLE state and request builders for the standard Health Thermometer and Battery
 * services. Standard GATT UUIDs sit beside mutable public static fields for the chosen interval,
 * screen and click flags, block counters, signal strength and the last record. getIntervalData
 * turns a numeric interval string into a fixed four-byte value from one of the per-interval
 * helpers, and getReadCommandRequest builds a 20-byte request whose fourth byte selects a block.
 * Each builder allocates a new array per call, so a caller may change the result without affecting
 * later calls.
 */
package com.lorverio.ivital.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Contains the BLE constants used for BLE connection and for doing of
 * operations
 * 
 */
public class UartConstant {
	
	/**
	 * Initial values only; getIntervalData takes its interval as an argument and does not read
	 * this field or selectInterval.
	 */
	public static String selectItem = "5Mins";
	
	public static int selectInterval = 60;

	/**
	 * This UUID is for characters battery UUID
	 */	
	public final static UUID BATTERY_SERVICE = UUID.fromString(
			"0000180f-0000-1000-8000-00805f9b34fb");

	/**
	 * This UUID is for characters of Battery level UUID
	 */
	public final static UUID BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString(
			"00002a19-0000-1000-8000-00805f9b34fb");

	/**
	 * This UUID is for characters of HT measurement UUID
	 */
	public final static UUID HT_MEASUREMENT_CHARACTERISTIC_UUID = UUID
			.fromString("00002A1C-0000-1000-8000-00805f9b34fb");

	/**
	 * The standard Client Characteristic Configuration descriptor, which a client writes on a
	 * characteristic to turn its notifications or indications on.
	 */
	public final static UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * This UUID is for HT service UUID
	 */
	public final static UUID HT_SERVICE_UUID = UUID
			.fromString("00001809-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Both characteristic handles stay null until some code assigns them.
	 */
	public static BluetoothGattCharacteristic mBatteryCharacteritsic;

	public static BluetoothGattCharacteristic mHTCharacteristic;
	
	public static boolean isScreenOff = false;
	
	public static boolean isSetEnable = false;
	
	public static boolean isSetDisable = false;
	
	public static boolean isClicked = false;
	
	public static String isConnectedText = "Click or Shake";
	
	/**
	 * Both block fields start at 1, the lowest block number that getReadCommandRequest maps to a
	 * non-zero request.
	 */
	public static int NUMBER_OF_BLOCK=1;
	
	public static int block=1;
	
	/**
	 * Stays 0 until assigned, so 0 cannot be told apart from "not yet measured".
	 */
	public static int rssis=0;

	public final static String ACTION_GATT_CONNECTED = "com.lorverio.fevermonitor.fevermonitor.ACTION_GATT_CONNECTED";

	public final static String ACTION_GATT_DISCONNECTED = "com.lorverio.fevermonitor.fevermonitor.ACTION_GATT_DISCONNECTED";

	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.lorverio.fevermonitor.fevermonitor.ACTION_GATT_SERVICES_DISCOVERED";

	public final static String ACTION_DATA_AVAILABLE = "com.lorverio.fevermonitor.fevermonitor.ACTION_DATA_AVAILABLE";

	public final static String EXTRA_DATA = "com.lorverio.fevermonitor.fevermonitor.EXTRA_DATA";

	public final static String EXTRA_DATA_UUID = "com.lorverio.fevermonitor.fevermonitor.EXTRA_DATA_UUID";

	public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.lorverio.fevermonitor.fevermonitor.DEVICE_DOES_NOT_SUPPORT_UART";

	public static final String ACTION_SIGNAL_STRENGHT = "com.lorverio.fevermonitor.fevermonitor.ACTION_SIGNAL_STRENGHT";

	/**
	 * Null until assigned, so readers must check before use.
	 */
	public static byte[] currentRecord = null;
	
	/**
	 * Maps an interval string to its four-byte value; there is no case for 1, so get1minsData is
	 * reached only by calling it directly.
	 */
	public static byte[] getIntervalData(String selectItem2) {
		// The argument must be plain decimal digits with an optional sign: "15" returns the
		// get15minsData bytes, "10" falls to the default and returns null, and null or text such
		// as "15Mins" throws NumberFormatException.
		switch (Integer.parseInt(selectItem2)) {
		case 5:
			return get5minsData();
		case 15:
			return get15minsData();
		case 30:
			return get30minsData();
		case 45:
			return get45minsData();
		case 60:
			return get60minsData();
		default:
			return null;
		}
	}
	
	/**
	 * Like each of the four-byte interval helpers, this builds a new array per call, with byte 0
	 * set to 0x00 and the other three bytes fixed.
	 */
	public static byte[] get60minsData()
	{
		byte[] bytes =  new byte[4];
		bytes[0] = (byte)0x00;
		bytes[1] = (byte)0x36;
		bytes[2] = (byte)0xEE;
		bytes[3] = (byte)0x80;
		return bytes;
	}
	
	public static byte[] get45minsData()
	{
		byte[] bytes =  new byte[4];
		bytes[0] = (byte)0x00;
		bytes[1] = (byte)0x29;
		bytes[2] = (byte)0x32;
		bytes[3] = (byte)0xE0;
		return bytes;
	}
	
	public static byte[] get30minsData()
	{
		byte[] bytes =  new byte[4];
		bytes[0] = (byte)0x00;
		bytes[1] = (byte)0x1B;
		bytes[2] = (byte)0x77;
		bytes[3] = (byte)0x40;
		return bytes;
	}
	
	public static byte[] get15minsData()
	{
		byte[] bytes =  new byte[4];
		bytes[0] = (byte)0x00;
		bytes[1] = (byte)0x0D;
		bytes[2] = (byte)0xBB;
		bytes[3] = (byte)0xA0;
		return bytes;
	}
	
	public static byte[] get5minsData()
	{
		byte[] bytes =  new byte[4];
		bytes[0] = (byte)0x00;
		bytes[1] = (byte)0x04;
		bytes[2] = (byte)0x93;
		bytes[3] = (byte)0xE0;
		return bytes;
	}
	
	/**
	 * Returns three bytes rather than four like the other interval helpers, so a caller that
	 * expects a four-byte field must handle the shorter length.
	 */
	public static byte[] get1minsData()
	{
		byte[] bytes =  new byte[3];
		bytes[0] = (byte)0x00;
		bytes[1] = (byte)0xEA;
		bytes[2] = (byte)0x60;
		return bytes;
	}
	
	/**
	 * Builds the read request for a block: 14 24 02 (block - 1).
	 * Unknown block numbers give an all-zero request.
	 */
	public static byte[] getReadCommandRequest(int date) {
		// Only bytes 0 to 3 are set below; bytes 4 to 19 keep Java's default of zero.
		byte[] bytes = new byte[20];
		bytes[0] = (byte)0x14;
		bytes[1] = (byte)0x24;
		bytes[2] = (byte)0x02;
		// For 1 to 56, each case sets byte 3 to the block number minus one: block 10 gives 0x09,
		// and block 56 gives 0x37.
		switch (date) {
		case 1:
			bytes[3] = (byte)0x00;  // 1 block
			break;
		case 2:
			bytes[3] = (byte)0x01;  // 2 block
			break;
		case 3:
			bytes[3] = (byte)0x02;  // 3 block
			break;
		case 4:
			bytes[3] = (byte)0x03;  // 4 block
			break;
		case 5:
			bytes[3] = (byte)0x04;  // 5 block
			break;
		case 6:
			bytes[3] = (byte)0x05;  // 6 block
			break;
		case 7:
			bytes[3] = (byte)0x06;  // 7 block
			break;
		case 8:
			bytes[3] = (byte)0x07;  // 8 block
			break;
		case 9:
			bytes[3] = (byte)0x08;  // 9 block
			break;
		case 10:
			bytes[3] = (byte)0x09;  // 10 block
			break;
		case 11:
			bytes[3] = (byte)0x0A;  // 11 block
			break;
		case 12:
			bytes[3] = (byte)0x0B;  // 12 block
			break;
		case 13:
			bytes[3] = (byte)0x0C;  // 13 block
			break;
		case 14:
			bytes[3] = (byte)0x0D;  // 14 block
			break;
		case 15:
			bytes[3] = (byte)0x0E;  // 15 block
			break;
		case 16:
			bytes[3] = (byte)0x0F;  // 16 block
			break;
		case 17:
			bytes[3] = (byte)0x10;  // 17 block
			break;
		case 18:
			bytes[3] = (byte)0x11;  // 18 block
			break;
		case 19:
			bytes[3] = (byte)0x12;  // 19 block
			break;
		case 20:
			bytes[3] = (byte)0x13;  // 20 block
			break;
		case 21:
			bytes[3] = (byte)0x14;  // 21 block
			break;
		case 22:
			bytes[3] = (byte)0x15;  // 22 block
			break;
		case 23:
			bytes[3] = (byte)0x16;  // 23 block
			break;
		case 24:
			bytes[3] = (byte)0x17;  // 24 block
			break;
		case 25:
			bytes[3] = (byte)0x18;  // 25 block
			break;
		case 26:
			bytes[3] = (byte)0x19;  // 26 block
			break;
		case 27:
			bytes[3] = (byte)0x1A;  // 27 block
			break;
		case 28:
			bytes[3] = (byte)0x1B;  // 28 block
			break;
		case 29:
			bytes[3] = (byte)0x1C;  // 29 block
			break;
		case 30:
			bytes[3] = (byte)0x1D;  // 30 block
			break;
		case 31:
			bytes[3] = (byte)0x1E;  // 31 block
			break;
		case 32:
			bytes[3] = (byte)0x1F;  // 32 block
			break;
		case 33:
			bytes[3] = (byte)0x20;  // 33 block
			break;
		case 34:
			bytes[3] = (byte)0x21;  // 34 block
			break;
		case 35:
			bytes[3] = (byte)0x22;  // 35 block
			break;
		case 36:
			bytes[3] = (byte)0x23;  // 36 block
			break;
		case 37:
			bytes[3] = (byte)0x24;  // 37 block
			break;
		case 38:
			bytes[3] = (byte)0x25;  // 38 block
			break;	
		case 39:
			bytes[3] = (byte)0x26;  // 39 block
			break;
		case 40:
			bytes[3] = (byte)0x27;  // 40 block
			break;
		case 41:													
			bytes[3] = (byte)0x28;  // 41 block
			break;
		case 42:
			bytes[3] = (byte)0x29;  // 42 block
			break;
		case 43:
			bytes[3] = (byte)0x2A;  // 43 block
			break;
		case 44:
			bytes[3] = (byte)0x2B;  // 44 block
			break;
		case 45:
			bytes[3] = (byte)0x2C;  // 45 block
			break;
		case 46:
			bytes[3] = (byte)0x2D;  // 46 block
			break;
		case 47:
			bytes[3] = (byte)0x2E;  // 47 block
			break;
		case 48:
			bytes[3] = (byte)0x2F;  // 48 block
			break;
		case 49:
			bytes[3] = (byte)0x30;  // 49 block
			break;	
		case 50:
			bytes[3] = (byte)0x31;  // 50 block
			break;
		case 51:
			bytes[3] = (byte)0x32;  // 51 block
			break;
		case 52:													
			bytes[3] = (byte)0x33;  // 52 block
			break;
		case 53:
			bytes[3] = (byte)0x34;  // 53 block
			break;
		case 54:
			bytes[3] = (byte)0x35;  // 54 block
			break;
		case 55:
			bytes[3] = (byte)0x36;  // 55 block
			break;
		case 56:
			bytes[3] = (byte)0x37;  // 56 block
			break;
		
		default:
			// The array is replaced rather than only byte 3 being cleared, so the 0x14 0x24 0x02
			// header is dropped too; a block number of 0 or 57 gives twenty zero bytes.
			bytes = new byte[20];
			break;
		}
		return bytes;
	}
	
}
