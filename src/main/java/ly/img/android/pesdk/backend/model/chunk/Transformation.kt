package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Matrix

class Transformation : Matrix() {
    companion object {
        /** A transformation that is kept, not taken from a pool. */
        @JvmStatic
        fun permanent() = Transformation()
    }

    /** Maps the four points of src onto those of dst. */
    fun setToCordsMapping(src: FloatArray, dst: FloatArray) {
        // Uses four point pairs, so both arrays need at least eight floats.
        setPolyToPoly(src, 0, dst, 0, 4)
    }
}
