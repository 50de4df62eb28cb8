package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Rect
import android.graphics.RectF

/**
 * A RectF from a small pool: obtain() it and recycle() it when done.
 */
class MultiRect private constructor() : RectF() {
    companion object {
        private const val POOL_SIZE = 10
        private val pool = ArrayList<MultiRect>()

        @JvmStatic
        fun obtain(): MultiRect = synchronized(pool) { pool.removeLastOrNull() }?.apply { setEmpty() } ?: MultiRect()

        @JvmStatic
        fun obtain(rect: Rect): MultiRect = obtain().apply { set(rect) }
    }

    fun recycle() {
        synchronized(pool) {
            // At most ten are kept; others are left to the garbage collector.
            if (pool.size < POOL_SIZE) pool.add(this)
        }
    }

    /** Scales width and height by the factor, keeping left and top. */
    fun scaleSize(factor: Float) {
        // Left 10, width 20 and factor 1.5 give right 40.
        right = left + width() * factor
        bottom = top + height() * factor
    }

    fun obtainRoundOut(): Rect = RectRecycler.obtain(0, 0, 0, 0).also { roundOut(it) }
}
