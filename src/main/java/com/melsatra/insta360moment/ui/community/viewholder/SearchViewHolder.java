/*
 * Wraps a search row and, once at construction, sets its first text view to one of two hint
 * strings chosen by the account's mainland flag.
 */
package com.melsatra.insta360moment.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.ui.account.Account;

public class SearchViewHolder extends RecyclerView.ViewHolder {

    public View mView;

    public SearchViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
        // True selects R.string.search_tag_hint and false selects R.string.search_hint. The text
        // is set only here, so a flag change shows only on holders created after it.
        if (Account.getInstance().getMainlandInfo()) {
            ((TextView) mView.findViewById(R.id.recyclerview_item_community_search_tv1)).setText(AirApplication.getInstance().getString(R.string.search_tag_hint));
        } else {
            ((TextView) mView.findViewById(R.id.recyclerview_item_community_search_tv1)).setText(AirApplication.getInstance().getString(R.string.search_hint));
        }
    }
}
