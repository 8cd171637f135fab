package com.midelor.iisdk.control.mediainfo

import java.io.Serializable

/**
 * One action button of a media, as the API sends it. Serializable, so the history can store it.
 */
data class IIAction(
    val id: String,
    val label: String?,
    val type: String,
    val value: String,
    val image_src: String
) : Serializable
