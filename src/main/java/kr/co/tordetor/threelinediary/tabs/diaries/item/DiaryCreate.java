/*
 * A header item that records which kind of creation it leads to. Its type is fixed, and its key
 * includes the target, so the two targets get different keys.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.item;

/**
 * The "create a diary" header item of a diary list.
 */
public class DiaryCreate implements Diary {

    public enum TargetType {
        CREATE_SINGLE,
        CREATE_TOGETHER
    }

    private final TargetType targetType;

    public DiaryCreate(TargetType targetType) {
        this.targetType = targetType;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    @Override
    public int getDiaryType() {
        return -91001;
    }

    @Override
    public String getKey() {
        // Example: CREATE_SINGLE gives TYPE_DIARY_CREATE_CREATE_SINGLE, built from the enum
        // constant's name.
        return "TYPE_DIARY_CREATE_" + targetType;
    }

    @Override
    public String getTitle() {
        return "TYPE_DIARY_CREATE";
    }
}
