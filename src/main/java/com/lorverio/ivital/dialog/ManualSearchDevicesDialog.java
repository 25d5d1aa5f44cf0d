package com.lorverio.ivital.dialog;

import android.app.Activity;

/**
 * The device picker opened after an automatic scan has found devices but connected none. That
 * scan has already ended when it is shown, so show() leaves it idle; its search button starts a
 * new scan as in SearchDevicesDialog.
 */
public abstract class ManualSearchDevicesDialog extends SearchDevicesDialog {

    public ManualSearchDevicesDialog(Activity activity, DeviceListAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public void show() {
        super.show();
        setSearching(false);
    }
}
