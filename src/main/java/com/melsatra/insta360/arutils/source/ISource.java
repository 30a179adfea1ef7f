package com.melsatra.insta360.arutils.source;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

/**
 * A media source the renderer and the work models read: its kind, layout, lens offset and size.
 */
public interface ISource {

    SOURCE_TYPE getType();

    MODEL_TYPE getModelType();

    /**
     * True when a valid lens offset is known for the source (given, or read from the file).
     */
    boolean hasOffset();

    String getOffset();

    /**
     * Replaces the offset; a null or empty one makes the source read its own again.
     */
    void updateOffset(String offset);

    /**
     * Lens parameters for the renderer; the default (plain texture) when no offset is known.
     */
    FishEyeMode getTextureVO();

    String getComment();

    int getWidth();

    int getHeight();

    String getProjectionType();

    String getStereoType();
}
