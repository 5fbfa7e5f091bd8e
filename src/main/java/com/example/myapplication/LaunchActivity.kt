/*
 * Runs the launch screen: it hides the system bars, starts the LdSdkManger SDK, and then shows
 * either a protocol pane with a WebView or the review and login area, depending on a flag stored
 * in shared preferences. Accepting the protocol saves that flag, so later launches skip the pane.
 * Rejecting it exits the process after the user confirms. The login button shows a progress dialog
 * that cannot be cancelled and calls leidian.login. The HuaweiLoginDelegate set on leidian then
 * either opens MainActivity with the token or reports the error.
 */
package com.example.myapplication

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.ld.sdk.LdSdkManger
import com.ld.sdk.account.api.InitCallBack

import huawei.delegate.HuaweiLoginDelegate
import huawei.delegate.ProtocolWebviewDelegate

class LaunchActivity : Activity(){
    /**
     * True only while the pane shows the page opened by btnFixAge. In that state Back hides the
     * whole pane instead of stepping back through WebView history.
     */
    private var isClickFitAge = false
    private var isNeedLogin:Boolean = false //应用启动时是否需要登录
    private var mContext: Context? = null
    /**
     * Created in onCreate before any listener is set, so the later `!!` uses find it non-null.
     */
    var progressBar: ProgressDialog? = null
    var leidian = Leidian()

