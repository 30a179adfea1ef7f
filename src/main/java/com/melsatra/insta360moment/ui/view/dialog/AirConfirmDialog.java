/*
 * Confirm dialog whose settings live in plain fields, so it can be set up before it is shown and
 * changed while open. Each setter stores its value and, through applyIfCreated, re-renders every
 * view with apply when the views exist. onCreateView wires the buttons and calls apply once;
 * onDestroyView copies the checkbox state back and drops the views, after which setters only
 * store. Text settings come as a string resource or a string: for title and description, setting
 * one form clears the other, and a string wins over a resource wherever both are held.
 */
package com.melsatra.insta360moment.ui.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360moment.R;

/**
 * The app's confirm dialog: optional icon, title, description, "don't ask again" checkbox, and a
 * confirm and a cancel button. Setters return the dialog so it is built in one chain and then
 * shown with show(FragmentManager, tag). Either button (and the close button, which counts as
 * cancel) dismisses the dialog and tells the listener.
 */
public class AirConfirmDialog extends DialogFragment {

    /**
     * Called after the dialog has been asked to dismiss; onCancelClicked serves both the cancel
     * button and the close icon.
     */
    public interface AirConfirmDialogButtonClickListener {
        void onConfirmClicked();

        void onCancelClicked();
    }

    /**
     * 0 means no icon, and apply then hides the icon view.
     */
    private int mIconResId;
    private int mTitleResId;
    private String mTitle;
    private int mDescriptionResId;
    private String mDescription;
    /**
     * The description is shown only when this is true and a description string or resource is set.
     */
    private boolean mDescriptionVisible = true;
    private boolean mDescriptionCenter = true;
    private int mButtonConfirmResId = R.string.sure;
    private int mButtonCancelResId = R.string.cancel;
    private String mButtonCancel;
    private boolean mConfirmBtnVisible = true;
    private boolean mCancelBtnVisible = true;
    /**
     * The close icon starts hidden; the checkbox also starts hidden and unticked.
     */
    private boolean mCloseVisible;
    private boolean mCheckBoxVisible;
    /**
     * Copy of the checkbox state that outlives the views, so it can be set before show and read
     * after dismissal.
     */
    private boolean mCheckBoxChecked;
    private AirConfirmDialogButtonClickListener mListener;

    /**
     * These views are non-null only from onCreateView until onDestroyView; applyIfCreated uses
     * mTitleView as the sign that they exist.
     */
    private ImageView mIconView;
    private ImageView mCloseView;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private CheckBox mCheckBox;
    private Button mConfirmButton;
    private Button mCancelButton;

    /**
     * A public no-argument constructor lets the fragment framework create the dialog again.
     */
    public AirConfirmDialog() {
    }

