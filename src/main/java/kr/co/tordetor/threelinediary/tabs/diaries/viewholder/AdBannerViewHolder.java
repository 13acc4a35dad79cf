/*
 * Binds an ad banner row in the diaries list. setData takes only AdBannerItem data and loads its
 * image into ivImage through StorageHelper. A tap anywhere on the row opens the banner's link
 * through the hosting BaseCompatActivity, and when ClientProperties allows extra info the link
 * text is also shown under the image.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.viewholder;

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
import kr.co.tordetor.threelinediary.common.vo.adbanner.AdBannerItem;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class AdBannerViewHolder extends BaseDiaryViewHolder {
    final BaseCompatActivity mBaseActivity;
    final ImageView ivImage;

    /**
     * Inflates view_holder_ad_banner with parent used only for layout params, without attaching
     * it, because RecyclerView adds the row itself.
     */
    public AdBannerViewHolder(BaseCompatActivity activity, ViewGroup parent) {
        this(LayoutInflater.from(activity).inflate(R.layout.view_holder_ad_banner, parent, false), activity);
    }

    public AdBannerViewHolder(View view, BaseCompatActivity baseCompatActivity) {
        super(view);
        mBaseActivity = baseCompatActivity;
        this.ivImage = view.findViewById(R.id.view_holder_ad_banner_iv_image);
    }

    /**
     * The click listener is replaced on every bind, so a recycled row opens the link of the item
     * it now shows. Padding follows the banner type: a type containing people_slide_banner gets
     * the peoples padding, and any other type gets the topics padding.
     */
    @Override
    public void setData(Diary data) {
        if (!(data instanceof AdBannerItem)) return;
        AdBannerItem obj = (AdBannerItem) data;

        // 배너 이미지
        StorageHelper.loadImage(ivImage, obj.getImage());

        // 클릭 이벤트
        itemView.setOnClickListener(v -> mBaseActivity.openLinkUri(obj.getLink()));

        // 배너 이미지에 하단 영역에 상세 정보
        if (ClientProperties.allowExtraInfo()) {
            TextView tvSecondary = itemView.findViewById(R.id.view_holder_ad_banner_tv_secondary);
            tvSecondary.setText(obj.getLink());
            tvSecondary.setVisibility(View.VISIBLE);
        }

        // 피플, 토픽명 여부에 따른 Padding 처리
        if (obj.getType().contains("people_slide_banner"))
            DiaryUtils.RESOLUTION.applyDiaryPaddingPeoples(itemView);
        else
            DiaryUtils.RESOLUTION.applyDiaryPaddingTopics(itemView);
    }

}
