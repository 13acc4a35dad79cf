package kr.co.tordetor.threelinediary.common.firebase.firestore;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.DatabaseCallback;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.WrapMultipleItemCallback;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.AdBannerItem;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.adbanner.SlideBannerGroup;
import kr.co.tordetor.threelinediary.common.vo.adbanner.template.BannerReferenceGroup;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.eventlist.EventListItem;
import kr.co.tordetor.threelinediary.common.vo.part.DiaryTagVo;
import kr.co.tordetor.threelinediary.common.vo.part.TopicTagVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

/**
 * Lazily created singleton over the Firestore collections the server keeps: users, diaries
 * (single and shared previews), tags, pickedTags, purposeOfUse, adBanners, bannerReferences,
 * popularity and eventLists (each event with a diaries subcollection). Lists filtered by language
 * use the documents' langCode field. Multiple results arrive as addItem calls and then size.
 */
public class FirestoreHelper {
    private static final String COLLECTION_USERS = "users";
    private static final String COLLECTION_DIARIES = "diaries";
    private static final String COLLECTION_TAGS = "tags";
    private static final String COLLECTION_PICKED_TAGS = "pickedTags";
    private static final String COLLECTION_PURPOSE_OF_USE = "purposeOfUse";
    private static final String COLLECTION_AD_BANNERS = "adBanners";
    private static final String COLLECTION_BANNER_REFERENCES = "bannerReferences";
    private static final String COLLECTION_POPULARITY = "popularity";
    private static final String COLLECTION_EVENT_LISTS = "eventLists";

    private static final String KEY_LANG_CODE = "langCode";
    private static final String KEY_DIARY_TYPE = "diaryType";
    private static final String KEY_SEQ = "seq";

    private static FirestoreHelper mInstance;

    private final FirebaseFirestore mDb = FirebaseFirestore.getInstance();

    private FirestoreHelper() {
    }

    public static FirestoreHelper getInstance() {
        if (mInstance == null)
            mInstance = new FirestoreHelper();
        return mInstance;
    }

    /**
     * A missing user, or one without a pen name, is reported as invalidResult with the id.
     */
    public void getUserPreview(String userId, SingleItemCallback<UserPreviewVo> callback) {
        if (DiaryUtils.isEmpty(userId)) {
            callback.invalidParams("userId");
            return;
        }

        mDb.collection(COLLECTION_USERS).document(userId).get()
                .addOnSuccessListener(snapshot -> {
                    final UserPreviewVo user = FirestoreUtils.parseUserPreviewVo(snapshot);
                    if (user == null) {
                        callback.invalidResult(userId);
                    } else {
                        callback.getItem(user);
                    }
                })
                .addOnFailureListener(callback::onException);
    }

    public void checkUserByEmail(String email, SingleItemCallback<String> callback) {
        findUserId(UserPreviewVo.DB_KEY_EMAIL, email, callback);
    }

    public void checkUserByPenname(String penName, SingleItemCallback<String> callback) {
        findUserId(UserPreviewVo.DB_KEY_PEN_NAME, penName, callback);
    }

    /**
     * Gives the id of the user whose field holds the value; no such user is a NoItemException.
     */
    private void findUserId(String field, String value, SingleItemCallback<String> callback) {
        mDb.collection(COLLECTION_USERS).whereEqualTo(field, value).limit(1).get()
                .addOnSuccessListener(snapshot -> {
                    if (snapshot.isEmpty()) {
                        callback.invalidResult(value);
                    } else {
                        callback.getItem(snapshot.getDocuments().get(0).getId());
                    }
                })
                .addOnFailureListener(callback::onException);
    }

    /**
     * Every tag of the language, most used first.
     */
    public void getAllTagList(String lang, SingleItemCallback<List<TopicTagVo>> callback) {
        queryTags(mDb.collection(COLLECTION_TAGS).whereEqualTo(KEY_LANG_CODE, lang)
                .orderBy(TopicTagVo.DB_KEY_SCORE, Query.Direction.DESCENDING), lang, callback);
    }

    /**
     * The editors' picks of the language, in their seq order.
     */
    public void getPickedTagList(String lang, SingleItemCallback<List<TopicTagVo>> callback) {
        queryTags(mDb.collection(COLLECTION_PICKED_TAGS).whereEqualTo(KEY_LANG_CODE, lang).orderBy(KEY_SEQ), lang, callback);
    }

    private void queryTags(Query query, String lang, SingleItemCallback<List<TopicTagVo>> callback) {
        query.get()
                .addOnSuccessListener(snapshot -> {
                    final List<TopicTagVo> list = new ArrayList<>();
                    for (DocumentSnapshot doc : snapshot) {
                        final TopicTagVo tag = doc.toObject(TopicTagVo.class);
                        tag.setKey(doc.getId());
                        // langCode is excluded from mapping, so it is set from the query.
                        tag.setLangCode(lang);
                        list.add(tag);
                    }
                    callback.getItem(list);
                })
                .addOnFailureListener(callback::onException);
    }

