/*
 * Checks that location, vital readings and sensor registration each reach the test server, by
 * reading back what it stored through Host.store(). Each test starts from the registered patient
 * P5 with access code CODE5 and opens HomeActivity. It then feeds in a position, BLE bytes or a
 * broadcast, and polls the store's "kept", "documents" or "channels" sections until a matching
 * entry appears. Polling is needed because the app's requests complete while the test waits, and
 * the main looper runs only when idled.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lorverio.ivital.ble.BluetoothLeBGMService;
import com.lorverio.ivital.ble.BluetoothLeBPService;
import com.lorverio.ivital.ble.BluetoothLeSpoService;
import com.lorverio.ivital.ble.BluetoothLetempService;
import com.lorverio.ivital.ble.UartConstant;
import com.lorverio.ivital.data.Const;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import java.time.Duration;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Location upload, vital readings published to the cloud, sensor registration: each reaches the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Preference manager returned by Host.registered; tests add entries to it to steer each upload
     * path.
     */
    private SharedPreferenceManager pref;

    @Before
    public void registeredUnderAccessCode() throws Exception {
        Host.newProcess();
        pref = Host.registered("P5", "Asha", "1267747200");
        pref.put("acode", "CODE5");
    }

    /** The latest entry of this stand-in list that matches, waiting (the clock stands still) for the app's request. */
    private static JSONObject latest(String list, Predicate<JSONObject> match) throws Exception {
        // Up to 100 passes of about 100 ms each, so roughly ten seconds of real time before giving
        // up with null.
        for (int i = 0; i < 100; i++) {
            JSONArray all = new JSONObject(Host.store()).getJSONArray(list);
            // Walks backwards so that the newest match wins when several requests stored similar
            // entries.
            for (int k = all.length() - 1; k >= 0; k--) {
                if (match.test(all.getJSONObject(k))) return all.getJSONObject(k);
            }
            // Idling lets the app's main-thread callbacks run between reads, since nothing else
            // drives the looper here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return null;
    }

    /** The latest record of this kind the stand-in kept with key = value. */
    private static JSONObject kept(String kind, String key, String value) throws Exception {
        // optString tolerates a missing field, so entries without kind or key fail the match
        // instead of throwing.
        return latest("kept", e -> kind.equals(e.optString("kind")) && value.equals(e.optString(key)));
    }

    /** The latest document the stand-in keeps whose field holds this text. */
    private static JSONObject document(String field, String text) throws Exception {
        // Substring match, so a field may hold more text than the probe; the glucose probe
        // "'mmol_value':'5.5'" relies on this.
        return latest("documents", d -> d.optJSONObject("fields").optString(field).contains(text));
    }

    /** The device knows where it is. */
    private void located() {
        // Grants both location permissions, enables GPS and sets a last known position whose
        // coordinates the location test expects back as strings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void locationIsPublishedTenSecondsAfterOpening() throws Exception {
        located();
        Host.openHome();
        // Ten seconds of looper time let the delayed location upload run; sleeping in real time
        // would not advance this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        JSONObject location = kept("location", "pid", "P5");
        assertNotNull("the location reached the server", location);
        assertEquals("CODE5", location.getString("code"));
        assertEquals("12.9716", location.getString("lat"));
        // The server stores the coordinates as strings under lat and longt, next to the code taken
        // from the acode preference.
        assertEquals("77.5946", location.getString("longt"));
    }

    @Test
    public void oximeterAndFeverWatchReadingsArePublished() throws Exception {
        Host.openHome();
        Host.notify(BluetoothLeSpoService.class, Const.UUID_CHARACTER_RECEIVE, 0xFE, 96, 84, 0, 2, 5, 36, 5, 18, 0, 0, 0, 0);

        // Matched on o2 96, the oximeter packet's SpO2, and then checked for the patient and the
        // 84 pulse.
        JSONObject vitals = kept("vitals", "o2", "96");
        assertNotNull("PublishtoServer reached the server", vitals);
        assertEquals("P5", vitals.getString("patientID"));
        assertEquals("84", vitals.getString("bpm"));
        JSONObject channels = new JSONObject(Host.store()).getJSONObject("channels");
        // Re-reads the store up to 50 times, 100 ms apart, until the hub data channel for code5
        // exists.
        for (int i = 0; i < 50 && !channels.has("receive_hub_data_code5"); i++, channels = new JSONObject(Host.store()).getJSONObject("channels")) {
            Thread.sleep(100);
        }
        assertEquals("published on the hub data channel", "96",
                channels.getJSONArray("receive_hub_data_code5").getJSONObject(0).getJSONObject("message").getString("o2"));

        // Set only now, so the oximeter part above ran with remote monitoring off.
        pref.put("remote_monitor", true); // FeverWatch readings go to the cloud only under remote monitoring
        Host.notify(BluetoothLetempService.class, UartConstant.HT_MEASUREMENT_CHARACTERISTIC_UUID, 0x00, 0x6C, 0x0E, 0x00, 0xFE);
        JSONObject reading = kept("reading", "acode", "CODE5");
        assertNotNull("PublishtoCloud reached the server", reading);
        assertEquals("P5", reading.getString("pid"));
    }

    @Test
    public void bloodPressureAndGlucoseReachTheRecordWithTheSessionToken() throws Exception {
        // Both documents must carry this token, which shows the uploads use the stored session
        // token.
        pref.put("token", "session-P5"); // as the login leaves it; remote monitoring stays off
        Host.openHome();
        Host.notify(BluetoothLeBPService.class, Const.UUID_CHARACTER_RECEIVE, 0x03, 0x80, 0x00, 84, 0, 72); // 128/84
        assertEquals("session-P5", document("bp_systolic", "128").getString("token"));
        Host.notify(BluetoothLeBGMService.class, Const.UUID_CHARACTER_RECEIVE, 0x04, 99, 0); // 99 mg/dL: 5.5 mmol/L
        // The glucose reading is saved through the dialog that the reading opens; its document is
        // looked up after this click.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        assertEquals("session-P5", document("glucometer", "'mmol_value':'5.5'").getString("token"));
    }

    @Test
    public void connectedOximeterIsRegisteredAsSensor() throws Exception {
        // The address is stored with colons; the registration record must hold it as AABBCCDDEE05,
        // with them removed.
        pref.put("SPOConnectedBackgroundAddress", "AA:BB:CC:DD:EE:05");
        // P6 differs from the registered P5, which shows that the registration and the following
        // location take this preference.
        pref.put("patid", "P6");
        located();
        Host.openHome();
        // The explicit package limits delivery of the connect broadcast to this app's receivers.
        app.sendBroadcast(new Intent(BluetoothLeSpoService.ACTION_GATT_CONNECTED).setPackage(app.getPackageName())); // as the service does on connecting
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject sensor = kept("sensor", "mac", "AABBCCDDEE05");
        assertNotNull("the sensor registration reached the server", sensor);
        assertEquals("P6", sensor.getString("pid"));
        assertEquals("CODE5", sensor.getString("c_code"));
        assertEquals("1", sensor.getString("ctype"));
        // Waits up to 20 × 50 ms for the toast that shows the server's answer.
        for (int i = 0; i < 20 && ShadowToast.getLatestToast() == null; i++) Thread.sleep(50);
        assertEquals("the server's answer shown", "Sensor registered", ShadowToast.getTextOfLatestToast());
        // The looper has been idled only briefly since opening, so a P6 location found now came
        // with the registration and not from the ten-second timer.
        assertNotNull("the location follows (well before the one 10 s after opening)", kept("location", "pid", "P6"));
    }
}
