/*
 * Holds one notice row with a title bar that expands and collapses its content. The title
 * container's selected state records whether the content is open. Each tap flips that state and
 * shows or hides the content to match. setNotice fills the texts and opens the first row by
 * simulating a tap.
 */
package kr.co.tordetor.threelinediary.setting;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.pref.NoticeVo;

public class NoticeViewHolder extends RecyclerView.ViewHolder {

    private final View titleContainer;
    private final TextView tvTitle;
    private final TextView tvDate;

    private final View contentContainer;
    private final TextView tvContent;

    public NoticeViewHolder(View itemView) {
        super(itemView);

        titleContainer = itemView.findViewById(R.id.linearlayout_notice_title_container);
        tvTitle = itemView.findViewById(R.id.textview_notice_title);
        tvDate = itemView.findViewById(R.id.textview_notice_date);
        contentContainer = itemView.findViewById(R.id.linearlayout_notice_content_container);
        tvContent = itemView.findViewById(R.id.textview_notice_content);

        titleContainer.setOnClickListener(v -> {
            boolean isSelected = v.isSelected();

            // A selected title means the content is open, so this tap hides it; otherwise it shows
            // the content.
            if(isSelected) {
                contentContainer.setVisibility(View.GONE);
            } else {
                contentContainer.setVisibility(View.VISIBLE);
            }

            v.setSelected(!isSelected);
        });

        TypeFaceUtils.setSystemFont(tvTitle, tvDate, tvContent);
        // Starts in the collapsed state, so the first tap opens the content.
        titleContainer.setSelected(false);

    }

    public void setNotice(NoticeVo item, int position) {
        tvTitle.setText(item.getTitle());
        tvDate.setText(item.getRegDate());
        tvContent.setText(item.getContents());

        if(position == 0) {
            // Uses the same toggle as a user tap, so row 0 opens only if its container is
            // collapsed when it is bound.
            titleContainer.performClick();
        }
    }
}
