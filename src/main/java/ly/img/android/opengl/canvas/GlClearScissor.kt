package ly.img.android.opengl.canvas

import android.opengl.GLES20
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin

/**
 * A scissor box; until set() gives it a rect, enable() leaves the whole viewport drawable.
 */
class GlClearScissor {
    private var box: IntArray? = null

    /** Keeps the rect's box inside the region, in GL's bottom-up pixels of the region. */
    fun set(rect: MultiRect, region: MultiRect) {
        val left = rect.left butMin region.left
        // Clamped into the region, then raised to at least left, so the width is never negative.
        val right = rect.right butMax region.right butMin left
        val top = rect.top butMin region.top
        val bottom = rect.bottom butMax region.bottom butMin top
        // glScissor takes x and y from the bottom left, so y counts up from region.bottom; region
        // 0..100, rect 10,20 to 50,60 gives (10, 40, 40, 40).
        box = intArrayOf(
            (left - region.left).roundToInt(),
            (region.bottom - bottom).roundToInt(),
            (right - left).roundToInt(),
            (bottom - top).roundToInt()
        )
    }

    fun enable() {
        // Without a box, scissoring is switched off rather than keeping an earlier box.
        val box = box ?: return disable()
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        GLES20.glScissor(box[0], box[1], box[2], box[3])
    }

    fun disable() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
    }
}
