/*
 * Keeps the painted strokes and tells registered callbacks about each change. A stroke opens with
 * startPaintChunk, gains points through addPoint, and ends with finalizePaintChunk or is dropped
 * by removeUnfinishedChunk. Each list change runs inside withList under the list lock, and
 * callbacks run after the lock is released.
 */
package ly.img.android.pesdk.backend.brush.models

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

/**
 * The strokes painted so far. The list changes only under its lock.
 */
class Painting {
    interface Callback {
        fun paintingChunkFinished()
        fun paintingHasChanged(painting: Painting)
        fun paintingChunkCreate(painting: Painting, newChunk: PaintChunk)
        fun paintingChunkDestroy(painting: Painting, removedChunk: PaintChunk)
        fun paintingChunkListChanged(painting: Painting)
    }

    class PaintChunkList : ArrayList<PaintChunk>() {
        private val listLock = ReentrantLock()

        fun lock(): PaintChunkList {
            listLock.lock()
            return this
        }

        fun unlock() = listLock.unlock()
    }

    val paintChunks = PaintChunkList()

    /**
     * Copy-on-write lets callbacks be added or removed while events are being sent.
     */
    private val callbacks = CopyOnWriteArrayList<Callback>()

    /** The stroke being painted: the last chunk, while it is not finished. */
    private val PaintChunkList.openChunk get() = lastOrNull()?.takeUnless { it.isFinished }

    fun addCallback(callback: Callback) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: Callback) {
        // Removes by identity, so an equal but different callback stays.
        callbacks.removeIf { it === callback }
    }

    fun startPaintChunk(brush: Brush) {
        val chunk = PaintChunk(brush)
        withList { add(chunk) }
        callbacks.forEach { it.paintingChunkCreate(this, chunk) }
    }

    /** Copies x and y of the point into the open chunk. */
    fun addPoint(point: FloatArray) {
        // With no open chunk the point is dropped, yet paintingHasChanged still fires.
        withList { openChunk?.points?.add(point.copyOf(2)) }
        callbacks.forEach { it.paintingHasChanged(this) }
    }

    fun finalizePaintChunk(): Boolean {
        // False when the list is empty or its last chunk is already finished; no callback fires
        // then.
        withList { openChunk?.also { it.isFinished = true } } ?: return false
        callbacks.forEach { it.paintingChunkFinished() }
        return true
    }

    fun removeUnfinishedChunk(): Boolean {
        val chunk = withList { openChunk?.also { remove(it) } } ?: return false
        callbacks.forEach { it.paintingChunkDestroy(this, chunk) }
        return true
    }

    private fun <T> withList(block: PaintChunkList.() -> T): T {
        paintChunks.lock()
        try {
            // The unlock in finally runs even when the block throws.
            return paintChunks.block()
        } finally {
            paintChunks.unlock()
        }
    }
}
