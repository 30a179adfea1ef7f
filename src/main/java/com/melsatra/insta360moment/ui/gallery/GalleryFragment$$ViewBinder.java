/*
 * Binds the gallery fragment's views. bind looks up each required view in source by resource id
 * and casts it into the matching field of target. For clickable views it also attaches a
 * DebouncingOnClickListener that forwards the click to a no-argument method on target. unbind
 * clears the ten fields that bind assigned, but the listeners stay on the views. bind must run
 * once the fragment's layout exists and before any bound field is read.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

/**
 * T is bounded by GalleryFragment so these fields and click methods can be reached directly, which
 * requires them to be non-private in the fragment.
 */
public class GalleryFragment$$ViewBinder<T extends com.melsatra.insta360moment.ui.gallery.GalleryFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // One local is reused for every lookup; findRequiredView fails at once if an id is absent,
        // so a missing view surfaces during bind and not at first use.
        View view;
        // The trailing string only labels the failure message; it names the field, or the field
        // and method, that wanted this view.
        view = finder.findRequiredView(source, R.id.gallery_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.gallery_recycler_view, "field 'mRecyclerView'");

        view = finder.findRequiredView(source, R.id.gallery_refresh_layout, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.gallery_refresh_layout, "field 'mRefreshLayout'");

        // The listener goes on the uncast View, so the click still reaches onSelectModeClicked
        // whatever type castView produced.
        view = finder.findRequiredView(source, R.id.gallery_select_btn, "field 'mSelectBtn' and method 'onSelectModeClicked'");
        target.mSelectBtn = finder.castView(view, R.id.gallery_select_btn, "field 'mSelectBtn'");
        // A debouncing listener drops a second click that arrives while an earlier one is still
        // being dispatched, so a double tap cannot run onSelectModeClicked twice.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onSelectModeClicked();
                    }
                });

        view = finder.findRequiredView(source, R.id.gallery_category_text, "field 'mTvCategory'");
        target.mTvCategory = finder.castView(view, R.id.gallery_category_text, "field 'mTvCategory'");

        // The whole category container takes the click, not just its text, so tapping anywhere on
        // it opens the category menu.
        view = finder.findRequiredView(source, R.id.gallery_category, "field 'mllGalleryCategory' and method 'onCategoryClicked'");
        target.mllGalleryCategory = finder.castView(view, R.id.gallery_category, "field 'mllGalleryCategory'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onCategoryClicked();
                    }
                });

        view = finder.findRequiredView(source, R.id.gallery_header_bar, "field 'mHeaderBar'");
        target.mHeaderBar = finder.castView(view, R.id.gallery_header_bar, "field 'mHeaderBar'");

        view = finder.findRequiredView(source, R.id.gallery_select_bar, "field 'mSelectBar'");
        target.mSelectBar = finder.castView(view, R.id.gallery_select_bar, "field 'mSelectBar'");

        view = finder.findRequiredView(source, R.id.gallery_select_bottom, "field 'mSelectBottomView'");
        target.mSelectBottomView = finder.castView(view, R.id.gallery_select_bottom, "field 'mSelectBottomView'");

        view = finder.findRequiredView(source, R.id.gallery_select_bottom_share_btn, "field 'mTvShareBtn' and method 'onShareClicked'");
        target.mTvShareBtn = finder.castView(view, R.id.gallery_select_bottom_share_btn, "field 'mTvShareBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onShareClicked();
                    }
                });

        view = finder.findRequiredView(source, R.id.gallery_select_bottom_delete_btn, "field 'mTvDeleteBtn' and method 'onDeleteClicked'");
        target.mTvDeleteBtn = finder.castView(view, R.id.gallery_select_bottom_delete_btn, "field 'mTvDeleteBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onDeleteClicked();
                    }
                });

        // Views bound only for a click get no field, so unbind has nothing of theirs to clear.
        view = finder.findRequiredView(source, R.id.gallery_add_folder, "method 'onClickAddFolder'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onClickAddFolder();
                    }
                });

        view = finder.findRequiredView(source, R.id.gallery_select_bar_close_btn, "method 'onSelectCloseClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onSelectCloseClicked();
                    }
                });

        view = finder.findRequiredView(source, R.id.gallery_select_select_all_btn, "method 'onSelectAllClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onSelectAllClicked();
                    }
                });
    }

    /**
     * Clearing every bound field drops the fragment's hold on the old view hierarchy; any use of
     * these fields after this and before the next bind sees null.
     */
    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mSelectBtn = null;
        target.mTvCategory = null;
        target.mllGalleryCategory = null;
        target.mHeaderBar = null;
        target.mSelectBar = null;
        target.mSelectBottomView = null;
        target.mTvShareBtn = null;
        target.mTvDeleteBtn = null;
    }
}
