/*
 * Robolectric tests for diary search: the tabs screen with its picked tags, the search screen's
 * tag, title and pen-name tabs, its keyword history, its filters and its paging. Diaries are
 * seeded straight into the realtime database, and picked tags into Firestore, before a screen
 * opens. The static helpers open a screen, type a keyword and press search, then read result keys
 * from the adapter of the ViewPager page on show. History checks read HistoryUtils lists by key
 * ("diaryTag", "penname" or a test-only key) after the screens have added to them.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.objectbox.ObjectBox;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBHistoryItem;
import kr.co.tordetor.threelinediary.common.utils.HistoryUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.diaries.search.BaseSearchActivity;
import kr.co.tordetor.threelinediary.diaries.search.RecyclerSearchAdapter;
import kr.co.tordetor.threelinediary.diaries.search.SearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** A picked tag on the search screen searches diaries by tag; the other tabs search titles and pen names. */
    @Test
    public void searchByTagTitleAndPenName() throws Exception {
        // The writer signs up first and SearchOne second, so SearchOne is the user who searches.
        DiaryUserVo writer = StartTest.signUp("ttabs-zephyr@example.com", "secret12", "ZephyrWriter");
        StartTest.signUp("ttabs-search1@example.com", "secret12", "SearchOne");
        // One diary matches "zephyr" only by tag and the other only by title, so each tab's result
        // shows which field it searched.
        seedDiary("diary2", "z-tag", "Winds", 0, 10L, "zephyr");
        seedDiary("diary2", "z-title", "Zephyr notes", 0, 10L, "weather");
        Map<String, Object> tag = new HashMap<>();
        // The picked tag carries the same language code as the seeded diaries.
        tag.put("langCode", MainTabsTest.lang());
        tag.put("title", "zephyr");
        tag.put("seq", -1);
        FirebaseFirestore.getInstance().collection("pickedTags").document("t-zephyr").set(tag);
        Activity main = AppStart.launch();

        main.findViewById(R.id.fragment_diary_iv_btn_search).performClick();
        Activity base = next(main, BaseSearchActivity.class);
        RecyclerView picked = shownList(base);
        // Clicks the row whose text contains "zephyr", which opens the search screen on that tag.
        for (int i = 0; i < picked.getChildCount(); i++) {
            if (MainTabsTest.texts(picked.getChildAt(i)).toString().contains("zephyr")) picked.getChildAt(i).performClick();
        }
        Activity search = next(base, SearchActivity.class);
        // Runs main-thread work posted with a delay of up to 200 ms, which is why plain idling is
        // not used here.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(Arrays.asList("z-tag"), keys(shownList(search)));
        search.findViewById(R.id.act_search_tab_diary_title).performClick();
        StartTest.idle();
        assertEquals(Arrays.asList("z-title"), keys(shownList(search)));
        search.findViewById(R.id.act_search_tab_writer).performClick();
        StartTest.idle();
        // The pen-name tab returns the user key of ZephyrWriter, not a diary key.
        assertEquals(Arrays.asList(writer.getKey()), keys(shownList(search)));
    }

    /** A search is kept in the history; the next search screen lists it and a tap searches it again. */
    @Test
    public void searchHistoryListsPastKeywordsAndSearchesThem() throws Exception {
        StartTest.signUp("ttabs-search2@example.com", "secret12", "SearchTwo");
        seedDiary("diary2", "l-title", "Lantern walk", 0, 10L, "night");
        Activity main = AppStart.launch();
        main.findViewById(R.id.fragment_diary_iv_btn_search).performClick();
        Activity base = next(main, BaseSearchActivity.class);
        base.findViewById(R.id.act_search_tab_diary_title).performClick();
        // With the title tab chosen, tapping the keyword field opens the search screen.
        base.findViewById(R.id.act_search_et_keyword).performClick();
        Activity first = next(base, SearchActivity.class);
        search(first, "lantern");
        // Leaving the first search screen returns to the tabs screen, from which a second search
        // screen is opened.
        first.onBackPressed();

        base.findViewById(R.id.act_search_et_keyword).performClick();
        Activity second = next(base, SearchActivity.class);
        ViewGroup history = shownPage(second).findViewById(R.id.inc_recently_search_item_view_parent);
        // The history's first row should hold the keyword searched on the first screen.
        TextView row = history.getChildAt(0).findViewById(R.id.view_item_recently_items_textview);
        assertEquals("lantern", row.getText().toString());
        // Tapping a history row fills in the keyword and searches it again, giving the same title
        // match.
        history.getChildAt(0).performClick();
        StartTest.idle();
        assertEquals("lantern", ((EditText) second.findViewById(R.id.act_search_et_keyword)).getText().toString());
        assertEquals(Arrays.asList("l-title"), keys(shownList(second)));
    }

    @Test
    public void blankKeywordIsRefused() throws Exception {
        Activity search = openSearch("ttabs-search5@example.com", SearchActivity.SEARCH_DIARY_TAG);
        search(search, "   ");

        assertEquals(search.getString(R.string.search_keyword_is_empty), ShadowToast.getTextOfLatestToast());
        // The refused search never sets an adapter on the list.
        assertNull(shownList(search).getAdapter());
        // Every item in the "diaryTag" history is checked, so the blank keyword must not have been
        // stored at all.
        for (OBHistoryItem item : HistoryUtils.getInstance().getList("diaryTag")) assertNotEquals("   ", item.value);
    }

    /** Made again, as on a rotation, the search screen brings its tabs back with their own empty-list texts, and searches into them. */
    @Test
    public void searchTabsComeBackWhenTheScreenIsMadeAgain() throws Exception {
        StartTest.signUp("ttabs-search8@example.com", "secret12", "SearchEight");
        seedDiary("diary2", "r-tag", "Rotations", 0, 10L, "rotor");
        AppStart.launch();
        // setup() runs the full start-up, and recreate() then rebuilds the screen as a rotation
        // would.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, searchIntent(SearchActivity.SEARCH_DIARY_TAG)).setup();
        search.recreate();
        StartTest.idle();

        TextView nodata = search.get().findViewById(R.id.frag_search_recycler_tv_nodata);
        // After recreation the tag tab still shows its own empty-list text, not that of another
        // tab.
        assertEquals(search.get().getString(R.string.search_tab_topictag_nodata), nodata.getText().toString());
        search(search.get(), "rotor");
        assertEquals(Arrays.asList("r-tag"), keys(shownList(search.get())));
    }

    /** Made again, as on a rotation, the search tabs screen lists the picked tags and keeps the title tab's filters. */
    @Test
    public void searchTabsScreenKeepsItsListsWhenMadeAgain() throws Exception {
        StartTest.signUp("ttabs-search9@example.com", "secret12", "SearchNine");
        DiaryTestSupport.pickedTag("dune", -1);
        AppStart.launch();
        ActivityController<BaseSearchActivity> base = Robolectric.buildActivity(BaseSearchActivity.class).setup();
        base.recreate();
        StartTest.idle();

        // The picked tag seeded before launch must be listed on the recreated tabs screen.
        assertTrue(MainTabsTest.texts(shownList(base.get())).toString().contains("dune"));
        base.get().findViewById(R.id.act_search_tab_diary_title).performClick();
        StartTest.idle();
        // The title tab's filter header must still show after recreation.
        assertEquals(View.VISIBLE, shownPage(base.get()).findViewById(R.id.frag_search_recycler_layout_header).getVisibility());
    }

    /** A keyword searched again moves to the top instead of being listed twice; only the five newest are listed. */
    @Test
    public void historyKeepsOneEntryPerKeywordAndTheFiveNewest() throws Exception {
        // No app is launched in this test, so ObjectBox is started here before HistoryUtils is
        // used.
        ObjectBox.init(RuntimeEnvironment.getApplication());
        HistoryUtils history = HistoryUtils.getInstance();
        // Traced: "a" and "b" give [b, a]; "a" again moves to the top, giving [a, b]; "c" gives
        // [c, a, b].
        add(history, "a", "b", "a", "c");
        assertEquals(Arrays.asList("c", "a", "b"), values(history.getList("ttabs")));

        // Adding d, e and f would make six entries, so b, the oldest, drops off; "g" goes under
        // another key and does not count here.
        add(history, "d", "e", "f");
        history.add("ttabs-other", "g");
        assertEquals(Arrays.asList("f", "e", "d", "c", "a"), values(history.getList("ttabs")));
    }

    private static void add(HistoryUtils history, String... keywords) throws InterruptedException {
        for (String keyword : keywords) {
            history.add("ttabs", keyword);
            // Spaces the adds apart in time so the newest-first order is not left to ties.
            Thread.sleep(2);
        }
    }

    private static List<String> values(List<OBHistoryItem> items) {
        List<String> values = new ArrayList<>();
        for (OBHistoryItem item : items) values.add(item.value);
        return values;
    }

    @Test
    public void clearingHistoryRemovesTheListedKeywords() throws Exception {
        Activity first = openSearch("ttabs-search6@example.com", SearchActivity.SEARCH_WRITER_PENNAME);
        search(first, "Nightowl");
        first.onBackPressed();
        // A fresh search screen on the pen-name tab should list the keyword the first screen
        // stored.
        Activity search = Robolectric.buildActivity(SearchActivity.class, searchIntent(SearchActivity.SEARCH_WRITER_PENNAME)).setup().get();

        shownPage(search).findViewById(R.id.inc_recently_search_btn_history_clear).performClick();

        assertEquals(0, ((ViewGroup) shownPage(search).findViewById(R.id.inc_recently_search_item_view_parent)).getChildCount());
        // Every "penname" history item is checked, so the cleared keyword must be gone from
        // storage, not only from the screen.
        for (OBHistoryItem item : HistoryUtils.getInstance().getList("penname")) assertNotEquals("Nightowl", item.value);
    }

    @Test
    public void titleFilterNarrowsToSingleOrSharedDiaries() throws Exception {
        // A single diary in "diary2" with lastUdt 20 and a shared one, type 2, in "topic_diaries"
        // with lastUdt 10; the expected order puts 20 before 10.
        seedDiary("diary2", "h-single", "Harbor days", 0, 20L);
        seedDiary("topic_diaries", "h-shared", "Harbor circle", 2, 10L);
        MainTabsTest.write("diary2/h-single/formatVer", 11);
        // One subscriber entry is stored under the single diary, so its preview should report 1.
        MainTabsTest.write("diary2/h-single/subscribes/fan", 1L);
        Activity search = openSearch("ttabs-search3@example.com", SearchActivity.SEARCH_DIARY_TITLE);
        search(search, "harbor");
        assertEquals(Arrays.asList("h-single", "h-shared"), keys(shownList(search)));
        // The server counts the subscribers the diary keeps.
        assertEquals(1L, ((DiaryPreviewVo) ((RecyclerSearchAdapter) shownList(search).getAdapter()).getItem(0)).getSubscribesnum());

        // The single filter keeps only h-single, and the shared filter only h-shared.
        shownPage(search).findViewById(R.id.frag_search_recycler_tv_type_single).performClick();
        StartTest.idle();
        assertEquals(Arrays.asList("h-single"), keys(shownList(search)));
        shownPage(search).findViewById(R.id.frag_search_recycler_tv_type_shared).performClick();
        StartTest.idle();
        assertEquals(Arrays.asList("h-shared"), keys(shownList(search)));
    }

    /** Results come fifty at a time; scrolling to the end of a full page loads the next. */
    @Test
    public void scrollingToTheEndLoadsTheNextFifty() throws Exception {
        // Creates 51 diaries with lastUdt from 1000 down to 950, so pebble-0 is newest and
        // pebble-50 oldest.
        for (int i = 0; i < 51; i++) {
            seedDiary("diary2", "pebble-" + i, "Pebble " + i, 0, 1000L - i);
        }
        Activity search = openSearch("ttabs-search4@example.com", SearchActivity.SEARCH_DIARY_TITLE);
        search(search, "pebble");
        RecyclerView list = shownList(search);
        // Only the first fifty come in the first page, pebble-0 to pebble-49.
        assertEquals(50, list.getAdapter().getItemCount());

        list.smoothScrollToPosition(49);
        // Five seconds of looper time lets the smooth scroll finish and the next page load.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(51, list.getAdapter().getItemCount());
        // The single extra result, the oldest diary, is appended at index 50.
        assertEquals("pebble-50", keys(list).get(50));
    }

    /** Starts the app for a new user, then the search screen on one tab as BaseSearchActivity does. */
    static Activity openSearch(String email, int type) throws Exception {
        StartTest.signUp(email, "secret12", "Searcher");
        AppStart.launch();
        // Built with setup(), so the screen is fully started before the test uses it.
        Activity search = Robolectric.buildActivity(SearchActivity.class, searchIntent(type)).setup().get();
        StartTest.idle();
        return search;
    }

    static Intent searchIntent(int type) {
        // EXTRA_TYPE chooses the tab the search screen opens on, such as SEARCH_DIARY_TAG or
        // SEARCH_DIARY_TITLE.
        return new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra(SearchActivity.EXTRA_TYPE, type);
    }

    static void search(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.act_search_et_keyword)).setText(keyword);
        search.findViewById(R.id.act_search_iv_do_search).performClick();
        StartTest.idle();
    }

    static Activity next(Activity from, Class<? extends Activity> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Checks the class of the started screen before building it, so wrong navigation fails
        // here and not later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StartTest.idle();
        return activity;
    }

    /** The fragment view of the search tab shown. */
    static android.view.View shownPage(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.act_search_view_pager);
        // Relies on the adapter's getItem returning the fragment already on show; a fragment not
        // yet attached would have no view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    static RecyclerView shownList(Activity activity) {
        return shownPage(activity).findViewById(R.id.frag_search_recycler_list);
    }

    static List<String> keys(RecyclerView list) {
        // Keys come from the adapter, not from the rows, so results scrolled off screen count too.
        RecyclerSearchAdapter adapter = (RecyclerSearchAdapter) list.getAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) keys.add(adapter.getItem(i).getKey());
        return keys;
    }

    /** A diary record in the realtime database, where the search function looks. */
    static void seedDiary(String node, String id, String title, int diaryType, long lastUdt, String... tags) {
        Map<String, Object> diary = new HashMap<>();
        diary.put("title", title);
        diary.put("diaryType", diaryType);
        diary.put("lastUdt", lastUdt);
        diary.put("langCode", MainTabsTest.lang());
        diary.put("tags", Arrays.asList(tags));
        MainTabsTest.write(node + "/" + id, diary);
    }
}
