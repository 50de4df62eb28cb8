/*
 * Draws a chunk's texture multiplied component-wise by u_color, which PaintChunkDrawer fills with
 * the brush colour, so the stamped shape keeps its alpha while taking the brush's tint.
 */
package ly.img.android.pesdk.backend.opengl.programs

import androidx.annotation.WorkerThread
import ly.img.android.pesdk.annotations.gl.GlProgramCreate

/**
 * Example: a texel (1, 1, 1, 0.5) with u_color (1, 0, 0, 1) gives (1, 0, 0, 0.5).
 */
@WorkerThread
@GlProgramCreate(
        create = "GlProgramBase_ChunkDraw",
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
        
        uniform vec4 u_color;
        
        void main() {
            gl_FragColor = texture2D(u_image, v_texCoord) * u_color;
        }
    """
)
/**
 * Draws a chunk's buffer tinted with the brush colour.
 */
class GlProgramChunkDraw : GlProgramBase_ChunkDraw()
