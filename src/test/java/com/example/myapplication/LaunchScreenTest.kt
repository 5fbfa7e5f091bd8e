/*
 * Holds the agreement-screen tests, which run once for each subclass's activity, plus the helpers
 * that the subclasses share. Every test starts with the global server URLs and the account reset,
 * then opens the activity through a Screen. After each act, the Screen lets the main looper and
 * the network calls settle before the test checks views, pages, stored preferences or dialogs.
 * printed captures what LdSdkManger writes to standard output, and whenExitIsCalled turns
 * System.exit into an exception, so a test can assert an exit instead of ending the JVM.
 */
package com.example.myapplication

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.ld.sdk.LdSdkManger
import device.Screen
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.security.Permission

/**
 * The consent, reject, link and age jobs that MainActivity and LaunchActivity share.
 */
abstract class LaunchScreenTest(private val activityClass: Class<out Activity>) {

    companion object {
        /**
         * Started on first use and then reused by later tests rather than restarted for each one.
         */
        val server: GameServer by lazy { GameServer.start(Path.of("stubs/game-server/game-data.json")) }
    }

    /**
     * GameData URLs are global and some tests point LOGIN_SERVER_URL at a closed port, so the
     * URLs, the account and the unpaid purchase answer are all reset before every test.
     */
    @Before
    fun pointAtStandIns() {
        GameData.LOGIN_SERVER_URL = server.url()
        GameData.SHOP_SERVER_URL = server.url()
        LdSdkManger.getInstance().setAccount("10001", "tok")
        LdSdkManger.getInstance().setPayAnswer(LdSdkManger.PayAnswer.UNPAID)
    }

    /**
     * setup drives the activity through create, start and resume; settle then runs the queued
     * work, so the first screen is complete.
     */
    fun open(): Screen = Screen(Robolectric.buildActivity(activityClass).setup()).also { it.settle() }

    /**
     * The action runs with the Screen as its receiver, and the same Screen comes back so that acts
     * can chain.
     */
    fun Screen.act(action: Screen.() -> Unit): Screen = also { it.action(); it.settle() }

    /**
     * isShown is false if this view or any ancestor is not visible, so hiding a panel also hides
     * its children.
     */
    fun Screen.visible(id: Int) = activity.findViewById<View>(id).isShown

    fun Screen.page(id: Int): String? = activity.findViewById<WebView>(id).url

    /** What the LD stand-in printed while the action ran. */
    fun printed(action: () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        // Autoflush makes each println reach the buffer at once, and the finally restores the real
        // stream even when the action throws.
        System.setOut(PrintStream(buffer, true))
        try {
            action()
        } finally {
            System.setOut(out)
        }
        return buffer.toString()
    }

    @Test
    fun acceptShowsHealthNoticeAndIsRememberedOnNextLaunch() {
        val screen = open()
        assertTrue(screen.visible(R.id.launchflProtocol))
        assertTrue(screen.page(R.id.launchwvProtocol)!!.startsWith("file:///android_asset/index.html"))
        screen.act { tap("launchbtnAccept") }
        assertFalse(screen.visible(R.id.launchflProtocol))
        val notice = screen.activity.findViewById<TextView>(R.id.textReview)
        assertTrue(notice.isShown)
        assertEquals(screen.activity.getString(R.string.warnning), notice.text.toString())
        assertEquals(Color.WHITE, notice.currentTextColor)
        val elevenSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, notice.resources.displayMetrics)
        assertEquals(elevenSp, notice.textSize, 0.01f)
        // Acceptance is saved in shared preferences, which is what lets the next launch below skip
        // the panel.
        assertTrue(screen.activity.getSharedPreferences(GameData.LOCAL_DATA_KEY, Context.MODE_PRIVATE)
            .getBoolean(GameData.LOCAL_DATA_KEY_IS_ACCEPT_LICENSE, false))

        val next = open()
        assertFalse(next.visible(R.id.launchflProtocol))
        assertTrue(next.visible(R.id.textReview))
    }

    @Test
    fun rejectAsksFirstAndConfirmingEndsTheProcess() {
        val screen = open().act { tap("launchbtnRejct") }
        val message = screen.openDialogs().single().findViewById<TextView>(R.id.txt_msg)
        assertEquals("是否确认拒绝协议？拒绝后将无法继续游戏", message.text)
        screen.act { tap("btn_neg") }
        assertTrue(screen.openDialogs().isEmpty())
        assertEquals(View.VISIBLE, screen.activity.findViewById<View>(R.id.imgBtnLogin).visibility)

        screen.act { tap("launchbtnRejct") }
        // Confirming calls System.exit, which whenExitIsCalled turns into ExitCalled carrying
        // status 0.
        val exit = assertThrows(ExitCalled::class.java) { whenExitIsCalled { screen.tap("btn_pos") } }
        assertEquals(0, exit.status)
    }

    @Test
    fun linkInAgreementShowsBackWhichStepsBack() {
        val screen = open().act { link("file:///android_asset/pp.html") }
        assertEquals("file:///android_asset/pp.html", screen.page(R.id.launchwvProtocol))
        assertTrue(screen.visible(R.id.launchbtnBack))
        assertFalse(screen.visible(R.id.launchllProtocolButtons))

        screen.act { tap("launchbtnBack") }
        assertTrue(screen.page(R.id.launchwvProtocol)!!.startsWith("file:///android_asset/index.html"))
        assertTrue(screen.visible(R.id.launchllProtocolButtons))
        assertFalse(screen.visible(R.id.launchbtnBack))

        // With no history left, Back changes nothing.
        screen.act { activity.findViewById<View>(R.id.launchbtnBack).performClick() }
        assertTrue(screen.page(R.id.launchwvProtocol)!!.startsWith("file:///android_asset/index.html"))
        assertTrue(screen.visible(R.id.launchllProtocolButtons))
    }

    @Test
    fun ageButtonShowsAgeNoticeAndBackClosesThePanel() {
        // The age notice reuses the agreement panel, and Back there closes the whole panel instead
        // of stepping through history.
        val screen = open().act { tap("launchbtnAccept") }.act { tap("launchbtnFixAge") }
        assertTrue(screen.visible(R.id.launchflProtocol))
        assertTrue(screen.page(R.id.launchwvProtocol)!!.startsWith("file:///android_asset/ts.html"))
        assertTrue(screen.visible(R.id.launchbtnBack))
        screen.act { tap("launchbtnBack") }
        assertFalse(screen.visible(R.id.launchflProtocol))
    }

    /**
     * Extends SecurityException so it can be thrown from the security manager's checkExit and stop
     * System.exit on its way.
     */
    class ExitCalled(val status: Int) : SecurityException("exit $status")

    /** Runs the action with System.exit turned into ExitCalled. */
    @Suppress("DEPRECATION", "removal")
    fun whenExitIsCalled(action: () -> Unit) {
        /**
         * Allowing every other permission keeps the rest of the test running under the installed
         * manager.
         */
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            // Throwing here stops the JVM from exiting and carries the exit status out to the
            // caller.
            override fun checkExit(status: Int) = throw ExitCalled(status)
        })
        try {
            action()
        } finally {
            // Removed in finally so that a failing action never leaves exits blocked for later
            // tests; this needs a JVM that still allows a security manager to be installed at run
            // time.
            System.setSecurityManager(null)
        }
    }
}