    /**
     * Resolves to this activity. The reject handler uses it as the dialog context.
     */
    public val instance: LaunchActivity by lazy {
        this
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stored first so that the login delegate callbacks can use it as the Intent and Toast
        // context.
        CurrentLaunchActivityStorageDespired.currentActivity = this
        //隐藏状态栏
        val controller= WindowCompat.getInsetsController(window,window.decorView)
        // Hidden bars come back for a moment when the user swipes from the edge, then hide again.
        controller.systemBarsBehavior=WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
        setContentView(R.layout.activity_launch)
        mContext = this
        // mContext is assigned just before this call, so a failure Toast raised in onFail has a
        // non-null context.
        LdSdkManger.getInstance().init(this, "YOUR_LD_APP_KEY", object : InitCallBack {
            override fun onSuccess() {
                Log.d("","")
            }
            override fun onFail(desc: String) {
                Toast.makeText(mContext,desc,Toast.LENGTH_LONG).show()
            }
        })

        // When GameData.isExit is true, the process ends before any view is wired.
        if(GameData.isExit){
            System.exit(0)
        }
        progressBar = ProgressDialog(this)

        var mFLProtocol = findViewById<RelativeLayout>(R.id.launchflProtocol)
        var mbtnLogin = findViewById<ImageButton>(R.id.imgBtnLogin)
        val btnBack = findViewById<Button>(R.id.launchbtnBack)
        val btnFixAge = findViewById<ImageButton>(R.id.launchbtnFixAge)
        val btnAccept = findViewById<Button>(R.id.launchbtnAccept)
        val btnRejct = findViewById<Button>(R.id.launchbtnRejct)
        var webviewProtocol = findViewById<WebView>(R.id.launchwvProtocol)
        var ll_protocol_buttons = findViewById<LinearLayout>(R.id.launchllProtocolButtons)
        var rl_review_content = findViewById<RelativeLayout>(R.id.launchrlReviewContent)
        val tv = findViewById<TextView>(R.id.textReview)
        // The warning text is always shown in the review area, in white at 11sp.
        var reviewString:String = getString(R.string.warnning)
        val activity = this
        tv.text = reviewString
        tv.setTextColor(Color.WHITE)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        // These settings apply to every page loaded into the pane, including index.html and
        // ts.html from the assets.
        webviewProtocol.settings.javaScriptEnabled = true
        webviewProtocol.settings.domStorageEnabled = true
        webviewProtocol.webChromeClient = WebChromeClient()

        val clientProtocol = ProtocolWebViewClient()
        // Called when the page inside the WebView moves to a new link. It swaps Accept/Reject for
        // a Back button, and btnBack undoes the swap.
        val protocolDelegate:ProtocolWebviewDelegate = object:ProtocolWebviewDelegate{
            override fun onLoadNewUrl() {
                btnBack.visibility = View.VISIBLE
                ll_protocol_buttons.visibility = View.INVISIBLE
            }

        }
        // Defaults to false when the key is missing, so a first launch always shows the protocol
        // pane.
        val isAcceptLicense = getSharedPreferences(GameData.LOCAL_DATA_KEY,MODE_PRIVATE).getBoolean(GameData.LOCAL_DATA_KEY_IS_ACCEPT_LICENSE,false)
        if(isAcceptLicense){
            LdSdkManger.getInstance().showFloatView(this)
            mFLProtocol.visibility = View.INVISIBLE
            rl_review_content.visibility = View.VISIBLE
        }else{
            mFLProtocol.visibility = View.VISIBLE
            rl_review_content.visibility = View.INVISIBLE
        }
        clientProtocol.setDelegate(protocolDelegate)
        webviewProtocol.webViewClient = clientProtocol
        // The random query value gives each load its own URL, for example index.html?ran=0.42.
        val url = "file:///android_asset/index.html?ran=" + Math.random()
        webviewProtocol.loadUrl(url)

        isClickFitAge = false
        webviewProtocol.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee))
        val settings = webviewProtocol.getSettings()
        settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Asks for confirmation first. "确定" (confirm) ends the process, while "返回" (back) only
        // makes the login button visible.
        btnRejct.setOnClickListener(View.OnClickListener {
            AlertDialog(instance).builder()
                .setMsg("是否确认拒绝协议？拒绝后将无法继续游戏")
                .setPositiveButton("确定",
                    object : android.view.View.OnClickListener {
                        override fun onClick(v: android.view.View?) {
                            System.exit(0)
                        }
                    })
                .setNegativeButton("返回", object : android.view.View.OnClickListener {
                    override fun onClick(v: android.view.View?) {
                        mbtnLogin.visibility = View.VISIBLE
                    }
                }).show()
        })


        // Accept shows the float view, requests the empowerment check (a false result is only
        // logged), hides the pane and shows the review area.
        btnAccept.setOnClickListener(View.OnClickListener{
            LdSdkManger.getInstance().showFloatView(activity)
            LdSdkManger.getInstance()
                .checkUserEmpower(this, "", object : InitCallBack.Get {
                    override fun onResult(empowered: Boolean) {
                        if (!empowered){
                            Log.i("","")
                        }
                    }
                })
            webviewProtocol.loadUrl("")
            mFLProtocol.visibility = View.INVISIBLE
            rl_review_content.visibility = View.VISIBLE
            val sharedPref = getSharedPreferences(GameData.LOCAL_DATA_KEY,MODE_PRIVATE)
            with(sharedPref.edit()){
                putBoolean(GameData.LOCAL_DATA_KEY_IS_ACCEPT_LICENSE,true)
                // commit writes synchronously, so the flag is saved before the handler returns and
                // the next onCreate takes the accepted branch.
                commit()
            }
        })

        // mContext holds this activity, so the cast to Activity holds. The dialog stays up until
        // onLoginFailed hides it.
        mbtnLogin.setOnClickListener {
            progressBar!!.show()
            //登录
            leidian.login(mContext as Activity)
        }

        // Two cases. After the age page, the first Back closes the pane. After a link was
        // followed, Back restores Accept/Reject and goes back one page. With no history, nothing
        // happens.
        btnBack.setOnClickListener{
            if(isClickFitAge){
                isClickFitAge = false
                mFLProtocol.visibility = View.INVISIBLE
            }else{
                if (webviewProtocol.canGoBack()) {
                    btnBack.visibility = View.INVISIBLE
                    ll_protocol_buttons.visibility = View.VISIBLE
                    webviewProtocol.goBack();
                }
            }
        }

        // The buttons are swapped here directly, because a page opened with loadUrl does not go
        // through shouldOverrideUrlLoading, so the delegate is not called.
        btnFixAge.setOnClickListener{
            isClickFitAge = true
            mFLProtocol.visibility = View.VISIBLE

            val url = "file:///android_asset/ts.html?ran=" + Math.random()
            webviewProtocol.loadUrl(url)
            btnBack.visibility = View.VISIBLE
            ll_protocol_buttons.visibility = View.INVISIBLE
        }
        // Because the dialog cannot be cancelled, the user cannot dismiss it while the login is
        // pending.
        progressBar!!.setMessage("登录中....")
        progressBar!!.setCancelable(false)
        var loginDelegate:HuaweiLoginDelegate = object : HuaweiLoginDelegate{
            // An errCode of 0 shows nothing. Any other code shows a Toast on the main thread
            // through runOnUiThread.
            override fun onInitFinished(errCode: Int, errMsg: String) {
                if(errCode!=0){
                    val errText = "初始化失败:"+errCode+" "+errMsg
                    runOnUiThread {
                        Toast.makeText(mContext,errText,Toast.LENGTH_LONG).show()
                    }
                }
            }

            // Starts MainActivity with the token as the "token" extra. The progress dialog is not
            // hidden on this path.
            override fun onLoginSuccessful(token: String) {
                //新建并打开MainActivity，并携带用户数据
                val intent = Intent()
                intent.putExtra("token", token)
                intent.setClass(CurrentLaunchActivityStorageDespired.currentActivity!!, MainActivity::class.java)
                startActivity(intent)
            }

            // The dialog is hidden first in every case. For errCode 99999 the callback returns
            // with no Toast, and for any other code the Toast shows the message in brackets.
            override fun onLoginFailed(errCode: Int, errMsg: String) {
                runOnUiThread { progressBar!!.hide() }
                if (errCode == 99999) {
                    return
                }
                CurrentLaunchActivityStorageDespired.currentActivity!!.runOnUiThread( Runnable {
                    Toast.makeText(CurrentLaunchActivityStorageDespired.currentActivity!!,
                        "登录失败:[$errMsg]", Toast.LENGTH_LONG).show()
                })
            }

            // Ends the app's own process at once.
            override fun onExitGame() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        // The delegate is registered at the end of onCreate, before any login click can happen.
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
}
