/*
 * Runs a camera AR screen that recognises image targets and plays the video linked to each one,
 * either pinned onto the target or full screen over a blurred camera feed. Lifecycle callbacks
 * start and stop AR: camera permission, tracking-manager setup, then camera and tracking. The GL
 * view calls back into onDrawFrame, where renderFrame draws the camera background on the GL thread
 * and posts UI updates to the main thread. Target changes seen there drive loadVideo and
 * unloadVideo, which fetch media info, load the single player and build action buttons. Mutable
 * flags shared by the GL thread and UI callbacks decide which render path and which views are
 * shown.
 */
package com.midelor.iisdk.views

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.hardware.SensorManager
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.midelor.iisdk.Constants
import com.midelor.iisdk.control.API
import com.midelor.iisdk.control.OSManager
import com.midelor.iisdk.control.PreferenceManager
import com.midelor.iisdk.control.mediainfo.ButtonImageCache
import com.midelor.iisdk.control.mediainfo.IIAction
import com.midelor.iisdk.control.mediainfo.MediaInfo
import com.midelor.iisdk.control.mediainfo.MediaInfoCache
import com.midelor.iisdk.control.tracking.TrackingConfiguration
import com.midelor.iisdk.control.tracking.TrackingManager
import com.midelor.iisdk.control.tracking.TrackingManager_Vuforia
import com.midelor.iisdk.control.tracking.TrackingTarget
import com.midelor.iisdk.views.videoplayer.VideoPlayer
import com.midelor.iisdk.views.videoplayer.VideoPlayer.MEDIA_STATE.ERROR
import com.midelor.iisdk.views.videoplayer.VideoPlayer.MEDIA_STATE.LOADING
import com.midelor.iisdk.views.videoplayer.VideoPlayer.MEDIA_STATE.PLAYING
import com.midelor.iisdk.views.videoplayer.rendering.MideLorGLView
import com.midelor.iisdk.views.videoplayer.rendering.MideLorRenderer
import com.midelor.lib_iisdk.R
import com.midelor.lib_iisdk.databinding.FragmentIiBinding
import com.midelor.lib_iisdk.databinding.ViewActionbuttonBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.min

/**
 * The fragment is its own GL renderer, so the GL view's surface and frame callbacks land here. It
 * also listens to the video progress bar.
 */
class IIFragment : Fragment(), SeekBar.OnSeekBarChangeListener, GLSurfaceView.Renderer {
    /**
     * Assigned in onCreateView. Any access before that throws, including from blocks posted by
     * renderFrame.
     */
    private lateinit var binding: FragmentIiBinding
    /**
     * One player serves every target. unloadVideo runs before each loadVideo, so only one video is
     * ever loaded.
     */
    private val videoPlayer = VideoPlayer()
    /**
     * Null until onViewCreated creates it.
     */
    private var viewGL: MideLorGLView? = null
    private val renderer = MideLorRenderer()
    /**
     * Assigned in initializeTrackingManager whatever initialize returns, and cleared only in
     * deinitializeTrackingManager. startAR uses its null-ness to choose between asking for camera
     * permission and resuming.
     */
    private var trackingManager: TrackingManager? = null
    /**
     * Name of the target whose video is loaded; null means scanning mode. renderFrame compares it
     * with the visible target's name on every frame to detect a switch.
     */
    private var currentTarget: String? = null
    /**
     * Wall-clock millis when playback was first seen on the GL thread. 0 means not yet, and
     * unloadVideo resets it so each new video fades in again.
     */
    private var playbackStartTime: Long = 0
    private var orientationEventListener: OrientationEventListener? = null
    /**
     * True while the finger is on the progress bar. It stops renderFrame from overwriting the bar
     * and lets onProgressChanged seek.
     */
    private var userSeeking = false
    private var playAfterSeeking = false
    /**
     * Flipped on the GL thread by blendInBlur and blendOutBlur. It is read on the next frame to
     * choose the background blur level, and by onBackPressed.
     */
    private var visibleBlur = false
    private var visibleUIAR = true
    private var visibleVideoControls = false
    private var videoFullScreen = false
    /**
     * Copied from the media info on load. It forces the full-screen path whether or not the target
     * is visible.
     */
    private var forceFullScreen = false
    /**
     * Guarded by synchronized(this) in startAR and stopAR, so repeated lifecycle calls start or
     * stop AR only once.
     */
    private var startedAR = false
    /**
     * While true, the block posted from renderFrame returns before touching target switching or
     * any view.
     */
    private var visibleMenu = false

