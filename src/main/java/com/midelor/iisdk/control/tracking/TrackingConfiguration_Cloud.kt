package com.midelor.iisdk.control.tracking

/**
 * Keys of the cloud recognition service.
 */
data class TrackingConfiguration_Cloud(val clientAccessKey: String, val clientSecretKey: String)
