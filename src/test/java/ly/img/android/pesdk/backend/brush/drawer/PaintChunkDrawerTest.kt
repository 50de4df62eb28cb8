/*
 * Checks how PaintChunkDrawer spends a point budget, which drawGl takes as a one-element array and
 * counts down as it stamps. drawGl also takes a start offset along the chunk and returns the
 * offset where the next call should resume. chunk() loads points into a new PaintChunk and binds
 * it to the one shared drawer.
 */
package ly.img.android.pesdk.backend.brush.drawer

import android.graphics.Color
import android.graphics.Rect
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.utils.RelativeContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaintChunkDrawerTest {
    private val context = RelativeContext(Rect(0, 0, 100, 100))
    private val drawer = PaintChunkDrawer().apply { setupForGl() }

    // A 100 px line with a 25 px step: stamps at 0, 25, 50, 75 and 100.
    private fun chunk(vararg points: FloatArray) = PaintChunk(Brush(0.1, 0.25, 0.5, Color.BLACK)).apply {
        this.points.addAll(points)
        // Each chunk() call rebinds the shared drawer, so the later single-point chunk replaces
        // the line.
        drawer.setChunk(this, context)
    }

    @Test
    fun drawingKeepsToThePointBudget() {
        chunk(floatArrayOf(0f, 0f), floatArrayOf(1f, 0f))
        val limit = intArrayOf(3)
        // Three stamps at 0, 25 and 50 use up the budget, and it ends at -1. The returned 75 is
        // the offset that the next call resumes from.
        val cut = drawer.drawGl(Transformation(), 0f, limit)
        assertEquals(-1, limit[0])
        assertEquals(75f, cut)

        limit[0] = 10
        // Resuming at 75 draws the stamps at 75 and 100, which costs 2. It returns 125, one step
        // past the end of the line.
        assertEquals(125f, drawer.drawGl(Transformation(), cut, limit))
        assertEquals(8, limit[0])

        limit[0] = 5
        // All five stamps fit exactly, so the budget ends at 0 rather than -1.
        drawer.drawGl(Transformation(), 0f, limit)
        assertEquals(0, limit[0])

        chunk(floatArrayOf(0.5f, 0.5f))
        limit[0] = 10
        // A single point costs one stamp and returns one 25 px step past it.
        assertEquals(25f, drawer.drawGl(Transformation(), 0f, limit))
        assertEquals(9, limit[0])
    }
}
