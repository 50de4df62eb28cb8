/*
 * Holds the painting, an edit-mode flag and the current brush, black by default with radius 0.05,
 * step 0.01 and hardness 0.5.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.Painting

class BrushSettings {
    val painting = Painting()
    var isInEditMode = false
    var brush = Brush(0.05, 0.01, 0.5, Color.BLACK)
}
