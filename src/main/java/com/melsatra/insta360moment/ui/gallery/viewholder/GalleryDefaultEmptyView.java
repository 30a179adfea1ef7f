/*
 * Empty-gallery panel that inflates its own layout into itself, binds the image and buy text view,
 * and makes the buy text open a purchase link through SystemUtils. All three constructors run the
 * same initialisation, so the panel behaves the same whether created in code, as
 * GalleryEmptyViewHolder does, or from XML.
 */
package com.melsatra.insta360moment.ui.gallery.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.util.SystemUtils;

public class GalleryDefaultEmptyView extends RelativeLayout {

    @Bind(R.id.gallery_empty)
    public ImageView mIvEmpty;

    @Bind(R.id.gallery_empty_buy_btn)
    public TextView mTvBuy;

    public GalleryDefaultEmptyView(Context context) {
        super(context);
        initView();
    }

    public GalleryDefaultEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GalleryDefaultEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true must come before ButterKnife.bind, because the bound
        // views exist as children of this layout only after it.
        LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_item_gallery_empty, this, true);
        ButterKnife.bind(this);
        mTvBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openPurchaseLink(getContext());
            }
        });
    }

}
