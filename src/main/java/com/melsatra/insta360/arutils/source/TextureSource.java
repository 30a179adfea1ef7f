package com.melsatra.insta360.arutils.source;

/**
 * A GL texture filled by someone else (a camera preview or a decoder). An external OES texture is
 * a running stream; a 2D texture holds a still picture.
 */
public class TextureSource extends Source<String> {

    /**
     * GLES11Ext.GL_TEXTURE_EXTERNAL_OES
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    private final int textureID;
    private final int textureTarget;
    private int width;
    private int height;

    public TextureSource(int textureID, int textureTarget) {
        this.textureID = textureID;
        this.textureTarget = textureTarget;
        this.path = "texture://" + textureID;
    }

    public int getTextureID() {
        return textureID;
    }

    public int getTextureTarget() {
        return textureTarget;
    }

    /**
     * The producer tells the frame size once it knows it.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public SOURCE_TYPE getType() {
        return textureTarget == GL_TEXTURE_EXTERNAL_OES ? SOURCE_TYPE.LIVE_STREAM : SOURCE_TYPE.IMAGE;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
