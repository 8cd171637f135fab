/*
 * Reports and clears the files directly under the app's cache directory, and fetches button
 * bitmaps through API.INSTANCE.download, whose results this class neither stores nor reads back.
 * One shared instance is kept in the companion object.
 */
package com.midelor.iisdk.control.mediainfo

import android.content.Context
import android.graphics.Bitmap
import com.midelor.iisdk.control.API
import io.reactivex.Single

class ButtonImageCache {
    /**
     * Deletes the files in the cache directory
     */
    fun clear(context: Context) {
        synchronized(this) {
            // listFiles gives null when the directory cannot be listed; clear then does nothing
            // and getSize returns 0.
            val files = context.cacheDir.listFiles() ?: return
            for (file in files) {
                file.delete()
            }
        }
    }

    /**
     * Gives size of the cache directory in bytes
     */
    fun getSize(context: Context): Long {
        var size: Long = 0
        val files = context.cacheDir.listFiles() ?: return 0
        for (file in files) {
            size += file.length()
        }
        return size
    }

    fun getButtonImage(action: IIAction): Single<Bitmap> {
        // The action's image_src is passed on unchanged.
        return API.INSTANCE.download(action.image_src)
    }

    companion object {
        val INSTANCE = ButtonImageCache()
    }
}
