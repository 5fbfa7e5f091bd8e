package com.example.myapplication

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
