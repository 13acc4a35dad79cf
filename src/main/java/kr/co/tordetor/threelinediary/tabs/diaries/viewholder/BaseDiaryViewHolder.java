package kr.co.tordetor.threelinediary.tabs.diaries.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

/**
 * Base for every holder in the diary lists. The adapter hands each one a Diary and the holder
 * picks out the type it can show.
 */
public abstract class BaseDiaryViewHolder extends RecyclerView.ViewHolder {

    public BaseDiaryViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setData(Diary data);

    /**
     * 보이지 않는 대상이 눈에 보이는 처리에 필요한 Transition Map 정의
     *
     * @return [key:transitionName, value:view]
     */
    public Map<String, View> getMaterialViewsMap(){return null;}
}
