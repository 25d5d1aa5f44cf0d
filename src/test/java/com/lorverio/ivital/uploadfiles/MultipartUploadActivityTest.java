/*
 * Runs MultipartUploadActivity under Robolectric against a local HTTP server that records the
 * Content-Type header and the body of each upload, then answers with a fixed JSON reply. Each test
 * starts the server and launches the activity through run, which passes the file path, file name,
 * part name and URL as extras. It then waits until the activity finishes and checks the result
 * code, the result extras and what the server received. stop shuts the server down after each
 * test.
 */
package com.lorverio.ivital.uploadfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorverio.ivital.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MultipartUploadActivityTest {

    private HttpServer server;
    /**
     * Holds the Content-Type line followed by the raw body of each request. It stays empty when no
     * request arrives, which the cancel test relies on.
     */
    private final StringBuilder received = new StringBuilder();

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    private String startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the returned URL reads that port back, so
        // tests never depend on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/epi/pdf/upload", exchange -> {
            received.append(exchange.getRequestHeaders().getFirst("Content-Type")).append('\n');
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the body until read reports no more bytes, so payloads longer than one
            // 4096-byte buffer are kept whole.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            received.append(out.toString("UTF-8"));
            byte[] body = "{\"pdf\":[{\"success\":\"1\",\"filename\":\"srv1.pdf\"}]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/epi/pdf/upload";
    }

    private static Activity run(String filepath, String url) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultipartUploadActivity.class)
                .putExtra("filepath", filepath).putExtra("filename", "ecg.pdf")
                .putExtra("paramname", "pdf").putExtra("requesturl", url);
        Activity a = Robolectric.buildActivity(MultipartUploadActivity.class, intent).setup().get();
        // Waits on Host.await with the activity's isFinishing check, so callers read the result
        // only after the activity has finished.
        Host.await(a::isFinishing);
        return a;
    }

    @Test
    public void uploadsTheFileAsMultipartAndReturnsTheReply() throws Exception {
        String url = startServer();
        File pdf = File.createTempFile("ecg", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 test".getBytes("UTF-8"));

        Activity a = run(pdf.getPath(), url);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals("{\"pdf\":[{\"success\":\"1\",\"filename\":\"srv1.pdf\"}]}", data.getStringExtra("response"));
        assertEquals("ecg.pdf", data.getStringExtra("filename"));
        String req = received.toString();
        assertTrue(req, req.startsWith("multipart/form-data"));
        // The part must use the paramname extra ("pdf") as its field name and the filename extra
        // as its file name.
        assertTrue(req, req.contains("name=\"pdf\"; filename=\"ecg.pdf\""));
        assertTrue(req, req.contains("%PDF-1.4 test"));
        pdf.delete();
    }

    @Test
    public void unreadableFileCancels() throws Exception {
        String url = startServer();
        // This path cannot be read, so the activity is expected to cancel, and the empty received
        // buffer shows that no request was sent.
        Activity a = run("/nonexistent/ecg.pdf", url);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("ecg.pdf", shadowOf(a).getResultIntent().getStringExtra("filename"));
        assertEquals("", received.toString());
    }
}
