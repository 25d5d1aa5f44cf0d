package com.lorverio.ivital.ble.acgluco;

import android.content.Context;

/**
 * BluetoothHandler under the name AddDevice uses: hands on to the same shared handler.
 */
public final class BluetoothHandlerControl {

    private BluetoothHandlerControl() {
    }

    public static BluetoothHandler getInstance(Context context) {
        return BluetoothHandler.getInstance(context);
    }
}
