/*
 * Drives the community screens end to end under Robolectric. Each test starts a fresh API server,
 * creates accounts and posts through the app's own API calls via CommunityTestSupport, then opens
 * MainActivity, SearchActivity, TagActivity or UserHomeActivity and checks their views against the
 * server's answers. Network results arrive asynchronously, so checks on loaded data go through
 * TestServer.await. List rows are reached through row(), which lays the activity out first. The
 * server, the signed-in LoginUser and the gallery caches hold per-test state, and tearDown
 * releases them so tests do not depend on each other's order.
 */
package com.melsatra.insta360moment.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.api.AirApi;
import com.melsatra.insta360moment.model.api.TestServer;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360moment.ui.community.adapter.CommunityAdapter;
import com.melsatra.insta360moment.ui.community.adapter.MessageViewHolder;
import com.melsatra.insta360moment.ui.community.viewholder.SearchUserViewHolder;
import com.melsatra.insta360moment.ui.community.viewholder.TagInfoViewHolder;
import com.melsatra.insta360moment.ui.community.view.ExpandableTextView;
import com.melsatra.insta360moment.ui.gallery.GalleryShareActivity;
import com.melsatra.insta360moment.ui.gallery.GalleryTestSupport;
import com.melsatra.insta360moment.ui.main.MainActivity;
import com.melsatra.insta360moment.ui.user.UserHomeActivity;
import com.melsatra.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.account;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.call;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.click;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.fragment;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.layout;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.nextStarted;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.post;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.signIn;
import static com.melsatra.insta360moment.ui.community.CommunityTestSupport.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Community tab, search, tag page, follow and user home, and the new-post
 * dialog, against the replacement server holding data made through the app's API calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    /**
     * Server started anew for every test and stopped in tearDown; accounts and sessions are
     * created in its store.
     */
    private StubServer mServer;

    /**
     * Runs before each test, so every test begins with an empty server store.
     */
    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
    }

    /**
     * Runs after each test. It signs out before stopping the server and resets the gallery state
     * that the post dialog test writes into the work cache.
     */
    @After
    public void tearDown() {
        CommunityTestSupport.signOut();
        TestServer.stop(mServer);
        GalleryTestSupport.reset();
    }

    /**
     * The Community tab's post list, found by scanning MainActivity's support fragments; it fails
     * with an AssertionError if the fragment is missing.
     */
    private static CommunityAdapter feed(MainActivity main) {
        return fragment(main, CommunityFragment.class).getAdapter();
    }

    /**
     * Returns the bound holder at an adapter position. The activity is measured and laid out
     * first, because a RecyclerView that has never been laid out has no holders and
     * findViewHolderForAdapterPosition would return null.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        layout((Activity) list.getContext());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder;
    }

    /**
     * Checks the feed loads, that a second tap on the Community tab reloads it, and that the tip
     * row can be closed.
     */
    @Test
    public void communityTabListsPostsRefreshesOnSecondTapAndClosesTheTip() {
        signIn(account(mServer, "ann"));
        post("Sunrise", "first light #sky");
        MainActivity main = startMain(MainActivity.SwitchToTab.Community);
        // The feed loads asynchronously, so the test waits for the single post instead of reading
        // the adapter at once.
        assertTrue(TestServer.await(() -> feed(main).getPosts().size() == 1));
        assertEquals("Sunrise", feed(main).getPosts().get(0).mTitle);
        assertEquals("ann", feed(main).getPosts().get(0).mUser.mNickName);

        // This post is created after the feed has loaded, so it can only appear through the
        // refresh that the second tab tap triggers.
        post("Sunset", "last light");
        click(main.findViewById(R.id.main_tab_community));
        assertTrue(TestServer.await(() -> feed(main).getPosts().size() == 2));

        RecyclerView list = main.findViewById(R.id.community_recycler_view);
        assertTrue(feed(main).isTipShown());
        // The tip row sits at position 1, after the search row at position 0 that openSearch
        // clicks.
        row(list, 1).itemView.findViewById(R.id.community_tip_close).performClick();
        assertFalse(feed(main).isTipShown());
        // A freshly built adapter reports no tip, so the true value above came from the feed
        // having loaded.
        assertFalse(new CommunityAdapter().isTipShown());
        // With the tip closed, the count is the search row plus the two posts (1 + 2 = 3); the tip
        // no longer takes a row.
        assertEquals(1 + 2, feed(main).getItemCount());
    }

    /**
     * Checks the message row: first the no-posts text with nobody signed in, then the
     * network-error text once requests fail.
     */
    @Test
    public void emptyFeedAndNetworkDownShowAMessage() throws Exception {
        MainActivity main = startMain(MainActivity.SwitchToTab.Community);
        RecyclerView list = main.findViewById(R.id.community_recycler_view);
        // An empty feed still has three rows, and the message is bound at position 2.
        assertTrue(TestServer.await(() -> feed(main).getItemCount() == 3));
        assertEquals(main.getString(R.string.community_no_posts),
                ((MessageViewHolder) row(list, 2)).mTvMessage.getText().toString());

        // Requests now go to a closed port, so the forced refresh must fail, and the same row
        // switches to the network-error text.
        TestServer.pointAtClosedPort();
        fragment(main, CommunityFragment.class).scrollToTopAndRefresh();
        assertTrue(TestServer.await(() -> main.getString(R.string.community_network_error).equals(
                ((MessageViewHolder) row(list, 2)).mTvMessage.getText().toString())));
    }

    /**
     * Opens search the way a user does: it taps row 0 of the feed, takes the intent MainActivity
     * started, and builds SearchActivity from it. It lays the activity out so its list rows exist.
     */
    private SearchActivity openSearch() {
        MainActivity main = startMain(MainActivity.SwitchToTab.Community);
        RecyclerView list = main.findViewById(R.id.community_recycler_view);
        row(list, 0).itemView.performClick();
        Intent intent = nextStarted(main, SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        layout(search);
        return search;
    }

    /**
     * Finds the tags page among SearchActivity's support fragments, or fails the test if it is not
     * there.
     */
    private static SearchTagsFragment tagsPage(SearchActivity search) {
        for (android.support.v4.app.Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchTagsFragment) {
                return (SearchTagsFragment) f;
            }
        }
        throw new AssertionError("no tags page");
    }

    /**
     * Finds the users page among SearchActivity's support fragments, or fails the test if it is
     * not there.
     */
    private static SearchUsersFragment usersPage(SearchActivity search) {
        for (android.support.v4.app.Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchUsersFragment) {
                return (SearchUsersFragment) f;
            }
        }
        throw new AssertionError("no users page");
    }

    /**
     * Covers the tag search flow: empty query, no match, prefix match, submitting a search,
     * history, and cancel.
     */
    @Test
    public void searchFindsTagsRecordsTheSearchKeepsHistoryOpensTheTagAndCancels() {
        signIn(account(mServer, "ann"));
        post("Beach", "waves #sunset");
        SearchActivity search = openSearch();
        EditText edit = search.findViewById(R.id.search_edit);
        assertEquals(search.getString(R.string.search_tag_hint), edit.getHint().toString());
        SearchTagsFragment tags = tagsPage(search);
        // With the box still empty, the tags page already lists one item before anything is typed.
        assertTrue(TestServer.await(() -> tags.getAdapter().getItemCount() == 1));

        edit.setText("zzz");
        TextView message = tags.getView().findViewById(R.id.search_list_message);
        // A query with no match hides the list and shows the message view with the query formatted
        // into the text.
        assertTrue(TestServer.await(() -> message.getVisibility() == View.VISIBLE));
        assertEquals(search.getString(R.string.community_search_no_tags, "zzz"), message.getText().toString());

        edit.setText("suns");
        // The prefix "suns" must give exactly one item in section 0, the matches section, and that
        // item is the tag posted above.
        assertTrue(TestServer.await(() -> tags.getAdapter().getItemCount() == 1
                && tags.getAdapter().getSection(0) == 0));
        assertEquals("sunset", tags.getAdapter().getTag(0));

        edit.setText("sunset");
        // Submitting through the keyboard's search action opens TagActivity for the typed tag and
        // puts it first in the search history. The await also confirms the server reports one
        // entry for it.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent tagIntent = nextStarted(search, TagActivity.class);
        assertEquals("sunset", tagIntent.getStringExtra("tag_activity_tag"));
        assertEquals("sunset", AirCommunityController.getInstance().getTagSearchHistory().get(0));
        assertTrue(TestServer.await(() -> call(AirApi.getSearchTagInfo("sunset")).getJsonData()
                .getJSONObject("tag").getIntValue("entry_count") == 1));

        edit.setText("");
        // Clearing the query brings back the list that is not search results. It now holds at
        // least two items, since the recorded search adds one, and its first item is in section 1
        // rather than the matches section 0.
        assertTrue(TestServer.await(() -> tags.getAdapter().getItemCount() >= 2 && tags.getAdapter().getSection(0) == 1));
        click(search.findViewById(R.id.search_cancel));
        assertTrue(search.isFinishing());
    }

    /**
     * Checks the tag page header, its expandable description, and the sort switch.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tagPageShowsHeaderDescriptionThatExpandsAndThePosts() {
        signIn(account(mServer, "ann"));
        // The long text of this first post becomes the header's description, and its length is
        // what makes the description expandable below.
        post("Peak", "A long walk up the hill before dawn, with fog in the valley, cold wind, "
                + "and the first sun on the ridge after two hours of climbing in the dark. #hike");
        post("Valley", "down again #hike");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag_activity_tag", "hike");
        TagActivity tag = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
        assertTrue(TestServer.await(() -> tag.getAdapter().getPosts().size() == 2));

        RecyclerView list = tag.findViewById(R.id.tag_recycler_view);
        TagInfoViewHolder header = (TagInfoViewHolder) row(list, 0);
        // The header shows the tag's starter (the author of its first post) and that post's text.
        JSONObject info = call(AirApi.getSearchTagInfo("hike")).getJsonData().getJSONObject("tag");
        assertTrue(TestServer.await(() -> tag.getAdapter().getTagInfo() != null));
        assertEquals("hike", tag.getAdapter().getTagInfo().mTag);
        assertEquals(info.getString("cover"), tag.getAdapter().getTagInfo().mCoverUrl);
        // Guards the previous equality, which would also pass if both cover values were null.
        assertNotNull(info.getString("cover"));
        assertEquals(View.VISIBLE, header.mRlInitiator.getVisibility());
        // Compared with endsWith because the nickname view may show more text in front of the
        // nickname.
        assertTrue(header.mTvNickName.getText().toString().endsWith(info.getJSONObject("initiator").getString("nickname")));
        ExpandableTextView description = header.mTvDescription;
        assertTrue(description.isExpandable());
        assertTrue(description.getText().toString().endsWith(tag.getString(R.string.community_expand_more)));
        // Each toggle flips header.isExpanded and swaps the trailing expand text between the more
        // and less strings.
        description.toggle();
        assertTrue(header.isExpanded);
        assertTrue(description.getText().toString().endsWith(tag.getString(R.string.community_expand_less)));
        description.toggle();
        assertFalse(header.isExpanded);

        // After the sort switch the later post, Valley, must come first, so the order of the list
        // has changed.
        tag.findViewById(R.id.tag_sort_switch).performClick();
        assertTrue(TestServer.await(() -> tag.getAdapter().getPosts().size() == 2
                && "Valley".equals(tag.getAdapter().getPosts().get(0).mTitle)));
    }

    /**
     * Checks user search, following and unfollowing from the results, the user's home page, and
     * that following without a session leads to sign-in.
     */
    @Test
    public void userSearchFollowsUnfollowsAndOpensTheUserHome() {
        signIn(account(mServer, "bob"));
        // bob posts while he is signed in, then ann's session replaces his, so the following
        // searches and follows are made by ann.
        post("Harbor", "boats");
        Map<String, Object> ann = account(mServer, "ann");
        signIn(ann);
        SearchActivity search = openSearch();
        TabLayout tabs = search.findViewById(R.id.community_search_tabs);
        // Tab 1 is the users page, so the typed text searches users instead of tags.
        tabs.getTabAt(1).select();
        ((EditText) search.findViewById(R.id.search_edit)).setText("bo");
        SearchUsersFragment users = usersPage(search);
        assertTrue(TestServer.await(() -> users.getAdapter().getItemCount() == 1 && "bob".equals(users.getAdapter().getUser(0).mNickName)));
        int bobId = users.getAdapter().getUser(0).mUserId;

        RecyclerView list = users.getView().findViewById(R.id.search_list_recycler);
        SearchUserViewHolder bobRow = (SearchUserViewHolder) row(list, 0);
        bobRow.mFollowView.performClick();
        // The await also requires the follow view to be enabled again, which means the request has
        // finished before the server is asked directly.
        assertTrue(TestServer.await(() -> bobRow.mFollowView.isFollowed() && bobRow.mFollowView.isEnabled()));
        assertTrue(call(AirApi.checkFollow(bobId)).getJsonData().getBooleanValue("followed"));
        bobRow.mFollowView.performClick();
        assertTrue(TestServer.await(() -> !bobRow.mFollowView.isFollowed() && bobRow.mFollowView.isEnabled()));
        assertFalse(call(AirApi.checkFollow(bobId)).getJsonData().getBooleanValue("followed"));

        bobRow.itemView.performClick();
        Intent home = nextStarted(search, UserHomeActivity.class);
        UserHomeActivity user = Robolectric.buildActivity(UserHomeActivity.class, home).setup().get();
        assertTrue(TestServer.await(() -> user.getUserHomeAllBean() != null));
        assertEquals("bob", ((TextView) user.findViewById(R.id.user_home_name)).getText().toString());
        assertEquals("Harbor", user.getUserHomeAllBean().mUserHomePostsBean.mPosts.get(0).mTitle);

        // With no session left, the follow button on the home page must open the sign-in screen
        // rather than send a request.
        CommunityTestSupport.signOut();
        user.findViewById(R.id.user_home_follow).performClick();
        nextStarted(user, AccountSigninIndexActivity.class);
    }

    /**
     * Checks the three choices in the post dialog: two galleries with different categories, and
     * picking an image from the phone.
     */
    @Test
    public void postButtonOffersTheGalleriesAndThePickedPhoneImageBecomesTheWorkToShare() throws Exception {
        MainActivity main = startMain(MainActivity.SwitchToTab.Community);
        main.findViewById(R.id.community_post_button).performClick();
        // The dialog is shown through the framework FragmentManager, so the looper is idled before
        // it can be looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PostDialog dialog = (PostDialog) main.getFragmentManager().findFragmentByTag("dialog_post");
        assertNotNull(dialog);

        click(dialog.getView().findViewById(R.id.post_dialog_group1));
        Intent gallery = nextStarted(main, GalleryShareActivity.class);
        // The first and second groups open GalleryShareActivity, with the categories ALL and
        // UNPANORAMA.
        assertArrayEquals(new String[]{"ALL"}, gallery.getStringArrayExtra("file_list_categories"));
        click(dialog.getView().findViewById(R.id.post_dialog_group2));
        assertArrayEquals(new String[]{"UNPANORAMA"}, nextStarted(main, GalleryShareActivity.class).getStringArrayExtra("file_list_categories"));

        click(dialog.getView().findViewById(R.id.post_dialog_group3));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // The picked Uri is backed by this byte array through the shadow content resolver, so the
        // dialog's copy reads exactly these bytes.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
        // Delivers the picker's result straight to the dialog, as if the user had chosen the
        // image.
        dialog.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        File work = new File(AirFileManager.getInstance().getAirWorkCache().getLocalWork().getUrl());
        // The picked image must be copied byte for byte into the file behind the work cache's
        // local work.
        assertArrayEquals(jpeg, Files.readAllBytes(work.toPath()));
    }
}
