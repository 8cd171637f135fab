/*
 * Holds a visible target's name, size and pose as reported by the tracker.
 */
package com.midelor.iisdk.control.tracking

import android.util.SizeF

data class TrackingTarget(
    val name:String,
    val size:SizeF,
    val pose:FloatArray,
){

}
