/*
 * Converts Firestore document snapshots into user preview, diary preview and popular diary
 * objects. Each parser returns null when a document is missing, unparsable, locked where checked,
 * or lacks its required text field. Empty diary tags fall back first to the "lifetag" list and
 * then to the single "nameOfLife" value. getFSHelper exposes the FirestoreHelper singleton to
 * callers of these utilities.
 */
package kr.co.tordetor.threelinediary.common.firebase.firestore;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.legacy.UserBaseVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class BaseFirestoreUtils {

    public static FirestoreHelper getFSHelper() { return FirestoreHelper.getInstance(); }

    static UserPreviewVo parseUserPreviewVo(final DocumentSnapshot snapshot)  {
        if (snapshot == null || !snapshot.exists()) {
            return null;
        }

        UserPreviewVo vo = null;

        try {
            // A missing format version parses to 0, so it takes the legacy branch; e.g. 12 goes
            // through UserBaseVo.convert(), while 13 maps straight to UserPreviewVo.
            final int formatVer = DiaryUtils.parseInt(snapshot.getLong("formatVer"), 0);
            if (formatVer < 13) {
                // older documents are stored in the legacy user format
                final UserBaseVo badVo = snapshot.toObject(UserBaseVo.class);
                vo = badVo != null ? badVo.convert() : null;
            } else {
                vo = snapshot.toObject(UserPreviewVo.class);
            }

            // A user without a pen name is treated as unusable and yields null.
            if (vo == null || DiaryUtils.isEmpty(vo.getPenName())) {
                return null;
            }

            // The key comes from the document id, not from the document's fields.
            vo.setKey(snapshot.getId());
        } catch (Exception e) {
            TLog.e("parseUserPreviewVo", snapshot.getId(), e);
            return null;
        }

        return vo;
    }

    static DiaryPreviewVo parseDiaryPreviewVo(final DocumentSnapshot snapshot) {
        if (snapshot == null || !snapshot.exists()) {
            return null;
        }

        try {
            final DiaryPreviewVo diary = snapshot.toObject(DiaryPreviewVo.class);

            // A diary without a title is rejected before any tag handling.
            if (diary == null || DiaryUtils.isEmpty(diary.getTitle())) {
                return null;
            }

            // Tags are filled only when the mapped list is empty: first from each "lifetag"
            // element, then, if still empty, from "nameOfLife" as one tag.
            if (DiaryUtils.isEmpty(diary.getTags())) {
                final Object lifeTags = snapshot.get("lifetag");
                if (lifeTags instanceof List) {
                    List<Object> tags = (List<Object>)lifeTags;
                    for (Object t : tags) {
                        final String tag = DiaryUtils.parseString(t);
                        diary.getTags().add(tag);
                    }
                }
                if (DiaryUtils.isEmpty(diary.getTags())) {
                    final String tag = DiaryUtils.parseString(snapshot.get("nameOfLife"));
                    diary.getTags().add(tag);
                }
            }

            diary.setKey(snapshot.getId());
            return diary;

        } catch (Exception e) {
            TLog.e("parseDiaryPreviewVo", snapshot.getId(), e);
            return null;
        }
    }

    /**
     * Returns null for a locked entry, a snapshot whose "diary" field is not a map or has no
     * string keys, or an embedded diary that has no title or is locked. Otherwise it returns the
     * posting with its rank and preview set.
     */
    static PopularDiaryItem parsePopularDiaryItem(final int rank, final DocumentSnapshot snapshot) {
        final boolean isLock = DiaryUtils.parseBoolean(snapshot.get("lock"));
        if (isLock) {
            return null;
        }

        final PopularDiaryItem posting = snapshot.toObject(PopularDiaryItem.class);

        if (posting != null) {
            posting.setRank(rank);

            // Only String keys are copied, so the preview's update() sees a string-keyed map;
            // non-string keys are dropped.
            final FBHashMap map = new FBHashMap();
            final Object diary = snapshot.get("diary");

            if (diary instanceof Map) {
                Map<?, ?> values = (Map<?, ?>)diary;
                Set<?> keys = values.keySet();

                for (Object k : keys) {
                    if (k instanceof String) {
                        map.put((String)k, values.get(k));
                    }
                }
                if (!map.isEmpty()) {
                    final DiaryPreviewVo diaryPreviewVo = new DiaryPreviewVo();
                    // The preview is built from the embedded map rather than from toObject, so the
                    // lock and title checks below apply to the nested diary, not the outer
                    // document.
                    diaryPreviewVo.update(map);

                    if (DiaryUtils.isEmpty(diaryPreviewVo.getTitle())) {
                        return null;
                    }

                    if (diaryPreviewVo.isLock()) {
                        return null;
                    }

                    // Same tag fallback as parseDiaryPreviewVo, reading "lifetag" and "nameOfLife"
                    // from the embedded map instead of the document.
                    if (DiaryUtils.isEmpty(diaryPreviewVo.getTags())) {
                        final Object lifeTags = map.get("lifetag");
                        if (lifeTags instanceof List) {
                            List<Object> tags = (List<Object>)lifeTags;
                            for (Object t : tags) {
                                final String tag = DiaryUtils.parseString(t);
                                diaryPreviewVo.getTags().add(tag);
                            }
                        }
                        if (DiaryUtils.isEmpty(diaryPreviewVo.getTags())) {
                            final String tag = DiaryUtils.parseString(map.get("nameOfLife"));
                            diaryPreviewVo.getTags().add(tag);
                        }
                    }

                    // The preview takes the popular entry's document id as its key.
                    diaryPreviewVo.setKey(snapshot.getId());
                    posting.setDiaryPreview(diaryPreviewVo);

                    return posting;
                }
            }
        }

        return null;
    }
}
