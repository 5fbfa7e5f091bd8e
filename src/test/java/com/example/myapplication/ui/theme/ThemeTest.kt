/*
 * Reads the colour scheme and typography that MyApplicationTheme provides by composing it once
 * without any UI. The context and configuration are supplied by the test, so dark and dynamic
 * modes can be forced.
 */
package com.example.myapplication.ui.theme

import android.content.res.Configuration
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class ThemeTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Written by colors on every call; themeTypographyIsTypography calls colors only to fill it.
     */
    private var typography: Typography? = null

    /**
     * A Composition needs an applier, but this content emits no nodes, so every tree operation can
     * do nothing.
     */
    private object NoApplier : AbstractApplier<Unit>(Unit) {
        override fun insertTopDown(index: Int, instance: Unit) {}
        override fun insertBottomUp(index: Int, instance: Unit) {}
        override fun remove(index: Int, count: Int) {}
        override fun move(from: Int, to: Int, count: Int) {}
        override fun onClear() {}
    }

    /** The colours that MaterialTheme gives inside MyApplicationTheme; darkTheme null keeps its default. */
    private fun colors(dynamicColor: Boolean, darkTheme: Boolean? = null, night: Boolean = false): ColorScheme {
        val configuration = Configuration(context.resources.configuration)
        // uiMode is replaced outright, so only its night bits decide the system dark setting that
        // the theme sees.
        configuration.uiMode = if (night) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
        var scheme: ColorScheme? = null
        // setContent composes the content at once, so scheme is set by the time it returns; the
        // recomposer is never run, so no recomposition follows.
        val composition = Composition(NoApplier, Recomposer(EmptyCoroutineContext))
        composition.setContent {
            CompositionLocalProvider(LocalContext provides context, LocalConfiguration provides configuration) {
                val content = @Composable {
                    scheme = MaterialTheme.colorScheme
                    typography = MaterialTheme.typography
                }
                // Leaving out darkTheme lets the theme's default apply, which the first test shows
                // follows the night setting.
                if (darkTheme == null) MyApplicationTheme(dynamicColor = dynamicColor, content = content)
                else MyApplicationTheme(darkTheme, dynamicColor, content)
            }
        }
        // Disposing frees the composition, while the values already captured stay.
        composition.dispose()
        return scheme!!
    }

    @Test
    fun fixedSchemesFollowDarkThemeWhoseDefaultIsTheSystemNightMode() {
        assertEquals(Purple40, colors(dynamicColor = false, darkTheme = false).primary)
        assertEquals(Purple80, colors(dynamicColor = false, darkTheme = true).primary)
        // Night mode, with darkTheme left at its default, gives the dark primary.
        assertEquals(Purple80, colors(dynamicColor = false, night = true).primary)
        assertEquals(Pink40, colors(dynamicColor = false, night = false).tertiary)
    }

    @Test
    fun dynamicColorComesFromTheSystemPalette() {
        // With dynamicColor on, the primary comes from the system palette, the light one when
        // there is neither night nor darkTheme.
        assertEquals(Color(context.getColor(android.R.color.system_primary_light)), colors(dynamicColor = true).primary)
        assertEquals(Color(context.getColor(android.R.color.system_primary_dark)), colors(true, darkTheme = true).primary)
    }

    @Test
    fun themeTypographyIsTypography() {
        colors(dynamicColor = false)
        assertEquals(Typography.bodyLarge, typography!!.bodyLarge)
        // bodyLarge is 16 sp in the theme's Typography.
        assertEquals(16.sp, typography!!.bodyLarge.fontSize)
    }
}
