package ly.img.android.opengl.canvas

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * A rectangle shape, with texture (0,0) at its top left.
 */
class GlRect(isStatic: Boolean) : GlShape(isStatic) {
    init {
        // Texture y runs opposite to the default, so texture (0,0) lands on the rect's top left
        // vertex.
        floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f).copyInto(textureCords)
    }

    /** Places the rect, mapped by the transformation, inside the region. */
    fun setShape(rect: MultiRect, transformation: Transformation, region: MultiRect) {
        floatArrayOf(
            rect.left, rect.bottom,
            rect.left, rect.top,
            rect.right, rect.bottom,
            rect.right, rect.top
        ).also {
            transformation.mapPoints(it)
            // Makes the points relative to the region's top left, so the region fills the
            // viewport.
            for (i in it.indices step 2) {
                it[i] -= region.left
                it[i + 1] -= region.top
            }
            normalizeToVertexCords(it, region.width(), region.height())
        }.copyInto(vertices)
        // Uploaded on the next enable().
        hasChanged = true
    }
}
