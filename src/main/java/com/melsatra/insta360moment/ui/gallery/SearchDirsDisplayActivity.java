/*
 * Shows the works of a set of categories, passed in by intent, in a three-column grid. From that
 * grid the user can open, select, share or delete works. onCreate reads the extras, builds the
 * grid and adapter, then calls onRefresh, which merges each category's list from AirFileManager
 * and closes the screen when the result is empty. A long press enters select mode, and updateUI
 * then swaps the header bar for the select bar and the bottom bar. Sharing runs from the popup to
 * the target's login, then to an AirLoginEvent matched by mShareEventId, then to ShareEditActivity
 * under request code 1005. Every exit returns the categories array with RESULT_OK.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCategoryUpdateEvent;
import com.melsatra.insta360moment.event.AirLoginEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.AirShareManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.Work;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.mvp.view.BulletTimeActivity;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.player.PlayerActivity;
import com.melsatra.insta360moment.ui.player.crystalview.CrystalPlayerActivity;
import com.melsatra.insta360moment.ui.share.SharePopupWindow;
import com.melsatra.insta360moment.ui.share.single.ShareEditActivity;
import com.melsatra.insta360moment.ui.view.HeaderBar;
import com.melsatra.insta360moment.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.util.Logger;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_search_dirs_display)
public class SearchDirsDisplayActivity extends BaseActivity implements
        GalleryAdapter.IOnClickGalleryItemListener {

    private static final int SHARE_ALBUM_ITEM_MIN = 2;
    private static final int SHARE_ALBUM_ITEM_MAX = 9;
    private static final Logger sLogger = Logger.getLogger(SearchDirsDisplayActivity.class);

    @Bind(R.id.gallery_search_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.gallery_recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.gallery_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @Bind(R.id.gallery_select_bar)
    RelativeLayout mSelectBar;
    @Bind(R.id.gallery_select_bottom)
    LinearLayout mSelectBottomView;

    /**
     * Category keys from the "file_list_categories" extra. onRefresh and delete iterate them, and
     * they are handed back unchanged in finish and passed on to PlayerActivity.
     */
    protected String[] mCategories;
    protected GalleryAdapter mAdapter;

    /**
     * Set when the user picks a target in the share popup. mShareEventId then links the
     * asynchronous AirLoginEvent to this request, and events carrying any other id are ignored.
     */
    protected ShareTarget mShareTarget;
    protected int mShareEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHeaderBar.setTitle(getIntent().getStringExtra("search_dirs_folder_name"));
        mCategories = getIntent().getStringArrayExtra("file_list_categories");

        // The adapter decides how many of the three columns each position spans. The lookup reads
        // mAdapter lazily, at layout time, which is after the adapter is assigned below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanSize(position);
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new GalleryAdapter(this);
        mAdapter.setOnClickGalleryItemListener(this);
        mAdapter.setShowHeader(false);
        mRecyclerView.setAdapter(mAdapter);
        // The sticky-header decoration caches header views. Invalidating them on every full
        // data-set change keeps headers in step with the list after setWorks.
        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecoration);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SearchDirsDisplayActivity.this.onRefresh();
            }
        });
        // onRefresh runs synchronously. The spinner shown here is cleared inside it, or the
        // activity finishes if nothing was found.
        mRefreshLayout.setRefreshing(true);
        onRefresh();

        // Matches the bar visibility to the adapter's current select mode.
        updateUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1005 is the request code used when ShareEditActivity is started from
            // onAirLoginEvent.
            case 1005:
                if (resultCode == ShareEditActivity.RESULT_SHARE_DONE) {
                    String hint = data.getStringExtra("share_result_toast");
                    // A toast appears only for a non-null, non-empty hint.
                    if (hint != null && !hint.equals("")) {
                        showToast(new AirToast().setInfoText(hint));
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode, and a second back closes the screen.
        if (mAdapter.isSelectMode()) {
            mAdapter.setSelectMode(false);
            updateUI();
        } else {
            this.finish();
        }
    }

    @Override
    public void finish() {
        // Each finish, including the one triggered by an empty refresh, returns the categories
        // array under the same key it arrived with.
        Intent data = new Intent();
        data.putExtra("file_list_categories", mCategories);
        setResult(RESULT_OK, data);
        super.finish();
    }

    protected void onRefresh() {
        // Each category's list is appended as is, in category order, and null lists are skipped.
        ArrayList<AirWork> depulicatedAllList = new ArrayList<>();
        for (String category : mCategories) {
            ArrayList<AirWork> perCategoryList = AirFileManager.getInstance().getAirWorkList(category);
            if (perCategoryList != null) {
                depulicatedAllList.addAll(perCategoryList);
            }
        }
        mAdapter.setWorks(depulicatedAllList);

        // An empty result closes the screen, for example after the last work is deleted. The
        // spinner is not reset because the activity is ending.
        if (depulicatedAllList.size() == 0) {
            finish();
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private void updateUI() {
        // Select mode shows the select bar and the bottom bar in place of the header bar.
        if (mAdapter.isSelectMode()) {
            mSelectBar.setVisibility(View.VISIBLE);
            mSelectBottomView.setVisibility(View.VISIBLE);
            mHeaderBar.setVisibility(View.GONE);
        } else {
            mSelectBar.setVisibility(View.GONE);
            mSelectBottomView.setVisibility(View.GONE);
            mHeaderBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择条上的操作
     */
    @OnClick(R.id.gallery_select_bar_close_btn)
    public void onSelectCloseClicked() {
        mAdapter.setSelectMode(false);
        updateUI();
    }

    @OnClick(R.id.gallery_select_select_all_btn)
    public void onSelectAllClicked() {
        // Acts as a toggle: when all works are already selected, the tap clears the selection.
        if (mAdapter.isAllSelected()) {
            mAdapter.unselectAll();
        } else {
            mAdapter.selectAll();
        }
        updateUI();
    }

    /**
     * 选择底栏上的操作
     */
    @OnClick(R.id.gallery_select_bottom_share_btn)
    public void onShareClicked() {
        ArrayList<AirWork> works = mAdapter.getSelectWorks();
        // Only a single work can be shared. With none selected nothing happens, and with two or
        // more a toast is shown.
        switch (works.size()) {
            case 0:
                break;
            case 1:
                AirWork airWork = works.get(0);
                // The checks run in order and the first match stops the share. A RAW work is
                // blocked only when it has a USB work, and bullet-time and crystal-view works are
                // always blocked.
                if (airWork.getUSBWork() != null && airWork.getDetailType() == Work.DetailType.RAW) {
                    showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
                    break;
                }

                if (airWork.getDetailType() == Work.DetailType.BULLET_TIME) {
                    showToast(new AirToast().setInfoText(R.string.atlas_not_support_bullet_time));
                    break;
                }
                if (airWork.getDetailType() == Work.DetailType.VRV || airWork.getDetailType() == Work.DetailType.VRV_3D) {
                    showToast(new AirToast().setInfoText(R.string.atlas_not_support_crystal_view));
                    break;
                }

                if (airWork.getDetailType() == Work.DetailType.PRO_8K || airWork.getDetailType() == Work.DetailType.PRO_8K3D) {
                    // 8K works are exported to local storage instead of going through the share
                    // popup.
                    airWork.exportToLocal(this);
                    break;
                }

                // The work is stored in AirFileManager's cache, the same hand-off used before
                // opening PlayerActivity.
                AirFileManager.getInstance().setAirWorkCache(airWork);
                SharePopupWindow popupWindow = new SharePopupWindow();

                // The popup type depends on photo versus video and on panorama versus
                // non-panorama. For example, a non-panorama video gets NORMAL_VIDEO.
                if (airWork.isPhoto()) {
                    if (airWork.isUnPanorama()) {
                        popupWindow.setType(SharePopupWindow.Type.NORMAL_PHOTO);
                    } else {
                        popupWindow.setType(SharePopupWindow.Type.PHOTO);
                    }
                } else {
                    if (airWork.isUnPanorama()) {
                        popupWindow.setType(SharePopupWindow.Type.NORMAL_VIDEO);
                    } else {
                        popupWindow.setType(SharePopupWindow.Type.VIDEO);
                    }
                }
                popupWindow.setTitle(getString(R.string.export_share_to));
                popupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
                    @Override
                    public void onShareTargetSelected(ShareTarget target) {
                        mShareTarget = target;
                        // A fresh event id is taken for each selection, so only the login result
                        // for this pick reaches onAirLoginEvent.
                        mShareEventId = AirApplication.getInstance().getEventId();
                        mShareTarget.login(mShareEventId, SearchDirsDisplayActivity.this);
                    }
                });
                popupWindow.show(this);
                break;
            default:
                // do not  allow multi share
                showToast(new AirToast().setInfoText(R.string.album_share_not_support));
                break;
        }
    }

    @OnClick(R.id.gallery_select_bottom_delete_btn)
    public void onDeleteClicked() {
        final ArrayList<AirWork> airWorkList = mAdapter.getSelectWorks();
        // Does nothing when no work is selected.
        if (airWorkList.size() == 0) {
            return;
        }
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(getString(R.string.delete_title, airWorkList.size()))
                .setDescriptionVisible(false)
                .setButtonConfirm(R.string.sure)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Each selected work is removed from the adapter's list and from every
                        // category list that contains it. A work listed under both A and B is
                        // deleted from both.
                        for (AirWork airWork : airWorkList) {
                            mAdapter.getWorks().remove(airWork);
                            for (String category : mCategories) {
                                ArrayList<AirWork> perCategoryList = AirFileManager.getInstance().getAirWorkList(category);
                                if (perCategoryList != null && perCategoryList.contains(airWork)) {
                                    AirFileManager.getInstance().deleteAirWorkFromSpecial(category, airWork);
                                }
                            }
                        }
                        // onRefresh rebuilds the list from AirFileManager and may finish the
                        // activity when nothing is left. Select mode is reset afterwards in either
                        // case.
                        onRefresh();
                        mAdapter.setSelectMode(false);
                        updateUI();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), "dialog_delete_files");
    }

    /**
     * Event Bus 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {
        // Only an event with id -104 and error code 0 triggers a reload. All other update events
        // are ignored.
        if (event.getEventId() == -104 && event.getErrorCode() == 0) {
            onRefresh();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // On error code 0 the target is handed to AirShareManager, ShareEditActivity opens for
        // result 1005, and select mode ends. Code 2 is ignored silently, and any other code shows
        // a login hint with the platform name.
        if (mShareEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    AirShareManager.getInstance().setShareTarget(mShareTarget);
                    Intent intent = new Intent(this, ShareEditActivity.class);
                    startActivityForResult(intent, 1005);
                    mAdapter.setSelectMode(false);
                    updateUI();
                    break;

                case 2:
                    break;

                default:
                    showToast(new AirToast().setInfoText(getString(R.string.login_tip, event.getPlatform())));
                    break;
            }
        }
    }

    /**
     * GalleryAdapter 回调
     */
    @Override
    public void onClickGalleryItem(int position, AirWork airWork) {

        // In select mode a tap toggles that position's selection instead of opening the work.
        if (mAdapter.isSelectMode()) {
            if (mAdapter.isSelected(position)) {
                mAdapter.unselect(position);
            } else {
                mAdapter.select(position);
            }
        } else {
            // Dispatches on detail type, and types not listed here do nothing. The player path
            // caches the work and passes the categories, using request code 1026, which
            // onActivityResult does not handle.
            switch (airWork.getDetailType()) {
                case FPS_60:
                case NORMAL:
                case LOG:
                case PRO_8K:
                case PRO_8K3D: {
                    Intent intent = new Intent(this, PlayerActivity.class);
                    intent.putExtra("file_list_categories", mCategories);
                    AirFileManager.getInstance().setAirWorkCache(airWork);
                    startActivityForResult(intent, 1026);
                }
                break;
                case VRV:
                case VRV_3D:
                    CrystalPlayerActivity.launch(this, airWork.getUrl());
                    break;
                case BULLET_TIME:
                    BulletTimeActivity.launch(this, airWork);
                    break;
                case RAW:
                    // RAW works cannot be viewed, so an info dialog with only a confirm button is
                    // shown, and that button dismisses it.
                    final AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
                    airConfirmDialog.setTitle(R.string.gallery_raw_photo_tip_title)
                            .setDescription(R.string.gallery_view_raw_not_supported)
                            .setIcon(R.drawable.all_ic_problem)
                            .setCancelBtnVisible(false)
                            .setConfirmBtnVisible(true)
                            .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                                @Override
                                public void onConfirmClicked() {
                                    airConfirmDialog.dismiss();
                                }

                                @Override
                                public void onCancelClicked() {
                                }
                            });
                    airConfirmDialog.show(getSupportFragmentManager(), "RAW_TIP");
                    break;
            }
        }
    }

    @Override
    public void onLongClickGalleryItem(int position, AirWork work) {
        // A long press enters select mode with the pressed item selected. It is ignored when
        // select mode is already on.
        if (!mAdapter.isSelectMode()) {
            mAdapter.setSelectMode(true);
            mAdapter.select(position);
            updateUI();
        }
    }

    @OnClick(R.id.gallery_search_headerBar)
    public void onHeaderBarClick(View v) {
        // Tapping the header bar jumps the grid back to its first position.
        mRecyclerView.scrollToPosition(0);
    }
}
