/*
 * Supplies ListView rows for monthly diaries. A recycled row keeps its view and the
 * MonthlyDiaryViewHolder stored in its tag, so view lookups and font setup happen only once per
 * row view.
 */
package kr.co.tordetor.threelinediary.magazine.monthlydiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.ui.TLDArrayAdapter;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.part.MonthlyDiaryVo;

public class MonthlyDiaryAdapter extends TLDArrayAdapter<MonthlyDiaryVo> {
    public MonthlyDiaryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MonthlyDiaryViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_holder_monthly_diary, parent, false);
            // The font is applied only to newly inflated rows, because recycled rows already have
            // it.
            TypeFaceUtils.setSystemFont(convertView);
        }
        holder = (MonthlyDiaryViewHolder) convertView.getTag();
        // A row view without a tag gets a holder here, and that holder is reused whenever the same
        // view comes back.
        if (holder == null) {
            holder = new MonthlyDiaryViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.setData(this.getItem(position));
        return convertView;
    }
}
