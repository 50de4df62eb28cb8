package ly.img.android.pesdk.utils

import android.graphics.Rect
import kotlin.math.min

/**
 * Converts between absolute pixels and values relative to a rect: x of its width, y of its
 * height, sizes of its shorter side.
 */
class RelativeContext(rect: Rect) {
    private val left = rect.left.toDouble()
    private val top = rect.top.toDouble()
    private val width = rect.width().toDouble()
    private val height = rect.height().toDouble()
    /**
     * Sizes use the shorter side: 0.05 on 200x100 gives 5 pixels.
     */
    private val shortSide = min(width, height)

    /** Makes the absolute point relative to the rect's left/top, in place. */
    fun toRelative(point: FloatArray): FloatArray {
        // Zero width or height gives infinite or NaN values.
        point[0] = ((point[0] - left) / width).toFloat()
        point[1] = ((point[1] - top) / height).toFloat()
        return point
    }

    fun toAbsoluteX(x: Double) = x * width

    fun toAbsoluteY(y: Double) = y * height

    fun toAbsoluteSize(size: Double) = size * shortSide

    fun toRelativeSize(size: Double) = size / shortSide
}
