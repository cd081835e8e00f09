// Stand-in for the CJ ad SDK's ad handler type (not served by any registry): the common type under
// which the SDK keeps its running ad requests; SupplyVideoActivity looks one up by requestId.
package common;

public interface AdHandler {
}
