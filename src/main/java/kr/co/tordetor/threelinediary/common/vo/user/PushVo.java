/*
 * Holds one user's push-notification settings: four deny flags (comment, like, scrap, subscribe)
 * and a list of strings kept under "refuseDiaryList". Firebase fills the object through the no-arg
 * constructor and the getters and setters, and ignores unknown keys because of
 * @IgnoreExtraProperties. toMap writes the same five values back under the DB_KEY constants for
 * update calls.
 */
package kr.co.tordetor.threelinediary.common.vo.user;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;

@IgnoreExtraProperties
public class PushVo extends FirebaseVo implements FirebaseUpdatable {
    /**
     * Each key equals the property name that Firebase derives from the matching getter or setter,
     * so values read by bean mapping and values written by toMap land on the same database fields.
     */
    public static final String DB_KEY_DENY_COMMENT = "denyComment";
    public static final String DB_KEY_DENY_LIKE = "denyLike";
    public static final String DB_KEY_DENY_SCRAP = "denyScrap";
    public static final String DB_KEY_DENY_SUBSCRIBE = "denySubscribe";
    public static final String DB_KEY_REFUSE_DIARY_LIST = "refuseDiaryList";

    //region Variables
    private boolean denyComment;
    private boolean denyLike;
    private boolean denyScrap;
    private boolean denySubscribe;
    private List<String> refuseDiaryList;
    //endregion

    //region Methods
    public PushVo() {
        // The no-arg form is the one Firebase uses when deserializing, and it starts with every
        // notification allowed (all flags false).
        this(false);
    }

    /**
     * One switch sets all four flags together, so new PushVo(true) denies every push type. The
     * refuse list always starts as an empty, non-null list.
     */
    public PushVo(boolean isDeny) {
        denyComment = isDeny;
        denyLike = isDeny;
        denyScrap = isDeny;
        denySubscribe = isDeny;
        refuseDiaryList = new ArrayList<>();
    }
    //endregion

    //region Getter/Setter
    public boolean isDenyComment() {
        return denyComment;
    }

    public void setDenyComment(boolean denyComment) {
        this.denyComment = denyComment;
    }

    public boolean isDenyLike() {
        return denyLike;
    }

    public void setDenyLike(boolean denyLike) {
        this.denyLike = denyLike;
    }

    public boolean isDenyScrap() {
        return denyScrap;
    }

    public void setDenyScrap(boolean denyScrap) {
        this.denyScrap = denyScrap;
    }

    public boolean isDenySubscribe() {
        return denySubscribe;
    }

    public void setDenySubscribe(boolean denySubscribe) {
        this.denySubscribe = denySubscribe;
    }

    public List<String> getRefuseDiaryList() {
        return refuseDiaryList;
    }

    public void setRefuseDiaryList(List<String> refuseDiaryList) {
        // Accepts null as given; toMap then writes that null under "refuseDiaryList".
        this.refuseDiaryList = refuseDiaryList;
    }

    // endregion

    //region build Map
    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap toMap() {
        // All five entries are always written, including false flags and an empty list, so an
        // update through this map overwrites every stored push setting, not only changed ones.
        FBHashMap result = new FBHashMap();
        result.put(DB_KEY_DENY_COMMENT, denyComment);
        result.put(DB_KEY_DENY_LIKE, denyLike);
        result.put(DB_KEY_DENY_SCRAP, denyScrap);
        result.put(DB_KEY_DENY_SUBSCRIBE, denySubscribe);
        result.put(DB_KEY_REFUSE_DIARY_LIST, refuseDiaryList);
        return result;
    }
    // endregion

}
