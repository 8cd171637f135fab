package com.midelor

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.util.Locale
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as its host would (Robolectric is the host here): `mvn -q test -Dtest=StartApp`.
 * The API stand-in is started and the app pointed at it, the camera permission is granted as if
 * "Allow" were tapped, MideLorActivity is created and resumed, and frames are driven for a few
 * seconds as the GL thread would. Each time what the screen shows changes, the visible views and
 * any dialog are printed and the window is written to target/start-<n>.png. Surefire's test
 * patterns skip this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {
    @Test
    fun start() {
        val activity = AppHost.start().get()
        val fragment = AppHost.arFragment(activity)
        AppHost.createSurface(fragment)
        val root = activity.window.decorView
        var shown = ""
        var screens = 0
        repeat(Integer.getInteger("start.frames", 150)) { frame ->
            AppHost.frames(fragment, 1)
            val dialog = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)
            val screen = describe(root, "") + (dialog?.let { "== Dialog\n" + describe(it.window!!.decorView, "") } ?: "")
            if (screen != shown) {
                shown = screen
                val png = File("target/start-${++screens}.png")
                println(String.format(Locale.US, "== Screen at %.1f s (%s)", frame * 0.033, png))
                print(screen)
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }

    private fun describe(view: View, indent: String): String {
        if (view.visibility != View.VISIBLE || view.alpha == 0f) return ""
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val children = (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).joinToString("") { describe(group.getChildAt(it), "$indent  ") }
        } ?: ""
        return "$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text\n$children"
    }
}
