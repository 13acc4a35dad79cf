/*
 * Robolectric tests for the talk around one diary page: comments, their edits, deletes, likes and
 * chats, and the screens that list who liked, scrapped or subscribed and who writes a shared
 * diary. Before each test a fresh owner, diary and page are made. Helpers then sign up or sign in
 * whichever user should act, store data through the app's own DBUtils helpers, and open the
 * screens from the intents the app builds. Each test idles the looper and then checks both the
 * stored records, read by path through StartTest.read, and the rows on screen. Call order matters:
 * whoever was signed up or signed in last is the user the opened screen acts for.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.vo.CommentVo;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.diaries.diary.WriterListActivity;
import kr.co.tordetor.threelinediary.diaries.diary.comments.ChatListActivity;
import kr.co.tordetor.threelinediary.diaries.diary.comments.CommentListActivity;
import kr.co.tordetor.threelinediary.diaries.diary.comments.EditCommentActivity;
import kr.co.tordetor.threelinediary.diaries.diary.comments.LikeCommentUsersActivity;
import kr.co.tordetor.threelinediary.diaries.diary.likeusers.LikePageUsersActivity;
import kr.co.tordetor.threelinediary.diaries.diary.scrapusers.ScrapUsersActivity;
import kr.co.tordetor.threelinediary.diaries.diary.subscribeusers.SubscribeUsersActivity;

import static kr.co.tordetor.threelinediary.WritePageTest.app;
import static kr.co.tordetor.threelinediary.WritePageTest.choose;
import static kr.co.tordetor.threelinediary.WritePageTest.confirm;
import static kr.co.tordetor.threelinediary.StartTest.read;
import static kr.co.tordetor.threelinediary.WritePageTest.start;
import static kr.co.tordetor.threelinediary.WritePageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Rebuilt by pageOfOwner before every test; commentsPath and pagePath build database paths
     * from the diary and page keys.
     */
    private DiaryUserVo owner;
    private DiaryBookVo diary;
    private PageVo page;

    /** A page written by its owner, opened fresh as a new process would. */
    @Before
    public void pageOfOwner() {
        DBUtils.release(false);
        // Base-36 nanoTime gives each test its own email, so sign-ups within one run never
        // collide; for example, 1,000,000 ns becomes "lfls".
        String id = Long.toString(System.nanoTime(), 36);
        owner = StartTest.signUp("owner" + id + "@example.com", "secret12", "Owner");
        diary = WritePageTest.diaryOf(owner, "Open diary");
        // The page is timestamped with ServerTime so its time matches what the app itself would
        // store.
        page = DiaryTestSupport.page(diary, owner, "a page to talk about", ServerTime.currentTimeMillis());
    }

    @Test
    public void readerAddsCommentFromThePage() throws Exception {
        // Signed up after the owner, the reader is the current user when the page screen opens, so
        // the comment is written under the reader's key.
        DiaryUserVo reader = reader("Reader");
        AppStart.launch();
        DiaryActivity view = start(DiaryActivity.class, DiaryActivity.makePageIntent(app(), diary, page));
        view.findViewById(R.id.act_diary_layout_comment).performClick();
        // The comment list is started from the intent DiaryActivity recorded, so the test also
        // covers how the page screen builds that intent.
        CommentListActivity list = start(CommentListActivity.class, Shadows.shadowOf(view).getNextStartedActivity());
        ((EditText) list.findViewById(R.id.act_comment_et_comment)).setText("Nice page");
        list.findViewById(R.id.act_comment_btn_create).performClick();
        // Lets the queued database writes and listeners finish before anything is read back.
        StartTest.idle();

        Map<String, Object> comments = (Map<String, Object>) read(commentsPath());
        // Comments sit under generated keys, so the first value is taken; only one comment was
        // written, so it is the new one.
        Map<String, Object> comment = (Map<String, Object>) comments.values().iterator().next();
        assertEquals("Nice page", comment.get("contents"));
        assertEquals(reader.getKey(), comment.get("uid"));
        // The page's comment counter comes back as a Long, hence 1L rather than 1.
        assertEquals(1L, read(pagePath() + "/commentnums"));
        View row = row(list, 0);
        assertEquals("Nice page", text(row, R.id.view_comment_tv_contents));
        assertEquals("Reader", text(row, R.id.view_comment_tv_user_pen_name));
    }

    @Test
    public void writerEditsOwnComment() throws Exception {
        DiaryUserVo reader = reader("Reader");
        // The stored text carries a typo and a sticker path, so the edit below must change the
        // text while keeping the sticker.
        CommentVo withSticker = new CommentVo(reader.getKey(), "Nise page");
        withSticker.setStk("stickers/smile.png");
        String key = create(withSticker);
        CommentListActivity list = openComments();
        // The more button opens a menu, and choose(0) picks its first entry, which leads to the
        // edit screen.
        row(list, 0).findViewById(R.id.view_comment_iv_btn_more).performClick();
        choose(0);
        Intent request = Shadows.shadowOf(list).getNextStartedActivity();
        EditCommentActivity edit = start(EditCommentActivity.class, request);
        ((EditText) edit.findViewById(R.id.act_edit_comment_et_edittext)).setText("Nice page");
        edit.findViewById(R.id.act_edit_comment_btn_done).performClick();
        // The two activities are started separately, so the edit screen's result is handed to the
        // list by hand; the row text checked below depends on that result.
        Shadows.shadowOf(list).receiveResult(request, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
        StartTest.idle();

        assertEquals("Nice page", read(commentsPath() + "/" + key + "/contents"));
        assertEquals("Nice page", text(row(list, 0), R.id.view_comment_tv_contents));
        assertEquals("stickers/smile.png", read(commentsPath() + "/" + key + "/stk"));

        // Taking the sticker off, with the text left as it is, is an edit too.
        row(list, 0).findViewById(R.id.view_comment_iv_btn_more).performClick();
        choose(0);
        request = Shadows.shadowOf(list).getNextStartedActivity();
        edit = start(EditCommentActivity.class, request);
        // Only the sticker is removed and the text is left unchanged, so this checks that a
        // sticker-only change is still saved.
        edit.findViewById(R.id.act_edit_comment_btn_delete_sticker).performClick();
        edit.findViewById(R.id.act_edit_comment_btn_done).performClick();
        Shadows.shadowOf(list).receiveResult(request, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
        StartTest.idle();
        // A removed sticker leaves no stk field at all, so the read gives null rather than an
        // empty string.
        assertNull(read(commentsPath() + "/" + key + "/stk"));
        assertEquals("Nice page", read(commentsPath() + "/" + key + "/contents"));
    }

    @Test
    public void writerDeletesOwnComment() throws Exception {
        DiaryUserVo reader = reader("Reader");
        String key = comment(reader, "Regrettable words");
        CommentListActivity list = openComments();
        row(list, 0).findViewById(R.id.view_comment_iv_btn_more).performClick();
        // The menu's second entry deletes the comment; confirm() accepts the dialog that follows.
        choose(1);
        confirm();
        // Leaving the list is what sets the result intent that parseResult reads below.
        list.onBackPressed();
        StartTest.idle();

        assertNull(read(commentsPath() + "/" + key));
        assertEquals(0L, read(pagePath() + "/commentnums"));
        // parseResult turns the list's result intent into the page's comment count, here 0 once
        // the only comment is gone.
        assertEquals(0, CommentListActivity.parseResult(Shadows.shadowOf(list).getResultIntent()));
    }

    @Test
    public void readerLikesComment() throws Exception {
        // The comment is written under the owner, and the reader is signed up afterwards, so the
        // like comes from someone other than the writer.
        String key = comment(owner, "Thanks for reading");
        DiaryUserVo reader = reader("Reader");
        CommentListActivity list = openComments();
        View row = row(list, 0);
        row.findViewById(R.id.view_comment_tv_btn_like).performClick();
        StartTest.idle();

        // Likers are stored as a map keyed by user key under the comment.
        assertTrue(((Map<String, Object>) read(commentsPath() + "/" + key + "/likerMap")).containsKey(reader.getKey()));
        assertEquals("1", text(row, R.id.view_comment_like_count));
    }

    @Test
    public void likersOfCommentAreListed() throws Exception {
        String key = comment(owner, "Thanks for reading");
        DiaryUserVo fan = reader("Fan");
        // A CommentVo holding only the key is enough to like the comment through the page helper.
        CommentVo liked = new CommentVo();
        liked.setKey(key);
        DBUtils.getPageHelper().setLikeComment(fan.getKey(), page, liked);
        // Signing up one more user means the list is opened by someone other than the liker, who
        // must still appear on the likers screen.
        reader("Reader");
        CommentListActivity list = openComments();
        // Tapping the like count, not the like button, is what opens the likers screen.
        row(list, 0).findViewById(R.id.view_comment_like_count).performClick();
        LikeCommentUsersActivity likers = start(LikeCommentUsersActivity.class, Shadows.shadowOf(list).getNextStartedActivity());

        assertEquals("Fan", userRow(likers, 0));
    }

    @Test
    public void readerChatsUnderComment() throws Exception {
        String key = comment(owner, "Ask me anything");
        DiaryUserVo reader = reader("Reader");
        CommentListActivity list = openComments();
        row(list, 0).findViewById(R.id.view_comment_tv_btn_re_comment).performClick();
        Intent request = Shadows.shadowOf(list).getNextStartedActivity();
        ChatListActivity chats = start(ChatListActivity.class, request);
        ((EditText) chats.findViewById(R.id.act_re_comment_et_comment)).setText("Why three lines?");
        chats.findViewById(R.id.act_re_comment_btn_create).performClick();
        StartTest.idle();
        chats.onBackPressed();
        // The chat screen's result is handed back to the list so the comment's row can show the
        // chat badge checked below.
        Shadows.shadowOf(list).receiveResult(request, Shadows.shadowOf(chats).getResultCode(), Shadows.shadowOf(chats).getResultIntent());
        StartTest.idle();

        // Chats are stored under their parent comment, each under its own generated key.
        Map<String, Object> stored = (Map<String, Object>) read(commentsPath() + "/" + key + "/chats");
        Map<String, Object> chat = (Map<String, Object>) stored.values().iterator().next();
        assertEquals("Why three lines?", chat.get("contents"));
        assertEquals(reader.getKey(), chat.get("uid"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.view_comment_iv_badge_chat).getVisibility());
    }

    @Test
    public void pageOwnerSeesWhoLikedThePage() throws Exception {
        DiaryUserVo fan = reader("Fan");
        // The like is stored directly, so the test covers only the owner's view of the likers.
        DBUtils.getPageHelper().setLikePage(fan.getKey(), page);
        StartTest.idle();
        DiaryActivity view = ownerViewsPage();
        view.findViewById(R.id.act_diary_layout_like).performClick();
        LikePageUsersActivity likers = start(LikePageUsersActivity.class, Shadows.shadowOf(view).getNextStartedActivity());

        assertEquals("Fan", userRow(likers, 0));
    }

    /** Left before the likers have loaded, the screen keeps the page's like count. */
    @Test
    public void likeCountStaysWhenTheLikersScreenIsLeftEarly() throws Exception {
        DiaryUserVo fan = reader("Fan");
        DBUtils.getPageHelper().setLikePage(fan.getKey(), page);
        StartTest.idle();
        DiaryActivity view = ownerViewsPage();
        view.findViewById(R.id.act_diary_layout_like).performClick();
        // Built with create() only, the likers screen is left before it has loaded the likers,
        // which is the case this test covers.
        LikePageUsersActivity likers = Robolectric.buildActivity(LikePageUsersActivity.class,
                Shadows.shadowOf(view).getNextStartedActivity()).create().get();
        likers.onBackPressed();
        StartTest.idle();

        // Leaving early must keep the page's like count at 1, the one like stored above.
        assertEquals(1L, read(pagePath() + "/likenums"));
    }

    @Test
    public void pageOwnerSeesWhoScrappedThePage() throws Exception {
        DiaryUserVo fan = reader("Fan");
        DBUtils.getPageHelper().setScrapPage(fan, page);
        StartTest.idle();
        DiaryActivity view = ownerViewsPage();
        view.findViewById(R.id.act_diary_btn_more_menu).performClick();
        // The scrap entry sits in the bottom sheet opened by the more-menu button.
        view.findViewById(R.id.act_diary_bottom_sheet_btn_scrap).performClick();
        ScrapUsersActivity scrappers = start(ScrapUsersActivity.class, Shadows.shadowOf(view).getNextStartedActivity());

        assertEquals("Fan", userRow(scrappers, 0));
    }

    @Test
    public void ownerSeesAndRemovesSubscribers() throws Exception {
        DiaryUserVo fan = reader("Fan");
        // The callback's subscriber count is not needed here, so it is ignored.
        DBUtils.getDiaryHelper().setSubscribeDiary(fan, diary, new SingleItemCallback<Long>() {
            @Override
            public void getItem(Long count) {
            }
        });
        StartTest.idle();
        DiaryActivity view = ownerViewsPage();
        view.findViewById(R.id.act_diary_tv_subscriber_count).performClick();
        SubscribeUsersActivity subscribers = start(SubscribeUsersActivity.class, Shadows.shadowOf(view).getNextStartedActivity());
        assertEquals("Fan", userRow(subscribers, 0));

        // A long press on a subscriber row asks to remove that user, and confirm() accepts.
        users(subscribers).getChildAt(0).performLongClick();
        confirm();
        // Subscribers are stored under the diary record in the "diary2" node, keyed by user key.
        assertNull(read("diary2/" + diary.getKey() + "/subscribes/" + fan.getKey()));
    }

    @Test
    public void coWritersAndJoinRequestsAreListed() throws Exception {
        DiaryUserVo partner = reader("Partner");
        DiaryUserVo asking = reader("Asking");
        // reader() left Asking signed in, so the owner signs back in before creating the shared
        // diary.
        signIn(owner);
        DiarySharedVo shared = new DiarySharedVo();
        shared.setKey(DBUtils.getDiaryHelper().generateNewDiaryId());
        shared.setTitle("Together");
        shared.setWriter(owner.getKey());
        // The partner is an active co-writer; Asking is only waiting, so it should appear among
        // the join requests, not among the writers.
        shared.getWriterMap().put(partner.getKey(), DiarySharedVo.WriterState.STATE_ACTIVE);
        shared.getWriterMap().put(asking.getKey(), DiarySharedVo.WriterState.STATE_WAITING);
        DBUtils.getDiaryHelper().createDiary(owner, shared);
        StartTest.idle();
        AppStart.launch();
        DiaryActivity view = start(DiaryActivity.class, DiaryActivity.makeKeyIntent(app(), shared.getKey(), null));
        view.findViewById(R.id.frag_cover_layout_user_info).performClick();
        WriterListActivity writers = start(WriterListActivity.class, Shadows.shadowOf(view).getNextStartedActivity());

        RecyclerView rows = writers.findViewById(R.id.act_cowriters_recyclerview);
        // The count is 2 because it covers the owner and the active partner; the waiting user is
        // not counted.
        assertEquals("2", text(writers, R.id.act_cowriters_tv_writer_size));
        assertEquals("Owner", text(rows.getChildAt(0), R.id.view_item_cowriter_list_tv_penname));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.view_item_cowriter_list_badge_owner).getVisibility());
        assertEquals("Partner", text(rows.getChildAt(1), R.id.view_item_cowriter_list_tv_penname));
        writers.findViewById(R.id.act_cowriters_btn_requests).performClick();
        StartTest.idle();
        // After the requests button the same list shows the waiting users instead, so row 0 now
        // holds Asking.
        assertEquals("Asking", text(rows.getChildAt(0), R.id.view_item_cowriter_list_tv_penname));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void othersCannotEditOrDeleteSomeonesComment() throws Exception {
        DiaryUserVo writer = reader("Writer");
        comment(writer, "My words");
        // The stranger is signed in last, so the list is seen by neither the writer nor the page
        // owner.
        reader("Stranger");
        View row = row(openComments(), 0);
        assertEquals(View.GONE, row.findViewById(R.id.view_comment_iv_btn_more).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.view_comment_iv_btn_delete).getVisibility());
    }

    @Test
    public void pageOwnerMayDeleteAReadersComment() throws Exception {
        DiaryUserVo writer = reader("Writer");
        String key = comment(writer, "Rude words");
        signIn(owner);
        View row = row(openComments(), 0);
        // The page owner cannot edit another user's comment, yet gets the delete button.
        assertEquals(View.GONE, row.findViewById(R.id.view_comment_iv_btn_more).getVisibility());
        row.findViewById(R.id.view_comment_iv_btn_delete).performClick();
        confirm();
        assertNull(read(commentsPath() + "/" + key));
    }

    @Test
    public void lockedCommentIsHiddenFromOthers() throws Exception {
        DiaryUserVo writer = reader("Writer");
        CommentVo secret = new CommentVo(writer.getKey(), "Only for the owner");
        secret.setLock(true);
        // Written with the lock set; the stranger signed in next is neither the writer nor the
        // page owner.
        create(secret);
        reader("Stranger");
        View row = row(openComments(), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_comment_layout_locked).getVisibility());
        // A locked comment shows the lock layout and leaves the contents text empty.
        assertEquals("", text(row, R.id.view_comment_tv_contents));
    }

    @Test
    public void emptyCommentCannotBeSent() throws Exception {
        reader("Reader");
        CommentListActivity list = openComments();
        View create = list.findViewById(R.id.act_comment_btn_create);
        // The send button follows the text box: disabled when it is empty, enabled once it holds
        // text, and disabled again when it is cleared.
        assertFalse(create.isEnabled());
        EditText input = list.findViewById(R.id.act_comment_et_comment);
        input.setText("Hi");
        assertTrue(create.isEnabled());
        input.setText("");
        assertFalse(create.isEnabled());
    }

    @Test
    public void secondTapTakesTheLikeBack() throws Exception {
        String key = comment(owner, "Thanks for reading");
        reader("Reader");
        CommentListActivity list = openComments();
        View like = row(list, 0).findViewById(R.id.view_comment_tv_btn_like);
        like.performClick();
        // Both taps happen before idling, so the second one must undo the first.
        like.performClick();
        StartTest.idle();
        // Once the last liker is gone, the whole likerMap is removed instead of being left empty,
        // and the count view is hidden.
        assertNull(read(commentsPath() + "/" + key + "/likerMap"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.view_comment_like_count).getVisibility());
    }

    @Test
    public void chatUnderADeletedCommentIsRefused() throws Exception {
        String key = comment(owner, "Soon gone");
        reader("Reader");
        CommentListActivity list = openComments();
        row(list, 0).findViewById(R.id.view_comment_tv_btn_re_comment).performClick();
        ChatListActivity chats = start(ChatListActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        CommentVo gone = new CommentVo();
        gone.setKey(key);
        // The parent comment is deleted while the chat screen is already open on it.
        DBUtils.getPageHelper().deleteComment(page, gone);
        StartTest.idle();
        ((EditText) chats.findViewById(R.id.act_re_comment_et_comment)).setText("Hello?");
        chats.findViewById(R.id.act_re_comment_btn_create).performClick();
        StartTest.idle();

        assertNull(read(commentsPath() + "/" + key));
        // The comment stays gone, so the chat is not written under it, and the user sees the
        // deleted-parent message as a toast.
        assertEquals(app().getString(R.string.comments_chat_message_error_deleted_parent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheListCorrectsTheCommentCount() throws Exception {
        comment(owner, "The only one");
        // The count is set to 5 both in the local page object and in the database, while only one
        // comment exists.
        page.setCommentnums(5);
        DBUtils.getPageHelper().setCommentsNum(page, 5);
        reader("Reader");
        CommentListActivity list = openComments();
        list.findViewById(R.id.act_comment_btn_close).performClick();
        StartTest.idle();
        // Closing the list writes back the real count of 1 and returns it as the result.
        assertEquals(1L, read(pagePath() + "/commentnums"));
        assertEquals(1, CommentListActivity.parseResult(Shadows.shadowOf(list).getResultIntent()));
    }

    // ---- helpers ----

    /** Signs in as another user. */
    private static DiaryUserVo reader(String penName) {
        // Lower-cased pen name plus a base-36 time stamp gives a unique email; every user in these
        // tests has the password "secret12", which signIn relies on.
        DiaryUserVo user = StartTest.signUp(penName.toLowerCase() + Long.toString(System.nanoTime(), 36) + "@example.com", "secret12", penName);
        return user;
    }

    /** A comment stored by the app's own page helper, as CommentListActivity stores one. */
    private String comment(DiaryUserVo writer, String text) {
        return create(new CommentVo(writer.getKey(), text));
    }

    private String create(CommentVo comment) {
        // The callback is not needed; after idling, the key is read back from the same object, so
        // callers rely on createComment setting it there.
        DBUtils.getPageHelper().createComment(page, comment, new SingleItemCallback<CommentVo>() {
            @Override
            public void getItem(CommentVo item) {
            }
        });
        StartTest.idle();
        return comment.getKey();
    }

    /** The comment list as DiaryActivity opens it for the page on screen. */
    private CommentListActivity openComments() throws Exception {
        AppStart.launch();
        // The list is opened for the page owner's page with the same intent builder the app uses,
        // for whichever user is signed in.
        return start(CommentListActivity.class, CommentListActivity.makeIntent(app(), diary, page, owner));
    }

    private DiaryActivity ownerViewsPage() throws Exception {
        signIn(owner);
        AppStart.launch();
        return start(DiaryActivity.class, DiaryActivity.makePageIntent(app(), diary, page));
    }

    /** Signs back in as an earlier user, as LoginActivity does. */
    private static void signIn(DiaryUserVo user) {
        FirebaseAuth.getInstance().signOut();
        // Uses the one password every test user is given by reader and pageOfOwner.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(user.getEmail(), "secret12");
        // Idling first lets the sign-in finish before the app's current user is cleared.
        StartTest.idle();
        FBCommon.clearCurrentTLDUser();
    }

    private static View row(Activity list, int index) {
        // getChildAt returns laid-out rows only, so an index counts from the first row on screen.
        return ((RecyclerView) list.findViewById(R.id.act_comment_recyclerview)).getChildAt(index);
    }

    private static RecyclerView users(Activity list) {
        // The likers, scrappers and subscribers screens share this list id, so one helper serves
        // all three.
        return list.findViewById(R.id.act_users_list_rv_users);
    }

    private static String userRow(Activity list, int index) {
        return text(users(list).getChildAt(index), R.id.textview_users_list_pen_name);
    }

    private String commentsPath() {
        // Comments are stored under comments/<diary key>/<page key>.
        return "comments/" + diary.getKey() + "/" + page.getKey();
    }

    private String pagePath() {
        // The page record, holding counters such as commentnums and likenums, lives under
        // pages/<diary key>/<page key>.
        return "pages/" + diary.getKey() + "/" + page.getKey();
    }
}
