/*
 * Exercises PaintGlLayer under Robolectric through touch input, named handler events and the draw
 * loop. One StateHandler holds the BrushSettings, set to edit mode, that receive the strokes as
 * paint chunks. touch() wraps a MotionEvent with an identity Transformation, so view pixels equal
 * image pixels. stroke() turns a flat x,y list into one DOWN, any MOVEs and one UP. Handler events
 * take effect only after the main looper is idled. The per-frame point budget is a shared static,
 * and the budget test restores it when it finishes.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.TransformedMotionEvent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaintGlLayerTest {
    private val handler = StateHandler()
    private val brushSettings = handler.getStateModel(BrushSettings::class.java).apply { isInEditMode = true }
    private val image = Rect(0, 0, 200, 100)
    private val layer = PaintGlLayer(handler, brushSettings).apply { onAttachedToUI(handler) }
    /**
     * This is a getter, so each read sees the painting's current list.
     */
    private val chunks get() = brushSettings.painting.paintChunks

    private fun touch(action: Int, x: Float, y: Float, target: PaintGlLayer = layer) =
        target.onMotionEvent(TransformedMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0), Transformation()))

    private fun stroke(vararg xy: Float) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1])
        // Every pair except the first and last becomes a MOVE. For six values, i takes only the
        // value 2, which gives one MOVE at 100,50; four values give no MOVE at all.
        for (i in 2 until xy.size - 2 step 2) touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1])
        touch(MotionEvent.ACTION_UP, xy[xy.size - 2], xy[xy.size - 1])
    }

    @Test
    fun touchStrokeIsRecordedAsImageRelativePoints() {
        layer.setImageRect(image)
        // On the 200x100 image, x is divided by 200 and y by 100. So 20,10 becomes 0.1,0.1 and
        // 180,90 becomes 0.9,0.9.
        stroke(20f, 10f, 100f, 50f, 180f, 90f)
        // A MOVE after UP with no new DOWN adds no chunk and no point.
        touch(MotionEvent.ACTION_MOVE, 150f, 20f)

        assertEquals(1, chunks.size)
        assertTrue(chunks[0].isFinished)
        assertArrayEquals(floatArrayOf(0.1f, 0.1f, 0.5f, 0.5f, 0.9f, 0.9f), chunks[0].points.flatMap { it.asList() }.toFloatArray(), 1e-6f)

        brushSettings.isInEditMode = false
        // With edit mode off the whole stroke is ignored, so the count stays at 1.
        stroke(20f, 10f, 100f, 50f)
        assertEquals(1, chunks.size)
    }

    @Test
    fun eventsReachTheLayerThroughItsAccessor() {
        layer.setImageRect(image)
        layer.draw(Requested(Transformation(), MultiRect.obtain(image)))
        touch(MotionEvent.ACTION_DOWN, 20f, 10f)
        // Cancelling while a stroke is open discards its chunk, so no chunks remain.
        handler.dispatchEvent("EditorShowState.CANCELED_LAYER_EVENT")
        assertEquals(0, chunks.size)

        layer.draw(Requested(Transformation(), MultiRect.obtain(image)))
        handler.dispatchEvent("EditorShowState.TRANSFORMATION")
        // Right after the dispatch the render request is still false; it turns true only once the
        // main looper has run.
        assertFalse(layer.isRenderRequested)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(layer.isRenderRequested)

        // A layer attached after the events were dispatched also requests a render once the looper
        // runs.
        val lateLayer = PaintGlLayer(handler, brushSettings)
        lateLayer.onAttachedToUI(handler)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(lateLayer.isRenderRequested)
    }

    @Test
    fun paintingIsDrawnWithinThePointBudget() {
        val requested = Requested(Transformation(), MultiRect.obtain(image))
        assertFalse(layer.glSetup())
        layer.draw(requested)

        // The budget is a static shared by every layer, so it is saved here and restored in
        // finally, keeping other tests on the default.
        val budget = PaintGlLayer.MAX_POINTS_DRAWN_PER_FRAME
        try {
            PaintGlLayer.MAX_POINTS_DRAWN_PER_FRAME = 30
            brushSettings.brush = Brush(0.05, 0.01, 0.5, 0)
            layer.setImageRect(image)
            // 180 px at one step a pixel in each stroke: some 360 stamps in all
            stroke(10f, 50f, 190f, 50f)
            stroke(10f, 20f, 190f, 20f)
            val incomplete = ArrayList<Boolean>()
            // The loop is capped at 100 frames, so a layer that never stops requesting renders
            // fails the assertions instead of hanging.
            while (layer.isRenderRequested && incomplete.size < 100) {
                layer.draw(requested)
                incomplete.add(layer.isIncomplete)
            }
            // At 30 points a frame, some 360 stamps need at least 12 frames.
            assertTrue(incomplete.size >= 12)
            // Every frame except the last reports isIncomplete, and the frame that finishes the
            // painting reports complete.
            assertEquals(List(incomplete.size - 1) { true } + false, incomplete)
        } finally {
            PaintGlLayer.MAX_POINTS_DRAWN_PER_FRAME = budget
        }
    }
}
