/*
 * Binds a popular-diary card from a PopularDiaryItem. Its preview supplies the resized cover, the
 * localized auto-sized title and the developer extra text, while the item's user supplies the
 * writer line. The constructor sizes the card and its padding once. setData clears the cover first
 * so a reused card does not keep the previous diary's image, and getMaterialViewsMap exposes the
 * row, cover and title under the same keys as DiaryBookViewHolder.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class DiaryCardViewHolder extends BaseDiaryViewHolder {
    final Context context;
    private final ImageView ivDiaryCover;
    private final TextView tvTitle;
    private final TextView tvWriter;
    private final TextView tvSecondary;

    public DiaryCardViewHolder(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.view_holder_diary_card, parent, false));
    }

    public DiaryCardViewHolder(View view) {
        super(view);
        context = view.getContext();

        ivDiaryCover = view.findViewById(R.id.holder_diary_card_iv_cover);
        tvTitle = view.findViewById(R.id.holder_diary_card_tv_title);
        tvWriter = view.findViewById(R.id.holder_diary_card_tv_writer);
        tvSecondary = view.findViewById(R.id.dev_holder_diary_card_tv_secondary);

        // The system font is set for the whole card here, and setData then gives the title the
        // diary font.
        TypeFaceUtils.setSystemFont(view);

        // 컨테이너 항목 너비 설정, 그 안에서 좌우 패딩 적용
        DiaryUtils.RESOLUTION.applyLayoutDiaryContainer(view, 2, 2);
        DiaryUtils.RESOLUTION.applyDiaryPaddingPeoples(view);
    }

    @Override
    public void setData(Diary dataModel) {
        // A wrong item type returns before anything changes. A null preview returns after the
        // cover is cleared, leaving the earlier title and writer text.
        if (!(dataModel instanceof PopularDiaryItem)) return;

        // 재사용된 뷰의 이전 이미지 제거
        ivDiaryCover.setImageDrawable(null);

        PopularDiaryItem diary = (PopularDiaryItem) dataModel;
        DiaryPreviewVo data = diary.getDiaryPreview();
        if (data == null) return;

        // 1. 레이아웃 폰트
        TypeFaceUtils.setDiaryFont(tvTitle);

        // 2. cover
        StorageHelper.loadImage(ivDiaryCover, data.getCoverResizePath(), data.getCacheSignature(), R.drawable.default_page_image, true);

        // 3. 제목 및 정보
        tvTitle.setText(DiaryUtils.getLocaleDiaryTitle(context, data));
        // The writer text is page_footer_writer formatted with the pen name. With no user it is
        // set to null, so a recycled card drops the old writer.
        DiaryUtils.applyAutoSizeTextView(tvTitle);

        // 4. 사용자 작성자명 표시
        if (diary.getUser() != null)
            tvWriter.setText(tvWriter.getContext().getString(R.string.page_footer_writer, diary.getUser().getPenName()));
        else
            tvWriter.setText(null);

        // 5. 추가할 정보
        ClientProperties.showExtraInfo(tvSecondary, data);
    }

    /**
     * Returns a new map on each call, with itemView under view, the cover under diaryCover and the
     * title under diaryTitle.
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
