/*
 * Shows the current user's deleted diaries and lets the user recover them. onCreate builds the
 * layout, then loads the entries only if a current diary user exists. Recovering an entry restores
 * the diary through the backup helper and writes it into the user's own diaries. The updated user
 * record is then saved and the row is removed.
 */
package kr.co.tordetor.threelinediary.setting.recyclebin;

import android.os.Bundle;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerView;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

public class RecycleBinActivity extends TLDBaseActivity {

    protected TLDRecyclerView rvRecyclerView;
    protected TextView tvEmptyView;
    private DiaryUserVo mUserInfo;
    private DiaryRecycleBinAdapter adapter;

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_recycle_bin);

        // The layout is set up before the user check, so the back button works even when the
        // network error dialog is shown.
        initLayout();

        mUserInfo = FBCommon.getCurrentDiaryUser();

        if (mUserInfo == null) {
            showNetworkErrorAlertDialog();
            // Returning here leaves adapter null and skips loadData, which needs the adapter.
            return;
        }

        adapter = new DiaryRecycleBinAdapter(this, this::recoverDiary);
        rvRecyclerView.setAdapter(adapter);

        loadData();
    }

    void initLayout() {

        findViewById(R.id.act_recycle_bin_btn_back)
                .setOnClickListener(view -> onBackPressed());

        tvEmptyView = findViewById(R.id.act_recycle_bin_tv_nodata);
        rvRecyclerView = findViewById(R.id.act_recycle_bin_btn_recyclerview);
        rvRecyclerView.setEmptyView(tvEmptyView);

        setSystemFont(findViewById(R.id.activity_root));
    }

    void loadData() {
        // The progress shown here is hidden when the size callback arrives. Each entry is appended
        // to the adapter as it is delivered.
        showProgress();
        DBUtils.getBackupHelper().queryDiaryRecycleBin(new MultipleItemCallback<RecycleBinItem>() {
            @Override
            public void addItem(RecycleBinItem item) {
                adapter.add(item);
            }

            @Override
            public void size(long size) {
                hideProgress();
            }
        });
    }

    /**
     * Reached from a row's recover button through the adapter. mUserInfo is non-null here, because
     * the adapter is created only after onCreate found a user.
     */
    void recoverDiary(RecycleBinItem item) {
        DBUtils.getBackupHelper().recoveryDiaryRecycleBin(item, new SingleItemCallback<DiaryBookVo>() {
            @Override
            public void onException(Exception e) {
                super.onException(e);
                // On failure the row stays in the list, so recovery can be tried again.
                showToastCenter("복구 에러!!!!!");
                hideProgress();
            }

            @Override
            public void getItem(DiaryBookVo diaryBookVo) {
                TLog.d("recoverDiary.getIem", diaryBookVo, mUserInfo.getOwnDiary());
                // The local user object is updated first, so the object passed to
                // updateUserOwnDiary already holds the recovered diary.
                mUserInfo.updateDiary(diaryBookVo);
                TLog.d("recoverDiary. update userDiary", mUserInfo.getOwnDiary());
                DBUtils.getUserHelper().updateUserOwnDiary(mUserInfo, diaryBookVo);

                adapter.remove(item);

                hideProgress();
            }
        });
    }
}
