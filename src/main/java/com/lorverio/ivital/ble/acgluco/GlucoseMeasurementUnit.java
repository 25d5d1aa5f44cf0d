package com.lorverio.ivital.ble.acgluco;

/**
 * Measurement units glucose meter.
 */
public enum GlucoseMeasurementUnit {
    /**
     * Values carry no conversion factor; the unit only tags how a reading is expressed.
     */
    MiligramPerDeciliter, // in mg/dl
    MmolPerLiter          // in mmol/l
}
