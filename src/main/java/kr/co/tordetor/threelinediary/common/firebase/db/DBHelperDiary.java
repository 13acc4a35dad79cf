/*
 * Reads and writes diary records in the Firebase Realtime Database and keeps an in-memory map of
 * the diaries the current user is involved in. Lookups go through getDiary, which tries that map
 * first; getDiarySync then walks four roots in order (diary2, diaries, topic_diaries,
 * hidden_diaries), and each read of an involved diary refreshes the map. Most writes go through
 * updatePartialDiaryReal2, which changes the local object at once and then merges with the server
 * copy, or through updateWholeDiaryReal2. Subscription methods branch on format version 11: newer
 * diaries keep subscribers in a subscribes map inside the diary2 record, older ones in the
 * separate subscribe_users or topic_subscribe nodes. One lazily created instance is shared through
 * getInstance until release drops it.
 */
package kr.co.tordetor.threelinediary.common.firebase.db;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.TLDValueEventListener;
import kr.co.tordetor.threelinediary.common.callback.WrapSingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.subinstance.DbBaseHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.part.SubscribeVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.OwnDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.diaries.item.DiaryWrapperShell;

public class DBHelperDiary extends DbBaseHelper {
    private static DBHelperDiary mInstance;
    protected DBHelperDiary() {
    }
    /**
     * Synchronized so that concurrent first calls still create a single instance and a single
     * cache map.
     */
    static synchronized DBHelperDiary getInstance() {
        if (mInstance == null) {
            mInstance = new DBHelperDiary();
        }
        return mInstance;
    }
    /**
     * After this, the next getInstance builds a fresh helper whose cache map starts empty.
     */
    static void release() {
        mInstance = null;
    }

    /**
     * 캐시에서 다이어리를 지우고 서버에서 다시 불러와 캐시한다.
     */
    public void forceReloadDiary(String diar2y) {
        // The entry is removed first, so if the reloaded diary is no longer involved it stays out
        // of the cache. Only the diary2 root is queried here, not the full fallback chain of
        // getDiarySync, and the result itself is ignored because the point is the caching done in
        // getDiarySyncRef.
        mCachedMyDiaryMap.remove(diar2y);
        getDiarySyncRef(diary2Ref, diar2y, new SingleItemCallback<DiaryBookVo>() {
            @Override
            public void getItem(DiaryBookVo diaryBookVo) {
                // do nothing. - Data List 가 Cache 되었다는 것만 알면 된다.
            }
        });
    }

    /**
     * Keyed by diary key. Entries only enter through addMyDiary or updateMyDiary, both of which
     * require isInvolved() to be true at that moment.
     */
    final private HashMap<String, DiaryBookVo> mCachedMyDiaryMap = new HashMap<>();
    void removeMyDiary(DiaryBookVo diaryBookVo) {
        if (diaryBookVo == null) {
            return;
        }
        mCachedMyDiaryMap.remove(diaryBookVo.getKey());
    }
    /**
     * Unlike updateMyDiary, a non-involved diary is simply skipped here, so an existing entry
     * under the same key is left in place.
     */
    private void addMyDiary(DiaryBookVo diaryBookVo) {
        if (diaryBookVo == null) {
            return;
        }
        if (!diaryBookVo.isInvolved()) {
            return;
        }
        mCachedMyDiaryMap.put(diaryBookVo.getKey(), diaryBookVo);
    }
    protected void updateMyDiary(DiaryBookVo diaryBookVo) {
        if (diaryBookVo == null) {
            return;
        }
        if (!diaryBookVo.isInvolved()) {
            removeMyDiary(diaryBookVo);
            return;
        }
        mCachedMyDiaryMap.put(diaryBookVo.getKey(), diaryBookVo);
    }
    public void clearMyDiariesList() {
        mCachedMyDiaryMap.clear();
    }

    /**
     * Returns null when the diary is not cached, which is the signal getDiary uses to go to the
     * server.
     */
    public DiaryBookVo getCachedDiary(String diaryId) {
        return mCachedMyDiaryMap.get(diaryId);
    }
    /**
     * Returns a new list, but its elements are the cached objects themselves, so changing one
     * changes the cache. A diary is dropped if either flag excludes it; for example a locked
     * shared diary with (true, false) passes the lock check and is then skipped by the shared
     * check.
     */
    public List<DiaryBookVo> getCachedMyDiaryList(boolean isIncludeLock, boolean isIncludeShared) {
        List<DiaryBookVo> resultList = new ArrayList<>();
        for (DiaryBookVo diaryBookVo : mCachedMyDiaryMap.values()) {
            if (diaryBookVo.isLock() && !isIncludeLock) {
                continue;
            }
            if (diaryBookVo.isSharedDiary() && !isIncludeShared) {
                continue;
            }
            resultList.add(diaryBookVo);
        }
        return resultList;
    }

