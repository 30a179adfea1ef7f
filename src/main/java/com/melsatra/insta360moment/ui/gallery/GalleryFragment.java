/*
 * Shows media works in a three-column grid filtered by one category, with a select mode for
 * sharing and deleting them. onCreateView builds the grid, sticky headers, pull-to-refresh and
 * scroll handling, then picks the first category from whether USB storage is ready. The current
 * category is held in mCategory, while the works, mode and selection live in the adapter. After
 * either changes, updateUI must run so the header bar, select bars and main tabs match.
 * AirFileManager performs searches, deletes and downloads, and their results come back as
 * main-thread EventBus events matched by event id.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.analytics.umeng.UmengAlbumPageAnalytics;
import com.melsatra.insta360moment.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360moment.event.AirCameraStorageStateChangeEvent;
import com.melsatra.insta360moment.event.AirCategoryRefreshEvent;
import com.melsatra.insta360moment.event.AirCategoryUpdateEvent;
import com.melsatra.insta360moment.event.AirDownloadUSBWorkProgressEvent;
import com.melsatra.insta360moment.event.AirLoginEvent;
import com.melsatra.insta360moment.event.AirSettingStorageChangedEvent;
import com.melsatra.insta360moment.event.AirUSBStorageStatusChangeEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.AirShareManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.Work;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.model.usbstorage.USBStorage;
import com.melsatra.insta360moment.mvp.view.BulletTimeActivity;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.BaseFragment;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.gallery.viewholder.GalleryIntroduceEmptyView;
import com.melsatra.insta360moment.ui.main.MainActivity;
import com.melsatra.insta360moment.ui.player.PlayerActivity;
import com.melsatra.insta360moment.ui.player.crystalview.CrystalPlayerActivity;
import com.melsatra.insta360moment.ui.share.SharePopupWindow;
import com.melsatra.insta360moment.ui.share.single.ShareEditActivity;
import com.melsatra.insta360moment.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360moment.ui.view.popupwindow.GalleryCategoryPopupWindow;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.ui.setting.SettingFragment;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gallery界面
 */
@LayoutId(R.layout.fragment_gallery)
public class GalleryFragment extends BaseFragment implements GalleryAdapter.IOnClickGalleryItemListener {

	private static final Logger sLogger = Logger.getLogger(GalleryFragment.class);
	/**
	 * Fragment-manager tags for the download and delete confirm dialogs shown below.
	 */
	private static final String DIALOG_AIRWORK_DOWNLOAD = "dialog_airwork_download";
	private static final String DIALOG_DELETE_FILES = "dialog_delete_files";
	private static final int SHARE_ALBUM_ITEM_MIN = 2;
	private static final int SHARE_ALBUM_ITEM_MAX = 9;

	/**
	 * Filled by the view binder during super.onCreateView and cleared on unbind, so these are only
	 * usable while the view exists.
	 */
	@Bind(R.id.gallery_recycler_view)
	RecyclerView mRecyclerView;
	@Bind(R.id.gallery_refresh_layout)
	SwipeRefreshLayout mRefreshLayout;
	@Bind(R.id.gallery_select_btn)
	ImageView mSelectBtn;
	@Bind(R.id.gallery_category_text)
	TextView mTvCategory;
	@Bind(R.id.gallery_category)
	LinearLayout mllGalleryCategory;
	@Bind(R.id.gallery_header_bar)
	RelativeLayout mHeaderBar;
	@Bind(R.id.gallery_select_bar)
	RelativeLayout mSelectBar;
	@Bind(R.id.gallery_select_bottom)
	LinearLayout mSelectBottomView;
	@Bind(R.id.gallery_select_bottom_share_btn)
	TextView mTvShareBtn;
	@Bind(R.id.gallery_select_bottom_delete_btn)
	TextView mTvDeleteBtn;

