/*
 * Renders a round brush face in u_color. Each fragment's distance from the texture centre is
 * doubled so that the rim is 1, then passed through smoothstep from u_hardness to 1 to fade colour
 * toward the rim. Noise below one gray step is added before the colour is floored to 255 levels.
 */
package ly.img.android.pesdk.backend.opengl.programs

import androidx.annotation.WorkerThread
import ly.img.android.pesdk.annotations.gl.GlProgramCreate

/**
 * Example with hardness 0.5: at (0.75, 0.5) the doubled distance is 0.5, giving full colour; at 1
 * and beyond it is fully transparent.
 */
@WorkerThread
@GlProgramCreate(
        create = "GlProgramBase_RadialBrushFace",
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
        precision highp float;
        
        uniform vec4 u_color;
        uniform float u_hardness;
        varying highp vec2 v_texCoord;
        
        
        const float gray_steps = 255.0;
        float nrand(vec2 n) {
            return fract(sin(dot(n.xy, vec2(12.9898, 78.233))) * 43758.5453);
        }
        
        void main() {
            float dist = smoothstep(u_hardness, 1.0, distance(v_texCoord, vec2(0.5, 0.5)) * 2.0);
            vec4 color = u_color + vec4(nrand(v_texCoord) / gray_steps);
            gl_FragColor = clamp(floor(color * (1.0 - dist) * gray_steps) / gray_steps, 0.0, 1.0);
        }
    """
)
/**
 * Renders the round brush face that the brush stamps.
 */
class GlProgramBrushRadialBrushFace : GlProgramBase_RadialBrushFace()
