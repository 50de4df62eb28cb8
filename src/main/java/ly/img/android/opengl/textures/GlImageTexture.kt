package ly.img.android.opengl.textures

/** A texture that holds an image. */
class GlImageTexture : GlTexture()
