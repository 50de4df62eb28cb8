/*
 * Fills a quad with a round, soft-edged dot of color. The fragment shader turns v_texCoord into a
 * distance from the centre: 0 at the centre, 1 at the edge of the inscribed circle. smoothstep
 * from u_hardness to 1 gives the falloff. Faint noise is added to the color, the color is scaled
 * by the falloff, then snapped to 255 levels and clamped to 0..1. The setters cache their handles
 * until onHandlesInvalid clears them.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import androidx.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;

@SuppressWarnings("unused")
public abstract class GlProgramBase_RadialBrushFace extends GlProgram {
  private int u_color_handle = -1;

  public void setUniformColor(float u_colorX, float u_colorY, float u_colorZ, float u_colorW) {
    if (u_color_handle == -1) {
      u_color_handle = getUniform("u_color");
    }
    GLES20.glUniform4f(u_color_handle, u_colorX, u_colorY, u_colorZ, u_colorW);
  }

  public void setUniformColor(@Size(value = 4) float[] u_color) {
    if (u_color_handle == -1) {
      u_color_handle = getUniform("u_color");
    }
    GLES20.glUniform4fv(u_color_handle, 1, u_color, 0);
  }

  private int u_hardness_handle = -1;

  /**
   * With hardness 0.5, texCoord (0.75,0.5) has distance 0.25*2=0.5, so dist=0 and the color is
   * full. At (1.0,0.5) the distance is 1, so dist=1 and the output is 0. Corners lie beyond 1 and
   * are clamped to 0 as well.
   */
  public void setUniformHardness(float u_hardness) {
    if (u_hardness_handle == -1) {
      u_hardness_handle = getUniform("u_hardness");
    }
    GLES20.glUniform1f(u_hardness_handle, u_hardness);
  }


  @Override
  public void onHandlesInvalid() {
    u_color_handle = -1;
    u_hardness_handle = -1;
  }

  public GlProgramBase_RadialBrushFace() {
    // nrand returns a fract value in [0,1). After dividing by 255, it adds less than one level to
    // each channel before floor. The floor then snaps each channel down to a multiple of 1/255;
    // for example, 0.5 becomes 127/255.
    super(new GlVertexShader("attribute vec4 a_position;\n" +
        "attribute vec4 a_texCoord;\n" +
        "\n" +
        "varying highp vec2 v_texCoord;\n" +
        "\n" +
        "void main() {\n" +
        "    gl_Position = a_position;\n" +
        "    v_texCoord = a_texCoord.xy;\n" +
        "}"), new GlFragmentShader("precision highp float;\n" +
        "\n" +
        "uniform vec4 u_color;\n" +
        "uniform float u_hardness;\n" +
        "varying highp vec2 v_texCoord;\n" +
        "\n" +
        "\n" +
        "const float gray_steps = 255.0;\n" +
        "float nrand(vec2 n) {\n" +
        "    return fract(sin(dot(n.xy, vec2(12.9898, 78.233))) * 43758.5453);\n" +
        "}\n" +
        "\n" +
        "void main() {\n" +
        "    float dist = smoothstep(u_hardness, 1.0, distance(v_texCoord, vec2(0.5, 0.5)) * 2.0);\n" +
        "    vec4 color = u_color + vec4(nrand(v_texCoord) / gray_steps);\n" +
        "    gl_FragColor = clamp(floor(color * (1.0 - dist) * gray_steps) / gray_steps, 0.0, 1.0);\n" +
        "}"));
  }
}
