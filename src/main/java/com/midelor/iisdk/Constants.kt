/*
 * Shared constants. vibrationDuration goes to Vibrator.vibrate in OSManager, so it counts
 * milliseconds.
 */
package com.midelor.iisdk

object Constants {
    val maxCacheTime = 5 * 1000
    val animationDuration = 500L
    val vibrationDuration = 300
    val lpURL = "https://www.portrait-studio.example"
    val lpEmail = "contact@portrait-studio.example"
    val lpFacebook = "100000000000000"
    val lpInstagram = "studio_official"
}
