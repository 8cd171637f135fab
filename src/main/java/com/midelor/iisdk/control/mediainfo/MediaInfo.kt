/*
 * Holds the description of one media target: its video URL, buttons, owning user and playback
 * flags.
 */
package com.midelor.iisdk.control.mediainfo

data class MediaInfo(
    val id: String,
    val user: User?,
    val active: Boolean,
    val title: String,
    val video_url: String,
    val auto_forward_url: String?,
    val buttons: List<IIAction>,
    val video_can_be_downloaded: Boolean,
    val force_full_screen: Boolean
) {
    companion object {
        /**
         * Fills in the fields that an id and a video URL cannot supply: no user, an empty title,
         * no auto-forward URL and no buttons. The entry is active, downloadable and not forced to
         * full screen.
         */
        fun legacy(id: String, video_url: String): MediaInfo {
            return MediaInfo(
                id,
                null,
                true,
                "",
                video_url,
                null,
                listOf(),
                true,
                false
            )
        }
    }
}
