/*
 * Plays a video into an OpenGL external texture after first getting a local copy of it through
 * MediaInfoCache. load() drops any previous video, sets status to LOADING and asks the cache for
 * the file. When the cache reports that the current URL has finished, a new MediaPlayer is created
 * and prepared asynchronously, and onPrepared seeks to the start and plays. updateVideoData
 * creates the texture and SurfaceTexture when needed, attaches them to the player, and latches the
 * newest frame. The status field decides which controls act, and because onCompletion rewinds and
 * plays again, a finished video loops.
 */
package com.midelor.iisdk.views.videoplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Log
import android.view.Surface
import com.midelor.iisdk.control.mediainfo.MediaInfoCache

/**
 * Simple class which handles the playback of a video in a OpenGL texture
 */
class VideoPlayer :
    MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener {
    /**
     * Stays null until a cached file finishes loading. It is replaced on each load and released by
     * unload.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Created by checkSurfaceTexture around textureID; the player decodes its frames into it.
     */
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * Set by init; load does nothing while it is null.
     */
    private var context: Context? = null
    /**
     * GL name of the external OES texture, or -1 when none exists. That sentinel drives creation
     * in checkSurfaceTexture and deletion in releaseSurfaceTexture.
     */
    var textureID: Int = -1
        private set
    /**
     * Cache callbacks compare against this URL, so results for an earlier or unloaded URL are
     * ignored.
     */
    var currentMediaURL: String? = null
        private set
    /**
     * readyToPlay rejects NOT_READY and ERROR, and isPlaying accepts PLAYING or PAUSED.
     */
    var status: MEDIA_STATE = MEDIA_STATE.NOT_READY
        private set

    var videoWidth: Int = 0
        private set
    var videoHeight: Int = 0
        private set
    /**
     * Duration and position are in milliseconds, as MediaPlayer reports them. Width, height and
     * duration are refreshed each time play starts the player.
     */
    var videoDuration: Int = 0
        private set
    var currentPosition: Int = 0
        private set
    var loadingProgress: Int = 0
        private set

    enum class MEDIA_STATE {
        REACHED_END,
        PAUSED,
        STOPPED,
        PLAYING,
        READY,
        LOADING,
        NOT_READY,
        ERROR
    }

    /**
     * Must be called before load, which needs the context both for caching and for the data
     * source.
     */
    fun init(context: Context): Boolean {
        this.context = context
        return true
    }

    /**
     * Releases the player before the texture. Like releaseSurfaceTexture, it issues GL calls, so
     * it must run on the thread that has the GL context current.
     */
    fun deinit(): Boolean {
        unload()
        releaseSurfaceTexture()
        return true
    }

    /**
     * Resets the texture and the SurfaceTexture together, so the next checkSurfaceTexture rebuilds
     * both.
     */
    fun releaseSurfaceTexture() {
        synchronized(this) {
            if (textureID != -1) {
                GLES20.glDeleteTextures(1, intArrayOf(textureID), 0)
                textureID = -1
            }

            if (surfaceTexture != null) {
                surfaceTexture!!.release()
            }

            surfaceTexture = null
        }
    }

    /**
     * A Surface is handed to the player only when a new SurfaceTexture is built. For this reason,
     * a new player is always preceded by releaseSurfaceTexture.
     */
    fun checkSurfaceTexture() {
        synchronized(this) {
            if (textureID == -1) {
                val t = IntArray(1)
                GLES20.glGenTextures(1, t, 0)
                textureID = t[0]
                // SurfaceTexture output requires the external OES target. Linear filtering is set
                // for minification and magnification, and then the binding is cleared.
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureID)
                GLES20.glTexParameterf(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR.toFloat()
                )
                GLES20.glTexParameterf(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR.toFloat()
                )
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
            }
            if (surfaceTexture == null) {
                surfaceTexture = SurfaceTexture(textureID)

                if (mediaPlayer != null) {
                    mediaPlayer!!.setSurface(Surface(surfaceTexture))
                }
            }
        }
    }

    /**
     * Unloads first so the old player and URL are dropped. Status then stays LOADING until
     * onPrepared or an error.
     */
    fun load(videoURL: String) {
        synchronized(this) {
            unload()
            // Without init there is no context, so after unload nothing loads and status remains
            // NOT_READY.
            val cntx: Context = context ?: return
            currentMediaURL = videoURL
            status = MEDIA_STATE.LOADING
            loadingProgress = 0
            MediaInfoCache.INSTANCE.cacheMedia(
                cntx,
                videoURL,
                object : MediaInfoCache.MediaCacheListener {
                    override fun onMediaCacheProgress(mediaURL: String, progress: Float) {
                        synchronized(this@VideoPlayer) {
                            if (mediaURL == currentMediaURL) {
                                // Converts the fraction to a percent; for example, a progress of
                                // 0.42 gives 42.
                                loadingProgress = (progress * 100).toInt()
                            }
                        }
                    }

                    override fun onMediaCacheFinished(mediaURL: String, localFileUri: Uri) {
                        synchronized(this@VideoPlayer) {
                            // Skips completions for URLs that are no longer current, such as one
                            // replaced by a later load.
                            if (mediaURL == currentMediaURL) {
                                // Load the video
                                Log.d("LP", "Playing " + localFileUri.path)
                                // Drops the old texture so the next updateVideoData builds a new
                                // SurfaceTexture and attaches it to this new player.
                                releaseSurfaceTexture()
                                try {
                                    mediaPlayer = MediaPlayer()
                                    if (mediaPlayer != null) {
                                        mediaPlayer!!.setDataSource(cntx, localFileUri)
                                    }
                                    if (mediaPlayer != null) {
                                        // Preparation runs asynchronously; onPrepared later sets
                                        // READY and starts playback.
                                        mediaPlayer!!.prepareAsync()
                                    }
                                    if (mediaPlayer != null) {
                                        mediaPlayer!!.setOnPreparedListener(this@VideoPlayer)
                                    }
                                    if (mediaPlayer != null) {
                                        mediaPlayer!!.setOnCompletionListener(this@VideoPlayer)
                                    }
                                    if (mediaPlayer != null) {
                                        mediaPlayer!!.setOnErrorListener(this@VideoPlayer)
                                    }
                                    if (mediaPlayer != null) {
                                        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                                    }
                                } catch (e: Exception) {
                                    // Any failure while creating or configuring the player sets
                                    // ERROR, which makes readyToPlay false for play, pause, stop
                                    // and seekTo.
                                    Log.e("LP", "Error while creating the MediaPlayer: $e")
                                    status = MEDIA_STATE.ERROR
                                }
                            }
                        }
                    }

                    override fun onMediaCacheError(mediaURL: String, e: Throwable) {
                        synchronized(this@VideoPlayer) {
                            if (mediaURL == currentMediaURL) {
                                // A cache failure marks ERROR only for the current URL, and no
                                // player is created.
                                status = MEDIA_STATE.ERROR
                            }
                        }
                    }
                })
        }
    }

    /**
     * A failed stop is logged so release still runs. Clearing currentMediaURL also makes pending
     * cache callbacks ignore their results.
     */
    fun unload() {
        synchronized(this) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer!!.stop()
                }
            } catch (e: Exception) {
                Log.e("LP", "Could not stop playback")
            }
            if (mediaPlayer != null) {
                mediaPlayer!!.release()
            }
            mediaPlayer = null
            currentMediaURL = null
            status = MEDIA_STATE.NOT_READY
        }
    }


    /**
     * Does nothing when no player exists, when the status is not ready, or when the video is
     * already playing.
     */
    fun play() {
        synchronized(this) {
            if (mediaPlayer == null) return

            if (readyToPlay()) {
                if (!mediaPlayer!!.isPlaying) {
                    // A stopped player is prepared again first, and onPrepared then starts it.
                    if (status == MEDIA_STATE.STOPPED) {
                        status = MEDIA_STATE.LOADING
                        mediaPlayer!!.prepareAsync()
                        return
                    }
                    // After completion, playback restarts from position 0.
                    if (status == MEDIA_STATE.REACHED_END) {
                        seekTo(0)
                    }
                    // Size and duration are read when playback begins. currentPosition restarts at
                    // 0 and is refreshed by updateVideoData.
                    videoWidth = mediaPlayer!!.videoWidth
                    videoHeight = mediaPlayer!!.videoHeight
                    videoDuration = mediaPlayer!!.duration
                    currentPosition = 0
                    try {
                        mediaPlayer!!.start()
                    } catch (e: Exception) {
                        Log.e("LP", "Could not start playback")
                    }

                    status = MEDIA_STATE.PLAYING
                }
            }
        }
    }


    fun pause() {
        synchronized(this) {
            if (mediaPlayer == null) return

            if (readyToPlay()) {
                // Only a playing player is paused, so a repeated pause leaves status unchanged.
                if (mediaPlayer!!.isPlaying) {
                    try {
                        mediaPlayer!!.pause()
                    } catch (e: Exception) {
                        Log.e("LP", "Could not pause playback")
                    }
                    status = MEDIA_STATE.PAUSED
                }
            }
        }
    }

    /**
     * STOPPED makes the next play call prepare the player again before starting it.
     */
    fun stop() {
        synchronized(this) {
            if (readyToPlay()) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer!!.stop()
                    }
                } catch (e: Exception) {
                    Log.e("LP", "Could not stop playback")
                }
                status = MEDIA_STATE.STOPPED
            }
        }
    }

    /**
     * True for every status except NOT_READY and ERROR, including LOADING.
     */
    private fun readyToPlay(): Boolean {
        synchronized(this) {
            return status != MEDIA_STATE.NOT_READY && status != MEDIA_STATE.ERROR
        }
    }

    /**
     * Returns true if there is a video playing or paused or false otherwise
     */
    val isPlaying: Boolean get() {
        synchronized(this) {
            return status == MEDIA_STATE.PLAYING || status == MEDIA_STATE.PAUSED
        }
    }

    fun isLoading(): Boolean {
        synchronized(this) {
            return status == MEDIA_STATE.LOADING
        }
    }

    /**
     * Acts only while PLAYING or PAUSED. It ensures a texture exists, latches the newest decoded
     * frame and samples the playback position.
     */
    fun updateVideoData() {
        synchronized(this) {
            if (isPlaying) {
                checkSurfaceTexture()

                try {
                    if (surfaceTexture != null) {
                        surfaceTexture!!.updateTexImage()
                    }
                } catch (e: RuntimeException) {
                    // Errors from updateTexImage are logged so the position is still sampled.
                    Log.e("LP", "Error updating texture image")
                }

                if (mediaPlayer == null) currentPosition = 0
                else currentPosition = mediaPlayer!!.getCurrentPosition()
            }
        }
    }

    /**
     * Seeks the video to the given position
     *
     * @param position The time where the playback should start. Position is represented in milliseconds
     */
    fun seekTo(position: Int) {
        synchronized(this) {
            if (readyToPlay()) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer!!.seekTo(position)
                    }
                } catch (e: Exception) {
                    Log.e("LP", "Could not seek to position")
                }
            }
        }
    }

    /**
     * REACHED_END keeps readyToPlay true, so seekTo and play act and the video loops.
     */
    override fun onCompletion(mp: MediaPlayer) {
        this.status = MEDIA_STATE.REACHED_END
        seekTo(0)
        play()
    }

    /**
     * Fills mtx with the SurfaceTexture's texture-coordinate transform, and leaves it untouched
     * when no SurfaceTexture exists.
     */
    fun getSurfaceTextureTransformMatrix(mtx: FloatArray) {
        if (surfaceTexture != null) surfaceTexture!!.getTransformMatrix(mtx)
    }

    /**
     * READY lets seekTo and play act, so a prepared video starts at once from position 0. A player
     * prepared again after stop also arrives here.
     */
    override fun onPrepared(mp: MediaPlayer) {
        this.status = MEDIA_STATE.READY

        seekTo(0)
        play()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Only errors from the current player set ERROR and are reported as handled; for any other
        // player it returns false.
        if (mp == mediaPlayer) {
            this.status = MEDIA_STATE.ERROR
            return true
        }
        return false
    }

    /**
     * Loading progress comes from the cache callbacks rather than from buffering updates.
     */
    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
    }
}
