/*
 * Robolectric tests for the single-diary screen as seen by readers and by the owner. They cover
 * the cover and pages, subscribing, liking, scrapping, saving and sharing page images, sharing a
 * diary link, reporting, the download lock and access to private or missing diaries. The
 * othersDiary helper builds a two-page diary owned by someone else, and a separate reader then
 * signs in. Next, open builds DiaryActivity the way a diary list launches it, and the test drives
 * buttons and bottom-sheet items. Results are checked through stored paths read back with
 * DiaryTestSupport.read, toasts, started intents and broadcasts. DiaryListsTest also reuses open,
 * which is why it is package-visible.
 */
package kr.co.tordetor.threelinediary.diaries;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.AppStart;
import kr.co.tordetor.threelinediary.DiaryTestSupport;
import kr.co.tordetor.threelinediary.MainActivity;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.complaint.ComplaintAccuseActivity;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.diaries.diary.likeusers.LikePageUsersActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.item.DiaryWrapperShell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiaryViewTest {
    /**
     * One day in milliseconds, 86,400,000, kept as a long.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void readerSeesCoverWriterAndPages() throws Exception {
        DiaryBookVo diary = othersDiary("view1", false);
        DiaryTestSupport.signIn("view1-reader@example.com", "Reader");
        DiaryActivity act = open(diary);

        ViewPager pager = act.findViewById(R.id.act_diary_viewpager);
        // The cover, the two pages and the closing advertisement.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(((TextView) act.findViewById(R.id.frag_cover_tv_title)).getText().toString().startsWith("Seasons"));
        assertTrue(((TextView) act.findViewById(R.id.textview_3line_diary_copyright)).getText().toString().contains("Poet-view1"));
        DiaryTestSupport.showPage(act, 2);
        List<String> shown = DiaryTestSupport.texts(pager, R.id.frag_page_tv_contents);
        // Moving to item 2 comes before reading the page texts, and both pages must appear among
        // them in any order.
        assertTrue(shown.toString(), shown.contains("spring") && shown.contains("summer"));
    }

    @Test
    public void readerSubscribesToTheDiary() throws Exception {
        DiaryBookVo diary = othersDiary("view2", false);
        DiaryUserVo reader = DiaryTestSupport.signIn("view2-reader@example.com", "Fan");
        DiaryActivity act = open(diary);

        act.findViewById(R.id.act_diary_btn_subscribe).performClick();
        // Subscribing asks for confirmation through a MessageDialog, and nothing is written until
        // the confirm button is pressed.
        DiaryTestSupport.click(act, "MessageDialog", R.id.dialog_custom_footer_btn_confirm);

        assertNotNull(DiaryTestSupport.read("users/" + reader.getKey() + "/subscribes/" + diary.getKey()));
        // A subscription is stored both ways: under the reader's subscribes, keyed by diary, and
        // under diary2's subscribes, keyed by reader.
        assertNotNull(DiaryTestSupport.read("diary2/" + diary.getKey() + "/subscribes/" + reader.getKey()));
        assertTrue(act.findViewById(R.id.act_diary_btn_subscribe).isSelected());
    }

    /** An old topic diary keeps its subscribers under generated keys: leaving it takes the reader's entry out. */
    @Test
    public void readerLeavesAnOldTopicDiary() throws Exception {
        DiaryUserVo reader = DiaryTestSupport.signIn("topic12-reader@example.com", "Topical");
        DiaryBookVo topic = new DiaryBookVo();
        topic.setKey("old-topic-9");
        // Type 3 and format version 10 are set on a bare diary object that has no stored pages.
        // The helper calls below use this object as their input.
        topic.setDiaryType(3);
        topic.setFormatVer(10);
        // The callback ignores the subscriber count, so the test checks only the stored
        // topic_subscribe entries.
        SingleItemCallback<Long> count = new SingleItemCallback<Long>() {
            @Override
            public void getItem(Long subscribers) {
            }
        };
        DBUtils.getDiaryHelper().setSubscribeDiary(reader, topic, count);
        DiaryTestSupport.idle();
        // One entry must name "old-topic-9". subscriptionsOf matches on diaryId because the entry
        // keys are generated.
        assertEquals(1, subscriptionsOf(topic).size());

        DBUtils.getDiaryHelper().setUnSubscribeDiary(reader, topic, count);
        DiaryTestSupport.idle();
        // Unsubscribing must remove that entry, which leaves no entry naming the diary.
        assertTrue(subscriptionsOf(topic).isEmpty());
    }

    @Test
    public void readerLikesAndUnlikesAPage() throws Exception {
        DiaryBookVo diary = othersDiary("view3", false);
        DiaryUserVo reader = DiaryTestSupport.signIn("view3-reader@example.com", "Liker");
        DiaryActivity act = open(diary);
        PageVo first = firstPage(diary);

        // Pager item 1 is the oldest page, "spring", which is the one firstPage looks up.
        DiaryTestSupport.showPage(act, 1);
        act.findViewById(R.id.act_diary_layout_like).performClick();
        DiaryTestSupport.idle();
        assertNotNull(DiaryTestSupport.read("like_users/" + diary.getKey() + "/" + first.getKey() + "/" + reader.getKey()));
        // One like from one reader makes likenums equal 1.
        assertEquals(1L, (long) DiaryTestSupport.read("pages/" + diary.getKey() + "/" + first.getKey() + "/likenums"));

        // A second tap on the same page toggles the like off, and the reader's like_users entry is
        // removed.
        act.findViewById(R.id.act_diary_layout_like).performClick();
        DiaryTestSupport.idle();
        assertNull(DiaryTestSupport.read("like_users/" + diary.getKey() + "/" + first.getKey() + "/" + reader.getKey()));
    }

    @Test
    public void readerScrapsAPage() throws Exception {
        DiaryBookVo diary = othersDiary("view4", false);
        DiaryUserVo reader = DiaryTestSupport.signIn("view4-reader@example.com", "Keeper");
        DiaryActivity act = open(diary);
        PageVo first = firstPage(diary);

        DiaryTestSupport.showPage(act, 1);
        act.findViewById(R.id.act_diary_btn_more_menu).performClick();
        act.findViewById(R.id.act_diary_bottom_sheet_btn_scrap).performClick();
        DiaryTestSupport.click(act, "MessageDialog", R.id.dialog_custom_footer_btn_confirm);

        // The reader's scraps entry is keyed by page and stores the diary key as its value.
        assertEquals(diary.getKey(), DiaryTestSupport.read("users/" + reader.getKey() + "/scraps/" + first.getKey()));
        assertNotNull(DiaryTestSupport.read("scrap_users/" + diary.getKey() + "/" + first.getKey() + "/" + reader.getKey()));
    }

    @Test
    @Config(qualifiers = "xxhdpi") // a phone-sized screen, whose drawing cache holds a whole page
    public void pageImageIsSavedAndShared() throws Exception {
        DiaryBookVo diary = othersDiary("view5", false);
        DiaryTestSupport.signIn("view5-reader@example.com", "Saver");
        // All three permissions are granted before opening the screen, so saving and sharing do
        // not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DiaryActivity act = open(diary);
        DiaryTestSupport.showPage(act, 1);

        act.findViewById(R.id.act_diary_btn_more_menu).performClick();
        act.findViewById(R.id.act_diary_bottom_sheet_btn_download_image).performClick();
        DiaryTestSupport.click(act, "DownloadImageTypeDialog", R.id.dialog_custom_footer_btn_confirm);
        // A successful save ends with the download toast.
        assertEquals(act.getString(R.string.diary_title_download), ShadowToast.getTextOfLatestToast());
        // The most recent broadcast asks the media scanner to index the saved file. A nonzero file
        // length shows the image was actually written.
        Intent scanned = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanned.getAction());
        assertTrue(new java.io.File(scanned.getData().getPath()).length() > 0);

        act.findViewById(R.id.act_diary_btn_more_menu).performClick();
        act.findViewById(R.id.act_diary_bottom_sheet_btn_share_image).performClick();
        DiaryTestSupport.click(act, "DownloadImageTypeDialog", R.id.dialog_custom_footer_btn_confirm);
        // Sharing starts a chooser whose EXTRA_INTENT is the actual image send intent.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
    }

    @Test
    public void sharedDiaryLinkOpensThatDiaryAndUnknownScreenLinksOpenNothing() throws Exception {
        DiaryBookVo diary = othersDiary("view10", false);
        DiaryTestSupport.signIn("view10-reader@example.com", "Sharer");
        DiaryActivity act = open(diary);

        act.findViewById(R.id.act_diary_btn_share_diary_link).performClick();
        DiaryTestSupport.idle();
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT).split("\n")[1];
        // The link is nested: its "link" query parameter is itself a URI, and that URI's "diary"
        // parameter must be the diary key.
        assertEquals(diary.getKey(), Uri.parse(Uri.parse(link).getQueryParameter("link")).getQueryParameter("diary"));

        Activity opened = openApp(link);
        // Launching the app with that link must end on the diary screen for the same diary, which
        // shows the "Seasons" cover.
        assertEquals(DiaryActivity.class, opened.getClass());
        assertTrue(((TextView) opened.findViewById(R.id.frag_cover_tv_title)).getText().toString().startsWith("Seasons"));

        Uri unknown = DiaryUtils.TLD_DLINK.buildActivityDeepLink("NoSuchScreen");
        // The outer link is kept, but all of its query parameters are replaced by a single "link"
        // pointing to an unknown screen. The app then stays on MainActivity.
        assertEquals(MainActivity.class, openApp(Uri.parse(link).buildUpon().clearQuery()
                .appendQueryParameter("link", unknown.toString()).toString()).getClass());
    }

    @Test
    public void readerReportsTheDiary() throws Exception {
        DiaryBookVo diary = othersDiary("view6", false);
        DiaryTestSupport.signIn("view6-reader@example.com", "Watcher");
        DiaryActivity act = open(diary);

        act.findViewById(R.id.act_diary_btn_more_menu).performClick();
        act.findViewById(R.id.act_diary_bottom_sheet_btn_accuse).performClick();
        Intent report = shadowOf(act).getNextStartedActivity();
        assertEquals(ComplaintAccuseActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the whole diary object under "extra_key_object_diary", and
        // its key must match.
        assertEquals(diary.getKey(), ((DiaryBookVo) report.getSerializableExtra("extra_key_object_diary")).getKey());
    }

    @Test
    public void ownerCannotSubscribeAndSeesLikersInsteadOfLiking() throws Exception {
        DiaryUserVo owner = DiaryTestSupport.signIn("view8-owner@example.com", "Self");
        DiaryBookVo diary = DiaryTestSupport.diary(owner, "Mine", false, false);
        PageVo page = DiaryTestSupport.page(diary, owner, "note", System.currentTimeMillis() - DAY);
        DiaryActivity act = open(diary);

        // An owner has no subscribe button but does get the write-new-page button.
        assertEquals(View.GONE, act.findViewById(R.id.act_diary_btn_subscribe).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.act_diary_btn_write_new_page).getVisibility());
        DiaryTestSupport.showPage(act, 1);
        act.findViewById(R.id.act_diary_layout_like).performClick();
        DiaryTestSupport.idle();
        // For the owner, tapping like opens the list of users who liked the page instead of
        // recording a like.
        assertEquals(LikePageUsersActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // No like_users node exists for the page, so the owner's tap wrote nothing.
        assertNull(DiaryTestSupport.read("like_users/" + diary.getKey() + "/" + page.getKey()));
    }

    @Test
    public void lockedImagesAreNotDownloadedByReaders() throws Exception {
        DiaryUserVo owner = DiaryTestSupport.owner("view9-owner@example.com", "Guarded");
        DiaryBookVo diary = DiaryTestSupport.diary(owner, "Sketches", false, false);
        DiaryTestSupport.page(diary, owner, "line", System.currentTimeMillis() - DAY);
        // The lock is set while the owner's data is set up, before the reader signs in.
        DBUtils.getDiaryHelper().setDiaryLockDownloadImage(diary, true);
        DiaryTestSupport.signIn("view9-reader@example.com", "Copier");
        DiaryActivity act = open(diary);
        DiaryTestSupport.showPage(act, 1);

        act.findViewById(R.id.act_diary_btn_more_menu).performClick();
        act.findViewById(R.id.act_diary_bottom_sheet_btn_download_image).performClick();
        DiaryTestSupport.idle();
        assertEquals(act.getString(R.string.toast_msg_image_download_is_disallowed), ShadowToast.getTextOfLatestToast());
        // The lock stops the flow before the image-type dialog, so no fragment with that tag
        // exists.
        assertNull(act.getSupportFragmentManager().findFragmentByTag("DownloadImageTypeDialog"));
    }

    @Test
    public void privateOrMissingDiaryClosesTheScreenForOthers() throws Exception {
        DiaryBookVo hidden = othersDiary("view7", true);
        DiaryTestSupport.signIn("view7-reader@example.com", "Curious");

        // A locked diary of another user and a nonexistent key must be handled the same way.
        for (Intent intent : new Intent[]{
                DiaryActivity.makeKeyIntent(RuntimeEnvironment.getApplication(), hidden.getKey(), null),
                DiaryActivity.makeKeyIntent(RuntimeEnvironment.getApplication(), "no-such-diary", null)}) {
            DiaryActivity act = Robolectric.buildActivity(DiaryActivity.class, intent).setup().get();
            DiaryTestSupport.idle();
            assertTrue(act.isFinishing());
            // Both cases finish with result code 9 and the not-exist toast. A private diary is not
            // told apart from a missing one.
            assertEquals(9, shadowOf(act).getResultCode());
            assertEquals(act.getString(R.string.error_msg_not_exist_diary), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Owner (pen name Poet-tag) with a diary "Seasons" of two pages, its profile mirrored for readers. */
    private static DiaryBookVo othersDiary(String tag, boolean lock) {
        DiaryUserVo owner = DiaryTestSupport.owner(tag + "-owner@example.com", "Poet-" + tag);
        // The lock flag is passed as the fourth argument, and the third is always false here.
        DiaryBookVo diary = DiaryTestSupport.diary(owner, "Seasons", false, lock);
        long now = System.currentTimeMillis();
        // "spring" is a day older than "summer", so it is the first page in oldest-first order.
        DiaryTestSupport.page(diary, owner, "spring", now - 2 * DAY);
        DiaryTestSupport.page(diary, owner, "summer", now - DAY);
        return diary;
    }

    /** The topic_subscribe entries that name the diary. */
    private static List<Object> subscriptionsOf(DiaryBookVo diary) {
        // topic_subscribe is read as a map of generated keys to entry maps, and the read returns
        // null when nothing is stored.
        Map<String, Map<String, Object>> all = DiaryTestSupport.read("topic_subscribe");
        List<Object> entries = new ArrayList<>();
        if (all != null) {
            for (Map<String, Object> entry : all.values()) {
                if (diary.getKey().equals(entry.get("diaryId"))) entries.add(entry);
            }
        }
        return entries;
    }

    /** The stored page written as "spring". */
    private static PageVo firstPage(DiaryBookVo diary) {
        // The diary's stored pages are scanned by their "contents" value because the page keys are
        // generated when the pages are written.
        Map<String, Map<String, Object>> pages = DiaryTestSupport.read("pages/" + diary.getKey());
        for (Map.Entry<String, Map<String, Object>> e : pages.entrySet()) {
            if ("spring".equals(e.getValue().get("contents"))) {
                // The returned PageVo carries only the key, which is all the path checks above
                // need.
                PageVo page = new PageVo();
                page.setKey(e.getKey());
                return page;
            }
        }
        throw new AssertionError("no first page");
    }

    /** Starts the app as the link service does for an opened link; returns the last screen reached. */
    private static Activity openApp(String link) throws Exception {
        Bundle extras = new Bundle();
        // The link goes in under FirebaseDynamicLinks.EXTRA_LINK, the extra AppStart.launch
        // receives when started from a link.
        extras.putString(FirebaseDynamicLinks.EXTRA_LINK, link);
        return AppStart.launch(extras);
    }

    /** The diary screen as a diary list opens it. */
    static DiaryActivity open(DiaryBookVo diary) {
        // The wrapper carries only the diary key, and the diary list passed along is empty.
        Intent intent = DiaryActivity.makeDiaryIntent(RuntimeEnvironment.getApplication(), new DiaryWrapperShell(diary.getKey()),
                Collections.<DiaryBookVo>emptyList());
        DiaryActivity act = Robolectric.buildActivity(DiaryActivity.class, intent).setup().get();
        // The diary loads after setup, so the test waits on idle before returning the screen for
        // inspection.
        DiaryTestSupport.idle();
        return act;
    }
}
