/*
 * Row holder for a topic-tag search result. It inflates the tag item layout and sets the system
 * font on its title once, at creation. Binding shows the tag's title run through
 * DiaryUtils.makeHashTagText, without any keyword highlight.
 */
package kr.co.tordetor.threelinediary.diaries.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.part.IFSearchResult;
import kr.co.tordetor.threelinediary.common.vo.part.TopicTagVo;

class SearchHashtagViewHolder extends RecyclerView.ViewHolder {
	private final TextView tvTitle;

	public SearchHashtagViewHolder(Context context, ViewGroup parent) {
		super(LayoutInflater.from(context).inflate(R.layout.view_item_select_lifetag, parent, false));
		this.tvTitle = itemView.findViewById(R.id.textview_select_lifetag_title);
		TypeFaceUtils.setSystemFont(tvTitle);
	}

	/**
	 * Anything other than TopicTagVo is ignored, so the title keeps whatever text it already had.
	 */
	public void setData(IFSearchResult data) {
		if (data instanceof TopicTagVo) {
			this.tvTitle.setText(DiaryUtils.makeHashTagText(((TopicTagVo) data).getTitle()));
		}
	}
}
