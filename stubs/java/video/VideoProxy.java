// Stand-in for the CJ ad SDK's video cache proxy (not served by any registry): no cache, the
// video is played from its own URL.
package video;

public class VideoProxy {
    public String getProxyUrl(String url) {
        return url;
    }
}
