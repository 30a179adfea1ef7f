/*
 * Recycler row holder for a non-panoramic gallery item that binds its layout, thumbnail, duration,
 * size and selection views in the constructor and keeps them as public fields.
 */
package com.melsatra.insta360moment.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

public class GalleryWorkUnPanoViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.gallery_item_unpano_layout)
    public FrameLayout mLayout;

    @Bind(R.id.gallery_item_unpano_content)
    public ImageView mContent;

    @Bind(R.id.gallery_item_unpano_duration)
    public TextView mDuration;

    @Bind(R.id.gallery_item_unpano_size)
    public TextView mSize;

    @Bind(R.id.gallery_item_unpano_select)
    public ImageView mSelect;

    public View mItemView;

    public GalleryWorkUnPanoViewHolder(final View view) {
        super(view);
        // Kept alongside itemView, it refers to the same row view; binding right after fills every
        // field once per holder.
        mItemView = view;
        ButterKnife.bind(this, view);
    }

}
