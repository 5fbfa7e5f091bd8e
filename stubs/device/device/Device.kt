/*
 * The device's stand-in, not a phone: Robolectric runs the app as a user would. DeviceMain starts
 * the game server stand-in on this machine, points the app's server setting at it and signs the LD
 * stand-in in as the uid and token given; DeviceSession opens MainActivity (or the activity named),
 * reads actions from standard input, one a line, and after each prints what the screen shows.
 */
package device

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.example.myapplication.GameData
import com.example.myapplication.R
import com.ld.sdk.LdSdkManger
import gameserver.GameServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.nio.file.Path
import java.util.IdentityHashMap
import kotlin.concurrent.thread
import kotlin.system.exitProcess

object DeviceMain {
    /** Arguments: [MainActivity|LaunchActivity] [LD uid] [LD token]. */
    @JvmStatic
    fun main(args: Array<String>) {
        val rest = args.toMutableList()
        val activity = if (rest.firstOrNull()?.endsWith("Activity") == true) rest.removeAt(0) else "MainActivity"
        val server = GameServer.start(Path.of("stubs/game-server/game-data.json"))
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        System.setProperty("device.activity", activity)
        System.setProperty("device.server", server.url())
        rest.getOrNull(0)?.let { System.setProperty("device.uid", it) }
        System.setProperty("device.token", rest.getOrNull(1) ?: "")
        Runtime.getRuntime().addShutdownHook(Thread {
            if (System.getProperty("device.closed") == null) println("== the process ended")
        })
        val result = JUnitCore.runClasses(DeviceSession::class.java)
        result.failures.forEach { println(it.trace) }
        System.setProperty("device.closed", "true")
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class DeviceSession {
    @Test
    fun run() {
        GameData.LOGIN_SERVER_URL = System.getProperty("device.server")
        GameData.SHOP_SERVER_URL = System.getProperty("device.server")
        LdSdkManger.getInstance().setAccount(System.getProperty("device.uid"), System.getProperty("device.token"))
        val launcher = Class.forName("com.example.myapplication." + System.getProperty("device.activity"))
        var screen = Screen(Robolectric.buildActivity(launcher.asSubclass(Activity::class.java)).setup())
        screen.settle()
        screen.show()
        for (line in System.`in`.bufferedReader().lineSequence()) {
            if (line.isBlank()) continue
            println("> $line")
            val words = line.trim().split(Regex("\\s+"), limit = 3)
            when (words[0]) {
                "tap" -> screen.tap(words.getOrElse(1) { "" })
                "link" -> screen.link(words.getOrElse(1) { "" })
                "page" -> screen.page(words.getOrElse(1) { "" }, words.getOrElse(2) { "" })?.let { println("  page got: $it") }
                "back" -> screen.activity.onBackPressed()
                "restart" -> {
                    screen.close()
                    screen = Screen(Robolectric.buildActivity(launcher.asSubclass(Activity::class.java)).setup())
                }
                else -> println("  actions: tap <view id>, link <url>, page <bridge method> [data], back, restart")
            }
            screen.settle()
            if (ShadowProcess.wasKilled(Process.myPid())) {
                println("== the process ended")
                return
            }
            screen.show()
        }
        screen.close()
        println("== the app closed")
    }
}

/**
 * The screens that the app has opened, newest last, and what has been printed of them.
 */
class Screen(first: ActivityController<out Activity>) {
    private val controllers = mutableListOf<ActivityController<out Activity>>(first)
    private val pagesSeen = IdentityHashMap<WebView, String?>()
    private var toastsSeen = ShadowToast.shownToastCount()
    private var jsSeen: String? = null

    val activity: Activity get() = controllers.last().get()

    fun tap(name: String) {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        val view = openDialogs().mapNotNull { it.findViewById<View>(id) }.firstOrNull() ?: activity.findViewById(id)
        when {
            id == 0 || view == null -> println("  no view $name")
            !view.isShown -> println("  $name is not on the screen")
            else -> view.performClick()
        }
    }

    /** The user follows a link in the agreement page: its WebViewClient is asked, then the page loads. */
    fun link(url: String) {
        val webView = activity.findViewById<WebView>(R.id.launchwvProtocol)
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Unlike a real WebView, the request always reports a main-frame, gesture-made,
        // non-redirect GET with no headers, whatever link is followed.
        if (!shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)) webView.loadUrl(url)
    }

    /** The game page calls a method of the bridge object, on WebView's own thread, as its script would. */
    fun page(method: String, data: String): Any? {
        val bridge = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("WebViewJavascriptBridge")
        val call = bridge.javaClass.methods.firstOrNull {
            it.name == method && it.parameterCount == 2 && it.isAnnotationPresent(JavascriptInterface::class.java)
        } ?: return "no bridge method $method"
        var answer: Any? = null
        thread(name = "JavaBridge") { answer = call.invoke(bridge, data, "cb_page") }.join()
        return answer
    }

    /**
     * Runs the main looper until the app is idle: as the WebView engine, each page that a WebView
     * loads goes into its history and is reported finished to its client; and the app's network
     * calls have answered.
     */
    fun settle() {
        var quiet = 0
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle()
            newActivities()
            webViews(activity.window.decorView).forEach {
                val url = shadowOf(it).lastLoadedUrl
                if (url !== pagesSeen.put(it, url) && !url.isNullOrEmpty()) {
                    shadowOf(it).pushEntryToHistory(url)
                    // Unlike a real WebView, no onPageStarted is sent, and a page counts as loaded
                    // only when lastLoadedUrl is a new non-empty String object, so loading the
                    // very same String again is never reported finished or added to history.
                    shadowOf(it).webViewClient?.onPageFinished(it, url)
                }
            }
            Thread.sleep(30)
            val calling = Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") }
            quiet = if (calling || !shadowOf(Looper.getMainLooper()).isIdle) 0 else quiet + 1
        }
    }

