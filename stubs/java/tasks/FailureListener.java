// Stand-in for HMF's com.huawei.hmf.tasks.OnFailureListener (Huawei HMS, not served by any registry
// here), under the short package name the callers import.
package tasks;

public interface FailureListener {

    void onFailure(Exception e);
}
