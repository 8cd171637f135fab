package com.midelor.iisdk.views.videoplayer.rendering

import android.content.Context
import android.opengl.GLSurfaceView

/**
 * The GL surface that shows the camera image and the video.
 */
class MideLorGLView(context: Context?) : GLSurfaceView(context) {
    /**
     * OpenGL ES 2 with an RGBA8888 surface and the given depth and stencil sizes.
     */
    fun init(depth: Int, stencil: Int) {
        setEGLContextClientVersion(2)
        setEGLConfigChooser(8, 8, 8, 8, depth, stencil)
    }
}
