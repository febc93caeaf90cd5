/*
 * Draws camera frames from a SurfaceTexture onto a GLSurfaceView. When an output surface is
 * attached, it also converts each frame to a 2D texture, blends a bitmap texture over it, and
 * draws the result to that surface from a worker GL thread. onSurfaceCreated must run first,
 * because it creates the OES texture, the SurfaceTexture, the filters and the worker. The public
 * methods use queueEvent so that their GL work runs on the renderer thread.
 */
package gl

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.view.Surface
import android.view.TextureView
import egl.EglCore
import egl.GlThread
import glutil.GlUtils
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10

class CameraRenderer(
    private val mGLSurfaceView: GLSurfaceView,
    private val mTextureLister: TextureView.SurfaceTextureListener
) : GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * The OES texture that the SurfaceTexture fills with camera frames.
     */
    private var textureId = 0
    /**
     * A value of 0 means no bitmap has been uploaded yet; blend still receives it as the source
     * texture.
     */
    private var filterBitmapHandle = 0
    private var width = 0
    private var height = 0
    private var surfaceTexture: SurfaceTexture? = null
    private var frameFilter: PreviewRenderer? = null
    private var blendFilter: OesTextureConverter? = null
    private var blender: ShaderBlender? = null
    private var sink: OutputRenderer? = null
    private var glThread: GlThread? = null
    private var eglCore: EglCore? = null
    private var egl10: EGL10? = null
    private var eglDisplay: EGLDisplay? = null
    private var eglSurface: EGLSurface? = null

    private fun initEgl() {
        // The worker thread receives the renderer's current EGL context at creation.
        glThread = GlThread(EGL14.eglGetCurrentContext())
        eglCore = glThread!!.eglCore()
        egl10 = EGLContext.getEGL() as EGL10
        eglDisplay = egl10!!.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        glThread?.start()
    }

    /**
     * Runs on the renderer thread so that GL objects are deleted while their context is current.
     */
    fun release() {
        mGLSurfaceView.queueEvent {
            glThread?.quit()
            sink?.release()
            frameFilter?.release()
            blender?.let{
                it.release()
            }
            blendFilter?.release()
        }
    }

    fun attachSurface(surface: Surface?) {
        mGLSurfaceView.queueEvent {
            eglSurface = eglCore?.createWindowSurface(surface)
        }
    }

    /**
     * The field is cleared at once, so later frames stop posting draws. The surface itself is
     * released by a task posted after any draws already queued on the worker.
     */
    fun detachSurface() {
        mGLSurfaceView.queueEvent {
            val surface = eglSurface
            val core = eglCore
            eglSurface = null
            // Released on the worker thread so frames already queued there finish first.
            glThread?.handler()?.post { core?.releaseSurface(surface) }
        }
    }

    fun updateBitmap(bitmap: Bitmap) {
        mGLSurfaceView.queueEvent {
            filterBitmapHandle = GlUtils.loadTexture(
                bitmap, if (filterBitmapHandle == 0) -1 else filterBitmapHandle
            )
        }
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // Without a SurfaceTexture, the frame is only cleared.
        val st = surfaceTexture ?: return
        st.updateTexImage()
        val stMatrix = FloatArray(16)
        st.getTransformMatrix(stMatrix)
        val surface = eglSurface
        if (surface == null) {
            GLES20.glViewport(0, 0, width, height)
            frameFilter?.draw(stMatrix, textureId)
            return
        }
        GLES20.glViewport(0, 0, width, height)
        frameFilter?.draw(stMatrix, textureId)
        // Both textures are allocated fresh for each frame; the worker task deletes them after
        // drawing.
        val frameTexture = blendFilter!!.convert(stMatrix, textureId, width, height)
        val blendedTexture = blender!!.blend(frameTexture, filterBitmapHandle, width, height)
        // surface is a local copy, so the task keeps the same surface even if detachSurface nulls
        // the field first.
        glThread!!.handler().post {
            try {
                eglCore!!.makeCurrent(surface, surface)
                val surfaceWidth = IntArray(1)
                egl10!!.eglQuerySurface(
                    egl10!!.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY),
                    surface,
                    EGL10.EGL_WIDTH,
                    surfaceWidth
                )
                val surfaceHeight = IntArray(1)
                egl10!!.eglQuerySurface(
                    egl10!!.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY),
                    surface,
                    EGL10.EGL_HEIGHT,
                    surfaceHeight
                )
                // The output surface can differ in size from the view, so the viewport is set from
                // the sizes queried through EGL.
                GLES20.glViewport(0, 0, surfaceWidth[0], surfaceHeight[0])
                sink?.draw(blendedTexture)
                egl10!!.eglSwapBuffers(eglDisplay, surface)
                GLES20.glDeleteTextures(1, intArrayOf(frameTexture), 0)
                GLES20.glDeleteTextures(1, intArrayOf(blendedTexture), 0)
            } catch (_: Exception) {
            }
        }
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        mGLSurfaceView.requestRender()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        // Needs surfaceTexture, so it depends on onSurfaceCreated having run.
        mTextureLister.onSurfaceTextureSizeChanged(surfaceTexture!!, width, height)
        this.width = width
        this.height = height
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // When the context is recreated, the old worker and the old SurfaceTexture are dropped
        // before everything is rebuilt.
        glThread?.quit()
        surfaceTexture?.release()
        textureId = GlUtils.createOesTexture()
        surfaceTexture = SurfaceTexture(textureId)
        surfaceTexture!!.setOnFrameAvailableListener(this)
        // The listener gets a size of 0 × 0 here; the real size arrives through onSurfaceChanged.
        mTextureLister.onSurfaceTextureAvailable(surfaceTexture!!, 0, 0)
        sink = OutputRenderer()
        frameFilter = PreviewRenderer()
        blender = ShaderBlender()
        blendFilter = OesTextureConverter()
        initEgl()
        GLES20.glClearColor(0f, 0f, 0f, 1f)

    }
}