    /**
     * Sorted by DiaryTagVo's own order.
     */
    public void getPurposeOfUseList(String lang, MultipleItemCallback<DiaryTagVo> callback) {
        mDb.collection(COLLECTION_PURPOSE_OF_USE).whereEqualTo(KEY_LANG_CODE, lang).get()
                .addOnSuccessListener(snapshot -> {
                    final List<DiaryTagVo> list = new ArrayList<>();
                    for (DocumentSnapshot doc : snapshot) {
                        list.add(doc.toObject(DiaryTagVo.class));
                    }
                    Collections.sort(list);
                    deliver(list, callback);
                })
                .addOnFailureListener(callback::onException);
    }

    /**
     * Unlocked groups of diary banner templates.
     */
    public void getBannerReference(String langcode, MultipleItemCallback<BannerReferenceGroup> callback) {
        mDb.collection(COLLECTION_BANNER_REFERENCES).whereEqualTo(KEY_LANG_CODE, langcode)
                .whereArrayContains(BannerReferenceGroup.DB_KEY_TYPE, BannerReferenceGroup.TYPE_REF_DIARY_BANNER).get()
                .addOnSuccessListener(snapshot -> {
                    final List<BannerReferenceGroup> list = new ArrayList<>();
                    for (DocumentSnapshot doc : snapshot) {
                        final BannerReferenceGroup group = doc.toObject(BannerReferenceGroup.class);
                        group.setKey(doc.getId());
                        if (!group.isLock()) {
                            list.add(group);
                        }
                    }
                    deliver(list, callback);
                })
                .addOnFailureListener(callback::onException);
    }

