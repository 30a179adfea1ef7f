/*
 * Holds a header row's single title text view, bound from the item view in the constructor.
 */
package com.melsatra.insta360moment.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

public class StickyHeaderViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_sticky_header_title)
    public TextView mHeaderTitle;

    public StickyHeaderViewHolder(View itemView) {
        super(itemView);
        // Because of this call, mHeaderTitle is set as soon as construction returns.
        ButterKnife.bind(this, itemView);
    }
}
