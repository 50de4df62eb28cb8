/*
 * Stamps a single brush dab, either onto an Android Canvas from a lazily built radial-gradient
 * bitmap, or through OpenGL from a framebuffer texture rendered once by a brush-face shader
 * program. All pixel sizes come from the brush's relative radius, converted by the
 * RelativeContext. Both paths share the per-stamp alpha computed in init, which gets smaller as
 * the radius grows relative to the step size. setupForGlIfNeeded must run before
 * getBrushGlProgram, or that call throws.
 */
package ly.img.android.pesdk.backend.brush.drawer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.opengl.GLES20
import androidx.annotation.WorkerThread
import kotlin.math.ceil
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.opengl.programs.GlProgramBrushDraw
import ly.img.android.pesdk.backend.opengl.programs.GlProgramBrushRadialBrushFace
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.RelativeContext
import ly.img.android.pesdk.utils.UnusedBitmapPool

/**
 * This handles all things which draw a brush
 */
class BrushDrawer(
        private val brush: Brush,
        private val relativeContext: RelativeContext) {
    /**
     * Both offsets equal the radius in pixels, so subtracting them from a point puts the centre of
     * the diameter-sized bitmap on that point.
     */
    private val xAbsoluteOffset = relativeContext.toAbsoluteSize(brush.radius)
    private val yAbsoluteOffset = relativeContext.toAbsoluteSize(brush.radius)
    private val stepAlpha: Int
    private var needGlSetup = true

    /** Lazily created bitmap of the brush face. */
    private val brushBitmap: Bitmap by lazy { createRadialBrushFaceBitmap() }

    private var brushTexture: GlTexture? = null
    private var glProgramBrushDraw: GlProgramBrushDraw? = null

    /** The paint which would be used to draw */
    private val brushPaint: Paint

    init {
        // Example: radius 0.1, stepSize 0.02, hardness 0.5 give 1 + 0.1 / 0.04 * 0.5 = 2.25. A
        // hardness of 1 always gives 1. stepSize first passes through butMin with the relative
        // size of one pixel.
        val maxAllowednessForStepSize = 1.0 + (brush.radius / (brush.stepSize.butMin(relativeContext.toRelativeSize(1.0)) * 2.0) * (1.0 - brush.hardness))

        // Continuing the example, ceil(255 / 2.25) = 114. A factor of 1 keeps the full 255.
        stepAlpha = ceil(255 / maxAllowednessForStepSize).toInt()
        brushPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            alpha = stepAlpha
        }
    }

    @WorkerThread
    fun getBrushGlProgram(): GlProgram =
            glProgramBrushDraw?.apply {
                use()
                setUniformImage(brushTexture)
                setUniformStepAlpha(stepAlpha / 255f)
                setUniformBrushSize(relativeContext.toAbsoluteSize(brush.radius * 2).toFloat())
            }
                    ?: throw RuntimeException("Call setupForGlIfNeeded()")


    fun setupForGlIfNeeded() {
        if (needGlSetup) {
            // The flag is cleared before the texture is built, so setup is not retried even if
            // rendering the face fails.
            needGlSetup = false
            brushTexture = GlFrameBufferTexture().apply {
                setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
                createRadialBrushFaceGl(this)
            }
            glProgramBrushDraw = GlProgramBrushDraw()
        }
    }

    /**
     * Renders the brush face into the given texture.
     *
     * The face size is limited to a maximum of 4096px.
     */
    private fun createRadialBrushFaceGl(texture: GlFrameBufferTexture) {
        // The GL face is one radius wide, passed through butMax 4096. The bitmap face is two radii
        // wide.
        val brushSize = relativeContext.toAbsoluteSize(brush.radius).toFloat().butMax(4096f)
        val program = GlProgramBrushRadialBrushFace()

        val width = brushSize.roundToInt()
        val height = brushSize.roundToInt()
        texture.changeSize(width, height)
        try {
            texture.startRecord(true, Color.TRANSPARENT)
            program.use()
            program.setUniformHardness(brush.hardness.toFloat())
            program.setUniformColor(1f, 1f, 1f, 1f)
            program.blitToViewPort()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on success and on failure, so recording into the texture is always ended.
            texture.stopRecord()
        }
    }

    /**
     * Creates a bitmap of the brush face, limited to a maximum radius of 2048px.
     */
    private fun createRadialBrushFaceBitmap(): Bitmap {
        val brushSize = relativeContext.toAbsoluteSize(brush.radius).toFloat().butMax(2048f)

        // The side is the diameter. For example, a radius of 300px gives a 600x600 bitmap.
        val bitmap = UnusedBitmapPool.get().createBitmap(
                (brushSize * 2.0).roundToInt(),
                (brushSize * 2.0).roundToInt(),
                Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)

        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true

        // draw our radial gradient
        paint.shader = RadialGradient(brushSize, brushSize, brushSize, intArrayOf(Color.WHITE, 0x00FFFFFF),
                floatArrayOf(brush.hardness.toFloat(), 1f), Shader.TileMode.CLAMP)

        canvas.drawCircle(brushSize, brushSize, brushSize, paint)
        return bitmap
    }

    /**
     * Maps the coordinates to absolute pixel values and draws
     * the brush bitmap at that position to the canvas.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    internal fun draw(canvas: Canvas?, x: Double, y: Double) {
        // A null canvas draws nothing. The subtracted offsets turn the point into the bitmap's
        // top-left corner.
        canvas?.drawBitmap(brushBitmap,
                (relativeContext.toAbsoluteX(x) - xAbsoluteOffset).toFloat(),
                (relativeContext.toAbsoluteY(y) - yAbsoluteOffset).toFloat(), brushPaint)
    }

    /**
     * Grows the rectangle by one pixel plus the radius offset on the left and top, and on the
     * right and bottom by one pixel plus the absolute X or Y of the diameter minus that offset.
     */
    internal fun correctBounds(bounds: RectF) {
        bounds.set(
                (bounds.left - 1.0 - xAbsoluteOffset).toFloat(),
                (bounds.top - 1.0 - yAbsoluteOffset).toFloat(),
                (bounds.right + 1.0 + (relativeContext.toAbsoluteX(brush.radius * 2) - xAbsoluteOffset)).toFloat(),
                (bounds.bottom + 1.0 + (relativeContext.toAbsoluteY(brush.radius * 2) - yAbsoluteOffset)).toFloat())
    }
}
