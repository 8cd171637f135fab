package com.midelor.iisdk.control.tracking

/**
 * Target images bundled in assets/targets/, by file name without extension.
 */
class TrackingConfiguration_Local(val targetNames: Array<String>)
