/*
 * Draws an augmented-reality frame with OpenGL ES 2.0: a camera video background that fills the
 * view, an animated scanning overlay, drifting smoke sprites on a tracked target, and video
 * playback either on the target or across the whole view. initRendering must run on the GL thread
 * with a current context before any render call, because it compiles the four shader programs and
 * uploads the smoke and scanner textures. updateViewSize supplies the size and rotation that
 * renderVideoBackground uses to compute the cropped `viewport`, and renderVideoOnTarget reuses
 * that viewport so target-anchored video lines up with the background. Target drawing multiplies
 * the tracking manager's projection matrix by the target pose, while the background, scanner and
 * full-screen video use a fixed orthographic matrix. Smoke animation state persists between frames
 * in smokeTextures and lastSmokeTime.
 */
package com.midelor.iisdk.views.videoplayer.rendering

import android.content.Context
import android.graphics.Rect
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import com.midelor.iisdk.control.tracking.TrackingManager
import com.midelor.iisdk.control.tracking.TrackingTarget
import com.midelor.iisdk.views.videoplayer.VideoPlayer
import java.util.Locale
import java.util.Random
import kotlin.math.PI
import kotlin.math.sin

class MideLorRenderer {

    companion object {
        /**
         * Builds a column-major 4x4 orthographic matrix from the box edges; every pair of opposite
         * edges must differ, or a division by zero puts Infinity or NaN in the result. With -1..1
         * on every axis the diagonal is 1, 1, -1, 1 and the translation is zero, so x and y pass
         * through unchanged and only z is flipped.
         */
        private fun getOrthoMatrix(
            nLeft: Float, nRight: Float,
            nBottom: Float, nTop: Float,
            nNear: Float, nFar: Float
        ): FloatArray {
            val nM = FloatArray(4 * 4)
            val nRL = nRight - nLeft
            val nTB = nTop - nBottom
            val nFN = nFar - nNear
            nM[0] = 2.0f / nRL
            nM[1] = 0.0f
            nM[2] = 0.0f
            nM[3] = 0.0f
            nM[4] = 0.0f
            nM[5] = 2.0f / nTB
            nM[6] = 0.0f
            nM[7] = 0.0f
            nM[8] = 0.0f
            nM[9] = 0.0f
            nM[10] = 2.0f / (nNear - nFar)
            nM[11] = 0.0f
            nM[12] = -(nRight + nLeft) / nRL
            nM[13] = -(nTop + nBottom) / nTB
            nM[14] = (nFar + nNear) / nFN
            nM[15] = 1.0f
            return nM
        }
    }

    /**
     * While null, renderVideoBackground returns false and renderSmoke and renderVideoOnTarget
     * return without drawing; renderScanner and renderVideoFullScreen do not use it.
     */
    var trackingManager: TrackingManager? = null

    private val videoBackgroundShader = Shader()
    private val textureShader = Shader()
    private val textureOESShader = Shader()
    private val scannerShader = Shader()
    /**
     * Stays 0x0 until updateViewSize is called, and the background sizing divides by its height.
     */
    private var viewSize = Size(0, 0)
    private var viewOrientation = 0
    /**
     * Empty until the first successful renderVideoBackground, so on-target video drawn before that
     * gets a zero-sized viewport.
     */
    private var viewport = Rect()
    /**
     * Leaves x and y unchanged, so these meshes are drawn directly in -1..1 coordinates.
     */
    private val projectionOrtho = getOrthoMatrix(-1f, 1f, -1f, 1f, -1f, 1f)

    // Meshes
    private val quadMesh = QuadMesh()
    private val videoBackgroundMesh = VideoBackgroundMesh()
    /**
     * Rescaled at each renderSmoke call to half the current target's width and height.
     */
    private val smokeQuadMesh = ScalableQuadMesh()
    private val videoQuadMesh = VideoQuadMesh()

    // Smoke effect
    private data class SmokeTexture(
        var texture: Texture,
        var dx: Float,
        var dy: Float,
        var dz: Float,
        var totalTime: Float = 0f,
        var elapsedTime: Float = 0f
    )