    // Listener for interactive image events
    var listener: IIFragmentListener? = null

    /**
     * The native library loads when the class is first initialised, before any instance exists. If
     * it cannot be found, class loading fails with an error.
     */
    companion object {
        init {
            System.loadLibrary("IISDK")
        }
    }

    var trackingEnabled = true
        set(value) {
            field = value
            if (!field) {
                trackingManager?.stopTracking()
                unloadVideo()
            } else {
                trackingManager?.startTracking()
            }
        }

    /**
     * Read only when initializeTrackingManager runs. Changing it later does not affect a manager
     * that is already initialised.
     */
    var trackingLicense: String = ""

    var trackingConfiguration: TrackingConfiguration = TrackingConfiguration.empty()
        set(value) {
            field = value
            trackingManager?.configure(
                requireContext(),
                trackingConfiguration
            )
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        binding = FragmentIiBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The player must be initialised before any loadVideo call that renderFrame may trigger.
        videoPlayer.init(requireContext())
        binding.videoProgress.setOnSeekBarChangeListener(this)
        // Glview
        viewGL = MideLorGLView(activity)
        viewGL?.init(16, 0)
        // Rendering callbacks run on the GL thread, not the main thread. That is why renderFrame
        // posts its view work.
        viewGL?.setRenderer(this)
        viewGL?.visibility = View.VISIBLE

        // Index 0 puts the GL view behind the other children of cameraView, so the overlays stay
        // on top.
        binding.cameraView.addView(
            viewGL, 0, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Detect single tap
        val detector = GestureDetector(
            activity,
            object : GestureDetector.SimpleOnGestureListener() {
                // In scanning mode a tap focuses the camera and shows the focus animation. With a
                // video loaded, a tap shows the video controls instead.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // Focus on single tap if no video on target
                    if (currentTarget == null) {
                        // Centres the focus widget on the touch point. For a tap at (500, 800)
                        // with a 100x100 widget, the holder goes to (450, 750).
                        binding.focusWidgetHolder.x = e.x - binding.focusWidget.width / 2.0f
                        binding.focusWidgetHolder.y = e.y - binding.focusWidget.height / 2.0f
                        binding.focusWidget.visibility = View.VISIBLE
                        val animation = AnimationUtils.loadAnimation(
                            activity,
                            R.anim.focus_widget
                        )
                        binding.focusWidget.startAnimation(animation)
                        // Focus is requested from the manager; when it is null, only the animation
                        // plays.
                        trackingManager?.autoFocus()
                    } else {
                        blendInVideoControls()
                    }
                    return true
                }
            })


        // The detector's result is returned, so a touch is consumed only when the detector reports
        // it handled.
        binding.cameraView.setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
        }
        // Fullscreen button
        binding.buttonFullScreen.setOnClickListener {
            toggleVideoFullScreen()
        }

        // Close video button
        binding.buttonFullScreenClose.setOnClickListener {
            stopVideoPlayback()
        }

        // Torch on/off button
        binding.buttonTorch.setOnClickListener {
            onTorch()
        }

        // Pause / play button
        binding.buttonPausePlay.setOnClickListener {
            onPausePlay()
        }

        // Download button
        binding.buttonDownload.setOnClickListener {
            onDownload()
        }

