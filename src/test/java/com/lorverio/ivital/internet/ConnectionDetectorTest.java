/*
 * Sets the active network on the shadow ConnectivityManager and checks isConnectingToInternet in
 * three cases. A connected Wi-Fi network counts, a mobile network still connecting does not, and
 * no active network does not. The detector is built once and asked again after each change, so it
 * reads the current network on every call.
 */
package com.lorverio.ivital.internet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDetectorTest {

    @Test
    public void onlyAConnectedActiveNetworkCounts() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectionDetector cd = new ConnectionDetector(context);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(cd.isConnectingToInternet());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(cd.isConnectingToInternet());

        // A null active network must give false rather than an exception.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(cd.isConnectingToInternet());
    }
}
