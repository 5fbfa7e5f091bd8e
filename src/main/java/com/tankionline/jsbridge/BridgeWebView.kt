/*
 * Sends handler calls from native code to the page as JSON run through evaluateJavascript, and
 * routes the page's replies back to the waiting callbacks. Calls made before the first page
 * finishes loading are queued and then flushed together by the client that init installs, so init
 * has to run before any page loads. The page reaches the app through a BaseJavascriptInterface
 * implementation, whose methods WebView runs on its own background thread rather than the main
 * thread.
 */
package com.tankionline.jsbridge

import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * The game page's WebView with the JS bridge. Native calls reach the page's
 * WebViewJavascriptBridge._handleMessageFromNative; the page calls the BaseJavascriptInterface
 * that the app registers.
 */
class BridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    /**
     * Callbacks of native calls, by callback id, until the page replies.
     */
    val callbacks: MutableMap<String, OnBridgeCallback> = HashMap()
    private var gson = Gson()
    /**
     * Counter for callback ids; it is pre-incremented, so the first id is native_cb_1.
     */
    private var uniqueId = 0L

    /**
     * Messages sent before the first page has finished loading; null once it has.
     */
    private var startupMessages: MutableList<String>? = ArrayList()

    fun init() {
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Only the first finished page flushes the queue; later loads find null and return
                // at once.
                val held = startupMessages ?: return
                // Cleared before dispatch so every later call is sent straight away instead of
                // queued.
                startupMessages = null
                if (held.isNotEmpty()) dispatch(held)
            }
        }
    }

    fun setGson(gson: Gson) {
        this.gson = gson
    }

    fun callHandler(handlerName: String, data: Any?, callback: OnBridgeCallback?) {
        val message = JsonObject()
        message.addProperty("handlerName", handlerName)
        // A null data becomes JsonNull, which the default Gson leaves out, giving
        // {"handlerName":"logout"}.
        message.add("data", gson.toJsonTree(data))
        if (callback != null) {
            val callbackId = "native_cb_" + ++uniqueId
            callbacks[callbackId] = callback
            message.addProperty("callbackId", callbackId)
        }
        val json = gson.toJson(message)
        // While queuing, add returns true and the Elvis branch is skipped; once the queue is null
        // the whole left side is null and the message is dispatched at once.
        startupMessages?.add(json) ?: dispatch(listOf(json))
    }

    private fun dispatch(messages: List<String>) {
        // All messages go into one script, each statement ending in a semicolon, so two queued
        // calls become two back-to-back _handleMessageFromNative calls.
        evaluateJavascript(messages.joinToString("") { "WebViewJavascriptBridge._handleMessageFromNative($it);" }, null)
    }

    /**
     * The object that the page reaches as window.WebViewJavascriptBridge.
     */
    abstract class BaseJavascriptInterface(private val callbacks: Map<String, OnBridgeCallback>) {

        /**
         * The page's send(data, callbackId) is answered with send(data).
         */
        @JavascriptInterface
        fun send(data: String, callbackId: String): String = send(data)

        /**
         * The page's reply to a native call goes to the callback waiting under its id.
         */
        @JavascriptInterface
        fun response(data: String, callbackId: String) {
            (callbacks as MutableMap).remove(callbackId)?.onCallBack(data)
        }

        /**
         * Supplies the answer the page gets from send; it runs off the main thread, as do the
         * callbacks that response calls.
         */
        abstract fun send(data: String): String
    }
}
