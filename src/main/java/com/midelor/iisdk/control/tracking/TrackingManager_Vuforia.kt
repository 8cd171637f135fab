/*
 * Implements the tracking contract on top of one VuforiaWrapper, with three flags gating each
 * step: initialize sets up the engine, object tracker and camera; startCamera needs
 * initialization; startTracking also needs a running camera. configure stops tracking, clears all
 * targets, loads local asset images and, for cloud settings, sets up the target finder, then
 * restarts tracking if it was running. Rendering, focus and flash calls pass straight to the
 * wrapper.
 */
package com.midelor.iisdk.control.tracking

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Size
import com.midelor.iisdk.control.tracking.vuforia.VuforiaWrapper
import java.nio.ByteBuffer

class TrackingManager_Vuforia : TrackingManager {
    private val vuforiaWrapper = VuforiaWrapper()

    /**
     * Set only after initialize fully succeeds, and cleared by deinitialize; configure,
     * startCamera and startTracking check it.
     */
    private var isInitialized: Boolean = false
    /**
     * Stops repeated starts or stops of the camera; startTracking also requires it.
     */
    private var isCameraRunning: Boolean = false
    private var isTrackerRunning: Boolean = false

    /**
     * Mirrors the last enableFlash or disableFlash call and is what isFlashEnabled reports.
     */
    var flashEnabled: Boolean = false

    /**
     * Read by startTracking to decide whether cloud recognition starts; begins with neither a
     * local nor a cloud part.
     */
    private var configuration: TrackingConfiguration = TrackingConfiguration.empty()

    override fun initialize(activity: Activity, licenseKey: String): TrackingManager.ERROR_CODE? {
        vuforiaWrapper.setInitParameters(activity, licenseKey)
        // Polls until the wrapper stops reporting not finished: success leaves the loop, a network
        // error returns NETWORK, and any other result returns GENERIC.
        while (vuforiaWrapper.initialize()
                .let { if (it == VuforiaWrapper.RESULT_NOT_FINISHED) true else {
                    if (it == VuforiaWrapper.RESULT_ERROR_NETWORK)
                        return TrackingManager.ERROR_CODE.NETWORK
                    if (it == VuforiaWrapper.RESULT_SUCCESS)
                        return@let false
                    return TrackingManager.ERROR_CODE.GENERIC
                } });
        // Runs only after engine init succeeds; if either step fails, GENERIC is returned and
        // isInitialized stays false.
        if (vuforiaWrapper.objectTracker_init() != VuforiaWrapper.RESULT_SUCCESS)
            return TrackingManager.ERROR_CODE.GENERIC
        if (vuforiaWrapper.cameraDevice_init() != VuforiaWrapper.RESULT_SUCCESS)
            return TrackingManager.ERROR_CODE.GENERIC
        isInitialized = true
        return null
    }

    override fun configure(context: Context, configuration: TrackingConfiguration): TrackingManager.ERROR_CODE? {
        if (!isInitialized)
            return TrackingManager.ERROR_CODE.NOT_INITIALIZED
        // Remember whether tracking was running so it can be restarted after reconfiguration
        val isTrackerRunning = this.isTrackerRunning
        if (isTrackerRunning) {
            stopTracking()
        }
        // Both target sets are cleared before loading, so targets from an earlier configuration do
        // not remain.
        vuforiaWrapper.targetFinder_clearTrackables()
        vuforiaWrapper.objectTracker_clearTrackables()
        this.configuration = configuration
        // If neither a jpg nor a png asset exists for a name, the exception from opening the png
        // propagates out of configure.
        configuration.local?.let {config->
            for (s in config.targetNames) {
                loadTargetLocal(context, s)
            }
        }
        // A failed cloud init returns early, so tracking stopped above stays stopped while the new
        // configuration is already stored.
        configuration.cloud?.let{config->
            vuforiaWrapper.targetFinder_init(config.clientAccessKey, config.clientSecretKey).let {
                if (it != VuforiaWrapper.RESULT_SUCCESS) {
                    if (it == VuforiaWrapper.RESULT_ERROR_NETWORK)
                        return TrackingManager.ERROR_CODE.NETWORK
                    else
                        return TrackingManager.ERROR_CODE.GENERIC
                }
            }
        }
        if (isTrackerRunning) {
            startTracking()
        }
        return null
    }

