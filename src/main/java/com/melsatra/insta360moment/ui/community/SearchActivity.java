/*
 * Builds a search screen with one tab per search kind, each backed by a BaseSearchFragment. The
 * text field drives the selected tab: each edit and each tab switch passes the current text to
 * that tab's startSearch, and the field's hint follows the selected tab. Pressing the keyboard's
 * search key on the tags tab records the tag, adds it to history and opens TagActivity. Tab order
 * equals the order of mFragments, so positions from the TabLayout index straight into the array.
 */
package com.melsatra.insta360moment.ui.community;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.ui.account.Account;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;

@LayoutId(R.layout.activity_search_index)
public class SearchActivity extends BaseActivity {
    @Bind(R.id.community_search_container)
    ViewPager mViewPager;
    @Bind(R.id.community_search_tabs)
    TabLayout mTabLayout;
    @Bind(R.id.search_edit)
    EditText mEdSearch;

    /**
     * Filled once in onCreate. An index here is the same as the page and tab position.
     */
    private BaseSearchFragment[] mFragments;

    @OnClick(R.id.search_cancel)
    public void cancel() {
        // Logs the text present at the moment the user leaves, which can be empty.
        UmengCommunityAnalytics.Community_QuitSearch(mEdSearch.getText().toString());
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound views are used right after this call, so super.onCreate must already have set
        // them up.
        super.onCreate(savedInstanceState);
        UmengCommunityAnalytics.Community_EnterSearch();
        SearchTagsFragment searchTagsFragment = SearchTagsFragment.newInstance();
        // If getMainlandInfo is true, only the tags tab exists. Otherwise tags sits at 0 and users
        // at 1.
        if (Account.getInstance().getMainlandInfo()) {
            mFragments = new BaseSearchFragment[]{searchTagsFragment};
        } else {
            SearchUsersFragment searchUsersFragment = SearchUsersFragment.newInstance();
            mFragments = new BaseSearchFragment[]{searchTagsFragment, searchUsersFragment};
        }

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return ((BaseSearchFragment) getItem(position)).getTabName();
            }
        });

        // There are never more than two pages, so a limit of 2 keeps every page alive while
        // swiping.
        mViewPager.setOffscreenPageLimit(2);
        // Tab titles come from getPageTitle, which is each fragment's getTabName.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs reruns the search with the current text, so the new tab shows
                // results for what is already typed.
                mFragments[tab.getPosition()].startSearch(mEdSearch.getText().toString());
                mEdSearch.setHint(mFragments[tab.getPosition()].getHintName());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Searches on every edit, but only on the selected tab. The other tab catches up
                // through onTabSelected when it is chosen.
                mFragments[mTabLayout.getSelectedTabPosition()].startSearch(mEdSearch.getText().toString());
            }
        });


        mEdSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Acts only on the tags tab with non-empty text. On the users tab, the search
                    // key does nothing here.
                    if (!TextUtils.isEmpty(mEdSearch.getText().toString()) && mTabLayout.getSelectedTabPosition() == 0) {
                        AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), mEdSearch.getText().toString()
                                , "search", null);
                        searchTagsFragment.addHistory(mEdSearch.getText().toString());
                        TagActivity.launch(SearchActivity.this, mEdSearch.getText().toString(), null);
                    }
                }
                // Returning false leaves the action to the default editor handling as well.
                return false;
            }
        });

        // The initial hint comes from the selected tab, which is position 0 right after
        // setupWithViewPager.
        mEdSearch.setHint(mFragments[mTabLayout.getSelectedTabPosition()].getHintName());


    }
}
