package com.midelor

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Vibrator
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.midelor.control.history.HistoryManager
import com.midelor.iisdk.control.PreferenceManager
import com.midelor.iisdk.control.tracking.TrackingConfiguration
import com.midelor.iisdk.views.IIFragment
import com.midelor.iisdk.views.videoplayer.VideoPlayer
import com.midelor.lib_iisdk.R
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Jobs 2 to 7 through the app as it starts: a photo held in front of the camera, its media from
 * the API stand-in, the video and its controls, the action buttons, saving, torch and focus.
 * Icon colours tell the states apart (bitmaps are real: see package-info).
 */
@RunWith(RobolectricTestRunner::class)
class VideoTest {
    /**
     * JUnit makes a fresh instance for each test method, so this snapshot lets requests() keep
     * only the log lines written since this test began.
     */
    private val requestsBefore = ApiStandIn.output.size
    private lateinit var activity: MideLorActivity
    private lateinit var fragment: IIFragment

    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * The server prints "METHOD path" followed by each known header as name=value, or "Tap
     * id/button (count)", so tests match on those prefixes.
     */
    private fun requests() = ApiStandIn.output.drop(requestsBefore)

    /**
     * Each test that calls this gets a new activity; frames are then pushed through its AR
     * fragment.
     */
    private fun start() {
        activity = AppHost.start().get()
        fragment = AppHost.arFragment(activity)
        AppHost.createSurface(fragment)
    }

    private fun showPhoto(target: String?) {
        if (target == null) System.clearProperty("vuforia.camera.target")
        else System.setProperty("vuforia.camera.target", target)
    }

    private fun iconColor(id: Int) = AppHost.iconColor(view(id))

    /**
     * The button shows the pause icon while the video plays, so the PAUSE colour means playing.
     */
    private fun isPlaying() = iconColor(R.id.buttonPausePlay) == PAUSE

    private fun playOnTarget(target: String) {
        showPhoto(target)
        AppHost.framesUntil(fragment) { isPlaying() }
    }

    /**
     * The id becomes both the file name and the id in the state URL. The server replaces
     * {{server}} with its own address. fields must start with a comma when it adds keys, and the
     * empty buttons list makes any tap on this media answer 404.
     */
    private fun addMedia(id: String, videoUrl: String, fields: String) {
        File(ApiStandIn.dataDir, "$id.json").writeText(
            """{"id": "$id", "active": true, "title": "T", "video_url": "$videoUrl", "buttons": []$fields}""")
    }

    @After
    fun takePhotoAway() = showPhoto(null)

