/*
 * Reuses the search-results screen so the user can pick a single work to share to the community.
 * onCreate selects the unpanorama display mode when the only category is UNPANORAMA. onRefresh
 * merges filtered copies of every category's works into one list. Tapping a work caches it,
 * records an event id and starts the community login. The login event carrying that id opens the
 * share editor on success.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirLoginEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.AirShareManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.share.single.ShareEditActivity;
import com.melsatra.insta360moment.ui.view.toast.AirToast;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_search_dirs_display)
public class GalleryShareActivity extends SearchDirsDisplayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unpanorama mode is chosen only for exactly one category that equals UNPANORAMA; any
        // other combination, or null categories, uses panorama mode.
        if (mCategories != null && mCategories.length == 1 && mCategories[0].equals(AirFileManager.Category.UNPANORAMA.name())) {
            mAdapter.setMode(GalleryAdapter.Mode.UNPANO);
        } else {
            mAdapter.setMode(GalleryAdapter.Mode.PANO);
        }
    }

    @Override
    protected void onRefresh() {
        // Each category list is copied before RAW and bullet-time works are filtered out, so the
        // cached lists keep those works. Categories with no list are skipped, and if nothing
        // remains, the screen closes.
        ArrayList<AirWork> allList = new ArrayList<>();
        for (String category : mCategories) {
            ArrayList<AirWork> itemList = AirFileManager.getInstance().getAirWorkList(category);
            if (itemList != null) {
                itemList = new ArrayList<>(itemList);
                AirFileManager.filterRawAndBulletTimeOut(itemList);
                allList.addAll(itemList);
            }
        }
        if (allList.size() == 0) {
            finish();
            return;
        }
        mAdapter.setWorks(allList);
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLongClickGalleryItem(int position, AirWork work) {

    }

    @Override
    public void onClickGalleryItem(int position, AirWork airWork) {
        // The tapped work is cached in the file manager before login starts.
        AirFileManager.getInstance().setAirWorkCache(airWork);
        // 跳转
        mShareTarget = AirShareManager.getInstance().getCommunityShareTarget();
        // This id is what onAirLoginEvent matches to recognise the reply to this login.
        mShareEventId = AirApplication.getInstance().getEventId();
        mShareTarget.login(mShareEventId, this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Ignores login events started elsewhere.
        if (mShareEventId != event.getEventId()) {
            return;
        }
        // Error code 0 stores the share target and opens the editor with request code 1005. Code 2
        // is ignored silently, and any other code shows a toast naming the platform.
        switch (event.getErrorCode()) {
            case 0:
                AirShareManager.getInstance().setShareTarget(mShareTarget);
                Intent intent = new Intent(GalleryShareActivity.this, ShareEditActivity.class);
                startActivityForResult(intent, 1005);
                break;
            case 2:
                break;
            default:
                showToast(new AirToast().setInfoText(getString(R.string.login_tip, event.getPlatform())));
                break;
        }
    }
}
