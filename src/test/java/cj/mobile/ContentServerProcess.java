package cj.mobile;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts stubs/server/ContentServer.java once (127.0.0.1, free port) and points the app at it. */
public final class ContentServerProcess {
    public static synchronized void start() throws Exception {
        String base = System.getProperty("test.content.server");
        if (base == null) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/ContentServer.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            base = line.substring(line.indexOf("http://"));
            System.setProperty("test.content.server", base);
        }
        System.setProperty("cj.content.server", base);
    }

    /** Runs the main looper (20 ms steps) until the condition holds, for at most 10 s real time. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
