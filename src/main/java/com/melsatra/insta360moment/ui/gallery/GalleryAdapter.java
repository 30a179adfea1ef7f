/*
 * Shows a list of AirWork items in a RecyclerView, either as full-width pano rows grouped under
 * sticky date headers or as square unpano grid cells, with a single placeholder cell when the list
 * is empty. Selection is kept as a list of adapter positions in the order they were picked, and
 * selection and download progress are refreshed through payload partial binds instead of full
 * rebinds. Pano thumbnails load through ImageFetcher with a per-request callback that adds gyro
 * and filter settings. Works without a thumb source first request one through AirFileManager and
 * are rebound when it arrives. setWorks replaces the list, remaps the selection onto it and resets
 * the header-id cache that getHeaderId fills from date titles.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.application.GlideApp;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.AirLanguageManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.Language;
import com.melsatra.insta360moment.model.manager.model.Work;
import com.melsatra.insta360moment.ui.gallery.viewholder.GalleryEmptyViewHolder;
import com.melsatra.insta360moment.ui.gallery.viewholder.GalleryStickyHeaderViewHolder;
import com.melsatra.insta360moment.ui.gallery.viewholder.GalleryWorkPanoViewHolder;
import com.melsatra.insta360moment.ui.gallery.viewholder.GalleryWorkUnPanoViewHolder;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.rajawali3d.math.Matrix4;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    private static final Logger sLogger = Logger.getLogger(GalleryAdapter.class);
    /**
     * View-type ids returned by getItemViewType; every cell in the list shares one type, picked by
     * mode, unless the list is empty.
     */
    private final int TYPE_EMPTY = 3;
    private final int TYPE_WORK_PANO = 1;
    private final int TYPE_WORK_UNPANO = 2;

    /**
     * Payload keys passed to notifyItemRangeChanged/notifyItemChanged; the payload bind matches
     * them with contains, so they must stay distinct.
     */
    private final String PAYLOAD_UPDATE_SELECT_STATE = "PAYLOAD_UPDATE_SELECT_STATE";
    private final String PAYLOAD_UPADTE_DOWNLOAD_PROGRESS = "PAYLOAD_UPADTE_DOWNLOAD_PROGRESS";
    // 内容为空的时候展示的视图
    private View mEmptyView;
    /**
     * True only while the full onBindViewHolder runs, so that a thumb-load callback delivered
     * during a bind does not call notifyItemChanged from inside the bind.
     */
    private boolean mIsBind;
    private Context mContext;
    private Mode mMode = Mode.PANO;
    private boolean mIsSelectMode = false;
    private ArrayList<AirWork> mAirWorkList;
    /**
     * Works whose thumb load has been started and has not yet called back; it keeps loadWorkThumb
     * from starting a second load for the same work.
     */
    private List<AirWork> mLoadingAirWorkList;
    /**
     * Adapter positions, not works, in the order they were selected; a position's index in this
     * list plus one is the number shown on its cell.
     */
    private List<Integer> mSelectPositions;
    private IOnClickGalleryItemListener mListener;
    private boolean mIsShowHeader = true;
    private boolean mLoadEnable = true;

    /**
     * Maps a header title to the id handed to the sticky-header library, so every work with the
     * same title gets the same id.
     */
    private HashMap<String, Long> mHeaderIdsCache;
    /**
     * Last id handed out; ids start at 1, so a stored 0 is treated as a missing entry.
     */
    private long mLastHeaderId;

    public GalleryAdapter(Context context) {
        this.mContext = context;
        mLoadingAirWorkList = new ArrayList<>();
        mAirWorkList = new ArrayList<>();
        mHeaderIdsCache = new HashMap<>();
        mSelectPositions = new ArrayList<>();
        mLastHeaderId = 0;
        mIsShowHeader = true;
    }

    /**
     * Callbacks take the adapter position read at click time, so they see the current position
     * even after earlier items moved.
     */
    public interface IOnClickGalleryItemListener {
        void onClickGalleryItem(int position, AirWork airWork);

        void onLongClickGalleryItem(int position, AirWork airWork);
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list still reports one item (see getItemCount), and that item gets TYPE_EMPTY;
        // otherwise the mode alone picks the type for every position.
        return mAirWorkList.size() == 0 ? TYPE_EMPTY : mMode == Mode.PANO ? TYPE_WORK_PANO : TYPE_WORK_UNPANO;
    }

    public int getSpanSize(int position) {
        // Unpano cells take 1 span while pano rows and the empty cell take 3, so with a three-span
        // grid unpano works sit three to a row, matching the position / 3 row math in the bind.
        return getItemViewType(position) == TYPE_WORK_UNPANO ? 1 : 3;
    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the placeholder cell has a position to bind.
        return mAirWorkList.size() == 0 ? 1 : mAirWorkList.size();
    }

    public int getItemIndexInRow(int position) {
        // Returns 0 for every position.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_WORK_PANO:
                viewHolder = new GalleryWorkPanoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_gallery_work_pano, parent, false));
                break;
            case TYPE_WORK_UNPANO:
                viewHolder = new GalleryWorkUnPanoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_gallery_work_unpano, parent, false));
                break;
            case TYPE_EMPTY:
                // The empty holder wraps a bare LinearLayout; its size and content are set later
                // in onBindViewHolder.
                viewHolder = new GalleryEmptyViewHolder(new LinearLayout(parent.getContext()));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Every payload in the list is checked, so merged partial updates are all applied. Any
        // other payload leaves the holder untouched.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (payloads.contains(PAYLOAD_UPDATE_SELECT_STATE)) {
                updateSelectStatus(holder, position);
            }
            if (payloads.contains(PAYLOAD_UPADTE_DOWNLOAD_PROGRESS)) {
                updateDownLoadProgress(holder, position);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Set before and cleared after the whole bind, so any notifyItemChanged in loadWorkThumb's
        // callback that runs while binding is skipped.
        mIsBind = true;
        // Select and progress state are bound first, through the same helpers the payload bind
        // uses, so both paths show the same state.
        updateSelectStatus(holder, position);
        updateDownLoadProgress(holder, position);
        switch (getItemViewType(position)) {
            case TYPE_WORK_PANO:
                AirWork airWork = mAirWorkList.get(position);
                GalleryWorkPanoViewHolder mPanoHolder = (GalleryWorkPanoViewHolder) holder;
                // click listener
                mPanoHolder.mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickGalleryItem(holder.getAdapterPosition(), airWork);
                        }
                    }
                });
                mPanoHolder.mItemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        if (mListener != null) {
                            mListener.onLongClickGalleryItem(holder.getAdapterPosition(), airWork);
                            // The long click counts as handled only when a listener exists, so
                            // without one the view's default long-press handling still runs.
                            return true;
                        }
                        return false;
                    }
                });
                // layout params
                int gapWidth = SystemUtils.getScreenSize()[0] - SystemUtils.dp2px(24);
                int cellWidth = gapWidth / 3;
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) mPanoHolder.mLayout.getLayoutParams();
                params.width = gapWidth;
                params.height = cellWidth;
                // Rows get a 16 dp gap below unless they are the last row of a date group; the
                // very last position returns false from isGroupLast and so also gets the gap.
                params.bottomMargin = isGroupLast(position) ? 0 : SystemUtils.dp2px(16);
                // With headers hidden, only the first row gets an 8 dp top margin; otherwise the
                // header supplies the space above.
                if (position == 0 && !mIsShowHeader && mAirWorkList.size() != 0) {
                    params.topMargin = SystemUtils.dp2px(8);
                } else {
                    params.topMargin = 0;
                }
                mPanoHolder.mLayout.setLayoutParams(params);
                // title
                if (airWork.getGalleryShowTitle() == null) {
                    calculateTitle(mPanoHolder.mTitle, airWork);
                } else {
                    mPanoHolder.mTitle.setText(airWork.getGalleryShowTitle());
                }
                // duration
                mPanoHolder.mDuration.setVisibility(airWork.getLocalWork() == null || !airWork.isVideo() ? View.GONE : View.VISIBLE);
                mPanoHolder.mDuration.setText(airWork.getLocalWork() == null || !airWork.isVideo() ? "" : SystemUtils.getFormattedTime((int) airWork.getDuration()));
                // size
                mPanoHolder.mSize.setVisibility(airWork.getLocalWork() == null ? View.VISIBLE : View.GONE);
                mPanoHolder.mSize.setText(airWork.getLocalWork() == null ? getFormattedSize(airWork.getSize()) : "");
                // Tells the fetcher the target size before any loadImage call below, so thumbnails
                // are decoded to the row size.
                ImageFetcher.getInstance().setImageSize(gapWidth, cellWidth);
                // phone
                mPanoHolder.mPhone.setVisibility(airWork.getLocalWork() == null ? View.GONE : View.VISIBLE);
                // type
                switch (airWork.getDetailType()) {
                    case RAW:
                        mPanoHolder.mType.setImageResource(R.drawable.album_ic_typeraw);
                        // RAW thumbnails are darkened with a translucent black overlay; every
                        // other branch clears the filter, because recycled holders keep filters
                        // set by earlier binds.
                        mPanoHolder.mContent.setColorFilter(0x4d000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case LOG:
                        mPanoHolder.mType.setImageResource(R.drawable.album_ic_typelog);
                        mPanoHolder.mContent.clearColorFilter();
                        break;
                    case BULLET_TIME:
                        mPanoHolder.mType.setImageResource(R.drawable.album_ic_typebullettime);
                        mPanoHolder.mContent.clearColorFilter();
                        break;
                    case FPS_60:
                        mPanoHolder.mType.setImageResource(R.drawable.album_ic_type60fps);
                        mPanoHolder.mContent.clearColorFilter();
                        break;
                    case PRO_8K:
                        mPanoHolder.mType.setImageResource(R.color.transparent);
                        mPanoHolder.mContent.clearColorFilter();
                        break;
                    case PRO_8K3D:
                        mPanoHolder.mType.setImageResource(R.drawable.album_ic_3d);
                        mPanoHolder.mContent.clearColorFilter();
                        break;
                    case VRV:
                        mPanoHolder.mType.setImageResource(R.color.transparent);
                        mPanoHolder.mContent.clearColorFilter();
                        break;
                    case VRV_3D:
                        mPanoHolder.mType.setImageResource(R.drawable.album_ic_3d);
                        mPanoHolder.mContent.clearColorFilter();
                        break;
                    default:
                        mPanoHolder.mType.setImageBitmap(null);
                        mPanoHolder.mContent.clearColorFilter();
                        break;
                }
                // thumb
                if (mLoadEnable) {
                    if (airWork.isThumbSourceAvailable()) {
                        // A forced change clears the drawable and tag, so the tag check below
                        // fails and the image is fetched again.
                        if (airWork.isForceThumbChanged()) {
                            mPanoHolder.mContent.setImageDrawable(null);
                            mPanoHolder.mContent.setTag(null);
                        }
                        // The ImageView's tag holds the AirWork last loaded into it; a fetch is
                        // started only when the tag is not that same instance, so rebinding the
                        // same work does not reload it.
                        if (mPanoHolder.mContent.getTag() == null || !(mPanoHolder.mContent.getTag() instanceof AirWork) || mPanoHolder.mContent.getTag() != airWork) {
                            // The callback is registered under the thumb path before loadImage, so
                            // it is in place when the fetcher builds the request for that path.
                            ImageFetcher.getInstance().setOnEnqueueRequestCallback(airWork.getThumbSourcePath(), new ImageFetcher.OnEnqueueRequestCallback() {
                                @Override
                                public void request(Request request) {
                                    if (airWork.getThumbSourcePath().equals(request.getInput())) {
                                        // For seamless photos with gyro data, the gyro quaternion
                                        // is turned into a rotation matrix and applied to the
                                        // rendered thumbnail.
                                        if (airWork.isPhotoOpenSeamless() && airWork.isGyroEnabled()) {
                                            CImageGyroController cImageGyroController = new CImageGyroController(airWork.getGyro());
                                            Matrix4 gyroMatrix = cImageGyroController.getGyroQuaternion().toRotationMatrix();
                                            request.setPostMatrix(gyroMatrix);
                                        }
                                        if (airWork.getStyleFilter().newGPUImageFilter() != null) {
                                            request.setExtraGPUImageFilter(airWork.getStyleFilter().newGPUImageFilter());
                                        }
                                        if (airWork.getBeautyFilterLevel() > 0) {
                                            // Beauty levels are stored 1-based with 0 meaning off,
                                            // so level 1 is passed to BeautifyTypeFilter as 0.
                                            request.setExtraGPUImageFilter(new BeautifyTypeFilter(AirApplication.getInstance(), airWork.getBeautyFilterLevel() - 1));
                                        }
                                    }
                                    // The callback removes itself after its first request, whether
                                    // or not the input matched, so each registration applies to
                                    // one request.
                                    ImageFetcher.getInstance().setOnEnqueueRequestCallback(request.getInput(), null);
                                }
                            });
                            ImageFetcher.getInstance().loadImage(airWork.getThumbSourcePath(), mPanoHolder.mContent);
                        }
                        // The tag is set even when no fetch was started, so the next bind of this
                        // work skips the fetch.
                        mPanoHolder.mContent.setTag(airWork);
                    } else {
                        // Without a thumb source, VRV and VRV 3D works show a default drawable
                        // while every other type shows nothing, and a thumb load is started; its
                        // callback rebinds the cell on success.
                        mPanoHolder.mContent.setImageDrawable(airWork.getDetailType() == Work.DetailType.VRV || airWork.getDetailType() == Work.DetailType.VRV_3D ? mContext.getResources().getDrawable(R.drawable.crystal_thumbnail_default) : null);
                        mPanoHolder.mContent.setTag(null);
                        loadWorkThumb(airWork);
                    }
                } else {
                    mPanoHolder.mContent.setImageDrawable(null);
                    mPanoHolder.mContent.setTag(null);
                }
                break;
            case TYPE_WORK_UNPANO:
                AirWork mAirWork = mAirWorkList.get(position);
                GalleryWorkUnPanoViewHolder mUnPanoHolder = (GalleryWorkUnPanoViewHolder) holder;
                // click listener
                mUnPanoHolder.mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickGalleryItem(holder.getAdapterPosition(), mAirWork);
                        }
                    }
                });
                mUnPanoHolder.mItemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        if (mListener != null) {
                            mListener.onLongClickGalleryItem(holder.getAdapterPosition(), mAirWork);
                            return true;
                        }
                        return false;
                    }
                });
                // layout params
                int unPanoWidth = (SystemUtils.getScreenSize()[0] - SystemUtils.dp2px(8)) / 3 - SystemUtils.dp2px(8);
                boolean isFirstLine = position / 3 == 0;
                // The row of the last position is (count − 1) / 3; with 7 items, positions 6 and
                // up are on row 2, so only position 6 gets the 20 dp bottom margin.
                boolean isLastLine = position / 3 == (getItemCount() - 1) / 3;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(unPanoWidth, unPanoWidth);
                layoutParams.topMargin = isFirstLine ? SystemUtils.dp2px(20) : SystemUtils.dp2px(4);
                layoutParams.leftMargin = SystemUtils.dp2px(4);
                layoutParams.bottomMargin = isLastLine ? SystemUtils.dp2px(20) : SystemUtils.dp2px(4);
                layoutParams.rightMargin = SystemUtils.dp2px(4);
                mUnPanoHolder.mLayout.setLayoutParams(layoutParams);
                // thumb
                GlideApp.with(mContext).load(mAirWork.getUrl()).into(mUnPanoHolder.mContent);
                // duration
                mUnPanoHolder.mDuration.setText(mAirWork.isVideo() ? SystemUtils.getFormattedTime((int) mAirWork.getDuration()) : "");
                // size
                mUnPanoHolder.mSize.setText(mAirWork.isPhoto() ? "" : getFormattedSize(mAirWork.getSize()));
                break;
            case TYPE_EMPTY:
                GalleryEmptyViewHolder mEmptyHolder = (GalleryEmptyViewHolder) holder;
                // layout params
                mEmptyHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.getApplicationSize((Activity) mContext)[1] - SystemUtils.dp2px(112)));
                if (mEmptyView != null) {
                    // The supplied empty view is added to the holder; with none set, the holder is
                    // reset.
                    mEmptyHolder.addView(mEmptyView);
                } else {
                    mEmptyHolder.reset();
                }
                break;
        }
        mIsBind = false;
    }

    private void updateSelectStatus(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_WORK_PANO:
                GalleryWorkPanoViewHolder mPanoHolder = (GalleryWorkPanoViewHolder) holder;
                // Pano rows show a border and the 1-based pick order; for example, selecting
                // position 5 then position 2 numbers them 1 and 2.
                if (mIsSelectMode && mSelectPositions.contains(position)) {
                    mPanoHolder.mSelectBorder.setVisibility(View.VISIBLE);
                    mPanoHolder.mSelectIndex.setVisibility(View.VISIBLE);
                    mPanoHolder.mSelectIndex.setText(String.valueOf(mSelectPositions.indexOf(position) + 1));
                } else {
                    mPanoHolder.mSelectBorder.setVisibility(View.GONE);
                    mPanoHolder.mSelectIndex.setVisibility(View.GONE);
                    mPanoHolder.mSelectIndex.setText("");
                }
                break;
            case TYPE_WORK_UNPANO:
                GalleryWorkUnPanoViewHolder mUnPanoHolder = (GalleryWorkUnPanoViewHolder) holder;
                // Unpano cells show a tick or an empty circle for every cell while in select mode
                // and hide the marker otherwise, without a pick-order number.
                if (mIsSelectMode) {
                    mUnPanoHolder.mSelect.setVisibility(View.VISIBLE);
                    if (mSelectPositions.contains(position)) {
                        mUnPanoHolder.mSelect.setImageResource(R.drawable.ic_open_tick_);
                    } else {
                        mUnPanoHolder.mSelect.setImageResource(R.drawable.gallery_circle_select_button_white);
                    }
                } else {
                    mUnPanoHolder.mSelect.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void updateDownLoadProgress(RecyclerView.ViewHolder holder, int position) {
        // Only pano rows show progress; unpano and empty cells are left unchanged.
        switch (getItemViewType(position)) {
            case TYPE_WORK_PANO:
                GalleryWorkPanoViewHolder mPanoHolder = (GalleryWorkPanoViewHolder) holder;
                // download progress
                AirWork airWork = mAirWorkList.get(position);
                // A work with a local copy, or one whose download event id is −1, shows no
                // progress text.
                if (airWork.getLocalWork() != null) {
                    mPanoHolder.mDownLoadProgress.setVisibility(View.GONE);
                    mPanoHolder.mDownLoadProgress.setText("");
                    return;
                }
                if (airWork.getDownloadUSBWorkEventId() == -1) {
                    mPanoHolder.mDownLoadProgress.setVisibility(View.GONE);
                    mPanoHolder.mDownLoadProgress.setText("");
                    return;
                }
                mPanoHolder.mDownLoadProgress.setVisibility(View.VISIBLE);
                // Progress is shown as an integer-style percent string, for example 42 becomes
                // "42%".
                mPanoHolder.mDownLoadProgress.setText(airWork.getDownloadUSBWorkProgress() + "%");
                break;
        }
    }

    /**
     * Sizes of 1 GB or more are shown as GB with one decimal plus "G", for example 1.5 GB gives
     * "1.5G"; smaller ones fall through to MB with "M", so 0.5 GB is shown in megabytes.
     */
    private static String getFormattedSize(long rawSize) {
        float sizeGB = SystemUtils.convertStorageUnit(rawSize, SystemUtils.StorageUnit.GB);
        if (sizeGB >= 1f) {
            return new DecimalFormat("0.0").format(sizeGB) + "G";
        }
        float sizeMB = SystemUtils.convertStorageUnit(rawSize, SystemUtils.StorageUnit.MB);
        return new DecimalFormat("0.0").format(sizeMB) + "M";
    }

    /**
     * When the name does not fit, it is cut before its last dot and ".." plus the extension is
     * appended, giving for example "clip_long_na...mp4"; only a shortened title is stored on the
     * work, so a name that fits is measured again on every bind.
     */
    private void calculateTitle(TextView textView, AirWork airWork) {
        String originText = airWork.getName();
        float textWidth = textView.getPaint().measureText(originText);
        // Before layout, getWidth() is 0; the end text is then wider than the space, so the full
        // name is set and nothing is cached.
        float maxWidth = textView.getWidth();
        if (maxWidth >= textWidth) {
            textView.setText(originText);
        } else {
            int lastPointIndex = originText.lastIndexOf(".");
            // Names with no dot are shown in full, with no shortening.
            if (lastPointIndex == -1) {
                textView.setText(originText);
                return;
            }
            Log.i("ldh", "" + lastPointIndex);
            String showString = originText.substring(0, lastPointIndex);
            String endString = ".." + originText.substring(lastPointIndex, originText.length());
            textWidth = textView.getPaint().measureText(showString);
            float endStringWith = textView.getPaint().measureText(endString);
            // If even ".." plus the extension does not fit, the full name is shown and left for
            // the TextView to handle.
            if (endStringWith > maxWidth) {
                textView.setText(originText);
                return;
            }
            // Trims one character at a time until prefix plus end text fits; since the end text
            // alone fits, an empty prefix always satisfies the test, so the loop stops.
            while ((maxWidth - textWidth) < endStringWith) {
                showString = showString.substring(0, showString.length() - 1);
                textWidth = textView.getPaint().measureText(showString);
            }
            airWork.setGalleryShowTitle(showString + endString);
            textView.setText(airWork.getGalleryShowTitle());
        }
    }

    public enum Mode {
        PANO,
        UNPANO
    }

    @Override
    public long getHeaderId(int i) {
        // Returning −1 gives no header: headers are off, the mode is unpano, or the cell is the
        // placeholder.
        if (!mIsShowHeader || mMode == Mode.UNPANO || getItemViewType(i) == TYPE_EMPTY) {
            return -1;
        }
        // get title
        final String title = getHeaderTitleForPosition(i);
        // build group key
        Long call = mHeaderIdsCache.get(title);
        long t;
        if (call == null || call == 0) {
            // Ids keep rising across setWorks, which clears the cache but not the counter, so a
            // title can get a new, larger id after a list change.
            t = ++mLastHeaderId;
            mHeaderIdsCache.put(title, mLastHeaderId);
        } else {
            t = call;
        }
        return t;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_gallery_list_sticky_header, viewGroup, false);
        return new GalleryStickyHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        GalleryStickyHeaderViewHolder stickyHeaderViewHolder = (GalleryStickyHeaderViewHolder) holder;
        // The header text is worked out again from the work at this position, using the same
        // function that gave the id.
        stickyHeaderViewHolder.mTvHeaderName.setText(getHeaderTitleForPosition(position));
    }

    private String getHeaderTitleForPosition(int position) {
        return getHeaderTitle(mAirWorkList.get(position));
    }

    private boolean isGroupLast(int position) {
        // A row ends its group when the next row's header id differs; the last position is never
        // counted as a group end.
        return position != getItemCount() - 1 && getHeaderId(position) != getHeaderId(position + 1);
    }

    public void setSelectMode(boolean isInSelectMode) {
        mIsSelectMode = isInSelectMode;
        // Entering or leaving select mode always drops the current selection and refreshes every
        // cell through the select payload.
        mSelectPositions.clear();
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_SELECT_STATE);
    }

    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    public void select(Integer position) {
        // Duplicates are ignored, so a position keeps its first pick order.
        if (!mSelectPositions.contains(position)) {
            mSelectPositions.add(position);
        }
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_SELECT_STATE);
    }

    public void unselect(Integer position) {
        if (mSelectPositions.contains(position)) {
            // The argument is an Integer, so remove(Object) removes that value rather than the
            // element at that index.
            mSelectPositions.remove(position);
        }
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_SELECT_STATE);
    }

    public boolean isSelected(Integer position) {
        return mSelectPositions.contains(position);
    }

    public void selectAll() {
        mSelectPositions.clear();
        // Only work cells are added, so on an empty list, whose single cell is the placeholder,
        // nothing gets selected.
        for (Integer i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == TYPE_WORK_PANO || getItemViewType(i) == TYPE_WORK_UNPANO) {
                mSelectPositions.add(i);
            }
        }
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_SELECT_STATE);
    }

    public void unselectAll() {
        mSelectPositions.clear();
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_SELECT_STATE);
    }

    public boolean isAllSelected() {
        // Compares the number of selected positions with the item count.
        return mSelectPositions.size() == getItemCount();
    }

    public ArrayList<AirWork> getSelectWorks() {
        ArrayList<AirWork> selectWorks = new ArrayList<>();
        if (mSelectPositions.size() != 0) {
            for (Integer position : mSelectPositions) {
                // Positions index the current list and are returned in selection order. setWorks
                // remaps them to the new list.
                selectWorks.add(mAirWorkList.get(position));
            }
        }
        return selectWorks;
    }

    public void setSelectWorks(List<AirWork> airWorks) {
        // Works are matched by name, and each match calls select, which refreshes the whole range
        // once per match.
        for (int i = 0; i < mAirWorkList.size(); i++) {
            for (int j = 0; j < airWorks.size(); j++) {
                if (mAirWorkList.get(i).getName().equals(airWorks.get(j).getName())) {
                    select(i);
                }
            }
        }
    }

    public void updateDownLoadProgress(AirWork airWork) {
        if (mMode == Mode.PANO) {
            // Looked up with indexOf, so the work must equal an element of the current list;
            // unpano mode has no progress view and is skipped.
            int index = mAirWorkList.indexOf(airWork);
            if (index >= 0 && mAirWorkList.size() > 0) {
                notifyItemChanged(index, PAYLOAD_UPADTE_DOWNLOAD_PROGRESS);
            }
        }
    }

    public ArrayList<AirWork> getWorks() {
        // Returns the adapter's own list, not a copy, so changes made through it are seen by the
        // adapter without any notify call.
        return mAirWorkList;
    }

    public void setWorks(ArrayList<AirWork> airWorks) {
        // The list may already have been shortened through getWorks(), so positions past its end
        // are skipped.
        ArrayList<AirWork> selectWorks = new ArrayList<>();
        for (Integer position : mSelectPositions) {
            if (position < mAirWorkList.size()) {
                // Selected works are saved by object before the list is cleared, so the selection
                // can follow the works to their new positions.
                selectWorks.add(mAirWorkList.get(position));
            }
        }
        mSelectPositions.clear();
        mAirWorkList.clear();
        // The header cache is cleared because it maps titles to ids for the old list.
        mHeaderIdsCache.clear();
        if (airWorks == null) {
            // A null list leaves the adapter empty, which shows the placeholder cell.
            mAirWorkList.addAll(new ArrayList<>());
        } else {
            mAirWorkList.addAll(airWorks);
        }
        // Works are remapped in their old pick order, so the numbering is kept; for example, picks
        // [0, 2] on [A, B, C] become [1, 0] on [C, A], and A stays number 1. Works missing from
        // the new list are dropped.
        for (AirWork work : selectWorks) {
            int index = mAirWorkList.indexOf(work);
            if (index != -1 && !mSelectPositions.contains(index)) {
                mSelectPositions.add(index);
            }
        }
        notifyDataSetChanged();
    }

    public void setMode(Mode mode) {
        this.mMode = mode;
        // A full refresh is needed because the mode changes every cell's view type and span.
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        this.mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    public void setOnClickGalleryItemListener(IOnClickGalleryItemListener listener) {
        this.mListener = listener;
    }

    public void setShowHeader(boolean showHeader) {
        mIsShowHeader = showHeader;
        // Header ids and pano top margins depend on this flag, so all items are rebound.
        notifyDataSetChanged();
    }

    public void setLoadEnable(boolean loadEnable) {
        // No refresh is made here; the flag only affects cells bound afterwards.
        this.mLoadEnable = loadEnable;
    }

    public String getHeaderTitle(AirWork airWork) {
        String mHeaderTitle = "";
        // mHeaderTitle is always empty at this point, so the date branch below always runs.
        if (TextUtils.isEmpty(mHeaderTitle)) {
            long time = airWork.getCreateTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            Calendar today = SystemUtils.today();
            Calendar yesterday = SystemUtils.yesterday();
            // Works from today or yesterday get the localized word; older works get a date string.
            if (SystemUtils.isSameDay(calendar, today)) {
                mHeaderTitle = AirApplication.getInstance().getString(R.string.today);
            } else if (SystemUtils.isSameDay(calendar, yesterday)) {
                mHeaderTitle = AirApplication.getInstance().getString(R.string.yesterday);
            } else {
                if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String formatDateStr = dateFormat.format(calendar.getTime());
                    // In Simplified Chinese, dates are "yyyy-MM-dd", and the year part up to the
                    // first dash is dropped for works from the current year, leaving "MM-dd".
                    if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                        // 同一年时不显示年
                        formatDateStr = formatDateStr.substring(formatDateStr.indexOf("-") + 1);
                    }
                    mHeaderTitle = formatDateStr;
                } else {
                    // Other languages always get an English medium-style date, whatever the device
                    // locale.
                    mHeaderTitle = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(calendar.getTime());
                }
            }
        }
        return mHeaderTitle;
    }

    private void loadWorkThumb(AirWork airWork) {
        // Works already loading are skipped, so repeated binds of the same cell do not start a
        // second load.
        if (!mLoadingAirWorkList.contains(airWork)) {
            mLoadingAirWorkList.add(airWork);
            AirFileManager.getInstance().startLoadThumb(AirApplication.getInstance().getEventId(), airWork, errorCode -> {
                if (mContext != null) {
                    ((Activity) mContext).runOnUiThread(() -> {
                        if (errorCode == 0) {
                            int index = mAirWorkList.indexOf(airWork);
                            // The work is looked up again because the list may have changed while
                            // loading; a success triggers a full rebind of that cell, which now
                            // finds a thumb source.
                            if (index != -1 && !mIsBind) {
                                notifyItemChanged(index);
                            }
                        } else {
                            sLogger.d("get air work extra meta data fail, errorCode: " + errorCode);
                        }
                        // The work is removed on both success and failure, so a failed load can be
                        // tried again on a later bind.
                        mLoadingAirWorkList.remove(airWork);
                    });
                }
            });
        }
    }

}
