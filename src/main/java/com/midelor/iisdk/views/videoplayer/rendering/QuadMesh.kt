/*
 * Builds a quad covering clip space from -1 to 1 as two direct little-endian float buffers: four
 * xyz corners and four uv pairs in the same corner order, (-1,-1), (-1,1), (1,-1), (1,1). The
 * vertices and texCoords getters return whatever buffers are current, so subclasses can swap
 * orthoQuadTexCoords through fillBuffer to remap the texture.
 */
package com.midelor.iisdk.views.videoplayer.rendering

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class QuadMesh {
    private val quadVerticesArray: FloatArray = floatArrayOf(
        -1f, -1f, 0.0f,
        -1f, 1f, 0.0f,
        1f, -1f, 0.0f,
        1f, 1f, 0.0f
    )

    private val quadTexCoordsArray: FloatArray = floatArrayOf(
        0f, 0f,
        0f, 1f,
        1f, 0f,
        1f, 1f
    )

    var orthoQuadVertices: ByteBuffer
    var orthoQuadTexCoords: ByteBuffer

    init {
        orthoQuadVertices = fillBuffer(quadVerticesArray)
        orthoQuadTexCoords = fillBuffer(quadTexCoordsArray)
    }

    val vertices: Buffer get() {
        return orthoQuadVertices
    }

    val texCoords: Buffer get() {
        return orthoQuadTexCoords
    }

    fun fillBuffer(array: FloatArray): ByteBuffer {
        // Four bytes per float, so the 12 vertex floats take 48 bytes and the 8 uv floats take 32.
        val bb: ByteBuffer = ByteBuffer.allocateDirect(4 * array.size)
        bb.order(ByteOrder.LITTLE_ENDIAN)

        for (a in array.indices) {
            bb.putFloat(array[a])
        }

        // Rewinding puts the position back to zero so GL reads from the first float.
        bb.rewind()
        return bb
    }
}