	/**
	 * Owns the work list, the pano or unpano mode and the selection; most UI decisions below ask
	 * it.
	 */
	private GalleryAdapter mAdapter;
	/**
	 * Built on the first category click and reused; storage and camera events dismiss it.
	 */
	private GalleryCategoryPopupWindow mCategoryPopupWindow;
	/**
	 * Created once, the first time USB storage is found not ready, then reused as the adapter's
	 * empty view.
	 */
	private GalleryIntroduceEmptyView mIntroduceEmptyView;
	/**
	 * Null until onCreateView calls resetCategory; setCategory compares against it to skip
	 * redundant reloads.
	 */
	private AirFileManager.Category mCategory;
	/**
	 * Id of the latest refresh request; refresh events with any other id, except the fixed one
	 * tested in onAirCategoryRefreshEvent, are ignored.
	 */
	private int mRefreshCategoryEventId;
	/**
	 * Share target chosen in the popup; it receives login results from onActivityResult and is
	 * handed to AirShareManager after a successful login.
	 */
	private ShareTarget mShareTarget;
	/**
	 * Event id given to the current share login, so onAirLoginEvent reacts only to that login.
	 */
	private int mShareEventId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The bound fields are used right after this call, so the layout and its views must exist
		// by the time it returns.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// RecyclerView
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
		// Each position asks the adapter for its width in the 3 spans: an item returning 3 fills a
		// row, one returning 1 takes a third.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// mAdapter is assigned a few lines below, before the grid first lays out and calls
				// this.
				return mAdapter.getSpanSize(position);
			}
		});
		mRecyclerView.setLayoutManager(gridLayoutManager);
		mAdapter = new GalleryAdapter(getActivity());
		mAdapter.setOnClickGalleryItemListener(this);
		mRecyclerView.setAdapter(mAdapter);

		final StickyRecyclerHeadersDecoration stickyHeader = new StickyRecyclerHeadersDecoration(mAdapter);
		mRecyclerView.addItemDecoration(stickyHeader);
		// onChanged fires only on a full notifyDataSetChanged; it drops cached header views so
		// headers are redrawn for the new works or mode.
		mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				stickyHeader.invalidateHeaders();
			}
		});

		// 设置SwipeRefreshLayout
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh re-searches only the category on screen.
				refreshCategory(mCategory);
			}
		});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// The adapter flag is off only while a fling is settling; reaching idle turns it
				// back on and rebinds every item, so items bound while it was off are bound again.
				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE:
						mAdapter.setLoadEnable(true);
						mAdapter.notifyDataSetChanged();
						break;
					case RecyclerView.SCROLL_STATE_DRAGGING:
						mAdapter.setLoadEnable(true);
						break;
					case RecyclerView.SCROLL_STATE_SETTLING:
						mAdapter.setLoadEnable(false);
						break;
				}
			}
		});

		// setCategory writes into mAdapter and mTvCategory, so this must follow the adapter setup
		// above.
		resetCategory();

		// 设置UI
		updateUI();

		return view;
	}

	/**
	 * Chooses CAMERA when USB storage is ready and PHONE otherwise; if that is already current,
	 * setCategory leaves the list untouched and only updateUI runs.
	 */
	private void resetCategory() {

		if (USBStorage.getInstance().isReady()) {
			setCategory(AirFileManager.Category.CAMERA);
		} else {
			setCategory(AirFileManager.Category.PHONE);
		}
		updateUI();
	}

	private void setCategory(AirFileManager.Category category) {

		sLogger.d("setCategory " + category);
		// On the first call mCategory is null, so the list always loads; choosing the current
		// category again reloads nothing.
		if (mCategory != category) {

			mCategory = category;

			// 设置当前Category
			String[] categoryTitles = getResources().getStringArray(R.array.gallery_category_array);
			switch (category) {
				case ALL:
					mTvCategory.setText(categoryTitles[0]);
					mAdapter.setMode(GalleryAdapter.Mode.PANO);
					break;
				case CAMERA:
					mTvCategory.setText(categoryTitles[1]);
					mAdapter.setMode(GalleryAdapter.Mode.PANO);
					break;
				case PHONE:
					mTvCategory.setText(categoryTitles[2]);
					mAdapter.setMode(GalleryAdapter.Mode.PANO);
					break;
				case UNPANORAMA:
					mTvCategory.setText(categoryTitles[3]);
					mAdapter.setMode(GalleryAdapter.Mode.UNPANO);
					break;
			}
			// The works are fetched by the enum's name string, as in the event handlers below.
			mAdapter.setWorks(AirFileManager.getInstance().getAirWorkList(mCategory.name()));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新单个分类
	 *
	 * @param category
	 */
	private void refreshCategory(AirFileManager.Category category) {
		// The spinner starts at once and stops when a matching END refresh event arrives; each
		// request gets a fresh id, so events from an older request are ignored.
		mRefreshLayout.setRefreshing(true);
		mRefreshCategoryEventId = AirApplication.getInstance().getEventId();
		AirFileManager.getInstance().startSearchCategory(mRefreshCategoryEventId, category);
	}

	public boolean isSelectMode() {
		return mAdapter.isSelectMode();
	}

	/**
	 * Public entry for the select mode; updateUI is what swaps the bars, so leaving it out would
	 * leave stale chrome.
	 */
	public void setSelectMode(boolean selectable) {
		mAdapter.setSelectMode(selectable);
		updateUI();
	}

	/**
	 * 1004 is the share editor, whose result text is shown as a toast. Any other result is a
	 * sign-in that the share popup's target started on MainActivity, which hands it on here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1004) {
			// data can be null, and a toast appears only for RESULT_SHARE_DONE with a non-empty
			// hint.
			String hint = data == null ? null : data.getStringExtra(ShareEditActivity.EXTRA_SHARE_RESULT_TOAST);
			if (resultCode == ShareEditActivity.RESULT_SHARE_DONE && hint != null && !hint.isEmpty()) {
				((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(hint));
			}
		} else if (mShareTarget != null) {
			// Forwarded only once a share target has been picked; before that, any other result is
			// dropped.
			mShareTarget.onLoginResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Analytics are reported each time the fragment becomes visible again, not when it is
			// hidden.
			UmengAlbumPageAnalytics.AlbumPage_Enter();
		}
	}

	/**
	 * 更新界面显示状态
	 */
	private void updateUI() {

		// 根据USB存储是否就绪设置空白界面
		if (USBStorage.getInstance().isReady()) {
			// With storage ready there is no intro view; otherwise the same intro view instance is
			// reused on every call.
			mAdapter.setEmptyView(null);
		} else {
			if (mIntroduceEmptyView == null) {
				mIntroduceEmptyView = new GalleryIntroduceEmptyView(getActivity());
			}
			mAdapter.setEmptyView(mIntroduceEmptyView);
		}

		// Select mode hides the header bar and main tabs and shows both select bars; the hosting
		// activity must be MainActivity or the cast throws.
		if (mAdapter.isSelectMode()) {
			((MainActivity) getActivity()).hideMainTab();
			mSelectBar.setVisibility(View.VISIBLE);
			mSelectBottomView.setVisibility(View.VISIBLE);
			mHeaderBar.setVisibility(View.GONE);
		} else {
			((MainActivity) getActivity()).showMainTab();
			mSelectBar.setVisibility(View.GONE);
			mSelectBottomView.setVisibility(View.GONE);
			mHeaderBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击[分类菜单]
	 */
	@OnClick(R.id.gallery_category)
	public void onCategoryClicked() {
		// Menu positions 0 to 3 map to ALL, CAMERA, PHONE and UNPANORAMA in title order; any other
		// position changes nothing but still closes the menu.
		if (mCategoryPopupWindow == null) {
			mCategoryPopupWindow = new GalleryCategoryPopupWindow(getResources().getStringArray(R.array.gallery_category_array), new GalleryCategoryPopupWindow.RecyclerAdapter.IOnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					switch (position) {
						case 0:
							setCategory(AirFileManager.Category.ALL);
							break;
						case 1:
							setCategory(AirFileManager.Category.CAMERA);
							break;
						case 2:
							setCategory(AirFileManager.Category.PHONE);
							break;
						case 3:
							setCategory(AirFileManager.Category.UNPANORAMA);
							break;
					}
					if (mCategoryPopupWindow != null) {
						mCategoryPopupWindow.dismiss();
					}
				}
			});
		}
		// Opened under the category bar on every click, reusing the same popup.
		mCategoryPopupWindow.showAsDropDown(mllGalleryCategory);
	}

	/**
	 * 点击 添加目录
	 */
	@OnClick(R.id.gallery_add_folder)
	public void onClickAddFolder() {

		// Opens the folder search screen; no result comes back here.
		Intent intent = new Intent(getActivity(), SearchDirsActivity.class);
		startActivity(intent);
	}

	/**
	 * 进入选择状态
	 */
	@OnClick(R.id.gallery_select_btn)
	public void onSelectModeClicked() {
		// Enters select mode with nothing selected, unlike a long press, which also selects the
		// pressed item.
		mAdapter.setSelectMode(true);
		UmengAlbumPageAnalytics.AlbumPage_MultiSelect();
		updateUI();
	}

	/**
	 * 点击[关闭选择模式]
	 */
	@OnClick(R.id.gallery_select_bar_close_btn)
	public void onSelectCloseClicked() {
		mAdapter.setSelectMode(false);
		updateUI();
	}

	/**
	 * [全选]
	 */
	@OnClick(R.id.gallery_select_select_all_btn)
	public void onSelectAllClicked() {

		// Works as a toggle: if every work is selected it clears them all, otherwise it selects
		// all; only selecting all is reported to analytics.
		if (mAdapter.isAllSelected()) {
			mAdapter.unselectAll();
		} else {
			mAdapter.selectAll();
			UmengAlbumPageAnalytics.AlbumPage_SelectAll();
		}
		updateUI();
	}

	/**
	 * 点击[分享]
	 */
	@OnClick(R.id.gallery_select_bottom_share_btn)
	public void onShareClicked() {

		UmengAlbumPageAnalytics.AlbumPage_Share();

		// Only a single selected work can be shared; zero does nothing and two or more show a
		// not-supported toast.
		final ArrayList<AirWork> works = mAdapter.getSelectWorks();
		switch (works.size()) {
			case 0:
				// 未选择文件
				break;
			case 1:
				// 单个分享
				AirWork airWork = works.get(0);
				// The checks run in order. RAW is refused only when the work has a USB copy.
				// Bullet-time and Crystal View are always refused. A work with no local copy must
				// be downloaded first, 8K kinds are exported, and everything else opens the share
				// popup.
				if (airWork.getUSBWork() != null && airWork.getDetailType() == Work.DetailType.RAW) {
					// RAW文件不分享
					((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
				} else if (airWork.getDetailType() == Work.DetailType.BULLET_TIME) {
					// 子弹时间文件不分享
					((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_bullet_time));
				} else if (airWork.getDetailType() == Work.DetailType.VRV ||
						airWork.getDetailType() == Work.DetailType.VRV_3D) {
					// Crystal View文件不分享
					((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_crystal_view));
				} else if (airWork.getLocalWork() == null) {
					// At this point the selection holds exactly one work, so the dialog downloads
					// just that work.
					showUSBWorkDownloadDialog(mAdapter.getSelectWorks());
				} else if (airWork.getDetailType() == Work.DetailType.PRO_8K ||
						airWork.getDetailType() == Work.DetailType.PRO_8K3D) {
					// 导出到本地
					airWork.exportToLocal((BaseActivity) getActivity());
				} else {
					// The work is placed in AirFileManager's cache before the popup opens, just as
					// the player path does before starting PlayerActivity.
					AirFileManager.getInstance().setAirWorkCache(airWork);
					SharePopupWindow popupWindow = new SharePopupWindow();
					// 设置分享的文件格式类型
					if (airWork.isPhoto()) {
						if (airWork.isUnPanorama()) {
							popupWindow.setType(SharePopupWindow.Type.NORMAL_PHOTO);
						} else
							popupWindow.setType(SharePopupWindow.Type.PHOTO);
					} else {
						if (airWork.isUnPanorama()) {
							popupWindow.setType(SharePopupWindow.Type.NORMAL_VIDEO);
						} else
							popupWindow.setType(SharePopupWindow.Type.VIDEO);
					}
					popupWindow.setTitle(getString(R.string.export_share_to));
					popupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
						@Override
						public void onShareTargetSelected(ShareTarget shareTarget) {
							// Each pick gets a new event id; the login reports back through
							// onAirLoginEvent with that id, and through onActivityResult for
							// sign-in screens.
							mShareTarget = shareTarget;
							mShareEventId = AirApplication.getInstance().getEventId();
							mShareTarget.login(mShareEventId, getActivity());
						}
					});
					popupWindow.show(getActivity());
				}
				break;
			default:
				// 批量分享暂不支持
				((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.album_share_not_support));
				break;
		}
	}

	/**
	 * 点击[删除]
	 */
	@OnClick(R.id.gallery_select_bottom_delete_btn)
	public void onDeleteClicked() {

		// The analytics call fires even when nothing is selected.
		UmengAlbumPageAnalytics.AlbumPage_Delete();
		final ArrayList<AirWork> airWorkList = mAdapter.getSelectWorks();
		final AirFileManager.Category category = mCategory;
		// An empty selection shows no dialog.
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
						// airWorkList and category were taken when the button was clicked, so a
						// camera plugged in meanwhile does not turn this into a delete elsewhere.
						setSelectMode(false);
						for (int i = 0; i < airWorkList.size(); i++) {
							AirFileManager.getInstance().deleteAirWorkFromCategory(category, airWorkList.get(i));
						}
					}

					@Override
					public void onCancelClicked() {
					}
				})
				.show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_FILES);
	}

	/**
	 * 显示USB存储空间文件下载对话框
	 */
	private void showUSBWorkDownloadDialog(final List<AirWork> airWorkList) {

		new AirConfirmDialog()
				.setIcon(R.drawable.all_ic_problem)
				.setTitle(R.string.camera_work_download_from_usb_storage_title)
				.setDescription(R.string.camera_work_download_from_usb_storage_description)
				.setDescriptionCenter(true)
				.setButtonConfirm(R.string.camera_work_download_from_usb_storage_button_download)
				.setButtonCancel(R.string.cancel)
				.setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
					@Override
					public void onConfirmClicked() {
						// Works that already have a local copy are skipped, and each download gets
						// its own event id; progress comes back as
						// AirDownloadUSBWorkProgressEvent.
						for (AirWork work : airWorkList) {
							if (work.getLocalWork() == null) {
								work.startDownloadUSBWork(AirApplication.getInstance().getEventId());
							}
						}
						// Confirming leaves select mode, while cancelling leaves the selection and
						// mode as they were.
						mAdapter.setSelectMode(false);
						updateUI();
					}

					@Override
					public void onCancelClicked() {
					}
				})
				.show(getActivity().getSupportFragmentManager(), DIALOG_AIRWORK_DOWNLOAD);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {

		// Only this fixed event id with error code 0 reloads the list, and it always reloads the
		// category on screen.
		if (event.getEventId() == -104 && event.getErrorCode() == 0) {

			mAdapter.setWorks(AirFileManager.getInstance().getAirWorkList(mCategory.name()));
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirCategoryRefreshEvent(AirCategoryRefreshEvent event) {

		// Accepts the latest refresh id or one fixed id, then drops the event unless the current
		// category is among those refreshed.
		if (event.getEventId() == mRefreshCategoryEventId || event.getEventId() == -120) {
			boolean isContain = false;
			for (String category : event.getCategoriesRefreshed()) {
				if (mCategory.name().equals(category)) {
					isContain = true;
					break;
				}
			}
			if (!isContain) {
				sLogger.d("categories refreshed but do not contains current gallery category");
				return;
			}
			// START shows the spinner; END hides it and shows a failure toast when the error code
			// is non-zero.
			switch (event.getCategoryRefreshStatus()) {
				case START:
					sLogger.d("on category refresh start");
					mRefreshLayout.setRefreshing(true);
					break;
				case END:
					sLogger.d("on category refresh end");
					mRefreshLayout.setRefreshing(false);
					if (event.getErrorCode() != 0) {
						((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.gallery_refresh_category_fail));
					}
					break;
			}
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {

		// On success this dismisses the menu, picks the category again from storage readiness, and
		// leaves select mode; the next two handlers do the same for other events.
		if (event.getEventId() == -100 && event.getErrorCode() == 0) {
			if (mCategoryPopupWindow != null) {
				mCategoryPopupWindow.dismiss();
			}
			resetCategory();
			setSelectMode(false);
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirCameraStorageStateChangeEvent(AirCameraStorageStateChangeEvent event) {
		if (event.getEventId() == -113 && event.getErrorCode() == 0) {
			if (mCategoryPopupWindow != null) {
				mCategoryPopupWindow.dismiss();
			}
			resetCategory();
			setSelectMode(false);
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirUSBStorageStatusChangeEvent(AirUSBStorageStatusChangeEvent event) {

		if (event.getEventId() == -119 && event.getErrorCode() == 0) {
			if (mCategoryPopupWindow != null) {
				mCategoryPopupWindow.dismiss();
			}
			resetCategory();
			setSelectMode(false);
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirLoginEvent(AirLoginEvent event) {

		// Error code 0 stores the target, opens the share editor for result 1004 and leaves select
		// mode; code 2 does nothing; any other code shows a login tip naming the platform.
		if (mShareEventId == event.getEventId()) {
			switch (event.getErrorCode()) {
				case 0:
					AirShareManager.getInstance().setShareTarget(mShareTarget);
					Intent shareEditIntent = new Intent(getActivity(), ShareEditActivity.class);
					startActivityForResult(shareEditIntent, 1004);
					setSelectMode(false);
					break;
				case 2:
					// 用户取消登录
					break;
				default:
					((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(getString(R.string.login_tip, event.getPlatform())));
					break;
			}
		}
	}

	/**
	 * 视频存储地点改变
	 */
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirSettingStorageChangedEvent(AirSettingStorageChangedEvent event) {

		// The two searches start back to back. The second replaces mRefreshCategoryEventId, so the
		// search for the category on screen goes second, and its END stops the spinner.
		if (event.getEventId() == SettingFragment.EVENT_ID_STORAGE_CHANGED) {
			// 更新本地相册分类
			boolean isUnpanoShown = mCategory == AirFileManager.Category.UNPANORAMA;
			// With UNPANORAMA on screen the order is ALL then UNPANORAMA; with any other category
			// it is UNPANORAMA then ALL.
			refreshCategory(isUnpanoShown ? AirFileManager.Category.ALL : AirFileManager.Category.UNPANORAMA);
			refreshCategory(isUnpanoShown ? AirFileManager.Category.UNPANORAMA : AirFileManager.Category.ALL);
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirDownloadUSBWorkProgressEvent(AirDownloadUSBWorkProgressEvent event) {

		// Progress events without a work are ignored; otherwise the adapter updates that work's
		// progress.
		if (event.getAirWork() != null) {
			mAdapter.updateDownLoadProgress(event.getAirWork());
		}
	}

	@Override
	public void onClickGalleryItem(int position, AirWork work) {

		// In select mode a tap toggles the item's selection and nothing opens; updateUI is not
		// called here.
		if (mAdapter.isSelectMode()) {

			if (mAdapter.isSelected(position)) {
				mAdapter.unselect(position);
			} else {
				mAdapter.select(position);
			}
		} else {
			Work.DetailType detailType = work.getDetailType();
			switch (detailType) {
				// RAW files are not opened; a dialog with only a confirm button explains this and
				// closes itself on confirm.
				case RAW:
					//Raw格式图片展示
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
							})
							.show(getFragmentManager(), "RAW_TIP");
					break;
				case BULLET_TIME:
					// A bullet-time work with no local copy goes to the download dialog; once
					// downloaded it opens in the bullet-time player.
					if (work.getLocalWork() == null) {
						ArrayList<AirWork> airWorkList = new ArrayList<>();
						airWorkList.add(work);
						showUSBWorkDownloadDialog(airWorkList);
					} else {
						BulletTimeActivity.launch(getActivity(), work);
					}
					break;
				case NORMAL:
				case LOG:
				case FPS_60:
				case PRO_8K:
				case PRO_8K3D:
					// The player is told its source and given only the current category's name;
					// PRO_8K3D also sets the VR-mode flag.
					Intent intent = new Intent(getActivity(), PlayerActivity.class);
					intent.putExtra("player_activity_from", 2);
					intent.putExtra("file_list_categories", new String[]{mCategory.name()});
					if (detailType == Work.DetailType.PRO_8K3D) {
						intent.putExtra("PLAYER_VR_MODE", true);
					}
					AirFileManager.getInstance().setAirWorkCache(work);
					startActivity(intent);
					break;
				case VRV:
				case VRV_3D:
					// Crystal View needs a local copy; without one this work goes to the download
					// dialog, otherwise the player opens its URL.
					if (work.getLocalWork() == null) {
						List<AirWork> airWorkList = new ArrayList<>();
						airWorkList.add(work);
						showUSBWorkDownloadDialog(airWorkList);
					} else {
						CrystalPlayerActivity.launch(getActivity(), work.getUrl());
					}
					break;
			}
		}
	}

	@Override
	public void onLongClickGalleryItem(int position, AirWork work) {
		// 进入选择模式
		if (!mAdapter.isSelectMode()) {
			mAdapter.setSelectMode(true);
			mAdapter.select(position);
			updateUI();
		}
	}
}