    /**
     * Holds one animation state per smoke texture that loaded; it is reassigned on each
     * initRendering call, so sprites do not pile up across calls.
     */
    private var smokeTextures = mutableListOf<SmokeTexture>()
    /**
     * Time in milliseconds of the last renderSmoke call or of initRendering; the next smoke
     * frame's time step is measured from it.
     */
    private var lastSmokeTime: Long = 0

    // Scanner effect
    private var scannerTexture: Texture? = null

    fun initRendering(context: Context) {
        Log.d("LP", "MideLorActivity MideLorRenderer initRendering")

        // Clears to opaque black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)

        // Load shaders
        videoBackgroundShader.load(
            context,
            "shaders/basic.vert",
            "shaders/videobackground.frag",
            listOf("vertexPosition", "vertexTexCoord"),
            listOf("modelViewProjectionMatrix", "texSampler2D", "brightness")
        )

        textureShader.load(
            context,
            "shaders/basic.vert",
            "shaders/texture.frag",
            listOf("vertexPosition", "vertexTexCoord"),
            listOf("modelViewProjectionMatrix", "texSampler2D", "alpha")
        )

        // Samples through texSamplerOES, which is needed for the external texture that the video
        // player fills.
        textureOESShader.load(
            context,
            "shaders/basic.vert",
            "shaders/textureOES.frag",
            listOf("vertexPosition", "vertexTexCoord"),
            listOf("modelViewProjectionMatrix", "texSamplerOES", "alpha")
        )

        // Adds a `position` uniform, which renderScanner sets from the clock each frame.
        scannerShader.load(
            context,
            "shaders/basic.vert",
            "shaders/scanner.frag",
            listOf("vertexPosition", "vertexTexCoord"),
            listOf("modelViewProjectionMatrix", "texSampler2D", "position", "alpha")
        )

        // Load textures
        var i: Int = 1
        smokeTextures = mutableListOf()
        while (true) {
            // `i` is incremented after formatting, so the files tried are smoke01 to smoke06. A
            // missing file is skipped rather than ending the loop.
            val textureFile = String.format(Locale.US, "textures/smoke/smoke0%d.png", i++)
            val texture = Texture.loadFromApk(textureFile, context.assets)
            if (texture != null) {
                GLES20.glGenTextures(1, texture.mTextureID, 0)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.mTextureID[0])
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
                // Uploads one byte per pixel as luminance, so mData is read as a single-channel
                // image.
                GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    GLES20.GL_LUMINANCE,
                    texture.mWidth,
                    texture.mHeight,
                    0,
                    GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE,
                    texture.mData
                );
                // dz uses the already-incremented `i`, so sprites are layered from 0.02 for
                // smoke01 to 0.07 for smoke06. totalTime starts at 0, so the first renderSmoke
                // call gives each sprite a random drift and lifetime.
                smokeTextures.add(SmokeTexture(texture, 0f, 0f, 0.01f * i))
            }
            // After the sixth file `i` is 7, which ends the loop.
            if (i > 6) break
        }

        // Starts the smoke clock here, so the first smoke frame does not see a huge time step.
        lastSmokeTime = System.currentTimeMillis()

        // Load scanner

        scannerTexture = Texture.loadFromApk("textures/scanner.png", context.assets)
        // Uses REPEAT wrapping, unlike the smoke textures' clamping, so texture coordinates
        // outside 0..1 tile the image.
        if (scannerTexture != null) {
            GLES20.glGenTextures(1, scannerTexture!!.mTextureID, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, scannerTexture!!.mTextureID[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat());
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat());
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT.toFloat());
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT.toFloat());
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                GLES20.GL_LUMINANCE,
                scannerTexture!!.mWidth,
                scannerTexture!!.mHeight,
                0,
                GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE,
                scannerTexture!!.mData
            )
        }
    }

    /**
     * Only stores the values and makes no GL call; the viewport is recomputed at the next
     * renderVideoBackground.
     */
    fun updateViewSize(viewSize: Size, viewOrientation: Int) {
        this.viewSize = viewSize
        this.viewOrientation = viewOrientation
    }

    /**
     * Returns false, leaving `viewport` unchanged and drawing nothing, when there is no manager,
     * no background, or the image has a zero side.
     */
    fun renderVideoBackground(context: Context, brightness: Float): Boolean {
        val videoBackground = trackingManager?.updateVideoBackground() ?: return false
        if (videoBackground.imageSize.width == 0 || videoBackground.imageSize.height == 0) return false

        // Update video background mesh
        videoBackgroundMesh.update(context, videoBackground)

        // For rotations 0 and 180, the image height is laid along the view width. The larger side
        // is chosen so the video covers the whole view and the overflow is cropped. Example: a
        // 1280x720 image in a 1080x2340 view gives aspect 0.5625, which is not below 0.4615, so
        // the size is 1316x2340 and left = -118.
        val videoSize: Size = if (viewOrientation == Surface.ROTATION_0 || viewOrientation == Surface.ROTATION_180) {
            val aspect = videoBackground.imageSize.height.toFloat() / videoBackground.imageSize.width.toFloat()
            if (aspect < viewSize.width.toFloat() / viewSize.height.toFloat()) {
                Size(viewSize.width, (viewSize.width / aspect).toInt())
            } else {
                Size((aspect * viewSize.height).toInt(), viewSize.height)
            }
        } else {
            // For rotations 90 and 270 the image width lies along the view width. Example: a
            // 1280x720 image in a 2340x1080 view gives aspect 1.778, which is below 2.167, so the
            // size is 2340x1316 and top = -118.
            val aspect = videoBackground.imageSize.width.toFloat() / videoBackground.imageSize.height.toFloat()
            if (aspect < viewSize.width.toFloat() / viewSize.height.toFloat()) {
                Size(viewSize.width, (viewSize.width / aspect).toInt())
            } else {
                Size((aspect * viewSize.height).toInt(), viewSize.height)
            }
        }

        // Center the video in the view; Rect takes right/bottom edges, not sizes
        val left = (viewSize.width - videoSize.width) / 2
        // Negative offsets place the viewport partly outside the view, and GL clips the overflow,
        // which crops the video.
        val top = (viewSize.height - videoSize.height) / 2
        viewport = Rect(
            left,
            top,
            left + videoSize.width,
            top + videoSize.height
        )
        GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height())

        // The background is drawn opaque with blending off, so it overwrites whatever is in the
        // frame.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDisable(GLES20.GL_BLEND)

        videoBackgroundShader.bind()
        GLES20.glVertexAttribPointer(
            videoBackgroundShader.getAttrib("vertexPosition"),
            3,
            GLES20.GL_FLOAT,
            false,
            0,
            videoBackgroundMesh.vertices
        )
        GLES20.glVertexAttribPointer(
            videoBackgroundShader.getAttrib("vertexTexCoord"),
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            videoBackgroundMesh.texCoords
        )
        GLES20.glUniformMatrix4fv(
            videoBackgroundShader.getUniform("modelViewProjectionMatrix"),
            1,
            false,
            projectionOrtho,
            0
        )
        // Points the sampler at unit 0; this method binds no texture itself, so it draws whatever
        // is bound to that unit.
        GLES20.glUniform1i(videoBackgroundShader.getUniform("texSampler2D"), 0)
        GLES20.glUniform1f(videoBackgroundShader.getUniform("brightness"), brightness)
        // Four vertices in a triangle strip form one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        videoBackgroundShader.unbind()

        return true
    }

    /**
     * Sets no viewport, so it draws into whichever viewport the previous glViewport call set.
     */
    fun renderScanner(alpha: Float) {
        if (scannerTexture == null) return

        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glEnable(GLES20.GL_BLEND)
        // Additive blending (SRC_ALPHA, ONE) can only brighten what is already drawn.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)

        scannerShader.bind()
        GLES20.glVertexAttribPointer(
            scannerShader.getAttrib("vertexPosition"),
            3,
            GLES20.GL_FLOAT,
            false,
            0,
            quadMesh.vertices
        )
        GLES20.glVertexAttribPointer(
            scannerShader.getAttrib("vertexTexCoord"),
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            quadMesh.texCoords
        )
        GLES20.glUniformMatrix4fv(scannerShader.getUniform("modelViewProjectionMatrix"), 1, false, projectionOrtho, 0)

        // Cycles from 0 to 1 every 2 seconds; for example, a clock ending in 1500 ms gives 0.75.
        val position = ((System.currentTimeMillis() % 2000).toFloat() / 2000f)
        GLES20.glUniform1f(scannerShader.getUniform("position"), position)
        GLES20.glUniform1f(scannerShader.getUniform("alpha"), alpha)

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, scannerTexture!!.mTextureID[0])
        GLES20.glUniform1i(scannerShader.getUniform("texSampler2D"), 0)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        scannerShader.unbind()

        // Blending is switched off again, and each render method enables it for its own draw.
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * Like the scanner, it keeps the current viewport and uses additive blending, drawing every
     * smoke sprite on the target's plane.
     */
    fun renderSmoke(trackingTarget: TrackingTarget, alpha: Float) {
        val manager = trackingManager ?: return

        smokeQuadMesh.scale(trackingTarget.size.width * 0.5f, trackingTarget.size.height * 0.5f)

        val currentTime = System.currentTimeMillis()
        // Time step in seconds, so 33 ms gives 0.033. After a long pause every sprite may expire
        // at once and restart its cycle.
        val deltaTime = (currentTime - lastSmokeTime).toFloat() * 0.001f

        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)

        val trackingTargetPose = trackingTarget.pose
        val modelViewProjectionMatrix = FloatArray(16)

        textureShader.bind()
        GLES20.glVertexAttribPointer(
            textureShader.getAttrib("vertexPosition"),
            3, GLES20.GL_FLOAT, false, 0, smokeQuadMesh.vertices
        )
        GLES20.glVertexAttribPointer(
            textureShader.getAttrib("vertexTexCoord"),
            2, GLES20.GL_FLOAT, false, 0, smokeQuadMesh.texCoords
        )
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)

        for (smokeTexture in smokeTextures) {
            smokeTexture.elapsedTime += deltaTime
            // When a sprite's life ends, it gets a new drift in [-0.2, 0.2) target units per
            // second on each axis and a new lifetime in [1.5, 5) seconds.
            if (smokeTexture.elapsedTime >= smokeTexture.totalTime) {
                val random = Random()
                smokeTexture.dx = (random.nextFloat() - 0.5f) * 0.4f
                smokeTexture.dy = (random.nextFloat() - 0.5f) * 0.4f
                smokeTexture.totalTime = (random.nextFloat() * 3.5f) + 1.5f
                smokeTexture.elapsedTime = 0.0f
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, smokeTexture.texture.mTextureID[0])
            // Cloned so that translating for one sprite does not move the pose that the other
            // sprites use.
            val modelMatrix = trackingTargetPose.clone()
            // The offset grows linearly with age: with dx = 0.1, a 2-second-old sprite sits 0.2
            // units along x, while dz stays fixed.
            Matrix.translateM(
                modelMatrix, 0,
                smokeTexture.dx * smokeTexture.elapsedTime,
                smokeTexture.dy * smokeTexture.elapsedTime,
                smokeTexture.dz
            )

            Matrix.multiplyMM(modelViewProjectionMatrix, 0, manager.getProjectionMatrix(), 0, modelMatrix, 0)
            GLES20.glUniformMatrix4fv(
                textureShader.getUniform("modelViewProjectionMatrix"
                ), 1, false, modelViewProjectionMatrix, 0
            )
            GLES20.glUniform1i(textureShader.getUniform("texSampler2D"), 0)

            // Life fraction from 0 to 1, guarded against a zero lifetime; the sine turns it into a
            // fade that is 0 at birth and death and 1 at the midpoint. For example, 1 s into a 4 s
            // life gives 0.707.
            var a: Float = if (smokeTexture.totalTime == 0f) 0f else
                smokeTexture.elapsedTime / smokeTexture.totalTime
            a = sin(a * PI).toFloat()
            GLES20.glUniform1f(textureShader.getUniform("alpha"), a * alpha)

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }

        textureShader.unbind()
        // Updated only after every sprite has been advanced, so each sprite sees the same time
        // step.
        lastSmokeTime = currentTime

        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * Draws only while the player is playing, in the cropped viewport from the last background
     * render, so the video sits on the target as seen in the camera image.
     */
    fun renderVideoOnTarget(trackingTarget: TrackingTarget, videoPlayer: VideoPlayer, alpha: Float) {
        val manager = trackingManager ?: return

        if (videoPlayer.isPlaying) {
            // Refreshes the player's frame data before the mesh and texture coordinates are built
            // from the player.
            videoPlayer.updateVideoData()
            videoQuadMesh.fillVideoOnTarget(videoPlayer, trackingTarget.size)
            videoQuadMesh.updateTexCoords(videoPlayer)

            GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height())
            GLES20.glEnable(GLES20.GL_BLEND)
            // Normal alpha blending is used instead of additive blending, so the video covers what
            // lies under it.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

            val trackingTargetPose = trackingTarget.pose
            val modelViewProjectionMatrix = FloatArray(16)
            // The target pose is used as the model matrix with no extra offset.
            Matrix.multiplyMM(modelViewProjectionMatrix, 0, manager.getProjectionMatrix(), 0, trackingTargetPose, 0)

            textureOESShader.bind()
            GLES20.glVertexAttribPointer(
                textureOESShader.getAttrib("vertexPosition"), 3, GLES20.GL_FLOAT, false, 0, videoQuadMesh.vertices
            )
            GLES20.glVertexAttribPointer(
                textureOESShader.getAttrib("vertexTexCoord"), 2, GLES20.GL_FLOAT, false, 0, videoQuadMesh.texCoords
            )
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            // Video frames live in an external OES texture, so they must be bound to the
            // GL_TEXTURE_EXTERNAL_OES target, not to GL_TEXTURE_2D.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoPlayer.textureID)
            GLES20.glUniform1i(textureOESShader.getUniform("texSamplerOES"), 0)
            GLES20.glUniformMatrix4fv(textureOESShader.getUniform("modelViewProjectionMatrix"), 1, false, modelViewProjectionMatrix, 0)
            GLES20.glUniform1f(textureOESShader.getUniform("alpha"), alpha)

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            textureOESShader.unbind()

            GLES20.glDisable(GLES20.GL_BLEND)
        }
    }

    /**
     * Unlike on-target playback, it needs no tracking manager and uses the whole view, not the
     * cropped background viewport.
     */
    fun renderVideoFullScreen(videoPlayer: VideoPlayer, view: View, alpha: Float) {

        if (videoPlayer.isPlaying) {
            videoPlayer.updateVideoData()
            videoQuadMesh.fitVideoOnView(videoPlayer, viewSize)
            videoQuadMesh.updateTexCoords(videoPlayer)

            // Resets the viewport to the full view, and later draws in the same frame keep it
            // unless they set their own.
            GLES20.glViewport(0, 0, viewSize.width, viewSize.height)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

            textureOESShader.bind()
            GLES20.glVertexAttribPointer(
                textureOESShader.getAttrib("vertexPosition"),
                3, GLES20.GL_FLOAT, false, 0, videoQuadMesh.vertices
            )
            GLES20.glVertexAttribPointer(
                textureOESShader.getAttrib("vertexTexCoord"),
                2, GLES20.GL_FLOAT, false, 0, videoQuadMesh.texCoords
            )
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoPlayer.textureID)
            GLES20.glUniform1i(textureOESShader.getUniform("texSamplerOES"), 0)
            // The orthographic matrix passes positions through, so the vertices from
            // fitVideoOnView are used as they are in -1..1 space.
            GLES20.glUniformMatrix4fv(
                textureOESShader.getUniform("modelViewProjectionMatrix"),
                1, false, projectionOrtho, 0
            )
            GLES20.glUniform1f(textureOESShader.getUniform("alpha"), alpha)

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            textureOESShader.unbind()

            GLES20.glDisable(GLES20.GL_BLEND)
        }
    }
}
