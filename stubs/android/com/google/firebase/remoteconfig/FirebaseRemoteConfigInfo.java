// Stand-in for Firebase Remote Config's info: the settings in use and when the last fetch succeeded.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings configSettings;
    private final long fetchTimeMillis;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings, long fetchTimeMillis) {
        this.configSettings = configSettings;
        this.fetchTimeMillis = fetchTimeMillis;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }

    /** -1 before the first fetch. */
    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }
}
