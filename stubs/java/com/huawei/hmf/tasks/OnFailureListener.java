// Stand-in for HMF's com.huawei.hmf.tasks.OnFailureListener (Huawei HMS, not served by any registry
// here).
package com.huawei.hmf.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
