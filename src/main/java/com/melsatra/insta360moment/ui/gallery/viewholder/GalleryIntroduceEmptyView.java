/*
 * Two-page introduction shown in an empty gallery. Page one has a button that hides it and reveals
 * page two; page two hosts a banner of insertion steps whose current position, kept in mPosition,
 * decides the next button's label and click action and whether the back button shows. Both pages
 * stay attached to this layout; navigation between them only toggles visibility.
 */
package com.melsatra.insta360moment.ui.gallery.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.main.WebviewActivity;
import com.melsatra.insta360moment.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryIntroduceEmptyView extends RelativeLayout {

    private View mIntroduceView1;
    private View mIntroduceView2;

    /**
     * Index of the banner page the buttons act on; changed by page selection and by the next
     * button, starting at the first page.
     */
    private int mPosition = 0;
    public Button mBtnNext;
    public Button mBtnBack;
    public BGABanner mBannerView;

    public GalleryIntroduceEmptyView(Context context) {
        super(context);
        initView();
    }

    public GalleryIntroduceEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GalleryIntroduceEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Page two is added first, so page one, the later child, draws over it; page two is also
     * hidden at the end of its setup.
     */
    private void initView() {
        initIntroduceView2();
        initIntroduceView1();
    }

    private void initIntroduceView1() {
        mIntroduceView1 = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_item_gallery_introduce_empty1, null, false);
        addView(mIntroduceView1);
        // findViewById searches this whole layout, which already holds page two, so this id must
        // not also appear there.
        findViewById(R.id.gallery_tourial_open_next).setOnClickListener(v -> {
            mIntroduceView2.setVisibility(VISIBLE);
            mIntroduceView1.setVisibility(GONE);
        });
    }

    private void initIntroduceView2() {
        mIntroduceView2 = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_item_gallery_introduce_empty2, null, false);
        addView(mIntroduceView2);
        mBtnNext = (Button) mIntroduceView2.findViewById(R.id.gallery_item_introduce_btn);
        mBtnBack = (Button) mIntroduceView2.findViewById(R.id.gallery_item_introduce_btn_back);
        mBannerView = (BGABanner) mIntroduceView2.findViewById(R.id.gallery_item_introduce_banner);
        // Each banner page gets its drawable id as model and its tip by the same position from the
        // banner's tip list. Only the last page shows the link text, which opens WebviewActivity
        // with the getSdCardNotFoundLink URL. The else branch is needed because page views can be
        // rebound.
        mBannerView.setAdapter((banner, itemView, model, position) -> {
            ImageView imgBanner = (ImageView) itemView.findViewById(R.id.banner_img);
            TextView ivTip = (TextView) itemView.findViewById(R.id.banner_tip);
            TextView ivLink = (TextView) itemView.findViewById(R.id.banner_link);
            imgBanner.setImageResource((int) model);
            ivTip.setText(mBannerView.getTips().get(position));
            if(position == banner.getItemCount() - 1) {
                ivLink.setVisibility(VISIBLE);
                ivLink.setOnClickListener(view -> {
                    Intent startIntent = new Intent(getContext(), WebviewActivity.class);
                    startIntent.putExtra("webview_page_url", SystemUtils.getSdCardNotFoundLink());
                    getContext().startActivity(startIntent);
                });
            } else {
                ivLink.setVisibility(GONE);
            }
        });
        // The device-specific first step is optional: three images when getInsertResByDevice
        // returns non-zero, two otherwise.
        List<Integer> insertDeviceResIds = new ArrayList<>();
        int deviceResId = SystemUtils.getInsertResByDevice();
        if(deviceResId != 0) {
            insertDeviceResIds.add(deviceResId);
        }
        insertDeviceResIds.add(R.drawable.step2);
        insertDeviceResIds.add(R.drawable.step3);
        // Tips are read by page position, so the device tip must be present exactly when the
        // device image is, or tips shift against their images.
        List<String> insertDeviceTip = new ArrayList<>();
        String deviceTip = SystemUtils.getInsertTipByDevice();
        if(deviceTip != null) {
            insertDeviceTip.add(deviceTip);
        }
        insertDeviceTip.add(AirApplication.getInstance().getString(R.string.insert_tip2));
        insertDeviceTip.add(AirApplication.getInstance().getString(R.string.insert_tip3));
        mBannerView.setData(R.layout.recyclerview_item_gallery_introduce_banner_view, insertDeviceResIds, insertDeviceTip);
        mBannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping updates the stored position as well, keeping the buttons in step with
                // the visible page.
                mPosition = position;
                updateIntroduceView2();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Applies first-page state before any swipe, then keeps page two hidden until page one's
        // button reveals it.
        updateIntroduceView2();
        mIntroduceView2.setVisibility(GONE);
    }

    /**
     * Reapplies the button state from mPosition. With three pages: position 0 shows back and the
     * next label, position 1 hides back, position 2 shows the sure label and its click calls
     * showOpenDocumentTree.
     */
    private void updateIntroduceView2() {
        String nextBtnText;
        if(mPosition == mBannerView.getItemCount() - 1) {
            nextBtnText = AirApplication.getInstance().getString(R.string.sure);
        } else {
            nextBtnText = AirApplication.getInstance().getString(R.string.next);
        }
        if(mPosition == 0) {
            mBtnBack.setVisibility(VISIBLE);
        } else {
            mBtnBack.setVisibility(GONE);
        }
        mBtnNext.setText(nextBtnText);
        // Listeners are replaced on every update, and each handler reads mPosition when clicked,
        // not when set.
        mBtnNext.setOnClickListener(view -> {
            // On the last page the context must be a BaseActivity, or this cast throws.
            if(mPosition == mBannerView.getItemCount() - 1) {
                ((BaseActivity) getContext()).showOpenDocumentTree();
            } else {
                // setCurrentItem fires onPageSelected for the new page, which stores the same
                // index and reapplies state through updateIntroduceView2.
                mPosition++;
                mBannerView.getViewPager().setCurrentItem(mPosition);
            }
        });
        mBtnBack.setOnClickListener(v -> {
            mIntroduceView1.setVisibility(VISIBLE);
            mIntroduceView2.setVisibility(GONE);
        });
    }

}
