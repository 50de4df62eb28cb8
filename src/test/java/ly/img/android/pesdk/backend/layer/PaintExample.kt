/*
 * Drives a PaintGlLayer end to end under Robolectric and prints the recorded chunks and the number
 * of frames the drawing took. One StateHandler owns the BrushSettings and TransformSettings that
 * the layer reads. Touches go through onMotionEvent into the brush settings' painting, events are
 * dispatched by name, and the main looper is idled before the chunks are read. The per-frame point
 * budget is then capped, and draw() is repeated until the layer stops requesting renders.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.TransformedMotionEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Does the editor's part: touch strokes into a PaintGlLayer, a cancel and a transformation event,
 * then the render loop. Run it with `mvn -B test -Dtest=PaintExample`.
 */
@RunWith(RobolectricTestRunner::class)
class PaintExample {
    @Test
    fun run() {
        PESDK.init(RuntimeEnvironment.getApplication())
        val handler = StateHandler()
        val brushSettings = handler.getStateModel(BrushSettings::class.java).apply {
            // Outside edit mode the layer ignores touches, as PaintGlLayerTest checks.
            isInEditMode = true
            brush = Brush(0.05, 0.01, 0.5, Color.RED)
        }
        val image = Rect(0, 0, 800, 600)
        handler.getStateModel(TransformSettings::class.java).cropRect.set(image)
        val layer = PaintGlLayer(handler, brushSettings)
        layer.onAttachedToUI(handler)
        layer.setImageRect(image)

        // The view shows the image unscaled, so view and image coordinates are the same.
        val viewToImage = Transformation()
        // The first point becomes ACTION_DOWN and the last becomes ACTION_UP only when lift is
        // set; every other point is ACTION_MOVE. So a two-point stroke without lift is just a DOWN
        // and a MOVE.
        fun stroke(points: List<Pair<Float, Float>>, lift: Boolean) = points.forEachIndexed { i, (x, y) ->
            val action = when {
                i == 0 -> MotionEvent.ACTION_DOWN
                i == points.lastIndex && lift -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            layer.onMotionEvent(TransformedMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0), viewToImage))
        }
        stroke(listOf(100f to 100f, 300f to 150f, 500f to 300f, 700f to 500f), lift = true)
        stroke(listOf(100f to 500f, 400f to 300f, 700f to 100f), lift = true)
        // This stroke is left open, and the cancel event that follows drops it, as
        // PaintGlLayerTest shows for a DOWN followed by a cancel.
        stroke(listOf(400f to 100f, 400f to 500f), lift = false)
        handler.dispatchEvent("EditorShowState.CANCELED_LAYER_EVENT")
        handler.dispatchEvent("EditorShowState.TRANSFORMATION")
        // The dispatched events take effect only once the main looper runs, as PaintGlLayerTest
        // asserts for the render request.
        shadowOf(Looper.getMainLooper()).idle()

        // The chunk list is read between lock() and unlock(); also hands the same list to unlock()
        // after the print loop.
        brushSettings.painting.paintChunks.lock().also { chunks ->
            chunks.forEachIndexed { i, chunk ->
                println("chunk $i: ${chunk.points.size} points, finished ${chunk.isFinished}, " +
                    "from ${chunk.points.first().contentToString()} to ${chunk.points.last().contentToString()}")
            }
        }.unlock()

        // Caps how many points a single draw() may stamp; the loop below counts how many frames
        // the painting then needs.
        PaintGlLayer.MAX_POINTS_DRAWN_PER_FRAME = 100
        // Requests the whole 800x600 image with an identity transformation.
        val requested = Requested(Transformation(), MultiRect.obtain(image))
        var frames = 0
        // The layer keeps requesting renders while points are left over, so the loop ends after
        // the frame that reports complete.
        while (layer.isRenderRequested) {
            layer.draw(requested)
            frames++
            println("frame $frames" + if (layer.isIncomplete) ": incomplete" else ": complete")
        }
        println("$frames frames drawn")
    }
}
