package download;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches request.url into request.savePath on an I/O thread and reports to the request's
 * listener on the main thread (start, progress when the percentage changes, finish or error).
 */
public class DownloadManager {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void download(DownloadRequest request) {
        final DownloadListener listener = request.getListener();
        final File file = new File(request.savePath);
        Observable.<long[]>create(emitter -> {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            try {
                int status = conn.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + status);
                }
                long max = conn.getContentLengthLong();
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1 && !emitter.isDisposed()) {
                        out.write(buf, 0, n);
                        done += n;
                        int percent = max > 0 ? (int) (done * 100 / max) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            emitter.onNext(new long[]{done, max, percent});
                        }
                    }
                }
                emitter.onComplete();
            } finally {
                conn.disconnect();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<long[]>() {
            @Override
            public void onSubscribe(Disposable d) {
                mainHandler.post(() -> listener.onStart(d));
            }

            @Override
            public void onNext(long[] p) {
                mainHandler.post(() -> listener.onProgress(p[0], p[1], (int) p[2]));
            }

            @Override
            public void onError(Throwable e) {
                mainHandler.post(() -> listener.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onComplete() {
                mainHandler.post(() -> listener.onFinish(file));
            }
        });
    }
}
