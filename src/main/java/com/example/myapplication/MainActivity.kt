/*
 * Runs a game page inside a bridged WebView behind a launch layer with a license page, an
 * age-notice page and a login button. onCreate sets up the main BridgeWebView and attaches a
 * MainJavascriptInterface, whose delegate sends page requests to the billing manager and the Ld
 * SDK, then calls onLeidianLogin. onLeidianLogin builds the launch layer and stores license
 * acceptance in SharedPreferences. A successful login builds the game URL from the returned JSON,
 * installs a payment delegate that reports back to the page, loads the game and hides the launch
 * layer.
 */
package com.example.myapplication

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.example.myapplication.bridge.MainJavascriptInterface
import com.google.gson.Gson
import com.ld.sdk.LdSdkManger
import com.ld.sdk.account.api.InitCallBack
import com.tankionline.jsbridge.BridgeWebView

import huawei.delegate.ActivityWebviewDelegate
import huawei.delegate.HuaweiLoginDelegate
import huawei.delegate.HuaweiPaymenDelegate
import huawei.delegate.ProtocolWebviewDelegate

import org.json.JSONObject

import unnamed.LeidianBillingManagerImpl

import kotlin.system.exitProcess

/**
 * Most view fields are assigned in onCreate or onLeidianLogin and read later with !!, so they are
 * null before onCreate and must stay assigned while callbacks can fire.
 */
class MainActivity : Activity() {

    /**
     * Created in onCreate; the login-success callback calls its api, so onCreate must have run
     * before any login result arrives.
     */
    var jsInterface: MainJavascriptInterface? = null
    var webView: BridgeWebView? = null
    private var mContext: Context? = null
    /**
     * Created in onLeidianLogin and shown on the login click; login and payment callbacks hide or
     * dismiss it.
     */
    var progressBar: ProgressDialog? = null

    private var launchImageView: ImageView? = null
    private var launchflProtocol: RelativeLayout? = null
    private var launchrlReviewContent: RelativeLayout? = null

    /**
     * True only while the age notice opened by btnFixAge is showing, so btnBack closes the whole
     * protocol layer instead of stepping back through page history.
     */
    private var isClickFitAge: Boolean = false
    private var isNeedLogin: Boolean = false


    /**
     * Built during field initialisation with this activity; its delegate is installed only inside
     * the login-success callback, so item-list and payment results are delivered to the page only
     * after a login.
     */
    val honorBillingManagerImpl = LeidianBillingManagerImpl(this)
    /**
     * Login is started only by the login button; its delegate is set at the end of onLeidianLogin.
     */
    var leidian: Leidian = Leidian()

    /**
     * Resolves to this activity; used as the dialog context inside the reject click lambda, where
     * a bare this would not refer to the activity.
     */
    val instance: MainActivity by lazy {
        this
    }

