/*
 * Shows SearchDevicesDialog and ManualSearchDevicesDialog over an empty device adapter, with
 * anonymous subclasses that count searches and record picked positions. The search button's
 * enabled state is followed through a scan cycle: disabled on show, enabled by stopSearch, then
 * disabled again by a click that reaches onSearchButtonClicked. The manual dialog is checked to
 * open with the button enabled.
 */
package com.lorverio.ivital.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.widget.Button;
import android.widget.ListView;

import com.lorverio.ivital.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchDevicesDialogTest {

    /**
     * Single-element arrays, so the anonymous dialog subclasses can write to them.
     */
    private final int[] picked = {-1};
    private final int[] searches = {0};

    @Test
    public void searchButtonAndPickReachTheOwnerAndStopSearchFreesTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceListAdapter adapter = new DeviceListAdapter(activity, new ArrayList<BluetoothDevice>());
        // The two overridden callbacks are the dialog's hooks to its owner, and the test plays
        // that owner.
        SearchDevicesDialog dialog = new SearchDevicesDialog(activity, adapter) {
            public void onSearchButtonClicked() { searches[0]++; }
            public void onClickDeviceItem(int position) { picked[0] = position; }
        };
        dialog.show();
        Button search = (Button) dialog.findViewById(R.id.btnSearchDevices);
        // shown while a scan starts: searching until the owner calls stopSearch
        assertFalse(search.isEnabled());
        dialog.stopSearch();
        assertTrue(search.isEnabled());
        search.performClick();
        assertEquals(1, searches[0]);
        assertFalse(search.isEnabled());
        ((ListView) dialog.findViewById(R.id.lvSearchDevices)).performItemClick(null, 2, 0);
        assertEquals(2, picked[0]);

        // the manual list opens after its scan ended, so it starts idle
        ManualSearchDevicesDialog manual = new ManualSearchDevicesDialog(activity, adapter) {
            public void onSearchButtonClicked() { searches[0]++; }
            public void onClickDeviceItem(int position) { picked[0] = position; }
        };
        manual.show();
        // Unlike the plain dialog, this one shows with the button already enabled.
        assertTrue(((Button) manual.findViewById(R.id.btnSearchDevices)).isEnabled());
    }
}
