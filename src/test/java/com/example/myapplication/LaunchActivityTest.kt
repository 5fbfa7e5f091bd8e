/*
 * Runs the shared launch-screen tests against LaunchActivity and adds two login cases. A good
 * login opens MainActivity with the login server's answer as JSON in its token extra. An answer
 * without data keeps LaunchActivity, shows the failure toast and hides the progress dialog.
 */
package com.example.myapplication

import android.app.ProgressDialog
import com.ld.sdk.LdSdkManger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest : LaunchScreenTest(LaunchActivity::class.java) {

    @Test
    fun loginOpensMainActivityWithTheLoginServersData() {
        val screen = open().act { tap("launchbtnAccept") }.act { tap("imgBtnLogin") }
        assertTrue(screen.activity is MainActivity)
        val data = JSONObject(screen.activity.intent.getStringExtra("token")!!)
        assertEquals("MTAwMDE6dG9r", data.getString("token"))
        assertEquals("https://play.game.example/", data.getString("baseUrl"))
    }

    @Test
    fun loginAnswerWithoutDataShowsLoginFailureAndHidesProgress() {
        // An empty token makes the login server reply without a data field.
        LdSdkManger.getInstance().setAccount("10001", "")
        val screen = open().act { tap("launchbtnAccept") }.act { tap("imgBtnLogin") }
        assertTrue(screen.activity is LaunchActivity)
        assertEquals("登录失败:[No value for data]", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.openDialogs().none { it is ProgressDialog })
    }
}