    public void exitSharedDiary(DiaryUserVo userVo, DiarySharedVo diaryVo) {
        // exit runs before the write, so the writerMap sent to the server is the one after the
        // exit. Nothing is written or reported to the user helper when userVo is null or exit
        // returns false.
        if (userVo != null && diaryVo.exit(userVo.getKey())) {
            updatePartialDiaryReal2(diaryVo, new FBHashMap().put("writerMap", diaryVo.getWriterMap()));
            DBUtils.getUserHelper().onExitDiary(userVo, diaryVo);
        }
    }

    /**
     * push() only builds a new chronologically ordered key on the client; nothing is written under
     * it.
     */
    public String generateNewDiaryId() {
        return diary2Ref.push().getKey();
    }

    public void createDiary(DiaryUserVo user, DiaryBookVo diary) {
        // Format 11 makes the subscription methods use the in-record subscribes map for this
        // diary. The "uploaded" field is filled in by the server's clock, and updateChildren
        // merges into whatever is already at the key.
        diary.setFormatVer(11);
        FBHashMap hashMap = diary.toMap()
                .put("uploaded", ServerValue.TIMESTAMP);
        diary2Ref.child(diary.getKey()).updateChildren(hashMap);
        // The server write is not awaited; the diary is cached (if involved) and the user helper
        // notified right away.
        addMyDiary(diary);
        DBUtils.getUserHelper().onCreateDiary(user, diary);
    }
    public void updateDiary(DiaryUserVo user, DiaryBookVo diary) {
        diary.setFormatVer(11);
        updateWholeDiaryReal2(diary);
        DBUtils.getUserHelper().onUpdateDiary(user, diary);
    }
    /** 줄바꿈 정보만 부분 업데이트 한다. **/
    public void updateDiaryContentExplicitNewLine(DiaryBookVo diaryBookVo) {
        updatePartialDiaryReal2(diaryBookVo, diaryBookVo.buildLineFeedMap());
    }
    public void addPage(DiaryBookVo diaryBookVo, PageVo lastedPageVo) {
        FBHashMap fbHashMap = new FBHashMap();
        // The new page number comes from the local copy, for example pageNum 4 becomes 5. lastUdt
        // uses the client-side ServerTime value rather than a server timestamp.
        fbHashMap.put("pageNum", (diaryBookVo.getPageNum() + 1L))
                .put("lastPage", lastedPageVo.getKey())
                .put("lastUdt", ServerTime.currentTimeMillis());
        updatePartialDiaryReal2(diaryBookVo, fbHashMap);
    }





    // ---------- Firebase Real Handler. START ---------- //

    public void getDiaryList(List<OwnDiaryItem> diaries, SingleItemCallback<List<DiaryBookVo>> callback) {
        // Returning early matters because the counting callback below only fires when a response
        // arrives, so with zero diaries the caller would never be answered.
        if (DiaryUtils.isEmpty(diaries)) {
            callback.getItem(new ArrayList<>());
            return;
        }

        // One callback instance is shared by every request and counts both found and missing
        // results. For 3 diaries where 2 are found and 1 is not, the caller gets a list of 2 after
        // the third answer. The list follows arrival order, not input order.
        SingleItemCallback<DiaryBookVo> diaryCallback = new SingleItemCallback<DiaryBookVo>() {
            final List<DiaryBookVo> diaryList = new ArrayList<>();
            final List<String> notExistList = new ArrayList<>();
            @Override
            public void getItem(DiaryBookVo item) {
                diaryList.add(item);
                if (diaries.size() == diaryList.size() + notExistList.size()) {
                    callback.getItem(diaryList);
                }
            }
            @Override
            public void invalidResult(String why) {
                notExistList.add(why);
                if (diaries.size() == diaryList.size() + notExistList.size()) {
                    callback.getItem(diaryList);
                }
            }
        };
        for (OwnDiaryItem item : diaries) {
            // This overload calls getDiarySync directly, so every diary is fetched from the server
            // even if it is already cached.
            getDiary(new DiaryWrapperShell(item), diaryCallback);
        }
    }

