package ly.img.android.opengl.textures

import android.opengl.GLES20

/**
 * A GL texture and how it is filtered and wrapped.
 */
abstract class GlTexture {
    companion object {
        /** GL_MAX_TEXTURE_SIZE, read once on the GL thread. */
        @JvmStatic
        val maxFrameBufferSize: Int by lazy {
            // Needs a current GL context on first read; the value is then kept for every texture.
            IntArray(1).also { GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, it, 0) }[0]
        }
    }

    var textureHandle = 0
        protected set

    private var filter = GLES20.GL_LINEAR
    private var wrap = GLES20.GL_CLAMP_TO_EDGE

    fun setBehave(filter: Int, wrap: Int) {
        this.filter = filter
        this.wrap = wrap
        // Without a handle the values are only stored, for applyBehave() once the texture exists.
        if (textureHandle != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
            applyBehave()
        }
    }

    /** Applies the behaviour to the texture bound to GL_TEXTURE_2D. */
    protected fun applyBehave() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap)
    }

    /** Binds the texture to the unit (GL_TEXTURE0 + n) and points the sampler uniform at it. */
    fun bindTexture(uniformHandle: Int, textureUnit: Int) {
        GLES20.glActiveTexture(textureUnit)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        // The sampler takes the unit index, not the enum: GL_TEXTURE0 + 2 gives 2. It is set on
        // the program in use, so use() must come first.
        GLES20.glUniform1i(uniformHandle, textureUnit - GLES20.GL_TEXTURE0)
    }
}
