package ly.img.android.pesdk.utils

import android.view.MotionEvent
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * A touch event whose position is mapped into image coordinates.
 */
class TransformedMotionEvent(private val event: MotionEvent, private val transformation: Transformation) {
    /** A pointer went down or up, so a stroke starts anew. */
    val isCheckpoint: Boolean
        get() = when (event.actionMasked) {
            // The pointer count changes, so the mean jumps and a stroke starts anew there.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> true
            else -> false
        }

    val actionMasked: Int
        get() = event.actionMasked

    /** The mean of the pointers, mapped into image coordinates, written into out. */
    fun getInterpolatedPosition(out: FloatArray): FloatArray {
        out[0] = 0f
        out[1] = 0f
        for (i in 0 until event.pointerCount) {
            // Mean of all pointers: (0,0) and (10,20) give (5,10) before mapping.
            out[0] += event.getX(i) / event.pointerCount
            out[1] += event.getY(i) / event.pointerCount
        }
        transformation.mapPoints(out)
        return out
    }
}
