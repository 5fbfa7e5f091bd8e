/*
 * A WebViewClient that tells an optional ProtocolWebviewDelegate each time a page navigation is
 * checked, then keeps the default handling.
 */
package com.example.myapplication

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import huawei.delegate.ProtocolWebviewDelegate

class ProtocolWebViewClient : WebViewClient() {

        private var mDelegate: ProtocolWebviewDelegate? = null
        fun setDelegate(protocolWebviewDelegate: ProtocolWebviewDelegate) {
            mDelegate = protocolWebviewDelegate
        }

        /**
         * Returns the superclass result, so the WebView still loads the URL itself. With no
         * delegate set, the delegate step is skipped.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (mDelegate != null) {
                mDelegate!!.onLoadNewUrl()
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
}
