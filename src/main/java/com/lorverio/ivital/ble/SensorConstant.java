/*
 * Holds process-wide BLE state and protocol values as public static fields: mutable flags and
 * advertisement buffers that other code reads and writes, the UUIDs of the FFE0 service and its
 * FFE1/FFE2 characteristics, cached characteristic handles, single-byte acknowledgement and mode
 * codes, and string keys for intent extras and a local broadcast action. Nothing here enforces an
 * order of use, so any reader sees whatever value was last assigned, starting from the
 * initializers below.
 */
package com.lorverio.ivital.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Contains the BLE constants
 *
 */
public class SensorConstant {

	public static boolean isScanning = false;

	public static boolean isConnected = false;

	public static boolean isConnectedtrue = false;

	/**
	 * Starts null, so readers must check for null before indexing it until some code assigns an
	 * array.
	 */
	public static byte[] ADVERTISEMENT_DATA_BYTE = null;

	/**
	 * Starts as the text "EMPTY" rather than null, like the timestamp field below.
	 */
	public static String ADVERTISEMENT_DATA = "EMPTY";

	public static String ADVERTISEMENT_DATA_TIME_STAMP = "EMPTY";
	
	public static boolean isneedFahrenheit=false;

	/**
	 * A signed byte counter, so its range is -128 to 127 and incrementing it past 127 wraps to
	 * -128.
	 */
	public static byte NO_OF_ADVERTISEMENT = 0;

	/**
	 * This UUID is for characters of FFE1 UUID
	 */
	public final static UUID NOTIFY_LEVEL_CHARACTERISTIC = UUID
			.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	/**
	 * This UUID is for FFE0 service UUID
	 */
	public final static UUID FFE0_SERVICE = UUID
			.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

	/**
	 * This UUID is for characters of FFE2 UUID
	 */
	public final static UUID WRITE_LEVEL_CHARACTERISTIC = UUID
			.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

	/**
	 * Null until assigned; nothing here ties this field, or mCharFFE2, to the UUID constants
	 * above.
	 */
	public static BluetoothGattCharacteristic mCharFFE1;

	public static BluetoothGattCharacteristic mCharFFE2;

	/**
	 * These codes are static but not final, so any code can overwrite them, and they are not
	 * compile-time constants usable as switch labels. Several share a value, for example 0x14
	 * appears in six of them, so a single received byte cannot tell those apart without context.
	 */
	public static byte ACK_SUCCESS_CODE = 0x0E;

	public static byte ACK_ANOTHER_SUCCESS_CODE = 0x14;

	public static byte ACK_READ_SUCCESS_CODE = 0x50;

	public static byte ACK_SUCCESS_CODE_NEW = 0x0B;

	public static byte ACK_ANOTHER_SUCCESS_CODE_NEW = 0x11;

	public static byte ACK_READ_SUCCESS_CODE1 = 0x14;

	public static byte ACK_READ_SUCCESS_CODE1NEW = 0x11;

	/**
	 * The cast is required because 0x80 is 128, above the byte maximum of 127, so it is stored as
	 * -128; likewise 0x89 becomes -119 and 0xB7 becomes -73. Comparing these with an int read as 0
	 * to 255 only matches if that int is masked or cast back to byte.
	 */
	public static byte ACK_READ_SUCCESS_CODE2 = (byte) 0x80;

	public static byte ACK_READ_SUCCESS_CODE2NEW = (byte) 0x80;

	public static byte ACK_READ_SUCCESS_CODE3 = (byte) 0x89;

	public static byte ACK_READ_SUCCESS_CODE3NEW = (byte) 0xB7;

	public static byte RESET_ACK_VALUE1 = 0x14;

	public static byte RESET_ACK_VALUE2 = 0x27;

	public static byte ENABLE_OFFLINE_MODE_SUCCESS_CODE1 = 0x14;

	public static byte ENABLE_OFFLINE_MODE_SUCCESS_CODE2 = 0x05;

