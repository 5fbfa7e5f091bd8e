package com.ld.sdk.account.api;

/** Stand-in for the LD SDK: the answer to enterGame; 0 is accepted. */
public interface EnterGameCallBack {
    void onResult(int errCode, String msg);
}
