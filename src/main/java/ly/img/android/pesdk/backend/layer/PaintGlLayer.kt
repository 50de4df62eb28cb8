/*
 * Draws the brush painting as an OpenGL layer and spreads the work over several frames using a
 * per-frame point budget. In edit mode, touch events add points to the Painting's chunks, and
 * Painting callbacks and setImageRect ask for a new render. onDrawLayer holds the chunk list lock
 * while it draws chunks one by one into chunkBufferTexture and merges each finished chunk into
 * frameBufferTexture, saving lastDrawnChunkIndex and lastDrawnChunkLength as the place to resume.
 * The last or partly drawn chunk stays in chunkBufferTexture and is drawn on screen over the
 * cached frame buffer. glSetup needs a non-empty image rect, so setImageRect must run first.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.opengl.GLES20
import android.view.MotionEvent
import android.widget.Toast
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import ly.img.android.PESDK
import ly.img.android.opengl.EGLLogWrapper
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.brush.R
import ly.img.android.pesdk.backend.brush.drawer.PaintChunkDrawer
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.RelativeContext
import ly.img.android.pesdk.utils.TransformedMotionEvent
import kotlin.math.roundToInt

/**
 * OpenGl can handle a high frame rate but not endless drawing elements, so we use this class and draw the
 * whole history according to the given limit of MAX_POINTS_DRAWN_PER_FRAME.
 * When no more is to draw we render the final image in a frame buffer texture object and only draw the new
 * parts over that.
 */
