// Stands in for the GPU under Robolectric: GLES20 calls do nothing there, and this shadow answers
// GL_MAX_TEXTURE_SIZE as a common device does. Ids and statuses come from ShadowGLES20.
package ly.img.android.stubs;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class GpuShadowGLES20 extends ShadowGLES20 {
  @Implementation
  protected static void glGetIntegerv(int pname, int[] params, int offset) {
    // Other names leave params untouched, unlike GLES20, which fills them.
    if (pname == GLES20.GL_MAX_TEXTURE_SIZE) {
      params[offset] = 4096;
    }
  }
}
