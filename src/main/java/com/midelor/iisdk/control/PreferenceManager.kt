/*
 * Stores the device ID and user toggles in the app's private shared preferences. init must run
 * before any other member, since each one reads the lateinit preferences.
 */
package com.midelor.iisdk.control

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

class PreferenceManager {
    companion object {
        val INSTANCE = PreferenceManager()
    }

    private lateinit var sharedPreferences: SharedPreferences

    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE)
    }

    /**
     * Creates a random UUID on the first call and saves it, so later calls return the same ID;
     * apply writes to disk asynchronously.
     */
    fun getDeviceId(): String {
        var deviceId = sharedPreferences.getString("deviceId", null)
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString()
            sharedPreferences.edit().putString("deviceId", deviceId).apply()
        }
        return deviceId
    }

    /**
     * Both toggles default to true until set.
     */
    var vibration: Boolean get() {
        return sharedPreferences.getBoolean("vibration", true)
    }

    set(enabled) {
        sharedPreferences.edit().putBoolean("vibration", enabled).apply()
    }

    var autoFullscreen: Boolean get() {
        return sharedPreferences.getBoolean("auto-fullscreen", true)
    }

    set(enabled) {
        sharedPreferences.edit().putBoolean("auto-fullscreen", enabled).apply()
    }
}
