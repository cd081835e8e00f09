// Stand-in for HMF's com.huawei.hmf.tasks.OnSuccessListener (Huawei HMS, not served by any registry
// here), under the short package name the callers import.
package tasks;

public interface SuccessListener<T> {

    void onSuccess(T result);
}
