/*
 * Binds one diary book cell for DiaryBookAdapter, including its subscribed-list subclass. setData
 * reads a DiaryPreviewVo to fill the cover, title, lock icon, shared badge, waiting overlay,
 * developer extra text and a count line; for example, 1234 subscribers and 56 pages give "1,234
 * 56p." under a comma-grouping locale. The cover, new-page marker and waiting overlay are cleared
 * before being set, so a recycled cell does not keep them from the previous diary.
 * getMaterialViewsMap exposes the row, cover and title for transitions.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.tabs.diaries.DiaryBookAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.DiaryBookSubscribedAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class DiaryBookViewHolder extends BaseDiaryViewHolder {
    final Context context;
    private final ImageView ivDiaryCover;
    private final TextView tvTitle;
    private final View vDiarySubscribeNew;
    private final View vDiaryLocked;
    private final ImageView ivSharedDiaryBadge;
    private final View vWaiting;

    private final boolean isSubscribeListMode;
    private final View layoutTitle;
    private final TextView tvInformation;
    private final TextView tvSecondary;

    public DiaryBookViewHolder(Context context, ViewGroup parent, DiaryBookAdapter adapter) {
        this(LayoutInflater.from(context).inflate(R.layout.view_holder_diary_book, parent, false), adapter);
    }

    public DiaryBookViewHolder(View view, DiaryBookAdapter adapter) {
        super(view);
        this.context = view.getContext();
        this.ivDiaryCover = view.findViewById(R.id.holder_diary_iv_cover);
        this.tvTitle = view.findViewById(R.id.holder_diary_tv_title);
        this.vDiarySubscribeNew = view.findViewById(R.id.holder_diary_subscribe_new);
        this.vDiaryLocked = view.findViewById(R.id.holder_diary_locked);
        this.ivSharedDiaryBadge = view.findViewById(R.id.holder_diary_mark_shared_diary);
        this.vWaiting = view.findViewById(R.id.layout_cover_waiting);
        // Checked once here: a holder built for a DiaryBookSubscribedAdapter can show the new-page
        // marker, and a holder for any other adapter never does.
        this.isSubscribeListMode = adapter instanceof DiaryBookSubscribedAdapter;

        this.layoutTitle = view.findViewById(R.id.holder_diary_layout_title);
        this.tvInformation = view.findViewById(R.id.holder_diary_tv_information);
        this.tvSecondary = view.findViewById(R.id.dev_holder_diary_tv_secondary);

        // The system font is applied to the whole cell at construction, and setData then overrides
        // the title font for each diary.
        TypeFaceUtils.setSystemFont(view);
        DiaryUtils.RESOLUTION.applyLayoutDiaryContainer(view);
    }

    @Override
    public void setData(Diary dataModel) {
        // Items that are not DiaryPreviewVo leave the cell untouched, including its old cover.
        if (!(dataModel instanceof DiaryPreviewVo)) return;

        // 1. cover 초기화 (재사용된 뷰의 이전 이미지 제거)
        ivDiaryCover.setImageDrawable(null);

        DiaryPreviewVo vo = (DiaryPreviewVo) dataModel;
        // 2. 타이틀 폰트
        TypeFaceUtils.setFont(vo.getFontname(), tvTitle);
        // 3. 신고 강조 표시
        if (ClientProperties.isHighlightAccused()) {
            // Runs only when the client highlights accused diaries; otherwise the background is
            // not touched at all.
            if (vo.isAccused())
                itemView.setBackgroundColor(Color.parseColor("RED"));
            else
                itemView.setBackgroundResource(R.color.transparent);
        }
        // 3. 커버
        StorageHelper.loadImage(ivDiaryCover, vo.getCoverThumbPath(), vo.getCacheSignature(), R.drawable.default_page_image, true);

        // 3. 제목 및 정보
        layoutTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(DiaryUtils.getLocaleDiaryTitle(context, vo));
        DiaryUtils.applyAutoSizeTextView(tvTitle);

        // 4. 구독 여부에 따른 새글 표시
        vDiarySubscribeNew.setVisibility(View.GONE);

        // 5. 비공개(열쇠 모양 아이콘)
        vDiaryLocked.setVisibility(vo.isLock() ? View.VISIBLE : View.GONE);

        // 6. 공유 다이어리 대기중 여부
        vWaiting.setVisibility(View.GONE);
        // vWaiting was hidden just above and is shown again only later, for a DiarySharedVo whose
        // amINotYet is true.
        if (vo.isSharedDiary())
            ivSharedDiaryBadge.setVisibility(View.VISIBLE);
        else
            ivSharedDiaryBadge.setVisibility(View.GONE);

        // 7. 구독 목록에서 새글 표시 처리
        if (isSubscribeListMode) {
            // The marker is decided by PreferenceUtils.DIARY_HISTORY from the context and the
            // diary, not by a field read here.
            if (PreferenceUtils.DIARY_HISTORY.isThereAreNewPageOnSubscribes(context, vo))
                vDiarySubscribeNew.setVisibility(View.VISIBLE);
            else
                vDiarySubscribeNew.setVisibility(View.GONE);
        }

        // 8. 추가 정보 설정
        tvInformation.setText(new Formatter()
                .format("%,d %,dp.", vo.getSubscribesnum(), vo.getPageNum())
                .toString());

        // 9. 공유 다이어리 (내가 대기중 or 주인)
        if (vo instanceof DiarySharedVo) {
            // The overlay is only ever turned on here; the reset earlier in setData is what hides
            // it for other items.
            if (((DiarySharedVo) vo).amINotYet())
                vWaiting.setVisibility(View.VISIBLE);
        }

        // 10. 추가 데이터 개발자용
        ClientProperties.showExtraInfo(tvSecondary, vo);
    }

    /**
     * Keys are the transition names view, diaryCover and diaryTitle, and a new map is built on
     * every call.
     */
    @Override
    public Map<String, View> getMaterialViewsMap() {
        Map<String, View> map = new HashMap<>();
        map.put("view", itemView);
        map.put("diaryCover", ivDiaryCover);
        map.put("diaryTitle", tvTitle);
        return map;
    }
}
