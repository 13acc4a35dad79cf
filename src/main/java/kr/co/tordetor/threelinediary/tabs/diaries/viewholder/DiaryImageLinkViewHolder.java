/*
 * Binds a promotion link cell from a DiaryPromotionLinkVo. The cover comes from its storage path
 * when loadImage reports success, and otherwise from the item's bundled drawable. The lock icon
 * follows isLock, and when extra info is allowed the link URL is shown in the developer text view.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPromotionLinkVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class DiaryImageLinkViewHolder extends BaseDiaryViewHolder {
    private final ImageView ivDiaryCover;
    private final View vDiaryLocked;

    public DiaryImageLinkViewHolder(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.view_holder_diary_promotion, parent, false));
    }

    /**
     * The cell is sized with the same applyLayoutDiaryContainer call that DiaryBookViewHolder
     * uses.
     */
    public DiaryImageLinkViewHolder(View view) {
        super(view);
        this.ivDiaryCover = view.findViewById(R.id.holder_diary_iv_cover);
        this.vDiaryLocked = view.findViewById(R.id.holder_diary_locked);

        DiaryUtils.RESOLUTION.applyLayoutDiaryContainer(view);
    }

    @Override
    public void setData(Diary dataModel) {
        // Any other item type leaves the cell as it was bound before.
        if (!(dataModel instanceof DiaryPromotionLinkVo)) return;

        DiaryPromotionLinkVo vo = (DiaryPromotionLinkVo) dataModel;

        // 1. 커버 경로로 불러오지 못하면 리소스 커버 표시
        if (!StorageHelper.loadImage(ivDiaryCover, vo.getCover_s(), R.drawable.default_page_image))
            ivDiaryCover.setImageResource(vo.getResCover());

        // 2. 비공개(열쇠 모양 아이콘)
        vDiaryLocked.setVisibility(vo.isLock() ? View.VISIBLE : View.GONE);

        // The text view is looked up on each bind rather than held in a field, and it is made
        // visible only here.
        if (ClientProperties.allowExtraInfo()) {
            TextView tvSecondary = itemView.findViewById(R.id.dev_holder_diary_tv_secondary);
            tvSecondary.setText(vo.getLinkURL());
            tvSecondary.setVisibility(View.VISIBLE);
        }
    }
}