    /**
     * Popular postings of one type ("normal" or "shared") whose diary is in the language, newest
     * first. Ranks count the usable postings from 1.
     */
    public void getPopularity(String langcode, String type, MultipleItemCallback<PopularDiaryItem> callback) {
        mDb.collection(COLLECTION_POPULARITY)
                .whereEqualTo(PopularDiaryItem.DB_KEY_DIARY + "." + KEY_LANG_CODE, langcode)
                .whereArrayContains(PopularDiaryItem.DB_KEY_TYPE, type)
                .orderBy(PopularDiaryItem.DB_KEY_UPDATE_DATE, Query.Direction.DESCENDING).get()
                .addOnSuccessListener(snapshot -> {
                    final List<PopularDiaryItem> list = new ArrayList<>();
                    for (DocumentSnapshot doc : snapshot) {
                        final PopularDiaryItem item = FirestoreUtils.parsePopularDiaryItem(list.size() + 1, doc);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                    deliver(list, callback);
                })
                .addOnFailureListener(callback::onException);
    }

    public void getSharedDiaryAdBanner(String langcode, MultipleItemCallback<AdBannerItem> callback) {
        queryAdBanners(langcode, AdBannerItem.TYPE_BANNER_TOPIC_AD, callback, list -> deliver(list, callback));
    }

    public void getSingleDiarySlideBanner(String langcode, WrapMultipleItemCallback<Diary> callback) {
        querySlideBanner(langcode, AdBannerItem.TYPE_BANNER_PEOPLE_SLIDE, callback);
    }

    public void getSharedDiarySlideBanner(String langcode, WrapMultipleItemCallback<Diary> callback) {
        querySlideBanner(langcode, AdBannerItem.TYPE_BANNER_TOPIC_SLIDE, callback);
    }

    /**
     * The showing banners come as one SlideBannerGroup (none when there are none), then size gives
     * their count. addItem and size are called one by one because a wrapping callback hands
     * addList straight to its parent.
     */
    private void querySlideBanner(String langcode, String type, MultipleItemCallback<Diary> callback) {
        queryAdBanners(langcode, type, callback, list -> {
            if (!list.isEmpty()) {
                callback.addItem(new SlideBannerGroup(list));
            }
            callback.size(list.size());
        });
    }

    /**
     * Banners of one type in seq order, keeping only those showing now.
     */
    private void queryAdBanners(String langcode, String type, DatabaseCallback callback, SimpleObjectCallback<List<AdBannerItem>> result) {
        mDb.collection(COLLECTION_AD_BANNERS).whereEqualTo(KEY_LANG_CODE, langcode)
                .whereArrayContains(AdBannerItem.DB_KEY_TYPE, type).orderBy(KEY_SEQ).get()
                .addOnSuccessListener(snapshot -> {
                    final List<AdBannerItem> list = new ArrayList<>();
                    for (DocumentSnapshot doc : snapshot) {
                        final AdBannerItem banner = doc.toObject(AdBannerItem.class);
                        banner.setKey(doc.getId());
                        if (banner.isShowing()) {
                            list.add(banner);
                        }
                    }
                    result.getObject(list);
                })
                .addOnFailureListener(callback::onException);
    }

    public void querySingleDiary(String langcode, long lastUpdated, MultipleItemCallback<Diary> callback) {
        queryDiaries(mDb.collection(COLLECTION_DIARIES).whereEqualTo(KEY_DIARY_TYPE, 0), langcode, lastUpdated, callback);
    }

    public void querySharedDiary(String langcode, long lastUpdated, MultipleItemCallback<Diary> callback) {
        queryDiaries(mDb.collection(COLLECTION_DIARIES).whereIn(KEY_DIARY_TYPE, Arrays.asList(2, 3, 4)), langcode, lastUpdated, callback);
    }

    /**
     * One page of diaries older than lastUpdated (Long.MAX_VALUE for the first page), newest
     * lastUdt first. addList gets the unlocked ones and, as the next cursor, the lastUdt of the
     * page's last document (lastUpdated again for an empty page). An empty langcode stands for
     * all languages.
     */
    private void queryDiaries(Query query, String langcode, long lastUpdated, MultipleItemCallback<Diary> callback) {
        if (!DiaryUtils.isEmpty(langcode)) {
            query = query.whereEqualTo(KEY_LANG_CODE, langcode);
        }

        query.orderBy(DiaryPreviewVo.DB_KEY_LAST_UPDATE, Query.Direction.DESCENDING)
                .startAfter(lastUpdated)
                .limit(FBCommon.Condition.X_DIARIES_QUERY_UNIT_ORDER_BY_UPDATED).get()
                .addOnSuccessListener(snapshot -> {
                    final List<Diary> list = new ArrayList<>(parseOpenDiaries(snapshot));
                    final long cursor = snapshot.isEmpty() ? lastUpdated
                            : DiaryUtils.parseLong(snapshot.getDocuments().get(snapshot.size() - 1).get(DiaryPreviewVo.DB_KEY_LAST_UPDATE));
                    callback.addList(list, cursor);
                })
                .addOnFailureListener(callback::onException);
    }

    /**
     * A missing or untitled diary is reported as invalidResult with the id.
     */
    public void getSingleDiary(String diaryId, SingleItemCallback<DiaryPreviewVo> callback) {
        mDb.collection(COLLECTION_DIARIES).document(diaryId).get()
                .addOnSuccessListener(snapshot -> {
                    final DiaryPreviewVo diary = FirestoreUtils.parseDiaryPreviewVo(snapshot);
                    if (diary == null) {
                        callback.invalidResult(diaryId);
                    } else {
                        callback.getItem(diary);
                    }
                })
                .addOnFailureListener(callback::onException);
    }

    /**
     * Single and shared previews share one collection; callers check the diary type.
     */
    public void getSharedDiary(String diaryId, SingleItemCallback<DiaryPreviewVo> callback) {
        getSingleDiary(diaryId, callback);
    }

    /**
     * The event document's id is the event type; a missing one is reported as invalidResult.
     */
    public void getEventListItem(String eventType, SingleItemCallback<EventListItem> callback) {
        mDb.collection(COLLECTION_EVENT_LISTS).document(eventType).get()
                .addOnSuccessListener(snapshot -> {
                    final EventListItem item = snapshot.toObject(EventListItem.class);
                    if (item == null) {
                        callback.invalidResult(eventType);
                    } else {
                        item.setKey(snapshot.getId());
                        callback.getItem(item);
                    }
                })
                .addOnFailureListener(callback::onException);
    }

    /**
     * The unlocked diaries of the event's diaries subcollection, newest lastUdt first.
     */
    public void getEventListDiaries(EventListItem item, MultipleItemCallback<DiaryPreviewVo> callback) {
        mDb.collection(COLLECTION_EVENT_LISTS).document(item.getKey()).collection(COLLECTION_DIARIES)
                .orderBy(DiaryPreviewVo.DB_KEY_LAST_UPDATE, Query.Direction.DESCENDING).get()
                .addOnSuccessListener(snapshot -> deliver(parseOpenDiaries(snapshot), callback))
                .addOnFailureListener(callback::onException);
    }

    private static List<DiaryPreviewVo> parseOpenDiaries(QuerySnapshot snapshot) {
        final List<DiaryPreviewVo> list = new ArrayList<>();
        for (DocumentSnapshot doc : snapshot) {
            final DiaryPreviewVo diary = FirestoreUtils.parseDiaryPreviewVo(doc);
            if (diary != null && !diary.isLock()) {
                list.add(diary);
            }
        }
        return list;
    }

    private static <T> void deliver(List<T> list, MultipleItemCallback<T> callback) {
        for (T item : list) {
            callback.addItem(item);
        }
        callback.size(list.size());
    }
}
