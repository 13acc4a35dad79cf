/*
 * Robolectric tests drive the screens that create a diary, set up a shared diary, edit its
 * introduce text and add co-writers, by clicking real views. After each flow they read the stored
 * records by path, such as "diary2/<key>" and "users/<key>/ownDiary/<key>", to check what was
 * saved. Each test first sets the current account with DiaryTestSupport.signIn, owner or
 * signInAgain, and the stored data checked afterwards belongs to those accounts. A screen started
 * by a click is fetched with DiaryTestSupport.next after that click, and returnTo is called before
 * the starting screen is checked again. The private helpers chain these steps: open builds the
 * screen, then chooseMainTag, addLifetags and pickColourCover fill it, and create runs the whole
 * plain flow.
 */
package kr.co.tordetor.threelinediary.diaries;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import kr.co.tordetor.threelinediary.AppStart;
import kr.co.tordetor.threelinediary.DiaryTestSupport;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreBgColorVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.diaries.diary.WriterListActivity;
import kr.co.tordetor.threelinediary.login.JoinOAuthActivity;
import kr.co.tordetor.threelinediary.newdiary.ConfigSharedDiaryActivity;
import kr.co.tordetor.threelinediary.newdiary.CreateSharedDiaryActivity;
import kr.co.tordetor.threelinediary.newdiary.EditCoWriterListActivity;
import kr.co.tordetor.threelinediary.newdiary.EditDiaryIntroduceActivity;
import kr.co.tordetor.threelinediary.newdiary.NewDiaryActivity;
import kr.co.tordetor.threelinediary.newdiary.SelectLifetagActivity;
import kr.co.tordetor.threelinediary.newdiary.SelectMainTagActivity;
import kr.co.tordetor.threelinediary.newdiary.SelectTagListActivity;
import kr.co.tordetor.threelinediary.photoedit.SelectGalleryImageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric builds the activities on the JVM, so the tests read result codes, result intents,
 * started intents and toasts through shadowOf and ShadowToast.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryCreateTest {

    /**
     * This is the plain-diary path. The create helper adds the life tag "travel", the colour cover
     * "#FF8800" and the title, then taps done.
     */
    @Test
    public void createDiaryWithTitleLifetagAndCover() throws Exception {
        DiaryUserVo user = DiaryTestSupport.signIn("create1@example.com", "Maker");
        NewDiaryActivity act = create("Summer", "travel");

        // The result code is checked before the result intent is parsed, because getResultDiary
        // reads the new diary and its key from that intent.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        String key = NewDiaryActivity.getResultDiary(shadowOf(act).getResultIntent()).getKey();
        // The key from the result is the node name under "diary2". Tags come back as a list, so
        // they are compared with Arrays.asList rather than a single string.
        Map<String, Object> stored = DiaryTestSupport.read("diary2/" + key);
        assertEquals("Summer", stored.get("title"));
        assertEquals(Arrays.asList("travel"), stored.get("tags"));
        // "#FF8800" is the same colour value that pickColourCover hands back as the gallery
        // result.
        assertEquals("#FF8800", stored.get("cover"));
        assertEquals(user.getKey(), stored.get("writer"));
        // The diary must also be linked under the creator's own "ownDiary" node, not only stored
        // under "diary2".
        assertNotNull(DiaryTestSupport.read("users/" + user.getKey() + "/ownDiary/" + key));
    }

    /** Others find a new diary in the single feed and on its writer's page; the writer's e-mail is taken for a join after OAuth. */
    @Test
    public void newDiaryIsListedForOthersAndItsWritersEmailIsTaken() throws Exception {
        // The diary is written by the "Lister" account. A second account is then set up with owner
        // before the app starts, so the feed is looked at by someone other than the writer.
        DiaryTestSupport.signIn("create10@example.com", "Lister");
        create("Listed walks", "walks");
        DiaryTestSupport.owner("create10-reader@example.com", "Reader10");
        Activity main = AppStart.launch();

        // The feed sits inside a view pager, so feedRow walks the whole view tree under it instead
        // of asking one adapter.
        View row = feedRow(main.findViewById(R.id.fragment_diary_viewpager), "Listed walks");
        assertNotNull(row);
        row.performClick();
        DiaryActivity diary = DiaryTestSupport.next(main, DiaryActivity.class);
        // Tapping the writer info on the diary's cover opens that writer's diary page. There the
        // pen name and the list of titles are both checked.
        diary.findViewById(R.id.frag_cover_layout_user_info).performClick();
        UserDiariesActivity writer = DiaryTestSupport.next(diary, UserDiariesActivity.class);
        assertEquals("Lister", ((TextView) writer.findViewById(R.id.textview_user_diaries_user_pen_name)).getText().toString());
        assertTrue(DiaryTestSupport.texts(writer.findViewById(R.id.recyclerview_user_diaries_diaries), R.id.holder_diary_tv_title).toString().contains("Listed walks"));

        // Signing in with a Google credential comes before the join screen is built, so the screen
        // starts with an OAuth user.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token-10", null));
        DiaryTestSupport.idle();
        JoinOAuthActivity join = Robolectric.buildActivity(JoinOAuthActivity.class).setup().get();
        EditText email = join.findViewById(R.id.activity_join_oauth_et_email);
        // The text is set between requestFocus and clearFocus, so the focus leaving the field
        // comes after the e-mail is entered. The test expects the duplicate check to run at that
        // point.
        email.requestFocus();
        email.setText("create10@example.com");
        email.clearFocus();
        DiaryTestSupport.idle();
        // The e-mail was already used by the "Lister" account, and the toast expected is the one
        // from the join_pen_name_overlap resource.
        assertEquals(join.getString(R.string.join_pen_name_overlap), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createSharedDiaryThroughMainTagAndConfig() throws Exception {
        DiaryUserVo user = DiaryTestSupport.signIn("create2@example.com", "Host");
        // pickedTag sets up "Cooking" as a main tag, so the main tag picker has it to offer.
        DiaryTestSupport.pickedTag("Cooking", 1);
        CreateSharedDiaryActivity entry = Robolectric.buildActivity(CreateSharedDiaryActivity.class).setup().get();
        // The entry screen finishes at once. Its next started intent is reused to build
        // NewDiaryActivity, so whatever extras it set carry over.
        assertTrue(entry.isFinishing());
        NewDiaryActivity act = Robolectric.buildActivity(NewDiaryActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();

        // Shared creation opens the main tag picker first.
        chooseMainTag(act, "Cooking");
        // For a shared diary the button is next, not done, and it leads on to
        // ConfigSharedDiaryActivity instead of saving directly.
        pickColourCover(act);
        ((EditText) act.findViewById(R.id.act_new_diary_et_diary_title)).setText("Kitchen");
        act.findViewById(R.id.act_new_diary_btn_next).performClick();
        DiaryTestSupport.idle();

        ConfigSharedDiaryActivity config = DiaryTestSupport.next(act, ConfigSharedDiaryActivity.class);
        config.findViewById(R.id.config_shared_diary_layout_private).performClick();
        config.findViewById(R.id.config_shared_diary_btn_done).performClick();
        // Confirming the completion dialog ends the config screen. returnTo then brings act back,
        // and act's result intent holds the saved diary.
        DiaryTestSupport.click(config, "SharedDiaryCompleteDialogFragment", R.id.dialog_shared_diary_complete_btn_confirm);
        DiaryTestSupport.returnTo(act, config);

        String key = NewDiaryActivity.getResultDiary(shadowOf(act).getResultIntent()).getKey();
        Map<String, Object> stored = DiaryTestSupport.read("diary2/" + key);
        assertEquals("Kitchen", stored.get("title"));
        // The stored numbers come back as Long, hence 4L. The value 4 is the same as the shared
        // type passed to open(4).
        assertEquals(4L, stored.get("diaryType"));
        assertEquals(true, stored.get("lock"));
        // A private shared diary takes no join requests.
        assertEquals(false, stored.get("openRequest"));
        assertEquals(Arrays.asList("Cooking"), stored.get("tags"));
        // writerMap maps each user key to a level. The creator is stored with 200, the same level
        // a co-writer reaches in the invite and accept tests.
        assertEquals(200L, ((Map<?, ?>) stored.get("writerMap")).get(user.getKey()));
    }

    /** A private shared diary opened with open requests on comes back with them off, as the dimmed switch shows. */
    @Test
    public void privateSharedDiaryTakesNoOpenRequests() throws Exception {
        DiaryTestSupport.signIn("create11@example.com", "Locker");
        // The config screen is started on its own with the lock extra already true, and no switch
        // is touched before done.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigSharedDiaryActivity.class)
                .putExtra("extra_key_boolean_is_lock", true);
        ConfigSharedDiaryActivity config = Robolectric.buildActivity(ConfigSharedDiaryActivity.class, intent).setup().get();
        config.findViewById(R.id.config_shared_diary_btn_done).performClick();
        DiaryTestSupport.click(config, "SharedDiaryCompleteDialogFragment", R.id.dialog_shared_diary_complete_btn_confirm);

        Intent result = shadowOf(config).getResultIntent();
        // Both getters read the same result intent. Lock stays true while open requests come back
        // false.
        assertTrue(ConfigSharedDiaryActivity.getResultIsLock(result));
        assertFalse(ConfigSharedDiaryActivity.getResultIsOpenRequest(result));
    }

    @Test
    public void doneRefusesMissingTagsTitleAndCoverInTurn() throws Exception {
        DiaryUserVo user = DiaryTestSupport.signIn("create3@example.com", "Careful");
        // Type 0 opens the plain screen, so no main tag picker is started here.
        NewDiaryActivity act = open(0);
        EditText title = act.findViewById(R.id.act_new_diary_et_diary_title);

        title.setText("No tags yet");
        // Done checks the fields in a fixed order: tags first, then title, then cover. Each check
        // is met in turn by filling only the field that failed before.
        act.findViewById(R.id.act_new_diary_btn_done).performClick();
        assertEquals(act.getString(R.string.new_diary_empty_new_category), ShadowToast.getTextOfLatestToast());
        // The missing-tags toast comes with the life tag picker, so next finds
        // SelectLifetagActivity right after that click.
        SelectLifetagActivity tags = DiaryTestSupport.next(act, SelectLifetagActivity.class);
        addLifetags(tags, "books");
        tags.findViewById(R.id.select_lifetag_btn_done).performClick();
        DiaryTestSupport.returnTo(act, tags);

        // A title of only spaces is refused with the same empty-title toast as a blank one.
        title.setText("   ");
        act.findViewById(R.id.act_new_diary_btn_done).performClick();
        assertEquals(act.getString(R.string.new_diary_empty_title), ShadowToast.getTextOfLatestToast());

        title.setText("Reading");
        act.findViewById(R.id.act_new_diary_btn_done).performClick();
        assertEquals(act.getString(R.string.new_diary_empty_cover), ShadowToast.getTextOfLatestToast());

        // After three refusals the screen is still open and no ownDiary node exists for the user.
        // Nothing was written.
        DiaryTestSupport.idle();
        assertFalse(act.isFinishing());
        assertNull(DiaryTestSupport.read("users/" + user.getKey() + "/ownDiary"));
    }

    @Test
    public void lifetagPickerKeepsAtMostThree() throws Exception {
        DiaryTestSupport.signIn("create4@example.com", "Many");
        NewDiaryActivity act = open(0);
        act.findViewById(R.id.act_new_diary_tv_name_of_life).performClick();
        SelectLifetagActivity tags = DiaryTestSupport.next(act, SelectLifetagActivity.class);

        // Four tags are added in order. The fourth brings up the "MessageAlertDialog", and only
        // "a", "b" and "c" are returned, in the order they were added.
        addLifetags(tags, "a", "b", "c", "d");
        DiaryTestSupport.idle();
        assertNotNull(tags.getSupportFragmentManager().findFragmentByTag("MessageAlertDialog"));
        tags.findViewById(R.id.select_lifetag_btn_done).performClick();

        assertEquals(Arrays.asList("a", "b", "c"),
                shadowOf(tags).getResultIntent().getStringArrayListExtra(SelectLifetagActivity.EXTRA_KEY_LIFETAG_LIST));
    }

    @Test
    public void newMainTagReplacesTheOldOneAtTheFront() throws Exception {
        DiaryTestSupport.signIn("create5@example.com", "Topical");
        // Two main tags are set up, "Art" then "Music", so the picker has another tag to move the
        // selection to.
        DiaryTestSupport.pickedTag("Art", 1);
        DiaryTestSupport.pickedTag("Music", 2);
        NewDiaryActivity act = open(4);
        chooseMainTag(act, "Art");

        act.findViewById(R.id.act_new_diary_tv_name_of_life).performClick();
        // On a shared diary the same title row opens SelectTagListActivity rather than the life
        // tag picker. There "sketch" is added as an extra tag.
        SelectTagListActivity tags = DiaryTestSupport.next(act, SelectTagListActivity.class);
        ((EditText) tags.findViewById(R.id.select_topictag_et_input)).setText("sketch");
        tags.findViewById(R.id.select_topictag_btn_add).performClick();
        tags.findViewById(R.id.select_topictag_btn_done).performClick();
        DiaryTestSupport.returnTo(act, tags);

        // Back on a new shared diary returns to the main tag picker.
        act.onBackPressed();
        // The back press reopens the main tag picker instead of closing the screen.
        SelectMainTagActivity main = DiaryTestSupport.next(act, SelectMainTagActivity.class);
        // The current main tag starts selected: tapping another one moves the selection.
        tagCell(main, "Music").performClick();
        main.findViewById(R.id.act_select_topic_btn_next).performClick();
        DiaryTestSupport.returnTo(act, main);

        pickColourCover(act);
        ((EditText) act.findViewById(R.id.act_new_diary_et_diary_title)).setText("Studio");
        act.findViewById(R.id.act_new_diary_btn_next).performClick();
        DiaryTestSupport.idle();
        ConfigSharedDiaryActivity config = DiaryTestSupport.next(act, ConfigSharedDiaryActivity.class);
        config.findViewById(R.id.config_shared_diary_btn_done).performClick();
        DiaryTestSupport.click(config, "SharedDiaryCompleteDialogFragment", R.id.dialog_shared_diary_complete_btn_confirm);
        DiaryTestSupport.returnTo(act, config);

        String key = NewDiaryActivity.getResultDiary(shadowOf(act).getResultIntent()).getKey();
        // The stored tags are ["Music", "sketch"]. The new main tag is first, the old main tag
        // "Art" is gone, and the tag added earlier is kept after it.
        assertEquals(Arrays.asList("Music", "sketch"), DiaryTestSupport.read("diary2/" + key + "/tags"));
    }

    @Test
    public void leavingTheMainTagPickerAbandonsTheSharedDiary() throws Exception {
        DiaryUserVo user = DiaryTestSupport.signIn("create6@example.com", "Quitter");
        // open(4) starts the main tag picker by itself, so next finds it with no click.
        NewDiaryActivity act = open(4);
        SelectMainTagActivity main = DiaryTestSupport.next(act, SelectMainTagActivity.class);
        // Closing the picker without choosing a tag finishes act. The check on "ownDiary" then
        // shows nothing was created.
        main.findViewById(R.id.act_select_topic_btn_close).performClick();
        DiaryTestSupport.returnTo(act, main);

        assertTrue(act.isFinishing());
        assertNull(DiaryTestSupport.read("users/" + user.getKey() + "/ownDiary"));
    }

    @Test
    public void ownerEditsTheSharedDiaryIntroduce() throws Exception {
        DiaryUserVo owner = DiaryTestSupport.signIn("create7@example.com", "Host7");
        DiaryBookVo diary = DiaryTestSupport.diary(owner, "Club", true, false);
        DiaryActivity act = DiaryViewTest.open(diary);

        // The introduce page follows the cover of a shared diary.
        DiaryTestSupport.showPage(act, 1);
        act.findViewById(R.id.act_diary_btn_more_menu).performClick();
        act.findViewById(R.id.act_diary_bottom_sheet_btn_edit_introduce).performClick();
        EditDiaryIntroduceActivity intro = DiaryTestSupport.next(act, EditDiaryIntroduceActivity.class);
        ((EditText) intro.findViewById(R.id.act_edit_intro_content)).setText("We write about cooking");
        ((EditText) intro.findViewById(R.id.act_edit_intro_interest1)).setText("soups");
        ((EditText) intro.findViewById(R.id.act_edit_intro_notice1)).setText("be kind");
        intro.findViewById(R.id.act_edit_intro_btn_done).performClick();
        DiaryTestSupport.returnTo(act, intro);

        // The text from the content field is stored as "title". Interest and notice are matched
        // with contains on String.valueOf, so they pass whether stored as one string or a
        // collection.
        Map<String, Object> stored = DiaryTestSupport.read("diary2/" + diary.getKey() + "/introduce");
        assertEquals("We write about cooking", stored.get("title"));
        assertTrue(String.valueOf(stored.get("interest")).contains("soups"));
        assertTrue(String.valueOf(stored.get("notice")).contains("be kind"));
    }

    @Test
    public void ownerInvitesACoWriterFoundByPenName() throws Exception {
        // The friend account is made before the owner signs in, so the owner is the current user
        // when the diary is opened.
        DiaryUserVo friend = DiaryTestSupport.owner("create8-friend@example.com", "Friend8");
        DiaryUserVo owner = DiaryTestSupport.signIn("create8@example.com", "Host8");
        DiaryBookVo diary = DiaryTestSupport.diary(owner, "Duo", true, false);
        DiaryActivity act = DiaryViewTest.open(diary);

        act.findViewById(R.id.frag_cover_layout_user_info).performClick();
        WriterListActivity writers = DiaryTestSupport.next(act, WriterListActivity.class);
        writers.findViewById(R.id.act_cowriters_btn_edit_list).performClick();
        EditCoWriterListActivity edit = DiaryTestSupport.next(writers, EditCoWriterListActivity.class);
        ((EditText) edit.findViewById(R.id.select_cowriters_layout_et_searching_keyword)).setText("Friend8");
        edit.findViewById(R.id.select_cowriters_iv_do_search).performClick();
        DiaryTestSupport.idle();
        RecyclerView found = edit.findViewById(R.id.select_cowriters_recyclerview);
        // The pen-name search must find exactly one user. Tapping that first row selects the
        // friend before done.
        assertEquals(1, found.getAdapter().getItemCount());
        found.getChildAt(0).performClick();
        edit.findViewById(R.id.select_cowriters_btn_done).performClick();
        DiaryTestSupport.returnTo(writers, edit);

        // The invited friend is stored at level 200 straight away, with no pending step.
        assertEquals(200L, (long) DiaryTestSupport.read("diary2/" + diary.getKey() + "/writerMap/" + friend.getKey()));
        assertNotNull(DiaryTestSupport.read("users/" + friend.getKey() + "/ownDiary/" + diary.getKey()));
        // The writer count shows "2": the owner plus the one friend added.
        assertEquals("2", ((TextView) writers.findViewById(R.id.act_cowriters_tv_writer_size)).getText().toString());
    }

    @Test
    public void joinRequestWaitsUntilTheOwnerAccepts() throws Exception {
        DiaryUserVo owner = DiaryTestSupport.owner("create9@example.com", "Host9");
        DiarySharedVo diary = new DiarySharedVo();
        // Turning off acceptAddAuto makes a guest's request wait instead of joining directly.
        diary.setAcceptAddAuto(false);
        diary = (DiarySharedVo) DiaryTestSupport.diary(owner, diary, "Open club", false);
        DiaryUserVo guest = DiaryTestSupport.signIn("create9-guest@example.com", "Guest9");

        DiaryActivity visit = DiaryViewTest.open(diary);
        visit.findViewById(R.id.act_diary_btn_write_new_page).performClick();
        DiaryTestSupport.click(visit, "MessageDialog", R.id.dialog_custom_footer_btn_confirm);
        // Right after the guest confirms the request dialog, the guest is stored at level 100.
        // That is the pending level, compared with 200 for a full writer.
        assertEquals(100L, (long) DiaryTestSupport.read("diary2/" + diary.getKey() + "/writerMap/" + guest.getKey()));

        // The owner signs back in before reopening the diary, so the request list and the accept
        // button are used as the owner.
        DiaryTestSupport.signInAgain("create9@example.com");
        DiaryActivity act = DiaryViewTest.open(diary);
        act.findViewById(R.id.frag_cover_layout_user_info).performClick();
        WriterListActivity writers = DiaryTestSupport.next(act, WriterListActivity.class);
        writers.findViewById(R.id.act_cowriters_btn_requests).performClick();
        DiaryTestSupport.idle();
        RecyclerView requests = writers.findViewById(R.id.act_cowriters_recyclerview);
        // Only one request exists, so the first row of the list is the guest's.
        requests.getChildAt(0).findViewById(R.id.view_item_cowriter_btn_accept).performClick();
        DiaryTestSupport.idle();

        // Accepting raises the guest from 100 to 200 and adds the diary to the guest's "ownDiary",
        // the same result a direct invite gives.
        assertEquals(200L, (long) DiaryTestSupport.read("diary2/" + diary.getKey() + "/writerMap/" + guest.getKey()));
        assertNotNull(DiaryTestSupport.read("users/" + guest.getKey() + "/ownDiary/" + diary.getKey()));
    }

    /** Makes a plain diary on the new-diary screen with one life tag, a colour cover and the title. */
    private static NewDiaryActivity create(String title, String lifetag) {
        NewDiaryActivity act = open(0);
        act.findViewById(R.id.act_new_diary_tv_name_of_life).performClick();
        SelectLifetagActivity tags = DiaryTestSupport.next(act, SelectLifetagActivity.class);
        addLifetags(tags, lifetag);
        tags.findViewById(R.id.select_lifetag_btn_done).performClick();
        // returnTo brings the chosen tag back to act before the cover is picked, so all three
        // fields are set before done is tapped.
        DiaryTestSupport.returnTo(act, tags);
        pickColourCover(act);
        ((EditText) act.findViewById(R.id.act_new_diary_et_diary_title)).setText(title);
        act.findViewById(R.id.act_new_diary_btn_done).performClick();
        // DiaryTestSupport.idle is called before returning, so callers read the result intent and
        // stored data only after it.
        DiaryTestSupport.idle();
        return act;
    }

    /** The new-diary screen as the diary list's create row starts it: type 0 plain, 4 shared. */
    private static NewDiaryActivity open(int type) {
        // The type goes in the same int extra the list's create row would set. 0 and 4 are the
        // only values these tests pass.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewDiaryActivity.class)
                .putExtra("extra_key_int_new_diary_type", type);
        return Robolectric.buildActivity(NewDiaryActivity.class, intent).setup().get();
    }

    /** The list row under root whose title is this one, or null. */
    private static View feedRow(View root, String title) {
        // A view counts as a row only when its parent is a RecyclerView and the title texts
        // collected under it contain the title. Because contains matches a substring, "Listed"
        // would also match "Listed walks".
        if (root.getParent() instanceof RecyclerView && DiaryTestSupport.texts(root, R.id.holder_diary_tv_title).toString().contains(title)) return root;
        // The search goes depth first and returns the first match in child order. The loop runs
        // only for a ViewGroup, so a leaf view that does not match ends with null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View row = feedRow(((ViewGroup) root).getChildAt(i), title);
            if (row != null) return row;
        }
        return null;
    }

    private static void addLifetags(SelectLifetagActivity tags, String... titles) {
        // The same input field is reused for each title, and add is tapped after each one, so tags
        // are added one at a time in argument order.
        for (String title : titles) {
            ((EditText) tags.findViewById(R.id.select_lifetag_et_input)).setText(title);
            tags.findViewById(R.id.select_lifetag_btn_add).performClick();
        }
    }

    /** Takes the main tag picker the screen has opened and picks the tag with this title. */
    private static void chooseMainTag(NewDiaryActivity act, String title) {
        // The picker must already have been started by act, either at creation for type 4 or by
        // the back press in the replacement test.
        SelectMainTagActivity main = DiaryTestSupport.next(act, SelectMainTagActivity.class);
        tagCell(main, title).performClick();
        main.findViewById(R.id.act_select_topic_btn_next).performClick();
        DiaryTestSupport.returnTo(act, main);
    }

    private static View tagCell(SelectMainTagActivity main, String title) {
        RecyclerView grid = main.findViewById(R.id.act_select_topic_recyclerview);
        for (int pos = 0; pos < grid.getAdapter().getItemCount(); pos++) {
            // Each position is scrolled to and the main looper is run for 100 milliseconds, so the
            // grid binds a holder there before findViewHolderForAdapterPosition is called.
            grid.scrollToPosition(pos);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View cell = grid.findViewHolderForAdapterPosition(pos).itemView;
            // contentEquals compares the title with the cell's CharSequence text without first
            // turning it into a String.
            if (title.contentEquals(((TextView) cell.findViewById(R.id.holder_diary_topic_tv_title)).getText())) return cell;
        }
        // If no cell has the title, the lookup fails the test with the tag named, rather than
        // returning null to the caller.
        throw new AssertionError("no tag " + title);
    }

    /** Taps the cover, chooses the image search, and answers as the gallery picker does for a colour. */
    private static void pickColourCover(NewDiaryActivity act) {
        act.findViewById(R.id.act_new_diary_iv_cover_image).performClick();
        // DiaryTestSupport.pick chooses entry 2 from what the cover tap offers, and that choice
        // must start SelectGalleryImageActivity for result.
        DiaryTestSupport.pick(act, 2);
        ShadowActivity.IntentForResult gallery = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(SelectGalleryImageActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // Instead of running the gallery, the test feeds act a RESULT_OK result holding a
        // StoreBgColorVo under the image item key, which sets the cover to that colour.
        shadowOf(act).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_extra_key_image_item", new StoreBgColorVo("#FF8800")));
    }
}
