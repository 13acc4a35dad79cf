/*
 * Static entry points for the app's Firebase callable functions. Each public method builds a
 * FunctionsParams object, picks a function name and chooses a completion listener, then passes all
 * three to callFunction. callFunction logs the parameter map as JSON, starts the call and attaches
 * the listener. Migration and search replies are decoded by BaseFunctionOnCompleteListener
 * subclasses. The exit and delete calls report only whether the task succeeded, and message
 * sending and action updates just log the finished task.
 */
package kr.co.tordetor.threelinediary.common.firebase.functions;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;

import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.functions.params.ApiParam;
import kr.co.tordetor.threelinediary.common.firebase.functions.params.CloudMessageParam;
import kr.co.tordetor.threelinediary.common.firebase.functions.params.FunctionsParams;
import kr.co.tordetor.threelinediary.common.firebase.functions.params.SearchParamDiary;
import kr.co.tordetor.threelinediary.common.firebase.functions.params.SearchParamUser;
import kr.co.tordetor.threelinediary.common.firebase.functions.params.UpdateActionParam;
import kr.co.tordetor.threelinediary.common.firebase.functions.vo.MigrationUserResult;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.part.IFSearchResult;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class FunctionHelper {
    // 유저마이그레이션 api 명
    private static final String NAME_MIGRATION_USER = "migrationUser";

    // 통합검색 api 명
    private static final String NAME_SEARCH_V2 = "search";

    // 액션 업데이트 api 명
    private static final String NAME_PREF_UPDATE_ACTION = "updateAction";
    private static final String NAME_PREF_GET_POPULARITY = "getPopularity";

    // 클라우드펑션 api 명
    private static final String NAME_API_EXIT_DIARY = "exitDiaryApp";
    private static final String NAME_API_DELETE_DIARY = "deleteDiaryApp";
    private static final String NAME_API_DELETE_PAGE = "deletePageApp";
    private static final String NAME_API_REMOVE_USER = "removeUserApp";

    // firebase 메시징 api 명
    private static final String NAME_FCM_SEND_MESSAGE = "sendMessageApp";

    public static void migrationUser(String userkey, SingleItemCallback<MigrationUserResult> itemCallback) {
        FunctionHelper.callFunction(NAME_MIGRATION_USER, ApiParam.migrationUser(userkey), new MigrationUserOnCompleteListener(itemCallback));
    }

    public static void sendMessage(CloudMessageParam param) {
        FunctionHelper.callFunction(NAME_FCM_SEND_MESSAGE, param, defaultOnCompleteListener);
    }

    /**
     * Shared by sendMessage and updateAction. It only logs the task, so callers of those methods
     * learn nothing about success or failure.
     */
    private static final OnCompleteListener<HttpsCallableResult> defaultOnCompleteListener = task -> TLog.d("callFunction.onComplete", task);

    // 디알 퇴장 api 호출
    public static void exitDiaryApp(UserPreviewVo me, DiarySharedVo diary, boolean delPage, SimpleObjectCallback<Boolean> callback) {
        // The Boolean is task.isSuccessful() alone. The reply data is never read, so any body the
        // function returns still yields true.
        FunctionHelper.callFunction(NAME_API_EXIT_DIARY, ApiParam.exitDiary(me, diary, delPage), task -> callback.getObject(task.isSuccessful()));
    }

    // 디알 삭제 api 호출
    public static void deleteDiaryApp(DiaryBookVo diaryBook, SimpleObjectCallback<Boolean> callback) {
        FunctionHelper.callFunction(NAME_API_DELETE_DIARY, ApiParam.deleteDiary(diaryBook), task -> callback.getObject(task.isSuccessful()));
    }

    // 디알 페이지삭제 api 호출
    public static void deletePageApp(DiaryBookVo diary, PageVo page, SimpleObjectCallback<Boolean> callback) {
        FunctionHelper.callFunction(NAME_API_DELETE_PAGE, ApiParam.deletePage(diary, page), task -> callback.getObject(task.isSuccessful()));
    }

    // 유저 삭제 api 호출
    public static void removeUserApp(DiaryUserVo diaryUser, SimpleObjectCallback<Boolean> callback) {
        FunctionHelper.callFunction(NAME_API_REMOVE_USER, ApiParam.removeUser(diaryUser), task -> callback.getObject(task.isSuccessful()));
    }

    // 통합검색 (검색 타입: 1 태그, 2 타이틀, 3 유저 필명)
    public static void searchDiaryTitle(String nickname, String writer, int pageNum, MultipleItemCallback<IFSearchResult> callback) {
        FunctionHelper.callFunction(NAME_SEARCH_V2, SearchParamDiary.buildSearchDiaryTitleParam(nickname, writer, pageNum), new SearchOnCompleteListener(2, callback));
    }
    /**
     * Search type 1 (tag) also parses the reply items as diary previews.
     */
    public static void searchDiaryTag(String tag, String writer, int pageNum, MultipleItemCallback<IFSearchResult> callback) {
        FunctionHelper.callFunction(NAME_SEARCH_V2, SearchParamDiary.buildSearchDiaryTagParam(tag, writer, pageNum), new SearchOnCompleteListener(1, callback));
    }
    /**
     * Search type 3 is the only type that SearchOnCompleteListener parses as SearchedUser items
     * instead of diaries.
     */
    public static void searchUserPenname(String nickname, int pageNum, MultipleItemCallback<IFSearchResult> callback) {
        FunctionHelper.callFunction(NAME_SEARCH_V2, SearchParamUser.buildUserPenname(nickname, pageNum), new SearchOnCompleteListener(3, callback));
    }

    // 액션 업데이트
    public static void updateAction(UpdateActionParam param) {
        FunctionHelper.callFunction(NAME_PREF_UPDATE_ACTION, param, defaultOnCompleteListener);
    }

    // 클라우드 펑션 호출 함수
    private static void callFunction(String method, FunctionsParams param, OnCompleteListener<HttpsCallableResult> onCompleteListener) {
        // buildParamMap is called once here for the log and again below for the request, so two
        // separate maps are built from the same param.
        TLog.d("callFunction", method, new Gson().toJson(param.buildParamMap()));
        // Only exceptions thrown synchronously while getting the instance or starting the call are
        // caught here. In that case they are logged and the listener is never attached, so the
        // caller's callback is not invoked. Failures of the remote call itself arrive later
        // through the task given to the listener.
        try {
            FirebaseFunctions.getInstance()
                    .getHttpsCallable(method)
                    .call(param.buildParamMap())
                    .addOnCompleteListener(onCompleteListener);
        } catch (Exception e) {
            TLog.e("callFunction", e);
        }
    }
}
