/*
 * List adapter that turns each DiaryTagVo into a row showing its title inside a localized format
 * string. The public constructor creates an empty list, passes it to the superclass and keeps the
 * same reference, and getView reads its rows from that reference. The format string is loaded once
 * in the constructor and shared by every row view.
 */
package kr.co.tordetor.threelinediary.newdiary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.ui.TLDArrayAdapter;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.part.DiaryTagVo;

public class LifetagAdapter extends TLDArrayAdapter<DiaryTagVo> {

    private final List<DiaryTagVo> lifetagList;
    /**
     * Holds the format pattern with one slot for the tag title; it is read once here instead of
     * once per row.
     */
    private final String FORMAT_NAME_OF_LIFE;

    public LifetagAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    private LifetagAdapter(Context context, List<DiaryTagVo> objects) {
        super(context, objects);
        lifetagList = objects;

        FORMAT_NAME_OF_LIFE = context.getString(R.string.diary_cover_name_of_life);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SelectLifetagView lifetagView;
        // getView only ever creates SelectLifetagView rows, so a recycled convertView from this
        // list can be cast and refilled instead of being inflated again.
        if(convertView == null) {
            lifetagView = new SelectLifetagView(getContext());
        } else {
            lifetagView = (SelectLifetagView)convertView;
        }

        lifetagView.setData(lifetagList.get(position));
        return lifetagView;
    }

    /**
     * Inner, not static, so setData can reach the adapter's FORMAT_NAME_OF_LIFE.
     */
    public class SelectLifetagView extends LinearLayout {
        private final TextView tvTagTitle;

        public SelectLifetagView(Context context) {
            this(context, null);
        }

        public SelectLifetagView(Context context, AttributeSet attrs) {
            super(context, attrs);

            inflate(context, R.layout.view_item_select_lifetag, this);

            tvTagTitle = findViewById(R.id.textview_select_lifetag_title);
            TypeFaceUtils.setSystemFont(tvTagTitle);
        }

        void setData(DiaryTagVo vo) {
            // For example, a tag titled "travel" is shown as the pattern with "travel" in its
            // single slot.
            tvTagTitle.setText(String.format(FORMAT_NAME_OF_LIFE, vo.getTitle()));
        }
    }

}
