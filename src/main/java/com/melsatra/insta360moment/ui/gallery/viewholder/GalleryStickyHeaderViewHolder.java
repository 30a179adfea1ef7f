/*
 * Sticky section header holder whose single TextView is bound from the item view in the
 * constructor, so it is ready as soon as the holder exists.
 */
package com.melsatra.insta360moment.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

public class GalleryStickyHeaderViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.gallery_sticky_header_view)
    public TextView mTvHeaderName;

    public GalleryStickyHeaderViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
