/*
 * Wraps a program that samples u_image at the interpolated texture coordinate, so a texture is
 * drawn over whatever shape is enabled. The uniform location is looked up lazily and forgotten
 * whenever the program relinks.
 */
package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

@SuppressWarnings("unused")
public abstract class GlProgramBase_ShapeDraw extends GlProgram {
  /**
   * -1 marks a location not yet looked up for the current link.
   */
  private int u_image_handle = -1;

  public void setUniformImage(GlTexture u_image) {
    if (u_image_handle == -1) {
      // Needs the program linked, so use() must have run first.
      u_image_handle = getUniform("u_image");
    }
    // The image always goes on texture unit 0.
    u_image.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }


  @Override
  public void onHandlesInvalid() {
    // A relink can move the location, so the next setUniformImage looks it up again.
    u_image_handle = -1;
  }

  /**
   * Draws the texture over the shape.
   */
  public GlProgramBase_ShapeDraw() {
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
        "void main() {\n" +
        "    gl_FragColor = texture2D(u_image, v_texCoord);\n" +
        "}"));
  }
}
