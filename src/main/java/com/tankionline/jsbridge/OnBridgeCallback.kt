/*
 * BridgeWebView keeps one per callback id and runs it once.
 */
package com.tankionline.jsbridge

/**
 * Receives the page's reply to a native callHandler.
 */
interface OnBridgeCallback {
    fun onCallBack(data: String)
}
