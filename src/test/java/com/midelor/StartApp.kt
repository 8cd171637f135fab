package com.midelor

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as its host would (Robolectric is the host here): `mvn -q test -Dtest=StartApp`.
 * The camera permission is granted as if "Allow" were tapped, MideLorActivity is created and
 * resumed, and frames are driven for a few seconds as the GL thread would. Prints what the screen
 * shows and writes it to target/start.png. Surefire's test patterns skip this class.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {
    @Test
    fun start() {
        val activity = AppHost.start().get()
        val fragment = AppHost.arFragment(activity)
        AppHost.createSurface(fragment)
        AppHost.frames(fragment, Integer.getInteger("start.frames", 150))

        val root = activity.window.decorView
        println("== Screen of ${activity.javaClass.simpleName}")
        printVisible(root, "")
        ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.let { dialog ->
            println("== Dialog")
            printVisible(dialog.window!!.decorView, "")
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Written: target/start.png")
    }

    private fun printVisible(view: View, indent: String) {
        if (view.visibility != View.VISIBLE || view.alpha == 0f) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) printVisible(view.getChildAt(i), "$indent  ")
    }
}
