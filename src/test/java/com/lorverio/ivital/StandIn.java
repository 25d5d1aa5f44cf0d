package com.lorverio.ivital;

import java.net.BindException;
import java.net.URI;
import java.nio.file.Paths;

import standin.StandInServer;

/** Starts the stand-in server (stubs/server) once, on the port of the app's server setting. */
public final class StandIn {

    private StandIn() {
    }

    public static synchronized void start() throws Exception {
        int port = URI.create(System.getProperty("ivital.server", "http://127.0.0.1:8080/")).getPort();
        try {
            StandInServer.start(port, Paths.get("stubs/server/data.json"));
        } catch (BindException alreadyRunning) {
            // started by an earlier test class, or by the README's start command
        }
    }
}
