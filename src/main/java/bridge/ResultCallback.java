package bridge;

/**
 * Answers an asynchronous call of the page. onResult and onComplete end the call;
 * onProgress sends a value and keeps the page's callback for more.
 */
public interface ResultCallback {

    void onResult(String result);

    void onProgress(String result);

    void onComplete(String result);
}
