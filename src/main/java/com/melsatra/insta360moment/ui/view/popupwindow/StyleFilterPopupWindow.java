package com.melsatra.insta360moment.ui.view.popupwindow;

import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;

import java.util.List;

/**
 * Horizontal strip of style filters. The chosen one is drawn yellow and the others white; a tap on
 * another one selects it and reports it.
 */
public class StyleFilterPopupWindow extends FilterStripPopupWindow<StyleFilter> {

    public StyleFilterPopupWindow(List<StyleFilter> styleFilterList, RecyclerAdapter.IOnItemClickListener listener) {
        super(R.layout.popup_style_filter, R.id.popup_style_filter_recyclerview, new RecyclerAdapter(styleFilterList, listener));
    }

    /**
     * Marks the given filter (compared by identity) as chosen without reporting it. A filter that is
     * not in the list leaves the mark where it was.
     */
    public void setValue(StyleFilter value) {
        List<StyleFilter> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == value) {
                select(i);
                break;
            }
        }
    }

    public static class RecyclerAdapter extends StripAdapter<StyleFilter> {

        public interface IOnItemClickListener {
            void onItemClick(int position, StyleFilter styleFilter);
        }

        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<StyleFilter> styleFilterList, IOnItemClickListener listener) {
            super(styleFilterList, R.layout.recyclerview_item_style_filter);
            mOnItemClickListener = listener;
        }

        @Override
        protected TextView bind(View itemView, StyleFilter styleFilter) {
            TextView text = itemView.findViewById(R.id.recyclerview_style_filter_item_text);
            text.setText(styleFilter.getTitleResId());
            itemView.findViewById(R.id.recyclerview_style_filter_item_color).setBackgroundColor(styleFilter.getPreviewColor());
            return text;
        }

        @Override
        protected void onItemClick(int position, StyleFilter styleFilter) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, styleFilter);
            }
        }
    }
}