	public static byte ENABLE_OFFLINE_MODE_SUCCESS_CODE3 = 0x01;

	public static byte DATA_MODE = 0x00;

	public static byte Disable_ACK_VALUE1 = 0x14;

	public static byte Disable_ACK_VALUE2 = 0x05;

	public static byte Disable_ACK_VALUE3 = 0x00;

	/**
	 * Keys for intent extras; EXTRA_DATA and EXTRA_DATA_UUID carry the same strings as the fields
	 * of the same name in UartConstant, so either constant reads the other's extras.
	 */
	public final static String EXTRA_ALERT_ONE_DEGREE_MESSAGE = "com.lorverio.fevermonitor.fevermonitor.EXTRA_ALERT_ONE_DEGREE_MESSAGE";

	public final static String EXTRA_DEVICE_NAME = "com.lorverio.fevermonitor.fevermonitor.EXTRA_DEVICE_NAME";

	public final static String EXTRA_BATTERY_LEVEL = "com.lorverio.fevermonitor.fevermonitor.EXTRA_BATTERY_LEVEL";

	public final static String EXTRA_CONNECTION_STATUS = "com.lorverio.fevermonitor.fevermonitor.EXTRA_CONNECTION_STATUS";

	public final static String EXTRA_SIGNAL_STRENGTH = "com.lorverio.fevermonitor.fevermonitor.EXTRA_SIGNAL_STRENGTH";

	public static final String EXTRA_ALERT_NOTIFY_STATUS = "com.lorverio.fevermonitor.fevermonitor.EXTRA_ALERT_NOTIFY_STATUS";

	public final static String EXTRA_TEMPERATURE_LEVEL = "com.lorverio.fevermonitor.fevermonitor.EXTRA_TEMPERATURE_LEVEL";

	public final static String EXTRA_DATA = "com.lorverio.fevermonitor.fevermonitor.EXTRA_DATA";

	public final static String EXTRA_DATA_UUID = "com.lorverio.fevermonitor.fevermonitor.EXTRA_DATA_UUID";

	public static final String EXTRA_HOME_SCREEN_TEXT_ALERT = "com.lorverio.fevermonitor.fevermonitor.EXTRA_HOME_SCREEN_TEXT_ALERT";

	public static final String EXTRA_HOME_SCREEN_TEXT_COLOR_CODE = "com.lorverio.fevermonitor.fevermonitor.EXTRA_HOME_SCREEN_TEXT_COLOR_CODE";

	public static final String EXTRA_HIGH_TEMPERATURE_REACH_GCM_PUSH = "com.lorverio.fevermonitor.fevermonitor.EXTRA_HIGH_TEMPERATURE_REACH_GCM_PUSH";

	public static final String EXTRA_HOME_REACHED_THRESHOLD_ALERT_WITH_ALARM = "com.lorverio.fevermonitor.fevermonitor.EXTRA_HOME_REACHED_THRESHOLD_ALERT_WITH_ALARM";

	public static final String EXTRA_OFFLINE_DATA_STATUS = "com.lorverio.fevermonitor.fevermonitor.EXTRA_OFFLINE_DATA_STATUS";

	public static final String EXTRA_OFFLINE_DATA_MESSAGE = "com.lorverio.fevermonitor.fevermonitor.EXTRA_OFFLINE_DATA_MESSAGE";

	/**
	 * This action uses a different prefix from the extra keys, so a receiver must register for
	 * exactly this string.
	 */
	public static final String ACTION_LOCAL_RECEIVER = "com.vgs.localreceiver";

	public static final String EXTRA_TOAST_MESSAGE = "com.lorverio.fevermonitor.fevermonitor.EXTRA_TOAST_MESSAGE";

	public static final String EXTRA_BEFORE_CONNECTING_STATUS = "com.lorverio.fevermonitor.fevermonitor.EXTRA_BEFORE_CONNECTING_STATUS";

}
