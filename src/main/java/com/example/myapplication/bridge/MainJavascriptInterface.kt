/*
 * Receives calls from page JavaScript through @JavascriptInterface methods, logs each one and
 * forwards it to an optional ActivityWebviewDelegate. WebView runs these methods on its own bridge
 * thread, not the main thread, so the delegate callbacks arrive off the UI thread. The callbackId
 * argument is never read, so the page gets no reply through these methods. The api field wraps the
 * same BridgeWebView so that native code can push events back to the page.
 */
package com.example.myapplication.bridge

import android.content.pm.PackageManager
import android.util.Log
import android.webkit.JavascriptInterface
import com.tankionline.jsbridge.BridgeWebView
import com.tankionline.jsbridge.OnBridgeCallback
import huawei.delegate.ActivityWebviewDelegate

class MainJavascriptInterface(callbacks: Map<String, OnBridgeCallback>, private val webView: BridgeWebView) :
    BridgeWebView.BaseJavascriptInterface(callbacks) {
    val api = JsBridgeApi(webView)

    companion object {
        private const val TEST_ITEMS = "W3sKCQkiaXRlbUlkIjogIjEyMzQ1NjciLAoJCSJwcmljZUluTWljcm9zIjogIjEwLjAwIiwKCQkiY3VycmVuY3kiOiAi5YWDIgoJfSwKCXsKCQkiaXRlbUlkIjogIjc2NTQzMjEiLAoJCSJwcmljZUluTWljcm9zIjogIjEuMDAiLAoJCSJjdXJyZW5jeSI6ICLlhYMiCgl9Cl0="
    }

    /**
     * This stays null until setDelegate is called. Each bridge method uses a safe call, so a call
     * that arrives earlier is only logged.
     */
    private var mdelegate: ActivityWebviewDelegate? = null
    fun setDelegate(activityWebviewDelegate: ActivityWebviewDelegate) {
        mdelegate = activityWebviewDelegate
    }

    /**
     * Returns a fixed string whatever data holds.
     */
    override fun send(data: String): String {
        return "it is default response"
    }

    @JavascriptInterface
    fun webPageReady(data: String, callbackId: String) {
        // The page's data is passed on as the API version.
        mdelegate?.onWebPageReadyWithApiVersion(data)
        Log.i("TEST", "bridge called webPageReady")
    }

    @Throws(PackageManager.NameNotFoundException::class)
    @JavascriptInterface
    fun getItemList(data: String, callbackId: String) {
        Log.i("TEST", "bridge called getItemList")
        mdelegate?.onPrepareGetItemList()
    }

    @JavascriptInterface
    fun readyToChinaLogin(data: String, callbackId: String) {
        mdelegate?.onWebviewIsReady()
        Log.i("TEST", "bridge called readyToChinaLogin")
    }

    @JavascriptInterface
    fun purchaseItem(itemId: String, callbackId: String) {
        Log.i("TEST", "bridge called purchaseItem $itemId")
        // The first argument carries the item id and is passed unchanged to onPayItem.
        mdelegate?.onPayItem(itemId)
    }

    @JavascriptInterface
    fun preLogout(data: String, callbackId: String) {
        Log.i("TEST", "bridge called preLogout")
        mdelegate?.onLogout()
    }

    @JavascriptInterface
    fun openNativePopup(data: String, callbackId: String) {
        mdelegate?.onOpenNativePopUp(data)
        Log.i("TEST", "bridge called openNativePopup")
    }
}
