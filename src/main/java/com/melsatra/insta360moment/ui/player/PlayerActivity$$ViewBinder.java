/*
 * Binds the player screen's views to the activity's fields and connects its click handlers. `bind`
 * looks up each view by id in `source` and casts it to the field's widget type before assigning it
 * to `target`. Clickable views also get a debounced listener that forwards to a handler method on
 * the activity. `unbind` clears the view fields again, so `bind` must run before any field is used
 * and `unbind` only afterwards.
 */
package com.melsatra.insta360moment.ui.player;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

import discreteseekbar.DiscreteSeekBar;

/**
 * Generic over `T extends PlayerActivity`, so the same binder serves the activity and any subclass
 * while still reaching its package-visible fields and handler methods.
 */
public class PlayerActivity$$ViewBinder<T extends PlayerActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each block below overwrites it before using it.
        View view;
        // R.id.player_header_bar
        view = (View) finder.findRequiredView(source, R.id.player_header_bar, "field 'mHeaderBar'");
        // `castView` checks the found view against the field's type, so swapping the widget class
        // in the layout without changing the field makes binding fail here.
        target.mHeaderBar = (LinearLayout) finder.castView(view, R.id.player_header_bar, "field 'mHeaderBar'");

        // R.id.player_title
        view = (View) finder.findRequiredView(source, R.id.player_title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.player_title, "field 'mTitle'");

        // R.id.player_previous
        view = (View) finder.findRequiredView(source, R.id.player_previous, "field 'mPrevious' and method 'onPreviousNextClick'");
        target.mPrevious = (ImageView) finder.castView(view, R.id.player_previous, "field 'mPrevious'");
        // ButterKnife's debouncing listener drops further clicks until the current frame has
        // passed, so a quick double tap runs the handler at most once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Previous and next share this handler, which branches on the clicked view's id to
                // choose the direction.
                target.onPreviousNextClick(view);
            }
        });

        // R.id.player_next
        view = (View) finder.findRequiredView(source, R.id.player_next, "field 'mNext' and method 'onPreviousNextClick'");
        target.mNext = (ImageView) finder.castView(view, R.id.player_next, "field 'mNext'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPreviousNextClick(view);
            }
        });

        // R.id.player_bottom_bar
        view = (View) finder.findRequiredView(source, R.id.player_bottom_bar, "field 'mBottomBar'");
        target.mBottomBar = (LinearLayout) finder.castView(view, R.id.player_bottom_bar, "field 'mBottomBar'");

        // R.id.player_player_container
        view = (View) finder.findRequiredView(source, R.id.player_player_container, "field 'mPlayerContainer'");
        target.mPlayerContainer = (FrameLayout) finder.castView(view, R.id.player_player_container, "field 'mPlayerContainer'");

        // R.id.player_video_progress
        view = (View) finder.findRequiredView(source, R.id.player_video_progress, "field 'mVideoProgress'");
        target.mVideoProgress = (DiscreteSeekBar) finder.castView(view, R.id.player_video_progress, "field 'mVideoProgress'");

        // R.id.player_video_control
        view = (View) finder.findRequiredView(source, R.id.player_video_control, "field 'mVideoControl' and method 'onVideoControlClicked'");
        // This field and its click binding come from the same lookup, so the view reference and
        // the listener always belong to the same widget.
        target.mVideoControl = (ImageView) finder.castView(view, R.id.player_video_control, "field 'mVideoControl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The play/pause handler takes no argument, so the clicked view is not passed on.
                target.onVideoControlClicked();
            }
        });

        // R.id.player_video_time
        view = (View) finder.findRequiredView(source, R.id.player_video_time, "field 'mVideoTime'");
        target.mVideoTime = (TextView) finder.castView(view, R.id.player_video_time, "field 'mVideoTime'");

        // R.id.player_filter_text
        view = (View) finder.findRequiredView(source, R.id.player_filter_text, "field 'mFilterText'");
        target.mFilterText = (TextView) finder.castView(view, R.id.player_filter_text, "field 'mFilterText'");

        // R.id.player_sticker
        view = (View) finder.findRequiredView(source, R.id.player_sticker, "field 'mSticker' and method 'onStickerClicked'");
        // The sticker container is both stored and made clickable; the activity decides later
        // whether the click is accepted.
        target.mSticker = (LinearLayout) finder.castView(view, R.id.player_sticker, "field 'mSticker'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onStickerClicked();
            }
        });

        // R.id.player_sticker_image
        view = (View) finder.findRequiredView(source, R.id.player_sticker_image, "field 'mStickerImage'");
        target.mStickerImage = (ImageView) finder.castView(view, R.id.player_sticker_image, "field 'mStickerImage'");

        // R.id.player_sticker_text
        view = (View) finder.findRequiredView(source, R.id.player_sticker_text, "field 'mStickerText'");
        target.mStickerText = (TextView) finder.castView(view, R.id.player_sticker_text, "field 'mStickerText'");

        // R.id.player_perspective_image
        view = (View) finder.findRequiredView(source, R.id.player_perspective_image, "field 'mPerspectiveImage'");
        target.mPerspectiveImage = (ImageView) finder.castView(view, R.id.player_perspective_image, "field 'mPerspectiveImage'");

        // R.id.player_perspective_text
        view = (View) finder.findRequiredView(source, R.id.player_perspective_text, "field 'mPerspectiveText'");
        target.mPerspectiveText = (TextView) finder.castView(view, R.id.player_perspective_text, "field 'mPerspectiveText'");

        // R.id.player_filter
        view = (View) finder.findRequiredView(source, R.id.player_filter, "field 'mFilter' and method 'onFilterClicked'");
        target.mFilter = (LinearLayout) finder.castView(view, R.id.player_filter, "field 'mFilter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onFilterClicked();
            }
        });
        // R.id.player_perspective
        view = (View) finder.findRequiredView(source, R.id.player_perspective, "field 'mPerspective' and method 'onPerspectiveClicked'");
        target.mPerspective = (LinearLayout) finder.castView(view, R.id.player_perspective, "field 'mPerspective'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPerspectiveClicked();
            }
        });
        // R.id.player_free_capture
        view = (View) finder.findRequiredView(source, R.id.player_free_capture, "field 'mFreeCapture'");
        // Free capture is bound as a field only; the activity installs its own plain click
        // listener on it during creation.
        target.mFreeCapture = (ImageView) finder.castView(view, R.id.player_free_capture, "field 'mFreeCapture'");

        // R.id.player_back
        view = (View) finder.findRequiredView(source, R.id.player_back, "method 'onBackClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBackClick(view);
            }
        });

        // R.id.player_share
        view = (View) finder.findRequiredView(source, R.id.player_share, "method 'onShareClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onShareClick(view);
            }
        });

        // R.id.player_settings
        view = (View) finder.findRequiredView(source, R.id.player_settings, "method 'onSettingsClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSettingsClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only field references are cleared; the click listeners stay attached to the views, which
        // still hold the activity through `target`.
        target.mHeaderBar = null;
        target.mTitle = null;
        target.mPrevious = null;
        target.mNext = null;
        target.mBottomBar = null;
        target.mPlayerContainer = null;
        target.mVideoProgress = null;
        target.mVideoControl = null;
        target.mVideoTime = null;
        target.mFilterText = null;
        target.mSticker = null;
        target.mStickerImage = null;
        target.mStickerText = null;
        target.mPerspectiveImage = null;
        target.mPerspectiveText = null;
        target.mFilter = null;
        target.mPerspective = null;
        target.mFreeCapture = null;
    }
}
