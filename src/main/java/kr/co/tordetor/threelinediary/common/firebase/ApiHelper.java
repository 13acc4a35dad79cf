/*
 * Singleton entry point for diary list queries and server-side deletions. Each of the two query
 * methods chains two Firestore calls. A slide-banner lookup in the device's supported language
 * runs first, and only its size callback starts the diary query, which reports straight to the
 * caller's callback. The remaining methods pass their arguments unchanged to FunctionHelper, which
 * answers through the given callback.
 */
package kr.co.tordetor.threelinediary.common.firebase;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.WrapMultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.firebase.functions.FunctionHelper;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class ApiHelper {

    private static ApiHelper mInstance;


    protected ApiHelper() {
    }

    /**
     * Lazily creates the single instance on the first call; the constructor is protected, so code
     * outside this package and its subclasses cannot construct one directly.
     */
    public static ApiHelper getInstance() {
        if (mInstance == null)
            mInstance = new ApiHelper();
        return mInstance;
    }


    // Loads the slide banners first, then queries the diaries once the banner count is known.
    public void querySingleDiaryFirst(final String langcode, final MultipleItemCallback<Diary> callback) {

        // The banner lookup ignores langcode and uses the device language, while the diary query
        // uses langcode; the banner count it receives is not used, and Long.MAX_VALUE is passed in
        // its place.
        FirestoreUtils.getFSHelper().getSingleDiarySlideBanner(FBCommon.Langcode.getSupportedDeviceLangCode(), new WrapMultipleItemCallback<Diary>(callback) {
            @Override
            public void size(long numOfBanners) {
                FirestoreUtils.getFSHelper().querySingleDiary(langcode, Long.MAX_VALUE, callback);
            }
        });
    }


    // Loads the slide banners first, then queries the diaries once the banner count is known.
    public void querySharedDiaryFirst(final String langcode, final MultipleItemCallback<Diary> callback) {

        // Same chain as querySingleDiaryFirst, but it uses the shared-diary banner and the
        // shared-diary query.
        FirestoreUtils.getFSHelper().getSharedDiarySlideBanner(FBCommon.Langcode.getSupportedDeviceLangCode(), new WrapMultipleItemCallback<Diary>(callback) {
            @Override
            public void size(long numOfBanners) {
                FirestoreUtils.getFSHelper().querySharedDiary(langcode, Long.MAX_VALUE, callback);
            }
        });
    }


    public void exitDiaryApp(final UserPreviewVo oldUser, final DiarySharedVo sharedVo, boolean isOwner,
                             final SimpleObjectCallback<Boolean> callback) {

        // Pure delegation, like the three methods below; the callback receives the Boolean result.
        FunctionHelper.exitDiaryApp(oldUser, sharedVo, isOwner, callback);
    }


    public void deleteDiaryApp(final DiaryBookVo diaryVo, final SimpleObjectCallback<Boolean> callback) {
        FunctionHelper.deleteDiaryApp(diaryVo, callback);
    }


    public void deletePageApp(final DiaryBookVo diaryVo, final PageVo pageVo, final SimpleObjectCallback<Boolean> callback) {
        FunctionHelper.deletePageApp(diaryVo, pageVo, callback);
    }


    public void removeUserApp(DiaryUserVo oldUser, final SimpleObjectCallback<Boolean> callback) {
        FunctionHelper.removeUserApp(oldUser, callback);
    }
}
