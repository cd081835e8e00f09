// Stand-in for the CJ ad SDK's registry of running ad requests (not served by any registry):
// request id -> handler; the host registers a dispatcher before starting SupplyVideoActivity.
package registry;

import java.util.HashMap;
import java.util.Map;

import common.AdHandler;

public class AdRegistry {
    public static Map<String, AdHandler> handlers = new HashMap<>();
}
