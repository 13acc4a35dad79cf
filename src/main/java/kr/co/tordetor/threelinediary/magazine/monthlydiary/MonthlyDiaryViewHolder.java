/*
 * Fills one diary row's cover, title, tag line, information line and optional comment from three
 * kinds of source: a MonthlyDiaryVo, a bare DiaryPreviewVo or a PopularDiaryItem. The monthly form
 * delegates to setData(diary, writers) and then sets the comment. setDiary reuses that same method
 * with no writers. setPopularDiary fills the views itself, because its author text comes from the
 * item instead of from a writer list. The holder finds all its views once, in the constructor, and
 * is then rebound for each row.
 */
package kr.co.tordetor.threelinediary.magazine.monthlydiary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.part.MonthlyDiaryVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class MonthlyDiaryViewHolder extends RecyclerView.ViewHolder {
    private final View badge;
    private final ImageView ivCoverImage;
    private final TextView tvTitle;
    private final TextView tvInformation;
    private final TextView tvLifeTag;
    private final TextView tvComment;
    private final TextView btnAction;

    public MonthlyDiaryViewHolder(View itemView) {
        super(itemView);
        badge = itemView.findViewById(R.id.item_holder_monthly_diary_iv_badge);
        ivCoverImage = itemView.findViewById(R.id.item_holder_monthly_diary_iv_cover);
        tvTitle = itemView.findViewById(R.id.item_holder_monthly_diary_tv_title);
        tvInformation = itemView.findViewById(R.id.item_holder_monthly_diary_tv_writers);
        tvLifeTag = itemView.findViewById(R.id.item_holder_monthly_diary_tv_life_tag);
        tvComment = itemView.findViewById(R.id.item_holder_monthly_diary_tv_comment);
        btnAction = itemView.findViewById(R.id.item_holder_monthly_diary_btn_action);
    }

    public void setData(MonthlyDiaryVo monthlyDiary) {
        // A null entry returns before any view is touched.
        if (monthlyDiary == null) return;
        setData(monthlyDiary.getDiary(), monthlyDiary.getWriters());
        // Visibility is set in both branches because a reused row may still show the previous
        // row's comment.
        if (DiaryUtils.isEmpty(monthlyDiary.getComment())) {
            tvComment.setVisibility(View.GONE);
        } else {
            tvComment.setText(DiaryUtils.joinStrings("\"", true, monthlyDiary.getComment(), ""));
            tvComment.setVisibility(View.VISIBLE);
        }
    }

    public void setData(DiaryPreviewVo diary, List<UserPreviewVo> writers) {
        // A null diary leaves every view as it was.
        if (diary == null) return;

        StorageHelper.loadImage(ivCoverImage, diary.getCoverThumbPath(), diary.getCacheSignature(),
                R.drawable.default_page_image, true);

        tvTitle.setText(DiaryUtils.getLocaleDiaryTitle(tvTitle.getContext(), diary));
        DiaryUtils.applyDiaryTagString(tvLifeTag, diary);

        // With no writers, the line shows only the page and subscriber counts; otherwise it shows
        // the same counts plus the writers' pen names.
        if (DiaryUtils.isEmpty(writers)) {
            tvInformation.setText(tvInformation.getContext().getString(
                    R.string.text_recommended_diary_information, diary.getPageNum(), diary.getSubscribesnum()));
        } else {
            StringBuilder writerBuilder = new StringBuilder();
            for (UserPreviewVo writer : writers) {
                // The separator goes before every name except the first, so pen names A, B and C
                // become "A, B, C" with no leading or trailing comma.
                if (writerBuilder.length() > 0) {
                    writerBuilder.append(", ");
                }
                writerBuilder.append(writer.getPenName());
            }

            tvInformation.setText(tvInformation.getContext().getString(R.string.search_diary_result_info,
                    diary.getPageNum(), diary.getSubscribesnum(), writerBuilder.toString()));
        }
    }

    public void setDiary(DiaryPreviewVo diary) {
        // Hides the badge and shows the action button around setData, and leaves the comment view
        // untouched.
        badge.setVisibility(View.GONE);
        setData(diary, null);
        btnAction.setVisibility(View.VISIBLE);
    }

    public void setPopularDiary(PopularDiaryItem diaryItem) {
        // The badge is hidden before the null check, so even a null item clears it.
        badge.setVisibility(View.GONE);
        if (diaryItem == null) return;

        DiaryPreviewVo diary = diaryItem.getDiaryPreview();
        if (diary != null) {
            StorageHelper.loadImage(ivCoverImage, diary.getCoverThumbPath(), diary.getCacheSignature(),
                    R.drawable.default_page_image, true);

            tvTitle.setText(DiaryUtils.getLocaleDiaryTitle(tvTitle.getContext(), diary));
            DiaryUtils.applyDiaryTagString(tvLifeTag, diary);
            // The third format argument here is the item's user value, where the other path uses a
            // joined writer list.
            tvInformation.setText(tvInformation.getContext().getString(R.string.search_diary_result_info,
                    diary.getPageNum(), diary.getSubscribesnum(), diaryItem.getUser()));

            // The action button is shown only when the item has a diary preview.
            btnAction.setVisibility(View.VISIBLE);
        }
    }
}
