package reward;

/**
 * 宿主应用在此设置奖励回调；新闻阅读任务完成时调用。
 */
public class RewardManager {
    public static Listener listener;

    public interface Listener {
        void onReward(String data);
    }
}
