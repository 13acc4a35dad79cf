/*
 * Builds title-only diary cells from one of three layouts: scrap, create or lifetag. On bind it
 * adjusts only the title font and, for one type, the title text.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class DiaryTitleOnlyViewHolder extends BaseDiaryViewHolder {
    private final TextView tvTitle;

    public DiaryTitleOnlyViewHolder(View view) {
        super(view);
        tvTitle = view.findViewById(R.id.holder_diary_tv_title);
        DiaryUtils.RESOLUTION.applyLayoutDiaryContainer(view);
    }

    public static DiaryTitleOnlyViewHolder buildScrap(Context context, ViewGroup parent){
        return new DiaryTitleOnlyViewHolder(LayoutInflater.from(context).inflate(R.layout.view_holder_diary_scrap, parent, false));
    }

    public static DiaryTitleOnlyViewHolder buildCreate(Context context, ViewGroup parent){
        return new DiaryTitleOnlyViewHolder(LayoutInflater.from(context).inflate(R.layout.view_holder_diary_create, parent, false));
    }

    public static DiaryTitleOnlyViewHolder buildLifetag(Context context, ViewGroup parent){
        return new DiaryTitleOnlyViewHolder(LayoutInflater.from(context).inflate(R.layout.view_holder_diary_lifetag, parent, false));
    }

    @Override
    public void setData(Diary dataModel) {
        // Layouts without holder_diary_tv_title give a null tvTitle, and binding then does
        // nothing.
        if(tvTitle == null) return;
        int diaryType = dataModel.getDiaryType();

        // Types -91001 and 92002 get the system font. Type 92005 gets the diary font and, when its
        // title is not empty, the localized title. Any other type leaves the title view unchanged.
        if(diaryType == -91001 ||
                diaryType == 92002)
            TypeFaceUtils.setSystemFont(tvTitle);
        else if (diaryType == 92005){
            // An empty title keeps whatever text the layout or an earlier bind left.
            if(!DiaryUtils.isEmpty(dataModel.getTitle()))
                tvTitle.setText(DiaryUtils.getLocaleDiaryTitle(tvTitle.getContext(), dataModel));

            TypeFaceUtils.setDiaryFont(tvTitle);
        }
    }
}