    public void getDiary(Diary diary, SingleItemCallback<DiaryBookVo> callback) {
        getDiarySync(diary.getKey(), callback);
    }
    /**
     * Cache first; a hit answers synchronously, before this method returns.
     */
    public void getDiary(String diaryId, SingleItemCallback<DiaryBookVo> callback) {
        DiaryBookVo diaryBookVo = getCachedDiary(diaryId);
        if (diaryBookVo != null) {
            callback.getItem(diaryBookVo);
            return;
        }
        getDiarySync(diaryId, callback);
    }

    /** diary2, diaries, topic_diaries, hidden_diaries 순서로 다이어리를 찾는다. **/
    public void getDiarySync(String diaryId, SingleItemCallback<DiaryBookVo> callback) {
        // Each level overrides only invalidResult, so a not-found answer moves on to the next root
        // while a found diary goes through the wrapper to the caller. The last root reports
        // straight to the caller's callback, so its invalidResult carries the diaryId.
        getDiarySyncRef(diary2Ref, diaryId, new WrapSingleItemCallback<DiaryBookVo>(callback) {
            @Override
            public void invalidResult(String why) {
                getDiarySyncRef(diariesRef, diaryId, new WrapSingleItemCallback<DiaryBookVo>(callback) {
                    @Override
                    public void invalidResult(String why) {
                        getDiarySyncRef(topicDiariesRef, diaryId, new WrapSingleItemCallback<DiaryBookVo>(callback) {
                            @Override
                            public void invalidResult(String why) {
                                getDiarySyncRef(hiddenDiariesRef, diaryId, callback);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * These are field initializers, so they run after the DbBaseHelper constructor and rely on
     * mDbRootRef being set by then.
     */
    final protected DatabaseReference diary2Ref = mDbRootRef.child("diary2");
    final protected DatabaseReference diariesRef = mDbRootRef.child("diaries");
    final protected DatabaseReference hiddenDiariesRef = mDbRootRef.child("hidden_diaries");
    final protected DatabaseReference topicDiariesRef = mDbRootRef.child("topic_diaries");
    final protected DatabaseReference subscribeUsersRef = mDbRootRef.child("subscribe_users");
    final protected DatabaseReference topicSubscribeRef = mDbRootRef.child("topic_subscribe");
    /**
     * An empty id is rejected with invalidParams and no query is made. A snapshot that does not
     * parse to a diary reports invalidResult with the diaryId as the reason, which getDiaryList
     * collects.
     */
    private void getDiarySyncRef(DatabaseReference ref, final String diaryId, SingleItemCallback<DiaryBookVo> callback) {
        if (DiaryUtils.isEmpty(diaryId)) {
            callback.invalidParams("diaryId");
            return;
        }

        ref.child(diaryId).addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final DiaryBookVo diaryBookVo = DBUtils.parseDiaryBookVo(dataSnapshot);
                if (diaryBookVo == null) {
                    callback.invalidResult(diaryId);
                } else {
                    // Only involved diaries are cached; a non-involved diary is still returned to
                    // the caller but is neither added to nor removed from the cache.
                    if (diaryBookVo.isInvolved()) {
                        // When the parsed diary has tags but the server record has no tags child,
                        // the tags are written back to the same record.
                        if (!DiaryUtils.isEmpty(diaryBookVo.getTags()) &&
                                !dataSnapshot.child("tags").exists()) {
                            ref.child(diaryId).child("tags").setValue(diaryBookVo.getTags());
                        }
                        updateMyDiary(diaryBookVo);
                    }
                    callback.getItem(diaryBookVo);
                }
            }
        });
    }

    public void setDiaryLockDownloadImage(DiaryBookVo diaryVo, boolean isLockImageDown) {
        // Settings of diaries that are not the user's own are silently ignored.
        if (!diaryVo.isMine()) {
            return;
        }
        updatePartialDiaryReal2(diaryVo, new FBHashMap()
                .put("lockDownloadImage", isLockImageDown));
    }
    public void setDiaryLockFeedback(DiaryBookVo diaryVo, boolean isLockFeedback) {
        if (!diaryVo.isMine()) {
            return;
        }
        updatePartialDiaryReal2(diaryVo, new FBHashMap()
                .put("lockFeedback", isLockFeedback));
    }

    public void getSubscribeUsersList(DiaryBookVo diaryVo, MultipleItemCallback<String> callback) {
        // Format 11 and later answer synchronously from the in-memory subscribes map, calling size
        // after all items. Older type 3 diaries query topic_subscribe, and all others read the
        // keys under subscribe_users/<diaryKey>.
        if (diaryVo.getFormatVer() >= 11) {
            HashMap<String, Long> subscribes = diaryVo.getSubscribes();
            for (String owner : subscribes.keySet()) {
                callback.addItem(owner);
            }
            callback.size(subscribes.size());
        } else {
            if (3 == diaryVo.getDiaryType()) {
                getTopicSubscribeUsersList((DiarySharedVo) diaryVo, callback);
            } else {
                subscribeUsersRef.child(diaryVo.getKey()).orderByValue()
                        .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    final String userId = snapshot.getKey();
                                    if (userId == null) {
                                        continue;
                                    }
                                    callback.addItem(userId);
                                }
                                // The reported size is the raw child count, taken after the items
                                // have been delivered.
                                callback.size(dataSnapshot.getChildrenCount());
                            }
                        });
            }
        }
    }
    private void getTopicSubscribeUsersList(DiarySharedVo exchangediary, MultipleItemCallback<String> callback) {
        getTopicSubscribeList(exchangediary, new MultipleItemCallback<SubscribeVo>() {
            @Override
            public void addItem(SubscribeVo item) {
                callback.addItem(item.getUserId());
            }
            @Override
            public void size(long size) {
                callback.size(size);
            }
        });
    }
    private void getTopicSubscribeList(Diary topicDiary, MultipleItemCallback<SubscribeVo> callback) {
        // Every topic_subscribe entry whose diaryId child equals this key is read. Entries that
        // fail to parse are skipped, but size still reports the full child count.
        topicSubscribeRef.orderByChild("diaryId").equalTo(topicDiary.getKey())
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            final SubscribeVo subscribeVo = DBUtils.getClassValue(snapshot, SubscribeVo.class);
                            if (subscribeVo == null) {
                                continue;
                            }
                            callback.addItem(subscribeVo);
                        }
                        callback.size(dataSnapshot.getChildrenCount());
                    }
                });
    }

    public void setSubscribeDiary(DiaryUserVo user, DiaryBookVo diaryVo, SingleItemCallback<Long> callback) {
        if (user == null) {
            callback.invalidParams("user");
            return;
        }
        // The user-side flag is written first; the diary side is changed only after that write
        // succeeds.
        DBHelperUser.getInstance().setSubscribeDiary(user, diaryVo.getKey(), true, new OnCompletionCallback() {
            @Override
            public void onTaskSuccess(DatabaseReference dataRef) {
                if (diaryVo.getFormatVer() >= 11) {
                    // The local map entry uses the client time while the server stores its own
                    // timestamp. A repeat subscribe overwrites the same key, so the count stays
                    // the same. The callback gets the new count before the server write is issued.
                    diaryVo.getSubscribes().put(user.getKey(), ServerTime.currentTimeMillis());
                    diaryVo.setSubscribesnum(diaryVo.getSubscribes().size());
                    callback.getItem(diaryVo.getSubscribesnum());
                    // 구독 설정은 즉시 반영한다.
                    diary2Ref.child(diaryVo.getKey()).child("subscribes").child(user.getKey()).setValue(ServerValue.TIMESTAMP);
                } else {
                    if (3 == diaryVo.getDiaryType()) {
                        setSubscribeTopicDiary(user.getKey(), diaryVo, true, callback);
                    } else {
                        // The legacy count is adjusted by one from the local value.
                        diaryVo.setSubscribesnum(diaryVo.getSubscribesnum() + 1);

                        callback.getItem(diaryVo.getSubscribesnum());
                        subscribeUsersRef.child(diaryVo.getKey()).child(user.getKey()).setValue(ServerValue.TIMESTAMP);
                    }
                }
            }
        });
    }
    public void setUnSubscribeDiary(UserPreviewVo userPreviewVo, DiaryBookVo diaryVo, SingleItemCallback<Long> callback) {
        if (userPreviewVo == null) {
            // A null user is reported through onException here, not invalidParams as in
            // setSubscribeDiary.
            callback.onException(new Exception("Invalid(or null) userId."));
            return;
        }
        DBHelperUser.getInstance().setSubscribeDiary(userPreviewVo, diaryVo.getKey(), false, new OnCompletionCallback() {
            @Override
            public void onTaskSuccess(DatabaseReference dataRef) {
                if (diaryVo.getFormatVer() >= 11) {
                    // Removing an absent key leaves the map unchanged, so the count is simply
                    // recomputed from its size.
                    diaryVo.getSubscribes().remove(userPreviewVo.getKey());
                    diaryVo.setSubscribesnum(diaryVo.getSubscribes().size());

                    callback.getItem(diaryVo.getSubscribesnum());
                    diary2Ref.child(diaryVo.getKey()).child("subscribes").child(userPreviewVo.getKey()).removeValue();
                } else {
                    if (3 == diaryVo.getDiaryType()) {
                        setSubscribeTopicDiary(userPreviewVo.getKey(), diaryVo, false, callback);
                    } else {
                        diaryVo.setSubscribesnum(diaryVo.getSubscribesnum() - 1);

                        callback.getItem(diaryVo.getSubscribesnum());
                        subscribeUsersRef.child(diaryVo.getKey()).child(userPreviewVo.getKey()).removeValue();
                    }
                }
            }
        });
    }
    /**
     * The full subscriber list for the topic is read first, then the entry is added or removed.
     * For example, with 5 entries and the user absent, subscribing pushes a new entry and reports
     * 6; unsubscribing an absent user changes nothing and reports 5.
     */
    public void setSubscribeTopicDiary(final String userId, final Diary topicDiary, final boolean isSet, final SingleItemCallback<Long> callback) {
        if (DiaryUtils.isEmpty(userId)) {
            callback.invalidParams("userId");
            return;
        }
        getTopicSubscribeList(topicDiary, new MultipleItemCallback<SubscribeVo>() {
            // The key of the user's entry, or null while the user is absent.
            String subscribeKey;
            @Override
            public void addItem(SubscribeVo item) {
                if (userId.equals(item.getUserId())) {
                    subscribeKey = item.getKey();
                }
            }
            @Override
            public void size(long size) {
                if (isSet) {
                    if (subscribeKey == null) {
                        ++size;
                        final SubscribeVo subscribeVo = new SubscribeVo(userId, topicDiary.getKey());
                        topicSubscribeRef.push().setValue(subscribeVo.toMap());
                    }
                } else {
                    if (subscribeKey != null) {
                        --size;
                        topicSubscribeRef.child(subscribeKey).removeValue();
                    }
                }
                callback.getItem(size);
            }
        });
    }
    /** 존재하지 않는 다이어리 구독관련 orphan data 청소 작업. **/
    public void applyNotExistSubscribesDiary(final DiaryUserVo userVo, String notExistId) {
        if (userVo == null || DiaryUtils.isEmpty(notExistId)) {
            return;
        }
        // Only the user-side subscription flag is cleared, with no completion callback and no
        // write to any diary record.
        DBHelperUser.getInstance().setSubscribeDiary(userVo, notExistId, false, null);
    }

    public void updatePageCount(DiaryBookVo diaryVo, long newPageCount) {
        // Sets the absolute count, unlike addPage which adds one to the local value.
        updatePartialDiaryReal2(diaryVo, new FBHashMap().put("pageNum", newPageCount));
    }

    public void updateSharedDiaryWriterStatus(DiarySharedVo diaryVo, FBHashMap fbHashMap) {
        // The server write is issued first, then each writer's state is copied into the local
        // writerMap as an int read from the same map.
        diary2Ref.child(diaryVo.getKey()).child("writerMap").updateChildren(fbHashMap);
        for (String writer : fbHashMap.keySet()) {
            diaryVo.getWriterMap().put(writer, fbHashMap.getInt(writer));
        }
    }

    /**
     * exchange topic diary 참여 요청 메소드
     * @return 승인대기 플래그
     */
    public boolean requestJoinDiaryShared(DiarySharedVo topicDiaryVo, DiaryUserVo userVo) {
        final FBHashMap fbHashMap = new FBHashMap();

        final boolean isJoin;
        if (topicDiaryVo.isAcceptAddAuto()) {
            fbHashMap.put(userVo.getKey(), DiarySharedVo.WriterState.STATE_ACTIVE);
            isJoin = false;
        } else {
            fbHashMap.put(userVo.getKey(), DiarySharedVo.WriterState.STATE_WAITING);
            isJoin = true;
        }

        DBUtils.getDiaryHelper().updateSharedDiaryWriterStatus(topicDiaryVo, fbHashMap);
        userVo.updateDiary(topicDiaryVo);
        DBUtils.getUserHelper().updateUserOwnDiary(userVo, topicDiaryVo);

        return isJoin;
    }

    public void setSharedDiaryOpenRequest(DiarySharedVo diaryVo, Boolean openRequestBoolean) {
        updatePartialDiaryReal2(diaryVo, new FBHashMap().put("openRequest", openRequestBoolean));
    }
    public void setSharedDiaryAcceptAuto(DiarySharedVo diaryVo, Boolean acceptAutoBoolean) {
        updatePartialDiaryReal2(diaryVo, new FBHashMap().put("acceptAddAuto", acceptAutoBoolean));
    }
    public void setSharedDiaryOpenRequestAcceptAuto(DiarySharedVo diaryVo, Boolean openRequestBoolean, Boolean acceptAutoBoolean) {
        // Both flags go out in one partial update, so they are written to the server together.
        updatePartialDiaryReal2(diaryVo, new FBHashMap().put("openRequest", openRequestBoolean).put("acceptAddAuto", acceptAutoBoolean));
    }
    public void setSharedDiaryPageOrder(DiarySharedVo diaryVo, int pageOrder) {
        updatePartialDiaryReal2(diaryVo, new FBHashMap().put("pageOrder", pageOrder));
    }

    /** 승인된 작성자들을 구독 목록에서 제거한다. **/
    public void applyAcceptWritersDiaryShared(DiarySharedVo diaryVo, Set<String> writers) {
        // A null or empty set returns before anything is written.
        if (DiaryUtils.isEmpty(writers)) {
            return;
        }
        FBHashMap fbHashMap = new FBHashMap();
        for (String writer : writers) {
            diaryVo.getSubscribes().remove(writer);
            // Null values make updateChildren delete these keys in one multi-path write, while the
            // same writers are removed from the local subscribes map.
            fbHashMap.putNull(writer);
        }
        TLog.d(0, "applyAcceptWritersDiaryShared", new Object[]{fbHashMap});
        diary2Ref.child(diaryVo.getKey()).child("subscribes").updateChildren(fbHashMap);
    }

    /**
     * 다이어리 전체 데이터를 업데이트 하는 함수이다.
     */
    void updateWholeDiaryReal2(final DiaryBookVo diaryVo) {
        // updateChildren merges, so server fields missing from toMap() are kept. The cache is then
        // refreshed, or the entry dropped if the diary is no longer involved.
        diary2Ref.child(diaryVo.getKey()).updateChildren(diaryVo.toMap());
        updateMyDiary(diaryVo);
    }

    void updatePartialDiaryReal2(final DiaryBookVo diary, final FBHashMap data) {
        // The local object changes at once, before the server answers, so callers see the new
        // value immediately.
        diary.update(data); // 로컬의 데이터도 먼저 업데이트 해둔다.
        getDiaryReference(diary).addListenerForSingleValueEvent(new TLDValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final DiaryBookVo serverDiary = DBUtils.parseDiaryBookVo(dataSnapshot);
                // The write happens only when the server copy parses to a diary. The change is
                // then applied to the server copy and that merged copy is copied back, so fields
                // another writer changed are picked up; for example a local pageNum of 4 becomes
                // the server's 6 when pageNum is part of toMap(). Otherwise nothing is written and
                // the diary leaves the cache, though the local object keeps the change.
                if (serverDiary != null) {
                    dataSnapshot.getRef().updateChildren(data);
                    serverDiary.update(data); // 서버의 최신 데이터를 기반으로 데이터를 업데이트 한다.
                    diary.update(serverDiary.toMap());
                    updateMyDiary(diary);
                } else {
                    removeMyDiary(diary);
                }
            }
        });
    }

    public void applyDiaryAccused(DiaryBookVo diary, boolean accused) {
        // The local flag is set here and again by diary.update inside updatePartialDiaryReal2.
        diary.setAccused(accused);
        FBHashMap fbHashMap = new FBHashMap();
        fbHashMap.put("accused", accused);
        updatePartialDiaryReal2(diary, fbHashMap);
    }

    public void updateExchangeTopicDiaryIntroduce(final DiarySharedVo exchangeVo) {
        final FBHashMap fbHashMap = new FBHashMap();
        fbHashMap.put("introduce", exchangeVo.getIntroduce().toMap());
        updatePartialDiaryReal2(exchangeVo, fbHashMap);
        // diary.update has already run synchronously inside updatePartialDiaryReal2, so this
        // caches the new introduce right away instead of waiting for the server read.
        updateMyDiary(exchangeVo);
    }

    // ---------- Firebase Real Handler. END ---------- //
}
