/*
 * Tests OSManager.clickButton on a plain Robolectric activity. Each action type is clicked once,
 * and the intent it starts is read back from the shadow activity. The cases cover the intent built
 * for each type, the call permission requested before dialling, and the web address used when no
 * app handles an app link.
 */
package com.midelor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.midelor.iisdk.control.OSManager
import com.midelor.iisdk.control.mediainfo.IIAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OSManagerTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own activity and intent
     * queue.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun click(type: String, value: String): Intent? {
        OSManager.INSTANCE.clickButton(activity, IIAction("1", "Label", type, value, ""))
        // Returns null when the click started nothing.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun eachActionTypeOpensItsIntent() {
        val opened = mapOf(
            "url" to "https://studio.example/",
            "maps" to "geo:0,0?q=High Street 1",
            "facebook" to "https://m.facebook.com/profile.php?id=42",
            "twitter" to "https://twitter.example/studio",
            "instagram" to "instagram://user?username=studio",
            "linkedin" to "https://linkedin.example/studio",
            "youtube" to "vnd.youtube:abc",
            "text" to "smsto:0123",
            "unknown" to "https://other.example/"
        )
        // Types missing from this map pass their URL through unchanged, so the expected URI is
        // also the value. For example, maps with "High Street 1" must open geo:0,0?q=High Street
        // 1.
        val values = mapOf("maps" to "High Street 1", "facebook" to "42", "instagram" to "studio",
            "youtube" to "abc", "text" to "0123")
        for ((type, uri) in opened) {
            // The type names the failing case in each assertion.
            val intent = click(type, values[type] ?: uri)!!
            assertEquals(type, Intent.ACTION_VIEW, intent.action)
            assertEquals(type, uri, intent.dataString)
        }
        // Email is the one type expected to open a chooser, wrapping an ACTION_SENDTO intent.
        val chooser = click("email", "mail@studio.example")!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mail@studio.example", mail.data!!.schemeSpecificPart)
    }

    @Test
    fun phoneDialsOnlyOnceCallPermissionIsGranted() {
        // Without the permission it is only asked for, and nothing is dialled
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", click("phone", "0123")!!.action)
        // No dial intent follows the request.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(activity).grantPermissions(Manifest.permission.CALL_PHONE)
        // Once the permission is granted, the same click starts ACTION_DIAL.
        val dial = click("phone", "0123")!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0123", dial.dataString)
    }

    @Test
    fun appLinksFallBackToTheWebWithoutTheApp() {
        // Only a browser is installed, and starting an intent nothing handles throws
        shadowOf(activity.application).checkActivities(true)
        val fallbacks = mapOf(
            "instagram" to "https://www.instagram.com/studio",
            "youtube" to "https://youtube.com/watch?v=studio",
            "maps" to "https://www.google.com/maps/search/?api=1&query=studio"
        )
        for (url in fallbacks.values) {
            // Only the web URLs resolve. The app-scheme intents have no handler, so starting them
            // throws.
            val browser = ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
            }
            shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser)
        }
        for ((type, url) in fallbacks) {
            assertEquals(type, url, click(type, "studio")!!.dataString)
        }
    }
}
