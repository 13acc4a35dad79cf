/*
 * Shows the current user's profile and own diary list. onCreateView builds the view once, sets up
 * the adapter with two header tiles and starts both loads. getUserInfo fills the profile
 * asynchronously and posts the result to the UI thread. loadSingleDiaries rebuilds the list from
 * the user's sorted diary list, using cached diaries where possible. The reorder dialog renumbers
 * the list, saves it and reloads, and activity results go to the adapter first.
 */
package kr.co.tordetor.threelinediary.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.ui.dialog.ReorderOwnDiaryItemDialogFragment;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.OwnDiaryItem;
import kr.co.tordetor.threelinediary.setting.SettingActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.DiaryBookMyOwnAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.item.DiaryCreate;
import kr.co.tordetor.threelinediary.tabs.diaries.item.DiaryScrap;
import kr.co.tordetor.threelinediary.tabs.diaries.item.DiaryWrapperShell;

/**
 * The "my" tab: the signed-in user's profile and own diaries in their own order. A long press on
 * a diary opens the reorder dialog.
 */
public class MyFragment extends BaseV4Fragment {

    /**
     * MainActivity's request code for the settings screen; its result refreshes the profile here.
     */
    private static final int REQUEST_SETTING = 5001;

    /**
     * Kept across onCreateView calls; a non-null value means the fields below are already set.
     */
    private View rootView;
    private ImageView ivProfile;
    private TextView tvPenName;
    private TextView tvIntroduce;
    private DiaryBookMyOwnAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept, so the list survives switching tabs.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_tab_my, container, false);

        ivProfile = rootView.findViewById(R.id.fragment_my_iv_profile);
        tvPenName = rootView.findViewById(R.id.fragment_my_tv_pen_name);
        tvIntroduce = rootView.findViewById(R.id.fragment_my_tv_introduce);
        RecyclerView rvDiaries = rootView.findViewById(R.id.fragment_my_recyclerview);

        // Started from the activity rather than the fragment, so the result arrives at the
        // activity's onActivityResult with REQUEST_SETTING.
        rootView.findViewById(R.id.fragment_my_btn_setting).setOnClickListener(v -> {
            // Without an activity the fragment is detached, and the tap is ignored.
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().startActivityForResult(new Intent(getContext(), SettingActivity.class), REQUEST_SETTING);
            }
        });

        // The pressed diary is not used; the dialog always covers the whole list.
        mAdapter = new DiaryBookMyOwnAdapter(getBaseCompatActivity(), this, diary -> showReorderDialog());
        mAdapter.setToRecyclerView(rvDiaries);
        // The "create a diary" and "scrapped pages" tiles lead the list; clearing the diaries keeps them.
        mAdapter.addHeaderDiary(new DiaryCreate(DiaryCreate.TargetType.CREATE_SINGLE));
        mAdapter.addHeaderDiary(new DiaryScrap());

        TypeFaceUtils.setDiaryFont(tvPenName, tvIntroduce);

        // Both loads start here; loadSingleDiaries needs mAdapter, so it must come after the
        // adapter setup.
        getUserInfo();
        loadSingleDiaries();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter consumes the results it recognises. Any others, and any that arrive before
        // the view exists, go to the default handling.
        if (mAdapter == null || !mAdapter.processActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Lists the user's own diaries in their saved order. Diaries already cached are shown at
     * once; the others load through their rows. Does nothing before the view exists.
     */
    public void loadSingleDiaries() {
        DiaryUserVo user = FBCommon.getCurrentDiaryUser();
        // Also returns quietly when no user is known.
        if (mAdapter == null || user == null) {
            return;
        }
        // Emptied first, so each call rebuilds the list instead of appending to it.
        mAdapter.clear();
        for (OwnDiaryItem item : user.getSortedDiaryList()) {
            // A cached diary is shown directly; otherwise a shell carrying the item's key and
            // title holds its place in the order.
            DiaryBookVo cached = DBUtils.getDiaryHelper().getCachedDiary(item.getKey());
            if (cached != null) {
                mAdapter.addDiary(cached);
            } else {
                mAdapter.addDiary(new DiaryWrapperShell(item));
            }
        }
    }

    public void getUserInfo() {
        // There is nothing to fill before the view exists.
        if (rootView == null) {
            return;
        }
        DBUtils.getUserHelper().getCurrentUserInfo(new SingleItemCallback<DiaryUserVo>() {
            @Override
            public void getItem(DiaryUserVo user) {
                // The views are updated through runOnUiThread, so the thread the callback runs on
                // does not matter.
                runOnUiThread(() -> {
                    StorageHelper.loadImage(ivProfile, user.getProfileThumbPath(), user.getCacheSignature(), R.drawable.pic_user_profile);
                    tvPenName.setText(user.getPenName());
                    // An empty introduction is replaced by a default text that includes the pen
                    // name.
                    if (DiaryUtils.isEmpty(user.getIntroduce())) {
                        tvIntroduce.setText(getString(R.string.diary_empty_introduce_contents, user.getPenName()));
                    } else {
                        tvIntroduce.setText(user.getIntroduce());
                    }
                });
            }
        });
    }

    /**
     * The new order is numbered from 1, saved to the user and shown.
     */
    private void showReorderDialog() {
        DiaryUserVo user = FBCommon.getCurrentDiaryUser();
        if (user == null || getFragmentManager() == null) {
            return;
        }
        ReorderOwnDiaryItemDialogFragment.build(user.getSortedDiaryList(), rearrangedList -> {
            // Example: a rearranged list of three items gets seq 1, 2 and 3 in its new order.
            for (int i = 0; i < rearrangedList.size(); i++) {
                rearrangedList.get(i).setSeq(i + 1);
            }
            // The sorted list is rebuilt from the new seq values before saving, because
            // loadSingleDiaries reads that list to show the new order.
            user.buildSortedDiaryList();
            DBUtils.getUserHelper().updateUserOwnDiaryMap(user);
            loadSingleDiaries();
        }).show(getFragmentManager(), "ReorderOwnDiaryItemDialog");
    }
}
