/*
 * Draws a texture over a shape: the annotation carries the same vertex and fragment sources that
 * GlProgramBase_ShapeDraw passes to GlProgram, and this class adds nothing to that base.
 */
package ly.img.android.opengl.programs

import androidx.annotation.WorkerThread
import ly.img.android.pesdk.annotations.gl.GlProgramCreate

/**
 * #INPUT_TYPE is turned into sampler2D by GlFragmentShader before compiling.
 */
@WorkerThread
@GlProgramCreate(
        create = "GlProgramBase_ShapeDraw",
        vertexShaderCode = """
        attribute vec4 a_position;
        attribute vec4 a_texCoord;
        
        varying highp vec2 v_texCoord;
        
        void main() {
            gl_Position = a_position;
            v_texCoord = a_texCoord.xy;
        }
    """,
        fragmentShaderCode = """
        precision mediump float;
        
        varying mediump vec2 v_texCoord;
        uniform mediump #INPUT_TYPE u_image;
        
        void main() {
            gl_FragColor = texture2D(u_image, v_texCoord);
        }
    """
)
/**
 * Draws a texture over a shape.
 */
class GlProgramShapeDraw : GlProgramBase_ShapeDraw()