    @Test
    fun recognisedPhotoPlaysItsMediaOnTargetInALoop() {
        start()
        playOnTarget("pair_demo")
        val state = requests().first { it.startsWith("GET /api/interactive_images/demo/state") }
        // The server logs headers in a fixed order, so this checks that a device id header comes
        // straight after the API key.
        assertTrue(state, state.contains("Api-Key=YOUR_API_KEY X-LP-Device-ID="))
        assertTrue(state, state.contains("X-LP-App-Version=Android 1.0 1 com.midelor"))
        assertEquals("Demo portrait", text(R.id.labelVideoTitle))
        assertEquals(View.VISIBLE, view<View>(R.id.button_download).visibility)
        // A recognised photo makes the phone vibrate once, for 300 ms.
        assertEquals(300L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
        assertEquals("0:03", text(R.id.video_duration))
        // Exactly one file is cached, and its name ends with the media name.
        assertTrue(File(activity.cacheDir, "media").list()!!.single().endsWith("media_demo_mp4"))
        assertEquals(View.GONE, view<View>(R.id.buttonFullScreenClose).visibility)
        // Past its 3 s end the video plays from the start again
        AppHost.frames(fragment, 120)
        assertTrue(isPlaying())
    }

    @Test
    fun autoForwardDownloadFlagForcedFullScreenAndLegacyNames() {
        // A media with an auto-forward URL opens that URL instead of playing, which is why no
        // /media/ request may appear.
        addMedia("forward", "{{server}}/media/demo.mp4", """, "auto_forward_url": "https://forward.example/"""")
        addMedia("locked", "{{server}}/media/demo.mp4", """, "video_can_be_downloaded": false, "force_full_screen": true""")
        start()
        // Any name is recognised through the cloud configuration
        fragment.trackingConfiguration = TrackingConfiguration.cloud("access", "secret")
        showPhoto("pair_forward")
        // Frames run until the activity has started something, namely the forward intent.
        AppHost.framesUntil(fragment) { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("https://forward.example/", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(requests().any { it.startsWith("GET /media/") })

        // The download flag off hides Save, and forced full screen shows the close button at once.
        playOnTarget("pair_locked")
        assertEquals(View.GONE, view<View>(R.id.button_download).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.buttonFullScreenClose).visibility)

        // A name without pair_ maps to the legacy video URL, with no API call
        showPhoto("demo")
        AppHost.framesUntil(fragment) { text(R.id.labelVideoTitle).isEmpty() && isPlaying() }
        assertFalse(requests().any { it.contains("interactive_images/demo/") })
    }

    @Test
    fun videoThatCannotBeDownloadedShowsTheErrorAndCannotBeSaved() {
        // missing.mp4 is not in the data folder, so the state request succeeds but the video
        // request gets 404.
        addMedia("broken", "{{server}}/media/missing.mp4", "")
        start()
        fragment.trackingConfiguration = TrackingConfiguration.cloud("access", "secret")
        showPhoto("pair_broken")
        // The title appearing shows that the state has loaded while the video is still being
        // fetched.
        AppHost.framesUntil(fragment) { text(R.id.labelVideoTitle) == "T" }
        // Save, tapped while the video loads, ends its wait with an error
        view<View>(R.id.button_download).performClick()
        val wait = ShadowDialog.getLatestDialog()
        // The wait dialog closes only when the failed download ends its wait, and the save error
        // then replaces it.
        AppHost.idleUntil { !wait.isShowing }
        assertEquals("Could not save the video", AppHost.dialogMessage())
        // The download error arrives through the playback path, so it needs frames rather than
        // idling alone.
        AppHost.framesUntil(fragment) { AppHost.dialogMessage() == "There was a problem downloading the video" }
        assertTrue(requests().contains("GET /media/missing.mp4"))
    }

    @Test
    fun tapShowsControlsThatPauseSeekAndHideAgain() {
        start()
        playOnTarget("pair_demo")
        // About 2.6 s, past the 2 s after which the controls hide, so the tap below must bring
        // them back.
        AppHost.frames(fragment, 80)
        assertEquals(View.GONE, view<View>(R.id.viewVideo).visibility)
        AppHost.tap(activity, 100f, 300f)
        assertEquals(View.VISIBLE, view<View>(R.id.viewVideo).visibility)

        view<View>(R.id.buttonPausePlay).performClick()
        AppHost.frames(fragment, 1)
        // A paused video shows the play icon.
        assertEquals(PLAY, iconColor(R.id.buttonPausePlay))
        val pausedAt = text(R.id.video_time)
        AppHost.frames(fragment, 40)
        // 40 frames later the time label is unchanged, so the position really stopped.
        assertEquals(pausedAt, text(R.id.video_time))

        // Playing again, then a finger taps the seek bar at two thirds of the 3 s video
        view<View>(R.id.buttonPausePlay).performClick()
        // Two thirds of the 3 s video gives 2 s, so the label shows 0:02.
        AppHost.tap(activity, view<SeekBar>(R.id.video_progress), 2 / 3f)
        AppHost.frames(fragment, 2)
        assertEquals("0:02", text(R.id.video_time))
        assertTrue(isPlaying())
        // The controls go 2 s after their last use
        AppHost.frames(fragment, 70)
        assertEquals(View.GONE, view<View>(R.id.viewVideo).visibility)
    }

    @Test
    fun fullScreenVideoEndsByBackOrCloseAndTogglesWithoutAutoFullscreen() {
        start()
        playOnTarget("pair_demo")
        // Photo gone: auto-fullscreen (the default) keeps the video playing full screen
        showPhoto(null)
        AppHost.frames(fragment, 2)
        assertEquals(View.VISIBLE, view<View>(R.id.buttonFullScreenClose).visibility)
        assertEquals(View.GONE, view<View>(R.id.buttonFullScreen).visibility)
        activity.onBackPressed()
        // Back leaves full screen rather than finishing the activity.
        assertFalse(activity.isFinishing)
        AppHost.frames(fragment, 30)
        assertEquals(View.VISIBLE, view<View>(R.id.viewScanning).visibility)
        assertEquals(View.GONE, view<View>(R.id.viewVideo).visibility)

        playOnTarget("pair_demo")
        showPhoto(null)
        AppHost.frames(fragment, 2)
        view<View>(R.id.buttonFullScreenClose).performClick()
        AppHost.frames(fragment, 30)
        assertEquals(View.VISIBLE, view<View>(R.id.viewScanning).visibility)
        // Close stops playback, not just full screen, so the video is not playing afterwards.
        assertFalse(isPlaying())

        // This preference keeps its value for the rest of this test.
        PreferenceManager.INSTANCE.autoFullscreen = false
        playOnTarget("pair_demo")
        assertEquals(View.VISIBLE, view<View>(R.id.buttonFullScreen).visibility)
        view<View>(R.id.buttonFullScreen).performClick()
        AppHost.frames(fragment, 1)
        // The full-screen button changes to its off icon while full screen is shown.
        assertEquals(FULLSCREEN_OFF, iconColor(R.id.buttonFullScreen))
        assertEquals(View.VISIBLE, view<View>(R.id.buttonFullScreenClose).visibility)
    }

    @Test
    fun actionButtonPostsTheTapOpensTheActionAndRecordsIt() {
        start()
        playOnTarget("pair_demo")
        val buttons = view<ViewGroup>(R.id.action_buttons)
        // The demo media defines two buttons.
        assertEquals(2, buttons.childCount)
        val first = buttons.getChildAt(0).findViewById<MaterialButton>(R.id.button)
        // The icon is an image fetched from the server, so frames run until it is set. Its centre
        // pixel is then compared with the image's colour.
        AppHost.framesUntil(fragment) { first.icon != null }
        assertEquals(Color.rgb(0x1E, 0x88, 0xE5), AppHost.centreColor((first.icon as BitmapDrawable).bitmap))

        first.performClick()
        // The server prints this line only after it accepts a POST for button 1 of demo.
        AppHost.framesUntil(fragment) { requests().any { it.startsWith("Tap demo/1 (") } }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.portrait-studio.example", opened.dataString)
        // The tap is also kept as the single history entry, with the button's label.
        assertEquals("Visit the studio", HistoryManager.INSTANCE.history.single().action.label)
    }

    @Test
    fun saveCopiesTheVideoToPictures() {
        start()
        playOnTarget("pair_demo")
        view<View>(R.id.button_download).performClick()
        AppHost.idle()
        assertEquals("Video saved", AppHost.dialogMessage())
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Live Portrait")
        // single() fails if Save wrote more than one file.
        val saved = folder.listFiles()!!.single()
        assertTrue(saved.name, saved.name.matches(Regex("VID_\\d{8}_\\d{6}\\.mp4")))
        // The saved copy has the same length as the served file, so the whole video was written.
        assertEquals(File(ApiStandIn.dataDir, "demo.mp4").length(), saved.length())
    }

    @Test
    fun saveReportsAMediaStoreThatRefusesTheVideo() {
        // The provider's insert returns no Uri, so the MediaStore refuses the video and the app
        // shows its save error.
        Robolectric.setupContentProvider(RefusingProvider::class.java, MediaStore.AUTHORITY)
        start()
        playOnTarget("pair_demo")
        view<View>(R.id.button_download).performClick()
        AppHost.idle()
        assertEquals("Could not save the video", AppHost.dialogMessage())
    }

    @Test
    fun playerStoppedThenPlayedPlaysAgain() {
        AppHost.start()
        lateinit var device: ShadowMediaPlayer
        // The listener captures the shadow of the player that VideoPlayer creates inside init.
        ShadowMediaPlayer.setCreateListener { _, shadow -> device = shadow }
        val player = VideoPlayer().apply { init(RuntimeEnvironment.getApplication()) }
        player.load("${ApiStandIn.url}/media/demo.mp4")
        AppHost.idleUntil { player.status == VideoPlayer.MEDIA_STATE.PLAYING }
        // From here a call in a wrong state is answered with an error, as a device's player does
        device.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        // Stop followed by play: under EMULATE, a play in the stopped state would answer with an
        // error unless the player prepares the video again first.
        player.stop()
        player.play()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        player.updateVideoData()
        assertEquals(VideoPlayer.MEDIA_STATE.PLAYING, player.status)
        // After 1 s of main-looper time the position is 1000 ms, so playback really restarted.
        assertEquals(1000, player.currentPosition)
    }

    @Test
    fun hostTurnsTrackingOffAndOn() {
        start()
        playOnTarget("pair_demo")
        // Turning tracking off pauses the video within 30 frames, and turning it on again resumes
        // it once the target is seen.
        fragment.trackingEnabled = false
        AppHost.frames(fragment, 30)
        assertEquals(PLAY, iconColor(R.id.buttonPausePlay))
        fragment.trackingEnabled = true
        AppHost.framesUntil(fragment) { isPlaying() }
    }

    @Test
    fun torchAndTapToFocusWhileScanning() {
        start()
        view<View>(R.id.button_torch).performClick()
        // Amber means the torch is on, and grey means it is off again.
        assertEquals(Color.rgb(0xFF, 0xD6, 0x00), iconColor(R.id.button_torch))
        view<View>(R.id.button_torch).performClick()
        assertEquals(Color.rgb(0x61, 0x61, 0x61), iconColor(R.id.button_torch))

        AppHost.tap(activity, 200f, 300f)
        val focus = view<View>(R.id.focus_widget)
        assertEquals(View.VISIBLE, focus.visibility)
        assertTrue(focus.animation != null)
        // The focus holder is placed so that the widget is centred on the tap: x is the tap's 200
        // minus half the widget's width.
        assertEquals(200f - focus.width / 2f, view<View>(R.id.focus_widget_holder).x)
    }

    /**
     * Registered over the MediaStore authority by the test that uses it. Every call answers with
     * nothing: null or 0.
     */
    class RefusingProvider : ContentProvider() {
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * The colours match the placeholder icons; the play icon shows while the video is paused.
     */
    companion object {
        // Icon colours of the placeholder drawables
        val PLAY = Color.rgb(0x43, 0xA0, 0x47)
        val PAUSE = Color.rgb(0xFB, 0x8C, 0x00)
        val FULLSCREEN_OFF = Color.rgb(0x8E, 0x24, 0xAA)
    }
}
