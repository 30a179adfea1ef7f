/*
 * Wires the nine view fields of SettingUserView to views found by resource id in the bound source,
 * and clears them again. bind looks up each id through the Finder and then casts the found view to
 * the field's widget type. unbind sets all nine fields back to null. Because it assigns the fields
 * directly, those fields in SettingUserView must stay non-private and in this package, and each id
 * here must match the field's @Bind annotation there.
 */
package com.melsatra.insta360moment.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

public class SettingUserView$$ViewBinder<T extends SettingUserView> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the source, and the quoted text names the
    // field so the failure points at mIvAvatar. Every pair below follows the same order: look up,
    // then cast.
    view = (View) finder.findRequiredView(source, R.id.iv_user_avatar, "field 'mIvAvatar'");
    // castView turns the found view into the field's type, so a layout that puts another widget
    // type under this id fails at this point instead of later in updateUI.
    target.mIvAvatar = (ImageView) finder.castView(view, R.id.iv_user_avatar, "field 'mIvAvatar'");
    view = (View) finder.findRequiredView(source, R.id.tv_user_name, "field 'mTvUserName'");
    target.mTvUserName = (TextView) finder.castView(view, R.id.tv_user_name, "field 'mTvUserName'");
    view = (View) finder.findRequiredView(source, R.id.tv_user_likes, "field 'mTvLikesCount'");
    target.mTvLikesCount = (TextView) finder.castView(view, R.id.tv_user_likes, "field 'mTvLikesCount'");
    view = (View) finder.findRequiredView(source, R.id.community_setting_notification_num, "field 'mTvNotificationCount'");
    target.mTvNotificationCount = (TextView) finder.castView(view, R.id.community_setting_notification_num, "field 'mTvNotificationCount'");
    view = (View) finder.findRequiredView(source, R.id.community_setting_notification_rl, "field 'mRlNotification'");
    target.mRlNotification = (RelativeLayout) finder.castView(view, R.id.community_setting_notification_rl, "field 'mRlNotification'");
    view = (View) finder.findRequiredView(source, R.id.ll_user, "field 'mLlUser'");
    target.mLlUser = (LinearLayout) finder.castView(view, R.id.ll_user, "field 'mLlUser'");
    view = (View) finder.findRequiredView(source, R.id.community_setting_contents_published_rl, "field 'mRlContentsPublished'");
    target.mRlContentsPublished = (RelativeLayout) finder.castView(view, R.id.community_setting_contents_published_rl, "field 'mRlContentsPublished'");
    view = (View) finder.findRequiredView(source, R.id.setting_bonus_points_counts, "field 'mTvBonusPoints'");
    target.mTvBonusPoints = (TextView) finder.castView(view, R.id.setting_bonus_points_counts, "field 'mTvBonusPoints'");
    view = (View) finder.findRequiredView(source, R.id.setting_bonus_points_layout, "field 'mIvBonusPointsLayout'");
    target.mIvBonusPointsLayout = (LinearLayout) finder.castView(view, R.id.setting_bonus_points_layout, "field 'mIvBonusPointsLayout'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the target's references to the views, so the target no longer holds
    // them. Any code in the target that runs after this sees null fields.
    target.mIvAvatar = null;
    target.mTvUserName = null;
    target.mTvLikesCount = null;
    target.mTvNotificationCount = null;
    target.mRlNotification = null;
    target.mLlUser = null;
    target.mRlContentsPublished = null;
    target.mTvBonusPoints = null;
    target.mIvBonusPointsLayout = null;
  }
}
