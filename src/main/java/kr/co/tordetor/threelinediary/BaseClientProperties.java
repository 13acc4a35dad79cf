/*
 * Supplies fixed client settings as static methods: the two diary screen classes to open, feature
 * switches that all return false, and an account check that does nothing.
 */
package kr.co.tordetor.threelinediary;

import android.widget.TextView;

import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.diaries.UserDiariesActivity;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;

public class BaseClientProperties {

    public static Class<?> getDiaryActivity() {
        return DiaryActivity.class;
    }

    public static Class<?> getUserDiariesActivity() {
        return UserDiariesActivity.class;
    }

    public static boolean allowExtraInfo() {
        return false;
    }

    /**
     * Returns false without touching the view or the page object.
     */
    public static boolean showExtraInfo(TextView view, Object pageVo) {
        return false;
    }

    public static boolean isLockPageFeedback() {
        return false;
    }

    public static boolean isHighlightAccused() {
        return false;
    }

    public static boolean isAllowShowUnknownUser() {
        return false;
    }

    public static void checkManagerAccount(DiaryUserVo user) {
    }
}
