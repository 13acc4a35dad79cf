/*
 * Robolectric tests of the magazine screens: the monthly diary list, event lists and the CapTeen
 * list. Each screen is reached through an app link via openLink, or through a long click on the
 * main screen. Data is seeded first, in the settings database or in Firestore's eventLists
 * collection, and the activity is then built from the intent the app started. The checks read
 * adapters and view texts to show what is listed and in which order, and that locked diaries and
 * unknown events are kept out.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.magazine.capteen.CapTeenDiariesActivity;
import kr.co.tordetor.threelinediary.magazine.event.EventListActivity;
import kr.co.tordetor.threelinediary.magazine.monthlydiary.MonthlyDiaryListActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.BaseDiaryAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MagazineTest {

    @Test
    public void monthlyDiariesOfThisMonthAreListedAndOpenTheirDiary() throws Exception {
        Activity main = CouponTest.startMain("monthly@example.com");
        // The nesting matters: the diary id and title sit under diary, and writers is a list of
        // maps with a penName each.
        Map<String, Object> diary = new HashMap<>();
        diary.put("diaryId", "monthly-diary");
        diary.put("title", "Spring book");
        Map<String, Object> monthly = new HashMap<>();
        monthly.put("diary", diary);
        monthly.put("writers", Collections.singletonList(Collections.singletonMap("penName", "Spring Writer")));
        monthly.put("comment", "Lovely");
        // Stamped from server time, so the record falls in the month the list screen shows.
        String month = DiaryUtils.makeYYMMStamp(ServerTime.currentTimeMillis());
        // Path is <supported language>/monthlyDiary/<month>/m1 in the settings database instance.
        CouponTest.write("https://settings-store.example", FBCommon.Langcode.getSupportedDeviceLangCode() + "/monthlyDiary/" + month + "/m1", monthly);

        MonthlyDiaryListActivity list = openLink(main, "tld://activity/MonthlyDiaryListActivity", MonthlyDiaryListActivity.class);
        ListView listView = list.findViewById(R.id.monthly_diary_list_listview);
        // The rows must be laid out before getChildAt below can return the first one.
        CouponTest.layout(listView);
        assertEquals(1, listView.getAdapter().getCount());
        String shown = texts(listView).toString();
        assertTrue(shown, shown.contains("Spring book") && shown.contains("Spring Writer") && shown.contains("Lovely"));

        // Clicking the only row is expected to start DiaryActivity.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DiaryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eventListShowsTheEventsOpenDiariesNewestFirst() throws Exception {
        Activity main = CouponTest.startMain("event@example.com");
        // Two open diaries with lastUdt 100 and 200, plus the locked one that seedEvent always
        // adds at 400. The list must show 200 before 100 and drop the locked one even though it is
        // newest.
        seedEvent("rootCapteen", "Teen stories", "Older story", 100L, "Newer story", 200L);
        // A long click on the shared-diaries tab is the entry this test uses to start the event
        // list.
        main.findViewById(R.id.act_main_tab_btn_shared_diaries).performLongClick();
        StartTest.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        EventListActivity events = Robolectric.buildActivity(EventListActivity.class, next).setup().get();
        StartTest.idle();

        assertEquals("Teen stories", ((TextView) events.findViewById(R.id.act_event_diary_list_tv_title)).getText().toString());
        List<String> titles = titles(events);
        assertEquals(2, titles.size());
        assertEquals("Newer story", titles.get(0));
        assertEquals("Older story", titles.get(1));
    }

    @Test
    public void unknownEventClosesItsList() throws Exception {
        Activity main = CouponTest.startMain("noevent@example.com");
        // An unknown type finishes the screen at start, and so does an intent with no type at all.
        EventListActivity events = openLink(main, "tld://activity/event?type=no-such-event", EventListActivity.class);
        assertTrue(events.isFinishing());
        assertTrue(Robolectric.buildActivity(EventListActivity.class).setup().get().isFinishing());
    }

    @Test
    public void capTeenListShowsItsDiaries() throws Exception {
        Activity main = CouponTest.startMain("capteen@example.com");
        // A null second title seeds only one open diary, so Teen days must be the whole list.
        seedEvent("capteen", "Cap teen", "Teen days", 300L, null, 0L);
        CapTeenDiariesActivity teens = openLink(main, "tld://activity/CapTeen", CapTeenDiariesActivity.class);

        assertFalse(teens.isFinishing());
        // The title comes from a string resource, not from the seeded Cap teen title.
        assertEquals(teens.getString(R.string.activity_title_capteen_diaries),
                ((TextView) teens.findViewById(R.id.act_event_diary_list_tv_title)).getText().toString());
        assertEquals(Collections.singletonList("Teen days"), titles(teens));
    }

    /** Opens a link the way banners, notices and page links do, and starts the screen it asks for. */
    static <T extends Activity> T openLink(Activity from, String link, Class<T> expected) {
        ((BaseCompatActivity) from).openLinkUri(link);
        // openLinkUri is expected to start the screen at once; from must be a BaseCompatActivity
        // for the cast above.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        StartTest.idle();
        return activity;
    }

    /** An event with open diaries (a null title is skipped) and one locked diary, which must not be listed. */
    static void seedEvent(String type, String title, String first, long firstUdt, String second, long secondUdt) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The event document holds only its title. Its diaries are a subcollection with ids d1, d2
        // and d3.
        db.collection("eventLists").document(type).set(Collections.singletonMap("title", title));
        db.collection("eventLists").document(type).collection("diaries").document("d1").set(diary(first, firstUdt, false));
        if (second != null) {
            db.collection("eventLists").document(type).collection("diaries").document("d2").set(diary(second, secondUdt, false));
        }
        // The d3 diary is locked and the newest (lastUdt 400), so a list that sorted without
        // filtering would show it first.
        db.collection("eventLists").document(type).collection("diaries").document("d3").set(diary("Locked story", 400L, true));
        StartTest.idle();
    }

    static Map<String, Object> diary(String title, long lastUdt, boolean lock) {
        Map<String, Object> diary = new HashMap<>();
        diary.put("title", title);
        diary.put("lastUdt", lastUdt);
        diary.put("lock", lock);
        return diary;
    }

    /**
     * Reads titles from the adapter, so no layout is needed and off-screen rows count too.
     */
    static List<String> titles(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.act_event_diary_list_recyclerview);
        BaseDiaryAdapter adapter = (BaseDiaryAdapter) recycler.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(adapter.getItemAtPosition(i).getTitle());
        return titles;
    }

    /**
     * Collects every TextView, hidden or not, in depth-first order.
     */
    static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view instanceof TextView) list.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return list;
    }
}
