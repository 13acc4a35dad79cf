/*
 * Robolectric tests that drive the diary app's list screens: a diary's table of contents (plain
 * and shared), the timeline of latest pages, the scrapped-pages list, a writer's diary list and
 * the recycle bin. Each test seeds data through DiaryTestSupport by signing in users, creating
 * diaries and adding pages dated as offsets from the current time, so their order is fixed. It
 * then opens or builds an activity, clicks views and checks rendered texts, pager positions,
 * toasts and whether the screen is finishing. DiaryTestSupport.idle is called after clicks and
 * writes so queued work settles before any assertion reads the views.
 */
package kr.co.tordetor.threelinediary.diaries;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.co.tordetor.threelinediary.AppStart;
import kr.co.tordetor.threelinediary.DiaryTestSupport;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.diaries.diary.toc.DiarySharedTOCActivity;
import kr.co.tordetor.threelinediary.diaries.diary.toc.DiaryTOCActivity;
import kr.co.tordetor.threelinediary.setting.recyclebin.RecycleBinActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.my.scrap.ScrapPagesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiaryListsTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The L suffix makes products such as
     * 3 * DAY, and now minus them, long arithmetic to match currentTimeMillis.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void tableOfContentsJumpsToTheChosenPage() throws Exception {
        DiaryUserVo owner = DiaryTestSupport.signIn("lists1@example.com", "Indexer");
        DiaryBookVo diary = DiaryTestSupport.diary(owner, "Notes", false, false);
        long now = System.currentTimeMillis();
        // Dated three, two and one days back, so oldest-first order is one, two, three.
        DiaryTestSupport.page(diary, owner, "one", now - 3 * DAY);
        DiaryTestSupport.page(diary, owner, "two", now - 2 * DAY);
        DiaryTestSupport.page(diary, owner, "three", now - DAY);
        DiaryActivity act = DiaryViewTest.open(diary);

        act.findViewById(R.id.act_diary_sub_bottom_bar_btn_toc).performClick();
        DiaryTOCActivity toc = DiaryTestSupport.next(act, DiaryTOCActivity.class);
        RecyclerView rows = toc.findViewById(R.id.act_toc_base_recyclerview);
        // The first row holds the diary title, "Notes", and the page rows follow oldest first.
        assertEquals(Arrays.asList("Notes", "one", "two", "three"), DiaryTestSupport.texts(rows, R.id.view_holder_toc_tv_contents));
        // Child 3 is the fourth row, the page "three", because the title row takes index 0.
        rows.getChildAt(3).performClick();
        // Returning to the diary screen lets it act on the chosen row before the pager position is
        // checked.
        DiaryTestSupport.returnTo(act, toc);

        // The expected pager index is 3 after choosing "three".
        assertEquals(3, ((ViewPager) act.findViewById(R.id.act_diary_viewpager)).getCurrentItem());
    }

    /** Made again, as on a rotation, the table of contents stays open with its pages. */
    @Test
    public void tableOfContentsComesBackWhenTheScreenIsMadeAgain() throws Exception {
        DiaryUserVo owner = DiaryTestSupport.signIn("lists12@example.com", "Turner");
        DiaryBookVo diary = DiaryTestSupport.diary(owner, "Turns", false, false);
        DiaryTestSupport.page(diary, owner, "one", System.currentTimeMillis() - DAY);
        DiaryActivity act = DiaryViewTest.open(diary);
        act.findViewById(R.id.act_diary_sub_bottom_bar_btn_toc).performClick();
        DiaryTestSupport.idle();
        // Under Robolectric the click only records the intent started for a result. The TOC screen
        // is therefore built from that intent; peek reads it without removing it.
        ActivityController<DiaryTOCActivity> toc = Robolectric.buildActivity(DiaryTOCActivity.class,
                shadowOf(act).peekNextStartedActivityForResult().intent).setup();

        // recreate destroys the activity and creates it again, as a configuration change would.
        // The screen must neither finish nor lose its rows.
        toc.recreate();
        DiaryTestSupport.idle();
        assertFalse(toc.get().isFinishing());
        RecyclerView rows = toc.get().findViewById(R.id.act_toc_base_recyclerview);
        assertEquals(Arrays.asList("Turns", "one"), DiaryTestSupport.texts(rows, R.id.view_holder_toc_tv_contents));
    }

    @Test
    public void tableOfContentsSortsByDateAndByLikes() throws Exception {
        DiaryUserVo owner = DiaryTestSupport.signIn("lists2@example.com", "Sorter");
        DiaryBookVo diary = DiaryTestSupport.diary(owner, "Ranked", false, false);
        long now = System.currentTimeMillis();
        DiaryTestSupport.page(diary, owner, "old", now - 3 * DAY);
        PageVo liked = DiaryTestSupport.page(diary, owner, "liked", now - 2 * DAY);
        DiaryTestSupport.page(diary, owner, "new", now - DAY);
        // Only "liked" gets a like count, 5, so sorting by likes has exactly one clear leader.
        // Idling lets the write settle before the diary opens.
        DBUtils.getPageHelper().setPageLikeNums(liked, 5);
        DiaryTestSupport.idle();
        DiaryActivity act = DiaryViewTest.open(diary);
        act.findViewById(R.id.act_diary_sub_bottom_bar_btn_toc).performClick();
        DiaryTOCActivity toc = DiaryTestSupport.next(act, DiaryTOCActivity.class);
        RecyclerView rows = toc.findViewById(R.id.act_toc_base_recyclerview);

        // Tapping the selected oldest-first order turns it into newest-first.
        toc.findViewById(R.id.act_toc_single_btn_order_datetime_asc).performClick();
        DiaryTestSupport.idle();
        // After the toggle the dates run newest to oldest, with the title row still first.
        assertEquals(Arrays.asList("Ranked", "new", "liked", "old"), DiaryTestSupport.texts(rows, R.id.view_holder_toc_tv_contents));
        toc.findViewById(R.id.act_toc_single_btn_order_like_count).performClick();
        DiaryTestSupport.idle();
        // Index 1 is the first page row, since index 0 is the title.
        assertEquals("liked", DiaryTestSupport.texts(rows, R.id.view_holder_toc_tv_contents).get(1));
    }

    @Test
    public void sharedTableOfContentsFiltersMyPages() throws Exception {
        DiaryUserVo host = DiaryTestSupport.owner("lists3-host@example.com", "Host3");
        DiaryUserVo me = DiaryTestSupport.signIn("lists3@example.com", "Member3");
        DiarySharedVo shared = new DiarySharedVo();
        // Marking me as an active writer in the shared record makes this a shared diary, so the
        // TOC button opens DiarySharedTOCActivity instead of the plain one.
        shared.getWriterMap().put(me.getKey(), DiarySharedVo.WriterState.STATE_ACTIVE);
        DiaryBookVo diary = DiaryTestSupport.diary(host, shared, "Together", false);
        long now = System.currentTimeMillis();
        DiaryTestSupport.page(diary, host, "host first", now - 3 * DAY);
        DiaryTestSupport.page(diary, me, "mine", now - 2 * DAY);
        DiaryTestSupport.page(diary, host, "host last", now - DAY);
        DiaryActivity act = DiaryViewTest.open(diary);

        act.findViewById(R.id.act_diary_sub_bottom_bar_btn_toc).performClick();
        DiarySharedTOCActivity toc = DiaryTestSupport.next(act, DiarySharedTOCActivity.class);
        RecyclerView rows = toc.findViewById(R.id.act_toc_base_recyclerview);
        // Before filtering, pages from both writers show oldest first.
        assertEquals(Arrays.asList("Together", "host first", "mine", "host last"),
                DiaryTestSupport.texts(rows, R.id.view_holder_toc_tv_contents));
        // The my-pages filter keeps only pages written by the signed-in member; the title row
        // stays.
        toc.findViewById(R.id.act_toc_shared_btn_my_pages).performClick();
        DiaryTestSupport.idle();
        assertEquals(Arrays.asList("Together", "mine"), DiaryTestSupport.texts(rows, R.id.view_holder_toc_tv_contents));
        // After filtering, row 1 is "mine".
        rows.getChildAt(1).performClick();
        DiaryTestSupport.returnTo(act, toc);

        // Cover, introduce, "host first", then "mine".
        assertEquals(3, ((ViewPager) act.findViewById(R.id.act_diary_viewpager)).getCurrentItem());
    }

    @Test
    public void timelineShowsTheLatestPageOfEachDiary() throws Exception {
        DiaryUserVo writer = DiaryTestSupport.owner("lists4-writer@example.com", "Busy");
        DiaryBookVo morning = DiaryTestSupport.diary(writer, "Morning", false, false);
        DiaryBookVo evening = DiaryTestSupport.diary(writer, "Evening", false, false);
        long now = System.currentTimeMillis();
        DiaryTestSupport.page(morning, writer, "old morning", now - 3 * DAY);
        DiaryTestSupport.page(morning, writer, "new morning", now - 2 * DAY);
        DiaryTestSupport.page(evening, writer, "new evening", now - DAY);
        DiaryTestSupport.signIn("lists4@example.com", "Follower");

        // Each DiaryBookVo is passed as a Diary. The list is copied into an ArrayList before it
        // goes into the intent.
        List<Diary> feed = new ArrayList<>(Arrays.<Diary>asList(morning, evening));
        PagesOnTimelineActivity timeline = Robolectric.buildActivity(PagesOnTimelineActivity.class,
                PagesOnTimelineActivity.makeIntent(RuntimeEnvironment.getApplication(), feed)).setup().get();
        DiaryTestSupport.idle();

        ViewPager pager = timeline.findViewById(R.id.act_timeline_viewpager);
        List<String> shown = DiaryTestSupport.texts(pager, R.id.frag_page_tv_contents);
        // The list's text is the failure message, so a failing run shows what was rendered.
        assertTrue(shown.toString(), shown.contains("new morning") && shown.contains("new evening"));
        // Only the newer morning page should appear, not the older one.
        assertTrue(!shown.contains("old morning"));
        // startsWith lets the title view carry text after the diary name.
        assertTrue(DiaryTestSupport.texts(timeline.getWindow().getDecorView(), R.id.act_timeline_tv_diary_title).get(0).startsWith("Morning"));
    }

    @Test
    public void emptyTimelineClosesAtOnce() throws Exception {
        DiaryTestSupport.signIn("lists5@example.com", "Lonely");
        PagesOnTimelineActivity timeline = Robolectric.buildActivity(PagesOnTimelineActivity.class,
                PagesOnTimelineActivity.makeIntent(RuntimeEnvironment.getApplication(), new ArrayList<Diary>())).setup().get();
        // With an empty feed, the activity is already finishing once setup returns.
        assertTrue(timeline.isFinishing());
    }

    @Test
    public void myTabScrapTileOpensTheScrappedPagesThatCanBeUnscrapped() throws Exception {
        DiaryUserVo writer = DiaryTestSupport.owner("lists6-writer@example.com", "Quoted");
        DiaryBookVo diary = DiaryTestSupport.diary(writer, "Quotes", false, false);
        PageVo page = DiaryTestSupport.page(diary, writer, "worth keeping", System.currentTimeMillis() - DAY);
        // A second user is created here, and the user checked below is the one FBCommon reports as
        // current after launch.
        DiaryTestSupport.owner("lists6@example.com", "Collector");
        Activity main = AppStart.launch();
        DiaryUserVo me = FBCommon.getCurrentDiaryUser();
        // The My tab's scrapped-pages tile follows the create tile.
        main.findViewById(R.id.act_main_tab_btn_my_diaries).performClick();
        DiaryTestSupport.idle();
        // Idling first makes the tab's RecyclerView lay out, so the holder at position 1 exists.
        View scrapTile = ((RecyclerView) main.findViewById(R.id.fragment_my_recyclerview)).findViewHolderForAdapterPosition(1).itemView;
        scrapTile.performClick();
        // With no scraps, a tap shows the empty toast instead of opening the list.
        assertEquals(main.getString(R.string.toast_empty_like_pages), ShadowToast.getTextOfLatestToast());

        // The page is scrapped for the current user. The same tile view is then tapped again.
        DBUtils.getPageHelper().setScrapPage(me, page);
        DiaryTestSupport.idle();
        scrapTile.performClick();
        ScrapPagesActivity scraps = DiaryTestSupport.next(main, ScrapPagesActivity.class);
        assertEquals(Collections.singletonList("worth keeping"),
                DiaryTestSupport.texts(scraps.findViewById(R.id.act_scrap_pages_viewpager), R.id.frag_page_tv_contents));
        assertTrue(DiaryTestSupport.texts(scraps.getWindow().getDecorView(), R.id.act_scrap_pages_tv_diary_title).get(0).startsWith("Quotes"));

        scraps.findViewById(R.id.act_scrap_pages_btn_more_menu).performClick();
        // Unscrapping goes through the bottom sheet and then a confirm dialog.
        scraps.findViewById(R.id.act_scrap_pages_bottom_sheet_btn_scrap).performClick();
        DiaryTestSupport.click(scraps, "MessageDialog", R.id.dialog_custom_footer_btn_confirm);
        // Both records must be gone: the user's scraps and the page's entry under its diary in
        // scrap_users.
        assertNull(DiaryTestSupport.read("users/" + me.getKey() + "/scraps"));
        assertNull(DiaryTestSupport.read("scrap_users/" + diary.getKey() + "/" + page.getKey()));
        // Removing the last one leaves nothing to show.
        assertTrue(scraps.isFinishing());
    }

    @Test
    public void noScrapsClosesTheList() throws Exception {
        DiaryTestSupport.signIn("lists7@example.com", "Empty");
        // Built with no intent. With no scraps, the screen shows the empty toast and finishes.
        ScrapPagesActivity scraps = Robolectric.buildActivity(ScrapPagesActivity.class).setup().get();
        DiaryTestSupport.idle();
        assertTrue(scraps.isFinishing());
        assertEquals(scraps.getString(R.string.toast_empty_like_pages), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writersPageListsOnlyTheirPublicDiaries() throws Exception {
        DiaryUserVo writer = DiaryTestSupport.owner("lists8-writer@example.com", "Open");
        DiaryTestSupport.diary(writer, "Garden", false, false);
        // Secrets differs from the other two only in its last flag, and the test expects it to be
        // left off the list.
        DiaryTestSupport.diary(writer, "Secrets", false, true);
        DiaryTestSupport.diary(writer, "Kitchen", false, false);
        DiaryTestSupport.signIn("lists8@example.com", "Visitor");

        // As a search result for the pen name opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDiariesActivity.class).putExtra("userId", writer.getKey());
        UserDiariesActivity page = Robolectric.buildActivity(UserDiariesActivity.class, intent).setup().get();
        DiaryTestSupport.idle();

        assertEquals("Open", ((TextView) page.findViewById(R.id.textview_user_diaries_user_pen_name)).getText().toString());
        RecyclerView list = page.findViewById(R.id.recyclerview_user_diaries_diaries);
        List<String> titles = DiaryTestSupport.texts(list, R.id.holder_diary_tv_title);
        // Exactly two titles are expected.
        assertEquals(titles.toString(), 2, titles.size());
        // The titles are checked by content, not order.
        assertTrue(titles.toString(), titles.toString().contains("Garden") && titles.toString().contains("Kitchen"));
        // The no-data view stays hidden when the list has items.
        assertEquals(View.GONE, page.findViewById(R.id.user_diaries_nodata).getVisibility());
    }

    @Test
    public void unknownWriterClosesTheirPage() throws Exception {
        DiaryTestSupport.signIn("lists9@example.com", "Seeker");
        // The key "nobody" has no user record, so the screen shows an alert.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDiariesActivity.class).putExtra("userId", "nobody");
        UserDiariesActivity page = Robolectric.buildActivity(UserDiariesActivity.class, intent).setup().get();
        // Confirming the alert closes the screen.
        DiaryTestSupport.click(page, "MessageAlertDialog", R.id.dialog_custom_footer_btn_confirm);
        assertTrue(page.isFinishing());
        // The test expects result code 9 to be set before finishing.
        assertEquals(9, shadowOf(page).getResultCode());
    }

    @Test
    public void recycleBinOpensForTheSignedInUser() throws Exception {
        DiaryTestSupport.signIn("lists10@example.com", "Tidy");
        RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        DiaryTestSupport.idle();
        // The backup service of the first commit keeps no deleted diaries, so the list is empty.
        assertEquals(0, ((RecyclerView) bin.findViewById(R.id.act_recycle_bin_btn_recyclerview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, bin.findViewById(R.id.act_recycle_bin_tv_nodata).getVisibility());
    }

    @Test
    public void recycleBinWithoutAUserShowsTheNetworkError() throws Exception {
        DiaryTestSupport.signIn("lists11@example.com", "Gone");
        // The current user is cleared after signing in, so the screen starts with nobody signed
        // in.
        FBCommon.clearCurrentTLDUser();
        RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        DiaryTestSupport.idle();
        // In that case no adapter is ever set on the list.
        assertNull(((RecyclerView) bin.findViewById(R.id.act_recycle_bin_btn_recyclerview)).getAdapter());
        // Confirming the alert closes the screen.
        DiaryTestSupport.click(bin, "NetworkErrorAlertDialog", R.id.dialog_custom_footer_btn_confirm);
        assertTrue(bin.isFinishing());
    }
}
