package com.melsatra.insta360moment.ui.share;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.manager.AirShareManager;
import com.melsatra.insta360moment.model.share.target.ShareTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing the targets that can take what is shared: a web page (ALBUM) goes to the
 * targets that take links; a photo or video to the targets that take that kind of file or a link
 * to the uploaded post, plus the community and the album. Picking a target closes the sheet and
 * tells the listener.
 */
public class SharePopupWindow {

    public enum Type {
        ALBUM,
        PHOTO,
        VIDEO,
        NORMAL_PHOTO,
        NORMAL_VIDEO
    }

    public interface OnShareTargetSelectListener {
        void onShareTargetSelected(ShareTarget shareTarget);
    }

    private Type mType = Type.PHOTO;
    private String mTitle;
    private OnShareTargetSelectListener mListener;
    private PopupWindow mPopupWindow;

    public SharePopupWindow() {
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setOnShareTargetSelectListener(OnShareTargetSelectListener listener) {
        mListener = listener;
    }

    /**
     * The targets offered for the type, in the app's order.
     */
    public static List<ShareTarget> getShareTargets(Type type) {
        AirShareManager manager = AirShareManager.getInstance();
        List<ShareTarget> targets = new ArrayList<>();
        boolean isPhoto = type == Type.PHOTO || type == Type.NORMAL_PHOTO;
        boolean isPano = type == Type.PHOTO || type == Type.VIDEO;
        for (ShareTarget target : manager.getShareTargets()) {
            if (type == Type.ALBUM) {
                // A web page can only be passed on as a link, and not to the community.
                if (target.isSupportLink() && target != manager.getCommunityShareTarget()) {
                    targets.add(target);
                }
            } else if (target.isSupportResource(isPhoto, isPano) || target.isSupportLink()) {
                targets.add(target);
            }
        }
        return targets;
    }

    public void show(Activity activity) {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
        if (mTitle != null) {
            ((TextView) content.findViewById(R.id.share_popup_title)).setText(mTitle);
        }
        LinearLayout targetsLayout = content.findViewById(R.id.share_popup_targets);
        for (final ShareTarget target : getShareTargets(mType)) {
            View item = LayoutInflater.from(activity).inflate(R.layout.item_share_target, targetsLayout, false);
            ((ImageView) item.findViewById(R.id.share_target_icon)).setImageResource(target.getIconRes());
            ((TextView) item.findViewById(R.id.share_target_title)).setText(target.getTitleRes());
            item.setTag(target.getName());
            item.setContentDescription(activity.getString(target.getTitleRes()));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onShareTargetSelected(target);
                    }
                }
            });
            targetsLayout.addView(item);
        }
        content.findViewById(R.id.share_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