    companion object {
        private const val TAG = "MainActivity"
        var currentActivity: MainActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered first so that SDK and delegate callbacks can reach this activity and its UI
        // thread; onDestroy clears it.
        CurrentActivityStorage.currentActivity = this

        // Hides the status and navigation bars; a swipe brings them back only briefly.
        WindowCompat.getInsetsController(window, window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
        setContentView(R.layout.activity_main)

        this.launchImageView = findViewById<ImageView>(R.id.launchImageView)
        this.launchflProtocol = findViewById<RelativeLayout>(R.id.launchflProtocol)
        this.launchrlReviewContent = findViewById<RelativeLayout>(R.id.launchrlReviewContent)

        LdSdkManger.getInstance().showFloatView(this)
        this@MainActivity.mContext = this

        // 初始化 webview
        // 网页加载层
        webView = findViewById(R.id.webView)
        // 如果不设置 webChromeClient 将无法使用 js alert。（ 启用js alert | js confirm ）
        webView!!.settings.javaScriptEnabled = true;
        // DOM storage lets the game page use localStorage.
        webView!!.settings.domStorageEnabled = true;
        // Lets the page start audio or video without a user tap.
        webView!!.settings.mediaPlaybackRequiresUserGesture = false

        webView!!.webChromeClient = WebChromeClient()

        // Runs before the interface below is built from webView.callbacks.
        webView!!.init();


        // 获取 webview 暴露出去的native 事件.通过 addJavascriptInterface 加入 WebViewJavascriptBridge 对象里
        jsInterface = MainJavascriptInterface(
            webView!!.callbacks, webView!!
        )

        // Pages reach the native side through the global object of this name.
        webView!!.addJavascriptInterface(jsInterface!!, "WebViewJavascriptBridge")
        webView!!.setGson(Gson())

        // This overlay shows the policy pages asked for by the game page, separate from the
        // launch-layer protocol view.
        var mFLProtocol = findViewById<RelativeLayout>(R.id.flProtocol)
        var webviewProtocol = findViewById<WebView>(R.id.wvProtocol)
        val mBtnBack = findViewById<Button>(R.id.btnBack)
        // Clears the overlay page and hides the overlay; it stays in the layout for the next
        // pop-up.
        mBtnBack.setOnClickListener {
            webviewProtocol.loadUrl("")
            mFLProtocol.visibility = View.INVISIBLE
        }
        // 获取设置对象
        webviewProtocol.getSettings().setJavaScriptEnabled(true)
        webviewProtocol.getSettings().domStorageEnabled = true
        webviewProtocol.setWebChromeClient(WebChromeClient())

        webviewProtocol.setBackgroundColor(Color.rgb(238, 238, 238))
        webviewProtocol.setWebViewClient(WebViewClient())

        // 增加webPage ready回调接口。
        val webviewDelegate = object : ActivityWebviewDelegate {
            // Any version string other than "2" shows a mismatch toast; the page keeps running
            // either way.
            override fun onWebPageReadyWithApiVersion(version: String) {
                if (version != "2") {
                    this@MainActivity.runOnUiThread {
                        Toast.makeText(this@MainActivity.mContext, "当前版本不匹配，请联系管理员", Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }

            override fun onWebviewIsReady() {

            }

            // The id arrives with JSON quotes, e.g. "\"item1\"" becomes item1, and is paid for on
            // the UI thread together with GameData.unioId.
            override fun onPayItem(itemId: String) {
                this@MainActivity.runOnUiThread {
                    honorBillingManagerImpl.pay(itemId.replace("\"", ""), GameData.unioId)
                }
            }

            // Unlike onPayItem this is not moved to the UI thread; the list returns through
            // onGetItemList once login has installed the payment delegate.
            override fun onPrepareGetItemList() {
                honorBillingManagerImpl.getItemsInfo()
            }

            // Only result code 0 from the exit view kills the process; any other code leaves the
            // game running.
            override fun onLogout() {
                LdSdkManger.getInstance()
                    .showExitView(CurrentActivityStorage.currentActivity) { code, data ->
                        if (code == 0) {
                            android.os.Process.killProcess(android.os.Process.myPid())
                        }
                    }
            }


            override fun onOpenNativePopUp(info: String) {
                // A random query value makes each URL differ, so an earlier load of the same asset
                // is not reused.
                val random = Math.random()
                // Example: "\"TnC\"" loses its quotes and maps to tc.html; an unknown name yields
                // an empty URL, yet the overlay is still made visible.
                val url = when (info.replace("\"", "")) {
                    "PrivatePolicy" -> "file:///android_asset/pp.html?ran=" + random
                    "TnC" -> "file:///android_asset/tc.html?ran=" + random
                    "SharedInfo" -> "file:///android_asset/si.html?ran=" + random
                    else -> ""
                }
                this@MainActivity.runOnUiThread {
                    webviewProtocol.loadUrl(url)
                    mFLProtocol.visibility = View.VISIBLE
                }
            }



        }
        // Installed after all handlers are defined, so every page request from here on reaches
        // this delegate.
        jsInterface!!.setDelegate(webviewDelegate);

        onLeidianLogin()
    }


    /**
     * Initialises the Ld SDK, exits early if GameData.isExit is set, then wires the launch layer:
     * license and age-notice pages, the accept, reject and back buttons, and the login button. Its
     * last step installs the login delegate, which turns a login result into the game URL and
     * payment hooks.
     */
    fun onLeidianLogin() {

        // 雷电云控sdk 初始化
        LdSdkManger.getInstance()
            .init(this, "YOUR_LD_APP_ID", object : InitCallBack {
                override fun onSuccess() {
                    Log.d("", "")
                }

                override fun onFail(msg: String?) {
                    Toast.makeText(this@MainActivity.mContext, msg, Toast.LENGTH_LONG).show()
                }

            })

        // Ends the process before any launch-layer view is set up.
        if (GameData.isExit) {
            exitProcess(0)
        }

        this.progressBar = ProgressDialog(this)

        val flProtocol: RelativeLayout = findViewById(R.id.launchflProtocol)
        val mImageView: ImageButton = findViewById(R.id.imgBtnLogin)
        val btnBack: Button = findViewById(R.id.launchbtnBack)
        val btnFixAge: ImageButton = findViewById(R.id.launchbtnFixAge)
        val mWebViewProtocol: WebView = findViewById(R.id.launchwvProtocol)
        val ll_protocol_buttons: LinearLayout = findViewById(R.id.launchllProtocolButtons)
        val rl_review_content: RelativeLayout = findViewById(R.id.launchrlReviewContent)
        val text_review: TextView = findViewById(R.id.textReview)
        // The review text is white at 11sp, drawn over the launch image.
        val text_review_content: String = this@MainActivity.getString(R.string.warnning)
        text_review.text = text_review_content
        text_review.setTextColor(Color.WHITE);
        text_review.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);

// 获取设置对象
        mWebViewProtocol.settings.javaScriptEnabled = true
        // Set domStorage to support Local Storage
        mWebViewProtocol.settings.domStorageEnabled = true
        mWebViewProtocol.webChromeClient = WebChromeClient()
        val wvClient = ProtocolWebViewClient()
        // When the protocol page navigates to a new URL, Back appears and accept/reject hide, so
        // the user must return to the license before choosing.
        wvClient.setDelegate(object : ProtocolWebviewDelegate {
            override fun onLoadNewUrl() {
                btnBack.visibility = View.VISIBLE
                ll_protocol_buttons.visibility = View.INVISIBLE
            }
        })
// 判断是否已同意协议，决定是否需要展示用户协议
        val sharedPreferences: SharedPreferences =
            this.getSharedPreferences(GameData.LOCAL_DATA_KEY, Context.MODE_PRIVATE)
        // Defaults to false on first run, so the license page shows and the review text hides;
        // once accepted, later launches skip straight to the review text.
        if (sharedPreferences.getBoolean(
                GameData.LOCAL_DATA_KEY_IS_ACCEPT_LICENSE,
                false
            )
        ) {
            // 展示悬浮按钮
            LdSdkManger.getInstance().showFloatView(this)
            flProtocol.visibility = View.INVISIBLE
            rl_review_content.visibility = View.VISIBLE

        } else {

            flProtocol.visibility = View.VISIBLE
            rl_review_content.visibility = View.INVISIBLE

        }
        // Set before loadUrl so the first load already goes through the delegate-aware client.
        mWebViewProtocol.webViewClient = wvClient

        var url =
            "file:///android_asset/index.html?ran=" + Math.random()
        mWebViewProtocol.loadUrl(url)
        // Each launch starts on the license page, not the age notice.
        isClickFitAge = false

        mWebViewProtocol.setBackgroundColor(Color.rgb(238, 238, 238))
        val webSettings: WebSettings = mWebViewProtocol.settings
        // The license page is always fetched without cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        val btn_reject = this.findViewById<Button>(R.id.launchbtnRejct)
        // Confirming the dialog exits the process; the back choice only reveals the login button.
        btn_reject.setOnClickListener {
            AlertDialog(instance).builder()
                .setMsg("是否确认拒绝协议？拒绝后将无法继续游戏")
                .setPositiveButton("确定") {
                    exitProcess(0)
                }
                .setNegativeButton(
                    "返回",
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            mImageView.visibility = View.VISIBLE
                        }
                    }
                ).show()
        }

        val btn_accept = this.findViewById<Button>(R.id.launchbtnAccept)
        // Accepting hides the license layer, shows the review text and saves the flag read on
        // later launches.
        btn_accept.setOnClickListener {
            //同意按钮，记录是否已同意
            LdSdkManger.getInstance().showFloatView(this)
            LdSdkManger.getInstance().checkUserEmpower(this, "") {
                if (!it) {
                    Log.i("", "")
                }

            }

            mWebViewProtocol.loadUrl("")
            flProtocol.visibility = View.INVISIBLE
            rl_review_content.visibility = View.VISIBLE
            val sharedPreferences: SharedPreferences =
                this.getSharedPreferences(GameData.LOCAL_DATA_KEY, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            editor.putBoolean(
                GameData.LOCAL_DATA_KEY_IS_ACCEPT_LICENSE,
                true
            )
            // commit writes synchronously, so the flag is stored before the handler returns.
            editor.commit()
        }

        // The progress dialog cannot be cancelled, so it stays up until a login callback hides or
        // dismisses it.
        mImageView.setOnClickListener(View.OnClickListener {
            progressBar!!.show()
            leidian.login(mContext as Activity)
        })

        // From the age notice Back closes the overlay; otherwise it steps back in page history and
        // restores accept/reject; with no history it does nothing.
        btnBack.setOnClickListener(View.OnClickListener {
            if (isClickFitAge) {
                isClickFitAge = false
                flProtocol.visibility = View.INVISIBLE
            } else if (mWebViewProtocol.canGoBack()) {
                btnBack.visibility = View.INVISIBLE
                ll_protocol_buttons.visibility = View.VISIBLE
                mWebViewProtocol.goBack()
            }
        })

        // Reuses the license overlay for the age notice and marks the state so Back closes it.
        btnFixAge.setOnClickListener(View.OnClickListener {
            isClickFitAge = true
            flProtocol.visibility = View.VISIBLE
            url = "file:///android_asset/ts.html?ran=" + Math.random()
            mWebViewProtocol.loadUrl(url)
            btnBack.visibility = View.VISIBLE
            ll_protocol_buttons.visibility = View.INVISIBLE
        })

        this.progressBar!!.setMessage("登录中....")
        this.progressBar!!.setCancelable(false)

        // 增加leidian登录回调接口
        val loginDelegate = object : HuaweiLoginDelegate {
            override fun onLoginSuccessful(result: String) {
                // Every '+' in the raw result becomes %2B before parsing, so a token such as "a+b"
                // goes into the query as "a%2Bb" and keeps its plus sign.
                val processStr = result.replace("+", "%2B");
                val jsonObj = JSONObject(processStr);
                val token = jsonObj.getString("token");
                var urlString: String = "";
                // Example: testServer {baseUrl "B", config-template "T", balancer "L"} with token
                // "k" yields
                // B?config-template=T&balancer=L&pwa&distribution=generic_mobile_china&token=k&client=china_webview;
                // without testServer only the top-level baseUrl, pwa, distribution and token are
                // used.
                if (jsonObj.has("testServer")) {
                    // test 服务器地址
                    val testServer = jsonObj.getJSONObject("testServer");
                    urlString =
                        testServer.getString("baseUrl") + "?" + "config-template=" + testServer.getString(
                            "config-template"
                        ) + "&balancer=" + testServer.getString("balancer") +
                                "&" + "pwa&" + "distribution=generic_mobile_china&" + "token=" + token;
                } else {
                    // release服务器地址
                    urlString =
                        jsonObj.getString("baseUrl") + "?" + "pwa&" + "distribution=generic_mobile_china&" + "token=" + token;
                }
                urlString += "&client=china_webview";

                // The page is told the native side is ready before the payment delegate is
                // installed and the game URL is loaded.
                jsInterface!!.api.nativeWrapperReady()

                honorBillingManagerImpl.setDelegate(object : HuaweiPaymenDelegate {
                    // The list becomes JSON, then single-line Base64 (NO_WRAP) of its UTF-8 bytes,
                    // so the page receives it as one plain string.
                    override fun onGetItemList(itemList: List<ItemInfo>) {

                        val jsonStr: String = Gson().toJson(itemList)
                        val encoder: String = Base64.encodeToString(
                            jsonStr.toByteArray(Charsets.UTF_8),
                            Base64.NO_WRAP
                        )
                        jsInterface!!.api.setShopItemList(encoder)

                        Log.d("", "")
                    }

                    // Success, failure and cancellation are handled the same way: the WebView
                    // steps back and the progress dialog hides.
                    override fun onUserPaySuccessful() {
                        this@MainActivity.runOnUiThread {
                            webView!!.goBack()
                            progressBar!!.hide()

                        }
                    }

                    override fun onUserPayFailed() {
                        this@MainActivity.runOnUiThread {
                            webView!!.goBack()
                            progressBar!!.hide()

                        }
                    }

                    override fun onUserCancelPayment() {
                        this@MainActivity.runOnUiThread {
                            webView!!.goBack()
                            progressBar!!.hide()

                        }
                    }

                })

                // All view changes run on the UI thread because this callback may arrive on
                // another thread.
                CurrentActivityStorage.currentActivity!!.runOnUiThread {
                    webView!!.loadUrl(urlString)

                    launchImageView!!.visibility = View.INVISIBLE
                    launchflProtocol!!.visibility = View.INVISIBLE
                    launchrlReviewContent!!.visibility = View.INVISIBLE
                    progressBar!!.dismiss()
                }

                // Asked for after the game load has been queued on the UI thread.
                honorBillingManagerImpl.getUserData(GameData.unioId)
            }


            // The dialog hides for any failure; code 99999 then returns with no toast, and every
            // other code shows the error description.
            override fun onLoginFailed(resCode: Int, errorDescriptor: String) {
                this@MainActivity.runOnUiThread { progressBar!!.hide() }
                if (resCode == 99999) {
                    return
                }

                CurrentActivityStorage.currentActivity!!.runOnUiThread {
                    Toast.makeText(
                        CurrentActivityStorage.currentActivity!!,
                        "登录失败:[${errorDescriptor}]",
                        Toast.LENGTH_LONG
                    ).show()


                }
            }

            // Only a non-zero result shows a toast; zero is silent.
            override fun onInitFinished(resCode: Int, errorDescriptor: String) {
                if (resCode != 0) {
                    this@MainActivity.runOnUiThread {
                        Toast.makeText(
                            this@MainActivity.mContext,
                            "初始化失败:${resCode} ${errorDescriptor}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            override fun onExitGame() {
                // 需要处理退出游戏的操作。
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        // Installed last, once every view it touches has been looked up.
        leidian.setDelegate(loginDelegate)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onDestroy() {
        super.onDestroy()

        // Cleared only if still pointing at this instance, so a newer activity that has already
        // registered itself is left in place.
        if (CurrentActivityStorage.currentActivity == this) {
            CurrentActivityStorage.currentActivity = null
        }

    }

    /**
     * Back only steps through the game page's history; with no history it does nothing and, since
     * super is not called, the activity stays open.
     */
    override fun onBackPressed() {
        if (this.webView!!.canGoBack())
            this.webView?.goBack()
    }

}
