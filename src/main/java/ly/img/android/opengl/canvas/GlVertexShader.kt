package ly.img.android.opengl.canvas

/** Source of a vertex shader. */
class GlVertexShader(val code: String)
