/*
 * Shows a dialog telling the user that an account has no channel access, with a browser button, a
 * cancel button and a touchable row that leads to a tutorial. The caller must call init with the
 * account and a YoutubeAuthListener before showing it: onCreateView formats the account into the
 * message, and onCreate dismisses any instance that has no listener. Every user action only calls
 * the listener, and none of these handlers dismisses the dialog itself.
 */
package com.melsatra.insta360moment.ui.live;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360moment.R;

public class YoutubeAuthDialog extends DialogFragment {
    public interface YoutubeAuthListener{
        void onBrowser();
        void onCancel();
        void onTutorial();
    }

    @Bind(R.id.channel_no_access_tv)
    TextView tvChannelMsg;
    @Bind(R.id.channel_open)
    LinearLayout llChannelOpen;
    @Bind(R.id.channel_open_tv)
    TextView tvChannelOpen;
    @Bind(R.id.channel_open_ll)
    LinearLayout lineChannelOpen;


    private String account;
    private YoutubeAuthListener listener;
    @OnClick(R.id.channel_browser_btn)
    void browser(){
        listener.onBrowser();
    }

    @OnClick(R.id.channel_cancel_btn)
    void cancel(){
        listener.onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init's account and listener are not saved, so a copy that rotation or a process restore
        // made without them is closed.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        // Touches outside the dialog window do not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout mDialogContent = (LinearLayout)inflater.inflate(R.layout.dialog_youtube_auth, container, false);
        ButterKnife.bind(this, mDialogContent);
        tvChannelMsg.setText(getString(R.string.channel_no_access_msg, account));
        // The row acts as its own button. On press, the underline and label both turn grey. On
        // release, they turn white again and onTutorial fires. Returning true claims the whole
        // gesture, so the release is still delivered after the finger leaves the row. A cancelled
        // gesture falls to default, keeping the grey colours without calling onTutorial.
        llChannelOpen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    // Touch Down
                    case MotionEvent.ACTION_DOWN:
                        lineChannelOpen.setBackgroundColor(getResources().getColor(R.color.color_grey));
                        tvChannelOpen.setTextColor(getResources().getColor(R.color.color_grey));
                        break;
                    // Touch Up
                    case MotionEvent.ACTION_UP:
                        lineChannelOpen.setBackgroundColor(getResources().getColor(R.color.white));
                        tvChannelOpen.setTextColor(getResources().getColor(R.color.white));
                        listener.onTutorial();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        return mDialogContent;
    }

    /**
     * Call before show(). Both values live only in fields, and the click and touch handlers call
     * listener without a null check.
     */
    public void init(String account, YoutubeAuthListener listener){
        this.account = account;
        this.listener = listener;
    }
}
