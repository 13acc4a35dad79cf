/*
 * Shows a fixed wrapper cell. It inflates view_holder_diary_wrapper and sizes it like the other
 * diary cells, but it ignores the bound item, so its content comes only from the layout.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class DiaryWrapperViewHolder extends BaseDiaryViewHolder {
    public DiaryWrapperViewHolder(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.view_holder_diary_wrapper, parent, false));
    }

    public DiaryWrapperViewHolder(View view) {
        super(view);
        DiaryUtils.RESOLUTION.applyLayoutDiaryContainer(view);
    }

    @Override
    public void setData(Diary dataModel) {
        //NOOP
    }
}
