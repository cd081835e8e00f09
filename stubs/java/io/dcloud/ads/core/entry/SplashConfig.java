// Stand-in for the DCloud uni-ad SDK's SplashConfig (io.dcloud.ads.core.entry, not served by any
// registry): the size the splash ad is shown at.
package io.dcloud.ads.core.entry;

public class SplashConfig {
    private final int width;
    private final int height;

    private SplashConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private int width;
        private int height;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public SplashConfig build() {
            return new SplashConfig(width, height);
        }
    }
}
