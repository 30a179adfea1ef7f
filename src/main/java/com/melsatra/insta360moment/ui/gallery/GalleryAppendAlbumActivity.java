/*
 * Lets the user pick panorama works from one category to form an album of at most nine works.
 * onCreate sets up a three-column grid adapter in select mode and calls initData. initData loads
 * the category named by the "album_categary" intent extra, removes videos, sorts the list, and
 * preselects the works already stored under "album". Taps go through onClickGalleryItem, which
 * keeps mSelectCount and the title in step. The complete button saves the selection under "album"
 * only when every selected work has a local copy; otherwise it offers to download the missing ones
 * from USB storage.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360moment.event.AirDownloadUSBWorkProgressEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.Work;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_gallery_append_album)
public class GalleryAppendAlbumActivity extends BaseActivity implements GalleryAdapter.IOnClickGalleryItemListener {

    /**
     * Fragment tag under which the USB download confirmation dialog is shown.
     */
    private static final String DIALOG_AIRWORK_DOWNLOAD = "dialog_airwork_download";
    /**
     * Upper bound for mSelectCount; it also appears as the denominator in the title text.
     */
    private static final int ALBUM_LIMIT = 9;
    @Bind(R.id.gallery_append_select_refresh_layout)
    public SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.gallery_append_select_recycler_view)
    public RecyclerView mRecyclerView;
    @Bind(R.id.gallery_append_select_tv_title)
    public TextView mTvTitle;
    private GalleryAdapter mAdapter;
    private StickyRecyclerHeadersDecoration headersDecoration;
    private ArrayList<AirWork> mWorkList;
    /**
     * Counted separately from the adapter's selection: it is seeded from the stored album size and
     * then changed by one on each accepted tap.
     */
    private int mSelectCount;
    /**
     * The sticky header decoration caches its headers, so they are invalidated whenever the
     * adapter reports a data change.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            headersDecoration.invalidateHeaders();
        }
    };

    /**
     * Leaves without saving, so the stored "album" list keeps its previous contents.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @OnClick(R.id.gallery_append_select_bar_back_btn)
    public void onClickBackBtn() {
        finish();
    }

    @OnClick(R.id.gallery_append_select_tv_complete)
    public void onClickCompleteBtn() {
        // An album needs at least two works; with zero or one selected, the tap is ignored
        // silently.
        if (mAdapter.getSelectWorks().size() == 0 || mAdapter.getSelectWorks().size() == 1) {
            return;
        }
        // If any selected work lacks a local copy, the dialog is shown for the whole list and
        // nothing is saved. The user has to press complete again once the downloads are done.
        for (AirWork airWork : mAdapter.getSelectWorks()) {
            if (airWork.getLocalWork() == null) {
                showUSBWorkDownloadDialog(mAdapter.getSelectWorks());
                return;
            }
        }
        // This is the same key initData reads, so reopening the screen shows this selection
        // preselected.
        AirFileManager.getInstance().setAirWorkList("album", mAdapter.getSelectWorks());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new GalleryAdapter(this);

        // Each position's span comes from the adapter, so an item can take one, two or all three
        // columns.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 3);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanSize(position);
            }
        });
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecoration);
        // Registered only after headersDecoration exists, because onChanged dereferences it.
        mAdapter.registerAdapterDataObserver(observer);
        mAdapter.setSelectMode(true);
        mAdapter.setMode(GalleryAdapter.Mode.PANO);
        mAdapter.setOnClickGalleryItemListener(this);
        // Pull-to-refresh is disabled; the list is loaded once, in initData.
        mRefreshLayout.setEnabled(false);
        initData();

    }

    private void initData() {
        // The manager's list is copied so that filtering and sorting below do not change the
        // cached list.
        mWorkList = new ArrayList<>(AirFileManager.getInstance().getAirWorkList(getIntent().getStringExtra("album_categary")));
        AirFileManager.filterVideoOut(mWorkList);
        AirFileManager.sort(mWorkList);
        mAdapter.setWorks(mWorkList);

        // If the stored album already holds 9 works, no new work can be selected until one is
        // deselected.
        mSelectCount = AirFileManager.getInstance().getAirWorkList("album").size();
        mAdapter.setSelectWorks(AirFileManager.getInstance().getAirWorkList("album"));
        mTvTitle.setText(String.format(getString(R.string.has_add_album_select_atlas), mSelectCount, ALBUM_LIMIT));
    }

    @Override
    public void onClickGalleryItem(int position, AirWork work) {
        if (!mAdapter.isSelectMode()) {

        } else {
            if (mAdapter.isSelected(position)) {
                mAdapter.unselect(position);
                mSelectCount--;
            } else {
                // At the limit, tapping an unselected work changes nothing; for example, with 9
                // selected, a tenth tap leaves the count at 9.
                if (mSelectCount < ALBUM_LIMIT) {
                    // A work from USB storage is accepted unless it is RAW; USB RAW works are
                    // rejected with a toast instead.
                    if (work.getUSBWork() == null || (work.getUSBWork() != null && work.getDetailType() != Work.DetailType.RAW)) {
                        mAdapter.select(position);
                        mSelectCount++;
                    }
                    if (work.getUSBWork() != null && work.getDetailType() == Work.DetailType.RAW) {
                        showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
                    }

                }
            }
        }
        // The title is refreshed after every tap, including rejected ones.
        mTvTitle.setText(String.format(getString(R.string.has_add_album_select_atlas), mSelectCount, ALBUM_LIMIT));
    }

    @Override
    public void onLongClickGalleryItem(int position, AirWork work) {

    }

    /**
     * Handles only events with id -118 and no error. The identity comparison looks for the exact
     * AirWork instance held in mWorkList, and the screen closes if that work is no longer valid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        if (event.getEventId() != -118 || event.getErrorCode() != 0) {
            return;
        }
        for (int i = 0; i < mWorkList.size(); i++) {
            AirWork airWork = mWorkList.get(i);
            if (airWork == event.getAirWork() && !airWork.isValid()) {
                finish();
                break;
            }
        }
    }

    /**
     * Forwards download progress to the adapter so it can redraw that work's progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadUSBWorkProgressEvent(AirDownloadUSBWorkProgressEvent event) {
        if (event.getAirWork() == null) {
            return;
        }

        mAdapter.updateDownLoadProgress(event.getAirWork());
    }

    /**
     * On confirm, a USB download starts for each work in the list that has no local copy. Works
     * that already have one are skipped, and cancel does nothing.
     */
    private void showUSBWorkDownloadDialog(final List<AirWork> airWorkList) {
        new AirConfirmDialog().setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.camera_work_download_from_usb_storage_title)
                .setDescription(R.string.camera_work_download_from_usb_storage_description)
                .setButtonConfirm(R.string.camera_work_download_from_usb_storage_button_download)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {

                    @Override
                    public void onConfirmClicked() {
                        for (AirWork airWork : airWorkList) {
                            if (airWork.getLocalWork() == null) {
                                // Each download is started with the id returned by getEventId at
                                // that moment.
                                airWork.startDownloadUSBWork(AirApplication.getInstance().getEventId());
                            }
                        }
                    }

                    @Override
                    public void onCancelClicked() {
                    }

                }).show(getSupportFragmentManager(), DIALOG_AIRWORK_DOWNLOAD);
    }
}
