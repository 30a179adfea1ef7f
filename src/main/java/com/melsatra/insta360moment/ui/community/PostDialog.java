/*
 * Shows a full-window dialog that opens and closes with a circular reveal (a slide on older
 * Android) and offers sources for a community post. Two options open the in-app gallery filtered
 * by category. The local option opens the system document picker. A picked image is copied to a
 * file, cached as the current AirWork, and followed by a login on the community share target. The
 * login result comes back over EventBus to onAirLoginEvent, which matches it by mShareEventId and
 * opens ShareEditActivity when the login succeeds. The dialog is registered on the bus in
 * onCreateView and unregistered in onDestroy, and it receives events only between those calls.
 */
package com.melsatra.insta360moment.ui.community;

import android.animation.Animator;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirLoginEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.AirShareManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.LocalWork;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.gallery.GalleryShareActivity;
import com.melsatra.insta360moment.ui.share.single.ShareEditActivity;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostDialog extends DialogFragment {

    @Bind(R.id.post_dialog_background)
    ConstraintLayout mBackground;

    /**
     * A final field with a constant initializer is a constant variable, which lets
     * onActivityResult use it as a case label.
     */
    private final int SYSTEM_GALLERY_REQUEST = 1;

    /**
     * Set when a picked image is ready and kept until the login event arrives, when it is handed
     * to AirShareManager.
     */
    private ShareTarget mShareTarget;
    /**
     * Passed to login and compared in onAirLoginEvent. It stays 0 until an image has been picked.
     */
    private int mShareEventId;

    @OnClick(R.id.post_dialog_group1)
    public void onClickGallery360() {
        Intent intent = new Intent(getActivity(), GalleryShareActivity.class);
        // GalleryShareActivity receives the category names as a String array under
        // "file_list_categories". ALL is the unfiltered choice.
        String[] categories = new String[]{AirFileManager.Category.ALL.name()};
        intent.putExtra("file_list_categories", categories);
        startActivity(intent);
    }

    @OnClick(R.id.post_dialog_group2)
    public void onClickGalleryUnPano() {
        Intent intent = new Intent(getActivity(), GalleryShareActivity.class);
        // Same screen as onClickGallery360, limited to the UNPANORAMA category.
        String[] categories = new String[]{AirFileManager.Category.UNPANORAMA.name()};
        intent.putExtra("file_list_categories", categories);
        startActivity(intent);
    }

    @OnClick(R.id.post_dialog_group3)
    public void onClickGalleryLocal() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        startActivityForResult(intent, SYSTEM_GALLERY_REQUEST);
    }

    @OnClick(R.id.post_dialog_group4)
    public void onClickCapture() {
    }

    @OnClick(R.id.post_dialog_close)
    public void onClickClose() {
        // The dialog is not dismissed here. dismiss runs from the closing animation's end
        // listener.
        dismissAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView so that no login events are delivered after the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered so that onAirLoginEvent can receive the result of the login started in
        // onActivityResult.
        EventBus.getDefault().register(this);
        // Inflated with a null parent because the dialog window hosts the view, not a container.
        View view = inflater.inflate(R.layout.dialog_post, null);
        ButterKnife.bind(this, view);
        // requestFeature has to run before content is set on the window, and DialogFragment sets
        // it only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background and no dim, only the layout's own background shows,
        // so the reveal grows over the screen behind.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0f);
        // Touching outside does not cancel the dialog. The close button, with its animation, is
        // the way out.
        getDialog().setCanceledOnTouchOutside(false);
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mBackground was bound in onCreateView, and showAnimation depends on it.
        showAnimation();
    }

    @Override
    public void onStart() {
        int[] size = SystemUtils.getApplicationSize(getActivity());
        int screenWidth = size[0];
        int screenHeight = size[1];
        // The window is sized to the application area before super.onStart, which is where
        // DialogFragment shows the dialog.
        getDialog().getWindow().getAttributes().width = screenWidth;
        getDialog().getWindow().getAttributes().height = screenHeight;
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SYSTEM_GALLERY_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // A null Uri skips the whole branch, so nothing is cached and no login starts.
                    if (uri != null) {
                        AirWork airWork = new AirWork();
                        File file = null;
                        try {
                            // The picker answers with content: Uris, which are copied to a readable file.
                            file = CommunityUtils.getFileFromUri(getActivity(), uri);
                            LocalWork local = new LocalWork(file.getAbsolutePath());
                            airWork.setLocalWork(local);
                            // The file is cached before login starts, so it is already set when
                            // onAirLoginEvent opens ShareEditActivity.
                            AirFileManager.getInstance().setAirWorkCache(airWork);

                            mShareTarget = AirShareManager.getInstance().getCommunityShareTarget();
                            mShareEventId = AirApplication.getInstance().getEventId();
                            // The outcome is handled by onAirLoginEvent, which matches on
                            // mShareEventId.
                            mShareTarget.login(mShareEventId, getActivity());
                        } catch (IOException e) {
                            // A failed copy is only printed. No login starts and the dialog stays
                            // open.
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
        }
    }

    private void showAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // createCircularReveal needs an attached view, so the start is posted to run after the
            // view is attached and laid out.
            mBackground.post(new Runnable() {
                @Override
                public void run() {
                    mBackground.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The reveal centre is 44dp from the right and 100dp from the bottom of
                        // the application area. For example, 1080x1920 px at 3x density gives cx =
                        // 1080 - 132 = 948 and cy = 1920 - 300 = 1620.
                        int cx = SystemUtils.getApplicationSize(getActivity())[0] - SystemUtils.dp2px(44f);
                        int cy = SystemUtils.getApplicationSize(getActivity())[1] - SystemUtils.dp2px(100f);
                        // The radius grows from 0 to a fixed 2000px, not a value computed from the
                        // view size.
                        Animator anim = ViewAnimationUtils.createCircularReveal(mBackground, cx, cy, 0, 2000f);
                        anim.setDuration(250);
                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                        anim.start();
                    }

                }
            });
        } else {
            mBackground.setVisibility(View.VISIBLE);

            // Older versions slide the layout up from one full screen height below its place.
            Animation animation = new TranslateAnimation(0, 0, SystemUtils.getScreenSize()[1], 0);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            mBackground.startAnimation(animation);
        }

    }

    private void dismissAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = SystemUtils.getApplicationSize(getActivity())[0] - SystemUtils.dp2px(44f);
            int cy = SystemUtils.getApplicationSize(getActivity())[1] - SystemUtils.dp2px(100f);
            // Uses the same centre as showAnimation with the radius shrinking from 2000px to 0, so
            // closing plays the opening in reverse.
            Animator anim = ViewAnimationUtils.createCircularReveal(mBackground, cx, cy, 2000f, 0);
            anim.setDuration(250);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The view is hidden at the end so it stays invisible until dismiss removes
                    // the window.
                    mBackground.setVisibility(View.GONE);
                    dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.start();

        } else {
            // Slides the layout down by the application height, then dismisses when the slide
            // ends.
            Animation animation = new TranslateAnimation(0, 0, 0, SystemUtils.getApplicationSize(getActivity())[1]);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The animation must run on a view, otherwise onAnimationEnd never fires
            mBackground.startAnimation(animation);
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Only the login this dialog started is handled. Events with any other id are ignored.
        if (mShareEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                // Code 0 stores the target as the current share target and opens the edit screen
                // with request code 1005. onActivityResult lets that code fall to its empty
                // default.
                case 0:
                    AirShareManager.getInstance().setShareTarget(mShareTarget);
                    Intent intent = new Intent(getActivity(), ShareEditActivity.class);
                    startActivityForResult(intent, 1005);
                    break;
                // Code 2 ends the flow quietly, with no toast.
                case 2:
                    break;
                default:
                    ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(getString(R.string.login_tip, event.getPlatform())));
                    break;
            }
        }
    }
}
