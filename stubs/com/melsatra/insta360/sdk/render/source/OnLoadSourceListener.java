// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). Told when a source has been loaded, or could not be.
package com.melsatra.insta360.sdk.render.source;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;

public interface OnLoadSourceListener {
    void loadSourceFinish(ISource source);

    void loadSourceError(SourceException e);
}
