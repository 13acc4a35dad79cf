/*
 * Draws the cover page of one diary: the cover image with an optional blurred backdrop, monthly
 * and yearly badges, the title, clickable tags and a strip showing who wrote the diary. The
 * factory stores the diary, owner and writer list in fields, and every rendering method returns
 * early until inflateRootView has looked up the views, so the setters may run before or after
 * inflation. applyPage calls updateDiaryWritersInfo for DiarySharedVo diaries and
 * updateDiaryOwnerInfo for all others. The writers strip shows separate circle images for fewer
 * than four writers, or else a single 2x2 composite bitmap. The capture overrides at the end
 * return bitmaps of the cover background and of the capture layout.
 */
package kr.co.tordetor.threelinediary.diaries.diary.page.impl;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BigImageViewerActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.diaries.diary.page.DiaryPageFragment;
import kr.co.tordetor.threelinediary.diaries.search.SearchActivity;

/**
 * Diary - 표지 페이지 Fragment Implement
 */
public class CoverFragment extends DiaryPageFragment {

    /**
     * Cached by inflateRootView, so the layout is inflated only once per fragment instance and
     * later calls return the same tree.
     */
    private ViewGroup mRootView;
    /**
     * Null means the cover shows nothing; applyPage then clears every image and text.
     */
    private DiaryBookVo mDiary;
    private UserPreviewVo mOwner;
    /**
     * Full writer list as supplied; it may contain nulls and UnknownUser entries, which the
     * writers strip filters out.
     */
    private ArrayList<UserPreviewVo> mWriters;
    /**
     * Help bubble shown at most once per shared diary, in place of the slide-in animation of the
     * writers strip.
     */
    private View mLayoutBubbleHelp;
    private TextView tvBubbleHelp; // 버블 헬프 안내 텍스트

    /**
     * Used in three ways: its width is the start offset of the slide-in animation, it takes the
     * cover background colour, and its drawing cache is the foreground capture.
     */
    private View mLayoutCapture;
    private ImageView ivCoverBg;
    private ImageView ivCover;
    private ImageView ivDiaryTitleBackground;
    private ImageView ivCoverOverlap;
    private TextView tvDiaryTitle;
    private TextView tvDiaryLifeTags;
    private ViewGroup layoutUserInfo;
    private ImageView ivBadgeMonthly;
    private ImageView ivBadgeYearly;
    private ImageView ivUserProfile;
    private TextView tvUserPenName;
    private TextView tvUserRepresentative;


    /**
     * 표지 페이지 Fragment 생성
     *
     * @param diary 다이어리 정보
     * @return 표지 페이지 Fragment
     */
    public static CoverFragment newInstance(DiaryBookVo diary, UserPreviewVo owner,
                                            ArrayList<UserPreviewVo> writers) {
        // The values are kept only in fields, not in an arguments bundle, and each rendering
        // method later reads them from there.
        CoverFragment coverFragment = new CoverFragment();

        coverFragment.mDiary = diary;
        coverFragment.mOwner = owner;
        coverFragment.mWriters = writers;
        return coverFragment;
    }

    /**
     * 표지 페이지 Unbinding
     */
    public void clear() {
        // With all three fields null, applyPage takes its clearing branch and updateDiaryOwnerInfo
        // resets the profile to the placeholder; the user strip keeps its visibility.
        mDiary = null;
        mOwner = null;
        mWriters = null;
        applyPage();
        updateDiaryOwnerInfo();
    }

    /**
     * 표지 페이지에 적용할 다이어리 정보 설정
     *
     * @param diary 다이어리 정보
     */
    public void setDiaryCoverInfo(final DiaryBookVo diary) {
        // Only the cover part is redrawn here; the author strip is refreshed when applyPage calls
        // one of the update methods at its end.
        this.mDiary = diary;
        applyPage();
    }

