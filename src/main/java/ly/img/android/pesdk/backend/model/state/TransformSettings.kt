package ly.img.android.pesdk.backend.model.state

import android.graphics.RectF
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * Rects from obtainFitRect() come from the MultiRect pool; the caller recycles them.
 */
class TransformSettings {
    /** The image's crop rect, set by the editor. */
    val cropRect = RectF()

    /** A new MultiRect of the crop rect mapped by the transformation. */
    fun obtainFitRect(transformation: Transformation): MultiRect =
        MultiRect.obtain().also { transformation.mapRect(it, cropRect) }
}
