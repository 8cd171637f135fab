package com.midelor

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.midelor.iisdk.control.tracking.TrackingConfiguration
import com.midelor.iisdk.control.tracking.TrackingManager_Vuforia
import com.midelor.iisdk.views.IIFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsWithARInFragmentAR() {
        val activity = AppHost.start().get()
        // findFragmentById looks in the activity's own fragment manager, so the IIFragment must be
        // attached directly under R.id.fragmentAR.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentAR) is IIFragment)
        // arStarted hides the splash once the camera and tracking run
        assertEquals(View.GONE, activity.findViewById<View>(R.id.splash).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.viewScanning).visibility)
    }

    @Test
    fun cameraPermissionDeniedIsExplainedThenOpensSettings() {
        val activity = AppHost.start(grantCamera = false).get()
        // single() below fails if the start-up request asked for anything besides the camera, or
        // for more than one permission.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        // Answers the pending request the way the system would after a denial, reusing the
        // request's own code and permission array so the activity's match on them holds.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        AppHost.idle()

        assertEquals("We need camera access in order to enable the interactive photo experience.",
            AppHost.dialogMessage())
        // With the camera refused the AR view never starts, so the splash stays up behind the
        // dialog.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.splash).visibility)
        // No rationale to show any more: OK leads to the app's settings page
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun trackingStartsAgainAfterADeinitializeWhileRunning() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = TrackingManager_Vuforia()
        System.setProperty("vuforia.camera.target", "pair_demo")
        try {
            // The second pass is what matters: after deinitialize, a new initialize must let the
            // camera and tracker start again, or the visible targets are empty and single()
            // throws.
            repeat(2) {
                manager.initialize(activity, "")
                manager.configure(activity, TrackingConfiguration.local(arrayOf("demo")))
                manager.startCamera()
                manager.startTracking()
                assertEquals("pair_demo", manager.getVisibleTrackingTargets().single().name)
                manager.deinitialize()
            }
        } finally {
            // The property is JVM-wide and every test shares one sandbox, so it is cleared even
            // when an assertion fails.
            System.clearProperty("vuforia.camera.target")
        }
    }
}
