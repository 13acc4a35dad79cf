/*
 * Top-level comment that extends BaseCommentVo with nested replies (chats) and a liker map keyed
 * by uid. Both getters create an empty map when none exists. setChats copies each map key into its
 * reply's key. toMap adds both maps to the base fields and sets the deprecated likeUsers key to
 * null. addLiker, removeLikes and amILike read and change likerMap by uid.
 */
package kr.co.tordetor.threelinediary.common.vo;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;

@IgnoreExtraProperties
public class CommentVo extends BaseCommentVo {

    public static final String DB_KEY_CHATS = "chats";
    public static final String DB_KEY_LIKER_MAP = "likerMap";
    @Deprecated
    public static final String DEPRECATED_DB_KEY_LIKE_USERS = "likeUsers";

    private Map<String, BaseCommentVo> chats;
    // 댓글에 좋아요 한 사람들
    private Map<String, Long> likerMap;

    public CommentVo() {
    }

    public CommentVo(String uid, String contents) {
        super(uid, contents);
    }

    public Map<String, BaseCommentVo> getChats() {
        if (chats == null)
            chats = new HashMap<>();
        return chats;
    }

    /**
     * Iterates straight away, so a null argument throws. Afterwards each reply's key equals the
     * map key it is stored under.
     */
    public void setChats(Map<String, BaseCommentVo> chats) {
        this.chats = chats;
        for (Map.Entry<String, BaseCommentVo> entry : chats.entrySet()) {
            entry.getValue().setKey(entry.getKey());
        }
    }

    public Map<String, Long> getLikerMap() {
        if (likerMap == null) {
            likerMap = new HashMap<>();
        }
        return likerMap;
    }

    public void setLikerMap(Map<String, Long> likerMap) {
        this.likerMap = likerMap;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    @Override
    public FBHashMap toMap() {
        FBHashMap map = super.toMap();

        // Reads the fields directly, so a map that was never created is written as null rather
        // than as an empty map.
        map.put(DB_KEY_CHATS, this.chats);
        map.put(DB_KEY_LIKER_MAP, this.likerMap);
        // Every write sets the deprecated likeUsers key to null.
        map.putNull(DEPRECATED_DB_KEY_LIKE_USERS);

        return map;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public int getChatsCount() {
        return chats == null ? 0 : chats.size();
    }

    /**
     * 좋아요를 하나 추가한다.
     *
     * @param uid 좋아요 한 사용자 uid
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public void addLiker(String uid) {
        if (likerMap == null) {
            likerMap = new HashMap<>();
        }

        // exist check
        if (likerMap.containsKey(uid))
            return;

        // Only key presence matters to getLikeUsersCount and amILike, so 0L is a placeholder. The
        // early return leaves an existing entry's value unchanged.
        likerMap.put(uid, 0L);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void removeLikes(String uid) {
        // Does nothing when the map was never created or the uid is absent.
        if (likerMap == null) {
            return;
        }
        likerMap.remove(uid);
    }

    /**
     * 좋아요한 사용자 개수
     *
     * @return 개수
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public int getLikeUsersCount() {
        return likerMap == null ? 0 : likerMap.size();
    }

    /**
     * 내가 좋아요를 누른 상태인지 체크
     *
     * @return flag
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean amILike() {
        // Goes through getLikerMap, so calling it can create an empty map, which toMap then writes
        // as an empty map instead of null.
        return getLikerMap().containsKey(FBCommon.getCurrentUserId());
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    @Override
    public String toString() {
        // Also goes through getLikerMap, so printing can create an empty liker map.
        return super.toString() +
                " : " +
                getLikerMap();
    }
}
