/*
 * Lets the user delete their account after checking that no shared diary would be left behind.
 * Pressing delete loads the user's diaries of types 2 to 4. If any of them is a shared diary the
 * user owns with exactly one active writer, an alert stops the process. Otherwise a confirmation
 * dialog leads to the server-side removal, then deletion of the Firebase Auth user and logout.
 */
package kr.co.tordetor.threelinediary.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ApiHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.OwnDiaryItem;

public class AccountWithdrawActivity extends TLDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_withdraw);

        initLayout();
    }

    private void initLayout() {
        ImageView btnBack = findViewById(R.id.act_account_withdraw_btn_back);
        Button btnDelete = findViewById(R.id.act_account_withdraw_btn_delete);
        View rootView = findViewById(R.id.activity_root);
        setSystemFont(rootView);

        btnBack.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });

        btnDelete.setOnClickListener(v -> {
            checkHasSharedDiary();
        });
    }

    /**
     * The progress indicator is shown before any check. With no current diary user there is
     * nothing to check, and the method logs out directly.
     */
    private void checkHasSharedDiary() {
        showProgress(R.string.setting_page_withdraw_progress);
        DiaryUserVo applicationUserVo = FBCommon.getCurrentDiaryUser();
        if (applicationUserVo != null) {
            final List<OwnDiaryItem> sharedItems = new ArrayList<>();
            final List<OwnDiaryItem> diaryList = applicationUserVo.getSortedDiaryList();
            for (OwnDiaryItem item : diaryList) {
                // only diary types 2, 3 and 4 are checked
                switch (item.getType()) {
                    case 2:
                    case 3:
                    case 4:
                        sharedItems.add(item);
                        break;
                }
            }

            // Fetches the full diary records for the filtered items, and the decision is made in
            // the callback.
            DBUtils.getDiaryHelper().getDiaryList(sharedItems, new SingleItemCallback<List<DiaryBookVo>>() {
                @Override
                public void getItem(List<DiaryBookVo> list) {
                    for (DiaryBookVo diaryBookVo : list) {
                        if (diaryBookVo.isMine() && diaryBookVo instanceof DiarySharedVo) {
                            DiarySharedVo sharedDiary = (DiarySharedVo) diaryBookVo;
                            // A shared diary this user owns with exactly one active writer blocks
                            // withdrawal. With two or more writers, or for diaries owned by
                            // others, the loop goes on.
                            if (1 == sharedDiary.getActiveWriterIdList().size()) {
                                showMessageAlertDialog(R.string.alert_title_wait, R.string.alert_message_has_shared_diary, (dialog, which) -> hideProgress());
                                hideProgress();
                                return;
                            }
                        }
                    }

                    showSimpleMessageDialog(R.string.dialog_text_account_withdraw, (dialog, which) -> {
                        callApiWithdraw(applicationUserVo);
                    });
                }
            });
        } else {
            doLogout();
        }
    }

    private void callApiWithdraw(DiaryUserVo applicationUserVo) {
        // The server-side removal runs first, and the auth account is deleted only after it
        // reports success. Logout follows the delete task whether or not that task succeeded. A
        // failed API call shows the database error alert and does not log out.
        ApiHelper.getInstance().removeUserApp(applicationUserVo, success -> {
            if (success) {
                mFirebaseUser.delete().addOnCompleteListener(task -> {
                    hideProgress();
                    doLogout();
                });
            } else {
                hideProgress();
                showDatabaseErrorAlertDialog();
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "withdraw_account";
    }
}
