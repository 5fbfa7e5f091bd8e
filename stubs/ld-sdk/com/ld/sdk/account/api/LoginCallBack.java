package com.ld.sdk.account.api;

/** Stand-in for the LD SDK: the answer of the sign-in view. */
public interface LoginCallBack {
    void loginSuccess(String uid, String touristUid, String token);

    void loginFail(String message);

    void loginLogout();

    void accountCancellation();

    void exitGame();
}
