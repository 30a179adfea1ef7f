/*
 * Recycler row holder for a panoramic gallery item that binds ten child views in its constructor
 * and exposes them, plus the row view itself, as public fields for an adapter to fill.
 */
package com.melsatra.insta360moment.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

public class GalleryWorkPanoViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.gallery_work_pano_layout)
    public RelativeLayout mLayout;

    @Bind(R.id.gallery_work_pano_content)
    public ImageView mContent;

    @Bind(R.id.gallery_work_pano_select_border)
    public ImageView mSelectBorder;

    @Bind(R.id.gallery_work_pano_select_index)
    public TextView mSelectIndex;

    @Bind(R.id.gallery_work_pano_duration)
    public TextView mDuration;

    @Bind(R.id.gallery_work_pano_size)
    public TextView mSize;

    @Bind(R.id.gallery_work_pano_phone)
    public ImageView mPhone;

    @Bind(R.id.gallery_work_pano_type)
    public ImageView mType;

    @Bind(R.id.gallery_work_pano_download_progress)
    public TextView mDownLoadProgress;

    @Bind(R.id.gallery_work_pano_title)
    public TextView mTitle;

    public View mItemView;

    public GalleryWorkPanoViewHolder(final View view) {
        super(view);
        // Set before binding; it refers to the same view the base class keeps in itemView.
        mItemView = view;
        // Binding in the constructor means every field is filled once per holder and reused across
        // rebinds of recycled rows.
        ButterKnife.bind(this, view);
    }

}
