/*
 * Offers a horizontal strip of capture resolutions inside a focusable, full-width PopupWindow and
 * tracks which one is selected. The nested adapter owns the selection index. Tapping a row,
 * setPosition and setValue all go through the adapter's setPosition, which reports the new choice
 * to the listener and rebinds, so the selected label turns yellow and the rest white. Labels come
 * from each resolution's customized name for the capture mode and platform given at construction.
 */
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
import com.melsatra.insta360moment.model.camera.settings.CaptureResolution;
import com.melsatra.insta360moment.model.manager.AirCaptureManager;

import java.util.List;

public class ResolutionPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;

    private RecyclerAdapter mAdapter;

    public ResolutionPopupWindow(List<CaptureResolution> resolutionList, RecyclerAdapter.IOnItemClickListener listener, AirCaptureManager.CaptureMode captureMode, int platform) {
        // The final true makes the window focusable; doNotDisappearWhenTouchOutside turns that off
        // again.
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_record_resolution, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = getContentView().findViewById(R.id.popup_record_resolution_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(resolutionList, listener, captureMode, platform);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setPosition(int position) {
        // The listener is notified only when the position differs from the current one; scrolling
        // happens either way.
        mAdapter.setPosition(position);
        mRecyclerView.smoothScrollToPosition(position);
    }

    public void setValue(CaptureResolution value) {
        List<CaptureResolution> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Matches by reference, not equals, so only an instance taken from this same list is
            // found. No match leaves the selection unchanged.
            if (data.get(i) == value) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Keeps the window open on outside taps and stops it from taking focus, while rows inside stay
     * tappable.
     */
    public void doNotDisappearWhenTouchOutside() {
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        this.setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<CaptureResolution> mResolutionList;

        public interface IOnItemClickListener {
            void onItemClick(int position, CaptureResolution resolution);
        }

        private IOnItemClickListener mOnItemClickListener;

        /**
         * The selected index. It starts at the int default 0, so the constructor's setPosition(0)
         * does nothing and the listener is not called for the first item.
         */
        private int mPosition;

        private AirCaptureManager.CaptureMode mCaptureMode;
        private int mPlatform;

        public RecyclerAdapter(List<CaptureResolution> resolutionList, IOnItemClickListener listener,
                               AirCaptureManager.CaptureMode captureMode, int platform) {
            mResolutionList = resolutionList;
            mOnItemClickListener = listener;
            setPosition(0);
            mCaptureMode = captureMode;
            mPlatform = platform;
        }

        public List<CaptureResolution> getData() {
            return mResolutionList;
        }

        /**
         * With a listener set, position must be a valid index because list.get is called. Without
         * one, any value is stored, and an out-of-range one such as -1 simply highlights no row.
         */
        public void setPosition(int position) {
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mResolutionList.get(position));
                }
                // Rebinds every row, so the old selection returns to white and the new one turns
                // yellow.
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance())
                    .inflate(R.layout.recyclerview_item_record_resolution, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.mText.setText(mResolutionList.get(position).getCustomizedName(mCaptureMode, mPlatform));
            if (mPosition != position) {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
            }
            // Only the text view takes taps here, not the whole item view.
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at tap time rather than the bound one, and ignores
                    // NO_POSITION while a layout update is pending.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Set mPosition
                    setPosition(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mResolutionList.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.recyclerview_record_resolution_item_text);
            }
        }
    }
}
