/*
 * An Application subclass that adds no startup work beyond the superclass onCreate.
 */
package com.example.myapplication

import android.app.Application
import android.content.Context

class MyApplication : Application() {
    companion object{
        private const val TAG = "PayDemoApplication"
    }
    private var mContext: Context? = null



    override fun onCreate() {
        super.onCreate()
    }
}
