/*
 * Row holder for a writer search result that accepts two result shapes, UserPreviewVo and
 * SearchedUser, and fills the same three views from either. Each bind picks the diary font for the
 * writer's language code. It loads the small profile image with a cache key, using the cache
 * signature for one shape and the updated date for the other, with the default profile drawable as
 * placeholder. It then highlights the keyword in the pen name and shows the secondary line only
 * when there is one.
 */
package kr.co.tordetor.threelinediary.diaries.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.part.IFSearchResult;
import kr.co.tordetor.threelinediary.common.vo.part.SearchedUser;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

class SearchUserViewHolder extends RecyclerView.ViewHolder {
	private final ImageView ivProfile;
	private final TextView tvTitle, tvSubTitle;

	/**
	 * Inflates the writer row and delegates to the view constructor, which looks up the child
	 * views.
	 */
	public SearchUserViewHolder(Context context, ViewGroup parent) {
		this(LayoutInflater.from(context).inflate(R.layout.view_holder_search_writer, parent, false));
	}

	public SearchUserViewHolder(View view) {
		super(view);
		this.ivProfile = view.findViewById(R.id.holder_search_writer_circleimageview);
		this.tvTitle = view.findViewById(R.id.holder_search_writer_textview_primary);
		this.tvSubTitle = view.findViewById(R.id.holder_search_writer_textview_secondary);
		// The system font applied here to the whole row is replaced on each bind for the title and
		// subtitle by the writer's language font.
		TypeFaceUtils.setSystemFont(view);
	}

	public void setData(IFSearchResult data, String mKeywordInput) {
		if (data instanceof UserPreviewVo) {
			final UserPreviewVo writerVo = (UserPreviewVo) data;
			TypeFaceUtils.setFont(TypeFaceUtils.getDefaultDiaryFontname(writerVo.getLangCode()), tvTitle, tvSubTitle);
			StorageHelper.loadImage(ivProfile, writerVo.getProfile_s(), writerVo.getCacheSignature(), R.drawable.pic_user_profile);
			DiaryUtils.applyHighlight(tvTitle, writerVo.getPenName(), mKeywordInput);
			// Visibility is set in both branches because holders are reused: a row that showed a
			// secondary line must hide it when the next result has none.
			if (DiaryUtils.isEmpty(writerVo.getSearchResultSecondary())) {
				tvSubTitle.setVisibility(View.GONE);
			} else {
				tvSubTitle.setText(writerVo.getSearchResultSecondary());
				tvSubTitle.setVisibility(View.VISIBLE);
			}
		} else if (data instanceof SearchedUser) {
			final SearchedUser searchedUser = (SearchedUser) data;
			TypeFaceUtils.setFont(TypeFaceUtils.getDefaultDiaryFontname(searchedUser.getLangCode()), tvTitle, tvSubTitle);
			StorageHelper.loadImage(ivProfile, searchedUser.getProfile_s(), searchedUser.getUpdatedDate(), R.drawable.pic_user_profile);
			DiaryUtils.applyHighlight(tvTitle, searchedUser.getPenName(), mKeywordInput);
			if (DiaryUtils.isEmpty(searchedUser.getSearchResultSecondary())) {
				tvSubTitle.setVisibility(View.GONE);
			} else {
				tvSubTitle.setText(searchedUser.getSearchResultSecondary());
				tvSubTitle.setVisibility(View.VISIBLE);
			}
		}
	}
}
