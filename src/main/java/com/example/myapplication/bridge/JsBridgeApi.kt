/*
 * Sends native events to the page's JavaScript through a BridgeWebView. Each public method posts a
 * block to the main looper, and that block logs and then calls a named JS handler with one string
 * argument and no response callback. Because everything goes through runOnMainThread, callers may
 * use any thread, and the calls reach the page in the order they were posted.
 */
package com.example.myapplication.bridge

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tankionline.jsbridge.BridgeWebView

class JsBridgeApi(private val bridge: BridgeWebView) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun nativeWrapperReady() {
        runOnMainThread {
            // This fixed value is passed to the page as the handler's data.
            var seqVersion = "2"
            Log.i("TEST", "call js nativeWrapperReady")
            bridge.callHandler("nativeWrapperReady", seqVersion, null)
        }
    }


    fun loginSuccess(userToken: String) {
        runOnMainThread {
            Log.i("TEST", "call js loginSuccess()")
            bridge.callHandler("loginSuccess", userToken, null)
        }
    }


    fun setShopItemList(itemListBase64: String) {
        runOnMainThread {
            Log.i("TEST", "call js setShopItemList($itemListBase64)")
            // The JS handler is named setItemList, not setShopItemList.
            bridge.callHandler("setItemList", itemListBase64, null)
        }
    }


    fun onPurchaseSuccess(purchaseInfoBase64: String) {
        runOnMainThread {
            Log.i("TEST", "call js onPurchaseSuccess($purchaseInfoBase64)")
        }
    }


    fun onPurchaseFailure(purchaseInfoBase64: String) {
        runOnMainThread {
            Log.i("TEST", "call js onPurchaseFailure($purchaseInfoBase64)")
        }
    }


    fun logout() {
        runOnMainThread {
            Log.i("TEST", "call js logout()")
            bridge.callHandler("logout", null, null)
        }
    }

    /**
     * The action is posted rather than run inline, so even a call made on the main thread is
     * deferred to a later loop turn.
     */
    private fun runOnMainThread(action: () -> Unit) {
        mainHandler.post { action() }
    }
}
