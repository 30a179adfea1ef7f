/*
 * Wires the player screen's views into a CrystalPlayerActivity. bind looks up each required view
 * in the source by resource id, casts it to the declared field type and stores it on the target.
 * For five buttons it also attaches a click listener that forwards to a target method. unbind
 * clears the nine view fields again, so it only makes sense after bind.
 */
package com.melsatra.insta360moment.ui.player.crystalview;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

/**
 * findRequiredView fails instead of returning null when an id is absent, so the inflated layout
 * must contain every id listed here.
 */
public class CrystalPlayerActivity$$ViewBinder<T extends CrystalPlayerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The text argument only names the field or method in the error raised when the view is
        // missing or has the wrong type.
        view = (View) finder.findRequiredView(source, R.id.player_crytal_header, "field 'mHeader'");
        target.mHeader = (ConstraintLayout) finder.castView(view, R.id.player_crytal_header, "field 'mHeader'");
        view = (View) finder.findRequiredView(source, R.id.player_crytal_title, "field 'mTvTitle'");
        target.mTvTitle = (TextView) finder.castView(view, R.id.player_crytal_title, "field 'mTvTitle'");
        view = (View) finder.findRequiredView(source, R.id.player_crytal_seek_bar, "field 'mSeekBar'");
        target.mSeekBar = (SeekBar) finder.castView(view, R.id.player_crytal_seek_bar, "field 'mSeekBar'");
        // The play button is both a stored field and a click target, so the same view gets a
        // listener right after it is assigned.
        view = (View) finder.findRequiredView(source, R.id.player_crytal_play_btn, "field 'mBtnPlay' and method 'onClickBtn'");
        target.mBtnPlay = (ImageView) finder.castView(view, R.id.player_crytal_play_btn, "field 'mBtnPlay'");
        // DebouncingOnClickListener ignores further clicks until the main thread has moved past
        // the current one, so a fast double tap calls onClickBtn only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickBtn();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.player_crytal_pre, "field 'mPre' and method 'onClickPre'");
        target.mPre = (ImageView) finder.castView(view, R.id.player_crytal_pre, "field 'mPre'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPre();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.player_crytal_next, "field 'mNext' and method 'onClickNext'");
        target.mNext = (ImageView) finder.castView(view, R.id.player_crytal_next, "field 'mNext'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickNext();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.player_crytal_duration, "field 'mTvDuration'");
        target.mTvDuration = (TextView) finder.castView(view, R.id.player_crytal_duration, "field 'mTvDuration'");
        view = (View) finder.findRequiredView(source, R.id.player_crytal_control, "field 'mControl'");
        target.mControl = (ConstraintLayout) finder.castView(view, R.id.player_crytal_control, "field 'mControl'");
        view = (View) finder.findRequiredView(source, R.id.player_crytal_background, "field 'mBackground'");
        target.mBackground = (ConstraintLayout) finder.castView(view, R.id.player_crytal_background, "field 'mBackground'");
        // Back and more are looked up only to attach listeners; no field holds them, which is why
        // unbind leaves them alone.
        view = (View) finder.findRequiredView(source, R.id.player_crytal_back, "method 'back'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.player_crytal_more, "method 'onClickMore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickMore();
            }
        });
    }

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
