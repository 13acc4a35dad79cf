package kr.co.tordetor.threelinediary.common.firebase.functions.vo;

import com.google.gson.JsonObject;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;

/**
 * The value of a successful migrationUser call: the user id and whether its data was migrated
 * now.
 */
public class MigrationUserResult {
    private static final String KEY_UID = "uid";
    private static final String KEY_MIGRATED = "migrated";

    private final String uid;
    private final boolean migrated;

    private MigrationUserResult(String uid, boolean migrated) {
        this.uid = uid;
        this.migrated = migrated;
    }

    public static MigrationUserResult parse(JsonObject value) {
        return new MigrationUserResult(DiaryUtils.parseString(value.get(KEY_UID)), DiaryUtils.parseBoolean(value.get(KEY_MIGRATED)));
    }

    @Override
    public String toString() {
        return "uid: " + uid + ", migrated: " + migrated;
    }
}
