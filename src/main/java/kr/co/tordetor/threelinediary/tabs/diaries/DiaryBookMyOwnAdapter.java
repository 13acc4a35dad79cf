/*
 * Grid adapter for the user's own diaries. It adds a long-click callback on diary-book rows and
 * removes DiaryPreviewVo items whose isInvolved is false on every add and update path. Items of
 * other classes pass through unchanged. tryToOpenDiary first applies a diary to the list and then
 * opens it when its type is a diary-book type.
 */
package kr.co.tordetor.threelinediary.tabs.diaries;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.tabs.MyFragment;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.BaseDiaryViewHolder;

public class DiaryBookMyOwnAdapter extends DiaryBookAdapter {
	/**
	 * Called on long click without a null check, so it must be set whenever diary-book rows can be
	 * long-pressed.
	 */
	private SimpleObjectCallback<Diary> mOnDiaryLongClickListener;

	public DiaryBookMyOwnAdapter(BaseCompatActivity activity, MyFragment fragment,
	                             SimpleObjectCallback<Diary> onDiaryLongClickListener) {
		super(activity, fragment);
		mOnDiaryLongClickListener = onDiaryLongClickListener;
	}

	@Override protected void bindView(BaseDiaryViewHolder viewHolder, final Diary diaryItem) {
		super.bindView(viewHolder, diaryItem);
		switch (diaryItem.getDiaryType()) {
			case 0:
			case 2001:
			case 2:
			case 3:
			case 4:
				viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override public boolean onLongClick(View v) {
						mOnDiaryLongClickListener.getObject(diaryItem);
						// Returning true consumes the long press, so the click listener set by
						// super.bindView does not also fire.
						return true;
					}
				});
		}
	}

	public void tryToOpenDiary(DiaryBookVo diaryBookVo) {
		// The update may remove the diary from the list, but the type check below still decides on
		// its own whether the diary opens.
		updateDiary(diaryBookVo);

		switch (diaryBookVo.getDiaryType()) {
			case 0:
			case 2001:
			case 2:
			case 3:
			case 4:
				openDiaryActivity(diaryBookVo);
		}
	}

	/**
	 * Example: an involved preview, an uninvolved preview and a DiaryBookVo yield two items. The
	 * base insert notification counts only those two.
	 */
	@Override public void addDiaries(List<Diary> diaryList) {
		List<Diary> filteredList = new ArrayList<>();
		for (Diary diaryItem : diaryList) {
			if (diaryItem instanceof DiaryPreviewVo) {
				if (((DiaryPreviewVo) diaryItem).isInvolved()) {
					filteredList.add(diaryItem);
				}
			} else {
				filteredList.add(diaryItem);
			}
		}
		super.addDiaries(filteredList);
	}

	@Override public void addDiary(Diary diaryItem) {
		if (diaryItem instanceof DiaryPreviewVo) {
			if (((DiaryPreviewVo) diaryItem).isInvolved()) {
				super.addDiary(diaryItem);
			} else {
				// An uninvolved preview removes any equal entry already listed instead of being
				// added.
				removeDiary(diaryItem);
			}
		} else {
			super.addDiary(diaryItem);
		}
	}

	@Override public void updateDiary(Diary diaryItem) {
		if (diaryItem instanceof DiaryPreviewVo) {
			if (((DiaryPreviewVo) diaryItem).isInvolved()) {
				super.updateDiary(diaryItem);
			} else {
				// A diary whose preview is no longer involved disappears on update instead of
				// being refreshed.
				removeDiary(diaryItem);
			}
		} else {
			super.updateDiary(diaryItem);
		}
	}
}
