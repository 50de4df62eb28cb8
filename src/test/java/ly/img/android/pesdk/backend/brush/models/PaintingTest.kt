/*
 * Checks that finalizePaintChunk and removeUnfinishedChunk each return true only while a started
 * chunk is still open. It also checks that only a finalized chunk stays in paintChunks.
 */
package ly.img.android.pesdk.backend.brush.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PaintingTest {
    private val painting = Painting()
    private val brush = Brush(0.05, 0.01, 0.5, 0)

    @Test
    fun finalizeAndRemoveAnswerWhetherAChunkWasOpen() {
        assertFalse(painting.finalizePaintChunk())
        assertFalse(painting.removeUnfinishedChunk())

        painting.startPaintChunk(brush)
        assertTrue(painting.finalizePaintChunk())
        assertFalse(painting.removeUnfinishedChunk())

        painting.startPaintChunk(brush)
        // Removing the second open chunk leaves only the chunk finalized earlier, so the size is
        // 1.
        assertTrue(painting.removeUnfinishedChunk())
        assertFalse(painting.finalizePaintChunk())
        assertEquals(1, painting.paintChunks.size)
    }
}
