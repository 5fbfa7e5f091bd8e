/*
 * Runs the shared launch-screen tests against MainActivity, then drives the game WebView and its
 * bridge. After a login through the agreement and login buttons, it checks the game URL built from
 * the login server's token and the scripts sent to the page. It also checks the toasts, the
 * progress dialog and the lines that LdSdkManger prints. The page's calls go through Screen.page,
 * which invokes the registered MainJavascriptInterface on a background thread.
 */
package com.example.myapplication

import android.app.ProgressDialog
import android.os.Process
import android.util.Base64
import android.view.View
import android.webkit.WebView
import com.example.myapplication.bridge.MainJavascriptInterface
import com.ld.sdk.LdSdkManger
import com.tankionline.jsbridge.BridgeWebView
import com.tankionline.jsbridge.OnBridgeCallback
import device.Screen
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : LaunchScreenTest(MainActivity::class.java) {

    private val Screen.game: BridgeWebView get() = activity.findViewById(R.id.webView)

    /**
     * Robolectric records only the last evaluated script, so a flush of several messages shows up
     * here as one string.
     */
    private val Screen.js: String? get() = shadowOf(game).lastEvaluatedJavascript

    /**
     * Signs in the given account, accepts the agreement and taps login, and returns once the
     * server has answered and the screen has settled.
     */
    private fun loggedIn(uid: String = "10001", token: String = "tok"): Screen {
        LdSdkManger.getInstance().setAccount(uid, token)
        return open().act { tap("launchbtnAccept") }.act { tap("imgBtnLogin") }
    }

    private val Screen.bridge: MainJavascriptInterface
        get() = shadowOf(game).getJavascriptInterface("WebViewJavascriptBridge") as MainJavascriptInterface

    private val Screen.progressShowing: Boolean get() = openDialogs().any { it is ProgressDialog }

    private val Screen.policyPage: String? get() = shadowOf(activity.findViewById<WebView>(R.id.wvProtocol)).lastLoadedUrl

    /** The data of the message that the last JS sent to the page's handler. */
    private fun Screen.sentTo(handler: String): String {
        // Cuts from the first _handleMessageFromNative( to the last ");", so it expects the last
        // script to hold exactly one message.
        val message = JSONObject(js!!.substringAfter("_handleMessageFromNative(").substringBeforeLast(");"))
        assertEquals(handler, message.getString("handlerName"))
        return message.getString("data")
    }

    @Test
    fun startShowsLaunchOverlayOverTheGameWithTheBridgeRegistered() {
        val screen = open()
        assertTrue(screen.visible(R.id.launchImageView))
        assertTrue(screen.visible(R.id.launchflProtocol))
        assertTrue(shadowOf(screen.game).getJavascriptInterface("WebViewJavascriptBridge") is MainJavascriptInterface)
    }

    @Test
    fun loginLoadsTheReleaseGameUrlAndReportsTheRole() {
        lateinit var screen: Screen
        // loggedIn runs inside printed so that the role report written during login is captured.
        val ld = printed { screen = loggedIn() }
        assertEquals(
            "https://play.game.example/?pwa&distribution=generic_mobile_china&token=MTAwMDE6dG9r&client=china_webview",
            screen.game.url
        )
        // After login the page gets nativeWrapperReady with "2", the same version that
        // webPageReady accepts.
        assertEquals("2", screen.sentTo("nativeWrapperReady"))
        assertFalse(screen.visible(R.id.launchImageView))
        assertFalse(screen.visible(R.id.launchrlReviewContent))
        assertFalse(screen.progressShowing)
        assertTrue(ld, ld.contains("[LD] enterGame: role 10001 \"坦克手\", level 1200"))
    }

    @Test
    fun unknownUserIsNotReportedToLd() {
        // Uid 30003 signs in but is not known to the game data, so there is no enterGame report.
        val ld = printed { loggedIn("30003") }
        assertTrue(ld, ld.contains("[LD] signed in as 30003") && !ld.contains("enterGame"))
    }

    @Test
    fun testerGetsTheTestServerUrlWithPlusSentAsPercent2B() {
        // "20002:~~>" is "MjAwMDI6fn4+" in Base64.
        val screen = loggedIn("20002", "~~>")
        assertEquals(
            "https://test.game.example/?config-template=https://test.game.example/config/{server}.json" +
                "&balancer=https://test.game.example/balancer&pwa&distribution=generic_mobile_china" +
                "&token=MjAwMDI6fn4%2B&client=china_webview",
            screen.game.url
        )
    }

    @Test
    fun refusedSignInUnreachableServerAndAnswerWithoutDataShowLoginFailureAndHideProgress() {
        // With no account at all, sign-in is refused before any server call.
        LdSdkManger.getInstance().setAccount(null, null)
        val refused = open().act { tap("launchbtnAccept") }.act { tap("imgBtnLogin") }
        assertEquals("登录失败:[no LD account]", ShadowToast.getTextOfLatestToast())
        assertFalse(refused.progressShowing)

        // An empty LD token gets an error answer without "data" from the login server.
        val noData = loggedIn("10001", "")
        assertEquals("登录失败:[No value for data]", ShadowToast.getTextOfLatestToast())
        assertFalse(noData.progressShowing)

        // Binding port 0 picks a free port, and closing it at once leaves nothing listening there,
        // so the connection is refused.
        GameData.LOGIN_SERVER_URL = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        val screen = loggedIn()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败:[Failed to connect"))
        assertFalse(screen.progressShowing)
        assertTrue(screen.visible(R.id.imgBtnLogin))
    }

    @Test
    fun webPageReadyAcceptsOnlyApiVersion2() {
        val screen = loggedIn()
        val toasts = ShadowToast.shownToastCount()
        screen.act { page("webPageReady", "2") }
        assertEquals(toasts, ShadowToast.shownToastCount())
        screen.act { page("webPageReady", "3") }
        assertEquals("当前版本不匹配，请联系管理员", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun getItemListSendsTheItemsToThePageAsBase64() {
        val screen = loggedIn().act { page("getItemList", "") }
        // The item list arrives as Base64 of a JSON array and is decoded here without line
        // wrapping.
        val items = JSONArray(String(Base64.decode(screen.sentTo("setItemList"), Base64.NO_WRAP)))
        assertEquals(3, items.length())
        val first = items.getJSONObject(0)
        assertEquals("ld_crystals_600", first.getString("pItemId"))
        assertEquals(1001, first.getLong("itemId"))
        assertEquals(6_000_000, first.getLong("priceInMicros"))
        assertEquals("元", first.getString("currency"))
    }

    @Test
    fun purchaseOpensTheChargeViewThenGoesBackWhateverTheResult() {
        val screen = loggedIn().act { page("getItemList", "") }
        // The history entry gives goBack somewhere to go, so its invocation count can be read
        // after the purchase.
        shadowOf(screen.game).pushEntryToHistory("https://play.game.example/shop")
        val ld = printed { screen.act { page("purchaseItem", "\"ld_crystals_3000\"") } }
        // The order id starts with the uid, and the result is UNPAID, as set before each test.
        assertTrue(ld, ld.contains("[LD] charge view: order 10001-") && ld.contains(", 3000 fen, 3000 水晶 (1002): UNPAID"))
        assertEquals(1, shadowOf(screen.game).goBackInvocations)
        assertFalse(screen.progressShowing)

        // The server refuses an order for an item that is not in the list.
        shadowOf(screen.game).pushEntryToHistory("https://play.game.example/shop")
        screen.act { page("purchaseItem", "\"ld_unknown\"") }
        // An item that the server refuses still ends in one more goBack, two in all.
        assertEquals(2, shadowOf(screen.game).goBackInvocations)
    }

    @Test
    fun policyPopUpsShowTheirPageAndBackClearsThePanel() {
        val screen = loggedIn()
        // Each popup name maps to one bundled page, loaded with a ran query added to its URL.
        for ((name, page) in listOf("PrivatePolicy" to "pp.html", "TnC" to "tc.html", "SharedInfo" to "si.html")) {
            screen.act { page("openNativePopup", "\"$name\"") }
            assertTrue(screen.page(R.id.wvProtocol)!!.startsWith("file:///android_asset/$page?ran="))
            assertTrue(screen.visible(R.id.flProtocol))
            screen.act { tap("btnBack") }
            // Back leaves the panel's WebView on a blank load, which is recorded as an empty URL.
            assertEquals("", screen.policyPage)
            assertFalse(screen.visible(R.id.flProtocol))
        }
        // A name outside the three, here also unquoted, opens the panel but loads no page.
        screen.act { page("openNativePopup", "Unknown") }
        assertEquals("", screen.policyPage)
        assertTrue(screen.visible(R.id.flProtocol))
    }

    @Test
    fun preLogoutEndsTheProcessWhenTheExitViewConfirms() {
        val screen = loggedIn()
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        screen.act { page("preLogout", "") }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun backKeyStepsTheGamePageBackOnlyWithHistory() {
        val screen = loggedIn()
        val game = screen.game.url
        screen.act { activity.onBackPressed() }
        // With no history, Back neither steps the page back nor finishes the activity.
        assertEquals(0, shadowOf(screen.game).goBackInvocations)
        assertFalse(screen.activity.isFinishing)

        shadowOf(screen.game).pushEntryToHistory("https://play.game.example/garage")
        screen.act { activity.onBackPressed() }
        assertEquals(game, screen.game.url)
    }

    @Test
    fun bridgeAnswersThePageAndHoldsMessagesUntilThePageHasLoaded() {
        val screen = open()
        assertEquals("it is default response", screen.page("send", "hello"))
        assertNull(screen.page("readyToChinaLogin", ""))

        val api = screen.bridge.api
        // Both calls are made before any game page has loaded, so they are queued and no script
        // has run yet.
        screen.act { api.loginSuccess("T"); api.logout() }
        assertNull(screen.js)
        // Settling after loadUrl reports the page finished, which flushes both queued messages in
        // one script; logout has no data, so its JSON leaves it out.
        screen.act { game.loadUrl("https://play.game.example/") }
        assertEquals(
            "WebViewJavascriptBridge._handleMessageFromNative({\"handlerName\":\"loginSuccess\",\"data\":\"T\"});" +
                "WebViewJavascriptBridge._handleMessageFromNative({\"handlerName\":\"logout\"});",
            screen.js
        )

        var reply: String? = null
        screen.game.callHandler("ask", "q", object : OnBridgeCallback {
            override fun onCallBack(data: String) {
                reply = data
            }
        })
        // A message sent with a callback carries a generated callbackId, which is read back here
        // from the script.
        val callbackId = JSONObject(screen.js!!.substringAfter("(").substringBeforeLast(")")).getString("callbackId")
        // The reply is delivered as the page would deliver it, and it runs the stored callback
        // once.
        screen.bridge.response("a", callbackId)
        assertEquals("a", reply)
    }
}
