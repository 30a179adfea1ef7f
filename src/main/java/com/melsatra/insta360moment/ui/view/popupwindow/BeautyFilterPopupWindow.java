package com.melsatra.insta360moment.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;

import java.util.List;

/**
 * Horizontal strip of beauty levels, 0 meaning off. The chosen level is drawn yellow and the others
 * white; a tap on another level selects it and reports it.
 */
public class BeautyFilterPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;

    private RecyclerAdapter mAdapter;

    public BeautyFilterPopupWindow(List<Integer> levelList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_beauty_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = getContentView().findViewById(R.id.popup_beauty_filter_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(levelList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Marks the given level as chosen without reporting it; a level not in the list changes
     * nothing.
     */
    public void setValue(int level) {
        int index = mAdapter.getData().indexOf(level);
        if (index >= 0) {
            mAdapter.setSelected(index);
            mRecyclerView.scrollToPosition(index);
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
            void onItemClick(int position, int level);
        }

        private List<Integer> mLevelList;
        private IOnItemClickListener mOnItemClickListener;
        private int mSelected;

        public RecyclerAdapter(List<Integer> levelList, IOnItemClickListener listener) {
            mLevelList = levelList;
            mOnItemClickListener = listener;
        }

        public List<Integer> getData() {
            return mLevelList;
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
                    .inflate(R.layout.recyclerview_item_beauty_filter, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            int level = mLevelList.get(position);
            if (level == 0) {
                holder.mText.setText(R.string.beauty_filter_off);
            } else {
                holder.mText.setText(AirApplication.getInstance().getString(R.string.beauty_filter_level, level));
            }
            holder.mText.setTextColor(AirApplication.getInstance().getResources()
                    .getColor(position == mSelected ? R.color.yellow : R.color.white));
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || pos == mSelected) {
                        return;
                    }
                    setSelected(pos);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(pos, mLevelList.get(pos));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mLevelList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.recyclerview_beauty_filter_item_text);
            }
        }
    }
}
