// Stand-in for the CJ ad SDK's reward video listener (not served by any registry): the events the
// reward video page and its dispatcher report to the host app.
package callback;

public interface RewardVideoListener {
    void onShow();

    void onClick();

    void onVideoStart();

    void onVideoEnd();

    void onReward();

    void onClose();
}