    public AirConfirmDialog setIcon(int resId) {
        mIconResId = resId;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setTitle(int resId) {
        mTitleResId = resId;
        mTitle = null;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setTitle(String title) {
        mTitle = title;
        mTitleResId = 0;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setDescription(int resId) {
        mDescriptionResId = resId;
        mDescription = null;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setDescription(String description) {
        mDescription = description;
        mDescriptionResId = 0;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setDescriptionVisible(boolean visible) {
        mDescriptionVisible = visible;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setDescriptionCenter(boolean center) {
        mDescriptionCenter = center;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setButtonConfirm(int resId) {
        mButtonConfirmResId = resId;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setButtonCancel(int resId) {
        mButtonCancelResId = resId;
        mButtonCancel = null;
        applyIfCreated();
        return this;
    }

    /**
     * Unlike the resource overload, this keeps mButtonCancelResId, but apply uses the string while
     * it is non-null.
     */
    public AirConfirmDialog setButtonCancel(String text) {
        mButtonCancel = text;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setConfirmBtnVisible(boolean visible) {
        mConfirmBtnVisible = visible;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setCancelBtnVisible(boolean visible) {
        mCancelBtnVisible = visible;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setCloseVisible(boolean visible) {
        mCloseVisible = visible;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setCheckBoxVisible(boolean visible) {
        mCheckBoxVisible = visible;
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setCheckBoxChecked(boolean checked) {
        mCheckBoxChecked = checked;
        // The view is updated first because applyIfCreated reads the view back into
        // mCheckBoxChecked before applying; without this, true set on an unticked box would be
        // read back as false and undone.
        if (mCheckBox != null) {
            mCheckBox.setChecked(checked);
        }
        applyIfCreated();
        return this;
    }

    public AirConfirmDialog setAirConfirmDialogButtonClickListener(AirConfirmDialogButtonClickListener listener) {
        // No view depends on the listener, so nothing is re-applied; it is read only when a button
        // is tapped.
        mListener = listener;
        return this;
    }

    /**
     * The checkbox state: what the user ticked while the dialog was open, else what was set.
     */
    public boolean isCheckBoxChecked() {
        // While the views exist, the box is the source of truth and the field is synced from it.
        if (mCheckBox != null) {
            mCheckBoxChecked = mCheckBox.isChecked();
        }
        return mCheckBoxChecked;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        // Touches outside do not close it; only the buttons and the close icon report to the
        // listener.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_air_confirm, container, false);
        mIconView = (ImageView) view.findViewById(R.id.dialog_air_confirm_icon);
        mCloseView = (ImageView) view.findViewById(R.id.dialog_air_confirm_close);
        mTitleView = (TextView) view.findViewById(R.id.dialog_air_confirm_title);
        mDescriptionView = (TextView) view.findViewById(R.id.dialog_air_confirm_description);
        mCheckBox = (CheckBox) view.findViewById(R.id.dialog_air_confirm_checkbox);
        mConfirmButton = (Button) view.findViewById(R.id.dialog_air_confirm_confirm);
        mCancelButton = (Button) view.findViewById(R.id.dialog_air_confirm_cancel);

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read before dismissing, so the listener sees the user's choice.
                isCheckBoxChecked();
                // dismissAllowingStateLoss lets a tap dismiss the dialog even after the host has
                // saved its state.
                dismissAllowingStateLoss();
                if (mListener != null) {
                    mListener.onConfirmClicked();
                }
            }
        });
        // One listener object is shared by the cancel button and the close icon, so both report a
        // cancel.
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCheckBoxChecked();
                dismissAllowingStateLoss();
                if (mListener != null) {
                    mListener.onCancelClicked();
                }
            }
        };
        mCancelButton.setOnClickListener(cancel);
        mCloseView.setOnClickListener(cancel);
        // Runs after every view field is set, pushing all settings made before show into the
        // views.
        apply();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Read before the view fields are cleared so the user's last tick stays in
        // mCheckBoxChecked for isCheckBoxChecked after the dialog is gone.
        isCheckBoxChecked();
        super.onDestroyView();
        mIconView = null;
        mCloseView = null;
        mTitleView = null;
        mDescriptionView = null;
        mCheckBox = null;
        mConfirmButton = null;
        mCancelButton = null;
    }

    private void applyIfCreated() {
        if (mTitleView != null) {
            // Syncs the field from the box first, because apply calls setChecked with the field; a
            // tick made by the user while open would otherwise be reverted by any later setter
            // call.
            isCheckBoxChecked();
            apply();
        }
    }

    private void apply() {
        if (mIconResId != 0) {
            mIconView.setImageResource(mIconResId);
            mIconView.setVisibility(View.VISIBLE);
        } else {
            mIconView.setVisibility(View.GONE);
        }
        mCloseView.setVisibility(mCloseVisible ? View.VISIBLE : View.GONE);

        // With neither form set, the old text stays but the view is hidden below.
        if (mTitle != null) {
            mTitleView.setText(mTitle);
        } else if (mTitleResId != 0) {
            mTitleView.setText(mTitleResId);
        }
        mTitleView.setVisibility(mTitle != null || mTitleResId != 0 ? View.VISIBLE : View.GONE);

        if (mDescription != null) {
            mDescriptionView.setText(mDescription);
        } else if (mDescriptionResId != 0) {
            mDescriptionView.setText(mDescriptionResId);
        }
        boolean hasDescription = mDescription != null || mDescriptionResId != 0;
        mDescriptionView.setVisibility(mDescriptionVisible && hasDescription ? View.VISIBLE : View.GONE);
        mDescriptionView.setGravity(mDescriptionCenter ? Gravity.CENTER_HORIZONTAL : Gravity.START);

        mCheckBox.setVisibility(mCheckBoxVisible ? View.VISIBLE : View.GONE);
        mCheckBox.setChecked(mCheckBoxChecked);

        // The confirm button has only a resource form, defaulting to R.string.sure.
        mConfirmButton.setText(mButtonConfirmResId);
        mConfirmButton.setVisibility(mConfirmBtnVisible ? View.VISIBLE : View.GONE);
        if (mButtonCancel != null) {
            mCancelButton.setText(mButtonCancel);
        } else {
            mCancelButton.setText(mButtonCancelResId);
        }
        mCancelButton.setVisibility(mCancelBtnVisible ? View.VISIBLE : View.GONE);
    }
}
