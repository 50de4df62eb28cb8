package ly.img.android.opengl.canvas

import android.opengl.GLES20

/**
 * A shader program, created, compiled and linked on its first use on the GL thread.
 */
abstract class GlProgram(private val vertexShader: GlVertexShader, private val fragmentShader: GlFragmentShader) {
    private var programHandle = 0

    private val viewPortShape by lazy { GlShape(true) }

    /** Called once the program is (re)linked, so cached handles must be fetched again. */
    abstract fun onHandlesInvalid()

    fun use() {
        // Zero means not built yet; building needs a current GL context.
        if (programHandle == 0) {
            programHandle = GLES20.glCreateProgram()
            GLES20.glAttachShader(programHandle, compileShader(GLES20.GL_VERTEX_SHADER, vertexShader.code))
            GLES20.glAttachShader(programHandle, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader.code))
            GLES20.glLinkProgram(programHandle)
            val status = IntArray(1)
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, status, 0)
            if (status[0] != GLES20.GL_TRUE) {
                throw RuntimeException("GlProgram link failed: " + GLES20.glGetProgramInfoLog(programHandle))
            }
            // Locations belong to the linked program, so subclasses drop cached ones before any
            // uniform is set.
            onHandlesInvalid()
        }
        GLES20.glUseProgram(programHandle)
    }

    /**
     * -1 when the name is not an active uniform; valid only after use() has linked.
     */
    fun getUniform(name: String) = GLES20.glGetUniformLocation(programHandle, name)

    fun getAttribute(name: String) = GLES20.glGetAttribLocation(programHandle, name)

    /** Draws this program over the whole viewport. */
    fun blitToViewPort() {
        // enable() calls use(), so this also builds a program not yet linked.
        viewPortShape.enable(this)
        viewPortShape.draw()
        viewPortShape.disable()
    }

    private fun compileShader(type: Int, code: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, code)
        GLES20.glCompileShader(shader)
        return shader
    }
}
