/*
 * Draws SearchDirsActivity.DirectoryItem rows into recyclerview_search_dirs_item. Position 0 is
 * always drawn as the "all" row, with a grey background and a hidden count, and without reading
 * the item. Every other row shows the folder's last path segment and its file count on a white
 * background. Both branches set the count's visibility and the background, because views are
 * recycled between rows.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;

import java.io.File;

public class SearchDirsAdapter extends BGARecyclerViewAdapter<SearchDirsActivity.DirectoryItem> {

    public SearchDirsAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.recyclerview_search_dirs_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, SearchDirsActivity.DirectoryItem directoryItem) {
        if (position == 0) {
            helper.getTextView(R.id.recyclerview_search_dirs_item_name).setText(AirApplication.getInstance().getString(R.string.all));
            helper.getTextView(R.id.recyclerview_search_dirs_item_count).setVisibility(View.GONE);

            // Opaque light grey in ARGB, marking the "all" row.
            helper.getConvertView().setBackgroundColor(0xffcccccc);

        } else {
            helper.getTextView(R.id.recyclerview_search_dirs_item_name).setText(new File(directoryItem.mFolder).getName());
            helper.getTextView(R.id.recyclerview_search_dirs_item_count).setText(helper.getConvertView().getContext().getString(R.string.num_of_file, directoryItem.mResultFiles.size()));
            // Visibility is restored here because a recycled view may come from row 0, where the
            // count was hidden.
            helper.getTextView(R.id.recyclerview_search_dirs_item_count).setVisibility(View.VISIBLE);

            helper.getConvertView().setBackgroundColor(0xffffffff);
        }
    }

}
