/*
 * Fills the five view fields of a GalleryWorkUnPanoViewHolder from the item view by resource id
 * and clears them in unbind.
 */
package com.melsatra.insta360moment.ui.gallery.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

public class GalleryWorkUnPanoViewHolder$$ViewBinder<T extends GalleryWorkUnPanoViewHolder>
        implements
        ButterKnife.ViewBinder<T> {

    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each id is required and each view is cast to its field's type, so a missing id or a type
        // mismatch between layout and field throws during bind.
        view = finder.findRequiredView(source, R.id.gallery_item_unpano_layout, "field \'mLayout\'");
        target.mLayout = finder.castView (view, R.id.gallery_item_unpano_layout, "field \'mLayout\'");

        view = finder.findRequiredView(source, R.id.gallery_item_unpano_content, "field \'mContent\'");
        target.mContent = finder.castView (view, R.id.gallery_item_unpano_content, "field \'mContent\'");

        view = finder.findRequiredView(source, R.id.gallery_item_unpano_duration, "field \'mDuration\'");
        target.mDuration = finder.castView (view, R.id.gallery_item_unpano_duration, "field \'mDuration\'");

        view = finder.findRequiredView(source, R.id.gallery_item_unpano_size, "field \'mSize\'");
        target.mSize = finder.castView (view, R.id.gallery_item_unpano_size, "field \'mSize\'");

        view = finder.findRequiredView(source, R.id.gallery_item_unpano_select, "field \'mSelect\'");
        target.mSelect = finder.castView (view, R.id.gallery_item_unpano_select, "field \'mSelect\'");
    }

    /**
     * Releases the same five fields bind set, leaving the holder without view references until the
     * next bind.
     */
    public void unbind(T target) {
        target.mLayout = null;
        target.mContent = null;
        target.mDuration = null;
        target.mSize = null;
        target.mSelect = null;
    }

}
