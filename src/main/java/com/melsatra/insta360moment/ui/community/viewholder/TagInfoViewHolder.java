/*
 * Shows a tag's cover, initiator and a collapsible description in a row, and keeps the text and
 * expand state on the holder so the description can be redrawn. The expand listener set in the
 * constructor flips isExpanded and calls setDescription again. setDescription wraps the stored
 * text in one clickable span and hands it to the ExpandableTextView with a mode of 1 or 0.
 * Analytics events are sent on expand, on shrink and on taps on the text.
 */
package com.melsatra.insta360moment.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360moment.ui.community.view.ExpandableTextView;
import com.melsatra.insta360moment.util.SystemUtils;

public class TagInfoViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.tag_image)
    public ImageView mIvTagCover;
    @Bind(R.id.tag_initiator)
    public RelativeLayout mRlInitiator;
    @Bind(R.id.tag_initiator_avatar)
    public ImageView mIvAvatar;
    @Bind(R.id.tag_initiator_nickname)
    public TextView mTvNickName;
    @Bind(R.id.tag_initiator_description)
    public ExpandableTextView mTvDescription;

    /**
     * Holds the last non-empty text passed to setDescription, which the expand and shrink
     * callbacks reuse. It stays empty until the first set.
     */
    public String mDescription = "";
    public boolean isExpanded = false;
    /**
     * Screen width less 32 dp, computed once. For example, a 1080 px screen where 32 dp is 96 px
     * gives 984. It is passed as the width argument to updateForRecyclerView.
     */
    public int mExpandableTextViewWidth;

    public TagInfoViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, itemView);
        mExpandableTextViewWidth = SystemUtils.getScreenSize()[0] - SystemUtils.dp2px(32.0F);
        mTvDescription.setExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                // The flag is set before the redraw so that setDescription picks mode 1.
                isExpanded = true;
                setDescription(mDescription);
                UmengCommunityAnalytics.Community_SearchPageClickMore();
                UmengCommunityAnalytics.Community_SearchPageDescription();
            }

            @Override
            public void onShrink(ExpandableTextView view) {
                isExpanded = false;
                setDescription(mDescription);
                UmengCommunityAnalytics.Community_SearchPageDescription();
            }
        });
    }

    public void setDescription(String text) {
        // Empty or null text leaves both the view and mDescription unchanged, so a recycled holder
        // keeps its previous description.
        if (!TextUtils.isEmpty(text)) {
            mDescription = text;
            SpannableString spannableString = new SpannableString(text);

            TextClickableSpan clickableSpan = new TextClickableSpan(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UmengCommunityAnalytics.Community_SearchPageDescription();
                        }
                    },
                    AirApplication.getInstance().getResources().getColor(R.color.black_45));

            // The span covers the whole text, so a tap anywhere on it logs the description event.
            spannableString.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // isExpanded belongs to the holder and is not reset when new text arrives, so a
            // recycled holder keeps the previous row's expand state.
            if (isExpanded) {
                mTvDescription.updateForRecyclerView(spannableString, mExpandableTextViewWidth, 1);
            } else {
                mTvDescription.updateForRecyclerView(spannableString, mExpandableTextViewWidth, 0);
            }
        }
    }
}
