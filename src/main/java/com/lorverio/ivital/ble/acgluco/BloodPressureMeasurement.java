package com.lorverio.ivital.ble.acgluco;

import com.welie.blessed.BluetoothBytesParser;

import java.io.Serializable;
import java.util.Date;

import static com.welie.blessed.BluetoothBytesParser.FORMAT_SFLOAT;
import static com.welie.blessed.BluetoothBytesParser.FORMAT_UINT8;

/**
 * One reading of the standard Blood Pressure Measurement characteristic (0x2A35): flags, then
 * systolic, diastolic and mean arterial pressure as SFLOAT, then, when the flags say so, a date
 * and time and the pulse rate (SFLOAT). Values are kept in the unit the monitor sends (isMMHG).
 * A reading without a date gets the time it arrived; one without a pulse rate has pulseRate 0.
 */
public class BloodPressureMeasurement implements Serializable {

    private static final long serialVersionUID = 1L;

    public float systolic;
    public float diastolic;
    public float meanArterialPressure;
    public float pulseRate;
    public boolean isMMHG;
    public Date timestamp;

    /**
     * @return null when the bytes are too short for the fields their flags announce.
     */
    public static BloodPressureMeasurement fromBytes(byte[] value) {
        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(value);
            BloodPressureMeasurement m = new BloodPressureMeasurement();
            int flags = parser.getIntValue(FORMAT_UINT8);
            m.isMMHG = (flags & 0x01) == 0;
            m.systolic = parser.getFloatValue(FORMAT_SFLOAT);
            m.diastolic = parser.getFloatValue(FORMAT_SFLOAT);
            m.meanArterialPressure = parser.getFloatValue(FORMAT_SFLOAT);
            m.timestamp = (flags & 0x02) != 0 ? parser.getDateTime() : new Date();
            if ((flags & 0x04) != 0) {
                m.pulseRate = parser.getFloatValue(FORMAT_SFLOAT);
            }
            return m;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
