package com.midelor

import android.Manifest
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.button.MaterialButton
import com.midelor.control.history.HistoryManager
import com.midelor.iisdk.control.mediainfo.MediaInfoCache
import com.midelor.iisdk.views.IIFragment
import java.lang.reflect.Proxy
import java.time.Duration
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The host's part, shared by the start and the tests: opens MideLorActivity as a person does and
 * drives IIFragment's frames as the GL thread would (Robolectric never calls the renderer).
 */
object AppHost {
    fun start(grantCamera: Boolean = true): ActivityController<MideLorActivity> {
        ApiStandIn.url
        // A new process starts with empty singletons; Robolectric keeps one class loader for all
        // tests, so they are emptied here
        HistoryManager.INSTANCE = HistoryManager()
        MediaInfoCache.INSTANCE.clear(RuntimeEnvironment.getApplication())
        // Robolectric's MediaPlayer is the host's decoder; it is told the media's length (the
        // sample video runs 3 s)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        if (grantCamera) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        }
        return Robolectric.buildActivity(MideLorActivity::class.java).setup().also { idle() }
    }

    fun arFragment(activity: MideLorActivity): IIFragment =
        activity.supportFragmentManager.findFragmentById(R.id.fragmentAR) as IIFragment

    /**
     * The GL thread's start: the surface is created (shaders and textures load) and sized.
     */
    fun createSurface(fragment: IIFragment) {
        val gl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
        fragment.onSurfaceCreated(gl, object : EGLConfig() {})
        val view = fragment.requireView()
        fragment.onSurfaceChanged(gl, view.width, view.height)
    }

    /**
     * One frame every 33 ms, the main looper running between them.
     */
    fun frames(fragment: IIFragment, count: Int) {
        repeat(count) {
            fragment.renderFrame()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33))
            Thread.sleep(2)
        }
    }

    /**
     * Frames until the condition holds; fails after ten seconds of frames.
     */
    fun framesUntil(fragment: IIFragment, condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            frames(fragment, 1)
        }
        throw AssertionError("Not reached after 300 frames")
    }

    /**
     * Runs the main looper until the condition holds (work on other threads posts back to it);
     * fails after five seconds.
     */
    fun idleUntil(condition: () -> Boolean) {
        repeat(250) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("Not reached after 5 s")
    }

    /**
     * A finger's tap at (x, y) of the window.
     */
    fun tap(activity: MideLorActivity, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        val window = activity.window.decorView
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /**
     * A finger's tap on the view where it shows in the window, at a fraction of its width.
     */
    fun tap(activity: MideLorActivity, view: View, across: Float = 0.5f) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        tap(activity, at[0] + view.width * across, at[1] + view.height / 2f)
    }

    /**
     * Colour at the middle of a bitmap; the placeholder icons are one solid colour each.
     */
    fun centreColor(bitmap: Bitmap) = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)

    /**
     * Colour of a button's icon, which tells its state.
     */
    fun iconColor(button: MaterialButton) = centreColor(DrawableCompat.unwrap<BitmapDrawable>(button.icon!!).bitmap)

    fun dialogMessage() = (ShadowDialog.getLatestDialog() as AlertDialog)
        .findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }
}
