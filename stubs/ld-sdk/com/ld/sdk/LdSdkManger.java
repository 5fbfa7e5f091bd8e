/*
 * Stand-in for the LD (Leidian) SDK: the sign-in and billing service is not rebuilt here. Each
 * call prints what the SDK would show. The sign-in view signs in the account set for the run, or
 * is refused when none is set; the charge view answers unpaid unless a test sets another answer.
 */
package com.ld.sdk;

import android.app.Activity;
import android.content.Context;

import com.ld.sdk.account.api.EnterGameCallBack;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;

public class LdSdkManger {

    public enum PayAnswer { PAID, UNPAID, CANCELLED }

    private static final LdSdkManger INSTANCE = new LdSdkManger();

    private String uid;
    private String token;
    private PayAnswer payAnswer = PayAnswer.UNPAID;

    public static LdSdkManger getInstance() {
        return INSTANCE;
    }

    /** The LD account that the sign-in view signs in; a null uid refuses the sign-in. */
    public void setAccount(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    /** For a test's own call only: what the charge view answers. */
    public void setPayAnswer(PayAnswer payAnswer) {
        this.payAnswer = payAnswer;
    }

    public void init(Activity activity, String appId, InitCallBack callBack) {
        callBack.onSuccess();
    }

    public void showFloatView(Activity activity) {
        System.out.println("[LD] float view shown");
    }

    public void showLoginView(Activity activity, LoginCallBack callBack) {
        if (uid == null) {
            System.out.println("[LD] sign-in refused: no LD account");
            callBack.loginFail("no LD account");
        } else {
            System.out.println("[LD] signed in as " + uid);
            callBack.loginSuccess(uid, uid, token);
        }
    }

    public void showChargeView(Activity activity, LdPayInfo payInfo, PayCallback callBack) {
        System.out.println("[LD] charge view: order " + payInfo.orderId + ", " + payInfo.amount + " fen, "
                + payInfo.productName + " (" + payInfo.productId + "): " + payAnswer);
        if (payAnswer == PayAnswer.PAID) {
            callBack.paySuccess(uid, payInfo.orderId, String.valueOf(System.currentTimeMillis()));
        } else if (payAnswer == PayAnswer.CANCELLED) {
            callBack.payCancel();
        } else {
            callBack.payFail("unpaid");
        }
    }

    public void enterGame(Context context, LdGameInfo gameInfo, EnterGameCallBack callBack) {
        System.out.println("[LD] enterGame: role " + gameInfo.roleId + " \"" + gameInfo.roleName + "\", level "
                + gameInfo.level + ", server " + gameInfo.serverName);
        callBack.onResult(0, "ok");
    }

    public void showExitView(Activity activity, ExitCallBack callBack) {
        System.out.println("[LD] exit view: exit confirmed");
        callBack.onResult(0, "exit");
    }

    public void checkUserEmpower(Activity activity, String permission, InitCallBack.Get callBack) {
        callBack.onResult(true);
    }
}
