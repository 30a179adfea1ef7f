// Stand-in for cn.bingoogolapple:bga-banner (not served by the registry): a RelativeLayout holding
// a ViewPager with one page per model, each inflated from the given layout and filled by the
// Adapter, with the members the app calls.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one ViewPager page per model, each inflated from the layout given to setData and then
 * filled by the Adapter, and rebuilds every page whenever the adapter or the data change. Tips are
 * only stored and returned by getTips and are never drawn, unlike the library's banner, which
 * shows them as captions.
 */
public class BGABanner extends RelativeLayout {

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    private final ViewPager mViewPager;
    private Adapter mAdapter;
    private int mItemLayoutResId;
    private List<?> mModels = new ArrayList<>();
    private List<String> mTips = new ArrayList<>();
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(new BannerPagerAdapter());
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        notifyPages();
    }

    /**
     * One page per model; tips are kept for the adapter, index for index.
     */
    public void setData(@LayoutRes int layoutResId, List<?> models, List<String> tips) {
        mItemLayoutResId = layoutResId;
        mModels = models == null ? new ArrayList<>() : models;
        mTips = tips == null ? new ArrayList<String>() : tips;
        notifyPages();
    }

    public List<String> getTips() {
        return mTips;
    }

    public int getItemCount() {
        return mModels.size();
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (mOnPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }
        mOnPageChangeListener = listener;
        if (listener != null) {
            mViewPager.addOnPageChangeListener(listener);
        }
    }

    private void notifyPages() {
        PagerAdapter pagerAdapter = mViewPager.getAdapter();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mItemLayoutResId == 0 ? 0 : mModels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = LayoutInflater.from(container.getContext()).inflate(mItemLayoutResId, container, false);
            if (mAdapter != null) {
                mAdapter.fillBannerItem(BGABanner.this, itemView, mModels.get(position), position);
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
