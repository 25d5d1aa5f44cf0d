package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pubnub.api.Callback;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.Pubnub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The stand-in server answers the app's clients: PubNub of both generations and the OAuth-signed REST calls.
 * Robolectric, because the PubNub v4 client takes the Android platform path when android-all is on the class path.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    private static HttpServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, Paths.get("stubs/server/data.json"));
        port = server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static HttpResponse get(String path, boolean signed) throws Exception {
        HttpGet get = new HttpGet("http://127.0.0.1:" + port + "/" + path);
        if (signed) new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET").sign(get);
        return new DefaultHttpClient().execute(get);
    }

    /** PubNub v4 (through Retrofit) delivers its callbacks on the main looper: run it while waiting. */
    private static boolean await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 100 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(100, TimeUnit.MILLISECONDS);
        }
        return latch.getCount() == 0;
    }

    /** A settings message published by the v3 client reaches a v4 subscriber, both pointed at the stand-in as the app points them. */
    @Test
    public void publishedSettingsMessageReachesSubscriberAndProfile() throws Exception {
        String channel = "get_settings_code1_mr1001";
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        CountDownLatch connected = new CountDownLatch(1), delivered = new CountDownLatch(1);
        PNConfiguration config = new PNConfiguration();
        config.setPublishKey("demo");
        config.setSubscribeKey("demo");
        config.setSecure(false);
        config.setOrigin("127.0.0.1:" + port);
        PubNub subscriber = new PubNub(config);
        subscriber.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
                if (status.getCategory() == PNStatusCategory.PNConnectedCategory) connected.countDown();
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {
                received.add(message.getChannel() + " " + message.getMessage());
                delivered.countDown();
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
            }
        });
        subscriber.subscribe().channels(Collections.singletonList(channel)).execute();
        assertTrue(await(connected));

        Pubnub publisher = new Pubnub("demo", "demo", false);
        publisher.setCacheBusting(false);
        publisher.setOrigin("127.0.0");
        publisher.setDomain("1:" + port);
        publisher.publish(channel, new JSONObject().put("patient_id", "MR1001").put("dstate", "1"), new Callback() {
        });

        await(delivered);
        String got = received.poll();
        subscriber.destroy();
        publisher.shutdown();
        assertNotNull(got);
        assertTrue(got, got.startsWith(channel + " ") && got.contains("\"dstate\":\"1\""));
        // The restriction set on the settings channel also shows in the patient profile.
        String profile = EntityUtils.toString(get("api/patient/profile?code=code1&pid=MR1001", false).getEntity());
        assertEquals("1", new JSONObject(profile).getJSONArray("profile").getJSONObject(0).getJSONObject("details").getString("force_cloud"));
    }

    /** A patient registered through the register path is found by phone with a signed request; unsigned is refused. */
    @Test
    public void registeredPatientIsFoundByPhone() throws Exception {
        String reg = EntityUtils.toString(get("api/patient/register?pid=MR3001&did=d1&dcode=&pname=Test%20Kid&pdob=1262304000"
                + "&psex=1&puhid=&caretaker=&phone=5550001111", false).getEntity());
        assertEquals("1", new JSONObject(reg).getJSONArray("patient").getJSONObject(0).getString("success"));

        String lookup = "reg/accounts/demo.doctor@mail.example/patient/phone/validate?phone=5550001111&account_email=demo.doctor@mail.example";
        HttpResponse res = get(lookup, true);
        assertEquals(200, res.getStatusLine().getStatusCode());
        JSONArray found = new JSONArray(EntityUtils.toString(res.getEntity()));
        assertEquals(1, found.length());
        JSONObject p = found.getJSONObject(0);
        assertEquals("MR3001", p.getString("mr_number"));
        assertEquals("2010-01-01", p.getString("bday"));
        assertEquals("female", p.getString("gender"));
        assertEquals("demo.doctor@mail.example", p.getString("doctor_email"));
        assertEquals(403, get(lookup, false).getStatusLine().getStatusCode());
    }
}
