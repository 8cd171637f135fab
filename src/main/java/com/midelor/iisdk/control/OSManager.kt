/*
 * Wraps Android platform calls: vibration, dialogs, error logging, and turning an IIAction into a
 * launch of another app. clickButton picks a handler by the action's type string. Each handler
 * builds an intent, often trying a dedicated app scheme first and falling back to a web URL when
 * no activity can take it. Most methods need a Context that can start activities. dialNumber also
 * needs that Context to be an Activity when the permission is missing.
 */
package com.midelor.iisdk.control

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Vibrator
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.midelor.iisdk.Constants
import com.midelor.iisdk.control.mediainfo.IIAction

class OSManager {
    companion object {
        val INSTANCE = OSManager()
    }

    /**
     * Does nothing on devices without a vibrator; the duration comes from Constants in
     * milliseconds.
     */
    fun vibrate(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(Constants.vibrationDuration.toLong())
        }
    }

    fun clickButton(context: Context, action: IIAction) {
        // Twitter, LinkedIn and any unknown type all open the value as a plain URL.
        when (action.type) {
            "url" ->
                INSTANCE.openURL(context, action.value)
            "phone" ->
                INSTANCE.dialNumber(context, action.value)
            "email" ->
                INSTANCE.sendEmail(context, action.value)
            "maps" ->
                INSTANCE.openMaps(context, action.value)
            "facebook" ->
                INSTANCE.openFacebook(context, action.value)
            "twitter" ->
                INSTANCE.openURL(context, action.value)
            "instagram" ->
                INSTANCE.openInstagram(context, action.value)
            "linkedin" ->
                INSTANCE.openURL(context, action.value)
            "youtube" ->
                INSTANCE.openYouTube(context, action.value)
            "text" ->
                INSTANCE.openText(context, action.value)
            else ->
                INSTANCE.openURL(context, action.value)
        }
    }

    /**
     * Opens the dialer with the number filled in only if CALL_PHONE is granted. Otherwise it asks
     * for the permission with request code 0, casting the context to Activity, and does not dial,
     * so the caller must try again after the grant.
     */
    fun dialNumber(context: Context, number: String) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED) {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
        }
        else {
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CALL_PHONE), 0)
        }
    }

    fun sendEmail(context: Context, email: String?) {
        // Uri.fromParts keeps the address as the mailto part without parsing it; the chooser lets
        // the user pick a mail app.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        context.startActivity(Intent.createChooser(emailIntent, "Send email"));
    }

    /**
     * Throws ActivityNotFoundException when nothing handles the URI; openInstagram counts on that
     * to fall back.
     */
    fun openURL(context: Context, url: String?) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun openFacebook(context: Context, id: String) {
        openURL(context, "https://m.facebook.com/profile.php?id=$id")
    }

    /**
     * Tries the Instagram app scheme first and uses the web profile only if no app claims it.
     */
    fun openInstagram(context: Context, username: String) {
        try {
            openURL(context, "instagram://user?username=$username");
        } catch (_: ActivityNotFoundException) {
            openURL(context, "https://www.instagram.com/$username");
        }
    }

    fun openYouTube(context: Context, id: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$id"));
        try {
            context.startActivity(intent);
        } catch (_: ActivityNotFoundException) {
            openURL(context, "https://youtube.com/watch?v=$id");
        }
    }

    /**
     * For the number 5551234 this opens "smsto:5551234", a new text message to that number.
     */
    private fun openText(context: Context, number: String) {
        openURL(context, String.format("smsto:%s", number))
    }

    private fun openMaps(context: Context, query: String) {
        // Coordinates 0,0 with q make a maps app search for the query; the web fallback passes the
        // same query.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=$query"))
        try {
            context.startActivity(intent)
        }
        catch (_: ActivityNotFoundException) {
            openURL(context, "https://www.google.com/maps/search/?api=1&query=$query")
        }
    }

    /**
     * The dialog has no buttons, so the caller keeps the returned dialog and must dismiss it.
     */
    fun showWait(context: Context, message: String): AlertDialog {
        val alert = AlertDialog.Builder(context)
            .setMessage(message)
            .create()
        alert.show()
        return alert
    }

    interface DialogListener {
        fun onButtonClick()
    }

    /**
     * The listener, if any, runs only when OK is pressed.
     */
    fun showMessage(context: Context, message: String, listener: DialogListener?) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ ->
                listener?.onButtonClick()
            }
            .create()
            .show()
    }

    fun showErrorMessage(context: Context, message: String, listener: (() -> Unit)?) {
        AlertDialog.Builder(context)
            .setTitle("Error")
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ ->
                listener?.let { it() }
            }
            .create()
            .show()
    }

    fun printError(error: Throwable?) {
        // Falls back from the message to the class name to "ERROR". An IOException without a
        // message logs "java.io.IOException", and null logs "ERROR".
        val message = error?.message ?: error?.javaClass?.name ?: "ERROR"
        Log.e("LP", message)
    }
}
