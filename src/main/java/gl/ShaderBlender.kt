/*
 * Blends a source texture over a destination texture into a newly allocated offscreen texture,
 * using a shader that mixes the two by the source alpha. One program and one framebuffer are
 * created at construction and reused for every blend, and each call returns a texture that the
 * caller must delete. Construction, blend and release all issue GL calls, so they need a current
 * GL context on the calling thread.
 */
package gl

import android.opengl.GLES20
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class ShaderBlender {

    private val vertexShaderSource = """
attribute vec4 vertex_position;
attribute mediump vec4 input_texture_coordinate;
varying mediump vec2 texture_coordinate;
void main()
 {
   gl_Position = vertex_position;
   texture_coordinate = input_texture_coordinate.xy;
 }
""".trimIndent() + "\n"

    /**
     * mix weights by the source alpha: with dst red 0.8, src red 0.0 and src alpha 0.25, the
     * output red is 0.8 × 0.75 = 0.6.
     */
    private val fragmentShaderSource =
        """
precision lowp float;
varying mediump vec2 texture_coordinate;
uniform sampler2D dst_frame;
uniform sampler2D src_frame;
 void main() {
     vec4 dst_color = texture2D(dst_frame, texture_coordinate);
     vec4 src_color = texture2D(src_frame, texture_coordinate);
     vec4 color = clamp(mix(dst_color,src_color,src_color.a), 0.0, 1.0);
     gl_FragColor = color;
  }
""".trimIndent()

    /**
     * A full-screen quad in clip space, ordered bottom-left, bottom-right, top-left, top-right for
     * a triangle strip.
     */
    private val vertexCoords = floatArrayOf(
        -1.0f, -1.0f,
        1.0f, -1.0f,
        -1.0f, 1.0f,
        1.0f, 1.0f
    )
    /**
     * These match the vertex order one to one, so the whole of each texture is sampled without
     * flipping.
     */
    private val textureCoords = floatArrayOf(
        0.0f, 0.0f,
        1.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 1.0f
    )
    /**
     * GL reads vertex data from direct, native-order memory. Here that is 8 floats × 4 bytes = 32
     * bytes, and the position is reset so reading starts at the first float.
     */
    private val vertexBuffer: FloatBuffer = ByteBuffer.allocateDirect(vertexCoords.size * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(vertexCoords)
            (this as Buffer).position(0)
        }
    private val textureBuffer: FloatBuffer =
        ByteBuffer.allocateDirect(textureCoords.size * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().apply {
                put(textureCoords)
                (this as Buffer).position(0)
            }
    /**
     * Holds one framebuffer name, which glGenFramebuffers writes in init.
     */
    private val framebuffers = intArrayOf(1)
    private val program: Int

    /**
     * Shaders are compiled and linked once, and a single framebuffer is generated for all later
     * blends.
     */
    init {
        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,vertexShaderSource)
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,fragmentShaderSource)
        program = GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, vertexShader)
            GLES20.glAttachShader(it, fragmentShader)
            GLES20.glLinkProgram(it)
        }
        GLES20.glGenFramebuffers(1, framebuffers, 0)
    }


    /**
     * Attaches a new empty RGBA texture to the shared framebuffer, so the following draw renders
     * into it. It throws if the framebuffer is incomplete, and it leaves the framebuffer bound and
     * the viewport sized for blend.
     */
    private fun createTexture(width: Int, height: Int): Int {
        val textures = intArrayOf(1)
        GLES20.glGenTextures(1, textures, 0)
        val textureId = textures[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0)
        val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw RuntimeException("Framebuffer not complete, status=$status")
        }
        GLES20.glViewport(0, 0, width, height)
        return textureId
    }

    /**
     * Returns the shader handle, or 0 when compilation fails.
     */
    private fun loadShader(type: Int, shaderCode: String): Int {
        return GLES20.glCreateShader(type).also { shader ->
            GLES20.glShaderSource(shader, shaderCode)
            GLES20.glCompileShader(shader)
            val compileStatus = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
            if (compileStatus[0] == 0) {
                GLES20.glGetShaderInfoLog(shader)
                return 0
            }
            return shader
        }
    }

    /**
     * The destination texture goes on unit 0 and the source on unit 1, matching the sampler
     * uniforms. Four vertices draw the quad into the texture from createTexture.
     */
    fun blend(dstTexture: Int, srcTexture: Int, width: Int, height: Int): Int {
        val textureId = createTexture(width, height)
        GLES20.glUseProgram(program)

        val positionHandle = GLES20.glGetAttribLocation(program, "vertex_position")
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)

        val coordHandle = GLES20.glGetAttribLocation(program, "input_texture_coordinate")
        GLES20.glEnableVertexAttribArray(coordHandle)
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer)

        val dstFrameHandle = GLES20.glGetUniformLocation(program, "dst_frame")
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dstTexture)
        GLES20.glUniform1i(dstFrameHandle, 0)

        val srcFrameHandle = GLES20.glGetUniformLocation(program, "src_frame")
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTexture)
        GLES20.glUniform1i(srcFrameHandle, 1)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(coordHandle)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glUseProgram(0)
        // Unbinding sends later draws back to the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        // Blocks until drawing finishes, so the returned texture is complete before another thread
        // draws with it, as CameraRenderer's worker does.
        GLES20.glFinish()
        return textureId
    }

    /**
     * Deletes only the program and the framebuffer; textures returned by blend remain the caller's
     * to delete.
     */
    fun release() {
        GLES20.glDeleteProgram(program)
        GLES20.glDeleteFramebuffers(1, framebuffers, 0)
    }
}
