package com.midelor.iisdk.control.mediainfo

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import com.midelor.iisdk.Constants
import com.midelor.iisdk.control.API
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.HashMap
import java.util.HashSet

class MediaInfoCache {
    /**
     * %s receives the whole target name unchanged. The system property lp.media.url sets another
     * pattern, e.g. for a local server.
     */
    private val legacyVideoURL = System.getProperty("lp.media.url", "https://cdn.example/%s.mp4")
    private val videoInfos = HashMap<String, CacheEntry>()
    /**
     * URLs whose download has started but not finished. onPostExecute removes them on success or
     * failure.
     */
    private val videoDownloads = HashSet<String>()

    /**
     * Clears the media info cache and deletes the cached media files
     */
    fun clear(context: Context) {
        synchronized(this) {
            videoInfos.clear()
            val files = getCacheFolder(context).listFiles() ?: return
            for (file in files) {
                file.delete()
            }
        }
    }

    /**
     * Gives size of video cache in bytes
     */
    fun getSize(context: Context): Long {
        var size: Long = 0
        val files = getCacheFolder(context).listFiles() ?: return 0
        for (file in files) {
            size += file.length()
        }
        return size
    }

    /**
     * Retrieve [MediaInfo] for media id. Download media info if needed
     */
    @Synchronized
    fun getMediaInfo(targetName: String): Observable<MediaInfo> {
        // Targets without the pair_ prefix skip the cache and the API and map straight to a video
        // URL.
        if (!targetName.startsWith("pair_")) {
            val url: String = String.format(legacyVideoURL, targetName)
            return Observable.just(MediaInfo.legacy(targetName, url))
        }
        val id = targetName.substring("pair_".length)
        val now = Date()
        videoInfos[id]?.let {
            // Entries younger than Constants.maxCacheTime are served. A hit resets the date, so
            // age counts from the last use rather than from the download.
            if (now.time - it.date.time < Constants.maxCacheTime) {
                it.date = now
                videoInfos[id] = it
                return Observable.just(it.mediaInfo)
            }
        }
        // On a miss or a stale entry, the response replaces the entry once it arrives. doOnNext
        // runs later on the io thread, after this method's lock has been released, so it takes
        // the lock again.
        return API.INSTANCE.interactiveImages.state(id)
            .subscribeOn(Schedulers.io())
            .doOnNext { response ->
                synchronized(this) { videoInfos[id] = CacheEntry(response) }
            }
    }

    /**
     * Download mediaURL and cache file locally. [MediaCacheListener] is notified about the progress
     */
    fun cacheMedia(context: Context, mediaURL: String, listener: MediaCacheListener?) {
        synchronized(this) {
            val hash = getHash(mediaURL)
            val cacheFile = File(getCacheFolder(context), hash)
            // A file with the derived name counts as cached, so the listener hears at once and no
            // download starts.
            if (cacheFile.exists()) {
                listener?.onMediaCacheFinished(mediaURL, Uri.fromFile(cacheFile))
                return
            }
            videoDownloads.add(mediaURL)
            MediaCacheTask(context, listener).execute(mediaURL)
        }
    }

    private fun getCacheFolder(context: Context): File {
        val cacheFolder = File(context.cacheDir, "media")
        // mkdir returns false when the folder already exists. The result is ignored.
        cacheFolder.mkdir()
        return cacheFolder
    }

    private fun getHash(mediaURL: String): String {
        // Every character other than an ASCII letter or digit becomes '_', e.g. "a/b.mp4" gives
        // "a_b_mp4".
        return mediaURL.replace(Regex("[^A-Za-z0-9]"), "_")
    }

    private inner class MediaCacheTask(private val context: Context, private val listener: MediaCacheListener?) : AsyncTask<String, Float, Uri?>() {
        private lateinit var hash: String
        private lateinit var mediaURL: String
        // Kept for onPostExecute, which reports it on the main thread.
        private var error: Throwable? = null

        override fun doInBackground(vararg urls: String): Uri? {
            mediaURL = urls.first()
            hash = getHash(mediaURL)
            var partFile: File? = null
            var connection: HttpURLConnection? = null
            try {
                val url = URL(urls[0])
                connection = url.openConnection() as HttpURLConnection
                // This is -1 when the server sends no length.
                val fileLength = connection.contentLength

                // download the file
                val input = BufferedInputStream(connection.inputStream)
                val cacheFolder = getCacheFolder(context)
                val cacheFile = File(cacheFolder, hash)
                // Written under a name of its own and renamed once complete, so that only a whole
                // file ever stands under the cached name.
                partFile = File.createTempFile(hash, ".part", cacheFolder)
                val output = FileOutputStream(partFile)

                val data = ByteArray(2048)
                var total = 0
                var count: Int
                input.use { output.use {
                while (input.read(data).also { count = it } != -1) {
                    total += count
                    output.write(data, 0, count)
                    if (fileLength > 0) { // only if total length is known
                        // For example, 1024 of 4096 bytes gives 0.25.
                        publishProgress(total.toFloat() / fileLength)
                    } else {
                        // With an unknown length, every chunk reports 0.
                        publishProgress(0f)
                    }
                }
                } }

                partFile.renameTo(cacheFile)
                return Uri.fromFile(cacheFile)
            } catch (e: Exception) {
                partFile?.delete()
                error = e
                return null
            } finally {
                connection?.disconnect()
            }
        }

        /**
         * AsyncTask calls this and onPostExecute on the main thread.
         */
        override fun onProgressUpdate(vararg values: Float?) {
            values.firstOrNull()?.let { progress ->
                listener?.onMediaCacheProgress(mediaURL, progress)
            }
        }

        override fun onPostExecute(result: Uri?) {
            videoDownloads.remove(mediaURL)
            if (result != null) {
                listener?.onMediaCacheFinished(mediaURL, result)
            } else {
                listener?.onMediaCacheError(mediaURL, error ?: Throwable("URL not found"))
            }
        }
    }

    private inner class CacheEntry(var mediaInfo: MediaInfo) {
        /**
         * Set when the entry is created and reset on each cache hit.
         */
        var date: Date = Date()
    }

    interface MediaCacheListener {
        fun onMediaCacheProgress(mediaURL: String, progress: Float)
        fun onMediaCacheError(mediaURL: String, e: Throwable)
        fun onMediaCacheFinished(mediaURL: String, localFileUri: Uri)
    }

    companion object {
        val INSTANCE = MediaInfoCache()
    }
}
