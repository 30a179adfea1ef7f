/*
 * Connects the views of GalleryAppendAlbumActivity's layout to its fields and click handlers. bind
 * looks up each required view in source, casts it into one of the target's three public fields,
 * and wires the back and complete buttons to the target's handlers through debouncing listeners.
 * unbind only nulls those three fields. Because findRequiredView is used throughout, every id must
 * be present in source, or binding fails with an error naming the field or method.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

public class GalleryAppendAlbumActivity$$ViewBinder<T extends GalleryAppendAlbumActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field, so a missing or wrongly typed view produces an
        // error that points at mRefreshLayout.
        view = finder.findRequiredView(source, R.id.gallery_append_select_refresh_layout, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.gallery_append_select_refresh_layout, "field 'mRefreshLayout'");
        view = finder.findRequiredView(source, R.id.gallery_append_select_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.gallery_append_select_recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.gallery_append_select_tv_title, "field 'mTvTitle'");
        target.mTvTitle = finder.castView(view, R.id.gallery_append_select_tv_title, "field 'mTvTitle'");
        view = finder.findRequiredView(source, R.id.gallery_append_select_bar_back_btn, "method 'onClickBackBtn'");
        // DebouncingOnClickListener collapses rapid repeated taps, so one burst of taps calls
        // onClickBackBtn only once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View view) {
                        target.onClickBackBtn();
                    }
                });
        view = finder.findRequiredView(source, R.id.gallery_append_select_tv_complete, "method 'onClickCompleteBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View view) {
                        target.onClickCompleteBtn();
                    }
                });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners set in bind remain on the views.
        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mTvTitle = null;
    }
}
