/*
 * Lookups a page-showing host provides, resolving a page's diary book, the diary owner and a
 * writer by id, each possibly null.
 */
package kr.co.tordetor.threelinediary.diaries;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Page;

public interface DiaryHostable {

	@Nullable
	DiaryPreviewVo getDiaryBook(@NonNull Page currentPageItem);

	@Nullable
	UserPreviewVo getDiaryOwner();

	@Nullable
	UserPreviewVo getDiaryWriter(String userId);
}
