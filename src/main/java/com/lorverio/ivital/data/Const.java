package com.lorverio.ivital.data;

import com.lorverio.ivital.ble.SensorConstant;

import java.util.UUID;

/**
 * UUIDs of the oximeter's data service: the FFE0 service with FFE1 (data the device sends) and
 * FFE2 (written to rename the device), the same UART layout as in SensorConstant.
 */
public class Const {

    public static final UUID UUID_SERVICE_DATA = SensorConstant.FFE0_SERVICE;

    public static final UUID UUID_CHARACTER_RECEIVE = SensorConstant.NOTIFY_LEVEL_CHARACTERISTIC;

    public static final UUID UUID_MODIFY_BT_NAME = SensorConstant.WRITE_LEVEL_CHARACTERISTIC;
}
