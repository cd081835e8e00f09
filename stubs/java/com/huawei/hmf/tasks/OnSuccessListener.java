// Stand-in for HMF's com.huawei.hmf.tasks.OnSuccessListener (Huawei HMS, not served by any registry
// here).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {

    void onSuccess(T result);
}
