/*
 * Holds a tip row's close button, bound from the item view when the holder is made. No click
 * handler is set here.
 */
package com.melsatra.insta360moment.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

public class TipViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_tip_close)
    public ImageButton mTipClose;

    public TipViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
