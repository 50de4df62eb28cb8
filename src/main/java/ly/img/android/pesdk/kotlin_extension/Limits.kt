package ly.img.android.pesdk.kotlin_extension

import kotlin.math.max
import kotlin.math.min

/** The value, but at most [maximum]. */
infix fun Int.butMax(maximum: Int) = min(this, maximum)
/**
 * Chains read left to right: a butMax b butMin c caps at b, then raises to c.
 */
infix fun Float.butMax(maximum: Float) = min(this, maximum)
infix fun Double.butMax(maximum: Double) = min(this, maximum)

/** The value, but at least [minimum]. */
infix fun Int.butMin(minimum: Int) = max(this, minimum)
infix fun Float.butMin(minimum: Float) = max(this, minimum)
infix fun Double.butMin(minimum: Double) = max(this, minimum)
