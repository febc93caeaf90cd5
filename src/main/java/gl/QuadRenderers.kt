/*
 * QuadRenderer compiles one vertex shader with a given fragment shader and draws a four-vertex
 * strip over the viewport. Subclasses choose the shader, the texture target and whether t is
 * flipped. Camera frames go either through PreviewRenderer to the screen, or through
 * OesTextureConverter into a 2D texture that OutputRenderer draws. The program is made in the
 * constructor, so each renderer must be built, used and released where a GLES2 context is current.
 */
package gl

import android.opengl.GLES11Ext
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A GLES2 program that draws one texture over the whole viewport. Textures here keep the top row
 * of the picture at t = 0, as GLUtils loads a Bitmap: flipY draws such a texture upright.
 */
abstract class QuadRenderer(fragmentShader: String, private val textureTarget: Int, flipY: Boolean) {
    /**
     * Bottom-left, bottom-right, top-left, top-right: as a triangle strip these make two triangles
     * covering clip space.
     */
    private val vertices = buffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
    /**
     * Flipped, the bottom vertices sample t = 1 and the top ones t = 0, so row t = 0 of the
     * texture lands at the top of the viewport.
     */
    private val texCoords = buffer(if (flipY) floatArrayOf(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f)
        else floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))
    private val program = GLES20.glCreateProgram().also {
        GLES20.glAttachShader(it, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
        GLES20.glAttachShader(it, shader(GLES20.GL_FRAGMENT_SHADER, fragmentShader))
        GLES20.glLinkProgram(it)
    }

    protected fun drawQuad(texture: Int, stMatrix: FloatArray) {
        GLES20.glUseProgram(program)
        val position = GLES20.glGetAttribLocation(program, "position")
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices)
        val coord = GLES20.glGetAttribLocation(program, "input_coord")
        GLES20.glEnableVertexAttribArray(coord)
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, texCoords)
        // input_coord gets two floats per vertex, so GL fills in z = 0 and w = 1, and the matrix's
        // translation applies too.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "st_matrix"), 1, false, stMatrix, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // The target must match the sampler type in the fragment shader: external for OES_SHADER
        // and 2D for TEXTURE_SHADER.
        GLES20.glBindTexture(textureTarget, texture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "frame"), 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(coord)
        GLES20.glBindTexture(textureTarget, 0)
        GLES20.glUseProgram(0)
    }

    fun release() {
        GLES20.glDeleteProgram(program)
    }

    companion object {
        val IDENTITY = FloatArray(16).also { android.opengl.Matrix.setIdentityM(it, 0) }
        private const val VERTEX_SHADER = """
attribute vec4 position;
attribute vec4 input_coord;
uniform mat4 st_matrix;
varying vec2 coord;
void main() {
    gl_Position = position;
    coord = (st_matrix * input_coord).xy;
}
"""
        const val OES_SHADER = """#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 coord;
uniform samplerExternalOES frame;
void main() { gl_FragColor = texture2D(frame, coord); }
"""
        const val TEXTURE_SHADER = """precision mediump float;
varying vec2 coord;
uniform sampler2D frame;
void main() { gl_FragColor = texture2D(frame, coord); }
"""

        /**
         * Four bytes per float in native order, as GL reads them; position(0) makes reads start at
         * the first value.
         */
        private fun buffer(values: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .apply { put(values).position(0) }

        private fun shader(type: Int, source: String): Int = GLES20.glCreateShader(type).also {
            GLES20.glShaderSource(it, source)
            GLES20.glCompileShader(it)
        }
    }
}

/**
 * Draws the camera's OES texture, with its transform, to the current surface.
 */
class PreviewRenderer : QuadRenderer(OES_SHADER, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, false) {
    fun draw(stMatrix: FloatArray, oesTexture: Int) = drawQuad(oesTexture, stMatrix)
}

/**
 * Copies the camera's OES texture into a new 2D texture (top row first) that the caller deletes.
 */
class OesTextureConverter : QuadRenderer(OES_SHADER, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, true) {
    private val framebuffer = IntArray(1).also { GLES20.glGenFramebuffers(1, it, 0) }

    fun convert(stMatrix: FloatArray, oesTexture: Int, width: Int, height: Int): Int {
        val texture = IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        // A null pixel pointer only allocates width by height RGBA storage; the draw below fills
        // it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0)
        // The viewport stays at this size after the call, so a caller that then draws to a surface
        // of another size must set it again.
        GLES20.glViewport(0, 0, width, height)
        // Trace: the output's bottom row, t = 0, samples the frame's top through the flip, so the
        // result keeps the top row first.
        drawQuad(oesTexture, stMatrix)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        return texture
    }
}

/**
 * Draws a 2D texture (top row first) upright to the current surface.
 */
class OutputRenderer : QuadRenderer(TEXTURE_SHADER, GLES20.GL_TEXTURE_2D, true) {
    fun draw(texture: Int) = drawQuad(texture, IDENTITY)
}
