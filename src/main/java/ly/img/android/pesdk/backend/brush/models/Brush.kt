package ly.img.android.pesdk.backend.brush.models

/**
 * Radius and step size are relative sizes; hardness runs from 0 (soft) to 1.
 */
data class Brush(val radius: Double, val stepSize: Double, val hardness: Double, val color: Int)
