/*
 * Offers a horizontal strip of shutter values inside a focusable, full-width PopupWindow and
 * tracks which one is selected. The nested adapter holds the selected index. Row taps and setValue
 * both go through its setPosition, which notifies the listener and rebinds, so the chosen name
 * shows yellow and the others white. Unlike the resolution picker, setValue matches entries by
 * name, and the whole row is the tap target.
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
import com.melsatra.insta360moment.model.camera.settings.Shutter;

import java.util.List;

public class ShutterPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;

    private RecyclerAdapter mAdapter;

    public ShutterPopupWindow(List<Shutter> shutterList, RecyclerAdapter.IOnItemClickListener listener) {
        // The final true makes the window focusable until doNotDisappearWhenTouchOutside clears
        // it.
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_shutter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = getContentView().findViewById(R.id.popup_shutter_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(shutterList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setValue(Shutter value) {
        List<Shutter> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Compares by mName with equals, so an equal Shutter from another list still matches.
            // A null value, or a null mName on a list entry, throws.
            if (data.get(i).mName.equals(value.mName)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Outside taps no longer close the window and it stops taking focus, but its rows still
     * receive touches.
     */
    public void doNotDisappearWhenTouchOutside() {
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        this.setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<Shutter> mShutterList;

        public interface IOnItemClickListener {
            void onItemClick(int position, Shutter shutter);
        }

        private IOnItemClickListener mOnItemClickListener;

        /**
         * The selected index. It starts at the int default 0, so the constructor's setPosition(0)
         * does nothing and the first item is never reported on construction.
         */
        private int mPosition;

        public RecyclerAdapter(List<Shutter> shutterList, IOnItemClickListener listener) {
            mShutterList = shutterList;
            mOnItemClickListener = listener;
            setPosition(0);
        }

        public List<Shutter> getData() {
            return mShutterList;
        }

        /**
         * With a listener set, position must be a valid index for list.get. Without one, any value
         * is stored, and an out-of-range value highlights no row.
         */
        public void setPosition(int position) {
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mShutterList.get(position));
                }
                // Rebinds all rows so only the new index is drawn yellow.
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance())
                    .inflate(R.layout.recyclerview_item_shutter, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Shutter shutter = mShutterList.get(position);
            holder.mText.setText(shutter.mName);
            if (mPosition != position) {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
            }
            // The whole item view is the tap target, so a tap anywhere on the row selects it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, and NO_POSITION, seen while a layout
                    // update is pending, is ignored.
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
            return mShutterList.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            private MyViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.recyclerview_shutter_item_text);
            }
        }
    }
}
