/*
 * Drives the menu screens of MideLorActivity with Robolectric. Clicks and swipes go through the
 * window, and the main looper runs after each so that fragment transactions commit. Each opened
 * link is read from the shadow activity's queue of started intents, and the current screen is the
 * fragment in fragmentMenu. Two tests run AR frames through AppHost to show that history and
 * settings reach the AR view, and the target property they set is cleared after each test.
 */
package com.midelor

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.midelor.iisdk.control.PreferenceManager
import com.midelor.views.menu.MenuConnectFragment
import com.midelor.views.menu.MenuFragment
import com.midelor.views.menu.MenuHistoryFragment
import com.midelor.views.menu.MenuHowToFragment
import com.midelor.views.menu.MenuOpenSource
import com.midelor.views.menu.MenuSettingsFragment
import java.io.File
import java.text.DateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.midelor.lib_iisdk.R as LibR

/**
 * Jobs 8 to 12, each screen reached the way the app reaches it: the menu button of
 * MideLorActivity, then the menu's buttons that push the other screens.
 */
@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private lateinit var activity: MideLorActivity

    /**
     * The !! throws at once if the id is not in the current layout.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!
    private fun click(id: Int) {
        view<View>(id).performClick()
        // Idling the main looper makes sure a pushed or popped screen has committed before the
        // next check.
        AppHost.idle()
    }
    /**
     * Each call takes the next started intent off the queue, so repeated calls return later ones
     * and null once none is left.
     */
    private fun opened() = shadowOf(activity).nextStartedActivity
    /**
     * Returns null once every screen has been popped and the menu is closed.
     */
    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.fragmentMenu)

    private fun openMenu(button: Int? = null) {
        click(R.id.button_menu)
        button?.let { tapMenuButton(it) }
    }

    /**
     * A finger swipes the menu up slowly (its last buttons lie below a small screen's edge), then
     * taps the button where it shows.
     */
    private fun tapMenuButton(id: Int) {
        // The drag runs from y 400 up to y 100 in ten 30 px steps, one second apart, and the
        // finger lifts at the last point.
        val window = activity.window.decorView
        val time = SystemClock.uptimeMillis()
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
        for (i in 1..10) {
            window.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000L * i, MotionEvent.ACTION_MOVE, 100f, 400f - 30 * i, 0))
        }
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 11000, MotionEvent.ACTION_UP, 100f, 100f, 0))
        AppHost.idle()
        // The button is tapped at its place after the scroll, so a button left off screen would
        // not be hit.
        AppHost.tap(activity, view(id))
    }

    private fun iconColor(id: Int) = AppHost.iconColor(view(id))

    @After
    fun takePhotoAway() {
        // Later tests must start without a target set.
        System.clearProperty("vuforia.camera.target")
    }

    @Test
    fun menuButtonShowsTheMenuWhoseNineLinksOpenTheirUrls() {
        activity = AppHost.start().get()
        openMenu()
        val links = mapOf(
            R.id.menu_about_john_wilson_photography to "https://studio.example/history/#",
            R.id.menu_online_school_prints to "https://orders.studio.example",
            R.id.menu_john_wilson_photo_education to "https://education.studio.example/",
            R.id.menu_school_nursery_photography to "https://studio.example/school-information/",
            R.id.menu_epic_portrait_sports_photography to "https://studio.example/epic-portrait-gallery/",
            R.id.menu_magic_of_santa_experience to "https://studio.example/studio-portraits/",
            R.id.menu_fj_colour_printing_lab_and_framing to "https://orders.studio.example/start/",
            R.id.menu_john_wilson_photography to "https://studio.example/",
            R.id.menu_connect to "https://connect.example/#13d76116-43d3-41b0-a214-674ac7d7a698"
        )
        // Each click must start an intent with that URL. A click that starts nothing leaves
        // opened() null, and the assertion fails.
        for ((id, url) in links) {
            click(id)
            assertEquals(url, opened().dataString)
        }
        // The menu is on the back stack, so the button pops it inclusively and fragmentMenu ends
        // up empty.
        click(R.id.button_menu)
        assertNull(screen())
    }

    @Test
    fun screensPushOverTheMenuAndCloseOrBackPopThem() {
        activity = AppHost.start().get()
        openMenu(R.id.menu_settings)
        assertTrue(screen() is MenuSettingsFragment)
        // This screen is pushed over settings, so closing it returns to settings and not to the
        // menu.
        click(R.id.button_open_source)
        assertTrue(screen() is MenuOpenSource)
        assertEquals("file:///android_asset/opensource.html", shadowOf(view<WebView>(R.id.webView)).lastLoadedUrl)
        click(R.id.button_close)
        assertTrue(screen() is MenuSettingsFragment)
        // onBackPressed checks the back stack first, so back pops only the top screen.
        activity.onBackPressed()
        AppHost.idle()
        assertTrue(screen() is MenuFragment)
        // The menu button closes the menu with every screen pushed over it
        tapMenuButton(R.id.menu_how_to)
        assertTrue(screen() is MenuHowToFragment)
        // With two screens stacked, one press pops both.
        click(R.id.button_menu)
        assertNull(screen())
        // With no screen and no tips left, the test expects IIFragment to decline back, so the
        // activity finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun actionTappedOnAVideoIsInTheHistoryAfterARestart() {
        activity = AppHost.start().get()
        openMenu(R.id.menu_history)
        // AppHost.start installs a fresh HistoryManager, so the empty view shows instead of the
        // list.
        assertEquals(View.VISIBLE, view<View>(R.id.empty).visibility)
        assertEquals(View.GONE, view<View>(R.id.recyclerView).visibility)
        click(R.id.button_close)

        val fragment = AppHost.arFragment(activity)
        AppHost.createSurface(fragment)
        // With the target property set to pair_demo, frames run until that media's two action
        // buttons show.
        System.setProperty("vuforia.camera.target", "pair_demo")
        val buttons = view<ViewGroup>(LibR.id.action_buttons)
        AppHost.framesUntil(fragment) { buttons.childCount == 2 }
        // The second button is clicked first, so the first button's action becomes the newest
        // entry.
        buttons.getChildAt(1).findViewById<View>(LibR.id.button).performClick()
        buttons.getChildAt(0).findViewById<View>(LibR.id.button).performClick()
        // Drains the two intents the clicks started, so they stay out of later checks.
        opened()
        opened()

        // A second start replaces the HistoryManager singleton and onCreate calls init, so these
        // rows can only come from what was stored.
        activity = AppHost.start().get()
        openMenu(R.id.menu_history)
        val list = view<RecyclerView>(R.id.recyclerView)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, view<View>(R.id.empty).visibility)
        val newest = list.getChildAt(0)
        assertEquals("Visit the studio", newest.findViewById<TextView>(R.id.title).text)
        assertEquals("Write to us", list.getChildAt(1).findViewById<TextView>(R.id.title).text)
        // The date is expected in the default locale's short format, for today.
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(Date()), newest.findViewById<TextView>(R.id.date).text)
        val icon = newest.findViewById<ImageView>(R.id.icon)
        // The icon is set later, so the looper runs until a drawable appears.
        AppHost.idleUntil { icon.drawable != null }
        assertEquals(Color.rgb(0x1E, 0x88, 0xE5), AppHost.centreColor((icon.drawable as BitmapDrawable).bitmap))
        // A row opens its action again
        newest.performClick()
        assertEquals("https://www.portrait-studio.example", opened().dataString)
    }

    @Test
    fun tipsPagerFromHowToAndTheTipsButton() {
        activity = AppHost.start().get()
        openMenu(R.id.menu_how_to)
        assertTrue(screen() is MenuHowToFragment)
        val pager = screen()!!.requireView().findViewById<ViewPager>(R.id.view_pager)
        // There are six tips, each with one dot in the indicator.
        assertEquals(6, pager.adapter!!.count)
        assertEquals(6, view<ViewGroup>(R.id.view_pager_indicator).childCount)
        // The last tip's button, tapped where it shows, opens the studio's site
        pager.setCurrentItem(5, false)
        AppHost.idle()
        // The pager also holds a neighbouring page, and exactly one of its children may carry the
        // tip button.
        val button = (0 until pager.childCount).mapNotNull { pager.getChildAt(it).findViewById<View>(R.id.tip_button) }.single()
        AppHost.tap(activity, button)
        assertEquals("https://studio.example", opened().dataString)
        click(R.id.button_close)
        // Close returns to the menu and the menu button closes it, so afterwards the activity's
        // own tips pager is the one found by id.
        click(R.id.button_menu)

        click(R.id.button_tips)
        val tips = view<View>(R.id.tips_container)
        assertEquals(View.VISIBLE, tips.visibility)
        assertEquals(6, activity.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        click(R.id.tips_background)
        assertEquals(View.GONE, tips.visibility)
        click(R.id.button_tips)
        // Back hides the visible tips before it would reach the AR view or finish the activity.
        activity.onBackPressed()
        assertEquals(View.GONE, tips.visibility)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun settingsSwitchesCacheSizeClearHistoryAndLinks() {
        activity = AppHost.start().get()
        File(activity.cacheDir, "media").mkdir()
        // 1572864 bytes are 1.5 × 1048576, which the screen shows as "1.5 Mb".
        File(activity.cacheDir, "media/video").writeBytes(ByteArray(1572864))
        // Calls the listener method directly, so one history entry exists without running any AR
        // frames.
        activity.actionTriggered(com.midelor.iisdk.control.mediainfo.IIAction("1", "L", "url", "https://a.example", ""))
        openMenu(R.id.menu_settings)
        // The icon colour shows the switch state, and vibration starts on.
        assertEquals(ON, iconColor(R.id.button_vibration))
        click(R.id.button_vibration)
        assertEquals(OFF, iconColor(R.id.button_vibration))
        assertFalse(PreferenceManager.INSTANCE.vibration)
        click(R.id.button_auto_fullscreen)
        assertEquals(OFF, iconColor(R.id.button_auto_fullscreen))
        assertFalse(PreferenceManager.INSTANCE.autoFullscreen)

        val size = view<TextView>(R.id.historySize)
        assertEquals("1.5 Mb", size.text)
        // Clearing empties both the history and the media folder, then confirms in a dialog.
        click(R.id.button_clear_history)
        assertTrue(com.midelor.control.history.HistoryManager.INSTANCE.history.isEmpty())
        assertEquals(0, File(activity.cacheDir, "media").list()!!.size)
        assertEquals("The history has been cleared", AppHost.dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        assertEquals("0.0 Mb", size.text)

        click(R.id.button_terms_and_conditions)
        assertEquals("https://www.vendor.example/terms-of-service/", opened().dataString)
        click(R.id.button_privacy_policy)
        assertEquals("https://www.vendor.example/privacy-policy/", opened().dataString)
    }

    @Test
    fun switchesSetInSettingsDriveTheARView() {
        activity = AppHost.start().get()
        openMenu(R.id.menu_settings)
        click(R.id.button_vibration)
        click(R.id.button_auto_fullscreen)
        // The menu is closed here, so the frames that follow drive the AR view with both switches
        // off.
        click(R.id.button_menu)

        val fragment = AppHost.arFragment(activity)
        AppHost.createSurface(fragment)
        System.setProperty("vuforia.camera.target", "pair_demo")
        AppHost.framesUntil(fragment) { view<View>(LibR.id.viewVideoStatus).visibility == View.VISIBLE }
        // The test expects no vibration time, and the fullscreen button still shown in the AR
        // view.
        assertEquals(0L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
        assertEquals(View.VISIBLE, view<View>(LibR.id.buttonFullScreen).visibility)
    }

    @Test
    fun connectScreenOpensFacebookInstagramAndMail() {
        activity = AppHost.start().get()
        // Pushed straight onto the back stack rather than through a menu button.
        activity.pushMenuFragment(MenuConnectFragment())
        AppHost.idle()
        click(R.id.button_connect_fb)
        assertEquals("https://m.facebook.com/profile.php?id=100000000000000", opened().dataString)
        click(R.id.button_connect_instagram)
        assertEquals("instagram://user?username=studio_official", opened().dataString)
        click(R.id.button_connect_mail)
        // Mail goes through a chooser, and the address sits in the wrapped intent's data.
        val mail = opened().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("contact@portrait-studio.example", mail.data!!.schemeSpecificPart)
        click(R.id.button_close)
        // Only one screen was pushed, so close leaves fragmentMenu empty.
        assertNull(screen())
    }

    companion object {
        /**
         * Centre colours of the switch icons in their on and off states, compared through
         * AppHost.iconColor.
         */
        val ON = Color.rgb(0x43, 0xA0, 0x47)
        val OFF = Color.rgb(0x9E, 0x9E, 0x9E)
    }
}
