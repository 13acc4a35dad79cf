/*
 * Binds popular-diary items to list rows. getView reuses a recycled row when one is passed,
 * otherwise inflates the monthly-diary row layout and applies the system font, then hands the item
 * at that position to a PopularDiaryItemViewHolder cached in the row's tag.
 */
package kr.co.tordetor.threelinediary.magazine.recommended;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.ui.TLDArrayAdapter;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;

public class PopularDiaryItemAdapter extends TLDArrayAdapter<PopularDiaryItem> {

    public PopularDiaryItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_holder_monthly_diary, parent, false);
            TypeFaceUtils.setSystemFont(convertView);
        }
        // The tag is checked apart from inflation, so a reused row that has no cached holder yet
        // still gets one, and each row's view lookups run once.
        PopularDiaryItemViewHolder holder = (PopularDiaryItemViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new PopularDiaryItemViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.setPopularDiary(getItem(position));
        return convertView;
    }
}
