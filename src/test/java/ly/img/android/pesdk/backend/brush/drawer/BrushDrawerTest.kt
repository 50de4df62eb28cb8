/*
 * Checks under Robolectric how BrushDrawer stamps a brush onto a 200x200 bitmap and how it widens
 * a bounds rect. The drawer is built once, with a relative context the same size as the bitmap.
 */
package ly.img.android.pesdk.backend.brush.drawer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.utils.RelativeContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrushDrawerTest {
    private val drawer = BrushDrawer(Brush(0.1, 0.01, 0.5, Color.BLACK), RelativeContext(Rect(0, 0, 200, 200)))

    @Test
    fun brushIsStampedOnACanvas() {
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // The relative point 0.5, 0.5 lands on pixel 100,100 of the 200 px square.
        drawer.draw(Canvas(bitmap), 0.5, 0.5)

        // The stamp centre is only partly opaque (alpha 73), and 22 px to the right or above it
        // nothing has been drawn.
        assertEquals(73, Color.alpha(bitmap.getPixel(100, 100)))
        assertEquals(0, Color.alpha(bitmap.getPixel(122, 100)))
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 78)))
    }

    @Test
    fun boundsGrowByTheBrushExtentAndOnePixel() {
        val bounds = RectF(50f, 50f, 60f, 60f)
        drawer.correctBounds(bounds)
        // Each side moves out by 21 px, which the test name splits into the brush extent plus one
        // pixel.
        assertEquals(RectF(29f, 29f, 81f, 81f), bounds)
    }
}
