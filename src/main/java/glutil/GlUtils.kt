/*
 * Creates and fills GL textures on whichever thread holds the current GL context. Both public
 * calls go through newTexture, which generates one texture name, gives it linear filtering and
 * edge clamping, and unbinds it. loadTexture then uploads a bitmap into that new texture or into
 * one the caller already has.
 */
package glutil

import android.graphics.Bitmap
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * Texture helpers for the current GL context.
 */
object GlUtils {
    /**
     * Loads bitmap into texture, or into a new texture when texture is -1; returns the texture.
     */
    @JvmStatic
    fun loadTexture(bitmap: Bitmap, texture: Int): Int {
        // Only -1 creates a texture. Any other value is taken as an existing name and keeps
        // whatever parameters it already has.
        val id = if (texture == -1) newTexture(GLES20.GL_TEXTURE_2D) else texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        // Unbinding afterwards means later GL calls on the 2D target cannot change this texture by
        // accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return id
    }

    /**
     * A texture that a SurfaceTexture fills with camera frames.
     */
    @JvmStatic
    fun createOesTexture(): Int = newTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)

    private fun newTexture(target: Int): Int {
        val id = IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0]
        GLES20.glBindTexture(target, id)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glBindTexture(target, 0)
        return id
    }
}
