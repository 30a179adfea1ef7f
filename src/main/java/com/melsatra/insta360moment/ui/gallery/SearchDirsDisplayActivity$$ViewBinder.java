/*
 * Binds the activity's views and click handlers to the activity instance. bind looks up each
 * required view in the source by id, stores five of them in the target's fields, and attaches
 * debounced click listeners that forward to the target's handler methods. The header bar is both
 * stored and given a click listener. The four select-bar and bottom-bar buttons get only listeners
 * and are never stored. unbind clears the five stored fields.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

public class SearchDirsDisplayActivity$$ViewBinder<T extends SearchDirsDisplayActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The same local is reused for every lookup. The description string names the field or method
    // that needs the view and is used in the error reported when the id is absent from the layout.
    View view;
    view = finder.findRequiredView(source, R.id.gallery_search_headerBar, "field 'mHeaderBar' and method 'onHeaderBarClick'");
    target.mHeaderBar = finder.castView(view, R.id.gallery_search_headerBar, "field 'mHeaderBar'");
    // A debouncing listener collapses rapid repeated taps, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gallery_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.gallery_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.gallery_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.gallery_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.gallery_select_bar, "field 'mSelectBar'");
    target.mSelectBar = finder.castView(view, R.id.gallery_select_bar, "field 'mSelectBar'");
    view = finder.findRequiredView(source, R.id.gallery_select_bottom, "field 'mSelectBottomView'");
    target.mSelectBottomView = finder.castView(view, R.id.gallery_select_bottom, "field 'mSelectBottomView'");
    // The close button needs no field, so the view is only looked up to attach its listener.
    view = finder.findRequiredView(source, R.id.gallery_select_bar_close_btn, "method 'onSelectCloseClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCloseClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.gallery_select_select_all_btn, "method 'onSelectAllClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.gallery_select_bottom_share_btn, "method 'onShareClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.gallery_select_bottom_delete_btn, "method 'onDeleteClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the stored fields are cleared here. The click listeners stay on the views and still
    // reference the target.
    target.mHeaderBar = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mSelectBar = null;
    target.mSelectBottomView = null;
  }
}
