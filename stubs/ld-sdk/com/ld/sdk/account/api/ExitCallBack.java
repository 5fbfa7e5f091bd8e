package com.ld.sdk.account.api;

/** Stand-in for the LD SDK: the answer of the exit view; 0 confirms the exit. */
public interface ExitCallBack {
    void onResult(int code, String data);
}
