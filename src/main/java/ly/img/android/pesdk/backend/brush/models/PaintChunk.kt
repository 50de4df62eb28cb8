package ly.img.android.pesdk.backend.brush.models

/** One stroke: its image-relative points and whether it is finished. */
class PaintChunk(val brush: Brush) {
    /**
     * Each point holds x and y relative to the image.
     */
    val points = ArrayList<FloatArray>()
    var isFinished = false
}
