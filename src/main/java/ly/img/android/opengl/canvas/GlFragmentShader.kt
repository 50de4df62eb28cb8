package ly.img.android.opengl.canvas

/** Source of a fragment shader; `#INPUT_TYPE` becomes sampler2D. */
class GlFragmentShader(code: String) {
    /**
     * Replaced once here, so the shader gets a plain 2D sampler.
     */
    val code = code.replace("#INPUT_TYPE", "sampler2D")
}