    override fun deinitialize() {
        // Stopped first, so that the next initialize can start them again.
        stopTracking()
        stopCamera()
        // Teardown runs in reverse order of initialize: camera device, object tracker, then the
        // engine.
        vuforiaWrapper.cameraDevice_deinit()
        vuforiaWrapper.objectTracker_deinit()
        vuforiaWrapper.deinitialize()
        isInitialized = false
    }

    override fun startCamera() {
        // If the camera fails to start, the flag stays false even though onResume has already been
        // called.
        if (isInitialized && !isCameraRunning) {
            vuforiaWrapper.onResume()
            if (vuforiaWrapper.cameraDevice_start() != VuforiaWrapper.RESULT_SUCCESS)
                return
            isCameraRunning = true
        }
    }

    override fun stopCamera() {
        if (isCameraRunning) {
            vuforiaWrapper.cameraDevice_stop()
            vuforiaWrapper.onPause()
            isCameraRunning = false
        }
    }

    override fun startTracking() {
        if (isInitialized && isCameraRunning && !isTrackerRunning) {
            vuforiaWrapper.objectTracker_start()
            // Cloud recognition restarts only with a cloud configuration, first clearing any
            // trackables found earlier.
            if (configuration.cloud != null) {
                vuforiaWrapper.targetFinder_clearTrackables()
                vuforiaWrapper.targetFinder_startRecognition()
            }
            isTrackerRunning = true
        }
    }

    override fun stopTracking() {
        if (isTrackerRunning) {
            vuforiaWrapper.objectTracker_stop()
            // The target finder is cleared and stopped whether or not a cloud part is configured.
            vuforiaWrapper.targetFinder_clearTrackables()
            vuforiaWrapper.targetFinder_stop()
            isTrackerRunning = false
        }
    }

    override fun getVisibleTrackingTargets(): Array<TrackingTarget> {
        // At most one target is reported: an empty array when the wrapper has none, otherwise that
        // single target.
        val trackerTarget = vuforiaWrapper.state_getTrackingTarget() ?: return arrayOf()
        return arrayOf(TrackingTarget(trackerTarget.name, trackerTarget.size, trackerTarget.pose))
    }

    override fun isTrackingEnabled(): Boolean {
        return isTrackerRunning
    }

    override fun updateViewSize(size: Size) {
        vuforiaWrapper.onSurfaceChanged(size.width, size.height)
    }

    override fun getProjectionMatrix(): FloatArray {
        return vuforiaWrapper.rendering_projectionMatrix()
    }

    override fun beginRendering() {
        vuforiaWrapper.rendering_begin()
    }

    override fun endRendering() {
        vuforiaWrapper.rendering_end()
    }

    override fun updateVideoBackground(): TrackingManager.VideoBackgroundInfo? {
        // Null when the wrapper returns no video background update; otherwise its image and
        // texture sizes are copied over.
        val videoBackground = vuforiaWrapper.rendering_updateVideoBackgroundTexture() ?: return null
        return TrackingManager.VideoBackgroundInfo(videoBackground.imageSize, videoBackground.textureSize)
    }

    override fun autoFocus() {
        vuforiaWrapper.cameraDevice_setAutoFocus()
    }

    override fun isFlashEnabled(): Boolean {
        return flashEnabled
    }

    override fun enableFlash() {
        vuforiaWrapper.cameraDevice_setFlashTorchMode(true)
        flashEnabled = true
    }

    override fun disableFlash() {
        vuforiaWrapper.cameraDevice_setFlashTorchMode(false)
        flashEnabled = false
    }

    // Loads the target image from assets (jpg, falling back to png); only ARGB_8888 bitmaps are used
    fun loadTargetLocal(context: Context, name: String) {
        (try {
            // The jpg is tried first, and any exception while opening it falls back to the png of
            // the same name.
            context.assets.open("targets/$name.jpg")
        } catch (ex: Exception) {
            context.assets.open("targets/$name.png")
        })?.use {
            val bitmap = BitmapFactory.decodeStream(it)
            if (bitmap.config != Bitmap.Config.ARGB_8888) {
                return
            }
            // For ARGB_8888, byteCount is width times height times 4, so a 640x480 image gives
            // 1228800 bytes for the raw pixel copy.
            val pixelsBuffer = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(pixelsBuffer)
            // Resets the position after the copy; the wrapper receives the whole backing array.
            pixelsBuffer.position(0)
            vuforiaWrapper.objectTracker_createTrackable(
                bitmap.width,
                bitmap.height,
                pixelsBuffer.array(),
                "pair_$name"
            )
        }
    }

}
