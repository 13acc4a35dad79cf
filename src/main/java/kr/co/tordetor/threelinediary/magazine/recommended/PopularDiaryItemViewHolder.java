/*
 * Holds the views of one monthly-diary row and fills them from a PopularDiaryItem. The constructor
 * looks up every child view once and hides the badge. setPopularDiary writes the cover, title, tag
 * line and information text. setNextPopularDiary does the same and then shows the action button.
 */
package kr.co.tordetor.threelinediary.magazine.recommended;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.adbanner.SubUserItem;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;

public class PopularDiaryItemViewHolder extends RecyclerView.ViewHolder {

    private final View badge;
    private final ImageView ivCoverImage;
    private final TextView tvTitle;
    private final TextView tvInformation;
    private final TextView tvLifeTag;

    private final TextView btnAction;

    public PopularDiaryItemViewHolder(View itemView) {
        super(itemView);
        badge = itemView.findViewById(R.id.item_holder_monthly_diary_iv_badge);
        // Nothing in this class shows the badge again, so it stays hidden for every item bound
        // through this holder.
        badge.setVisibility(View.GONE);
        ivCoverImage = (ImageView) itemView.findViewById(R.id.item_holder_monthly_diary_iv_cover);
        tvTitle = (TextView) itemView.findViewById(R.id.item_holder_monthly_diary_tv_title);
        tvInformation = (TextView) itemView.findViewById(R.id.item_holder_monthly_diary_tv_writers);
        tvLifeTag = (TextView) itemView.findViewById(R.id.item_holder_monthly_diary_tv_life_tag);

        // Only setNextPopularDiary changes this button's visibility; otherwise it keeps whatever
        // the layout sets.
        btnAction = (TextView) itemView.findViewById(R.id.item_holder_monthly_diary_btn_action);
    }

    public void setPopularDiary(PopularDiaryItem item) {
        if (item == null) {
            return;
        }
        DiaryPreviewVo diaryPreview = item.getDiaryPreview();
        SubUserItem user = item.getUser();
        // With a null preview no view is updated, so a reused row keeps the previous item's cover,
        // title and text.
        if (diaryPreview != null) {
            StorageHelper.loadImage(ivCoverImage
                                    , diaryPreview.getCoverThumbPath()
                                    , diaryPreview.getCacheSignature()
                                    , R.drawable.default_page_image, true);

            // The title comes from DiaryUtils, which is given the view's context along with the
            // preview.
            tvTitle.setText(DiaryUtils.getLocaleDiaryTitle(tvTitle.getContext(), diaryPreview));
            DiaryUtils.applyDiaryTagString(tvLifeTag, diaryPreview);

            // With a user, the pen name is passed as a third format argument; without one, a
            // different two-argument string is used.
            if (user != null) {
                tvInformation.setText(tvInformation.getContext().getString(R.string.search_diary_result_info
                    // 페이지수, 구독수
                    , diaryPreview.getPageNum(), diaryPreview.getSubscribesnum(), user.getPenName()));
            } else {
                tvInformation.setText(tvInformation.getContext().getString(R.string.text_recommended_diary_information
                    // 페이지수, 구독수
                    , diaryPreview.getPageNum(), diaryPreview.getSubscribesnum()));
            }
        }
    }

    /**
     * Binds the item like setPopularDiary, then makes the action button visible; nothing here
     * hides it again.
     */
    public void setNextPopularDiary(PopularDiaryItem item) {
        setPopularDiary(item);
        btnAction.setVisibility(View.VISIBLE);
    }
}
