/*
 * Draws a textured quad tinted by a color. The vertex shader passes a_position through unchanged
 * and forwards a_texCoord.xy. The fragment shader multiplies the texel by u_color, one channel at
 * a time. Both color setters and the image setter cache their uniform handles. onHandlesInvalid
 * clears those handles so they are looked up again.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import androidx.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

@SuppressWarnings("unused")
public abstract class GlProgramBase_ChunkDraw extends GlProgram {
  private int u_color_handle = -1;

  /**
   * The tint is a per-channel product. For example, color (1,0,0,0.5) on texel (0.8,0.6,0.4,1)
   * gives (0.8,0,0,0.5).
   */
  public void setUniformColor(float u_colorX, float u_colorY, float u_colorZ, float u_colorW) {
    if (u_color_handle == -1) {
      u_color_handle = getUniform("u_color");
    }
    GLES20.glUniform4f(u_color_handle, u_colorX, u_colorY, u_colorZ, u_colorW);
  }

  /**
   * Reads four floats starting at index 0 as one vec4. This overload shares its cached handle with
   * the four-float overload.
   */
  public void setUniformColor(@Size(value = 4) float[] u_color) {
    if (u_color_handle == -1) {
      u_color_handle = getUniform("u_color");
    }
    GLES20.glUniform4fv(u_color_handle, 1, u_color, 0);
  }

  private int u_image_handle = -1;

  public void setUniformImage(GlTexture u_image) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    // The image is always bound to texture unit 0.
    u_image.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }


  @Override
  public void onHandlesInvalid() {
    u_color_handle = -1;
    u_image_handle = -1;
  }

  public GlProgramBase_ChunkDraw() {
    super(new GlVertexShader("attribute vec4 a_position;\n" +
        "attribute vec4 a_texCoord;\n" +
        "\n" +
        "varying highp vec2 v_texCoord;\n" +
        "\n" +
        "void main() {\n" +
        "    gl_Position = a_position;\n" +
        "    v_texCoord = a_texCoord.xy;\n" +
        "}"), new GlFragmentShader("precision mediump float;\n" +
        "\n" +
        "varying mediump vec2 v_texCoord;\n" +
        "uniform mediump #INPUT_TYPE u_image;\n" +
        "\n" +
        "uniform vec4 u_color;\n" +
        "\n" +
        "void main() {\n" +
        "    gl_FragColor = texture2D(u_image, v_texCoord) * u_color;\n" +
        "}"));
  }
}
