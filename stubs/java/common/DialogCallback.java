// Stand-in for the CJ ad SDK's countdown dialog callback (not served by any registry):
// the two choices of the skip dialog.
package common;

public interface DialogCallback {
    /** 继续观看 */
    void onContinue();

    /** 关闭广告 */
    void onClose();
}
