/*
 * Declares the contract for a camera-based target tracker: set it up with a license key, load
 * targets from a configuration, run the camera and then tracking, and feed a render loop with
 * projection and video background data.
 */
package com.midelor.iisdk.control.tracking

import android.app.Activity
import android.content.Context
import android.util.Size

interface TrackingManager {
    enum class ERROR_CODE {
        GENERIC,
        CAMERA_PERMISSION,
        NOT_INITIALIZED,
        NETWORK,
        CONFIGURATION,
    }

    data class VideoBackgroundInfo(
        val imageSize: Size,
        val textureSize: Size
    )

    /**
     * Returns null when setup succeeded, or an error code saying why it failed.
     */
    fun initialize(activity: Activity, licenseKey: String): ERROR_CODE?
    fun configure(context: Context, configuration: TrackingConfiguration): ERROR_CODE?
    fun deinitialize()

    fun startCamera()
    fun stopCamera()

    fun startTracking()
    fun stopTracking()

    fun getVisibleTrackingTargets(): Array<TrackingTarget>

    fun isTrackingEnabled(): Boolean

    fun updateViewSize(size: Size)
    fun getProjectionMatrix(): FloatArray
    fun beginRendering()
    fun endRendering()

    fun updateVideoBackground(): VideoBackgroundInfo?

    fun autoFocus()

    fun isFlashEnabled(): Boolean
    fun enableFlash()
    fun disableFlash()
}
