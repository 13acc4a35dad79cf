/*
 * Robolectric tests of the main screen's tabs and of the queries that feed them. Diaries are
 * seeded under diary2 in the default Realtime Database, banners and popular postings in Firestore,
 * and alarms under alarms2. Most tests seed data before AppStart.launch so that the first load
 * sees it. Some skip the UI and call the Firestore or alarm helpers with a Page or callback that
 * gathers what arrives. Tab results are read from the adapter of the page a tab's ViewPager shows,
 * and titles keep only DiaryPreviewVo items.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.WrapMultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.vo.AlarmMessageVo;
import kr.co.tordetor.threelinediary.common.vo.adbanner.AdBannerItem;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.adbanner.SlideBannerGroup;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.newdiary.NewDiaryActivity;
import kr.co.tordetor.threelinediary.tabs.DiarySingleFragment;
import kr.co.tordetor.threelinediary.tabs.MyFragment;
import kr.co.tordetor.threelinediary.tabs.SubFragmentPagerAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.BaseDiaryAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.write.EditPageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void singleFeedShowsSingleDiariesNewestFirst() throws Exception {
        StartTest.signUp("ttabs-feed1@example.com", "secret12", "FeedOne");
        // The two type-0 diaries differ only in lastUdt, so their order in the first two rows
        // proves newest-first. The type-2 diary must not reach the single feed.
        seedDiary("feed-older", "Evening lines", 0, 7_000_000_000_001L);
        seedDiary("feed-newer", "Morning lines", 0, 7_000_000_000_002L);
        seedDiary("feed-shared", "Circle lines", 2, 7_000_000_000_003L);

        Activity main = AppStart.launch();

        List<String> titles = titles(shownPage(main, R.id.fragment_diary_viewpager));
        // subList(0, 2) tolerates other rows after the two checked ones.
        assertEquals(Arrays.asList("Morning lines", "Evening lines"), titles.subList(0, 2));
        assertFalse(titles.contains("Circle lines"));
    }

    @Test
    public void sharedFeedShowsBannersPopularAndSharedDiaries() throws Exception {
        StartTest.signUp("ttabs-feed2@example.com", "secret12", "FeedTwo");
        seedBanner("slide-1", lang(), "topic_slide_banner", "https://example.com/slide", null);
        seedBanner("ad-1", lang(), "topic_ad_banner", "https://example.com/ad", null);
        seedPopular("pop-1", lang(), "Popular circle", false);
        // Each of the 22 shared diaries has lastUdt one lower than the last, counting down from
        // 8_000_000_000_000, so Circle 0 is the newest.
        for (int i = 0; i < 22; i++) {
            seedDiary("shared-" + i, "Circle " + i, 2, 8_000_000_000_000L - i);
        }
        Activity main = AppStart.launch();

        main.findViewById(R.id.act_main_tab_btn_shared_diaries).performClick();
        StartTest.idle();

        List<Diary> items = items(shownPage(main, R.id.fragment_shared_viewpager));
        // Item 0 is expected to be the slide banner group, with the two newest shared diaries
        // right after it.
        assertEquals("https://example.com/slide", ((SlideBannerGroup) items.get(0)).getList().get(0).getLink());
        assertEquals(Arrays.asList("Circle 0", "Circle 1"), Arrays.asList(items.get(1).getTitle(), items.get(2).getTitle()));
        boolean ad = false, popular = false;
        for (Diary item : items) {
            // Each flag stays true once set, so one item of each kind anywhere in the list is
            // enough.
            ad |= item instanceof AdBannerItem;
            popular |= item instanceof PopularDiaryItem;
        }
        assertTrue(ad && popular);
    }

    @Test
    public void subscriptionTabsListSubscribedDiariesByKind() throws Exception {
        DiaryUserVo user = StartTest.signUp("ttabs-feed3@example.com", "secret12", "FeedThree");
        seedDiary("sub-single", "Followed single", 0, 100L);
        seedDiary("sub-shared", "Followed circle", 3, 100L);
        Map<String, Object> subscribes = new HashMap<>();
        subscribes.put("sub-single", 1L);
        subscribes.put("sub-shared", 2L);
        // sub-gone has no diary record. Each tab must still list exactly its one subscribed diary
        // and skip the missing id.
        subscribes.put("sub-gone", 3L);
        // Written before the launch so that the subscription tabs see it on first load.
        write("users/" + user.getKey() + "/subscribes", subscribes);
        Activity main = AppStart.launch();

        // The subscribe indicator switches the single-diary pager to its subscription page.
        main.findViewById(R.id.fragment_diary_v_indicator_subscribe).performClick();
        StartTest.idle();
        assertEquals(Arrays.asList("Followed single"), titles(shownPage(main, R.id.fragment_diary_viewpager)));

        main.findViewById(R.id.act_main_tab_btn_shared_diaries).performClick();
        StartTest.idle();
        main.findViewById(R.id.fragment_shared_v_indicator_subscribe).performClick();
        StartTest.idle();
        assertEquals(Arrays.asList("Followed circle"), titles(shownPage(main, R.id.fragment_shared_viewpager)));
    }

    @Test
    public void alarmTabListsAlarmsAndOpensTheDiaryOfOne() throws Exception {
        DiaryUserVo user = StartTest.signUp("ttabs-alarm1@example.com", "secret12", "AlarmOne");
        DiaryBookVo diary = createDiary(user, "Quiet notebook");
        // Stamped one minute ago, well inside the four-week window tested in
        // alarmsOlderThanFourWeeksAreLeftOut.
        seedAlarm(user, "a-new", diary, System.currentTimeMillis() - 60_000L);
        Activity main = AppStart.launch();

        main.findViewById(R.id.act_main_tab_btn_alarms).performClick();
        StartTest.idle();
        RecyclerView list = main.findViewById(R.id.fragment_alarm_recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).toString().contains("Quiet notebook"));

        list.getChildAt(0).performClick();
        StartTest.idle();
        // Tapping the row marks the alarm as read by setting check to true. It then starts the
        // diary screen with the Diary under extra_key_object_diary.
        assertEquals(true, StartTest.read("alarms2/" + user.getKey() + "/a-new/check"));
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(diary.getKey(), ((Diary) opened.getSerializableExtra("extra_key_object_diary")).getKey());
    }

    @Test
    public void myTabShowsUserAndOwnDiaries() throws Exception {
        DiaryUserVo user = StartTest.signUp("ttabs-my1@example.com", "secret12", "MyOne");
        createDiary(user, "Quiet notebook");
        Activity main = AppStart.launch();

        main.findViewById(R.id.act_main_tab_btn_my_diaries).performClick();
        StartTest.idle();

        assertEquals("MyOne", ((TextView) main.findViewById(R.id.fragment_my_tv_pen_name)).getText().toString());
        // The My tab lists only the user's own diaries, so the one just created is the whole list.
        assertEquals(Arrays.asList("Quiet notebook"), titles(((RecyclerView) main.findViewById(R.id.fragment_my_recyclerview)).getAdapter()));
    }

    @Test
    public void writeButtonOpensNewDiaryForUserWithoutDiary() throws Exception {
        DBUtils.release(true);
        StartTest.signUp("ttabs-write1@example.com", "secret12", "WriteOne");
        Activity main = AppStart.launch();

        Activity edit = clickWrite(main);

        Intent next = Shadows.shadowOf(edit).getNextStartedActivity();
        // With no diary to write into, the edit screen immediately starts NewDiaryActivity.
        assertEquals(NewDiaryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void writeButtonWritesIntoTheUsersOnlyDiary() throws Exception {
        DBUtils.release(true);
        DiaryUserVo user = StartTest.signUp("ttabs-write2@example.com", "secret12", "WriteTwo");
        createDiary(user, "Only notebook");
        Activity main = AppStart.launch();

        Activity edit = clickWrite(main);

        // With exactly one diary, the edit screen starts nothing else and shows that diary's
        // title.
        assertNull(Shadows.shadowOf(edit).getNextStartedActivity());
        assertTrue(texts(edit.getWindow().getDecorView()).toString().contains("Only notebook"));
    }

    /** Pages by lastUdt, newest first, leaving out locked and untitled diaries, other types and languages. */
    @Test
    public void diaryQueriesPageByLastUpdatedAndLeaveOutHiddenDiaries() {
        // Worked example for the queries below. t9 holds single diaries at 100, 200 and 300. The
        // 150 one has type 4, the 400 one is in language t8, the 350 one has an empty title, and
        // the 250 one is locked by the write below.
        seedDiary("p-100", "P100", 0, 100L, "t9");
        seedDiary("p-200", "P200", 0, 200L, "t9");
        seedDiary("p-300", "P300", 0, 300L, "t9");
        seedDiary("p-150", "Shared150", 4, 150L, "t9");
        seedDiary("p-400", "Other400", 0, 400L, "t8");
        seedDiary("p-350", "", 0, 350L, "t9");
        seedDiary("p-250", "Locked250", 0, 250L, "t9");
        // The lock is written after the diary, as a separate field update.
        write("diary2/p-250/lock", true);

        Page first = new Page();
        // Long.MAX_VALUE as the start means no upper bound on lastUdt.
        FirestoreUtils.getFSHelper().querySingleDiary("t9", Long.MAX_VALUE, first);
        Page next = new Page();
        // Starting from 200 returns only P100, so the bound is exclusive.
        FirestoreUtils.getFSHelper().querySingleDiary("t9", 200L, next);
        Page last = new Page();
        // Nothing is older than 100, yet the assertions expect the cursor to be set to 100 anyway.
        FirestoreUtils.getFSHelper().querySingleDiary("t9", 100L, last);
        Page shared = new Page();
        FirestoreUtils.getFSHelper().querySharedDiary("t9", Long.MAX_VALUE, shared);
        // One idle lets all four queries finish before any result is checked.
        StartTest.idle();

        assertEquals(Arrays.asList("P300", "P200", "P100"), first.titles);
        assertEquals(100L, first.cursor);
        assertEquals(Arrays.asList("P100"), next.titles);
        assertEquals(Arrays.asList(), last.titles);
        assertEquals(100L, last.cursor);
        assertEquals(Arrays.asList("Shared150"), shared.titles);
    }

    @Test
    public void bannersAndPopularPostingsLeaveOutHiddenOnes() {
        seedBanner("b-now", "t7", "topic_slide_banner", "now", null);
        // This banner's end date has already passed.
        seedBanner("b-ended", "t7", "topic_slide_banner", "ended", "20000101_000000");
        seedBanner("b-locked", "t7", "topic_slide_banner", "locked", null);
        Map<String, Object> locked = new HashMap<>();
        locked.put("lock", true);
        // The banner is first stored unlocked by set, and update then adds the lock.
        FirebaseFirestore.getInstance().collection("adBanners").document("b-locked").update(locked);
        seedPopular("pop-open", "t7", "Open", false);
        seedPopular("pop-locked", "t7", "Closed", true);

        Page banners = new Page();
        // The empty braces make an anonymous subclass. banners collects what the wrapper passes
        // on, which is expected to be a single SlideBannerGroup.
        FirestoreUtils.getFSHelper().getSharedDiarySlideBanner("t7", new WrapMultipleItemCallback<Diary>(banners) {
        });
        List<PopularDiaryItem> popular = new ArrayList<>();
        // The shared type matches the type list that seedPopular writes.
        FirestoreUtils.getFSHelper().getPopularity("t7", "shared", new MultipleItemCallback<PopularDiaryItem>() {
            @Override
            public void addItem(PopularDiaryItem item) {
                popular.add(item);
            }

            @Override
            public void size(long total) {
            }
        });
        StartTest.idle();

        // Of the three banners, only the one with no end date and no lock is expected in the
        // group.
        List<AdBannerItem> shown = ((SlideBannerGroup) banners.items.get(0)).getList();
        assertEquals(1, shown.size());
        assertEquals("now", shown.get(0).getLink());
        assertEquals(1, popular.size());
        assertEquals("Open", popular.get(0).getDiaryPreview().getTitle());
    }

    @Test
    public void alarmsOlderThanFourWeeksAreLeftOut() {
        DiaryUserVo user = StartTest.signUp("ttabs-alarm2@example.com", "secret12", "AlarmTwo");
        DiaryBookVo diary = new DiaryBookVo();
        diary.setTitle("Notebook");
        // 27 days sits one day inside four weeks and 29 days one day outside. 27L*24*3600*1000 is
        // 2,332,800,000 ms, which exceeds Integer.MAX_VALUE, so the L suffix keeps the product in
        // long and stops it wrapping.
        seedAlarm(user, "a-recent", diary, System.currentTimeMillis() - 27L * 24 * 3600 * 1000);
        seedAlarm(user, "a-old", diary, System.currentTimeMillis() - 29L * 24 * 3600 * 1000);

        List<String> keys = new ArrayList<>();
        DBUtils.getAlarmHelper().queryAlarms(user.getKey(), new MultipleItemCallback<AlarmMessageVo>() {
            @Override
            public void addItem(AlarmMessageVo item) {
                keys.add(item.getKey());
            }

            @Override
            public void size(long total) {
            }
        });
        StartTest.idle();

        assertEquals(Arrays.asList("a-recent"), keys);
    }

    /** The home setting picks the first tab; back from another tab returns to the single diaries. */
    @Test
    public void homeSettingPicksStartTabAndBackReturnsToSingleDiaries() throws Exception {
        StartTest.signUp("ttabs-home1@example.com", "secret12", "HomeOne");
        // The home setting must be stored before the launch, which picks the first fragment from
        // it.
        PreferenceUtils.APP_SETTINGS.setHomeBaseSetting(RuntimeEnvironment.getApplication(),
                PreferenceUtils.APP_SETTINGS.HOMEBASE.MY_DIARIES_FRAGMENT);
        try {
            FragmentActivity main = (FragmentActivity) AppStart.launch();
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.act_main_fragment) instanceof MyFragment);

            // Back from a tab other than the single diaries switches tabs instead of finishing the
            // activity.
            main.onBackPressed();
            StartTest.idle();
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.act_main_fragment) instanceof DiarySingleFragment);
            assertFalse(main.isFinishing());
        } finally {
            // Reset in finally so that a failed assertion still leaves the setting at 0.
            PreferenceUtils.APP_SETTINGS.setHomeBaseSetting(RuntimeEnvironment.getApplication(), 0);
        }
    }

    /**
     * Presses the write tab, checks that EditPageActivity was started and builds it from that
     * intent, so callers can see what the edit screen does next.
     */
    private static Activity clickWrite(Activity main) {
        main.findViewById(R.id.act_main_tab_btn_write).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(EditPageActivity.class.getName(), next.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(EditPageActivity.class, next).setup().get();
        StartTest.idle();
        return edit;
    }

    /** Collects a page of diaries as the feeds receive it. */
    static class Page extends MultipleItemCallback<Diary> {
        /**
         * items and titles grow together, one entry per addItem call.
         */
        final List<Diary> items = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        /**
         * Last value the query passes to setValue, read as the paging cursor; it stays 0 until
         * set.
         */
        long cursor;

        @Override
        public void addItem(Diary item) {
            items.add(item);
            titles.add(item.getTitle());
        }

        @Override
        public void size(long total) {
        }

        @Override
        public void setValue(long value) {
            cursor = value;
        }
    }

    static String lang() {
        return FBCommon.Langcode.getSupportedDeviceLangCode();
    }

    static void seedDiary(String id, String title, int diaryType, long lastUdt) {
        // Defaults to the supported device language, the one the tab screens query.
        seedDiary(id, title, diaryType, lastUdt, lang());
    }

    /** A diary record as the app stores it; the server lists it in Firestore. */
    static void seedDiary(String id, String title, int diaryType, long lastUdt, String langCode) {
        Map<String, Object> diary = new HashMap<>();
        diary.put("title", title);
        diary.put("diaryType", diaryType);
        diary.put("langCode", langCode);
        diary.put("lastUdt", lastUdt);
        write("diary2/" + id, diary);
    }

    /**
     * type is a one-entry list, seq is fixed at 1, and a null endDate means no end. No idle
     * follows, so callers run StartTest.idle or AppStart.launch before relying on the write.
     */
    static void seedBanner(String id, String langCode, String type, String link, String endDate) {
        Map<String, Object> banner = new HashMap<>();
        banner.put("langCode", langCode);
        banner.put("type", Arrays.asList(type));
        banner.put("seq", 1);
        banner.put("link", link);
        banner.put("endDate", endDate);
        FirebaseFirestore.getInstance().collection("adBanners").document(id).set(banner);
    }

    /**
     * The diary preview sits under diary, and type lists shared, the type getPopularity is asked
     * for.
     */
    static void seedPopular(String id, String langCode, String title, boolean lock) {
        Map<String, Object> diary = new HashMap<>();
        diary.put("title", title);
        diary.put("langCode", langCode);
        diary.put("lock", lock);
        Map<String, Object> popular = new HashMap<>();
        popular.put("diary", diary);
        popular.put("type", Arrays.asList("shared"));
        popular.put("updateDate", "20240101_000000");
        FirebaseFirestore.getInstance().collection("popularity").document(id).set(popular);
    }

    /** A "subscribed to your diary" alarm, sent by the user to themselves. */
    static void seedAlarm(DiaryUserVo user, String id, DiaryBookVo diary, long time) {
        // The user is both sender and receiver. The diary may have no key, as in
        // alarmsOlderThanFourWeeksAreLeftOut, in which case diaryId is null.
        Map<String, Object> alarm = new HashMap<>();
        alarm.put("type", AlarmMessageVo.MESSAGE_TYPE_SUBSCRIBE_DIARY);
        alarm.put("sender", user.getKey());
        alarm.put("senderPenname", user.getPenName());
        alarm.put("diaryId", diary.getKey());
        alarm.put("diaryTitle", diary.getTitle());
        alarm.put("time", time);
        write("alarms2/" + user.getKey() + "/" + id, alarm);
    }

    /** Creates a diary of the user as NewDiaryActivity does on upload. */
    static DiaryBookVo createDiary(DiaryUserVo user, String title) {
        // Unlike DiaryTestSupport.diary, no tags or lock are set; only the key, writer, title and
        // language.
        DiaryBookVo diary = new DiaryBookVo();
        diary.setKey(DBUtils.getDiaryHelper().generateNewDiaryId());
        diary.setWriter(user.getKey());
        diary.setTitle(title);
        diary.setLangCode(lang());
        DBUtils.getDiaryHelper().createDiary(user, diary);
        StartTest.idle();
        return diary;
    }

    static void write(String path, Object value) {
        // Uses the default database instance, unlike CouponTest.write.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        StartTest.idle();
    }


    /** The list of the page a tab's pager shows. */
    static BaseDiaryAdapter shownPage(Activity activity, int pagerId) {
        ViewPager pager = activity.findViewById(pagerId);
        // getItem at the current position gives the shown page's fragment, whose list adapter is
        // returned. The pager must use a SubFragmentPagerAdapter.
        return ((SubFragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getAdapter();
    }

    static List<Diary> items(RecyclerView.Adapter<?> list) {
        List<Diary> items = new ArrayList<>();
        // Every adapter passed in must be a BaseDiaryAdapter, or the cast throws.
        for (int i = 0; i < list.getItemCount(); i++) items.add(((BaseDiaryAdapter) list).getItemAtPosition(i));
        return items;
    }

    /** Titles of the diaries in a list, banners and tiles left out. */
    static List<String> titles(RecyclerView.Adapter<?> list) {
        List<String> titles = new ArrayList<>();
        for (Diary diary : items(list)) {
            // Banner groups, ad banners and popular tiles are not DiaryPreviewVo, so they drop out
            // here.
            if (diary instanceof DiaryPreviewVo) titles.add(diary.getTitle());
        }
        return titles;
    }

    static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        // Only TextViews that are shown are kept, so contains checks see what is visible on
        // screen.
        if (view instanceof TextView && view.isShown()) list.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return list;
    }
}
