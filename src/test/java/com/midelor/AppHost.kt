package com.midelor

import android.Manifest
import android.os.Looper
import com.midelor.iisdk.views.IIFragment
import java.lang.reflect.Proxy
import java.time.Duration
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The host's part, shared by the start and the tests: opens MideLorActivity as a person does and
 * drives IIFragment's frames as the GL thread would (Robolectric never calls the renderer).
 */
object AppHost {
    fun start(grantCamera: Boolean = true): ActivityController<MideLorActivity> {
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

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }
}