    private fun newActivities() {
        while (true) {
            val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return
            val extras = intent.extras?.let { b -> b.keySet().joinToString { "$it=${b.get(it)}" } } ?: ""
            println("  started ${intent.component?.shortClassName} $extras")
            val started = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            controllers += Robolectric.buildActivity(started, intent).setup()
        }
    }

    fun show() {
        println("-- ${activity.javaClass.simpleName}")
        printViews(activity.window.decorView)
        openDialogs().forEach {
            if (it is ProgressDialog) println("  progress: ${shadowOf(it).message}")
            else printViews(it.window!!.decorView, "  dialog ")
        }
        val toasts = ShadowToast.shownToastCount()
        if (toasts > toastsSeen) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        toastsSeen = toasts
        activity.findViewById<WebView>(R.id.webView)?.let { shadowOf(it).lastEvaluatedJavascript }?.let {
            if (it !== jsSeen) println("  JS to the page: $it")
            jsSeen = it
        }
    }

    fun close() {
        controllers.reversed().forEach { it.pause().stop().destroy() }
    }

    fun openDialogs(): List<Dialog> =
        ShadowDialog.getShownDialogs().filter {
            var context = it.context
            while (context !== activity && context is ContextWrapper) context = context.baseContext
            context === activity && it.isShowing && it.window!!.decorView.visibility == View.VISIBLE
        }

    private fun printViews(view: View, prefix: String = "  ") {
        if (!view.isShown) return
        if (view.id ushr 24 == 0x7f) {
            val name = view.resources.getResourceEntryName(view.id)
            when (view) {
                is WebView -> println("$prefix$name page ${view.url}")
                is TextView -> println("$prefix$name \"${view.text}\"")
                is ViewGroup -> {}
                else -> println("$prefix$name")
            }
        }
        if (view is ViewGroup && view !is WebView) for (i in 0 until view.childCount) printViews(view.getChildAt(i), prefix)
    }

    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
