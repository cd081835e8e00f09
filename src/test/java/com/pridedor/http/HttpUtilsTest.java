/*
 * Runs __native_http__.request against a local HttpServer on a free port. /echo counts its hits
 * and answers with the method, query and body joined by spaces; it returns status 404 when the
 * path ends in 404. /slow holds its answer until the slow latch opens, which lets a test keep the
 * request queue busy. Each request is sent as JSON with url, method, data and an is_queue flag.
 */
package com.pridedor.http;

import static org.junit.Assert.*;

import com.pridedor.webview.BridgeTest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpUtilsTest extends BridgeTest {
    private HttpServer server;
    private String base;
    /**
     * slowStarted tells a test that the slow request has arrived, and slow releases it. stopServer
     * also opens slow, so no handler stays blocked.
     */
    private final CountDownLatch slow = new CountDownLatch(1), slowStarted = new CountDownLatch(1);
    private final AtomicInteger echoes = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            echoes.incrementAndGet();
            byte[] body = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte length of the UTF-8 body.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("404") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/slow", ex -> {
            slowStarted.countDown();
            try { slow.await(); } catch (InterruptedException ignored) { }
            // Length -1 means the response has no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        slow.countDown();
        server.stop(0);
    }

    private void request(String url, String method, String data, boolean queue) {
        // data is inserted as raw JSON, and queue becomes is_queue.
        call("__native_http__.request", "{\"url\":\"" + url + "\",\"method\":\"" + method + "\",\"data\":" + data + ",\"is_queue\":" + queue + "}");
    }

    @Test
    public void queuedGetAndSyncPost() throws Exception {
        request(base + "/echo", "get", "{\"q\":\"1\"}", true);
        // A GET sends data as the query string with no body, hence q=1 followed by an empty body
        // after the last space.
        assertEquals("GET q=1 ", new JSONObject(await("\"code\":0")).getString("data"));
        request(base + "/echo", "POST", "{\"a\":1}", false);
        // A POST sends data as a JSON body with no query, so getQuery gives null.
        assertEquals("POST null {\"a\":1}", new JSONObject(answer()).getString("data"));
    }

    @Test
    public void clearQueueDropsWaitingRequests() throws Exception {
        request(base + "/slow", "GET", "{}", true);
        slowStarted.await();
        request(base + "/echo", "GET", "{}", true);
        // The echo request is waiting behind the slow one. Clearing the queue drops it, so after
        // the slow one answers and a short wait, /echo has not been hit.
        call("__native_http__.clearQueue", "{}");
        slow.countDown();
        await("\"code\":0");
        Thread.sleep(200);
        assertEquals(0, echoes.get());
    }

    @Test
    public void errorAnswers() throws Exception {
        // An empty url and an empty method are each refused with their own message. A 404 answers
        // an HTTP 404 error when queued, and code 1 when not queued.
        request("", "GET", "{}", true);
        assertTrue(answer().contains("url错误"));
        request(base + "/echo", "", "{}", true);
        assertTrue(answer().contains("请求参数错误"));
        request(base + "/echo/404", "GET", "{}", true);
        await("HTTP 404");
        request(base + "/echo/404", "GET", "{}", false);
        assertTrue(answer().contains("\"code\":1"));
    }
}