@Suppress("LeakingThis")
open class PaintGlLayer(stateHandler: StateHandler, private val brushSettings: BrushSettings) :
    GlLayer(stateHandler), Painting.Callback {

    companion object {
        /**
         * Mutable and shared by every instance; onDrawLayer reads it at the start of each frame to
         * refill the budget and to work out how many points were used.
         */
        var MAX_POINTS_DRAWN_PER_FRAME = 5000

        /**
         * Held in the companion, so all instances share one matrix, and each glSetup call
         * overwrites the mapping set by any earlier one.
         */
        private val mapCordsToOpenGlMatrix = Transformation.permanent()

    }
    /**
     * Stays empty until setImageRect copies a rect into it; while it is empty, glSetup refuses to
     * set up.
     */
    private val imageRect = RectRecycler.obtain(0, 0, 0, 0)

    private lateinit var relativeImageContext: RelativeContext
    /**
     * imageRect scaled to the frame buffer size, used to map chunk points into buffer pixels.
     */
    private lateinit var relativeBufferContext: RelativeContext

    private lateinit var shapeDrawProgram: GlProgramShapeDraw

    /**
     * Created and configured in glSetup but not read anywhere in this class.
     */
    private var cacheDrawTexture: GlImageTexture? = null

    private lateinit var frameBufferTexture: GlFrameBufferTexture
    private lateinit var chunkBufferTexture: GlFrameBufferTexture

    private lateinit var imageShape: GlRect
    private lateinit var stageShape: GlShape

    private lateinit var glDrawScissor: GlClearScissor
    private lateinit var glDisplayScissor: GlClearScissor

    private lateinit var paintChunkDrawer: PaintChunkDrawer

    /**
     * How far along the current chunk drawing has got, as returned by the chunk drawer; zero means
     * the chunk has not been started and chunkBufferTexture is recorded fresh.
     */
    private var lastDrawnChunkLength = 0F
    /**
     * Index of the chunk being drawn next; every chunk before it has already been merged into
     * frameBufferTexture.
     */
    private var lastDrawnChunkIndex = 0

    /**
     * When true, the next onDrawLayer empties the cache and redraws from the first chunk; it is
     * set after a chunk is removed or the list shrinks.
     */
    private var clearFrameBuffer = true
    private var pointDrawCountSinceLastCache = 0

    /**
     * Reused buffer for interpolated touch positions, so no array is allocated per event.
     */
    private val pointAllocation = floatArrayOf(0F, 0F)

    protected val painting: Painting get() = brushSettings.painting

    protected var isAvailable = false

    protected var ignoreEvents = false
    /**
     * Becomes true only on a checkpoint event and false again on ACTION_UP, so moves without a
     * preceding checkpoint add no points.
     */
    protected var isValidEventChain = false

    private var firstSaveStateChunkId = 0

    /**
     * Padding that rounds the image width up to a multiple of 8; for a width of 1001 it is 7, and
     * for 1000 it is 0.
     */
    private var imageRectWidthOverhang = 0

    // Remaining point budget for the current frame, counted down by the chunk drawer
    private val limitDrawPoints = intArrayOf(MAX_POINTS_DRAWN_PER_FRAME)

    /**
     * Lazy, so the state model is looked up on first use in onDrawLayer and not during
     * construction.
     */
    private val transformSettings: TransformSettings by lazy {
        this.stateHandler.getStateModel(TransformSettings::class.java)
    }

    init {
        // The chunk list is locked while its size is read; on an empty list the stored id is -1.
        painting.paintChunks.lock()
        firstSaveStateChunkId = painting.paintChunks.size - 1
        painting.paintChunks.unlock()
    }

    @OnEvent("EditorShowState.TRANSFORMATION")
    @MainThread
    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    override fun glSetup(): Boolean {
        // Returning false leaves the layer unset, so no GL objects are created before setImageRect
        // supplies a real size.
        if (imageRect.isEmpty) {
            return false
        }
        // After the GL context is set up again, the cached frame buffer is new, so the whole
        // painting must be drawn again from chunk 0.
        clearFrameBuffer = true
        lastDrawnChunkIndex = 0

        glDrawScissor = GlClearScissor()
        glDisplayScissor = GlClearScissor()

        shapeDrawProgram = GlProgramShapeDraw()
        cacheDrawTexture = GlImageTexture().apply {
            setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }

        imageRectWidthOverhang = imageRect.width().let { it + (8 - it % 8) % 8 } - imageRect.width()

        val ratio = imageRect.width().toFloat() / imageRect.height()
        var frameBufferWidth = imageRect.width()
        var frameBufferHeight = imageRect.height()
        // Shrinks an oversized buffer while keeping the aspect ratio; with maxFrameBufferSize 4096
        // and an 8000x4000 image, the width becomes 4096 and the height becomes 4096 / 2 = 2048,
        // which then passes the height check.
        if (frameBufferWidth > GlTexture.maxFrameBufferSize) {
            frameBufferWidth = GlTexture.maxFrameBufferSize butMax 4096
            frameBufferHeight = (frameBufferWidth / ratio).roundToInt()
        }
        if (frameBufferHeight > GlTexture.maxFrameBufferSize) {
            frameBufferHeight = GlTexture.maxFrameBufferSize butMax 4096
            frameBufferWidth = (frameBufferHeight * ratio).roundToInt()
        }
        // Scales the image rect by the buffer-to-image factor (0.512 in the example above) and
        // rounds outward, so chunk points land in buffer pixels.
        relativeBufferContext = RelativeContext(MultiRect.obtain(imageRect).apply {
            scaleSize(frameBufferWidth.toFloat() / imageRect.width())
        }.let { scaledRect ->
            scaledRect.obtainRoundOut().also {
                scaledRect.recycle()
            }
        })

        frameBufferTexture = GlFrameBufferTexture(frameBufferWidth, frameBufferHeight).apply {
            setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }

        chunkBufferTexture = GlFrameBufferTexture(frameBufferWidth, frameBufferHeight).apply {
            setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }



        // Ratio of the 8-aligned width to the real width (1008 / 1001 for a width of 1001), used
        // as the right-hand texture coordinate so the mapping covers the padded width.
        val xtra = (imageRect.width() + (8 - imageRect.width() % 8) % 8).toFloat() / imageRect.width()

        val rect = floatArrayOf(
            0F, 1F,
            0F, 0F,
            1F, 1F,
            1F, 0F
        ).also {
            GlShape.normalizeToVertexCords(it, 1f, 1f)
        }
        val texture01 = floatArrayOf(
            0F, 0F,
            0F, 1F,
            xtra, 0F,
            xtra, 1F
        )

        // Maps texture space onto normalized vertex coordinates; the chunk drawer uses this matrix
        // for every chunk it draws.
        mapCordsToOpenGlMatrix.setToCordsMapping(texture01, rect)

        paintChunkDrawer = PaintChunkDrawer()

        paintChunkDrawer.setupForGl()


        imageShape = GlRect(false)
        stageShape = GlShape(true)

        // Set only after every lateinit GL object above has been created.
        isAvailable = true
        return true
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        // Pairs with addCallback in onAttachedToUI, so a detached layer no longer gets render
        // requests from the painting.
        painting.removeCallback(this)
        super.onDetachedFromUI(stateHandler)
    }

    @OnEvent("EditorShowState.CANCELED_LAYER_EVENT")
    open fun onTouchEnd() {
        // A canceled gesture drops any chunk still being drawn and goes through the list-changed
        // path, which clears the cache if the list has shrunk.
        if (painting.removeUnfinishedChunk()) {
            paintingChunkListChanged(painting)
        }
    }

    @MainThread
    override fun onMotionEvent(event: TransformedMotionEvent) {
        if (!brushSettings.isInEditMode) {
            return
        }
        // A checkpoint starts a new stroke: any leftover unfinished chunk is removed first, so
        // only one chunk is open at a time.
        if (event.isCheckpoint) {
            if (!hasMemoryToDraw()) {
                // ignoreEvents makes the warning appear once per run of refused strokes, and it is
                // reset as soon as drawing is allowed again.
                if (!ignoreEvents) {
                    Toast.makeText(
                        PESDK.getAppContext(),
                        R.string.pesdk_brush_text_bufferOverflowWarning,
                        Toast.LENGTH_SHORT
                    ).show()
                    ignoreEvents = true
                }
                return
            } else {
                ignoreEvents = false
            }

            painting.removeUnfinishedChunk()
            painting.startPaintChunk(brushSettings.brush)
            isValidEventChain = true
        }
        if (!ignoreEvents && isValidEventChain) {
            // Positions are stored relative to the image rect, so relativeImageContext must
            // already have been set by setImageRect.
            relativeImageContext.toRelative(event.getInterpolatedPosition(pointAllocation)).run {
                painting.addPoint(this)
            }
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                // Ending the stroke closes the chain, so later moves are ignored until the next
                // checkpoint.
                if (painting.finalizePaintChunk()) {
                    paintingChunkFinished()
                }
                isValidEventChain = false
            }
            render()
        }
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }


    @AnyThread
    private fun hasMemoryToDraw(): Boolean {
        return true
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        painting.addCallback(this)
    }


    @MainThread
    override fun setImageRect(rect: Rect) {
        // Both the relative context and the rect are replaced together, so touch mapping and
        // glSetup's size check agree.
        relativeImageContext = RelativeContext(rect)
        imageRect.set(rect)
        render()
    }

    override fun equals(other: Any?): Boolean {
        // Any two instances of the same class count as equal, whatever their brush settings or
        // state.
        return other != null && this.javaClass == other.javaClass
    }

    override fun paintingChunkFinished() {
        render()
    }


    override fun paintingHasChanged(painting: Painting) {
        render()
    }

    override fun paintingChunkCreate(painting: Painting, newChunk: PaintChunk) {
        render()
    }

    override fun paintingChunkDestroy(painting: Painting, removedChunk: PaintChunk) {
        // A removed chunk may already be merged into the cached frame buffer, so the cache must be
        // rebuilt.
        clearFrameBuffer = true
        render()
    }

    override fun paintingChunkListChanged(painting: Painting) {
        painting.paintChunks.also {
            it.lock()
            try {
                // If the list shrank to lastDrawnChunkIndex or fewer (for example an index of 5
                // with a size of 5), merged chunks may be gone, so a full rebuild is requested.
                if (it.size <= lastDrawnChunkIndex) {
                    clearFrameBuffer = true
                }
            } finally {
                it.unlock()
            }
        }
        render()
    }


    /**
     * Draws the current State to the parent layer
     */
    override fun onDrawLayer(requested: Requested) {
        glDrawScissor.enable()
        var drawNotFinished = false
        painting.paintChunks.lock().also {
            try {
                if (clearFrameBuffer) {
                    lastDrawnChunkLength = 0F
                    try {
                        frameBufferTexture.startRecord(true)
                        // On this path the loop leaves a positive index at 0, and butMin 0 guards
                        // the empty-list case, where it.size - 1 is -1.
                        lastDrawnChunkIndex = lastDrawnChunkIndex butMax (it.size - 1)
                        while (lastDrawnChunkIndex > 0) {
                            lastDrawnChunkIndex--
                        }
                        lastDrawnChunkIndex = lastDrawnChunkIndex butMin 0
                        clearFrameBuffer = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        frameBufferTexture.stopRecord()
                    }
                }
                // Each frame starts with a full budget; drawGl counts it down and can take it
                // below zero when it stops partway through a chunk.
                limitDrawPoints[0] = MAX_POINTS_DRAWN_PER_FRAME
                while (true) {
                    if (lastDrawnChunkIndex >= it.size) {
                        break
                    }
                    val chunk = it[lastDrawnChunkIndex]
                    paintChunkDrawer.setChunk(chunk, relativeBufferContext)
                    // A new chunk (length 0) starts a fresh recording; a partly drawn chunk keeps
                    // its earlier content and drawing continues from lastDrawnChunkLength.
                    chunkBufferTexture.startRecord(lastDrawnChunkLength == 0F)
                    lastDrawnChunkLength = paintChunkDrawer.drawGl(
                        mapCordsToOpenGlMatrix,
                        lastDrawnChunkLength,
                        limitDrawPoints
                    )
                    // A chunk is merged into the cache only if it finished within budget and is
                    // not the last one; the last chunk stays in chunkBufferTexture because it may
                    // still get points.
                    if (limitDrawPoints[0] >= 0 && lastDrawnChunkIndex < it.size - 1) {
                        lastDrawnChunkLength = 0F
                        lastDrawnChunkIndex++
                        pointDrawCountSinceLastCache += MAX_POINTS_DRAWN_PER_FRAME - limitDrawPoints[0]
                        chunkBufferTexture.stopRecord()
                        try {
                            frameBufferTexture.startRecord(false)
                            stageShape.enable(paintChunkDrawer.getChunkDrawGlProgram(chunkBufferTexture))
                            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                            stageShape.disable()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            frameBufferTexture.stopRecord()
                        }
                    } else {
                        pointDrawCountSinceLastCache += MAX_POINTS_DRAWN_PER_FRAME - limitDrawPoints[0]
                        chunkBufferTexture.stopRecord()
                        // A negative remainder means the budget ran out partway through a chunk,
                        // so another frame is needed to continue it.
                        drawNotFinished = limitDrawPoints[0] < 0
                        break
                    }
                }
                MultiRect.obtain(imageRect).apply {
                    // Widens the shape by the padding so it matches the 8-aligned texture width
                    // set up in glSetup.
                    right += imageRectWidthOverhang
                }.also { shapeRect ->
                    imageShape.setShape(shapeRect, requested.transformation, requested.region)
                    shapeRect.recycle()
                }
                transformSettings.obtainFitRect(requested.transformation).also { fitRect ->
                    glDisplayScissor.set(fitRect, requested.region)
                    fitRect.recycle()
                }
                glDisplayScissor.enable()
                EGLLogWrapper.readGlError()
                imageShape.enable(shapeDrawProgram)
                shapeDrawProgram.setUniformImage(frameBufferTexture)
                imageShape.draw()
                imageShape.disable()
                // The chunk still in progress, or the last chunk, is not in frameBufferTexture, so
                // it is drawn over it from its own buffer.
                if (lastDrawnChunkLength != 0F) {
                    imageShape.enable(paintChunkDrawer.getChunkDrawGlProgram(chunkBufferTexture))
                    imageShape.draw()
                    imageShape.disable()
                }
                glDisplayScissor.disable()
            } finally {
                it.unlock()
            }
        }
        if (drawNotFinished) {
            // Marks the frame incomplete and asks for another render, so the remaining points are
            // drawn on later frames.
            flagAsIncomplete()
            render()
        }
        glDrawScissor.disable()
    }

}
