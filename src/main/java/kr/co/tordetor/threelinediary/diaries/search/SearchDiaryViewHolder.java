/*
 * Binds a diary search result into the inherited shared diary-book row, then highlights the typed
 * keyword. The highlight goes in the tags text when the result's search type is 1, and in the
 * title otherwise. Results that are not DiaryPreviewVo leave the row untouched.
 */
package kr.co.tordetor.threelinediary.diaries.search;

import android.content.Context;
import android.view.ViewGroup;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.part.IFSearchResult;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.SharedDiaryBookViewHolder;

class SearchDiaryViewHolder extends SharedDiaryBookViewHolder {
	public SearchDiaryViewHolder(Context context, ViewGroup parent) {
		super(context, parent);
	}

	public void setData(IFSearchResult data, String mKeywordInput) {
		if (data instanceof DiaryPreviewVo) {
			super.setData((DiaryPreviewVo) data);
			if (data.getSearchType() == 1) {
				DiaryUtils.applyHighlight(tvTags, tvTags.getText().toString(), mKeywordInput);
			} else {
				DiaryUtils.applyHighlight(tvTitle, tvTitle.getText().toString(), mKeywordInput);
			}
		}
	}
}
