package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.storage.SharedPreferenceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterPatientTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Stand-in patient API on the port Constant.server names; every call answers with success. */
    private void startServer(final String verifySuccess) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(Constant.server).getPort()), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            String success = uri.contains("/patient/verify") ? verifySuccess : "1";
            byte[] body = ("{\"patient\":[{\"success\":\"" + success + "\",\"message\":\"m\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    private static void fill(Activity a, String name, String id, String dob) {
        ((EditText) a.findViewById(R.id.edt_pf_name)).setText(name);
        ((EditText) a.findViewById(R.id.edt_pf_id)).setText(id);
        RegisterPatient.rbtnDOB.setText(dob); // as CurrentDatePickerFragment writes it
        a.findViewById(R.id.btn_pf_save).performClick();
    }

    private static void waitFinished(Activity a) throws InterruptedException {
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void withoutAccessCodeStoresPatientLocallyAndReturnsOk() throws Exception {
        SharedPreferenceManager pref = Injection.getSharedPreference();
        pref.put("acode", "");
        pref.put("patreg", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterPatient.class).putExtra("phone", "9876543210");
        RegisterPatient a = Robolectric.buildActivity(RegisterPatient.class, intent).setup().get();
        assertEquals("9876543210", ((EditText) a.findViewById(R.id.edt_pf_caretakerphone)).getText().toString());
        ((android.widget.RadioButton) a.findViewById(R.id.rb_pf_female)).setChecked(true);

        fill(a, "Asha", "P12", "05-03-2010");

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(Constant.checkPatientRegistered());
        assertEquals("Asha", pref.getString("patname"));
        assertEquals("P12", pref.getString("patid"));
        assertEquals("1", pref.getString("gen"));
        assertEquals("05-03-2010", pref.getString("patdate"));
        long epoch = new SimpleDateFormat("dd-MM-yyyy").parse("05-03-2010").getTime() / 1000;
        assertEquals(String.valueOf(epoch), pref.getString("patdob"));
        assertEquals("9876543210", pref.getString("caretakerphone"));
    }

    @Test
    public void missingBirthDateKeepsFormOpen() {
        Injection.getSharedPreference().put("patreg", false);
        RegisterPatient a = Robolectric.buildActivity(RegisterPatient.class).setup().get();
        fill(a, "Asha", "P12", "");
        assertFalse(a.isFinishing());
        assertFalse(Constant.checkPatientRegistered());
    }

    @Test
    public void registerationRegistersWithTheServerUnderItsAccessCode() throws Exception {
        startServer("1");
        Injection.getSharedPreference().put("patreg", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Registeration.class)
                .putExtra("acode", "CODE1").putExtra("did", "dev9");
        Registeration a = Robolectric.buildActivity(Registeration.class, intent).setup().get();
        assertTrue(Registeration.mDob == RegisterPatient.rbtnDOB);

        fill(a, "Asha Rao", "P12", "05-03-2010");
        waitFinished(a);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("/api/patient/verify?pid=P12&code=CODE1"));
        assertTrue(requests.get(1), requests.get(1).startsWith("/api/patient/register?pid=P12&did=dev9&dcode=CODE1&pname=Asha%20Rao"));
        assertEquals("Asha Rao", Injection.getSharedPreference().getString("patname"));
        assertTrue(Constant.checkPatientRegistered());
    }

    @Test
    public void takenPatientIdIsNotRegistered() throws Exception {
        startServer("0");
        Injection.getSharedPreference().put("patreg", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Registeration.class)
                .putExtra("acode", "CODE1").putExtra("did", "dev9");
        Registeration a = Robolectric.buildActivity(Registeration.class, intent).setup().get();
        fill(a, "Asha", "P12", "05-03-2010");
        for (int i = 0; i < 100 && requests.isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, requests.size());
        assertFalse(a.isFinishing());
        assertFalse(Constant.checkPatientRegistered());
    }
}
