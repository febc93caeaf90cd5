/*
 * Sets up one EGL10 display, config and GLES2 context at construction. Callers then make window
 * surfaces for recorder Surfaces and make one current with makeCurrent. They free each surface
 * with releaseSurface before release frees the context.
 */
package egl

import android.opengl.EGL14
import android.view.Surface
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLSurface

/**
 * A GLES2 context for drawing into recorder surfaces. Made on the preview's GL thread: when
 * shared is the context current there, the new one shares its textures.
 */
class EglCore(shared: android.opengl.EGLContext) {
    private val egl = EGLContext.getEGL() as EGL10
    private val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
    private val config: EGLConfig
    private val context: EGLContext

    init {
        egl.eglInitialize(display, IntArray(2))
        val configs = arrayOfNulls<EGLConfig>(1)
        // Only the first matching config is requested; the recordable attribute asks for one whose
        // surfaces a video encoder can take.
        egl.eglChooseConfig(display, intArrayOf(EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1,
            EGL10.EGL_NONE), configs, 1, IntArray(1))
        // If no config matches, this throws NullPointerException and no context is made.
        config = configs[0]!!
        // EGL10 and EGL14 give different handles to the same context, so the share handle is taken
        // from EGL10's current context. When shared is not current on this thread, no textures are
        // shared.
        val share = if (shared == EGL14.eglGetCurrentContext()) egl.eglGetCurrentContext() else EGL10.EGL_NO_CONTEXT
        context = egl.eglCreateContext(display, config, share, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE))
    }

    fun createWindowSurface(surface: Surface?): EGLSurface? =
        egl.eglCreateWindowSurface(display, config, surface, intArrayOf(EGL10.EGL_NONE))

    fun makeCurrent(draw: EGLSurface?, read: EGLSurface?) {
        egl.eglMakeCurrent(display, draw, read, context)
    }

    fun releaseSurface(surface: EGLSurface?) {
        if (surface != null) {
            egl.eglDestroySurface(display, surface)
        }
    }

    fun release() {
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        egl.eglDestroyContext(display, context)
    }

    private companion object {
        const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
