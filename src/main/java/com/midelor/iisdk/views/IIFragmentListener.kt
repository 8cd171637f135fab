/*
 * Callbacks that report a triggered action and the start and stop of video playback and AR.
 */
package com.midelor.iisdk.views

import com.midelor.iisdk.control.mediainfo.IIAction

interface IIFragmentListener {
    fun actionTriggered(action: IIAction)

    fun videoPlayerStarted()
    fun videoPlayerStopped()

    fun arStarted()
    fun arStopped()
}
