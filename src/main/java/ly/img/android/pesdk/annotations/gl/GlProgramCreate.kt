package ly.img.android.pesdk.annotations.gl

/**
 * Describes the GlProgramBase_ class generated from the given shaders.
 */
@Target(AnnotationTarget.CLASS)
annotation class GlProgramCreate(val create: String, val vertexShaderCode: String, val fragmentShaderCode: String)
