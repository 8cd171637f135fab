package com.midelor

import com.midelor.iisdk.control.mediainfo.MediaInfoCache
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MediaInfoCacheTest {
    @Test
    fun mediaInfoIsKeptFiveSecondsFromItsLastUse() {
        AppHost.start()
        val before = ApiStandIn.output.size
        fun fetch() = MediaInfoCache.INSTANCE.getMediaInfo("pair_demo").blockingFirst()
        fun stateRequests(): Int {
            Thread.sleep(300) // the stand-in's log arrives through a pipe
            return ApiStandIn.output.drop(before).count { it.startsWith("GET /api/interactive_images/demo/state") }
        }

        assertEquals("Demo portrait", fetch().title)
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
        File(context.cacheDir, "other").writeBytes(ByteArray(100))
        MediaInfoCache.INSTANCE.cacheMedia(context, "${ApiStandIn.url}/media/demo.mp4", null)
        val video = File(ApiStandIn.dataDir, "demo.mp4").length()
        AppHost.idleUntil { MediaInfoCache.INSTANCE.getSize(context) == video }
    }
}
