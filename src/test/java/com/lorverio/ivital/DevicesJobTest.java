/*
 * Covers the paired-device screen. One test puts a named and an unnamed bonded device in the
 * shadow Bluetooth adapter and lets a bedside home screen record the named monitor. It then lists
 * that monitor on the device screen and deletes it through a confirm dialog. The other test adds a
 * glucose meter through the pairing screen and checks that coming back from it reloads the list.
 * Both tests check the outcome in the list adapter and in the device table, read through
 * DataBaseAdapter.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.localrepository.DataBaseAdapter;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Paired-device management, from the drawer's "connected" entry. */
@RunWith(RobolectricTestRunner.class)
public class DevicesJobTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    /**
     * Hardware address of the bonded blood-pressure monitor. It is used both to create the shadow
     * device and to check the list row and the table.
     */
    private static final String OMRON = "00:5F:BF:11:22:33";

    @Test
    public void listsThePairedBpMonitorAndRemovesIt() throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Reading bonded devices and their names needs BLUETOOTH_CONNECT from API 31 on, so the
        // permission is granted before any device is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(bt).setEnabled(true);
        BluetoothDevice omron = bt.getRemoteDevice(OMRON);
        // This advertised name is set on the shadow only; the row checked below shows the app's
        // own label for the monitor instead.
        shadowOf(omron).setName("BLEsmart_00000116");
        BluetoothDevice unnamed = bt.getRemoteDevice("00:11:22:33:44:55"); // a bonded device may have no name
        // The set holds both devices, yet the list is empty after the one deletion, so the unnamed
        // device never forms a row.
        shadowOf(bt).setBondedDevices(new java.util.HashSet<>(java.util.Arrays.asList(omron, unnamed)));
        HomeActivity home = Host.bedsideHome(); // keeps the system's bonded monitor in its device table

        home.findViewById(R.id.connected_rel).performClick();
        Intent open = Host.next(home);
        assertEquals(DeviceMaintenance.class.getName(), open.getComponent().getClassName());
        DeviceMaintenance devices = Robolectric.buildActivity(DeviceMaintenance.class, open).setup().get();
        View row = Host.item(devices.findViewById(R.id.list_devices), 0);
        assertEquals("LORVERIO BP", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(OMRON, ((TextView) row.findViewById(R.id.device_id)).getText().toString());

        row.findViewById(R.id.rel_delete).performClick();
        // Confirming the dialog deletes the device, and idling the main looper lets the list
        // refresh before its count is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) devices.findViewById(R.id.list_devices)).getAdapter().getItemCount());
        // getdeviceexist returns 0 once the address is gone from the device table.
        assertEquals(0, new DataBaseAdapter(devices).open().getdeviceexist(OMRON));
    }

    @Test
    public void addDeviceShowsTheMetersPinPairingAndTheListReloadsOnReturn() {
        DeviceMaintenance devices = Robolectric.buildActivity(DeviceMaintenance.class).setup().get();
        devices.findViewById(R.id.btn_adddevice).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.btn_gluco).performClick();
        // The add screen is started for a result, and its type extra of 0 selects the glucose
        // meter.
        Intent add = shadowOf(devices).getNextStartedActivityForResult().intent;
        assertEquals(0, add.getIntExtra("type", -1));
        ActivityController<AddDevice> pairingScreen = Robolectric.buildActivity(AddDevice.class, add).setup();
        AddDevice pairing = pairingScreen.get();
        assertEquals("Accu-Check Instant", ((Toolbar) pairing.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, pairing.findViewById(R.id.rl_pinimage).getVisibility());
        // Both the pin-pairing image and its instruction text are shown for this meter type.
        assertEquals(pairing.getString(R.string.glucopinpairing),
                ((TextView) pairing.findViewById(R.id.tv_pintxt)).getText().toString());

        // the meter, once bonded, is kept as the home screen keeps it; back from pairing, the list shows it
        new DataBaseAdapter(devices).open().insertdevicemac("LORVERIO BGM", "00:60:19:AA:BB:CC", "18-12-2026", "1", "4");
        // Even a cancelled result triggers the reload, so the count reflects the row inserted
        // directly above.
        shadowOf(devices).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals(1, ((RecyclerView) devices.findViewById(R.id.list_devices)).getAdapter().getItemCount());
        pairingScreen.destroy(); // left with the location permission still asked for
    }
}
