/*
 * Tests the __native_upgrade__.showDialog bridge against a local HTTP server. The server answers
 * any path ending in .zip with a zip package and every other path with APK bytes. A zip replaces
 * the program directory under files/programs/zhuli. A package without index.html keeps the old
 * program, and an APK is handed to the installer. The dialog buttons are clicked by their labels,
 * and answers are awaited or read from the page. Each test restarts the server with the current
 * zip field, so a test may swap the package before calling upgrade.
 */
package com.pridedor.upgrade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pridedor.webview.BridgeTest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UpgradeUtilsTest extends BridgeTest {
    private HttpServer server;
    private String base;
    private byte[] zip;
    private final byte[] apk = "apk-bytes".getBytes(StandardCharsets.UTF_8);

    @Before
    public void startServer() throws Exception {
        com.blankj.utilcode.util.Utils.init(app); // blankj keeps the first test's app otherwise
        zip = zipOf("index.html", "<html>v2</html>");
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The handler reads the zip field on every request, so reassigning it later in a test
            // changes what is served.
            byte[] body = ex.getRequestURI().getPath().endsWith(".zip") ? zip : apk;
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds an in-memory zip with a single entry holding the given UTF-8 text.
     */
    private static byte[] zipOf(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder s = new StringBuilder();
        // Produces lowercase hex; one test upper-cases it to show the comparison ignores case.
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
        return s.toString();
    }

    /**
     * more is appended raw inside the JSON object, so it must be empty or start with a comma.
     */
    private void upgrade(String file, String md5, String more) {
        call("__native_upgrade__.showDialog", "{\"url\":\"" + base + "/" + file + "\",\"md5\":\"" + md5 + "\"" + more + "}");
    }

    private File programEntry() {
        return new File(app.getFilesDir(), "programs/zhuli/index.html");
    }

    @Test
    public void zipProgramIsInstalledAndReloaded() throws Exception {
        // A stray file is planted so that the later listing proves the whole directory was
        // replaced, not just index.html.
        Files.write(new File(programEntry().getParentFile(), "old.js").toPath(), new byte[1]);
        upgrade("p.zip", md5(zip), "");
        click("立即升级");
        assertTrue(await("\"code\"").contains("升级成功"));
        assertEquals("<html>v2</html>", new String(Files.readAllBytes(programEntry().toPath()), StandardCharsets.UTF_8));
        assertEquals("[index.html]", Arrays.toString(programEntry().getParentFile().list()));
    }

    @Test
    public void packageWithoutEntryKeepsOldProgram() throws Exception {
        // The existing entry is read first, so it must already be present; after the rejected
        // package, its bytes must be unchanged.
        byte[] old = Files.readAllBytes(programEntry().toPath());
        // This package lacks index.html, and its MD5 still matches, so only the missing-entry
        // check rejects it.
        zip = zipOf("readme.txt", "notes");
        upgrade("p.zip", md5(zip), "");
        click("立即升级");
        assertTrue(await("\"code\":1").contains("程序包文件缺失"));
        assertEquals("[index.html]", Arrays.toString(programEntry().getParentFile().list()));
        assertArrayEquals(old, Files.readAllBytes(programEntry().toPath()));
    }

    @Test
    public void apkIsOfferedForInstall() throws Exception {
        upgrade("app.apk", md5(apk).toUpperCase(), "");
        click("立即升级");
        // A second confirmation offers the downloaded APK to the package installer.
        click("确定");
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(answer().contains("升级成功"));
    }

    @Test
    public void silentZipUpgrade() throws Exception {
        upgrade("p.zip", md5(zip), ",\"silence\":1");
        // 15 is the byte length of "<html>v2</html>", so the wait ends once the new entry is fully
        // written.
        waitUntil(() -> programEntry().length() == 15);
        assertEquals("<html>v2</html>", new String(Files.readAllBytes(programEntry().toPath()), StandardCharsets.UTF_8));
        // A silent upgrade shows no dialog and sends no answer to the page.
        assertNull(answer());
    }

    @Test
    public void errorAnswers() throws Exception {
        // An MD5 that does not match the download fails the content check with code 1.
        upgrade("p.zip", "0123", ",\"cancelable\":true");
        click("立即升级");
        assertTrue(await("\"code\":1").contains("文件内容校验失败"));
        // An unparsable URL and a .txt file are refused before any download, answering
        // immediately.
        call("__native_upgrade__.showDialog", "{\"url\":\"not a url.zip\",\"md5\":\"1\"}");
        assertTrue(answer().contains("文件下载地址格式错误"));
        upgrade("notes.txt", "1", "");
        assertTrue(answer().contains("文件格式不支持"));
        upgrade("p.zip", md5(zip), ",\"cancelable\":true");
        click("暂不升级");
        assertTrue(answer().contains("用户取消升级"));
        page.webView.evaluateJavascript("", null);
        upgrade("app.apk", md5(apk), ",\"cancelable\":true");
        click("立即升级");
        // Cancelling at the install confirmation also answers user-cancelled.
        click("取消");
        assertTrue(await("\"code\"").contains("用户取消升级"));
    }
}