    /**
     * 표지 페이지에 적용할 작성자 정보 설정
     *
     * @param owner 작성자 (다이어리 소유자) 정보
     */
    public void setWriterInfo(final UserPreviewVo owner) {
        // Refreshes only the single-owner strip, without rerunning the cover rendering.
        this.mOwner = owner;
        updateDiaryOwnerInfo();
    }

    /**
     * 표지 페이지에 적용할 작성자 (교환일기 공동작성자들) 정보 설정
     *
     * @param owner   작성자 (다이어리 소유자) 정보
     * @param writers 작성자 (교환일기 공동작성자들) 정보 목록
     */
    public void setWritersList(final UserPreviewVo owner, final ArrayList<UserPreviewVo> writers) {
        // mDiary must already be a DiarySharedVo, because updateDiaryWritersInfo casts it.
        this.mOwner = owner;
        this.mWriters = writers;
        updateDiaryWritersInfo();
    }

    @Override
    public void applyPage() {
        // 표지 페이지 View 생성 완료 후부터 처리
        if (ivBadgeMonthly == null) {
            return;
        }

        // getContext() is null while the fragment is detached, and the intents and resource
        // lookups below need it.
        if (mDiary != null && getContext() != null) {
            // A single catch covers the whole cover setup, so one failure (for example a malformed
            // colour string) logs the error and skips the rest of the setup. The author strip
            // update after the block still runs.
            try {
                // 폰트 적용
                TypeFaceUtils.setFont(mDiary.getFontname(), tvDiaryTitle, tvDiaryLifeTags);

                // 다이어리 이미지
                ivCover.setScaleType(mDiary.getScaleType());
                // Shows a progress drawable while loading and the default page image on error; the
                // listener only manages the background view.
                StorageHelper.loadImage(ivCover, mDiary.getCoverResizePath(),
                        mDiary.getCacheSignature(), R.drawable.tld_progress, R.drawable.default_page_image,
                        new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                        boolean isFirstResource) {
                                // Clears the backdrop so that one from an earlier diary does not
                                // stay behind a failed cover. Returning false lets Glide apply its
                                // error drawable as usual.
                                ivCoverBg.setImageDrawable(null);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                // A blurred copy of the loaded cover fills ivCoverBg only when the
                                // diary is marked no-crop and the given laboratory preference is
                                // active; otherwise the background is cleared.
                                if (mDiary.isNoCrop() &&
                                        PreferenceUtils.LABORATORY.isActivated("NoCrop \uc774\ubbf8\uc9c0\uc5d0 \uc790\ub3d9 \ubc30\uacbd \uc801\uc6a9")) {
                                    StorageHelper.loadBlurDrawable(ivCoverBg, resource);
                                } else {
                                    ivCoverBg.setImageDrawable(null);
                                }
                                return false;
                            }
                        });

                // ****************************************************
                // 다이어리 월간/연간 기록 Badge
                if (DiaryUtils.isInvalidBadgeMonthly(mDiary.getBadgeMonthly())) {
                    ivBadgeMonthly.setVisibility(View.GONE);
                } else {
                    StorageHelper.cacheImage(ivBadgeMonthly,
                            StorageHelper.makeBadgeMonthlyPath(mDiary.getBadgeMonthly()));
                    ivBadgeMonthly.setVisibility(View.VISIBLE);
                }
                if (DiaryUtils.isInvalidBadgeYearly(mDiary.getBadgeYearly())) {
                    ivBadgeYearly.setVisibility(View.GONE);
                } else {
                    StorageHelper.cacheImage(ivBadgeYearly,
                            StorageHelper.makeBadgeYearlyPath(mDiary.getBadgeYearly()));
                    ivBadgeYearly.setVisibility(View.VISIBLE);
                }

                // ****************************************************
                // (커버) 이미지 크게 보기 이벤트 처리
                ivCover.setOnLongClickListener(v -> {
                    if (!DiaryUtils.isEmpty(mDiary.getCover())) {
                        Intent intent = new Intent(getContext(), BigImageViewerActivity.class);
                        intent.putExtra("extra_image_path", mDiary.getCoverPath());
                        intent.putExtra("extra_resize_path", mDiary.getCoverResizePath());
                        intent.putExtra("extra_signature", mDiary.getCacheSignature());
                        startActivity(intent);
                    }
                    return true;
                });

                // ****************************************************
                // 다이어리 표지 제목
                tvDiaryTitle.setText(DiaryUtils.getLocaleDiaryTitle(getContext(), mDiary));
                DiaryUtils.applyAutoSizeTextView(tvDiaryTitle);
                // 제목이 명시적인 개행 CRLF 이면서 원본 내용이 없는 경우에는 업데이트 수행
                if (mDiary.isMine() && DiaryUtils.isEmpty(mDiary.getRaw())) {
                    // The callback joins every line except the last with "\n". For example, lines
                    // ["A","B","C"] give "A\nB". With a single line the loop never runs, sbContent
                    // stays null and nothing is saved.
                    DiaryUtils.processCRLF(tvDiaryTitle, false, listOfLine -> {
                        StringBuilder sbContent = null;
                        for (int lineCount = 0; lineCount < listOfLine.size() - 1; lineCount++) {
                            if (sbContent == null) {
                                sbContent = new StringBuilder();
                            } else {
                                sbContent.append("\n");
                            }
                            sbContent.append(listOfLine.get(lineCount));
                        }
                        if (sbContent != null) {
                            // The old title is kept in raw before the rebuilt title replaces it
                            // and the diary is written back through the diary helper.
                            mDiary.setRaw(mDiary.getTitle());
                            mDiary.setTitle(sbContent.toString());
                            DBUtils.getDiaryHelper().updateDiaryContentExplicitNewLine(mDiary);
                        }
                    });
                }
                // 다이어리 전경색 설정
                if (!DiaryUtils.isEmpty(mDiary.getCoverFgColor())) {
                    // Color.parseColor throws IllegalArgumentException on a malformed string; the
                    // surrounding catch then ends the rest of the setup.
                    tvDiaryTitle.setTextColor(Color.parseColor(mDiary.getCoverFgColor()));
                }
                // 다이어리 배경색 설정
                if (!DiaryUtils.isEmpty(mDiary.getCoverBgColor())) {
                    mLayoutCapture.setBackgroundColor(Color.parseColor(mDiary.getCoverBgColor()));
                }
                // 다이어리 배경색 설정 이미지 및 오버레이 처리
                StorageHelper.loadThemeImage(ivDiaryTitleBackground, mDiary.getCoverBgImage());
                StorageHelper.loadThemeImage(ivCoverOverlap, mDiary.getCoverOverImage());
                // 다이어리 해시태그 설정
                DiaryUtils.applyClickableDiaryTagString(tvDiaryLifeTags, mDiary, lifetag -> {
                    Intent searchIntent = new Intent(getContext(), SearchActivity.class);
                    searchIntent.putExtra("extra_search_type", 0);
                    searchIntent.putExtra("extra_search_keyword", lifetag);
                    startActivity(searchIntent);
                });
            } catch (Exception e) {
                TLog.e(e);
            }

