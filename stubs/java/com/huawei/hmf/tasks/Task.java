// Stand-in for HMF's Task (com.huawei.hmf.tasks, Huawei HMS, not served by any registry here): a
// result that arrives once; listeners added later are called at once on the adding thread,
// listeners added earlier on the completing thread.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Listeners here run on the thread that completes the task or adds them, while HMS calls listeners
 * added without an executor on the main thread.
 */
public class Task<T> {

    private final CountDownLatch done = new CountDownLatch(1);
    private final List<OnSuccessListener<T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private T result;
    private Exception exception;

    public void complete(T result, Exception exception) {
        synchronized (this) {
            if (done.getCount() == 0) {
                return;
            }
            this.result = result;
            this.exception = exception;
            done.countDown();
        }
        deliver();
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        synchronized (this) {
            successListeners.add(listener);
        }
        deliver();
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            failureListeners.add(listener);
        }
        deliver();
        return this;
    }

    private void deliver() {
        List<OnSuccessListener<T>> successes;
        List<OnFailureListener> failures;
        synchronized (this) {
            if (done.getCount() != 0) {
                return;
            }
            successes = new ArrayList<>(successListeners);
            failures = new ArrayList<>(failureListeners);
            successListeners.clear();
            failureListeners.clear();
        }
        if (exception == null) {
            for (OnSuccessListener<T> listener : successes) {
                listener.onSuccess(result);
            }
        } else {
            for (OnFailureListener listener : failures) {
                listener.onFailure(exception);
            }
        }
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public boolean await(long millis) throws InterruptedException {
        return done.await(millis, TimeUnit.MILLISECONDS);
    }
}
