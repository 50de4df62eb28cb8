package ly.img.android.pesdk.backend.layer.base

import android.graphics.Rect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * A layer that the renderer draws with GL. render() asks it for a frame; the renderer then calls
 * draw() on the GL thread.
 */
abstract class GlLayer(protected val stateHandler: StateHandler) {
    /**
     * Volatile: set from any thread by render(), cleared on the GL thread in draw().
     */
    @Volatile
    var isRenderRequested = false
        private set

    /** The frame being drawn is incomplete; another follows. */
    @Volatile
    var isIncomplete = false
        private set

    private var isSetup = false

    fun render() {
        isRenderRequested = true
    }

    fun flagAsIncomplete() {
        isIncomplete = true
    }

    fun draw(requested: Requested) {
        // Cleared before drawing, so a render() during onDrawLayer() asks for another frame.
        isRenderRequested = false
        isIncomplete = false
        if (!isSetup) {
            // Retried on each draw until glSetup() returns true.
            isSetup = glSetup()
        }
        if (isSetup) {
            onDrawLayer(requested)
        }
    }

    /** Creates the GL resources; false when the layer can not be set up yet. */
    abstract fun glSetup(): Boolean

    abstract fun onDrawLayer(requested: Requested)

    abstract fun onMotionEvent(event: TransformedMotionEvent)

    abstract fun isRelativeToCrop(): Boolean

    abstract fun setImageRect(rect: Rect)

    open fun onAttachedToUI(stateHandler: StateHandler) {
        stateHandler.registerSettingsEventListener(this)
    }

    open fun onDetachedFromUI(stateHandler: StateHandler) {
        stateHandler.unregisterSettingsEventListener(this)
    }

    open fun onWorldTransformationChanged(showState: EditorShowState) {
        render()
    }
}
