// Stand-in for the CJ ad SDK's splash listener (cjlistener.CjSplashListener, not served by any
// registry): the splash ad's events, called by the CjSplashAdController stand-in.
package cjlistener;

public interface CjSplashListener {
    void onLoad();

    void onError(String code, String message);

    void onClick();

    void onClose();

    void onShow();
}
