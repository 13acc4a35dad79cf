/*
 * Binds a popular-diary banner. The constructor pulls one BannerTemplateItem from the
 * BannerReferenceUtils singleton and applies its image, title colour and title font. setData then
 * fills only the title and the developer extra text from the PopularDiaryItem's preview. Because
 * the template is taken once per holder, a recycled holder keeps the same look for whatever diary
 * it is rebound to.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.viewholder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.utils.cachedlist.BannerReferenceUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.adbanner.template.BannerTemplateItem;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class DiaryBannerViewHolder extends BaseDiaryViewHolder {
    final BaseCompatActivity mBaseActivity;
    private final ImageView ivImage;
    private final TextView tvTitle;
    private final TextView tvSecondary;

    public DiaryBannerViewHolder(BaseCompatActivity activity, ViewGroup parent) {
        this(LayoutInflater.from(activity).inflate(R.layout.view_holder_ad_banner_diary, parent, false), activity);
    }

    public DiaryBannerViewHolder(View view, BaseCompatActivity baseCompatActivity) {
        super(view);
        mBaseActivity = baseCompatActivity;
        this.ivImage = view.findViewById(R.id.view_holder_ad_banner_diary_iv_image);
        this.tvTitle = view.findViewById(R.id.view_holder_ad_banner_diary_tv_title);
        this.tvSecondary = view.findViewById(R.id.view_holder_ad_banner_diary_tv_secondary);

        // getNext runs once for each constructed holder, with #2C2C2C passed as the default title
        // colour. If getNext yields null, the layout's own image, colour and font stay in place.
        BannerTemplateItem template = BannerReferenceUtils.getInstance().getNext();
        if (template != null) {
            // 이미지
            StorageHelper.loadImage(ivImage, template.getImage());

            // 타이틀 속성
            tvTitle.setTextColor(DiaryUtils.parseColor(template.getTextColor(), Color.parseColor("#2C2C2C")));
            TypeFaceUtils.setFont(template.parseTypefaceFontTitle(), tvTitle);
        }
    }

    @Override
    public void setData(Diary data) {
        if (!(data instanceof PopularDiaryItem)) return;

        // 1. 다이어리 정보 표시
        DiaryPreviewVo diary = ((PopularDiaryItem) data).getDiaryPreview();
        // Items that are not popular diaries, and items without a preview, leave the row as it was
        // last bound.
        if (diary == null) return;
        // The single-line title is written back onto the preview object before getLocaleDiaryTitle
        // reads it, so the shown title comes from the converted value.
        diary.setTitle(DiaryUtils.convertSingleline(diary.getTitle()));
        tvTitle.setText(DiaryUtils.getLocaleDiaryTitle(mBaseActivity, diary));
        ClientProperties.showExtraInfo(tvSecondary, diary);
    }
}
