/*
 * Pairs an action with the time it was recorded, serializable for storage.
 */
package com.midelor.control.history

import com.midelor.iisdk.control.mediainfo.IIAction
import java.io.Serializable
import java.util.Date

data class HistoryEntry(val date: Date, val action: IIAction) : Serializable
