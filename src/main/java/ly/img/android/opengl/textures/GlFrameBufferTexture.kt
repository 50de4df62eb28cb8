/*
 * Pairs a texture with a frame buffer so drawing can be recorded into it. changeSize() allocates
 * the texture storage and attaches it as the frame buffer's colour target, and startRecord() and
 * stopRecord() bracket the drawing, saving and then restoring the frame buffer and viewport that
 * were bound before.
 */
package ly.img.android.opengl.textures

import android.graphics.Color
import android.opengl.GLES20

/**
 * A texture with a frame buffer that draws into it.
 */
class GlFrameBufferTexture() : GlTexture() {
    var width = 0
        private set
    var height = 0
        private set

    private var frameBufferHandle = 0
    /**
     * Saved state shared by changeSize and the startRecord/stopRecord pair.
     */
    private val previousFrameBuffer = IntArray(1)
    private val previousViewport = IntArray(4)

    constructor(width: Int, height: Int) : this() {
        changeSize(width, height)
    }

    fun changeSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        // Handles are made on the first call only; later calls just reallocate storage at the new
        // size.
        if (textureHandle == 0) {
            textureHandle = IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0]
            frameBufferHandle = IntArray(1).also { GLES20.glGenFramebuffers(1, it, 0) }[0]
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        // A null pixel pointer allocates storage without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        applyBehave()
        // The current binding is saved and put back at the end, so resizing leaves the draw target
        // as it was.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureHandle, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0])
    }

    /** Draws into this texture from now on, over its whole size, cleared first when asked. */
    @JvmOverloads
    fun startRecord(clear: Boolean, clearColor: Int = 0) {
        // Calls do not nest: a second startRecord before stopRecord overwrites this saved state.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
        GLES20.glViewport(0, 0, width, height)
        if (clear) {
            // Example: 0x80FF0000 clears to red 1, green 0, blue 0, alpha 128/255, about 0.5; the
            // default 0 gives transparent black.
            GLES20.glClearColor(
                Color.red(clearColor) / 255f,
                Color.green(clearColor) / 255f,
                Color.blue(clearColor) / 255f,
                Color.alpha(clearColor) / 255f
            )
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }

    /** Goes back to the frame buffer and viewport bound before startRecord(). */
    fun stopRecord() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0])
        GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3])
    }
}
