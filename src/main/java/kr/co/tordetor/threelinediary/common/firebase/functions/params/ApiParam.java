package kr.co.tordetor.threelinediary.common.firebase.functions.params;

import com.google.firebase.database.Exclude;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

/**
 *
 * API 서버용 FunctionParams
 */
public class ApiParam implements FunctionsParams {
    /**
     * Each factory fills only the ids its server event needs and leaves the rest null; every
     * factory except migrationUser sets the current user as deleter.
     */
    private final String uid;
    private final String did;
    private final String pid;
    private final Boolean delPages; // 탈퇴 시 작성한 글 삭제 여부(삭제 : TRUE, 유지 : FALSE) ( exitDiary 참조)
    private String deleter; // 글 삭제를 처리하는 유저의 아이디

    private static final String PARAM_KEY_USER_ID = "uid";
    private static final String PARAM_KEY_DIARY_ID = "did";
    private static final String PARAM_KEY_PAGE_ID = "pid";
    private static final String PARAM_KEY_DEL_PAGES = "delPages";
    private static final String PARAM_KEY_DELETER = "deleter";

    public ApiParam(String uid, String did, String pid, Boolean delPages, String deleter) {
        this.uid = uid;
        this.did = did;
        this.pid = pid;
        this.delPages = delPages;
        this.deleter = deleter;

        // An empty deleter is turned into null, so it is handled the same as having no deleter
        // when the map is built.
        if (DiaryUtils.isEmpty(this.deleter)) {
            this.deleter = null;
        }
    }

    /**
     *
     * 일기의 글 삭제
     * API 서버에서 글 삭제 이벤트를 처리하기 위한 파라미터 생성
     * @param diaryBook
     * @param page
     * @return
     */
    public static ApiParam deletePage(DiaryBookVo diaryBook, PageVo page) {
        // Page deletion sends the diary id and page id together; no user id is sent.
        return new ApiParam(null, diaryBook.getKey(), page.getKey(), null, FBCommon.getCurrentUserId());
    }

    /**
     *
     * 일기 삭제
     * API 서버에서 일기 삭제 이벤트를 처리하기 위한 파라미터 생성
     * @param diaryBook
     * @return
     */
    public static ApiParam deleteDiary(DiaryBookVo diaryBook) {
        return new ApiParam(null, diaryBook.getKey(), null, null, FBCommon.getCurrentUserId());
    }

    /**
     *
     * 일기 퇴장
     * API 서버에서 탈퇴관려 이벤트 처리를 위한 파라미터 생성
     * @param user
     * @param sharedDiary
     * @param delPages
     * @return
     */
    public static ApiParam exitDiary(UserPreviewVo user, DiarySharedVo sharedDiary, Boolean delPages) {
        // delPages is sent only by exitDiary; every other factory leaves it null.
        return new ApiParam(user.getKey(), sharedDiary.getKey(), null, delPages, FBCommon.getCurrentUserId());
    }

    public static ApiParam removeUser(DiaryUserVo diaryUser) {
        return new ApiParam(diaryUser.getKey(), null, null, null, FBCommon.getCurrentUserId());
    }

    /**
     * Migration is the only case that sends no deleter.
     */
    public static ApiParam migrationUser(String uid) {
        return new ApiParam(uid, null, null, null, null);
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap buildParamMap() {
        // putExNull is used for every key because each factory leaves some of these fields null.
        FBHashMap paramMap = new FBHashMap();
        paramMap.putExNull(PARAM_KEY_USER_ID, uid);
        paramMap.putExNull(PARAM_KEY_DIARY_ID, did);
        paramMap.putExNull(PARAM_KEY_PAGE_ID, pid);
        paramMap.putExNull(PARAM_KEY_DEL_PAGES, delPages);
        paramMap.putExNull(PARAM_KEY_DELETER, deleter);

        return paramMap;
    }
}
