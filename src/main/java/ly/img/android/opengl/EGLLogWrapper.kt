package ly.img.android.opengl

import android.opengl.GLES20
import android.util.Log

object EGLLogWrapper {
    /** Reads every pending GL error and logs it. */
    @JvmStatic
    fun readGlError() {
        var error = GLES20.glGetError()
        // GL can hold several error flags, so this loops until GL_NO_ERROR to clear them all.
        while (error != GLES20.GL_NO_ERROR) {
            Log.e("EGLLogWrapper", "GL error 0x" + Integer.toHexString(error))
            error = GLES20.glGetError()
        }
    }
}
