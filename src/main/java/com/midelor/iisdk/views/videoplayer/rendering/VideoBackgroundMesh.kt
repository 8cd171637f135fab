/*
 * Keeps the quad's texture coordinates matched to the camera image within its texture and to the
 * display rotation. update reads the rotation of the default display and, only when the image size
 * or rotation differs from the last call, rebuilds orthoQuadTexCoords from the image-to-texture
 * size ratio with the corners reordered for that rotation.
 */
package com.midelor.iisdk.views.videoplayer.rendering

import android.content.Context
import android.util.Size
import android.view.Surface
import android.view.WindowManager
import com.midelor.iisdk.control.tracking.TrackingManager

class VideoBackgroundMesh : QuadMesh() {
    private var videoSize: Size = Size(0, 0)
    /**
     * -1 is not a Surface rotation value, so the first update always counts as a change.
     */
    private var orientation: Int = -1

    fun update(context: Context, videoBackgroundInfo: TrackingManager.VideoBackgroundInfo) {
        val windowManager: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay

        // A null display falls back to ROTATION_0.
        val displayRotation: Int =
            display?.rotation ?: Surface.ROTATION_0

        // Image size and rotation are recorded even when a dimension is zero, so a zero-sized
        // image keeps the previous coordinates until the size changes again.
        if (videoSize != videoBackgroundInfo.imageSize || orientation != displayRotation) {
            videoSize =
                videoBackgroundInfo.imageSize
            orientation = displayRotation

            if (
                videoBackgroundInfo.imageSize.width > 0 &&
                videoBackgroundInfo.imageSize.height > 0
            ) {
                // maxU and maxV are the share of the texture the image fills; for example, a
                // 640x480 image in a 1024x512 texture gives 0.625 and 0.9375.
                val maxU =
                    videoBackgroundInfo.imageSize.width.toFloat() / videoBackgroundInfo.textureSize.width
                val maxV =
                    videoBackgroundInfo.imageSize.height.toFloat() / videoBackgroundInfo.textureSize.height

                // Each display rotation assigns the four corners in a different order.
                orthoQuadTexCoords = when (orientation) {
                    // Pairs follow the base vertex order (-1,-1), (-1,1), (1,-1), (1,1); here the
                    // first vertex samples (maxU, 0).
                    Surface.ROTATION_270 -> fillBuffer(floatArrayOf(maxU, 0f, maxU, maxV, 0f, 0f, 0f, maxV))

                    Surface.ROTATION_90 -> fillBuffer(floatArrayOf(0f, maxV, 0f, 0f, maxU, maxV, maxU, 0f))

                    Surface.ROTATION_180 -> fillBuffer(floatArrayOf(0f, 0f, maxU, 0f, 0f, maxV, maxU, maxV))

                    else -> fillBuffer(floatArrayOf(maxU, maxV, 0f, maxV, maxU, 0f, 0f, 0f))
                }
            }
        }
    }
}
