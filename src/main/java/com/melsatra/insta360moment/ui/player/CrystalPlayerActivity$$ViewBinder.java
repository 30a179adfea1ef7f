/*
 * Connects a CrystalPlayerActivity to its inflated layout. bind finds each view by resource ID and
 * casts it into the matching field of the target. For five IDs it also attaches a click listener
 * that calls one of the target's handler methods. Three of those views also fill a field, while
 * the views for back and onClickMore keep no field. unbind later clears the nine view fields, so
 * it belongs after bind for the same target.
 */
package com.melsatra.insta360moment.ui.player;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

public class CrystalPlayerActivity$$ViewBinder<T extends CrystalPlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted description when the ID is absent
    // from source, so a layout missing any of these IDs stops binding at that view rather than
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.player_perspective, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.player_perspective, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.player_share, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.player_share, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.player_settings, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.player_settings, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.player_player_container, "field 'mBtnPlay' and method 'onClickBtn'");
    target.mBtnPlay = finder.castView(view, R.id.player_player_container, "field 'mBtnPlay'");
    // DebouncingOnClickListener ignores a click that follows another one too closely, so a fast
    // double tap calls onClickBtn only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.player_previous, "field 'mPre' and method 'onClickPre'");
    target.mPre = finder.castView(view, R.id.player_previous, "field 'mPre'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPre();
      }
    });
    view = finder.findRequiredView(source, R.id.player_perspective_text, "field 'mNext' and method 'onClickNext'");
    target.mNext = finder.castView(view, R.id.player_perspective_text, "field 'mNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
    view = finder.findRequiredView(source, R.id.player_next, "field 'mTvDuration'");
    target.mTvDuration = finder.castView(view, R.id.player_next, "field 'mTvDuration'");
    view = finder.findRequiredView(source, R.id.player_header_bar, "field 'mControl'");
    target.mControl = finder.castView(view, R.id.player_header_bar, "field 'mControl'");
    view = finder.findRequiredView(source, R.id.player_free_capture, "field 'mBackground'");
    target.mBackground = finder.castView(view, R.id.player_free_capture, "field 'mBackground'");
    // This view gets a click listener but no field, matching back, which has no bound view field
    // in the activity.
    view = finder.findRequiredView(source, R.id.player_filter_text, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.player_perspective_image, "method 'onClickMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMore();
      }
    });
  }

  /**
   * Only the fields are cleared here. The click listeners set in bind stay on their views and
   * still reference the target.
   */
  @Override
  public void unbind(T target) {
    target.mHeader = null;
    target.mTvTitle = null;
    target.mSeekBar = null;
    target.mBtnPlay = null;
    target.mPre = null;
    target.mNext = null;
    target.mTvDuration = null;
    target.mControl = null;
    target.mBackground = null;
  }
}
