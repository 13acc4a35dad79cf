/*
 * Lays out a popular-diary group as two columns: the main item's view goes in one column and each
 * sub item's view is stacked in the other, with isLeft choosing which side holds the main item.
 * Child views are built by the owning DiaryBookAdapter's buildView, so this holder only arranges
 * them.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryComposite;
import kr.co.tordetor.threelinediary.tabs.diaries.DiaryBookAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class PopularDiaryCompositeViewHolder extends BaseDiaryViewHolder {
    final Context context;
    private final DiaryBookAdapter mDiaryAdapter;
    private final LinearLayout left;
    private final LinearLayout right;

    public PopularDiaryCompositeViewHolder(Context context, ViewGroup parent, DiaryBookAdapter adapter) {
        this(LayoutInflater.from(context).inflate(R.layout.view_holder_diary_popular_comp, parent, false), adapter);
    }

    public PopularDiaryCompositeViewHolder(View view, DiaryBookAdapter adapter) {
        super(view);
        this.context = view.getContext();
        this.mDiaryAdapter = adapter;
        this.left = view.findViewById(R.id.holder_diary_popular_comp_left);
        this.right = view.findViewById(R.id.holder_diary_popular_comp_right);

        // 컨테이너 항목 너비 설정
        DiaryUtils.RESOLUTION.applyLayoutDiaryContainer(view, 3, 2);
    }

    @Override
    public void setData(Diary dataModel) {
        if (!(dataModel instanceof PopularDiaryComposite)) return;

        PopularDiaryComposite diaries = (PopularDiaryComposite) dataModel;

        LinearLayout mainLayout, subLayout;
        // For example, isLeft true with two sub items puts the main view in left and both sub
        // views, in list order, in right; false swaps the columns.
        if (diaries.isLeft()) {
            mainLayout = this.left;
            subLayout = this.right;
        } else {
            mainLayout = this.right;
            subLayout = this.left;
        }

        // Both columns are emptied before anything is added, because a reused holder still holds
        // the previous group's views and would otherwise stack the new ones onto them.
        this.left.removeAllViews();
        this.right.removeAllViews();

        // 메인 컨테이너 추가
        mainLayout.addView(mDiaryAdapter.buildView(diaries.getMainItem(), mainLayout));

        // 서브 컨테이너
        for (Diary subItem : diaries.getSubList()) {
            subLayout.addView(mDiaryAdapter.buildView(subItem, subLayout));
        }
    }
}
