/*
 * Exercises RequestTask against a local HttpServer on an ephemeral port that records each request
 * and replies "reply <path>", with status 500 for /fail and 200 otherwise. Each constructor sends
 * its request without further calls. The callback stores the outcome and counts down a latch that
 * await waits on. Tests cover GET query encoding and headers, form, JSON and multipart POST
 * bodies, error and unreachable cases, and an unsupported method.
 */
package com.pribefen.android.libs.net;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    HttpServer server;
    String base;
    /** method, query, Content-Type, X-Token, body of each request the server got */
    List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * One count per request; the last test replaces it before each further request.
     */
    CountDownLatch done = new CountDownLatch(1);
    String outcome;
    BaseResponse response;

    NetCallBack<String> callBack = new NetCallBack<String>() {
        public void onSuccess(BaseResponse r) {
            got("success", r);
        }

        public void onError(BaseResponse r) {
            got("error", r);
        }
    };

    /**
     * Written before countDown, so the test thread sees both once the latch opens.
     */
    void got(String o, BaseResponse r) {
        outcome = o;
        response = r;
        done.countDown();
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(new String[]{ex.getRequestMethod(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("X-Token"),
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            byte[] body = ("reply " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // The content length is given up front from the byte array.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    String[] await() throws InterruptedException {
        // Fails the test after 10 s without a callback; returns the first request recorded.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return requests.get(0);
    }

    static Map<String, String> map(String... kv) {
        // Insertion order is kept, which the exact query assertions rely on; arguments come as
        // key, value pairs.
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void getSendsParamsAndHeaders() throws Exception {
        new RequestTask("GET", base + "/list", map("page", "2", "q", "a b&c=é"), map("X-Token", "t1"), callBack);
        String[] r = await();
        assertEquals("GET", r[0]);
        // In GET encoding a space becomes %20, & becomes %26, = becomes %3D, and é becomes its
        // UTF-8 bytes %C3%A9.
        assertEquals("page=2&q=a%20b%26c%3D%C3%A9", r[1]);
        assertEquals("t1", r[3]);
        assertEquals("success", outcome);
        assertEquals(200, response.code);
        assertEquals("reply /list", response.body);
    }

    @Test
    public void postSendsForm() throws Exception {
        new RequestTask("POST", base + "/form", map("name", "张 三", "a", "1&2"), null, callBack);
        String[] r = await();
        assertEquals("POST", r[0]);
        assertEquals("application/x-www-form-urlencoded", r[2]);
        // Form encoding differs: the space in "张 三" becomes '+', and the Chinese characters become
        // their UTF-8 bytes.
        assertEquals("name=%E5%BC%A0+%E4%B8%89&a=1%262", r[4]);
        assertEquals("success", outcome);
    }

    @Test
    public void postSendsJsonBody() throws Exception {
        // This constructor takes a raw JSON string as the body.
        new RequestTask(base + "/json", "{\"a\":1}", null, callBack);
        String[] r = await();
        assertEquals("application/json;charset=utf-8", r[2]);
        assertEquals("{\"a\":1}", r[4]);
        assertEquals("success", outcome);
    }

    @Test
    public void uploadsMultipart() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
        // Sends the file under field "photo" as me.png with image/png, plus a plain uid field.
        new RequestTask(base + "/upload", photo, null, null, "photo", "me.png", "image/png", map("uid", "7"), null, callBack);
        String[] r = await();
        assertTrue(r[2].startsWith("multipart/form-data; boundary="));
        assertTrue(r[4].contains("name=\"uid\"\r\n\r\n7\r\n"));
        assertTrue(r[4].contains("name=\"photo\"; filename=\"me.png\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n"));
        // Ends with the closing boundary marker's trailing "--".
        assertTrue(r[4].endsWith("--\r\n"));
        assertEquals("success", outcome);
    }

    @Test
    public void non200AndUnreachableReachOnErrorAndUnknownMethodSendsNothing() throws Exception {
        new RequestTask("POST", base + "/fail", map("a", "1"), null, callBack);
        await();
        assertEquals("error", outcome);
        assertEquals(500, response.code);
        // Error responses still deliver their status and body.
        assertEquals("reply /fail", response.body);

        done = new CountDownLatch(1);
        // Nothing listens on port 1, so the connection fails and onError gets code -1.
        new RequestTask("GET", "http://127.0.0.1:1/none", null, null, callBack);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("error", outcome);
        assertEquals(-1, response.code);

        done = new CountDownLatch(1);
        new RequestTask("PUT", base + "/put", null, null, callBack);
        assertTrue(!done.await(500, TimeUnit.MILLISECONDS));
        // No callback within 500 ms and no extra request: only /fail ever reached the server.
        assertEquals(1, requests.size());
    }
}
