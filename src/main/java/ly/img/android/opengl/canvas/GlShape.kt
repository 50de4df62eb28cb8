/*
 * Keeps a four-vertex quad's positions and texture coordinates in one GL array buffer and feeds
 * them to a program's a_position and a_texCoord attributes. Calls go enable(program), draw(),
 * disable(): enable uses the program, uploads the arrays when hasChanged is set, and points the
 * attributes into the buffer. Subclasses such as GlRect rewrite vertices or textureCords and set
 * hasChanged so the next enable uploads them.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A four vertex triangle strip with a_position and a_texCoord; by default the whole viewport.
 * The vertices run bottom left, top left, bottom right, top right.
 */
open class GlShape(private val isStatic: Boolean) {
    companion object {
        /** Maps points of [0,width]x[0,height], y down, in place into GL's [-1,1], y up. */
        @JvmStatic
        fun normalizeToVertexCords(cords: FloatArray, width: Float, height: Float) {
            // Example with width 200 and height 100: (50, 0) becomes (-0.5, 1) and (200, 100)
            // becomes (1, -1).
            for (i in cords.indices step 2) {
                cords[i] = cords[i] / width * 2f - 1f
                cords[i + 1] = 1f - cords[i + 1] / height * 2f
            }
        }
    }

    protected val vertices = floatArrayOf(-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f)
    protected val textureCords = floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f)
    protected var hasChanged = true

    /**
     * Sixteen four-byte floats: the eight position values, then the eight texture values.
     */
    private val buffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private var bufferHandle = 0
    private var positionHandle = -1
    private var texCoordHandle = -1

    fun enable(program: GlProgram) {
        program.use()
        if (bufferHandle == 0) {
            bufferHandle = IntArray(1).also { GLES20.glGenBuffers(1, it, 0) }[0]
            // A fresh buffer holds no data, so an upload is forced.
            hasChanged = true
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandle)
        if (hasChanged) {
            buffer.position(0)
            // Texture coordinates start at byte 8 * 4, the offset given to a_texCoord below.
            buffer.put(vertices).put(textureCords).position(0)
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 16 * 4, buffer, if (isStatic) GLES20.GL_STATIC_DRAW else GLES20.GL_DYNAMIC_DRAW)
            hasChanged = false
        }
        positionHandle = program.getAttribute("a_position")
        texCoordHandle = program.getAttribute("a_texCoord")
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, 0)
        // glGetAttribLocation gives -1 when the program has no active a_texCoord, so that
        // attribute is skipped here and in disable().
        if (texCoordHandle >= 0) {
            GLES20.glEnableVertexAttribArray(texCoordHandle)
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, 8 * 4)
        }
    }

    fun draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    fun disable() {
        // Uses the handles found by the last enable(), so it belongs after enable() with the same
        // program.
        GLES20.glDisableVertexAttribArray(positionHandle)
        if (texCoordHandle >= 0) {
            GLES20.glDisableVertexAttribArray(texCoordHandle)
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }
}
