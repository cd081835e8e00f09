package download;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

/**
 * Download events, delivered on the main thread.
 */
public interface DownloadListener {
    void onStart(Disposable d);

    void onProgress(long progress, long max, int percent);

    void onFinish(File file);

    void onError(String msg);
}
