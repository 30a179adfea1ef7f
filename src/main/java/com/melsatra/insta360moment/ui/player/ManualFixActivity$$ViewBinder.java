/*
 * Connects ManualFixActivity to its layout. bind looks up the player container, angle wheel and
 * done button by id in the given source, casts each one to its field type and stores it on the
 * target. It also gives the done button a debounced click handler that calls onDoneButtonClick.
 * unbind clears the same three fields, so the target no longer holds the views.
 */
package com.melsatra.insta360moment.ui.player;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

public class ManualFixActivity$$ViewBinder<T extends ManualFixActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.manual_fix_player_container, "field 'mManualFixPlayerContainer'");
    target.mManualFixPlayerContainer = finder.castView(view, R.id.manual_fix_player_container, "field 'mManualFixPlayerContainer'");
    view = finder.findRequiredView(source, R.id.manual_fix_angle_wheel, "field 'mAngleWheelView'");
    target.mAngleWheelView = finder.castView(view, R.id.manual_fix_angle_wheel, "field 'mAngleWheelView'");
    // The description names both the field and the click method, and appears in the error raised
    // when the view is absent.
    view = finder.findRequiredView(source, R.id.manual_fix_done, "field 'mDoneTextView' and method 'onDoneButtonClick'");
    target.mDoneTextView = finder.castView(view, R.id.manual_fix_done, "field 'mDoneTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mManualFixPlayerContainer = null;
    target.mAngleWheelView = null;
    target.mDoneTextView = null;
  }
}
