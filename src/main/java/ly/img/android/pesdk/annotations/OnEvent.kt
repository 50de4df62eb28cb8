package ly.img.android.pesdk.annotations

/**
 * Marks a function that an event accessor calls for the named state events.
 */
@Target(AnnotationTarget.FUNCTION)
annotation class OnEvent(vararg val value: String)
