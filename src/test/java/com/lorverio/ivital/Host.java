package com.lorverio.ivital;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.ble.BluetoothLeBaseService;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/**
 * What the device and the world give the app under Robolectric (its servers, bound services, a new
 * process, device bytes), and the shared steps of the tests that start from HomeActivity.
 */
public final class Host {

    private Host() {
    }

    /** Starts the stand-in server (stubs/server) once, on the port of the app's server setting. */
    public static synchronized void startServers() throws Exception {
        int port = URI.create(System.getProperty("ivital.server", "http://127.0.0.1:8080/")).getPort();
        try {
            StandInServer.start(port, Paths.get("stubs/server/data.json"));
        } catch (BindException alreadyRunning) {
            // started by an earlier test class, or by the README's start command
        }
    }

    /**
     * Robolectric doesn't create a bound service: as Android does, create each of the BLE
     * services of the manifest (those the app binds) and hand on its binder.
     */
    @SuppressWarnings("unchecked")
    public static void bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (!info.name.startsWith("com.lorverio.ivital.ble.")) {
                continue;
            }
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, type), Robolectric.setupService(type).onBind(intent));
        }
    }

    /**
     * Robolectric gives each test a new Application, as a new process would have, but keeps static
     * state and threads. An earlier test's background tasks are let finish (up to 2 s) and what they
     * posted runs now, not amid this test after its own set-up; the app's preference manager (it
     * would read an earlier test's file) and BLE controller (it would report to an earlier test's
     * HomeActivity) start afresh, no alarm beep has played, the scanner service has no context
     * handed on, and FileProvider forgets the roots it read of earlier storage.
     */
    public static void newProcess() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100 && tasks.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Field single : new Field[]{SharedPreferenceManager.class.getDeclaredField("INSTANCE"),
                BleController.class.getDeclaredField("mBleController"), HomeActivity.class.getDeclaredField("mPlayer2"),
                ForegroundScanService.class.getDeclaredField("mContext")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The home screen as the splash opens it (servers up, services bound, sounds playable). */
    public static HomeActivity openHome() throws Exception {
        // Robolectric plays no media: every source (the alarm beep, the ring tone) counts as a playable clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        startServers();
        bindServices();
        Intent splash = new Intent(); // the patient extras SplashScreenActivity hands on
        for (String key : new String[]{"patname", "patdob", "patid", "gen", "patdate", "patuhid", "bedno"}) {
            splash.putExtra(key, Injection.getSharedPreference().getString(key));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /** The app's preferences as registering this patient leaves them (patdob: epoch seconds). */
    public static SharedPreferenceManager registered(String mr, String name, String patdob) {
        SharedPreferenceManager p = Injection.getSharedPreference();
        p.put("patreg", true);
        p.put("patid", mr);
        p.put("patname", name);
        p.put("patdob", patdob);
        return p;
    }

    /** HomeActivity of a registered patient of stubs/server/data.json (dob yyyy-MM-dd, gender 1). */
    public static HomeActivity home(String mr, String name, String dob) throws Exception {
        registered(mr, name, String.valueOf(LocalDate.parse(dob).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()))
                .put("gen", "1");
        return openHome();
    }

    /** HomeActivity of a registered patient under access code CODE1, remote monitoring on, with the account mail. */
    public static HomeActivity monitoredHome(String mr, String dob, String email) throws Exception {
        SharedPreferenceManager p = Injection.getSharedPreference();
        p.put("acode", "CODE1");
        p.put("remote_monitor", true);
        p.put("accountemail", email);
        return home(mr, "Pat", dob);
    }

    /** HomeActivity of patient MR1001 at bed 12, storage granted: where the file and record jobs start. */
    public static HomeActivity bedsideHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Injection.getSharedPreference().put("bedno", "12");
        return home("MR1001", "Asha Rao", "1990-03-07");
    }

    /** A notification of this characteristic with these bytes, as the device sends it. */
    public static void notify(Class<? extends BluetoothLeBaseService> service, UUID characteristic, int... values)
            throws Exception {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        Field callback = BluetoothLeBaseService.class.getDeclaredField("mGattCallback");
        callback.setAccessible(true);
        ((BluetoothGattCallback) callback.get(Robolectric.setupService(service))).onCharacteristicChanged(null,
                new BluetoothGattCharacteristic(characteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0), b);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Lets time run (up to 10 s) and the app's background tasks work until the condition holds; false if it never does. */
    public static boolean await(Check done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.holds()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the app's background tasks work this long while the clock stands still: for what must not happen. */
    public static void runFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The shown dialog whose message contains text, waited for; null if none shows. */
    public static AlertDialog dialog(String text) throws Exception {
        AlertDialog[] found = {null};
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = d.findViewById(android.R.id.message);
                if (d.isShowing() && m != null && m.getText().toString().contains(text)) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next screen of the given class that from starts, waited for (for a result or not). */
    public static ShadowActivity.IntentForResult started(Activity from, Class<?> screen) throws Exception {
        ShadowActivity.IntentForResult[] found = {null};
        await(() -> {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                Intent i = r.intent;
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = r;
            }
            return found[0] != null;
        });
        if (found[0] == null) throw new AssertionError(screen.getSimpleName() + " not started");
        return found[0];
    }

    /** The next screen the activity started, past HomeActivity's permission requests; null if none. */
    public static Intent next(Activity a) {
        Intent i;
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
    }

    /** The list's row at this position, once laid out on a 1000 x 1000 screen. */
    public static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What the stand-in server keeps (GET /_store). */
    public static String store() throws Exception {
        return read("_store");
    }

    /** The SMS the stand-in server was given to send (GET /_sent). */
    public static String sent() throws Exception {
        return read("_sent");
    }

    private static String read(String route) throws Exception {
        try (InputStream in = new URL(Constant.server + route).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
