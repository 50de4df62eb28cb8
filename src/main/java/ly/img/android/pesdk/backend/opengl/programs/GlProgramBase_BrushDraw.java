/*
 * Draws brush stamps as GL points. The vertex shader places each point at a_position.xy and sizes
 * it by u_brushSize. The fragment shader samples u_image across the point square through
 * gl_PointCoord and scales the sample by u_stepAlpha. Each setter looks up its uniform handle only
 * the first time it is called. onHandlesInvalid clears the cached handles so the next setter looks
 * them up again.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

@SuppressWarnings("unused")
public abstract class GlProgramBase_BrushDraw extends GlProgram {
  private int u_image_handle = -1;

  /**
   * Looks up the uniform handle once and keeps it until onHandlesInvalid resets it to -1. The
   * brush texture always uses texture unit 0.
   */
  public void setUniformImage(GlTexture u_image) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    u_image.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  private int u_stepAlpha_handle = -1;

  /**
   * u_stepAlpha scales all four channels, not only alpha. For example, 0.25 turns a texel
   * (1,1,1,1) into (0.25,0.25,0.25,0.25).
   */
  public void setUniformStepAlpha(float u_stepAlpha) {
    if (u_stepAlpha_handle == -1) {
      u_stepAlpha_handle = getUniform("u_stepAlpha");
    }
    GLES20.glUniform1f(u_stepAlpha_handle, u_stepAlpha);
  }

  private int u_brushSize_handle = -1;

  /**
   * The value becomes gl_PointSize, so it is the stamp's width and height in pixels. The texture
   * is stretched over that square.
   */
  public void setUniformBrushSize(float u_brushSize) {
    if (u_brushSize_handle == -1) {
      u_brushSize_handle = getUniform("u_brushSize");
    }
    GLES20.glUniform1f(u_brushSize_handle, u_brushSize);
  }


  /**
   * A value of -1 marks a handle as not yet looked up. Resetting all three makes each setter call
   * getUniform again after the program's handles become invalid.
   */
  @Override
  public void onHandlesInvalid() {
    u_image_handle = -1;
    u_stepAlpha_handle = -1;
    u_brushSize_handle = -1;
  }

  public GlProgramBase_BrushDraw() {
    // a_position's z and w are discarded: depth is fixed at 0 and w at 1.
    super(new GlVertexShader("uniform float u_brushSize;\n" +
        "attribute vec4 a_position;\n" +
        "\n" +
        "void main() {\n" +
        "    gl_Position = vec4(a_position.xy, 0.0, 1.0);\n" +
        "    gl_PointSize = u_brushSize;\n" +
        "}"), new GlFragmentShader("precision mediump float;\n" +
        "\n" +
        "uniform mediump #INPUT_TYPE u_image;\n" +
        "uniform float u_stepAlpha;\n" +
        "\n" +
        "const float EPSILON = 0.0000001;\n" +
        "\n" +
        "void main() {\n" +
        "    vec4 faceColor = texture2D(u_image, gl_PointCoord);\n" +
        "    gl_FragColor = faceColor * u_stepAlpha;\n" +
        "}"));
  }
}
