/*
 * Grid adapter for subscribed diaries. Every DiaryBookVo read through getItemAtPosition is marked
 * subscribed, while an update carrying a DiaryBookVo not marked subscribed removes that entry
 * instead. Diaries found missing are removed and also reported to the diary helper for the current
 * user. Open-diary results are applied here before the base processActivityResult runs.
 */
package kr.co.tordetor.threelinediary.tabs.diaries;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class DiaryBookSubscribedAdapter extends DiaryBookAdapter {
	public DiaryBookSubscribedAdapter(BaseCompatActivity activity, BaseV4Fragment fragment) {
		super(activity, fragment);
	}

	@Override public Diary getItemAtPosition(int position) {
		Diary diaryItem = super.getItemAtPosition(position);
		// The stored item itself is changed, so binding and click handling always see it as
		// subscribed.
		if (diaryItem instanceof DiaryBookVo) {
			((DiaryBookVo) diaryItem).setSubscribe(true);
		}
		return diaryItem;
	}

	@Override public void diaryNotExist(String diaryKey) {
		super.diaryNotExist(diaryKey);
		// Runs after the base removal and listener call.
		DBUtils.getDiaryHelper().applyNotExistSubscribesDiary(FBCommon.getCurrentDiaryUser(), diaryKey);
	}

	@Override public void updateDiary(Diary diaryItem) {
		// Only a DiaryBookVo marked unsubscribed is removed; any other item takes the base update
		// path.
		if (diaryItem instanceof DiaryBookVo && !((DiaryBookVo) diaryItem).isSubscribe()) {
			removeDiary(diaryItem);
		} else {
			super.updateDiary(diaryItem);
		}
	}

	@Override public boolean processActivityResult(int requestCode, int resultCode, Intent data) {
		// For an OK open-diary result, the item is applied here and the whole list is refreshed.
		// The base method then applies the item again through its deleted flag, clears the loading
		// flag and supplies the return value.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (requestCode == REQUEST_CODE_OPEN_DIARY) {
					Serializable object = data.getSerializableExtra("result_extra_key_object_diary");
					if (object instanceof DiaryBookVo) {
						final DiaryBookVo item = (DiaryBookVo) object;
						if (((DiaryBookVo) object).isSubscribe()) {
							updateDiary(item);
						} else {
							removeDiary(item);
						}
					}
					notifyDataSetChanged();
				}
		}
		return super.processActivityResult(requestCode, resultCode, data);
	}
}
