/*
 * Reads and writes diary pages, page likes, page scraps and comments in a Firebase Realtime
 * Database, under four child nodes of the root: pages, like_users, scrap_users and comments, each
 * keyed by diary key and then page key. Reads are one-shot single-value listeners whose results go
 * to the app's callback types: getItem for one item, addItem per item followed by size for lists,
 * and invalidParams or invalidResult for rejected input or unusable data. Counters stored on the
 * page node (commentnums, scrapnums, likenums) are rewritten after the related writes: comment
 * create and delete recount the page's comments, scrap toggles update the user's side first and
 * then recount scrap_users, and likes derive the new count from the like list read just before
 * writing. One shared instance is handed out by getInstance and dropped by release.
 */
package kr.co.tordetor.threelinediary.common.firebase.db;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.callback.ComplexCallback;
import kr.co.tordetor.threelinediary.common.callback.ExistCallback;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.TLDValueEventListener;
import kr.co.tordetor.threelinediary.common.firebase.db.subinstance.DbBaseHelper;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.BaseCommentVo;
import kr.co.tordetor.threelinediary.common.vo.CommentVo;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

/**
 * Page-level database helper; the four references below are built from the base class's root
 * reference when an instance is constructed.
 */
public class DBHelperPage extends DbBaseHelper {
    /**
     * Shared instance, null until the first getInstance call and again after release.
     */
    private static DBHelperPage mInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    static synchronized DBHelperPage getInstance() {
        if (mInstance == null) {
            mInstance = new DBHelperPage();
        }
        return mInstance;
    }

    /**
     * After this, the next getInstance call builds a new helper with freshly built child
     * references.
     */
    static void release() {
        mInstance = null;
    }

    /**
     * Page data lives at pages/{diaryKey}/{pageKey}; the other three nodes repeat that diary/page
     * nesting.
     */
    protected final DatabaseReference pagesRef = mDbRootRef.child("pages");
    protected final DatabaseReference likeUsersRef = mDbRootRef.child("like_users");
    protected final DatabaseReference scrapUsersRef = mDbRootRef.child("scrap_users");
    protected final DatabaseReference commentsRef = mDbRootRef.child("comments");

