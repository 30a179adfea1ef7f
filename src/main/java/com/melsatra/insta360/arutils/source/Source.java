package com.melsatra.insta360.arutils.source;

import android.content.Context;
import android.util.Base64;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

import java.nio.charset.StandardCharsets;

/**
 * Base of the sources: holds the path, the offset text and the lens parameters parsed from it.
 *
 * @param <T> how the source is addressed (a path string for files, Uris and urls)
 */
public abstract class Source<T> implements ISource {

    protected T path;
    /**
     * Context of the app, for content:// and asset paths; may be null for plain files.
     */
    protected Context context;
    protected String offset;
    /**
     * Parsed from offset; null until first asked for.
     */
    protected FishEyeMode textureVO;
    protected boolean offsetFound;

    public Source() {
    }

    public T getPath() {
        return path;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getOffset() {
        return offset;
    }

    @Override
    public boolean hasOffset() {
        if (textureVO == null) {
            getTextureVO();
        }
        return offsetFound;
    }

    /**
     * The new offset is used the next time the lens parameters are asked for.
     */
    @Override
    public void updateOffset(String offset) {
        this.offset = offset;
        this.textureVO = null;
        this.offsetFound = false;
    }

    /**
     * Without metadata a source is flat, unless a lens offset says it is fisheye footage that the
     * renderer stitches into a sphere.
     */
    @Override
    public MODEL_TYPE getModelType() {
        return hasOffset() ? MODEL_TYPE.SPHERICAL_MONO : MODEL_TYPE.NORMAL;
    }

    /**
     * Plain sources carry no metadata of their own.
     */
    @Override
    public String getComment() {
        return null;
    }

    @Override
    public String getProjectionType() {
        return null;
    }

    @Override
    public String getStereoType() {
        return null;
    }

    /**
     * The lens parameters parsed from the offset text, or the defaults when it holds none.
     */
    @Override
    public FishEyeMode getTextureVO() {
        if (textureVO == null) {
            applyOffset(offset);
            if (textureVO == null) {
                textureVO = getDefaultTextureVO();
            } else {
                offsetFound = true;
            }
        }
        return textureVO;
    }

    /**
     * Parses the offset into textureVO (null when it is not valid offset data) and keeps the text
     * that was applied.
     */
    protected void applyOffset(String strOffset) {
        textureVO = FishEyeMode.parse(strOffset);
        if (textureVO != null) {
            offset = strOffset;
        }
    }

    protected FishEyeMode getDefaultTextureVO() {
        return new FishEyeMode();
    }

    /**
     * True for Base64 text that decodes to readable offset text; plain offset text (digits,
     * underscores, dots, signs) is never Base64.
     */
    protected boolean isBase64Data(String data) {
        if (data == null) {
            return false;
        }
        String s = data.trim();
        if (s.isEmpty() || s.length() % 4 != 0 || !s.matches("[A-Za-z0-9+/]+={0,2}") || isOffsetData(s)) {
            return false;
        }
        try {
            String decoded = new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.ISO_8859_1);
            return decoded.matches("[\\x20-\\x7e]+");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    protected boolean isOffsetData(String data) {
        return FishEyeMode.parse(data) != null;
    }
}
