/*
 * Checks that history entries written by one HistoryManager are read back by a new one initialised
 * from the same context, newest first, and that a clear is stored as well.
 */
package com.midelor

import com.midelor.control.history.HistoryManager
import com.midelor.iisdk.control.mediainfo.IIAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HistoryManagerTest {
    @Test
    fun historySurvivesANewManagerReadingTheSameFileAndSoDoesClearing() {
        val context = RuntimeEnvironment.getApplication()
        val first = IIAction("1", "First", "url", "https://a.example", "")
        val second = IIAction("2", null, "phone", "0123", "")
        HistoryManager().apply {
            addHistoryEntry(context, first)
            addHistoryEntry(context, second)
        }
        val reread = HistoryManager().apply { init(context) }
        // The second entry was added last, so it is expected first.
        assertEquals(listOf(second, first), reread.history.map { it.action })

        reread.clear(context)
        // A third manager must find nothing once clear has run.
        assertTrue(HistoryManager().apply { init(context) }.history.isEmpty())
    }
}
