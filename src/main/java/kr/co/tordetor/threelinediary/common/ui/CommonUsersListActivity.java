/*
 * Shows a list of user ids that arrive asynchronously. onCreate inflates the shared layout and
 * then calls initLayout before buildUserList. A subclass overriding initLayout must call super
 * before it uses the views. CommonUserListCallback moves every event onto the UI thread. Either
 * size or onException ends loading through hideProgressAndCompleteLoad.
 */
package kr.co.tordetor.threelinediary.common.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;

/**
 * Screen listing users by id (likes, scraps, subscribers). Subclasses set the texts in initLayout
 * and start their query in buildUserList with a CommonUserListCallback.
 */
public abstract class CommonUsersListActivity extends TLDBaseActivity {

    protected PageVo mPage;
    protected DiaryBookVo mDiary;
    /**
     * Null until a subclass sets it. hideProgressAndCompleteLoad treats null like an empty
     * adapter, but addItem needs it set before the first id arrives.
     */
    protected UsersAdapter mUsersAdapter;

    protected RecyclerView rvUsers;
    protected TextView tvTitle;
    protected TextView tvEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_users_list);

        // The views are bound first because results started in buildUserList end up touching
        // tvEmptyView.
        initLayout();
        buildUserList();
    }

    protected void initLayout() {
        rvUsers = findViewById(R.id.act_users_list_rv_users);
        tvTitle = findViewById(R.id.act_users_list_tv_title);
        tvEmptyView = findViewById(R.id.act_users_list_tv_emptyview);
        findViewById(R.id.act_users_list_btn_back).setOnClickListener(v -> onBackPressed());
    }

    protected abstract void buildUserList();

    /**
     * The empty text shows only once loading has ended with no user.
     */
    protected void hideProgressAndCompleteLoad() {
        hideProgress();
        tvEmptyView.setVisibility(mUsersAdapter == null || mUsersAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds each delivered user id to the list; the size report or a failure ends the load.
     */
    public class CommonUserListCallback extends MultipleItemCallback<String> {
        @Override
        public void addItem(String userId) {
            // Adds run on the UI thread in the order the ids were delivered.
            runOnUiThread(() -> mUsersAdapter.add(userId));
        }

        @Override
        public void size(long total) {
            // The total is not used; the call only marks that delivery has finished.
            runOnUiThread(CommonUsersListActivity.this::hideProgressAndCompleteLoad);
        }

        @Override
        public void onException(Exception e) {
            // The base handling runs first. Loading then ends as it does on success, so the empty
            // text shows when no id arrived.
            super.onException(e);
            runOnUiThread(CommonUsersListActivity.this::hideProgressAndCompleteLoad);
        }
    }
}
