/*
 * Fills the ten view fields of a GalleryWorkPanoViewHolder from the item view by resource id, one
 * find-and-cast pair per field, and clears all of them in unbind. Every id is required; none is
 * treated as optional.
 */
package com.melsatra.insta360moment.ui.gallery.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

public class GalleryWorkPanoViewHolder$$ViewBinder<T extends GalleryWorkPanoViewHolder>
        implements
        ButterKnife.ViewBinder<T> {

    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each pair first finds the view, throwing if the id is missing, then casts it to the
        // target field's declared type, so a field type that no longer matches the view in the
        // layout also fails here.
        view = finder.findRequiredView(source, R.id.gallery_work_pano_layout, "field \'mLayout\'");
        target.mLayout = finder.castView (view, R.id.gallery_work_pano_layout, "field \'mLayout\'");

        view = finder.findRequiredView(source, R.id.gallery_work_pano_content, "field \'mContent\'");
        target.mContent = finder.castView (view, R.id.gallery_work_pano_content, "field \'mContent\'");

        // The selection border and index are looked up like every other field, so the layout must
        // contain them even when nothing is selected.
        view = finder.findRequiredView(source, R.id.gallery_work_pano_select_border, "field \'mSelectBorder\'");
        target.mSelectBorder = finder.castView (view, R.id.gallery_work_pano_select_border, "field \'mSelectBorder\'");

        view = finder.findRequiredView(source, R.id.gallery_work_pano_select_index, "field \'mSelectIndex\'");
        target.mSelectIndex = finder.castView (view, R.id.gallery_work_pano_select_index, "field \'mSelectIndex\'");

        view = finder.findRequiredView(source, R.id.gallery_work_pano_duration, "field \'mDuration\'");
        target.mDuration = finder.castView (view, R.id.gallery_work_pano_duration, "field \'mDuration\'");

        view = finder.findRequiredView(source, R.id.gallery_work_pano_size, "field \'mSize\'");
        target.mSize = finder.castView (view, R.id.gallery_work_pano_size, "field \'mSize\'");

        view = finder.findRequiredView(source, R.id.gallery_work_pano_phone, "field \'mPhone\'");
        target.mPhone = finder.castView (view, R.id.gallery_work_pano_phone, "field \'mPhone\'");

        view = finder.findRequiredView(source, R.id.gallery_work_pano_type, "field \'mType\'");
        target.mType = finder.castView (view, R.id.gallery_work_pano_type, "field \'mType\'");

        // The download progress is a TextView, so any progress shown through this field is text
        // set by whoever fills the holder.
        view = finder.findRequiredView(source, R.id.gallery_work_pano_download_progress, "field \'mDownLoadProgress\'");
        target.mDownLoadProgress = finder.castView (view, R.id.gallery_work_pano_download_progress, "field \'mDownLoadProgress\'");

        view = finder.findRequiredView(source, R.id.gallery_work_pano_title, "field \'mTitle\'");
        target.mTitle = finder.castView (view, R.id.gallery_work_pano_title, "field \'mTitle\'");
    }

    /**
     * Nulls all ten fields in the same order as bind, dropping the holder's references to the
     * row's views; the fields cannot be used afterwards until bind runs again.
     */
    public void unbind(T target) {
        target.mLayout = null;
        target.mContent = null;
        target.mSelectBorder = null;
        target.mSelectIndex = null;
        target.mDuration = null;
        target.mSize = null;
        target.mPhone = null;
        target.mType = null;
        target.mDownLoadProgress = null;
        target.mTitle = null;
    }

}