        // Listen for device orientation changes
        orientationEventListener =
            object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
                override fun onOrientationChanged(orientation: Int) {
                    // Make auto-rotatable views rotate
                    updateViewOrientation()
                }
            }

        // Both singletons are initialised before startAR, because AR startup and later media and
        // button calls use them.
        PreferenceManager.INSTANCE.init(requireContext())
        API.INSTANCE.init(requireContext())
        startAR()
    }

    override fun onStart() {
        super.onStart()

        // Clearing any previous video first means a returning user sees scanning mode again.
        unloadVideo()
        // After onViewCreated this call returns at once because startedAR is already true. After
        // onStop it resumes camera and tracking.
        startAR()
        viewGL?.visibility = View.VISIBLE
        viewGL?.onResume()
        orientationEventListener?.enable()
    }

    override fun onStop() {
        super.onStop()
        orientationEventListener?.disable()
        viewGL?.visibility = View.GONE
        viewGL?.onPause()
        // Pausing and releasing the surface texture before stopAR means the player stops drawing
        // before the camera shuts down.
        videoPlayer.pause()
        videoPlayer.releaseSurfaceTexture()
        stopAR()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Player failures are only logged, so stopAR and the tracking teardown still run.
        try {
            videoPlayer.unload()
            videoPlayer.deinit()
        } catch (error: Exception) {
            error.printStackTrace()
        }
        stopAR()
        deinitializeTrackingManager()
    }

    /**
     * Returns null on success or the first error code. configure is attempted only when initialize
     * returned null.
     */
    private fun initializeTrackingManager(): TrackingManager.ERROR_CODE? {
        // Initialize tracking manager
        trackingManager = TrackingManager_Vuforia()
        var result = trackingManager?.initialize(
            requireActivity(),
            trackingLicense
        )
        // Configure
        if (result == null) {
            result = trackingManager?.configure(
                requireContext(),
                trackingConfiguration
            )
        }
        return result
    }

    private fun deinitializeTrackingManager() {
        trackingManager?.deinitialize()
        trackingManager = null
    }

    // *************************
    // ** AR control
    // *************************
    private fun initializeAndResumeAR() {
        // Initialize AR
        val error = initializeTrackingManager()
        // Runs from the permission callback once the camera is granted. On failure it shows a
        // dialog whose text depends on the error code, and leaves the manager assigned.
        if (error == null) {
            resumeAR()
        } else {
            // Show error
            var message = "Error initializing the application"
            if (error == TrackingManager.ERROR_CODE.CAMERA_PERMISSION) {
                message = "Camera permission not granted"
            } else if (error == TrackingManager.ERROR_CODE.NETWORK) {
                message = "Please check your network connection"
            }
            AlertDialog.Builder(requireContext())
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show()
        }
    }

    /**
     * The camera starts before tracking. updateViewOrientation then pushes the current size and
     * rotation, now that the manager exists.
     */
    private fun resumeAR() {
        // Start camera
        trackingManager?.startCamera()
        // Start tracking
        trackingManager?.startTracking()
        listener?.arStarted()
        updateViewOrientation()
    }

    /**
     * When no manager exists, the work continues asynchronously in the permission callback.
     * startedAR is still set to true at once, so a second call does not request permission again.
     */
    private fun startAR() {
        synchronized(this) {
            if (startedAR) return
            if (trackingManager == null) {
                requestCameraPermission()
            } else {
                resumeAR()
            }
            startedAR = true
        }
    }

    /**
     * The torch is turned off while the camera is still running. Then the player, tracking and
     * camera stop in that order, and startedAR resets so the next startAR resumes.
     */
    private fun stopAR() {
        synchronized(this) {
            if (!startedAR) return
            turnOffTorch()
            videoPlayer.stop()
            trackingManager?.stopTracking()
            trackingManager?.stopCamera()
            listener?.arStopped()
            startedAR = false
        }
    }

    private fun updateViewOrientation() {
        // Does nothing until a manager exists; resumeAR calls it again once one does.
        if (this.trackingManager == null) return
        val size = this.viewSize
        val viewOrientation = this.viewOrientation
        // Update orientation
        this.trackingManager?.updateViewSize(size)
        this.renderer.updateViewSize(size, viewOrientation)
    }

    private val viewSize: Size
        get() {
            // Dimension
            val view = view
            // Measured sizes are 0 until layout has run, and there is no view before onCreateView.
            // Both cases give a 0x0 size.
            return if (view != null) Size(view.measuredWidth, view.measuredHeight) else Size(0, 0)
        }

    private val viewOrientation: Int
        get() {
            val activity = activity
            if (activity != null) {
                val windowManager =
                    activity.getSystemService(Activity.WINDOW_SERVICE) as WindowManager
                val display = windowManager.defaultDisplay
                if (display != null) {
                    return display.rotation
                }
            }
            return Surface.ROTATION_0
        }

    private fun requestCameraPermission() {
        requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }

    /**
     * Registered as a field initialiser because result launchers must be registered before the
     * fragment is started. A grant starts AR; a denial explains why the camera is needed.
     */
    private val requestCameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                initializeAndResumeAR()
            } else {
                explainCameraPermission()
            }
        }

    private fun explainCameraPermission() {
        AlertDialog.Builder(requireContext())
            .setTitle("Camera permission")
            .setMessage("We need camera access in order to enable the interactive photo experience.")
            .setPositiveButton(
                "OK"
            ) { _, _ ->
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    requestCameraPermission()
                } else {
                    openCameraPermissionSettings()
                }
            }
            .create()
            .show()
    }

    private fun openCameraPermissionSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI makes the settings screen open on this app's own details page.
        intent.data = Uri.fromParts("package", requireActivity().packageName, null)
        startActivity(intent)
    }

    // *************************
    // ** Rendering
    // *************************
    private fun formatTime(time: Int): String {
        // Splits milliseconds into whole minutes and the remaining seconds: 125000 gives 2 and 5,
        // shown as "2:05". Minutes are not capped, so 3725000 gives "62:05".
        val minutes = TimeUnit.MILLISECONDS.toMinutes(time.toLong())
        val seconds =
            TimeUnit.MILLISECONDS.toSeconds(time.toLong()) - TimeUnit.MINUTES.toSeconds(minutes)
        return String.format(Locale.US, "%d:%02d", minutes, seconds)
    }

    fun renderFrame() {
        // Called for every GL frame. Nothing is drawn until AR has started and a manager exists,
        // and beginRendering is always paired with endRendering below.
        if (!startedAR) return
        val trackingManager = trackingManager ?: return
        // Tracking
        trackingManager.beginRendering()
        // Targets
        val targets = trackingManager.getVisibleTrackingTargets()
        // Only the first visible target is used, even when several are tracked.
        val target = if (targets.size > 0) targets[0] else null
        this.renderer.trackingManager = trackingManager
        // Update blur
        val blurLevel = if (visibleBlur) 0.2f else 1.0f
        // Render video background
        if (renderer.renderVideoBackground(requireContext(), blurLevel)) {
            // Run on UI thread
            view?.post {
                // This block runs later on the main thread, using the target captured on this
                // frame, while the GL thread continues below with the same target.
                if (visibleMenu) return@post
                // Check target id
                if (trackingEnabled) {
                    // Start playing a new video
                    if (target?.name != currentTarget) {
                        // A new target vibrates if enabled, swaps the video and shows the video
                        // UI. When the target is lost and auto-fullscreen is on, nothing is
                        // unloaded, so playback continues without the target.
                        if (target != null) {
                            // Vibrate
                            if (PreferenceManager.INSTANCE.vibration) {
                                OSManager.INSTANCE.vibrate(requireActivity())
                            }
                            unloadVideo()
                            loadVideo(target.name)
                            blendInVideoUI()
                        } else if (!PreferenceManager.INSTANCE.autoFullscreen) {
                            // There is no target, hide video ui
                            unloadVideo()
                            blendOutVideoUI()
                        }
                    }
                }
                // Video progress indicator
                if (videoPlayer.isPlaying) {
                    binding.viewVideoDownload.visibility = View.GONE
                    binding.viewVideoStatus.visibility = View.VISIBLE
                    binding.viewVideoControls.visibility = View.VISIBLE
                    if (!userSeeking) {
                        // Integer percentage of playback: at 30000 of 120000 ms, progress is 25.
                        val progress =
                            100 * videoPlayer.currentPosition / videoPlayer.videoDuration
                        binding.videoProgress.progress = progress
                    }

                    // Time labels
                    binding.videoTime.text = formatTime(videoPlayer.currentPosition)
                    binding.videoDuration.text = formatTime(videoPlayer.videoDuration)
                } else if (videoPlayer.status == LOADING) {
                    // While loading, the download view shows the player's loading progress and
                    // hides status and controls.
                    binding.viewVideoDownload.visibility = View.VISIBLE
                    binding.videoLoadingProgress.progress = videoPlayer.loadingProgress
                    binding.viewVideoStatus.visibility = View.GONE
                    binding.viewVideoControls.visibility = View.GONE
                } else if (videoPlayer.status === ERROR) {
                    // A failed load returns to scanning mode and shows an error message.
                    unloadVideo()
                    OSManager.INSTANCE.showErrorMessage(
                        requireContext(),
                        "There was a problem downloading the video",
                        null
                    )
                }
                binding.buttonPausePlay.setIconResource(
                    if (videoPlayer.status === PLAYING) R.drawable.button_pause else R.drawable.button_play
                )

                // Video controls
                binding.buttonFullScreen.visibility =
                    if (PreferenceManager.INSTANCE.autoFullscreen) View.GONE else View.VISIBLE
                binding.buttonFullScreen.setIconResource(
                    if (videoFullScreen) R.drawable.button_fullscreen_off else R.drawable.button_fullscreen_on
                )
                // Same conditions as the render branches below. The close button is hidden while
                // the video sits on its target, shown in any full-screen mode, and otherwise left
                // as it was.
                if (target != null && target.name == currentTarget && !videoFullScreen && !forceFullScreen) {
                    binding.buttonFullScreenClose.visibility = View.GONE
                } else if (videoFullScreen || PreferenceManager.INSTANCE.autoFullscreen || forceFullScreen) {
                    binding.buttonFullScreenClose.visibility = View.VISIBLE
                }
            }

            // Render the scanning effects
            if (currentTarget == null) {
                // There is no video playing
                renderer.renderScanner(1.0f)
                blendOutBlur()
            } else {
                // Set only once per video, because unloadVideo is the only place that resets it to
                // 0.
                if (videoPlayer.isPlaying && playbackStartTime == 0L) {
                    // Started playing
                    playbackStartTime = System.currentTimeMillis()
                }
                // Three cases: on target with no full-screen mode, any full-screen mode, or a
                // video loaded but off target, where the scanner is drawn until the user taps.
                if (target != null && target.name == currentTarget && !videoFullScreen && !forceFullScreen) {
                    // Show video on target
                    renderVideoOnTarget(target)
                    blendOutBlur()
                } else if (videoFullScreen || PreferenceManager.INSTANCE.autoFullscreen || forceFullScreen) {
                    // Show video in full screen (blurred background)
                    renderVideoFullscreen()
                    blendInBlur()
                } else {
                    // There is a video, but no target and not in full screen (wait for the user to tap)
                    renderer.renderScanner(1.0f)
                    blendOutBlur()
                }
            }
        }
        trackingManager.endRendering()
    }

    private fun renderVideoOnTarget(target: TrackingTarget) {
        // The video fades in over one second while smoke fades out. At 400 ms alpha is 0.4 and
        // smoke is 0.36; from 1 s on, only the video is drawn. Before playback starts, smoke alone
        // is drawn at 0.6.
        if (videoPlayer.isPlaying && playbackStartTime != 0L) {
            val currentTime = System.currentTimeMillis()
            val timeDiff = (currentTime - playbackStartTime) * 0.001f
            val transitionTime = 1.0f
            val alpha = min(1.0f, timeDiff / transitionTime)
            renderer.renderVideoOnTarget(target, videoPlayer, alpha)
            if (alpha < 1.0f) {
                renderer.renderSmoke(target, (1.0f - alpha) * 0.6f)
            }
        } else {
            renderer.renderSmoke(target, 0.6f)
        }
    }

    private fun renderVideoFullscreen() {
        // cameraView is passed so the renderer can size the full-screen video to that view.
        renderer.renderVideoFullScreen(
            videoPlayer,
            binding.cameraView, 1.0f
        )
    }

    // *************************
    // UI Blending methods
    // *************************
    private fun blendInView(view: View) {
        // The view becomes visible when the fade starts, so the alpha ramp is visible on screen.
        view.animate()
            .alpha(1.0f)
            .setDuration(Constants.animationDuration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    view.visibility = View.VISIBLE
                }
            })
            .start()
    }

    /**
     * The view goes GONE only after the fade ends, so it fades out before it stops taking space
     * and touches.
     */
    private fun blendOutView(view: View) {
        view.animate()
            .alpha(0.0f)
            .setDuration(Constants.animationDuration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                }
            })
            .start()
    }

    fun blendInVideoUI() {
        blendInVideoControls()
        blendOutScanning()
    }

    fun blendOutVideoUI() {
        blendInScanning()
        blendOutVideoControls()
    }

    /**
     * The visibleUIAR flag keeps repeated calls from the per-frame block from restarting the
     * animation.
     */
    private fun blendInScanning() {
        if (!visibleUIAR) {
            visibleUIAR = true
            blendInView(binding.viewScanning)
        }
    }

    private fun blendOutScanning() {
        if (visibleUIAR) {
            visibleUIAR = false
            blendOutView(binding.viewScanning)
        }
    }

    /**
     * Controls are faded in only if hidden, and the torch is turned off as they appear. The
     * auto-hide timer restarts on every call, so each tap keeps them up for another 2 s.
     */
    private fun blendInVideoControls() {
        if (!visibleVideoControls) {
            binding.buttonFullScreen.visibility = if (!PreferenceManager.INSTANCE.autoFullscreen) View.VISIBLE else View.GONE
            visibleVideoControls = true
            blendInView(binding.viewVideo)
            turnOffTorch()
        }
        blendOutVideoControlsSchedule()
    }

    /**
     * Handler() binds to the looper of the thread that first touches it. Every shown call path
     * reaches it from the main thread.
     */
    val blendOutVideoControlsScheduleHandler: Handler by lazy {
        Handler()
    }

    /**
     * The same Runnable instance must be posted and removed, or removeCallbacks would not cancel
     * the pending hide.
     */
    val blendOutVideoControlsScheduleRunnable: Runnable by lazy {
        Runnable { blendOutVideoControls() }
    }

    private fun blendOutVideoControlsSchedule() {
        // Removing before posting debounces the hide. Taps at 0 s and 1.5 s hide the controls at
        // 3.5 s.
        blendOutVideoControlsScheduleHandler.removeCallbacks(blendOutVideoControlsScheduleRunnable)
        blendOutVideoControlsScheduleHandler.postDelayed(
            blendOutVideoControlsScheduleRunnable,
            2000L
        )
    }

    private fun blendOutVideoControls() {
        if (visibleVideoControls) {
            visibleVideoControls = false
            blendOutView(binding.viewVideo)
        }
    }

    private fun blendInBlur() {
        // Only the flag changes; renderFrame applies the new blur level on the next frame.
        if (!visibleBlur) {
            visibleBlur = true
        }
    }

    private fun blendOutBlur() {
        if (visibleBlur) {
            visibleBlur = false
        }
    }

    // ***********************
    // ** Video logic
    // ***********************
    fun toggleVideoFullScreen() {
        // Ignored when auto-fullscreen is on, since that mode always shows the video full screen.
        if (!PreferenceManager.INSTANCE.autoFullscreen) {
            videoFullScreen = !videoFullScreen
        }
        blendOutVideoControlsSchedule()
    }

    /**
     * Stop the video playback. Returns to scan mode.
     */
    fun stopVideoPlayback() {
        // Returns to scan mode. The currently visible target's video loads again on the next frame
        // because currentTarget is now null.
        unloadVideo()
        blendOutVideoUI()
    }

    // *************************
    // ** Torch
    // *************************
    protected fun onTorch() {
        // The flash state comes from the manager rather than the button icon. Without a manager, a
        // tap does nothing.
        val trackingManager = this.trackingManager
        if (trackingManager != null) {
            if (trackingManager.isFlashEnabled()) {
                turnOffTorch()
            } else {
                turnOnTorch()
            }
        }
    }

    private fun turnOnTorch() {
        // The icon is set before the manager call and whether or not a manager exists.
        binding.buttonTorch.setIconResource(R.drawable.button_torch_on)
        trackingManager?.enableFlash()
    }

    private fun turnOffTorch() {
        binding.buttonTorch.setIconResource(R.drawable.button_torch_off)
        trackingManager?.disableFlash()
    }

    // *************************
    // ** Video player
    // *************************

    private fun loadVideo(trackingTarget: String) {
        // currentTarget is set before the asynchronous fetch, so frames arriving meanwhile do not
        // start a second load for the same target.
        currentTarget = trackingTarget
        listener?.videoPlayerStarted()
        // Media info is fetched on the IO scheduler and handled on the main thread, where views
        // and the player can be touched.
        MediaInfoCache.INSTANCE.getMediaInfo(trackingTarget)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mediaInfo ->
                if (!mediaInfo.auto_forward_url.isNullOrEmpty()) {
                    // An auto-forward URL opens instead of playing, and currentTarget stays set,
                    // so no reload starts while that target remains in view.
                    OSManager.INSTANCE.openURL(
                        requireActivity(),
                        mediaInfo.auto_forward_url
                    )
                } else {
                    videoPlayer.load(mediaInfo.video_url)
                    binding.buttonDownload.visibility =
                        if (mediaInfo.video_can_be_downloaded) View.VISIBLE else View.GONE
                    // Action buttons
                    forceFullScreen = mediaInfo.force_full_screen
                    // Buttons are rebuilt from this media info, replacing those of any previous
                    // target.
                    setupActionButtons(mediaInfo)
                    // Title label
                    if (mediaInfo.title != null) {
                        binding.labelVideoTitle.visibility = View.VISIBLE
                        binding.labelVideoTitle.text = mediaInfo.title
                    } else {
                        binding.labelVideoTitle.visibility = View.GONE
                    }
                    // Turn on only when video is playing
                    requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }, {
                // A failed fetch falls back to scanning mode.
                unloadVideo()
            })
    }

    private fun unloadVideo() {
        // Resetting both fields makes renderFrame treat the next visible target as new and restart
        // the fade-in.
        currentTarget = null
        playbackStartTime = 0
        videoPlayer.unload()
        listener?.videoPlayerStopped()
        // activity may be null here after detach, in which case the keep-screen-on flag is left
        // unchanged.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun setupActionButtons(mediaInfo: MediaInfo?) {
        // Old buttons are always cleared first, so a null mediaInfo leaves the row empty.
        binding.actionButtons.removeAllViews()
        if (mediaInfo == null) return
        val inflater = LayoutInflater.from(context)
        // Create buttons
        for (action in mediaInfo.buttons) {
            // attachToRoot is true, so each button is added to actionButtons as it is inflated.
            val holder = ViewActionbuttonBinding.inflate(
                inflater,
                binding.actionButtons,
                true
            )

            // Load button texture
            ButtonImageCache.INSTANCE.getButtonImage(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap: Bitmap? ->
                    holder.button.setIcon(BitmapDrawable(bitmap))
                }) { error: Throwable? -> }

            // Set button callback
            holder.button.setOnClickListener {
                // The tap is reported on the IO scheduler. Success is ignored and errors are only
                // logged, so the click action and listener run without waiting.
                API.INSTANCE.interactiveImages.tap(
                    mediaInfo.id,
                    action.id
                ).subscribeOn(Schedulers.io()).subscribe({
                }, { error: Throwable -> OSManager.INSTANCE.printError(error) })
                OSManager.INSTANCE.clickButton(requireContext(), action)
                // Falls back to the media title when the button has no label of its own.
                listener?.actionTriggered(
                    IIAction(
                        action.id,
                        if (action.label != null) action.label else mediaInfo.title,
                        action.type,
                        action.value,
                        action.image_src
                    )
                )
            }
        }
    }

    /**
     * Called when pause/play button is clicked
     */
    fun onPausePlay() {
        if (videoPlayer.status === PLAYING) {
            videoPlayer.pause()
        } else {
            videoPlayer.play()
        }
        // Restarting the auto-hide keeps the controls on screen after the tap.
        blendOutVideoControlsSchedule()
    }

    /**
     * Called when download button is clicked
     */
    fun onDownload() {
        // Returns before showing the wait dialog when nothing is loaded.
        val mediaURL = videoPlayer.currentMediaURL ?: return
        val dialog = OSManager.INSTANCE.showWait(
            requireContext(),
            "Saving video..."
        )
        MediaInfoCache.INSTANCE.cacheMedia(
            requireActivity(),
            mediaURL,
            object : MediaInfoCache.MediaCacheListener {
                override fun onMediaCacheProgress(mediaURL: String, progress: Float) {}
                // Runs once the media is in the local cache. It copies the file into a public
                // pictures folder and registers it with MediaStore, and every outcome dismisses
                // the wait dialog.
                override fun onMediaCacheFinished(mediaURL: String, localFileUri: Uri) {
                    // Create the media directory for saved videos
                    val directory = File(
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                        ), "Live Portrait"
                    )
                    if (!directory.exists()) {
                        if (!directory.mkdirs()) {
                            Log.d("LP", "Failed to create media directory")
                            onError()
                            return
                        }
                    }

                    // Video path: <Pictures>/Live Portrait/VID_<timestamp>.mp4
                    val timeStamp = SimpleDateFormat(
                        "yyyyMMdd_HHmmss",
                        Locale.getDefault()
                    ).format(Date())
                    val videoPath =
                        directory.path + File.separator + "VID_" + timeStamp + ".mp4"
                    val videoFile = File(videoPath)
                    // Channel transfer copies the cached file's full size in one call; use closes
                    // both channels, even on failure.
                    try {
                        // Copy file
                        FileInputStream(localFileUri.path).channel.use { src ->
                            FileOutputStream(videoFile).channel.use { dst ->
                                dst.transferFrom(src, 0, src.size())
                            }
                        }
                    } catch (e: IOException) {
                        Log.d("LP", "Failed to copy file")
                        onError()
                        return
                    }

                    // Media metadata
                    val metaData = ContentValues()
                    // The timestamp also serves as the video's MediaStore title.
                    metaData.put(MediaStore.Video.Media.TITLE, timeStamp)
                    metaData.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    // DATA gives MediaStore the absolute path of the copied file so it is indexed
                    // there. From Android 10 apps may not set DATA (targeting 34 it throws): the
                    // same place is given as relative path and display name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        metaData.put(MediaStore.Video.Media.DATA, videoFile.absolutePath)
                    } else {
                        metaData.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Live Portrait")
                        metaData.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.name)
                    }
                    val uri = requireActivity().contentResolver.insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        metaData
                    )
                    // A null URI from insert means the video was not registered, which is reported
                    // as a failure even though the file was copied.
                    if (uri == null) {
                        onError()
                    } else {
                        onSuccess()
                    }
                }

                override fun onMediaCacheError(mediaURL: String, e: Throwable) {
                    onError()
                }
                // Each outcome dismisses the wait dialog before showing its message.
                private fun onSuccess() {
                    dialog.dismiss()
                    OSManager.INSTANCE.showMessage(requireContext(), "Video saved", null)
                }

                private fun onError() {
                    dialog.dismiss()
                    OSManager.INSTANCE.showErrorMessage(
                        requireContext(),
                        "Could not save the video",
                        null
                    )
                }
            })
        // Runs right away, not after saving, so the controls hide on the usual timer during the
        // download.
        blendOutVideoControlsSchedule()
    }

    // *************************
    // ** GLSurface rendering
    // *************************
    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        // Called on the GL thread whenever a surface is created, so rendering resources are set up
        // again for each new GL context.
        renderer.initRendering(requireActivity())
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        // A resize or rotation of the surface pushes the new size and display rotation to the
        // manager and renderer.
        updateViewOrientation()
    }

    override fun onDrawFrame(gl: GL10) {
        renderFrame()
    }

    // *************************
    // ** Video controls
    // *************************
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user drags seek; progress set by renderFrame arrives while userSeeking is false and
        // is ignored. For 40% of 90000 ms, the player seeks to 36000.
        if (userSeeking) {
            // Seek
            videoPlayer.seekTo(progress * videoPlayer.videoDuration / 100)
            blendOutVideoControlsSchedule()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Records whether playback was running, so onStopTrackingTouch resumes only in that case.
        // The player stays paused during the drag.
        playAfterSeeking = videoPlayer.status === PLAYING
        videoPlayer.pause()
        userSeeking = true
        blendOutVideoControlsSchedule()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Clearing the flag first lets renderFrame drive the progress bar again.
        userSeeking = false
        if (playAfterSeeking) {
            videoPlayer.play()
        }
        blendOutVideoControlsSchedule()
    }

    /**
     * Returns true only when a video is playing in blurred or full-screen mode, after returning to
     * scanning. The host decides what back does on false.
     */
    fun onBackPressed(): Boolean {
        var handled = false
        if (videoPlayer.isPlaying && (visibleBlur || videoFullScreen || forceFullScreen)) {
            stopVideoPlayback()
            handled = true
        }
        return handled
    }
}
