/*
 * Compiles a vertex and a fragment shader read from app assets, links them into a GLES 2.0
 * program, and caches the location of each attribute and uniform named by the caller. load must
 * run with a current GL context before bind, unbind, getAttrib or getUniform give useful results.
 * bind makes the program current and enables every cached attribute array; unbind disables them
 * and clears the current program. A failed compile or link is logged, not thrown.
 */
package com.midelor.iisdk.views.videoplayer.rendering

import android.content.Context
import android.opengl.GLES20
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class Shader {
    /**
     * Zero marks no program, the same value glCreateProgram returns on failure.
     */
    private var shaderID = 0

    /**
     * Name-to-location caches filled by load; the attribute entries also drive bind and unbind.
     */
    private val mapAttrib: MutableMap<String, Int> = HashMap()
    private val mapUniform: MutableMap<String, Int> = HashMap()

    fun load(
        context: Context,
        vertexShader: String,
        fragmentShader: String,
        attribs: List<String>,
        uniforms: List<String>
    ) {
        val vertShaderID: Int = initShader(GLES20.GL_VERTEX_SHADER, loadText(context, vertexShader))
        val fragShaderID: Int =
            initShader(GLES20.GL_FRAGMENT_SHADER, loadText(context, fragmentShader))

        // A program is created only when both stages compiled; if either returned zero, linking
        // and the location lookups are skipped.
        if (vertShaderID != 0 && fragShaderID != 0) {
            shaderID = GLES20.glCreateProgram()
        }

        if (shaderID != 0) {
            GLES20.glAttachShader(shaderID, vertShaderID)
            checkGLError("glAttchShader(vert)")
            GLES20.glAttachShader(shaderID, fragShaderID)
            checkGLError("glAttchShader(frag)")

            GLES20.glLinkProgram(shaderID)
            val nLinkStatus = intArrayOf(0)
            GLES20.glGetProgramiv(shaderID, GLES20.GL_LINK_STATUS, nLinkStatus, 0)
            // On link failure the program is deleted and shaderID goes back to zero before the
            // lookups below.
            if (nLinkStatus[0] == 0) {
                Log.e("LP", "Could NOT link program : " + GLES20.glGetProgramInfoLog(shaderID))
                GLES20.glDeleteProgram(shaderID)
                shaderID = 0
            }

            // The program is current only while locations are queried, and is cleared again
            // afterwards.
            GLES20.glUseProgram(shaderID)

            // load all (supposedly present) attributes
            for (attrib in attribs) {
                // GL gives -1 for a name the linked program does not use, and that -1 is stored as
                // is.
                val attribID = GLES20.glGetAttribLocation(shaderID, attrib)
                mapAttrib[attrib] = attribID
            }

            // load all (supposedly present) uniforms
            for (uniform in uniforms) {
                // As with attributes, a missing or unused uniform is stored as -1.
                val uniformID = GLES20.glGetUniformLocation(shaderID, uniform)
                mapUniform[uniform] = uniformID
            }

            // reset the active program
            GLES20.glUseProgram(0)
        }
    }

    /**
     * Keys never passed to load return 0; keys passed but absent from the program return the
     * stored -1.
     */
    fun getAttrib(key: String): Int {
        return mapAttrib[key] ?: 0
    }

    fun getUniform(key: String): Int {
        return mapUniform[key] ?: 0
    }

    fun bind() {
        GLES20.glUseProgram(shaderID)
        // Enables every location cached by load, so unbind walks the same map to switch them off.
        for (attrib in mapAttrib.entries) {
            GLES20.glEnableVertexAttribArray(attrib.value)
        }
    }

    fun unbind() {
        for (attrib in mapAttrib.entries) {
            GLES20.glDisableVertexAttribArray(attrib.value)
        }
        GLES20.glUseProgram(0)
    }

    /**
     * Returns the compiled shader's ID, or 0 when creation or compilation fails; a failed shader
     * is deleted after its info log is written.
     */
    private fun initShader(nType: Int, source: String): Int {
        var nShaderID = GLES20.glCreateShader(nType)
        if (nShaderID != 0) {
            GLES20.glShaderSource(nShaderID, source)
            GLES20.glCompileShader(nShaderID)
            val nCompileStatus = intArrayOf(0)
            GLES20.glGetShaderiv(nShaderID, GLES20.GL_COMPILE_STATUS, nCompileStatus, 0)
            if (nCompileStatus[0] == 0) {
                Log.e(
                    "LP",
                    "Could NOT compile shader " + nType + " : " + GLES20.glGetShaderInfoLog(
                        nShaderID
                    )
                )
                GLES20.glDeleteShader(nShaderID)
                nShaderID = 0
            }
        }
        return nShaderID
    }

    /**
     * Reads the asset line by line and re-adds a newline after each line so the GLSL keeps its
     * line structure; an IOException yields an empty source string instead of an exception.
     */
    private fun loadText(context: Context, assetName: String): String {
        try {
            val stream: InputStream = context.assets.open(assetName)
            val buf = BufferedReader(InputStreamReader(stream))
            var line: String?
            val sb = StringBuilder()

            while ((buf.readLine().also { line = it }) != null) {
                sb.append(line)
                sb.append("\n")
            }

            buf.close()
            return sb.toString()
        } catch (exception: IOException) {
            return ""
        }
    }


    /**
     * Drains the GL error queue, logging each pending code in hex until GL_NO_ERROR, so later
     * checks are not charged with earlier errors.
     */
    private fun checkGLError(op: String) {
        var error: Int
        while (GLES20.glGetError().also { error = it } != GLES20.GL_NO_ERROR) {
            Log.e("LP", "After operation " + op + " got glError 0x" + Integer.toHexString(error))
        }
    }

}
