/*
 * Wires PostDialog's layout to the fragment. bind looks up the background view into mBackground
 * and attaches click handlers to the four option groups and the close button, and each handler
 * calls a PostDialog method. findRequiredView fails at bind time if an id is missing from the
 * inflated view, so the layout and this binder must stay in step. Clicks go through
 * DebouncingOnClickListener, which ignores further clicks until the current one has been handled,
 * so a quick double tap starts one screen, not two. unbind clears only the field, and the
 * listeners stay on the views.
 */
package com.melsatra.insta360moment.ui.community;

import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

public class PostDialog$$ViewBinder<T extends PostDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.post_dialog_background, "field 'mBackground'");
        // castView casts the found view to the field's type, ConstraintLayout here, and reports
        // the field description if the cast fails.
        target.mBackground = finder.castView(view, R.id.post_dialog_background, "field 'mBackground'");
        view = finder.findRequiredView(source, R.id.post_dialog_group1, "method 'onClickGallery360'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickGallery360();
            }
        });
        view = finder.findRequiredView(source, R.id.post_dialog_group2, "method 'onClickGalleryUnPano'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickGalleryUnPano();
            }
        });
        view = finder.findRequiredView(source, R.id.post_dialog_group3, "method 'onClickGalleryLocal'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickGalleryLocal();
            }
        });
        view = finder.findRequiredView(source, R.id.post_dialog_group4, "method 'onClickCapture'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCapture();
            }
        });
        view = finder.findRequiredView(source, R.id.post_dialog_close, "method 'onClickClose'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickClose();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling the field stops the fragment from holding on to a view that is gone.
        target.mBackground = null;
    }
}
