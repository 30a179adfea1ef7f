package com.melsatra.insta360moment.ui.view.popupwindow;

import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;

import java.util.List;

/**
 * Horizontal strip of beauty levels, 0 meaning off. The chosen level is drawn yellow and the others
 * white; a tap on another level selects it and reports it.
 */
public class BeautyFilterPopupWindow extends FilterStripPopupWindow<Integer> {

    public BeautyFilterPopupWindow(List<Integer> levelList, RecyclerAdapter.IOnItemClickListener listener) {
        super(R.layout.popup_beauty_filter, R.id.popup_beauty_filter_recyclerview, new RecyclerAdapter(levelList, listener));
    }

    /**
     * Marks the given level as chosen without reporting it; a level not in the list changes
     * nothing.
     */
    public void setValue(int level) {
        select(mAdapter.getData().indexOf(level));
    }

    public static class RecyclerAdapter extends StripAdapter<Integer> {

        public interface IOnItemClickListener {
            void onItemClick(int position, int level);
        }

        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Integer> levelList, IOnItemClickListener listener) {
            super(levelList, R.layout.recyclerview_item_beauty_filter);
            mOnItemClickListener = listener;
        }

        @Override
        protected TextView bind(View itemView, Integer level) {
            TextView text = itemView.findViewById(R.id.recyclerview_beauty_filter_item_text);
            if (level == 0) {
                text.setText(R.string.beauty_filter_off);
            } else {
                text.setText(AirApplication.getInstance().getString(R.string.beauty_filter_level, level));
            }
            return text;
        }

        @Override
        protected void onItemClick(int position, Integer level) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, level);
            }
        }
    }
}
