/*
 * Shows one writer's profile header and their public diaries in a list. The user arrives through
 * the launching intent in one of three forms: an UnknownUser, a UserPreviewVo, or a plain user ID
 * string. The UnknownUser key and the ID string are looked up through Firestore in setUserInfo,
 * whose success callback calls applyUser, as the UserPreviewVo form does directly. applyUser
 * stores the user and fills the header, then fillUserDiariesWrapper rebuilds the adapter and
 * toggles the empty view. A failed lookup, or an unknown user when the client setting disallows
 * showing one, ends the activity with result code 9.
 */
package kr.co.tordetor.threelinediary.diaries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BigImageViewerActivity;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.user.OwnDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.tabs.diaries.DiaryBookAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.item.DiaryWrapperShell;

public class UserDiariesActivity extends TLDBaseActivity {

    /**
     * Holds a Serializable user; initLayout handles it only when it is an UnknownUser or a
     * UserPreviewVo.
     */
    public static final String EXTRA_KEY_OBJECT_USER = "extra_key_object_user";
    /**
     * Read only when the object extra is absent or of neither type; its value goes to the
     * Firestore lookup unchecked.
     */
    public static final String EXTRA_KEY_STR_USER_ID = "userId";

    /**
     * Assigned in applyUser; fillUserDiariesWrapper reads its public diary list, so it is null
     * until a user has been applied.
     */
    protected UserPreviewVo mDiaryUserVo;
    private View mEmptyView;
    private ImageView ivUserProfile;
    private TextView tvUserPenName;
    private TextView tvUserIntroduce;

    protected DiaryBookAdapter diaryAdapter;

    @Override
    protected String getScreenName() {
        return "writers_diary_list";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_diaries);
        initLayout();
    }

    protected void initLayout() {
        TextView tvTitle = findViewById(R.id.textview_user_diaries_title);
        TextView tvSubTitle = findViewById(R.id.textview_user_diaries_sub_title);

        final ImageView iv = findViewById(R.id.imageview_user_diaries_back_btn);
        iv.setOnClickListener((v) -> {
            onBackPressed();
        });
        ivUserProfile = findViewById(R.id.imageview_user_diaries_user_profile);
        tvUserPenName = findViewById(R.id.textview_user_diaries_user_pen_name);
        tvUserIntroduce = findViewById(R.id.textview_user_diaries_user_introduce);


        mEmptyView = findViewById(R.id.user_diaries_nodata);
        RecyclerView rcyDiaries = findViewById(R.id.recyclerview_user_diaries_diaries);
        rcyDiaries.setHasFixedSize(true);

        diaryAdapter = new DiaryBookAdapter(this);
        diaryAdapter.setToRecyclerView(rcyDiaries);

        setSystemFont(mEmptyView);
        setDiaryFont(tvTitle, tvSubTitle, tvUserPenName, tvUserIntroduce);

        // Views and the adapter are bound above first, because the UserPreviewVo branch calls
        // applyUser synchronously and writes into them.
        Serializable obj = getIntent().getSerializableExtra(EXTRA_KEY_OBJECT_USER);

        if (obj instanceof UnknownUser) {
            if (ClientProperties.isAllowShowUnknownUser())
                setUserInfo(((UnknownUser) obj).getKey());
            else
                showMessageAlertDialog(R.string.user_diaries_none_user, (dialog, which) -> {
                    // Finishes with result code 9 and the launching intent as data.
                    setResult(9, getIntent());
                    finish();
                });

        } else if (obj instanceof UserPreviewVo)
            applyUser((UserPreviewVo) obj);
        else {
            String userId = getIntent().getStringExtra(EXTRA_KEY_STR_USER_ID);
            setUserInfo(userId);
        }
    }

    protected void applyUser(final UserPreviewVo diaryUserVo) {
        TLog.d("applyUser " + diaryUserVo);

        this.mDiaryUserVo = diaryUserVo;

        StorageHelper.loadImage(ivUserProfile, diaryUserVo.getProfileThumbPath(), diaryUserVo.getCacheSignature(), R.drawable.pic_user_profile);
        ivUserProfile.setOnClickListener((v) -> {
            // The viewer opens only when the user has a profile image; it gets the full path, the
            // thumbnail path and the cache signature.
            if (!DiaryUtils.isEmpty(diaryUserVo.getProfile())) {
                Intent intent = makeIntent(BigImageViewerActivity.class);
                intent.putExtra("extra_image_path", diaryUserVo.getProfilePath());
                intent.putExtra("extra_resize_path", diaryUserVo.getProfileThumbPath());
                intent.putExtra("extra_signature", diaryUserVo.getCacheSignature());
                startActivity(intent);
            }
        });

        String introduce = diaryUserVo.getIntroduce();

        tvUserPenName.setText(diaryUserVo.getPenName());
        DiaryUtils.applyBold(tvUserPenName, true);

        // An empty introduction is replaced by a template string that includes the pen name.
        if (DiaryUtils.isEmpty(introduce))
            tvUserIntroduce.setText(getString(R.string.diary_empty_introduce_contents, diaryUserVo.getPenName()));
        else
            tvUserIntroduce.setText(introduce);

        DiaryUtils.applyAutoSizeTextView(tvUserIntroduce);

        // Runs after mDiaryUserVo is assigned, which the diary list depends on.
        fillUserDiariesWrapper();
    }

    protected void setUserInfo(String userId) {
        TLog.d("setUserInfo " + userId);
        // The lookup is asynchronous: getItem hands the result to applyUser, and onException shows
        // the same closing dialog used for a disallowed unknown user.
        FirestoreUtils.getFSHelper().getUserPreview(userId, new SingleItemCallback<UserPreviewVo>() {
            @Override
            public void getItem(UserPreviewVo diaryUserVo) {
                applyUser(diaryUserVo);
            }

            @Override
            public void onException(Exception e) {
                super.onException(e);
                showMessageAlertDialog(R.string.user_diaries_none_user, (dialog, which) -> {
                    setResult(9, getIntent());
                    finish();
                });
            }
        });
    }

    protected void fillUserDiariesWrapper() {
        // Clearing first keeps a repeated call from duplicating diaries in the list.
        diaryAdapter.clear();
        for (OwnDiaryItem diaryItem : mDiaryUserVo.getListPublicOwnDiaryItem()) {
            diaryAdapter.addDiary(new DiaryWrapperShell(diaryItem));
        }
        // When the adapter reports that a diary no longer exists, the empty view is recomputed
        // from the remaining count.
        diaryAdapter.setOnDiaryNotExistListener((position) -> applyNodataView());
        diaryAdapter.notifyDataSetChanged();

        // Checked after filling, so a user with no public diaries shows the empty view at once.
        applyNodataView();
    }

    protected void applyNodataView() {
        if (diaryAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter gets the first chance at each result; only results it does not handle reach
        // the base class.
        if (!diaryAdapter.processActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
