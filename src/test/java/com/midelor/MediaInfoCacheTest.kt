/*
 * Tests MediaInfoCache and ButtonImageCache against the ApiStandIn server started through AppHost,
 * and against a local socket server. The cases cover how long media info stays cached, which files
 * the cache size counts, how a broken download is reported and dropped, and that a bad button
 * image fails. Timings rely on real sleeps.
 */
package com.midelor

import android.net.Uri
import android.os.Looper
import com.midelor.iisdk.control.mediainfo.ButtonImageCache
import com.midelor.iisdk.control.mediainfo.IIAction
import com.midelor.iisdk.control.mediainfo.MediaInfoCache
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MediaInfoCacheTest {
    @Test
    fun mediaInfoIsKeptFiveSecondsFromItsLastUse() {
        AppHost.start()
        // The output list is shared by every test in the process, so log lines printed before this
        // point are skipped.
        val before = ApiStandIn.output.size
        fun fetch() = MediaInfoCache.INSTANCE.getMediaInfo("pair_demo").blockingFirst()
        fun stateRequests(): Int {
            Thread.sleep(300) // the stand-in's log arrives through a pipe
            return ApiStandIn.output.drop(before).count { it.startsWith("GET /api/interactive_images/demo/state") }
        }

        assertEquals("Demo portrait", fetch().title)
        // Timeline: the download is at 0 s, then uses at 3 s and 6 s, each within five seconds of
        // the one before, so only one request is made. The fetch at 11 s comes 5 s after the last
        // use and downloads again.
        Thread.sleep(3000)
        fetch()
        Thread.sleep(3000)
        // 6 s after the download but 3 s after the last use: still cached
        fetch()
        assertEquals(1, stateRequests())
        Thread.sleep(5000)
        fetch()
        assertEquals(2, stateRequests())
    }

    @Test
    fun cacheSizeIsTheBytesOfTheCachedMediaFilesOnly() {
        AppHost.start()
        val context = RuntimeEnvironment.getApplication()
        // This file lies outside the media cache, and getSize must leave it out.
        File(context.cacheDir, "other").writeBytes(ByteArray(100))
        MediaInfoCache.INSTANCE.cacheMedia(context, "${ApiStandIn.url}/media/demo.mp4", null)
        val video = File(ApiStandIn.dataDir, "demo.mp4").length()
        // The looper runs until the size equals the video's byte count, since the result is only
        // expected to arrive after the download has finished.
        AppHost.idleUntil { MediaInfoCache.INSTANCE.getSize(context) == video }
    }

    @Test
    fun downloadThatBreaksOffIsReportedOnceOnTheMainThreadAndNotKept() {
        AppHost.start()
        val context = RuntimeEnvironment.getApplication()
        // A server that sends the start of a video, then drops the connection
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) {
            while (true) server.accept().use {
                it.getInputStream().read(ByteArray(4096))
                // By HTTP chunked encoding this announces a chunk of 0x1000 = 4096 bytes. Only
                // 2048 bytes are sent before use closes the socket, so the body ends mid-chunk.
                it.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".toByteArray() + ByteArray(2048))
            }
        }
        val url = "http://127.0.0.1:${server.localPort}/video.mp4"
        val heard = CopyOnWriteArrayList<String>()
        val listener = object : MediaInfoCache.MediaCacheListener {
            override fun onMediaCacheProgress(mediaURL: String, progress: Float) {}
            override fun onMediaCacheFinished(mediaURL: String, localFileUri: Uri) { heard.add("finished") }
            override fun onMediaCacheError(mediaURL: String, e: Throwable) {
                // Records which thread the error arrives on.
                heard.add(if (Looper.myLooper() == Looper.getMainLooper()) "error" else "error off the main thread")
            }
        }
        MediaInfoCache.INSTANCE.cacheMedia(context, url, listener)
        AppHost.idleUntil { heard.isNotEmpty() }
        // The test waits, then runs the looper once more, so that a second report, if one came,
        // would show in the list.
        Thread.sleep(200)
        AppHost.idle()
        assertEquals(listOf("error"), heard)
        // Nothing of the broken download may count towards the size.
        assertEquals(0L, MediaInfoCache.INSTANCE.getSize(context))
        // Asked again, it downloads again instead of handing on the broken part
        heard.clear()
        MediaInfoCache.INSTANCE.cacheMedia(context, url, listener)
        AppHost.idleUntil { heard.isNotEmpty() }
        assertEquals("error", heard.first())
    }

    @Test
    fun buttonImageThatIsMissingOrNoImageIsAnError() {
        for (file in listOf("missing.png", "demo.json")) {
            val action = IIAction("1", null, "url", "", "${ApiStandIn.url}/media/$file")
            // blockingGet throws when the image request fails, and the file name labels which case
            // failed.
            assertTrue(file, runCatching { ButtonImageCache.INSTANCE.getButtonImage(action).blockingGet() }.isFailure)
        }
    }
}
