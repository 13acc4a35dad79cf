/*
 * A ranked popular diary card that Firebase maps into type tags, a rank, a diary preview and a
 * user. Its key is built from the rank. Its title is constant, whatever the content.
 */
package kr.co.tordetor.threelinediary.common.vo.adbanner;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;

import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

@IgnoreExtraProperties
public class PopularDiaryItem implements Diary {
    public static final String DB_KEY_DIARY      = "diary";
    public static final String DB_KEY_TYPE       = "type";
    public static final String DB_KEY_UPDATE_DATE = "updateDate";
    public static final String DB_KEY_LOCK       = "lock";

    /**
     * Values that may appear in the type list.
     */
    public static final String TYPE_SINGLE = "normal";
    public static final String TYPE_SHARED = "shared";

    private List<String> type;
    /**
     * Stays 0 when the stored data has no rank, and the key is built from it.
     */
    private long rank;
    private DiaryPreviewVo diaryPreview;
    private SubUserItem user;

    public List<String> getType() {
        return type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public DiaryPreviewVo getDiaryPreview() {
        return diaryPreview;
    }

    public void setDiaryPreview(DiaryPreviewVo diaryPreview) {
        this.diaryPreview = diaryPreview;
    }

    public SubUserItem getUser() {
        return user;
    }

    public void setUser(SubUserItem user) {
        this.user = user;
    }

    /**
     * For example, rank 3 gives "TYPE_DIARY_CARD_3". Items that share a rank, such as several that
     * default to 0, also share a key.
     */
    @Override
    public String getKey() {
        return "TYPE_DIARY_CARD_" + rank;
    }

    @Override
    public String toString() {
        // Prints the type, preview and user but leaves out the rank.
        return this.getClass().getSimpleName() + ", type: " + getType() + ", diary: " + getDiaryPreview() + ", user: " + getUser();
    }

    @Override
    public int getDiaryType() {
        return 92203;
    }

    @Override
    public String getTitle() {
        return "TYPE_DIARY_CARD";
    }
}