            // Runs even after an exception above, so the author strip still reflects the current
            // diary.
            if (mDiary instanceof DiarySharedVo) {
                updateDiaryWritersInfo();
            } else {
                updateDiaryOwnerInfo();
            }
        } else {
            // Clears the images and texts only; badge visibility, the background colour and the
            // author strip are left as they are.
            ivBadgeMonthly.setImageBitmap(null);
            ivBadgeYearly.setImageBitmap(null);
            ivCoverBg.setImageBitmap(null);
            ivCover.setImageBitmap(null);
            ivCoverOverlap.setImageBitmap(null);
            ivDiaryTitleBackground.setImageBitmap(null);
            tvDiaryTitle.setText(null);
            tvDiaryLifeTags.setText(null);
        }
    }

    /**
     * (작성자) 사용자 정보를 표지에 삽입되도록 적용
     */
    public void updateDiaryOwnerInfo() {
        // layoutUserInfo is null until inflateRootView has run.
        if (layoutUserInfo == null) {
            return;
        }

        // With no owner the profile falls back to the placeholder and the texts are emptied.
        // Circle views added earlier in writers mode are not removed in this branch.
        if (mOwner == null) {
            ivUserProfile.setImageResource(R.drawable.pic_user_profile);
            tvUserPenName.setText(null);
            tvUserRepresentative.setText(null);
        } else {
            // 일반 - 이전 사용 View를 초기화(삭제)
            while (2 < layoutUserInfo.getChildCount()) {
                layoutUserInfo.removeViewAt(1);
            }

            StorageHelper.loadImage(ivUserProfile, mOwner.getProfileThumbPath(),
                    mOwner.getCacheSignature(), R.drawable.pic_user_profile);
            tvUserPenName.setText(mOwner.getPenName());
            tvUserPenName.setVisibility(View.VISIBLE);
            // Removes the arrow icon that writers mode places on this text.
            tvUserRepresentative.setCompoundDrawables(null, null, null, null);
            tvUserRepresentative.setText(mOwner.getRepresentative());
        }

        // 최초 1회만 실행 (이미 출력되어 있는 View 경우 추가 수행 필요없이 생략)
        if (layoutUserInfo.getVisibility() != View.VISIBLE) {
            layoutUserInfo.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(layoutUserInfo, "translationX", mLayoutCapture.getWidth(), 0)
                    .setDuration(1000).start();
        }

        // Set again on each call; taps are passed to the hosting activity through
        // callWriterListActivity.
        layoutUserInfo.setOnClickListener(v -> callWriterListActivity());
    }

    /**
     * 교환일기 공동작성 프로필을 표지에 삽입되도록 적용
     */
    public void updateDiaryWritersInfo() {
        // Returns early when the views are not inflated, or when the context that getDrawable and
        // getResources need is unavailable.
        if (layoutUserInfo == null || getContext() == null) {
            return;
        }

        // 일반 - 이전 사용 View를 초기화(삭제)
        while (2 < layoutUserInfo.getChildCount()) {
            layoutUserInfo.removeViewAt(1);
        }
        // Precondition: mDiary is a non-null DiarySharedVo. applyPage calls this only in that
        // case, while setWritersList relies on its caller to ensure it.
        DiarySharedVo diaryShared = (DiarySharedVo) mDiary;

        // 작성자 목록 이동 화살표 아이콘
        tvUserRepresentative.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(getContext(), R.drawable.cover_btn_profile_ico_arrowwithcircle_img), null);

        // With an empty writer list the pen name is hidden, and neither the representative text
        // nor the click listener is updated.
        if (DiaryUtils.isEmpty(mWriters)) {
            ivUserProfile.setImageResource(R.drawable.pic_user_profile);
            tvUserPenName.setText(null);
            tvUserPenName.setVisibility(View.GONE);
        } else {
            // 커버 아래 표시되는 문구 설정 (다이어리 유형별 구분)
            int diaryType = diaryShared.getDiaryType();
            // The plural resource depends on the diary type, and its count is mWriters.size(),
            // which includes any null or UnknownUser entries.
            if (diaryType == 2) {
                tvUserRepresentative.setText(DiaryUtils.getQuantityString(getResources(),
                        R.plurals.plural_diary_type_group_format, mWriters.size()));
            } else if (diaryType == 3) {
                tvUserRepresentative.setText(DiaryUtils.getQuantityString(getResources(),
                        R.plurals.plural_diary_type_topic_format, mWriters.size()));
            } else {
                tvUserRepresentative.setText(DiaryUtils.getQuantityString(getResources(),
                        R.plurals.plural_diary_type_shared_format, mWriters.size()));
            }
            // Falls back to the first writer and stores it in mOwner, so later calls keep the same
            // owner.
            if (mOwner == null) {
                mOwner = mWriters.get(0);
            }
            StringBuilder penName = new StringBuilder(mOwner.getPenName());
            ArrayList<UserPreviewVo> writers = new ArrayList<>();
            ArrayList<String> profilePaths = new ArrayList<>();
            writers.add(mOwner);
            // profilePaths holds user keys, not paths, of writers who have a thumbnail. The owner
            // is added without the cap, and others are added only while fewer than four keys are
            // held. For example, an owner and five other writers, all with thumbnails, give four
            // keys.
            if (!DiaryUtils.isEmpty(mOwner.getProfileThumbPath())) {
                profilePaths.add(mOwner.getKey());
            }

            // 일반 - 구분용 필러
            String separator = ", ";
            for (UserPreviewVo writer : mWriters) {
                TLog.d(0, "updateDiaryWritersInfo", writer);
                // Skips null entries, the owner (compared with equals) and UnknownUser entries, so
                // each writer appears only once in the pen name list.
                if (writer != null && !writer.equals(mOwner) && !(writer instanceof UnknownUser)) {
                    penName.append(separator);
                    penName.append(writer.getPenName());

                    writers.add(writer);
                    if (4 > profilePaths.size() && !DiaryUtils.isEmpty(writer.getProfileThumbPath())) {
                        profilePaths.add(writer.getKey());
                    }
                }
            }

            // writers counts the owner plus the accepted others. For example, an owner and two
            // others give 3, so three circle images are shown instead of a composite.
            if (writers.size() < 4) {
                // 4인 미만의 경우에는 개별 원형 프로필로 표시
                StorageHelper.loadImage(ivUserProfile, mOwner.getProfileThumbPath(),
                        mOwner.getCacheSignature(), R.drawable.pic_user_profile);

                // The added circles reuse the main profile image's layout params, so they match
                // its size.
                ViewGroup.LayoutParams lpCirclePic = ivUserProfile.getLayoutParams();
                for (UserPreviewVo writer : writers) {
                    if (writer.equals(mOwner)) {
                        continue;
                    }
                    CircleImageView circleProfile = new CircleImageView(getContext());
                    circleProfile.setLayoutParams(lpCirclePic);

                    StorageHelper.loadImage(circleProfile, writer.getProfileThumbPath(),
                            writer.getCacheSignature(), R.drawable.pic_user_profile);
                    // The owner holds index 0 in writers, so the other writers are inserted from
                    // child index 1 onward; these are the views the removal loop deletes on the
                    // next call.
                    layoutUserInfo.addView(circleProfile, writers.indexOf(writer));
                }
            } else {
                // 4인 이상의 경우에는 이미지를 합치는 처리
                ArrayList<Bitmap> listWriterBitmap = new ArrayList<>();
                // A square default image pads the composite wherever a profile bitmap is missing
                // or fails to load.
                Bitmap defBm = BitmapFactory.decodeResource(getResources(), R.drawable.pic_user_profile_sq);

                // When no writer has a thumbnail, the composite is built at once from four copies
                // of the default image.
                if (DiaryUtils.isEmpty(profilePaths)) {
                    for (int count = 0; count < 4; count++) {
                        listWriterBitmap.add(defBm);
                    }
                    buildCompositeProfileImageView(listWriterBitmap);
                } else {
                    // Each writer in mWriters whose key is in profilePaths starts an asynchronous
                    // fetch. Tiles are added in the order the fetches finish, not in writer order.
                    for (UserPreviewVo writer : mWriters) {
                        if (writer != null && profilePaths.contains(writer.getKey())) {
                            StorageHelper.getBitmap(getContext(), writer.getProfileThumbPath(),
                                    writer.getCacheSignature(), new SingleItemCallback<Bitmap>() {
                                        @Override
                                        public void getItem(Bitmap bitmap) {
                                            addBitmap(bitmap);
                                        }

                                        @Override
                                        public void onException(Exception e) {
                                            // A failed fetch still adds the default bitmap, so the
                                            // count can reach the number of keys requested.
                                            super.onException(e);
                                            addBitmap(defBm);
                                        }

                                        // The composite is drawn once the number of collected
                                        // bitmaps equals the number of requested keys. Missing
                                        // slots are padded to four, because
                                        // buildCompositeProfileImageView reads indexes 0 to 3.
                                        private void addBitmap(final Bitmap bitmap) {
                                            listWriterBitmap.add(bitmap);
                                            if (profilePaths.size() == listWriterBitmap.size()) {
                                                // 부족분의 경우 기본 이미지로 표시
                                                while (listWriterBitmap.size() < 4) {
                                                    listWriterBitmap.add(defBm);
                                                }
                                                buildCompositeProfileImageView(listWriterBitmap);
                                            }
                                        }
                                    });
                        }
                    }
                }

            }

            // Set here rather than inside the asynchronous callbacks, so the pen names appear
            // before the composite image is ready.
            tvUserPenName.setText(penName.toString());
            tvUserPenName.setVisibility(View.VISIBLE);

            layoutUserInfo.setOnClickListener(v -> callWriterListActivity());
        }

        // 최초 1회만 실행 (이미 출력되어 있는 View 경우 추가 수행 필요없이 생략)
        if (layoutUserInfo.getVisibility() != View.VISIBLE) {
            layoutUserInfo.setVisibility(View.VISIBLE);
            // 다이어리별로 1회만 노출
            String popupString = "ExchangeDiaryProfileArea" + diaryShared.getKey();
            // The preference key joins a fixed prefix with the diary key, so the bubble is shown
            // once per diary. It is marked as shown before it becomes visible, and while it shows,
            // the slide-in animation is skipped.
            if (PreferenceUtils.NOTICE_POPUP.isBubbleHelpNotShown(getContext(), popupString)) {
                // The help text depends on whether the current user owns the diary.
                tvBubbleHelp.setText(mDiary.isMine() ?
                        R.string.help_text_profile_area_accept_add_friend :
                        R.string.help_text_profile_area);

                PreferenceUtils.NOTICE_POPUP.setBubbleHelpShown(getContext(), popupString, true);
                mLayoutBubbleHelp.setVisibility(View.VISIBLE);
                mLayoutBubbleHelp.setOnClickListener(v -> DiaryUtils.hideBubbleHelp(mLayoutBubbleHelp));
            } else {
                ObjectAnimator.ofFloat(layoutUserInfo, "translationX", mLayoutCapture.getWidth(), 0)
                        .setDuration(1000).start();
            }
        }
    }

    /**
     * 가변 (낱장) 프로필 이미지를 합쳐서 하나의 프로필로 만들기
     *
     * @param listWriterBitmap 프로필 원본 이미지 Bitmap 객체 배열
     */
    private void buildCompositeProfileImageView(ArrayList<Bitmap> listWriterBitmap) {
        // Four bitmaps are scaled into the quadrants of a square fullSize pixels wide. For
        // example, if dp2px returns 174, each tile is 87x87. With an odd size such as 145, the
        // left and top tiles are 72 pixels and the others 73.
        int fullSize = DiaryUtils.RESOLUTION.dp2px(58d);

        int halfSize = fullSize / 2;
        // RGB_565 has no alpha channel, so transparent parts of the profile images come out
        // opaque.
        Bitmap composite = Bitmap.createBitmap(fullSize, fullSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(composite);
        // A null source rect draws the whole bitmap, scaled into the destination quadrant.
        canvas.drawBitmap(listWriterBitmap.get(0), null,
                new Rect(0, 0, halfSize, halfSize), null);
        canvas.drawBitmap(listWriterBitmap.get(1), null,
                new Rect(halfSize, 0, fullSize, halfSize), null);
        canvas.drawBitmap(listWriterBitmap.get(2), null,
                new Rect(0, halfSize, halfSize, fullSize), null);
        canvas.drawBitmap(listWriterBitmap.get(3), null,
                new Rect(halfSize, halfSize, fullSize, fullSize), null);
        ivUserProfile.setImageBitmap(composite);
    }

    @Override
    protected boolean isCapturable() {
        // Marks the cover as a page whose background and foreground bitmaps may be captured.
        return true;
    }

    @Override
    public View inflateRootView(LayoutInflater inflater, ViewGroup container) {
        // Returns the cached tree on later calls, so the view references and any child views added
        // to the user strip survive a new request for the root view.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_diary_cover, container, false);

        mLayoutCapture = mRootView.findViewById(R.id.frag_cover_layout_capture);

        ivCoverBg = mRootView.findViewById(R.id.frag_cover_iv_image_background);
        ivCover = mRootView.findViewById(R.id.frag_cover_iv_image);
        ivDiaryTitleBackground = mRootView.findViewById(R.id.frag_cover_iv_title_background);
        ivCoverOverlap = mRootView.findViewById(R.id.frag_cover_iv_overlap);

        tvDiaryTitle = mRootView.findViewById(R.id.frag_cover_tv_title);
        DiaryUtils.RESOLUTION.applyLongScreenLineSpacing(tvDiaryTitle);

        tvDiaryLifeTags = mRootView.findViewById(R.id.frag_cover_tv_lifetags);

        layoutUserInfo = mRootView.findViewById(R.id.frag_cover_layout_user_info);

        ivBadgeMonthly = mRootView.findViewById(R.id.frag_cover_iv_badge_monthly);
        ivBadgeYearly = mRootView.findViewById(R.id.frag_cover_iv_badge_yearly);
        ivUserProfile = mRootView.findViewById(R.id.frag_cover_iv_writer_profile);
        tvUserPenName = mRootView.findViewById(R.id.frag_cover_tv_writer_penname);
        tvUserRepresentative = mRootView.findViewById(R.id.frag_cover_tv_writer_representative);

        mLayoutBubbleHelp = mRootView.findViewById(R.id.frag_cover_layout_bg_bubble_help);
        tvBubbleHelp = mRootView.findViewById(R.id.frag_cover_tv_bubble_help);

        // Typeface - 시스템 폰트 설정
        TypeFaceUtils.setSystemFont(tvUserPenName, tvUserRepresentative, mLayoutBubbleHelp);

        return mRootView;
    }

    @Override
    public Bitmap getBackgroundBitmap() {
        Bitmap bitmap = null;
        // Prefers the blurred backdrop, then the cover bitmap, then the cover's drawing cache. It
        // returns null before inflation, and a cleared backdrop falls through to the cover.
        if (ivCoverBg != null && ivCoverBg.getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) ivCoverBg.getDrawable()).getBitmap();
        } else if (ivCover != null) {
            if (ivCover.getDrawable() instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) ivCover.getDrawable()).getBitmap();
            } else {
                ivCover.buildDrawingCache();
                bitmap = ivCover.getDrawingCache();
            }
        }
        return bitmap;
    }

    @Override
    public Bitmap getForegroundBitmap() {
        // Needs inflateRootView to have run, since mLayoutCapture is used without a null check.
        mLayoutCapture.buildDrawingCache();
        return mLayoutCapture.getDrawingCache();
    }

    @Override
    public String getSummaryText() {
        // Returns an empty string before inflation; otherwise it returns the title exactly as
        // displayed, including any line breaks.
        if (tvDiaryTitle != null) {
            return tvDiaryTitle.getText().toString();
        }
        return "";
    }

    private void callWriterListActivity() {
        // Does nothing unless the host is a DiaryActivity, which opens the writer list.
        if (getLifecycleActivity() instanceof DiaryActivity) {
            ((DiaryActivity) getLifecycleActivity()).callWriterListActivity();
        }
    }
}
