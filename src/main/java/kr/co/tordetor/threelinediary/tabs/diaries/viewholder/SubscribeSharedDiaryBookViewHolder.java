/*
 * Extends the shared diary card with a "new" marker. The marker is shown when the diary history
 * kept in preferences reports new pages for this subscribed diary.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class SubscribeSharedDiaryBookViewHolder extends SharedDiaryBookViewHolder {

    private final View vSubscribeNew;

    public SubscribeSharedDiaryBookViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
        vSubscribeNew = itemView.findViewById(R.id.holder_topic_diary_subscribe_new);
    }

    @Override
    public void setData(Diary item) {
        // Checked here as well, so the cast below cannot fail and non-preview items leave the
        // marker as it was.
        if (!(item instanceof DiaryPreviewVo)) {
            return;
        }

        final DiaryPreviewVo vo = (DiaryPreviewVo) item;
        // The base binding runs first. The marker is then set on every bind, visible or GONE, so a
        // recycled row never carries a stale marker.
        super.setData(item);

        if (PreferenceUtils.DIARY_HISTORY.isThereAreNewPageOnSubscribes(context, vo)) {
            vSubscribeNew.setVisibility(View.VISIBLE);
        } else {
            vSubscribeNew.setVisibility(View.GONE);
        }
    }
}
