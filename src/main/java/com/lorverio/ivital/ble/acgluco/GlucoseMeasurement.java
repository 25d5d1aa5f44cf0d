package com.lorverio.ivital.ble.acgluco;

import com.welie.blessed.BluetoothBytesParser;

import java.io.Serializable;
import java.util.Date;

import static com.welie.blessed.BluetoothBytesParser.FORMAT_SFLOAT;
import static com.welie.blessed.BluetoothBytesParser.FORMAT_SINT16;
import static com.welie.blessed.BluetoothBytesParser.FORMAT_UINT16;
import static com.welie.blessed.BluetoothBytesParser.FORMAT_UINT8;

/**
 * One reading of the standard Glucose Measurement characteristic (0x2A18): flags, sequence number,
 * base time, then the time offset in minutes and the concentration (SFLOAT) when the flags say so.
 * A concentration sent in kg/L is given in mg/dL, one in mol/L in mmol/L.
 */
public class GlucoseMeasurement implements Serializable {

    private static final long serialVersionUID = 1L;

    public float value;
    public GlucoseMeasurementUnit unit;
    public Date timestamp;
    public int sequenceNumber;

    /**
     * @return null when the bytes hold no concentration or are too short for their flags.
     */
    public static GlucoseMeasurement fromBytes(byte[] bytes) {
        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(bytes);
            int flags = parser.getIntValue(FORMAT_UINT8);
            if ((flags & 0x02) == 0) return null;
            GlucoseMeasurement m = new GlucoseMeasurement();
            m.sequenceNumber = parser.getIntValue(FORMAT_UINT16);
            Date base = parser.getDateTime();
            if ((flags & 0x01) != 0) {
                int minutes = parser.getIntValue(FORMAT_SINT16);
                base = new Date(base.getTime() + minutes * 60000L);
            }
            m.timestamp = base;
            double concentration = parser.getFloatValue(FORMAT_SFLOAT);
            if ((flags & 0x04) == 0) {
                m.unit = GlucoseMeasurementUnit.MiligramPerDeciliter;
                m.value = (float) (concentration * 100000);
            } else {
                m.unit = GlucoseMeasurementUnit.MmolPerLiter;
                m.value = (float) (concentration * 1000);
            }
            return m;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
