/*
 * Bundles optional local and cloud target settings; the factory methods build a configuration with
 * neither part, only local image names, or only cloud keys.
 */
package com.midelor.iisdk.control.tracking

data class TrackingConfiguration(
    val local:TrackingConfiguration_Local?,
    val cloud:TrackingConfiguration_Cloud?
)
{
    /**
     * Each factory fills at most one part, though the constructor can still set both at once.
     */
    companion object {

        @JvmStatic
        fun empty(): TrackingConfiguration {
            return TrackingConfiguration(null, null)
        }

        @JvmStatic
        fun local(targetNames: Array<String>): TrackingConfiguration {
            return TrackingConfiguration(TrackingConfiguration_Local(targetNames), null)
        }

        @JvmStatic
        fun cloud(clientAccessKey: String, clientSecretKey: String): TrackingConfiguration {
            return TrackingConfiguration(null, TrackingConfiguration_Cloud(clientAccessKey, clientSecretKey))
        }
    }

}
