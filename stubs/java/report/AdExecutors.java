// Stand-in for the CJ ad SDK's shared executor (not served by any registry).
package report;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdExecutors {
    public static ExecutorService executor = Executors.newCachedThreadPool();
}
