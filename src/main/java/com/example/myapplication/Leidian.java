/*
 * Shows the SDK login view and forwards its callbacks to the delegate. After the SDK reports a
 * login, it posts the user id, token and app version code to the login server and gives the
 * delegate the server's data field. Failures from the SDK, the network or JSON parsing all reach
 * onLoginFailed with code -1, and logout or exit reaches onExitGame. setDelegate must be called
 * before login, since every callback uses mdelegate.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.LoginCallBack;

import huawei.delegate.HuaweiLoginDelegate;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Leidian {
    public String mUnionId;
    private Context mContext;
    private HuaweiLoginDelegate mdelegate;

    public void setDelegate(HuaweiLoginDelegate delegate) {
        this.mdelegate=delegate;
    }

    public void login(Activity activity){
            // The context is kept so the success callback can read the package version later.
            mContext=activity;
        LdSdkManger.getInstance().showLoginView(activity, new LoginCallBack() {
            @Override
            public void loginSuccess(String unioId, String touristUnionID, String userToken) {
                Toast.makeText(activity,"登录成功",Toast.LENGTH_SHORT).show();

                String version_code = "";
                try {
                    // versionCode is this app's own integer version. If the lookup fails, it is
                    // rethrown unchecked, which ends the callback before any request is sent.
                    version_code = String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }

                OkHttpClient client = new OkHttpClient();
                // The id is also stored in the static GameData.unioId before the request goes out.
                GameData.unioId =unioId;
                FormBody formBody = new FormBody.Builder()
                        .add("useruid", unioId)
                        .add("version_code",version_code)
                        .add("usertoken",userToken)
                        .build();
                Request request = new Request.Builder()
                        .url(GameData.LOGIN_SERVER_URL + "/ldmnq-mobile/api/login")
                        .post(formBody)
                        .build();
                // enqueue runs the request off the calling thread, so the callbacks below run on
                // an OkHttp worker thread rather than the UI thread.
                client.newCall(request).enqueue( new Callback(){
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("","");
                        mdelegate.onLoginFailed(-1,e.getMessage());
                        // 请求失败
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseData = response.body().string();
                        try {
                            JSONObject jo = new JSONObject(responseData);
                            // The delegate receives only the string under the response's data key.
                            // A body that is not JSON or lacks that key ends in onLoginFailed
                            // instead.
                            mdelegate.onLoginSuccessful(jo.getString("data"));
                        } catch (JSONException e) {
                            mdelegate.onLoginFailed(-1,e.getMessage());
                        }

                    }

                });
            }

            @Override
            public void loginFail(String message) {
                mdelegate.onLoginFailed(-1,message);
            }

            @Override
            public void loginLogout() {
                mdelegate.onExitGame();
            }

            @Override
            public void accountCancellation() {

            }

            @Override
            public void exitGame() {
                mdelegate.onExitGame();
            }
        });
    }
}
