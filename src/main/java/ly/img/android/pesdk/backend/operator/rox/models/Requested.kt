package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

/** What one frame is drawn for: the image-to-view transformation and the view region. */
class Requested(val transformation: Transformation, val region: MultiRect)
