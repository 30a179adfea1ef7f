/*
 * Builds a vertical RecyclerView of category titles inside a focusable popup and passes each tap
 * to the listener as a row index. The constructor inflates the layout and attaches the adapter.
 * The adapter binds one title per row from the array it was given. The click handler reads the
 * holder's position at tap time, so the reported index is the row's current place in the list.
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

/**
 * Drop-down list of the gallery categories. A tap reports the row's position; the caller decides
 * what it means and dismisses the window.
 */
public class GalleryCategoryPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;

    private RecyclerAdapter mAdapter;

    public GalleryCategoryPopupWindow(String[] titles, RecyclerAdapter.IOnItemClickListener listener) {
        // Focusable, so a touch outside or Back closes it.
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_gallery_category, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        mRecyclerView = getContentView().findViewById(R.id.popup_gallery_category_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance()));
        mAdapter = new RecyclerAdapter(titles, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        public interface IOnItemClickListener {
            void onItemClick(int position);
        }

        private String[] mTitles;

        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(String[] titles, IOnItemClickListener listener) {
            // A null array becomes an empty one, so getItemCount returns 0 and onBindViewHolder
            // never indexes into null.
            mTitles = titles == null ? new String[0] : titles;
            mOnItemClickListener = listener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the row the RecyclerView's
            // layout params without adding it to the parent; the RecyclerView adds it itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_item_gallery_category, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            holder.mText.setText(mTitles[position]);
            // The listener sits on the text view, not the whole row, so only taps on the text
            // report. It is set again on each bind because holders are reused for other positions.
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens rather than captured from the bind
                    // argument, which can be stale after the list changes. NO_POSITION means the
                    // holder has no place in the adapter, and the tap is dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTitles.length;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.recyclerview_gallery_category_item_text);
            }
        }
    }
}
