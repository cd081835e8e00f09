/*
 * Brings up the stub server and tunnel once per JVM, then points HTTPS trust and host routing at
 * them on every call. The first call stores the keystore path and tunnel port in system
 * properties, and later calls read these instead of starting anything. Background work runs on
 * daemon threads that drop their exceptions, so none keeps the JVM alive.
 */
package cj.mobile;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static com.pridedor.userplatform.wxapi.Devices.route;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts stubs/server/ContentServer.java once a run, in its HTTPS mode (certificate made by keytool), behind a
 * CONNECT tunnel on 127.0.0.1, and routes the hosts the app asks (service.example, api.weixin.qq.com) to it.
 */
public final class ContentServerProcess {
    public static final String[] HOSTS = {"service.example", "api.weixin.qq.com"};

    public static synchronized void start() throws Exception {
        String java = System.getProperty("java.home") + "/bin/";
        // This property is also the already-started flag; the method is synchronized so a second
        // caller sees it set.
        if (System.getProperty("test.content.tunnel") == null) {
            File file = File.createTempFile("content", ".p12");
            // Deleted so keytool creates the keystore file itself instead of finding an empty one.
            file.delete();
            file.deleteOnExit();
            // waitFor makes sure the keystore exists before the server is started with it.
            new ProcessBuilder(java + "keytool", "-genkeypair", "-keyalg", "EC", "-alias", "content", "-dname", "CN=" + HOSTS[0],
                    "-ext", "SAN=dns:" + String.join(",dns:", HOSTS), "-keystore", file.getPath(),
                    "-storepass", "secret", "-validity", "1").start().waitFor();
            Process p = new ProcessBuilder(java + "java", "-Dkeystore=" + file.getPath(), "-Dstorepass=secret",
                    "stubs/server/ContentServer.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            // The server's first output line ends with its port after the last colon: "...:41523"
            // gives 41523. Stderr is merged into the same stream.
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            int serverPort = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
            ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket client = tunnel.accept();
                    // Each connection gets its own daemon thread; the accept loop ends only when
                    // accept throws.
                    daemon(() -> tunnel(client, serverPort));
                }
            });
            System.setProperty("test.content.keystore", file.getPath());
            // Set last, because this is the property the guard checks.
            System.setProperty("test.content.tunnel", String.valueOf(tunnel.getLocalPort()));
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("content", KeyStore.getInstance(new File(System.getProperty("test.content.keystore")),
                "secret".toCharArray()).getCertificate("content"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        // HttpsURLConnections opened after this in the JVM use this factory, which trusts only the
        // generated certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        for (String host : HOSTS) route(host, Integer.parseInt(System.getProperty("test.content.tunnel")));
    }

    /** One proxied connection: answers the CONNECT request, then copies bytes both ways. */
    static void tunnel(Socket client, int serverPort) throws Exception {
        try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
            InputStream in = client.getInputStream();
            // Reads until the CONNECT headers end. last keeps the last four bytes, so after
            // "\r\n\r\n" it equals 0x0d0a0d0a. The requested host is ignored and every tunnel
            // reaches the one server.
            for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) != -1; ) last = (last << 8) | b;
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
            // Client-to-server copying runs on another thread while this one copies back; when the
            // server side ends, closing both sockets stops the other copy.
            daemon(() -> in.transferTo(target.getOutputStream()));
            target.getInputStream().transferTo(client.getOutputStream());
        }
    }

    interface Work {
        void run() throws Exception;
    }

    static void daemon(Work work) {
        Thread t = new Thread(() -> {
            try {
                work.run();
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Runs the main looper (20 ms steps) until the condition holds, for at most 10 s real time. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each step sleeps 20 ms of real time so background threads can progress, then advances
        // the looper 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
