package com.midelor.iisdk.control.tracking.vuforia

import android.app.Activity
import android.opengl.Matrix
import android.util.Size
import android.util.SizeF
import com.midelor.iisdk.control.tracking.TrackingManager
import com.midelor.iisdk.control.tracking.TrackingTarget

/**
 * Stand-in for the AR engine and the camera, which can't be had here. It keeps the state that
 * TrackingManager_Vuforia's calls set, and what the camera "sees" is a setting: the system
 * property vuforia.camera.target names the target held in front of it, read on every
 * state_getTrackingTarget. No licence key is judged.
 */
class VuforiaWrapper {
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_NOT_FINISHED = 1
        const val RESULT_ERROR = 2
        const val RESULT_ERROR_NETWORK = 3
        const val CAMERA_TARGET_PROPERTY = "vuforia.camera.target"
        // The camera image and the power-of-two texture that holds it
        private val CAMERA_IMAGE_SIZE = Size(640, 480)
        private val CAMERA_TEXTURE_SIZE = Size(1024, 512)
        // Distance of a seen target in front of the camera, in target widths
        private const val TARGET_DISTANCE = 2f
    }

    private var initialized = false
    private var trackerInitialized = false
    private var cameraInitialized = false
    private var cameraStarted = false
    private var trackerStarted = false
    private var recognitionRunning = false
    private var cloudConfigured = false
    var torchEnabled = false
        private set
    private var viewSize = Size(0, 0)
    // Trackables by name, each with its size (width 1, height by the image's aspect)
    private val trackables = HashMap<String, SizeF>()

    fun setInitParameters(activity: Activity, licenseKey: String) {}

    fun initialize(): Int {
        initialized = true
        return RESULT_SUCCESS
    }

    fun deinitialize() {
        initialized = false
    }

    fun objectTracker_init(): Int {
        if (!initialized) return RESULT_ERROR
        trackerInitialized = true
        return RESULT_SUCCESS
    }

    fun objectTracker_deinit() {
        objectTracker_stop()
        trackerInitialized = false
    }

    fun cameraDevice_init(): Int {
        if (!initialized) return RESULT_ERROR
        cameraInitialized = true
        return RESULT_SUCCESS
    }

    fun cameraDevice_deinit() {
        cameraDevice_stop()
        cameraInitialized = false
    }

    fun onResume() {}

    fun onPause() {}

    fun cameraDevice_start(): Int {
        if (!cameraInitialized) return RESULT_ERROR
        cameraStarted = true
        return RESULT_SUCCESS
    }

    fun cameraDevice_stop() {
        cameraStarted = false
        torchEnabled = false
    }

    fun cameraDevice_setAutoFocus() {}

    fun cameraDevice_setFlashTorchMode(enabled: Boolean) {
        torchEnabled = enabled && cameraStarted
    }

    fun objectTracker_start() {
        if (trackerInitialized) trackerStarted = true
    }

    fun objectTracker_stop() {
        trackerStarted = false
    }

    fun objectTracker_createTrackable(width: Int, height: Int, pixels: ByteArray, name: String) {
        if (width > 0 && height > 0 && pixels.size >= width * height) {
            trackables[name] = SizeF(1f, height.toFloat() / width)
        }
    }

    fun objectTracker_clearTrackables() {
        trackables.clear()
    }

    fun targetFinder_init(clientAccessKey: String, clientSecretKey: String): Int {
        cloudConfigured = true
        return RESULT_SUCCESS
    }

    fun targetFinder_startRecognition() {
        if (cloudConfigured) recognitionRunning = true
    }

    fun targetFinder_stop() {
        recognitionRunning = false
    }

    fun targetFinder_clearTrackables() {}

    /**
     * The target in front of the camera while the camera and the tracker run: a created trackable,
     * or any name while cloud recognition runs. Null when nothing is seen.
     */
    fun state_getTrackingTarget(): TrackingTarget? {
        val name = System.getProperty(CAMERA_TARGET_PROPERTY)
        if (name.isNullOrEmpty() || !cameraStarted || !trackerStarted) return null
        val size = trackables[name] ?: (if (recognitionRunning) SizeF(1f, 1f) else return null)
        val pose = FloatArray(16)
        Matrix.setIdentityM(pose, 0)
        Matrix.translateM(pose, 0, 0f, 0f, -TARGET_DISTANCE)
        return TrackingTarget(name, size, pose)
    }

    fun onSurfaceChanged(width: Int, height: Int) {
        viewSize = Size(width, height)
    }

    fun rendering_begin() {}

    fun rendering_end() {}

    fun rendering_updateVideoBackgroundTexture(): TrackingManager.VideoBackgroundInfo? {
        if (!cameraStarted) return null
        return TrackingManager.VideoBackgroundInfo(CAMERA_IMAGE_SIZE, CAMERA_TEXTURE_SIZE)
    }

    /**
     * A perspective projection (45 degrees vertical) for the last view size.
     */
    fun rendering_projectionMatrix(): FloatArray {
        val projection = FloatArray(16)
        val aspect = if (viewSize.height > 0) viewSize.width.toFloat() / viewSize.height else 1f
        Matrix.perspectiveM(projection, 0, 45f, aspect, 0.01f, 100f)
        return projection
    }
}
