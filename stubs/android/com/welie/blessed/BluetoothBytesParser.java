// Stand-in for blessed's BluetoothBytesParser: reads little-endian integers, IEEE-11073 SFLOAT/FLOAT and date-times from a BLE value.
package com.welie.blessed;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Calendar;
import java.util.Date;

public class BluetoothBytesParser {

    public static final int FORMAT_UINT8 = BluetoothGattCharacteristic.FORMAT_UINT8;
    public static final int FORMAT_UINT16 = BluetoothGattCharacteristic.FORMAT_UINT16;
    public static final int FORMAT_UINT32 = BluetoothGattCharacteristic.FORMAT_UINT32;
    public static final int FORMAT_SINT8 = BluetoothGattCharacteristic.FORMAT_SINT8;
    public static final int FORMAT_SINT16 = BluetoothGattCharacteristic.FORMAT_SINT16;
    public static final int FORMAT_SINT32 = BluetoothGattCharacteristic.FORMAT_SINT32;
    public static final int FORMAT_SFLOAT = BluetoothGattCharacteristic.FORMAT_SFLOAT;
    public static final int FORMAT_FLOAT = BluetoothGattCharacteristic.FORMAT_FLOAT;

    private final byte[] value;
    private int offset;

    /**
     * Every read here is little-endian. blessed's parser can also be given a byte order, and it is
     * little-endian by default.
     */
    public BluetoothBytesParser(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** Reads an integer of the format (FORMAT_UINT8 … FORMAT_SINT32) at the offset and moves past it. */
    public Integer getIntValue(int formatType) {
        int size = formatType & 0xF;
        long raw = readUnsigned(size);
        boolean signed = (formatType & 0xF0) == 0x20;
        if (signed && (raw & (1L << (size * 8 - 1))) != 0) {
            raw -= 1L << (size * 8);
        }
        return (int) raw;
    }

    /** Reads a FORMAT_SFLOAT (2 bytes) or FORMAT_FLOAT (4 bytes) value and moves past it; reserved values give NaN or infinity. */
    public Float getFloatValue(int formatType) {
        if (formatType == FORMAT_SFLOAT) {
            int raw = (int) readUnsigned(2);
            int mantissa = raw & 0x0FFF;
            int exponent = raw >> 12;
            if (mantissa == 0x07FE) return Float.POSITIVE_INFINITY;
            if (mantissa == 0x0802) return Float.NEGATIVE_INFINITY;
            if (mantissa >= 0x07FF && mantissa <= 0x0801) return Float.NaN;
            return (float) (signExtend(mantissa, 12) * Math.pow(10, signExtend(exponent, 4)));
        }
        if (formatType == FORMAT_FLOAT) {
            long raw = readUnsigned(4);
            int mantissa = (int) (raw & 0xFFFFFF);
            int exponent = (int) (raw >> 24);
            if (mantissa == 0x7FFFFE) return Float.POSITIVE_INFINITY;
            if (mantissa == 0x800002) return Float.NEGATIVE_INFINITY;
            if (mantissa >= 0x7FFFFF && mantissa <= 0x800001) return Float.NaN;
            return (float) (signExtend(mantissa, 24) * Math.pow(10, signExtend(exponent, 8)));
        }
        throw new IllegalArgumentException("not a float format: " + formatType);
    }

    /** Reads a 7-byte Date Time (year uint16, month, day, hours, minutes, seconds) in local time and moves past it. */
    public Date getDateTime() {
        int year = getIntValue(FORMAT_UINT16);
        int month = getIntValue(FORMAT_UINT8);
        int day = getIntValue(FORMAT_UINT8);
        int hours = getIntValue(FORMAT_UINT8);
        int minutes = getIntValue(FORMAT_UINT8);
        int seconds = getIntValue(FORMAT_UINT8);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hours, minutes, seconds);
        return calendar.getTime();
    }

    private long readUnsigned(int size) {
        if (offset + size > value.length) {
            throw new IllegalArgumentException("value too short: need " + (offset + size) + " bytes, have " + value.length);
        }
        long result = 0;
        for (int i = size - 1; i >= 0; i--) {
            result = (result << 8) | (value[offset + i] & 0xFF);
        }
        offset += size;
        return result;
    }

    private static int signExtend(int value, int bits) {
        int shift = 32 - bits;
        return (value << shift) >> shift;
    }
}
