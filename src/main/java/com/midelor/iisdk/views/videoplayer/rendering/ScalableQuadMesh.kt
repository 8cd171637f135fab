package com.midelor.iisdk.views.videoplayer.rendering

/**
 * A QuadMesh whose corners can be scaled: the quad spans -x..x and -y..y.
 */
open class ScalableQuadMesh : QuadMesh() {
    fun scale(x: Float, y: Float) {
        // Same corner order as QuadMesh: bottom-left, top-left, bottom-right, top-right.
        orthoQuadVertices = fillBuffer(floatArrayOf(
            -x, -y, 0.0f,
            -x, y, 0.0f,
            x, -y, 0.0f,
            x, y, 0.0f
        ))
    }
}
