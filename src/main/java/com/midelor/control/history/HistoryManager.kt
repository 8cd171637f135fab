/*
 * Keeps a newest-first list of tapped actions with their timestamps and saves it to the private
 * app file "history" using Java serialization. init loads the saved list once. Every add or clear
 * then rewrites the whole file while holding the instance lock.
 */
package com.midelor.control.history

import android.content.Context
import com.midelor.iisdk.control.mediainfo.IIAction
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Date

class HistoryManager {
    companion object {
        var INSTANCE = HistoryManager()
    }

    private var entries = mutableListOf<HistoryEntry>()

    fun init(context: Context) {
        try {
            // Any failure leaves the list empty, including a missing file on first run.
            context.openFileInput("history").use {
                entries = ObjectInputStream(it).readObject() as MutableList<HistoryEntry>
            }
        }
        catch (error: Exception) {}
    }

    val history: List<HistoryEntry> get() {
        // Returns the backing list itself, so later adds show through it.
        return entries
    }

    fun addHistoryEntry(context: Context, action: IIAction) {
        synchronized (this) {
            entries.add(0, HistoryEntry(Date(), action))
            this.save(context)
        }
    }

    fun clear(context: Context) {
        synchronized (this) {
            entries.clear()
            this.save(context)
        }
    }

    private fun save(context: Context) {
        try {
            ObjectOutputStream(context.openFileOutput("history", Context.MODE_PRIVATE)).use {
                it.writeObject(entries)
            }
        }
        catch (error: IOException) {}
    }
}
