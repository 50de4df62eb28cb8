/*
 * Gives one shared pool whose createBitmap always allocates a new Bitmap through
 * Bitmap.createBitmap and reuses nothing.
 */
package ly.img.android.pesdk.utils

import android.graphics.Bitmap

class UnusedBitmapPool {
    companion object {
        private val instance = UnusedBitmapPool()

        @JvmStatic
        fun get() = instance
    }

    fun createBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap = Bitmap.createBitmap(width, height, config)
}
