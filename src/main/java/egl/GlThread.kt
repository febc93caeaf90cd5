/*
 * The EGL context is built in the constructor, on the thread that creates the object. handler()
 * needs start() first, because the looper exists only after that.
 */
package egl

import android.opengl.EGLContext
import android.os.Handler
import android.os.HandlerThread

/**
 * A thread that draws with its own EGL context, sharing textures with shared. Made on the
 * thread where shared is current; work is posted to handler() once started.
 */
class GlThread(shared: EGLContext) : HandlerThread("GlThread") {
    private val core = EglCore(shared)
    private var handler: Handler? = null

    fun eglCore(): EglCore = core

    fun handler(): Handler = handler ?: Handler(looper).also { handler = it }

    override fun quit(): Boolean {
        // Release is queued behind earlier posts, and quitSafely still runs them.
        handler().post { core.release() }
        return quitSafely()
    }
}
