/*
 * Binds the refresh layout and recycler view of SearchDirsActivity's layout into its
 * package-visible fields, and unbind sets both back to null. Because findRequiredView is used, an
 * id missing from source raises an error naming the field.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

public class SearchDirsActivity$$ViewBinder<T extends SearchDirsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.search_dirs_refreshview, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.search_dirs_refreshview, "field 'mRefreshLayout'");
        view = finder.findRequiredView(source, R.id.search_dirs_recyclerview, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.search_dirs_recyclerview, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.mRefreshLayout = null;
        target.mRecyclerView = null;
    }
}
