package com.lorverio.ivital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.net.BindException;
import java.net.URI;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the device and the world give the app under Robolectric: its servers and bound services. */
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
}
