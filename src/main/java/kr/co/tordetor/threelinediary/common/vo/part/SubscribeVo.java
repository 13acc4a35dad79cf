/*
 * Pairs a user id with a diary id. toMap writes the pair under the DB_KEY_ names for
 * FirebaseUpdatable.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;

/**
 * One user's subscription to a topic diary.
 */
@IgnoreExtraProperties
public class SubscribeVo extends FirebaseVo implements FirebaseUpdatable {
    /**
     * These names match the property names Firebase derives from getUserId and getDiaryId, so
     * reads and toMap writes use the same fields.
     */
    public static final String DB_KEY_USER_ID = "userId";
    public static final String DB_KEY_DIARY_ID = "diaryId";

    private String userId;
    private String diaryId;

    public SubscribeVo() {
    }

    public SubscribeVo(String userId, String diaryId) {
        this.userId = userId;
        this.diaryId = diaryId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    @Exclude @com.google.firebase.firestore.Exclude @Override
    public FBHashMap toMap() {
        // The key is left out, so it stays only the node id.
        FBHashMap map = new FBHashMap();
        map.put(DB_KEY_USER_ID, userId);
        map.put(DB_KEY_DIARY_ID, diaryId);
        return map;
    }
}
