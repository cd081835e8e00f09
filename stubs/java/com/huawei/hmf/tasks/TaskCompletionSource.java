// Stand-in for HMF's com.huawei.hmf.tasks.TaskCompletionSource (Huawei HMS, not served by any
// registry here): completes the Task it owns with a result or an exception.
package com.huawei.hmf.tasks;

public class TaskCompletionSource<T> {

    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }
}
