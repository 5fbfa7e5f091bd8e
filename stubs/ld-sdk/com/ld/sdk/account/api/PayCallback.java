package com.ld.sdk.account.api;

/** Stand-in for the LD SDK: the answer of the charge view. */
public interface PayCallback {
    void paySuccess(String uid, String orderId, String time);

    void payFail(String desc);

    void payCancel();
}
