/*
 * Recycler row whose LinearLayout item view shows one child at a time: a default empty panel built
 * once in the constructor, or any view passed to addView.
 */
package com.melsatra.insta360moment.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

public class GalleryEmptyViewHolder extends RecyclerView.ViewHolder {

    public GalleryDefaultEmptyView mDefaultEmptyView;

    public GalleryEmptyViewHolder(LinearLayout view) {
        super(view);
        mDefaultEmptyView = new GalleryDefaultEmptyView(view.getContext());
        reset();
    }

    /**
     * Clearing first keeps a single child; reset later puts the default panel back in its place.
     */
    public void addView(View view) {
        ((LinearLayout)itemView).removeAllViews();
        ((LinearLayout)itemView).addView(view);
    }

    public void reset() {
        ((LinearLayout)itemView).removeAllViews();
        ((LinearLayout)itemView).addView(mDefaultEmptyView);
    }

}
