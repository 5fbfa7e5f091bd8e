package com.ld.sdk.account.api;

/** Stand-in for the LD SDK: the answer to init; Get answers checkUserEmpower. */
public interface InitCallBack {
    void onSuccess();

    void onFail(String msg);

    interface Get {
        void onResult(boolean granted);
    }
}
