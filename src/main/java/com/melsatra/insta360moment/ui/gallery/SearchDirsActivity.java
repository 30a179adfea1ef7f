/*
 * Scans current storage for panorama files and lists the folders found, with an "all" row first.
 * onRefresh resets the list to that single row and starts a search under a new event id. Each
 * matching progress event appends one folder with its results and caches them in the file manager
 * under the folder path, and the result event stops the spinner. Tapping a row opens
 * SearchDirsDisplayActivity with the chosen folder categories; when it returns, the categories it
 * reports are removed from the cache. A category update event drops folders whose result lists
 * have become empty.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCategoryUpdateEvent;
import com.melsatra.insta360moment.event.AirFileSearchProgressEvent;
import com.melsatra.insta360moment.event.AirFileSearchResultEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_search_dirs)
public class SearchDirsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BGAOnRVItemClickListener {

    @Bind(R.id.search_dirs_refreshview)
    SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.search_dirs_recyclerview)
    RecyclerView mRecyclerView;
    /**
     * Id of the current search. Events carrying any other id are ignored, and onDestroy stops the
     * search with this id.
     */
    private int mFileSearchEventId;
    private SearchDirsAdapter mSearchDirsAdapter;
    private List<DirectoryItem> mDirectoryItemList;
    /**
     * Tap guard: a tap clears it and onResume sets it again, so a second tap before the display
     * screen appears opens nothing.
     */
    private boolean mItemClickable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDirectoryItemList = new ArrayList<>();
        mSearchDirsAdapter = new SearchDirsAdapter(mRecyclerView);
        mSearchDirsAdapter.setData(mDirectoryItemList);
        mRecyclerView.setAdapter(mSearchDirsAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSearchDirsAdapter.setOnRVItemClickListener(this);

        mRefreshLayout.setOnRefreshListener(this);
        // The spinner is turned on by hand because onRefresh is called directly rather than by a
        // pull gesture.
        mRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mItemClickable = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 【执行回收工作】
        switch (requestCode) {
            case 1025:
                // The display screen returns the categories it used, so their cached work lists
                // can be released here.
                String[] categories = data.getStringArrayExtra("file_list_categories");
                sLogger.d("try recycle air work list cache: " + categories);
                if (categories == null) {
                    break;
                }
                for (String category : categories) {
                    sLogger.d("recycle air work list cache: " + category);
                    AirFileManager.getInstance().removeAirWorkList(category);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The running search is stopped before the activity is torn down, so it posts no more
        // events for this screen.
        AirFileManager.getInstance().stopSearchFiles(mFileSearchEventId);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // 清空数据
        mDirectoryItemList.clear();

        // 创建【所有】并添加到列表
        DirectoryItem directoryItem = new DirectoryItem();
        // The "all" row has an empty result list and a null mFolder; the adapter draws position 0
        // without reading the folder.
        directoryItem.mResultFiles = new ArrayList<>();
        mDirectoryItemList.add(directoryItem);

        // The adapter takes over only a non-empty list, so the list is handed over again here.
        mSearchDirsAdapter.setData(mDirectoryItemList);

        // A fresh id per refresh means progress and result events from an earlier search fail the
        // id checks.
        mFileSearchEventId = AirApplication.getInstance().getEventId();
        String[] folders = new String[]{SystemUtils.getCurrentStoragePath()};
        Serializable[] fileFilters = new Serializable[]{new AirFileManager.PanoramaFileFilter()};
        AirFileManager.getInstance().startSearchFiles(mFileSearchEventId, folders, true, fileFilters);
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        if (!mItemClickable) {
            return;
        }
        mItemClickable = false;

        DirectoryItem directoryItem = mSearchDirsAdapter.getItem(position);

        Intent intent = new Intent(SearchDirsActivity.this, SearchDirsDisplayActivity.class);
        // 点击【所有】
        if (position == 0) {
            ArrayList<String> categories = new ArrayList<>();
            // Starts at 1 to skip the "all" row. Every folder is cached again because
            // onActivityResult may have removed it; for example, with [all, A, B] the categories
            // are [A, B].
            for (int i = 1; i < mDirectoryItemList.size(); i++) {
                DirectoryItem item = mDirectoryItemList.get(i);
                categories.add(item.mFolder);
                // 缓存对应文件夹中的可用文件
                AirFileManager.getInstance().setAirWorkList(item.mFolder, item.mResultFiles);
            }
            intent.putExtra("search_dirs_folder_name", AirApplication.getInstance().getString(R.string.all));
            intent.putExtra("file_list_categories", categories.toArray(new String[categories.size()]));
        }
        // 点击【文件夹】条目
        else {
            // 缓存文件夹中的可用文件
            AirFileManager.getInstance().setAirWorkList(directoryItem.mFolder, directoryItem.mResultFiles);
            // Only the last path segment is shown as the screen's title.
            intent.putExtra("search_dirs_folder_name", new File(directoryItem.mFolder).getName());
            intent.putExtra("file_list_categories", new String[]{directoryItem.mFolder});
        }
        // Request code 1025 is the one onActivityResult handles to release the cache.
        startActivityForResult(intent, 1025);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirFileSearchProgressEvent(AirFileSearchProgressEvent event) {
        if (event.getEventId() != mFileSearchEventId) {
            return;
        }
        if (event.getErrorCode() != 0) {
            return;
        }

        // Each progress event describes exactly one folder and the matching files in it.
        DirectoryItem directoryItem = new DirectoryItem();
        directoryItem.mFolder = event.getFolder();
        directoryItem.mResultFiles = event.getResultFiles();
        // 缓存文件夹中的可用文件
        AirFileManager.getInstance().setAirWorkList(directoryItem.mFolder, directoryItem.mResultFiles);
        mDirectoryItemList.add(directoryItem);

        mSearchDirsAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirSearchFileResultEvent(AirFileSearchResultEvent event) {
        if (event.getEventId() != mFileSearchEventId) {
            return;
        }

        if (event.getErrorCode() == 0) {
            // Any result stops the spinner; an error is also logged.
            mRefreshLayout.setRefreshing(false);
        } else {
            mRefreshLayout.setRefreshing(false);
            sLogger.e("search file failed");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {
        if (event.getEventId() != -104 || event.getErrorCode() != 0) {
            return;
        }
        // Starts at 1 to keep the "all" row. After a removal, i is decremented so the element that
        // shifted into i is checked next; for example, [all, A(0), B(0), C(3)] becomes [all, C].
        for (int i = 1; i < mSearchDirsAdapter.getData().size(); i++) {
            if (mSearchDirsAdapter.getData().get(i).mResultFiles.size() == 0) {
                mSearchDirsAdapter.getData().remove(i);
                i--;
            }
        }
        mSearchDirsAdapter.notifyDataSetChanged();
    }

    /**
     * One row of the folder list; for the "all" row, mFolder is null.
     */
    public static class DirectoryItem {
        public String mFolder;
        public ArrayList<AirWork> mResultFiles;
    }

}
