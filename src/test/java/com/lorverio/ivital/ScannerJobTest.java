/*
 * Runs ForegroundScanService the way the system restarts it, with a null intent and no prior setup
 * call, beside an open HomeActivity. The first test checks four behaviours: one ACTION_FOUND
 * receiver is registered, a found device reaches HomeActivity's static device lists, a pleth frame
 * is published to the hub channel of the access code, and a STOP_SERVICE_ACTION intent unregisters
 * the receiver and starts no further service. The second test stops the service after five seconds
 * and checks that no discovery runs afterwards.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.lorverio.ivital.storage.SharedPreferenceManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The background scanner service that HomeActivity starts for a saved oximeter. */
@RunWith(RobolectricTestRunner.class)
public class ScannerJobTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void restartedByTheSystemItListsAFeverWatchPublishesThePlethWaveAndStopsFromItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The birth date is left empty here; only the id and access code matter to the scanner.
        SharedPreferenceManager pref = Host.registered("P7", "Ravi", "");
        pref.put("acode", "CODE7");
        Host.openHome(); // which the scanner runs beside
        // a sticky restart: no createIntent before, and a null intent
        ServiceController<ForegroundScanService> scanner = Robolectric.buildService(ForegroundScanService.class).create();
        // startId 1; the stop below uses startId 2.
        scanner.get().onStartCommand(null, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28)); // discovery starts, and reruns twice
        // Exactly one receiver after the reruns, so rerunning discovery does not register the
        // receiver again.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).size());

        BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        shadowOf(watch).setName("LORVERIO FEVERWATCH");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, watch));
        shadowOf(Looper.getMainLooper()).idle();
        // remove returns true only if the service added the watch. Removing it, and the matching
        // value entry below, leaves the static lists as they were for later tests.
        assertTrue(HomeActivity.mBtDevices.remove(watch));
        HomeActivity.mBtDevicesValues.remove("false/0");

        // The frame holds the bytes 0 to 19, apart from the two marker bytes set next.
        byte[] wave = new byte[20];
        for (int i = 0; i < wave.length; i++) wave[i] = (byte) i;
        wave[2] = 0x23; // the "2396" marker of a pleth frame
        wave[3] = (byte) 0x96;
        app.sendBroadcast(new Intent("com.lorverio.bluetooth.le.ACTION_PULSE_DATA_AVAILABLE")
                .putExtra("com.lorverio.bluetooth.le.EXTRA_PGRAPH_DATA", wave));
        shadowOf(Looper.getMainLooper()).idle();
        // The channel name is "receive_hub_data_" plus the lowercased access code. Publishing
        // happens off the main looper, so the test waits until it appears.
        assertTrue(Host.await(() -> new JSONObject(Host.store()).getJSONObject("channels").has("receive_hub_data_code7")));
        // Because wave[i] equals i outside the marker, the expected 6,8,10,12,14,16,18 are the
        // bytes at indices 6, 8, ..., 18 of the frame.
        assertEquals("6,8,10,12,14,16,18", new JSONObject(Host.store()).getJSONObject("channels")
                .getJSONArray("receive_hub_data_code7").getJSONObject(0).getJSONObject("message").getString("plethysmograph"));

        // Cleared so that a service start caused by stopping would be the only entry left.
        shadowOf(app).clearStartedServices();
        scanner.get().onStartCommand(new Intent("STOP_SERVICE_ACTION"), 0, 2); // the notification's Stop
        scanner.destroy();
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
    }

    @Test
    public void stoppedBeforeItsFirstScanItNeverScans() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.registered("P7", "Ravi", "").put("acode", "CODE7");
        Host.openHome();
        ServiceController<ForegroundScanService> scanner = Robolectric.buildService(ForegroundScanService.class).create();
        scanner.get().onStartCommand(null, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        scanner.get().onStartCommand(new Intent("STOP_SERVICE_ACTION"), 0, 2);
        scanner.destroy();
        // Thirty more seconds pass the point where discovery would otherwise have started or
        // rerun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
    }
}
