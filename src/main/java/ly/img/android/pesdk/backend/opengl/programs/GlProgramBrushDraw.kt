/*
 * Draws brush dabs as GL point sprites, each vertex becoming a point u_brushSize pixels wide and
 * textured from u_image across that point.
 */
package ly.img.android.pesdk.backend.opengl.programs

import androidx.annotation.WorkerThread
import ly.img.android.pesdk.annotations.gl.GlProgramCreate

/**
 * The fragment shader multiplies the whole texel by u_stepAlpha, scaling color and alpha together,
 * so 0.5 turns (1,0,0,1) into (0.5,0,0,0.5).
 */
@WorkerThread
@GlProgramCreate(
        create = "GlProgramBase_BrushDraw",
        vertexShaderCode = """
        uniform float u_brushSize;
        attribute vec4 a_position;
        
        void main() {
            gl_Position = vec4(a_position.xy, 0.0, 1.0);
            gl_PointSize = u_brushSize;
        }
    """,
        fragmentShaderCode = """
        precision mediump float;
        
        uniform mediump #INPUT_TYPE u_image;
        uniform float u_stepAlpha;
        
        const float EPSILON = 0.0000001;
        
        void main() {
            vec4 faceColor = texture2D(u_image, gl_PointCoord);
            gl_FragColor = faceColor * u_stepAlpha;
        }
    """
)
class GlProgramBrushDraw : GlProgramBase_BrushDraw()