    /**
     * Validates the diary key and page id first and reports both names through invalidParams
     * without querying. The path uses diary.getKey(), while the failure message uses
     * diary.getDiaryId(), so the two can differ in logs.
     */
    public void getPage(final DiaryPreviewVo diary, String pageId, final SingleItemCallback<PageVo> callback) {
        if (DiaryUtils.isEmpty(diary.getKey()) || DiaryUtils.isEmpty(pageId)) {
            callback.invalidParams("diaryId", "pageId");
            return;
        }
        pagesRef.child(diary.getKey())
                .child(pageId)
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // parsePageVo returns null when the snapshot cannot be turned into a page,
                        // including when nothing is stored at the path; that case goes to
                        // invalidResult instead of getItem.
                        PageVo page = DBUtils.parsePageVo(diary, dataSnapshot);
                        if (page == null) {
                            callback.invalidResult(diary.getDiaryId() + " / " + pageId);
                        } else {
                            callback.getItem(page);
                        }
                    }
                });
    }

    /**
     * Loads every page of one diary in ascending order of the uploaded child, so the oldest upload
     * is delivered first.
     */
    public void getDiaryPages(final DiaryBookVo diary, final MultipleItemCallback<PageVo> callback) {
        if (DiaryUtils.isEmpty(diary.getKey())) {
            callback.invalidParams("diaryId");
            return;
        }
        pagesRef.child(diary.getKey())
                .orderByChild("uploaded")
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Unparseable children are skipped, but size below reports the raw child
                        // count; with 5 stored pages of which 1 fails to parse, addItem runs 4
                        // times and size receives 5.
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            PageVo page = DBUtils.parsePageVo(diary, item);
                            if (page != null)
                                callback.addItem(page);
                        }
                        callback.size(dataSnapshot.getChildrenCount());
                    }
                });
    }

    /**
     * 스크랩된 페이지 정보를 불러온다
     *
     * @param scrap    다이어리 정보
     * @param pageId   페이지 고유 번호
     * @param callback Complex 콜백 객체
     */
    public void getScrapPage(final DiaryBookVo scrap, final String pageId, final ComplexCallback<DiaryBookVo, UserPreviewVo> callback) {
        // Unlike getPage there is no empty-key check here. When the page is missing or
        // unparseable, an UnknownPage carrying the diary key and page id is passed to addPage, so
        // each successful read produces one addPage call either way.
        pagesRef.child(scrap.getKey()).child(pageId)
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        PageVo page = DBUtils.parsePageVo(scrap, dataSnapshot);
                        if (page == null) {
                            callback.addPage(new UnknownPage(scrap.getKey(), pageId));
                        } else {
                            callback.addPage(page);
                        }
                    }
                });
    }

    /**
     * push() only generates a unique key on the client and writes nothing; the caller is expected
     * to store the page under this key afterwards.
     */
    public String getNewPageKey(String diaryId) {
        return pagesRef.child(diaryId).push().getKey();
    }

    /**
     * Partial update that touches only the uploaded field; other fields of the page node are left
     * as they are.
     */
    public void updatePageUploaded(PageVo page) {
        pagesRef.child(page.getDiaryId()).child(page.getKey())
                .updateChildren(new FBHashMap().put("uploaded", page.getUploaded()));
    }

    /**
     * The page's map is extended with an updated entry that the server fills with its own clock,
     * and the outcome is reported through the completion callback.
     */
    public void updatePage(PageVo page, OnCompletionCallback callback) {
        pagesRef.child(page.getDiaryId())
                .child(page.getKey())
                .updateChildren(page.toMap()
                        .put("updated", ServerValue.TIMESTAMP), callback);
    }

    /**
     * Partial update with the map produced by buildLineFeedMap; no completion listener is
     * attached, so failures are not reported.
     */
    public void updatePageContentExplicitNewLine(PageVo page) {
        pagesRef.child(page.getDiaryId()).child(page.getKey())
                .updateChildren(page.buildLineFeedMap());
    }

    /**
     * The answer is whether like_users/{diary}/{page}/{userId} exists; no argument is checked
     * before the query.
     */
    public void checkUserLikedPage(PageVo page, String userId, final ExistCallback callback) {
        likeUsersRef.child(page.getDiaryId())
                .child(page.getKey())
                .child(userId)
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        callback.getItem(dataSnapshot.exists());
                    }
                });
    }

    /**
     * Values under like_users are the timestamps written by setLikePage, so ordering by value
     * returns user ids from earliest like to latest.
     */
    public void getLikePageUsersList(PageVo page, final MultipleItemCallback<String> callback) {
        likeUsersRef.child(page.getDiaryId())
                .child(page.getKey())
                .orderByValue()
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            String userId = item.getKey();
                            if (userId != null) {
                                callback.addItem(userId);
                            }
                        }
                        // Reported after all items, using the raw child count.
                        callback.size(dataSnapshot.getChildrenCount());
                    }
                });
    }

    /**
     * 선택한 페이지에 내가 스크랩을 했는지 체크한다
     *
     * @param page     페이지 정보
     * @param userId   유저 고유 아이디
     * @param callback 체크 결과 콜백
     */
    public void checkUserScrapedPage(PageVo page,
                                     String userId,
                                     final SingleItemCallback<Boolean> callback) {
        // Same existence check as for likes, but against scrap_users.
        scrapUsersRef.child(page.getDiaryId())
                .child(page.getKey())
                .child(userId)
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        callback.getItem(dataSnapshot.exists());
                    }
                });
    }

    /**
     * 스크랩한 유저들의 목록을 가져온다.
     *
     * @param page     스크랩한 페이지
     * @param callback 제네릭 콜백 객체
     */
    public void getScrapUsersList(PageVo page, final MultipleItemCallback<String> callback) {
        // Values under scrap_users are the server timestamps written by setScrapPage, so user ids
        // come out in scrap order.
        scrapUsersRef.child(page.getDiaryId())
                .child(page.getKey())
                .orderByValue()
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            String userId = item.getKey();
                            if (userId != null) {
                                callback.addItem(userId);
                            }
                        }
                        callback.size(dataSnapshot.getChildrenCount());
                    }
                });
    }

    /**
     * 댓글 수를 업데이트 한다.
     *
     * @param page        페이지 정보
     * @param commentsNum 댓글 수
     */
    public void setCommentsNum(PageVo page, int commentsNum) {
        // Returns silently on a missing diary or page key; there is no callback to report it.
        if (DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())) {
            return;
        }
        // Stores the caller's number as is; updateCommentsCount instead recomputes it from the
        // database.
        pagesRef.child(page.getDiaryId())
                .child(page.getKey())
                .child("commentnums")
                .setValue(commentsNum);
    }

    /**
     * 댓글 개수를 불러와 페이지에 반영한다
     */
    private void updateCommentsCount(final PageVo page) {
        // Counts the direct children of comments/{diary}/{page}, one per top-level comment, and
        // writes that count to commentnums. Replies live under each comment's chats child, so they
        // do not change the count.
        if (DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())) {
            return;
        }
        commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .addListenerForSingleValueEvent(new TLDValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        pagesRef.child(page.getDiaryId())
                                .child(page.getKey())
                                .child("commentnums")
                                .setValue(dataSnapshot.getChildrenCount());
                    }
                });
    }

    /**
     * Creates a top-level comment: rejects missing diary or page keys, generates a key with push,
     * stamps it on the item, then writes the item's map with a server-side timestamp.
     */
    public void createComment(final PageVo page, final CommentVo item, final SingleItemCallback<CommentVo> callback) {
        if (DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())) {
            callback.invalidParams("diaryId", "pageId");
            return;
        }
        String commentId = commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .push()
                .getKey();
        // Guards against push returning an empty key; the failure is reported as an invalid
        // commentId.
        if (DiaryUtils.isEmpty(commentId)) {
            callback.invalidParams("commentId");
            return;
        }
        // The key is set on the item before writing so the item handed back in getItem carries its
        // database id.
        item.setKey(commentId);
        commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .child(commentId)
                .updateChildren(item.toMap()
                        .put("timestamp", ServerValue.TIMESTAMP), new OnCompletionCallback() {
                    @Override
                    public void onTaskSuccess(DatabaseReference ref) {
                        // The recount is only started here and finishes later, so the caller's
                        // getItem can run before commentnums has changed.
                        updateCommentsCount(page);
                        callback.getItem(item);
                    }

                    @Override
                    public void onException(Exception e) {
                        // Write failures are forwarded; the comment count is not touched in that
                        // case.
                        callback.onException(e);
                    }
                });
    }

    /**
     * 댓글 내용을 업데이트 한다.
     *
     * @param page 페이지 정보
     * @param item 댓글 정보
     */
    public void updateComment(PageVo page, CommentVo item) {
        // Returns without any report when a key is missing. The update merges the item's map into
        // the existing node and attaches no completion listener.
        if (DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())
                || DiaryUtils.isEmpty(item.getKey())) {
            return;
        }
        commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .child(item.getKey())
                .updateChildren(item.toMap());
    }

    /**
     * 전달된 페이지의 댓글 목록을 불러온다
     *
     * @param page     페이지 객체
     * @param callback 제네릭 콜백 객체
     */
    public void getCommentsList(PageVo page, final MultipleItemCallback<CommentVo> callback) {
        // Loads all comments of a page in ascending timestamp order.
        if (DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())) {
            callback.invalidParams("diaryId", "pageId");
            return;
        }
        commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .orderByChild("timestamp")
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            // getClassValue returns null for children that cannot be mapped to
                            // CommentVo; those are skipped but still included in the size below.
                            CommentVo comment = DBUtils.getClassValue(item, CommentVo.class);
                            if (comment != null) {
                                // Each non-empty key under the comment's likeUsers child is added
                                // as a liker of the parsed comment.
                                for (DataSnapshot liker : item.child("likeUsers").getChildren()) {
                                    if (!DiaryUtils.isEmpty(liker.getKey()))
                                        comment.addLiker(liker.getKey());
                                }
                                callback.addItem(comment);
                            }
                        }
                        callback.size(dataSnapshot.getChildrenCount());
                    }
                });
    }

    /**
     * 댓글/대댓글을 삭제한다
     *
     * @param page 현재 선택된 페이지 정보
     * @param item 선택한 댓글/대댓글 정보
     */
    public void deleteComment(PageVo page, BaseCommentVo item) {
        // Removing the comment node also removes its nested chats. Missing keys end the call
        // silently.
        if (DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())
                || DiaryUtils.isEmpty(item.getKey())) {
            return;
        }
        commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .child(item.getKey())
                .removeValue();
        // The recount is started right after the remove request, without waiting for the remove to
        // complete.
        updateCommentsCount(page);
    }

    /**
     * 특정 댓글을 다시 불러온다.
     *
     * @param page     페이지 정보
     * @param item     댓글 정보
     * @param callback 콜백 객체
     */
    public void reloadComment(PageVo page, final CommentVo item, final SingleItemCallback<CommentVo> callback) {
        // Missing keys return without calling the callback at all, so the caller receives no
        // result in that case.
        if (DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())
                || DiaryUtils.isEmpty(item.getKey())) {
            return;
        }
        commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .child(item.getKey())
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Rebuilt the same way as in getCommentsList, including likers from
                        // likeUsers; if the comment no longer maps, its key is reported through
                        // invalidResult.
                        CommentVo comment = DBUtils.getClassValue(dataSnapshot, CommentVo.class);
                        if (comment != null) {
                            for (DataSnapshot liker : dataSnapshot.child("likeUsers").getChildren()) {
                                if (!DiaryUtils.isEmpty(liker.getKey()))
                                    comment.addLiker(liker.getKey());
                            }
                            callback.getItem(comment);
                        } else {
                            callback.invalidResult(item.getKey());
                        }
                    }
                });
    }

    /**
     * 대댓글을 DB에 추가한다.
     *
     * @param page   페이지 정보
     * @param parent 부모 댓글
     * @param chat   대댓글 객체
     */
    public void createCommentChat(PageVo page, CommentVo parent, final BaseCommentVo chat, final SingleItemCallback<BaseCommentVo> callback) {
        // Adds a reply under the parent's chats child, but only after a read confirms the parent
        // comment still exists.
        if (DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())
                || DiaryUtils.isEmpty(parent.getKey())) {
            callback.invalidParams("diaryId", "pageId", "commentId");
            return;
        }
        commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .child(parent.getKey())
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback){
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Writing under a missing parent would create the parent path again, so an
                        // absent parent is reported as an exception instead.
                        if(dataSnapshot.exists()) {
                            // push on the parent snapshot's reference generates the new reply key
                            // under chats.
                            DatabaseReference chatRef = dataSnapshot.getRef().child("chats").push();
                            if(DiaryUtils.isEmpty(chatRef.getKey())){
                                callback.onException(new Exception("fail to create key"));
                                return;
                            }
                            chat.setKey(chatRef.getKey());
                            // The write is started without a completion listener, and getItem
                            // below runs immediately, before the server has accepted the reply.
                            chatRef.updateChildren(chat
                                    .toMap()
                                    .put("timestamp", ServerValue.TIMESTAMP));
                            callback.getItem(chat);
                        } else {
                            callback.onException(new Exception("No Parent Comment"));
                        }
                    }
                });

    }

    /**
     * 대댓글을 업데이트 한다.
     *
     * @param page    페이지 정보
     * @param parent  부모 댓글 객체
     * @param chat    대댓글 객체
     * @param callback 콜백 객체
     */
    public void updateCommentChat(PageVo page, CommentVo parent, final BaseCommentVo chat, final SingleItemCallback<BaseCommentVo> callback) {
        // Checks all four keys and then reads the reply, updating it only if it still exists.
        if (DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())
                || DiaryUtils.isEmpty(parent.getKey())
                || DiaryUtils.isEmpty(chat.getKey())) {
            callback.invalidParams("diaryId", "pageId", "commentId", "chatId");
            return;
        }
        commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .child(parent.getKey())
                .child("chats")
                .child(chat.getKey())
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // updateChildren on a missing path would create it, so a deleted reply is
                        // reported as an exception rather than recreated.
                        if(dataSnapshot.exists()) {
                            dataSnapshot.getRef().updateChildren(chat.toMap());
                            callback.getItem(chat);
                        } else {
                            callback.onException(new Exception("not exist!"));
                        }
                    }
                });
    }

    /**
     * 대댓글을 삭제한다.
     *
     * @param page    페이지 정보
     * @param parent  부모 댓글 객체
     * @param chat    대댓글 객체
     */
    public void deleteCommentChat(PageVo page, CommentVo parent, BaseCommentVo chat) {
        // Parent and reply keys are only checked for null here, not for emptiness. commentnums is
        // not recomputed because replies are not part of that count.
        if (DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())
                || parent.getKey() == null
                || chat.getKey() == null) {
            return;
        }
        commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .child(parent.getKey())
                .child("chats")
                .child(chat.getKey())
                .removeValue();
    }

    /**
     * 좋아요를 누른 유저 정보를 추가한다.
     *
     * @param userId  유저 고유 아이디
     * @param page    페이지 정보
     * @param comment 댓글 정보
     */
    public void setLikeComment(String userId, PageVo page, CommentVo comment) {
        // Records the like under the comment's likerMap child, keyed by user id, with a server
        // timestamp as the value.
        if (DiaryUtils.isEmpty(userId) || DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())
                || DiaryUtils.isEmpty(comment.getKey())) {
            return;
        }
        commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .child(comment.getKey())
                .child("likerMap")
                .child(userId)
                .setValue(ServerValue.TIMESTAMP);
    }

    /**
     * 해당 유저 정보 삭제
     *
     * @param userId  유저 고유 아이디
     * @param page    페이지 정보
     * @param comment 댓글 정보
     */
    public void setUnLikeComment(String userId, PageVo page, CommentVo comment) {
        if (DiaryUtils.isEmpty(userId) || DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())
                || DiaryUtils.isEmpty(comment.getKey())) {
            return;
        }
        // The user is removed from both likeUsers and likerMap, so a like stored under either
        // child is cleared.
        commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .child(comment.getKey()).child("likeUsers").child(userId).removeValue();
        commentsRef.child(page.getDiaryId())
                .child(page.getKey())
                .child(comment.getKey())
                .child("likerMap")
                .child(userId)
                .removeValue();
    }

    /**
     * 좋아요를 눌러준 유저 목록을 조회한다.
     *
     * @param comment  코멘트 정보
     * @param callback 콜백 객체
     */
    public void getLikeCommentUsersList(CommentVo comment, MultipleItemCallback<String> callback) {
        // Makes no database request: it reads the liker map already held by the comment. Unlike
        // the other list methods, size is reported before the items, and the order follows the
        // map's iteration order.
        callback.size(comment.getLikerMap().size());
        for (Map.Entry<String, ?> item : comment.getLikerMap().entrySet()) {
            callback.addItem(item.getKey());
        }
    }

    /**
     * 스크랩 유저의 카운트를 페이지의 스크랩 레퍼런스 업데이트한다
     *
     * @param page 파라미터로 들어온 Page 객체
     */
    public void updatePageScrapCountToPage(final PageVo page) {
        // Recomputes scrapnums from the number of children under scrap_users for the page. It
        // checks first that the page node still exists, because setValue on a deleted page would
        // recreate it with only a scrapnums field.
        pagesRef.child(page.getDiaryId())
                .child(page.getKey())
                .addListenerForSingleValueEvent(new TLDValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            scrapUsersRef.child(page.getDiaryId())
                                    .child(page.getKey())
                                    .addListenerForSingleValueEvent(new TLDValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // Errors thrown while starting the write are logged
                                            // instead of reaching the listener's caller.
                                            try {
                                                pagesRef.child(page.getDiaryId())
                                                        .child(page.getKey())
                                                        .child("scrapnums").setValue(dataSnapshot.getChildrenCount());
                                            } catch (Exception e) {
                                                TLog.e("updatePageScrapCountToPage", e);
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * 스크랩을 한다
     *
     * @param me   유저 객체 (본인)
     * @param page 페이지 정보
     */
    public void setScrapPage(DiaryUserVo me, final PageVo page) {
        // Does nothing without a user or page keys. Steps are chained: the user-side record goes
        // through DBHelperUser, and only after it succeeds is the scrap_users entry written, and
        // only after that succeeds is the count recomputed.
        if (me == null
                || DiaryUtils.isEmpty(page.getDiaryId()) ||
                DiaryUtils.isEmpty(page.getKey())) {
            return;
        }
        DBHelperUser.getInstance()
                .setScrapPage(me, page, true, new OnCompletionCallback() {
                    @Override
                    public void onTaskSuccess(DatabaseReference ref) {
                        // The value is a server timestamp, which getScrapUsersList later uses for
                        // ordering.
                        scrapUsersRef.child(page.getDiaryId())
                                .child(page.getKey())
                                .child(me.getKey())
                                .setValue(ServerValue.TIMESTAMP
                                        , new OnCompletionCallback() {
                                            @Override
                                            public void onTaskSuccess(DatabaseReference ref) {
                                                updatePageScrapCountToPage(page);
                                            }
                                        });
                    }
                });
    }

    /**
     * 스크랩을 해제한다
     *
     * @param me   스크랩 해제 실행 유저
     * @param page 스크랩이 해제될 페이지 정보
     */
    public void setUnScrapPage(UserPreviewVo me, final PageVo page) {
        // Mirror of setScrapPage: the user side is cleared first with false, then the scrap_users
        // entry is removed, then scrapnums is recomputed.
        if (me == null
                || DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())) {
            return;
        }
        DBHelperUser.getInstance()
                .setScrapPage(me, page, false, new OnCompletionCallback() {
                    @Override
                    public void onTaskSuccess(DatabaseReference ref) {
                        scrapUsersRef.child(page.getDiaryId())
                                .child(page.getKey())
                                .child(me.getKey())
                                .removeValue(new OnCompletionCallback() {
                                    @Override
                                    public void onTaskSuccess(DatabaseReference ref) {
                                        updatePageScrapCountToPage(page);
                                    }
                                });
                    }
                });
    }

    /**
     * 해당 페이지의 좋아요 카운트를 변경한다.
     *
     * @param page      변경할 페이지 정보
     * @param likeCount 좋아요 카운트
     */
    public void setPageLikeNums(PageVo page, final long likeCount) {

        // Writes likenums only if the page node still exists, so a like change on a deleted page
        // does not recreate the page. The page keys are not checked before the read.
        pagesRef.child(page.getDiaryId())
                .child(page.getKey())
                .addListenerForSingleValueEvent(new TLDValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            dataSnapshot.getRef()
                                    .child("likenums")
                                    .setValue(likeCount);
                        }
                    }
                });
    }

    /**
     * 좋아요를 눌러준 유저 정보를 추가한다.
     *
     * @param userId 유저 고유 아이디
     * @param page   페이지 정보
     */
    public void setLikePage(final String userId, final PageVo page) {
        if (DiaryUtils.isEmpty(userId)|| DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())) {
            return;
        }
        // Reads the whole like list of the page so both presence and count come from one snapshot.
        likeUsersRef.child(page.getDiaryId())
                .child(page.getKey())
                .addListenerForSingleValueEvent(new TLDValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Only a user not yet in the list is added. With 3 existing likers and a
                        // new user, the timestamp is written and likenums becomes 3 + 1 = 4; a
                        // repeated like changes nothing.
                        if (!dataSnapshot.child(userId).exists()) {
                            dataSnapshot.getRef().child(userId).setValue(ServerValue.TIMESTAMP);
                            setPageLikeNums(page, dataSnapshot.getChildrenCount() + 1);
                        }
                    }
                });
    }

    /**
     * 해당 유저 정보 삭제
     *
     * @param userId 유저 고유 아이디
     * @param page   페이지 정보
     */
    public void setUnLikePage(final String userId, final PageVo page) {
        if (DiaryUtils.isEmpty(userId)|| DiaryUtils.isEmpty(page.getDiaryId())
                || DiaryUtils.isEmpty(page.getKey())) {
            return;
        }
        likeUsersRef.child(page.getDiaryId())
                .child(page.getKey())
                .addListenerForSingleValueEvent(new TLDValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Only a user present in the list is removed; with 3 likers including this
                        // user, likenums becomes 3 - 1 = 2.
                        if (dataSnapshot.child(userId).exists()) {
                            dataSnapshot.getRef().child(userId).removeValue();
                            setPageLikeNums(page, dataSnapshot.getChildrenCount() - 1);
                        }
                    }
                });
    }

    /**
     * 다이어리 목록에서 최근 페이지 가져오기
     *
     * @param diaryList 다이어리 목록
     * @param callback  Complex 콜백 객체
     */
    public void getPagesByDiaries(final List<DiaryPreviewVo> diaryList,
                                  final ComplexCallback<DiaryPreviewVo, UserPreviewVo> callback) {
        // For each diary, in list order, this registers the diary, looks up any writers the
        // callback does not yet know, and then requests one page. A null or empty list is reported
        // through invalidParams.
        if (DiaryUtils.isEmpty(diaryList)) {
            callback.invalidParams("diaryList");
            return;
        }
        for (final DiaryPreviewVo diaryBook : diaryList) {
            // to keep order, first callback result, then my request diary page
            callback.addDiary(diaryBook);
            // query writer first if not exist
            if (callback.getUser(diaryBook.getWriter()) == null) {
                // User previews come from the Firestore helper; the callback's user cache is
                // checked before each lookup.
                FirestoreUtils.getFSHelper()
                        .getUserPreview(diaryBook.getWriter(), new SingleItemCallback<UserPreviewVo>() {
                            @Override
                            public void getItem(UserPreviewVo item) {
                                callback.addUser(item);
                            }

                            @Override
                            public void onException(Exception e) {
                                // After the default handling, a lookup failure still adds an
                                // UnknownUser for that writer id, so the callback gets one user
                                // per lookup started.
                                super.onException(e);
                                getItem(new UnknownUser(diaryBook.getWriter()));
                            }
                        });
            }
            // Shared diaries also carry co-writers as keys of the writer map; each one is looked
            // up the same way.
            if (diaryBook instanceof DiarySharedVo) {
                for (String writerId : ((DiarySharedVo) diaryBook).getWriterMap().keySet()) {
                    // The main writer also appears in the writer map and was handled above, so it
                    // is skipped.
                    if (writerId.equals(diaryBook.getWriter())) {
                        // writer already processed
                        continue;
                    }
                    if (callback.getUser(writerId) == null) {
                        // query co-writer if not exist
                        FirestoreUtils.getFSHelper()
                                .getUserPreview(writerId, new SingleItemCallback<UserPreviewVo>() {
                                    @Override
                                    public void getItem(UserPreviewVo item) {
                                        callback.addUser(item);
                                    }

                                    @Override
                                    public void onException(Exception e) {
                                        super.onException(e);
                                        getItem(new UnknownUser(writerId));
                                    }
                                });
                    }
                }
            }
            // A stored last-page id allows a direct read; otherwise the newest page is found with
            // a query.
            if (!DiaryUtils.isEmpty(diaryBook.getLastPage())) {
                TLog.d("getPagesByDiaries", "use getLastUploadedPage()");
                // Only getItem is overridden, so when getPage rejects the ids or finds no usable
                // page, no addPage call happens for this diary.
                getPage(diaryBook, diaryBook.getLastPage(), new SingleItemCallback<PageVo>() {
                    @Override
                    public void getItem(PageVo item) {
                        callback.addPage(item);
                    }
                });
            } else {
                TLog.d("getPagesByDiaries", "query latest page");
                // Ordering by uploaded and keeping the last child returns the most recently
                // uploaded page; a diary with no pages produces no addPage call.
                pagesRef.child(diaryBook.getKey())
                        .orderByChild("uploaded")
                        .limitToLast(1)
                        .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot item : dataSnapshot.getChildren()) {
                                    PageVo page = DBUtils.parsePageVo(diaryBook, item);
                                    if (page != null) {
                                        callback.addPage(page);
                                    }
                                }
                            }
                        });
            }
        }
        // Runs as soon as the loop has started every request, before any of their results arrive,
        // and passes the number of diaries in the list.
        callback.setValue(diaryList.size());
    }
}
