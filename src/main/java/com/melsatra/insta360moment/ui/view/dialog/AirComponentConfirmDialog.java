/*
 * Builds a two-button confirm dialog whose setters only store values and return this for chaining.
 * showDialog copies the stored values onto the inflated views and then shows the dialog. Both
 * buttons dismiss first and then call the matching listener method, and touches outside do not
 * cancel it.
 */
package com.melsatra.insta360moment.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.util.SystemUtils;

/**
 * 通用确认对话框
 * <p>
 * 标题
 * --
 * 描述
 * --
 * 按钮（确认）
 * 按钮 (取消)
 */

public class AirComponentConfirmDialog extends Dialog {
    private final TextView mTvTitle;
    private final TextView mTvDesc;
    private final TextView mTvConfirm;
    private final TextView mTvConcel;
    private String mTitle;
    private String mDesc;
    /**
     * -1 marks a color as unset, so passing -1, which is opaque white as an ARGB int, leaves the
     * layout's own color.
     */
    private int mConfirmTextColor = -1;
    private int mConcelTextColor = -1;
    private String mConfirmText;
    private String mCancelText;
    private OnAirComponentConfirmDialogListener mOnAirComponentConfirmDialogListener;

    public AirComponentConfirmDialog(@NonNull Context context) {
        super(context,R.style.air_component_confirm_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_air_component_confirm, null);
        mTvTitle = view.findViewById(R.id.dialog_air_component_confirm_tv_title);
        mTvDesc = view.findViewById(R.id.dialog_air_component_confirm_tv_desc);
        mTvConfirm = view.findViewById(R.id.dialog_air_component_confirm_tv_confirm);
        mTvConcel = view.findViewById(R.id.dialog_air_component_confirm_tv_cancel);
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closing.
                dismissDialog();
                if (mOnAirComponentConfirmDialogListener != null) {
                    mOnAirComponentConfirmDialogListener.onConfirm();
                }
            }
        });
        mTvConcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (mOnAirComponentConfirmDialogListener != null) {
                    mOnAirComponentConfirmDialogListener.onCancel();
                }
            }
        });
        // Minimum width is the screen width minus 80dp of margin: on a 1080-pixel-wide screen
        // where dp2px(80) returns 240, the view is at least 840 pixels wide.
        int screenWidth = SystemUtils.getScreenSize()[0];
        int viewWidth = screenWidth - SystemUtils.dp2px(80);
        view.setMinimumWidth(viewWidth);
        setCanceledOnTouchOutside(false);

        setContentView(view);
    }

    public AirComponentConfirmDialog setOnAirComponentConfirmDialogListener(OnAirComponentConfirmDialogListener l) {
        mOnAirComponentConfirmDialogListener = l;
        return this;
    }

    public AirComponentConfirmDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public AirComponentConfirmDialog setDescription(String description) {
        mDesc = description;
        return this;
    }

    public AirComponentConfirmDialog setConfirmTextColor(int color) {
        mConfirmTextColor = color;
        return this;
    }

    public AirComponentConfirmDialog setCancelTextColor(int color) {
        mConcelTextColor = color;
        return this;
    }

    public AirComponentConfirmDialog setConfirmText(String text) {
        mConfirmText = text;
        return this;
    }

    public AirComponentConfirmDialog setCancelText(String text) {
        mCancelText = text;
        return this;
    }

    /**
     * Null or empty strings keep the layout's text, and the description view is made visible only
     * when a description is given. Values set after showDialog do not reach the views until
     * showDialog is called again.
     */
    public AirComponentConfirmDialog showDialog() {
        if (mTitle != null && !mTitle.equals("")) mTvTitle.setText(mTitle);
        if (mDesc != null && !mDesc.equals("")) {
            mTvDesc.setText(mDesc);
            mTvDesc.setVisibility(View.VISIBLE);
        }
        if (mConfirmTextColor != -1) mTvConfirm.setTextColor(mConfirmTextColor);
        if (mConcelTextColor != -1) mTvConcel.setTextColor(mConcelTextColor);
        if (mCancelText != null && !mCancelText.equals("")) mTvConcel.setText(mCancelText);
        if (mConfirmText != null && !mConfirmText.equals("")) mTvConfirm.setText(mConfirmText);
        show();
        return this;
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * Each method is called after the dialog is dismissed by its button; a back-key cancel calls
     * neither.
     */
    public interface OnAirComponentConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }
}
