/*
 * Shows a diary's introduction page: the owner's pen name, the description, and the interests and
 * notices spread over three text views each. newInstance sets the fields and also mirrors them
 * into the arguments, which onCreate restores. applyPage binds the views, and updateIntroduce or
 * updateIntroduceOwner swap one value and bind again. When the current user owns the diary, a help
 * bubble appears once per diary key, tracked in preferences. The page has no summary text and is
 * not capturable.
 */
package kr.co.tordetor.threelinediary.diaries.diary.page.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryIntroduceVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.diaries.diary.page.DiaryPageFragment;

public class DiaryIntroduceFragment extends DiaryPageFragment {

    private DiaryBookVo mDiary;
    private DiaryIntroduceVo mIntroduceItem;
    private UserPreviewVo mOwner;

    private TextView tvOwner; // 작성자
    private TextView tvContent; // 설명
    private TextView tvInterest1, tvInterest2, tvInterest3; // 관심사
    private TextView tvNotice1, tvNotice2, tvNotice3; // 공지
    /**
     * Help bubble that applyPage reveals once per diary for the owner; tapping it hides it.
     */
    private View mLayoutBubbleHelp;

    /**
     * Fields are set directly and also saved as arguments. onCreate restores the diary, intro and
     * owner from them when arguments exist.
     */
    public static DiaryIntroduceFragment newInstance(DiaryBookVo diaryBookVo, DiaryIntroduceVo introduceVo, UserPreviewVo ownerUser) {
        DiaryIntroduceFragment fragment = new DiaryIntroduceFragment();

        fragment.mDiary = diaryBookVo;
        fragment.mIntroduceItem = introduceVo;
        fragment.mOwner = ownerUser;

        Bundle args = new Bundle();
        args.putSerializable("extra_key_object_diary", diaryBookVo);
        args.putSerializable("extra_key_object_page", introduceVo);
        args.putSerializable("extra_key_object_owner_user", ownerUser);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Rebinds at once. A null intro makes applyPage return without touching any view.
     */
    public void updateIntroduce(DiaryIntroduceVo intro) {
        mIntroduceItem = intro;
        applyPage();
    }

    public void updateIntroduceOwner(UserPreviewVo owner) {
        mOwner = owner;
        applyPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            mDiary = (DiaryBookVo) args.getSerializable("extra_key_object_diary");
            mIntroduceItem = (DiaryIntroduceVo) args.getSerializable("extra_key_object_page");
            mOwner = (UserPreviewVo) args.getSerializable("extra_key_object_owner_user");
        }
    }

    @Override
    protected View inflateRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_diary_intro, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        tvOwner = view.findViewById(R.id.frag_intro_owner);
        tvContent = view.findViewById(R.id.frag_intro_content);
        tvInterest1 = view.findViewById(R.id.frag_intro_interest1);
        tvInterest2 = view.findViewById(R.id.frag_intro_interest2);
        tvInterest3 = view.findViewById(R.id.frag_intro_interest3);
        tvNotice1 = view.findViewById(R.id.frag_intro_notice1);
        tvNotice2 = view.findViewById(R.id.frag_intro_notice2);
        tvNotice3 = view.findViewById(R.id.frag_intro_notice3);
        mLayoutBubbleHelp = view.findViewById(R.id.frag_intro_layout_bg_bubble_help);
    }

    @Override
    protected void setListener(View v) {
        // Does not call super.setListener, unlike DefaultPageFragment. A long press is consumed
        // and does nothing. A tap toggles the sub bottom bar only when the host is a
        // DiaryActivity.
        v.setOnLongClickListener(view -> true);
        v.setOnClickListener(view -> {
            if (mDiaryHostable instanceof DiaryActivity) {
                ((DiaryActivity) mDiaryHostable).toggleSubBottomBar();
            }
        });
    }

    @Override
    protected void applyPage() {
        TLog.d("DiaryIntroduceFragment.applyPage", mDiary, mIntroduceItem, mOwner);
        try {
            // Without an intro item nothing is bound, not even the owner line.
            if (mIntroduceItem == null) {
                return;
            }

            if (mOwner != null) {
                tvOwner.setText(getString(R.string.text_topic_intro_owner, mOwner.getPenName()));
                tvContent.setHint(getString(R.string.hint_topic_intro_desc_default, mOwner.getPenName()));

                // The key is per diary, so diary key "k1" gives "TopicDiaryIntroducek1". This line
                // reads mDiary, so it needs a diary whenever an owner is set.
                String viewKey = "TopicDiaryIntroduce" + mDiary.getKey();
                if(mOwner.equals(FBCommon.getCurrentDiaryUser()) && getContext() != null && PreferenceUtils.NOTICE_POPUP.isBubbleHelpNotShown(getContext(), viewKey)) {
                    // Marked as shown before it is displayed, so the bubble appears only once even
                    // if the user never taps it away.
                    PreferenceUtils.NOTICE_POPUP.setBubbleHelpShown(getContext(), viewKey, true);

                    mLayoutBubbleHelp.setVisibility(View.VISIBLE);
                    mLayoutBubbleHelp.setOnClickListener(view -> DiaryUtils.hideBubbleHelp(mLayoutBubbleHelp));
                }
            }

            tvContent.setText(mIntroduceItem.getTitle());

            DiaryUtils.setListedTextValues(mIntroduceItem.getInterest(), tvInterest1, tvInterest2, tvInterest3);
            DiaryUtils.setListedTextValues(mIntroduceItem.getNotice(), tvNotice1, tvNotice2, tvNotice3);

            // Auto-sizing runs after all texts are set, so it sizes the final values.
            DiaryUtils.applyAutoSizeTextView(tvContent);
            DiaryUtils.applyAutoSizeTextView(tvInterest1);
            DiaryUtils.applyAutoSizeTextView(tvInterest2);
            DiaryUtils.applyAutoSizeTextView(tvInterest3);
            DiaryUtils.applyAutoSizeTextView(tvNotice1);
            DiaryUtils.applyAutoSizeTextView(tvNotice2);
            DiaryUtils.applyAutoSizeTextView(tvNotice3);

        } catch (Exception e) {
            TLog.e("setPageInfo", e);
        }
    }

    @Override
    public String getSummaryText() {
        return "";
    }

    @Override
    protected boolean isCapturable() {
        return false;
    }
}
