/*
 * Decodes an image asset into a single-channel texture description holding width, height, channel
 * count, pixel bytes and a one-slot array for a GL texture name. loadFromApk opens and decodes the
 * asset with BitmapFactory, then loadFromBitmap keeps one byte per pixel.
 */
package com.midelor.iisdk.views.videoplayer.rendering

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.BufferedInputStream
import java.io.IOException
import java.nio.ByteBuffer

/**
 * As a data class, equals and hashCode compare mTextureID by array reference, not by its contents.
 */
data class Texture(
    val mWidth: Int,
    val mHeight: Int,
    val mChannels: Int,
    val mData: ByteBuffer,
    val mTextureID: IntArray = IntArray(1)
) {
    companion object {
        @JvmStatic
        fun loadFromApk(fileName: String, assets: AssetManager): Texture? {
            // Stays null when opening the asset throws IOException, so callers must handle a
            // missing texture.
            var result: Texture? = null
            try {
                val bitmap = BufferedInputStream(assets.open(fileName, AssetManager.ACCESS_BUFFER))
                    .use { BitmapFactory.decodeStream(it) }
                result = loadFromBitmap(bitmap)
            } catch (e: IOException) {
                Log.e("LP", "Failed to log texture '$fileName' from APK")
                Log.i("LP", e.message ?: "Error")
            }
            return result
        }

        private fun loadFromBitmap(bitmap: Bitmap): Texture {
            val width = bitmap.width
            val height = bitmap.height
            val size = width * height

            val pixels = IntArray(size)
            // Fills packed ARGB ints row by row; a stride equal to width keeps rows back to back.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            val bytes = ByteArray(size)

            // For example, the opaque pixel 0xFF336699 is stored as 0x99, its blue component.
            pixels.forEachIndexed { i, pixel ->
                // Keep only the lowest byte of each ARGB pixel as a single channel.
                bytes[i] = pixel.toByte()
            }

            // wrap shares the array rather than copying it, and rewind leaves the position at zero
            // for readers.
            val buffer = ByteBuffer.wrap(bytes)
            buffer.rewind()

            return Texture(width, height, 1, buffer)
        }
    }
}
