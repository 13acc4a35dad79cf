/*
 * Binds one diary preview to a card row: a cover thumbnail, a badge, the title and hashtag line in
 * the diary's own font, and the page, writer and subscriber counts. The constructor inflates the
 * layout and looks up every view once. setData then only fills those views, so a recycled holder
 * is rebound without new lookups. getMaterialViewsMap hands out some of the same views under fixed
 * string keys.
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
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class SharedDiaryBookViewHolder extends BaseDiaryViewHolder {

    protected final Context context;
    protected final View vBadgeMine;
    protected final ImageView ivDiaryCover;
    protected final TextView tvTitle, tvTags, tvPageCount, tvWriterCount, tvSubscriberCount, tvSecondary;

    public SharedDiaryBookViewHolder(Context context, ViewGroup parent) {
        // Inflated with attachToRoot false, so the parent supplies layout params while the list
        // attaches the row itself.
        super(LayoutInflater.from(context)
                .inflate(R.layout.view_holder_topic_diary, parent, false));

        this.context = context;

        ivDiaryCover = itemView.findViewById(R.id.holder_topic_diary_iv_cover);
        vBadgeMine = itemView.findViewById(R.id.holder_topic_diary_badge_mine);

        tvTitle = itemView.findViewById(R.id.holder_topic_diary_tv_title);
        tvTags = itemView.findViewById(R.id.holder_topic_diary_tv_tags);
        tvPageCount = itemView.findViewById(R.id.holder_topic_diary_tv_page_count);
        tvWriterCount = itemView.findViewById(R.id.holder_topic_diary_tv_writer_count);
        tvSubscriberCount = itemView.findViewById(R.id.holder_topic_diary_tv_subscriber_count);

        tvSecondary = itemView.findViewById(R.id.dev_holder_topic_diary_tv_secondary);

        TypeFaceUtils.setSystemFont(itemView);
    }

    @Override
    public void setData(Diary item) {

        // Any other item type is ignored, and the holder keeps showing whatever it was last bound
        // to.
        if (!(item instanceof DiaryPreviewVo)) {
            return;
        }

        final DiaryPreviewVo vo = (DiaryPreviewVo) item;

        // The drawable is cleared first so a reused holder does not keep the previous diary's
        // cover before the new image is set.
        ivDiaryCover.setImageDrawable(null);
        StorageHelper.loadImage(ivDiaryCover,
                vo.getCoverThumbPath(), vo.getCacheSignature(),
                R.drawable.default_page_image, true);

        // GONE rather than INVISIBLE, so the badge takes no space when the user is not involved in
        // the diary.
        vBadgeMine.setVisibility(vo.isInvolved() ? View.VISIBLE : View.GONE);

        TypeFaceUtils.setFont(vo.getFontname(), tvTitle, tvTags);

        tvTitle.setText(DiaryUtils.convertSingleline(DiaryUtils.getLocaleDiaryTitle(context, vo)));

        // Each tag is turned into hashtag text followed by a space. Two tags give two entries and
        // a trailing space, and an empty tag list gives empty text.
        final StringBuilder sb = new StringBuilder();
        for (String s : vo.getTags()){
            sb.append(DiaryUtils.makeHashTagText(s)).append(" ");
        }
        tvTags.setText(sb.toString());

        tvPageCount.setText(context.getString(R.string.text_total_page_count, vo.getPageNum()));

        // The writer count is shown only for shared diaries and is removed from the layout
        // otherwise. The count is narrowed to int for the plural lookup.
        if (vo.isSharedDiary()) {
            tvWriterCount.setVisibility(View.VISIBLE);
            tvWriterCount.setText(DiaryUtils.getQuantityString(context.getResources(),
                    R.plurals.text_total_writer_count, (int) vo.getWriterNum()));
        } else {
            tvWriterCount.setVisibility(View.GONE);
        }

        tvSubscriberCount.setText(DiaryUtils.getQuantityString(context.getResources(),
                R.plurals.text_total_subscriber_count, (int) vo.getSubscribesnum()));

        ClientProperties.showExtraInfo(tvSecondary, vo);
    }

    @Override
    public Map<String, View> getMaterialViewsMap() {

        // Callers must use these exact keys. A new map is built on each call.
        final Map<String, View> map = new HashMap<>();
        map.put("view", itemView);
        map.put("diaryCover", ivDiaryCover);
        map.put("diaryTitle", tvTitle);

        return map;
    }
}
