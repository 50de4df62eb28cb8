package ly.img.android.pesdk.backend.brush.drawer

import android.graphics.Color
import android.opengl.GLES20
import androidx.annotation.WorkerThread
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.hypot
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.opengl.programs.GlProgramChunkDraw
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.RelativeContext

/**
 * Stamps the brush of one chunk along its points.
 */
@WorkerThread
class PaintChunkDrawer {
    private lateinit var chunk: PaintChunk
    private lateinit var relativeContext: RelativeContext
    private lateinit var brushDrawer: BrushDrawer
    private lateinit var chunkDrawProgram: GlProgramChunkDraw

    fun setupForGl() {
        chunkDrawProgram = GlProgramChunkDraw()
    }

    /** A new BrushDrawer is made only when the brush or the context changed. */
    fun setChunk(chunk: PaintChunk, relativeContext: RelativeContext) {
        // The context is compared by identity, the brush by value, since Brush is a data class.
        if (!::brushDrawer.isInitialized || relativeContext !== this.relativeContext || chunk.brush != this.chunk.brush) {
            brushDrawer = BrushDrawer(chunk.brush, relativeContext)
        }
        this.chunk = chunk
        this.relativeContext = relativeContext
    }

    /**
     * Stamps the brush every step along the chunk, from startLength (in absolute pixels) to its
     * current length, one unit of limit[0] per stamp. When limit[0] is used up with stamps left,
     * it goes below 0 and the drawing stops.
     *
     * @return the length of the next stamp, not drawn yet.
     */
    fun drawGl(matrix: Transformation, startLength: Float, limit: IntArray): Float {
        val context = relativeContext
        // At least one pixel, so the stamping loop always advances.
        val step = context.toAbsoluteSize(chunk.brush.stepSize) butMin 1.0
        val stamps = ArrayList<Float>()
        var length = startLength.toDouble()
        var segmentStart = 0.0
        val points = chunk.points
        stamping@ for (i in points.indices) {
            // The first segment runs from the first point to itself, length 0, so a start length
            // of 0 stamps the first point.
            val from = points[if (i == 0) 0 else i - 1]
            val to = points[i]
            val segmentLength = hypot(
                context.toAbsoluteX((to[0] - from[0]).toDouble()),
                context.toAbsoluteY((to[1] - from[1]).toDouble())
            )
            // Lengths run along the whole chunk, so calling again with the returned length resumes
            // where this call stopped. Step 5 over segments 0 and 12 stamps at 0, 5 and 10 and
            // returns 15.
            while (length <= segmentStart + segmentLength) {
                // -1 tells a cut-off apart from an exact fit, which leaves 0.
                if (limit[0] <= 0) {
                    limit[0] = -1
                    break@stamping
                }
                // A zero length segment puts its stamps on its start point.
                val t = if (segmentLength > 0) ((length - segmentStart) / segmentLength).toFloat() else 0f
                stamps.add(from[0] + (to[0] - from[0]) * t)
                stamps.add(from[1] + (to[1] - from[1]) * t)
                limit[0]--
                length += step
            }
            segmentStart += segmentLength
        }
        if (stamps.isNotEmpty()) {
            drawPoints(matrix, stamps.toFloatArray())
        }
        return length.toFloat()
    }

    private fun drawPoints(matrix: Transformation, points: FloatArray) {
        // Points are x,y pairs, mapped in place.
        matrix.mapPoints(points)
        brushDrawer.setupForGlIfNeeded()
        val program = brushDrawer.getBrushGlProgram()
        val buffer = ByteBuffer.allocateDirect(points.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        buffer.put(points).position(0)
        val positionHandle = program.getAttribute("a_position")
        GLES20.glEnable(GLES20.GL_BLEND)
        // Premultiplied blending: the source is added, the destination scaled by 1 - source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glEnableVertexAttribArray(positionHandle)
        // A client-side pointer; it reads this direct buffer only while no GL_ARRAY_BUFFER is
        // bound.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer)
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, points.size / 2)
        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    /** The chunk draw program in use, with the texture as image and the brush's colour. */
    fun getChunkDrawGlProgram(texture: GlTexture): GlProgram = chunkDrawProgram.apply {
        // use() first, as the uniforms below go to the program in use.
        use()
        setUniformImage(texture)
        val color = chunk.brush.color
        setUniformColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)
    }
}
