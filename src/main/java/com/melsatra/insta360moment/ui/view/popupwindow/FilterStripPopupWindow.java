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
 * Base of the player's horizontal filter strips (style, beauty). The chosen entry is drawn yellow
 * and the others white; a tap on another entry selects it and reports it.
 */
public abstract class FilterStripPopupWindow<T> extends PopupWindow {

    private RecyclerView mRecyclerView;

    protected StripAdapter<T> mAdapter;

    protected FilterStripPopupWindow(int layoutId, int recyclerViewId, StripAdapter<T> adapter) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = getContentView().findViewById(recyclerViewId);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = adapter;
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Marks the entry at index as chosen without reporting it; a negative index changes nothing.
     */
    protected void select(int index) {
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

    public abstract static class StripAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<T> mList;
        private int mItemLayoutId;
        private int mSelected;

        protected StripAdapter(List<T> list, int itemLayoutId) {
            mList = list;
            mItemLayoutId = itemLayoutId;
        }

        public List<T> getData() {
            return mList;
        }

        void setSelected(int position) {
            if (mSelected != position) {
                mSelected = position;
                notifyDataSetChanged();
            }
        }

        /**
         * Shows the entry in its row and returns the row's text, which takes the selection colour.
         */
        protected abstract TextView bind(View itemView, T item);

        /**
         * Reports a newly chosen entry.
         */
        protected abstract void onItemClick(int position, T item);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance()).inflate(mItemLayoutId, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            bind(holder.itemView, mList.get(position)).setTextColor(AirApplication.getInstance().getResources()
                    .getColor(position == mSelected ? R.color.yellow : R.color.white));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || pos == mSelected) {
                        return;
                    }
                    setSelected(pos);
                    onItemClick(pos, mList.get(pos));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
