/*
 * Computes texture coordinates and scale factors for drawing a video frame on a quad in one of two
 * modes, then applies the player's surface-texture transform. fillVideoOnTarget keeps the quad at
 * the target size and crops the texture range to the target's aspect ratio, while fitVideoOnView
 * keeps the full texture range and shrinks the quad to fit the view. Both cache the last video and
 * target sizes and do nothing when neither changed, so they can be called each frame.
 * updateTexCoords must follow either one, since only it turns rawTexCoords into the buffer in
 * orthoQuadTexCoords.
 */
package com.midelor.iisdk.views.videoplayer.rendering

import android.util.Log
import android.util.Size
import android.util.SizeF
import com.midelor.iisdk.views.videoplayer.VideoPlayer

/**
 * Provides the geometry that can be used to render a video on the screen
 */
class VideoQuadMesh : ScalableQuadMesh() {
    /**
     * Zero sizes make the first call to either fit method recompute. Both methods share these
     * fields, so switching modes with unchanged sizes skips the recompute.
     */
    private var videoSize: Size = Size(0, 0)
    private var targetSize: SizeF = SizeF(0f, 0f)

    /**
     * Corner uv pairs before the matrix, in the base vertex order; all zeros until a fit method
     * runs.
     */
    private var rawTexCoords: FloatArray = FloatArray(8)
    /**
     * Filled by the player on each updateTexCoords, and read column-major by uvMultMat4f.
     */
    private val videoMatrix: FloatArray = FloatArray(16)

    /**
     * Scale the quad to fill the video in the available surface while preserving its aspect ratio.
     * @param videoPlayer
     * @param newTargetSize
     */
    fun fillVideoOnTarget(videoPlayer: VideoPlayer, newTargetSize: SizeF) {
        val newVideoSize = Size(videoPlayer.videoWidth, videoPlayer.videoHeight)

        if (videoSize != newVideoSize || targetSize != newTargetSize) {
            videoSize = newVideoSize
            targetSize = newTargetSize

            scale(targetSize.width * 0.5f, targetSize.height * 0.5f)

            val videoAspectRatio = videoSize.width.toFloat() / videoSize.height.toFloat()
            val surfaceAspectRatio = targetSize.width / targetSize.height

            var topMost = 1f
            var bottomMost = 0f
            var leftMost = 0f
            var rightMost = 1f

            // When the video is wider than the surface, the horizontal range is cropped; for
            // example, 16:9 video (1.778) on a square target gives a half span of 0.28125, so u
            // runs from 0.21875 to 0.78125.
            if (surfaceAspectRatio < videoAspectRatio) {
                leftMost = 0.5f - (surfaceAspectRatio * 0.5f / videoAspectRatio)
                rightMost = 0.5f + (surfaceAspectRatio * 0.5f / videoAspectRatio)
            } else {
                // Otherwise the vertical range is cropped the same way; equal ratios give the full
                // 0 to 1 range.
                bottomMost = 0.5f - (videoAspectRatio * 0.5f / surfaceAspectRatio)
                topMost = 0.5f + (videoAspectRatio * 0.5f / surfaceAspectRatio)
            }

            // Order matches the base vertices: left-bottom, left-top, right-bottom, right-top.
            rawTexCoords = floatArrayOf(
                leftMost, bottomMost,
                leftMost, topMost,
                rightMost, bottomMost,
                rightMost, topMost
            )
        }
    }

    /**
     * Scale the quad to fill the video centered and fitted proportionally in the available surface
     * @param videoPlayer
     * @param viewSize
     */
    fun fitVideoOnView(videoPlayer: VideoPlayer, viewSize: Size) {
        val newVideoSize = Size(videoPlayer.videoWidth, videoPlayer.videoHeight)
        val realTargetSize = SizeF(viewSize.width.toFloat(), viewSize.height.toFloat())
        val newTargetSize = SizeF(viewSize.width.toFloat(), viewSize.height.toFloat())

        if (videoSize != newVideoSize || targetSize != newTargetSize) {
            videoSize = newVideoSize
            targetSize = newTargetSize
            Log.d(
                "LP",
                String.format(
                    "Fitting video %dx%d on surface %fx%f with real size %fx%f",
                    videoSize.width,
                    videoSize.height,
                    targetSize.width,
                    targetSize.height,
                    realTargetSize.width,
                    realTargetSize.height
                )
            )

            // Full texture range in base vertex order; fitting is done through the quad size
            // rather than by cropping.
            rawTexCoords = floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f)
            val videoAspectRatio =
                videoSize.width.toFloat() / videoSize.height.toFloat()
            val surfaceAspectRatio = targetSize.width / targetSize.height

            // One view pixel measured in clip units, since clip space spans 2 units across.
            val pixelWidth = 2f / realTargetSize.width
            val pixelHeight = 2f / realTargetSize.height

            val xFactor: Float
            val yFactor: Float

            // The factors are the fitted video's size in clip units; for example, a 4:3 video on a
            // 1000x500 view gives xFactor of about 1.333 (667 of 1000 pixels) and yFactor 2, and
            // their halves go to scale.
            if (videoAspectRatio <= surfaceAspectRatio) {
                xFactor = pixelWidth * targetSize.height * videoAspectRatio
                yFactor = pixelHeight * targetSize.height
            } else {
                xFactor = pixelWidth * targetSize.width
                yFactor = pixelHeight * targetSize.width / videoAspectRatio
            }

            scale(xFactor * 0.5f, yFactor * 0.5f)
        }
    }

    /**
     * Using the most up-to-date video information, get the transformation matrix that needs to be used to adjust
     * the texture coordinates.
     * @param videoPlayer
     */
    fun updateTexCoords(videoPlayer: VideoPlayer) {
        // The matrix is fetched on every call and a new direct buffer is allocated each time.
        videoPlayer.getSurfaceTextureTransformMatrix(videoMatrix)
        orthoQuadTexCoords =
            fillBuffer(transformTexCoords(rawTexCoords, videoMatrix))
    }

    /**
     * Maps each of the four corner pairs through the matrix and flattens the results back into
     * eight floats in the same order.
     */
    private fun transformTexCoords(texCoords: FloatArray, matrix: FloatArray): FloatArray {
        val texTransf1: FloatArray = uvMultMat4f(texCoords[0], texCoords[1], matrix)
        val texTransf2: FloatArray = uvMultMat4f(texCoords[2], texCoords[3], matrix)
        val texTransf3: FloatArray = uvMultMat4f(texCoords[4], texCoords[5], matrix)
        val texTransf4: FloatArray = uvMultMat4f(texCoords[6], texCoords[7], matrix)
        return floatArrayOf(
            texTransf1[0], texTransf1[1],
            texTransf2[0], texTransf2[1],
            texTransf3[0], texTransf3[1],
            texTransf4[0], texTransf4[1]
        )
    }


    /**
     * Treats (inX, inY) as the point (x, y, 0, 1) and keeps the first two rows of the column-major
     * product; for example, a matrix with m5 = -1 and m13 = 1 flips v, mapping (0,1) to (0,0).
     */
    private fun uvMultMat4f(inX: Float, inY: Float, matrix: FloatArray): FloatArray {
        val outX = matrix[0] * inX + matrix[4] * inY + matrix[12] * 1.0f
        val outY = matrix[1] * inX + matrix[5] * inY + matrix[13] * 1.0f
        return floatArrayOf(outX, outY)
    }
}
