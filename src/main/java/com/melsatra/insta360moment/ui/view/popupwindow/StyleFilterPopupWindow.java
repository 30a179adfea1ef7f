package com.melsatra.insta360moment.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;

import java.util.List;

/**
 * Horizontal strip of style filters. The chosen one is drawn yellow and the others white; a tap on
 * another one selects it and reports it.
 */
public class StyleFilterPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;

    private RecyclerAdapter mAdapter;

    public StyleFilterPopupWindow(List<StyleFilter> styleFilterList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_style_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = getContentView().findViewById(R.id.popup_style_filter_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(styleFilterList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Marks the given filter (compared by identity) as chosen without reporting it. A filter that is
     * not in the list leaves the mark where it was.
     */
    public void setValue(StyleFilter value) {
        List<StyleFilter> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == value) {
                mAdapter.setSelected(i);
                mRecyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Keeps the window up on outside touches while its rows still take taps.
     */
    public void doNotDisappearWhenTouchOutside() {
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        this.setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        public interface IOnItemClickListener {
            void onItemClick(int position, StyleFilter styleFilter);
        }

        private List<StyleFilter> mStyleFilterList;
        private IOnItemClickListener mOnItemClickListener;
        private int mSelected;

        public RecyclerAdapter(List<StyleFilter> styleFilterList, IOnItemClickListener listener) {
            mStyleFilterList = styleFilterList;
            mOnItemClickListener = listener;
        }

        public List<StyleFilter> getData() {
            return mStyleFilterList;
        }

        void setSelected(int position) {
            if (mSelected != position) {
                mSelected = position;
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance())
                    .inflate(R.layout.recyclerview_item_style_filter, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            StyleFilter styleFilter = mStyleFilterList.get(position);
            holder.mText.setText(styleFilter.getTitleResId());
            holder.mColor.setBackgroundColor(styleFilter.getPreviewColor());
            holder.mText.setTextColor(AirApplication.getInstance().getResources()
                    .getColor(position == mSelected ? R.color.yellow : R.color.white));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || pos == mSelected) {
                        return;
                    }
                    setSelected(pos);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(pos, mStyleFilterList.get(pos));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mStyleFilterList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView mColor;
            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mColor = itemView.findViewById(R.id.recyclerview_style_filter_item_color);
                mText = itemView.findViewById(R.id.recyclerview_style_filter_item_text);
            }
        }
    }
}
