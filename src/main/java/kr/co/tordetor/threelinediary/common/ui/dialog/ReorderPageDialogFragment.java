/*
 * Lets the user drag diary pages into a new order and reports which pages changed. Both factories
 * copy the pages so that edits never reach the caller's objects. The insert mode also makes the
 * dialog non-cancelable and shows a drag handle only on the current page. On each drop the adapter
 * moves the page, and arrangeUploaded hands every slot in the moved span back its original upload
 * time and page index. checkRange then widens the span of touched positions kept in mRangeMin and
 * mRangeMax. Confirm reports where the current page now sits and the pages in that span.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;

@SuppressWarnings({"SingleStatementInBlock"})
public class ReorderPageDialogFragment extends TLDBaseDialogFragment {

    // Set by the factory that was used. It is passed to the adapter to decide which rows keep a
    // drag handle.
    private boolean modeInsert = false;
    private List<PageVo> pageList;
    private PageVo currentPage;

    // Lowest and highest positions touched by any drop since the view was built. They start
    // inverted (min = size, max = 0) so that the first drop sets both.
    private int mRangeMin;
    private int mRangeMax;

    private OnReorderCompletedListener onReorderCompletedListener;

    public static ReorderPageDialogFragment buildInsert(List<PageVo> pageList, PageVo current, OnReorderCompletedListener onReorderCompletedListener) {
        ReorderPageDialogFragment f = new ReorderPageDialogFragment();

        f.modeInsert = true;
        // The insert mode cannot be cancelled, so the cancel button is never wired and confirm is
        // the only way out.
        f.cancelable = false;

        // The list holds copies, while currentPage stays the caller's object. Finding the current
        // page in the list therefore goes through PageVo.equals.
        f.pageList = new ArrayList<>();
        for(PageVo nPage : pageList){
            f.pageList.add(clonePageVo(nPage));
        }

        f.currentPage = current;
        f.onReorderCompletedListener = onReorderCompletedListener;

        return f;
    }

    public static ReorderPageDialogFragment buildReorder(List<PageVo> pageList, PageVo current, OnReorderCompletedListener onReorderCompletedListener) {
        ReorderPageDialogFragment f = new ReorderPageDialogFragment();

        f.modeInsert = false;

        f.pageList = new ArrayList<>();
        for(PageVo nPage : pageList){
            f.pageList.add(clonePageVo(nPage));
        }

        f.currentPage = current;
        f.onReorderCompletedListener = onReorderCompletedListener;

        return f;
    }

    // Only key, contents, upload time and page index are carried over. These are the fields the
    // dialog shows or rewrites.
    private static PageVo clonePageVo(PageVo page){
        PageVo p = new PageVo();
        p.setKey(page.getKey());
        p.setContents(page.getContents());
        p.setUploaded(page.getUploaded());
        p.setPageIndex(page.getPageIndex());

        return p;
    }

    // Expects index1 to be the lower position and index2 the higher. The drop listener orders them
    // before calling.
    private void checkRange(int index1, int index2){
        if(index1 < mRangeMin) mRangeMin = index1;
        if(index2 > mRangeMax) mRangeMax = index2;
    }

    @Override
    protected View createContentView() {
        // Returns no view when detached or when a factory did not supply the list or the current
        // page.
        if(getLifecycleActivity() == null || pageList == null || currentPage == null) return null;

        // 커스텀 다이얼로그를 불러오기 위해서 LayoutInflater 객체 생성
        View v = getLifecycleActivity().getLayoutInflater().inflate(R.layout.custom_dialog_reorder_page, null);


        TextView tvDate = v.findViewById(R.id.dialog_custom_reorder_page_tv_datestamp);
        DragSortListView mDragSortListView = v.findViewById(R.id.dialog_custom_reorder_drag_sort_listview);
        Button btnCancel = v.findViewById(R.id.dialog_custom_footer_btn_cancel);
        Button btnConfirm = v.findViewById(R.id.dialog_custom_footer_btn_confirm);


        //noinspection ConstantConditions
        tvDate.setText(DiaryUtils.makeLongDateOnlyString(currentPage.getUploadedCalendar()));



        // empty range until a drop widens it
        mRangeMax = 0;
        mRangeMin = pageList.size();

        final ItemAdapter mAdapter = new ItemAdapter(getLifecycleActivity(), pageList, currentPage, modeInsert);
        mDragSortListView.setAdapter(mAdapter);

        ViewGroup.LayoutParams params = mDragSortListView.getLayoutParams();
        params.height = DiaryUtils.RESOLUTION.dp2px(325.0);
        mDragSortListView.setLayoutParams(params);

        DragSortController controller = new DragSortController(mDragSortListView);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setBackgroundColor(R.color.transparent);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DOWN);

        mDragSortListView.setFloatViewManager(controller);
        mDragSortListView.setOnTouchListener(controller);
        mDragSortListView.setDragEnabled(true);
        mDragSortListView.setFloatAlpha(0.6f);
        // After the move, arrangeUploaded is called with the new position first and the old one
        // second. For pages P0..P3 with times t0..t3, dragging from 0 to 2 gives [P1,P2,P0,P3].
        // The times and indexes are then put back by slot, giving P1(t0), P2(t1), P0(t2).
        // checkRange(0,2) then records positions 0 to 2 as changed.
        mDragSortListView.setDropListener((from, to) -> {
            if (from != to) {
                PageVo item = mAdapter.getItem(from);
                mAdapter.remove(item);
                mAdapter.insert(item, to);

                mAdapter.arrangeUploaded(to, from);

                if (from > to) checkRange(to, from);
                else checkRange(from, to);
            }
        });

        // Scrolls so that two rows sit above the current page when there is room.
        int indexToShow = pageList.indexOf(currentPage) - 2;

        mDragSortListView.setSelection(indexToShow);

        // Only the reorder mode can reach here with cancelable set, because buildInsert clears it.
        if(cancelable){
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getDialog() != null)
                        getDialog().cancel();
                }
            });
            btnCancel.setVisibility(View.VISIBLE);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onReorderCompletedListener != null){
                    // Reports the current page's new position and the pages between mRangeMin and
                    // mRangeMax. With no drop the range stays inverted (size..0), so getSublist
                    // returns an empty list.
                    onReorderCompletedListener.onOrdered(pageList.indexOf(currentPage), mAdapter.getSublist(mRangeMin, mRangeMax));
                }
                dismiss();
            }
        });



        TypeFaceUtils.setSystemFont(v);
        return v;
    }


    public interface OnReorderCompletedListener {
        void onOrdered(int currentPageIndex, List<PageVo> rearrangedList);
    }


    //====================================================================================
    // Adapter
    //====================================================================================
    private static class ItemAdapter extends ArrayAdapter<PageVo> {
        /**
         * Compared with equals against each row to pick the highlighted page.
         */
        private final PageVo mCurrent;
        private final boolean modeInsert;

        ItemAdapter(Context context, List<PageVo> objects, PageVo currentPage, boolean modeInsert){
            super(context, 0, objects);
            mCurrent = currentPage;
            this.modeInsert = modeInsert;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PageVo page;

            if(convertView == null){
                // Recycled rows skip inflation, and their fonts are set only when the holder is
                // first created below.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_reorder_page, parent, false);
            }

            Holder holder = (Holder) convertView.getTag();
            if(holder == null){
                holder = new Holder();
                holder.tvPageNum = convertView.findViewById(R.id.dlv_item_tv_page_number);
                holder.tvPageContent = convertView.findViewById(R.id.dlv_item_tv_page_content);
                holder.vHandle = convertView.findViewById(R.id.drag_handle);
                TypeFaceUtils.setSystemFont(holder.tvPageNum);
                TypeFaceUtils.setDiaryFont(holder.tvPageContent);

                convertView.setTag(holder);
            }

            page = getItem(position);
            if(page != null){
                // The number comes from pageIndex. arrangeUploaded gives each slot its old index
                // back, so numbers stay in position order after a drop.
                holder.tvPageNum.setText(getContext().getString(R.string.table_of_contents_format_page_num, page.getPageIndex()));
                holder.tvPageContent.setText(page.getContents());

                // A row can be recycled from the current page's row. The else branch therefore
                // resets the colors and background every time.
                if(page.equals(mCurrent)){
                    holder.tvPageNum.setTextColor(FBCommon.COLOR.diary_theme);
                    holder.tvPageContent.setTextColor(FBCommon.COLOR.diary_theme);

                    convertView.setBackgroundResource(R.color.diary_theme_opacity_13);

                    holder.vHandle.setVisibility(View.VISIBLE);
                }else{
                    holder.tvPageNum.setTextColor(FBCommon.COLOR.colorPrimary);
                    holder.tvPageContent.setTextColor(FBCommon.COLOR.colorPrimary);

                    convertView.setBackground(null);

                    // In the insert mode only the current page shows a handle. In the reorder mode
                    // handles are never hidden.
                    if(modeInsert){
                        holder.vHandle.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        /**
         * startFrom is where the page now is and to is where it was. Negative values become 0, and
         * values above the count become the last index.
         */
        void arrangeUploaded(int startFrom, int to){
            TLog.d("arrangeUploaded", startFrom + "->" + to);

            int a = startFrom < 0 ? 0 : startFrom;
            int b = (a > this.getCount()) ? this.getCount() - 1 : a;
            int c = to < 0 ? 0 : to;
            int d = (c > this.getCount()) ? this.getCount() - 1 : c;

            PageVo fPage = this.getItem(b);
            PageVo tPage = this.getItem(d);

            if(fPage == null || tPage == null) return;

            // The moved page's values are saved first, because the shifting loop overwrites them
            // before the last slot receives them.
            long backup = fPage.getUploaded();
            int pgIdx = fPage.getPageIndex();

            // shift upload time and page index one step along the moved range
            if(b < d){
                // The page was dragged upward. Each slot takes the values of the slot below it,
                // then the slot it left gets the saved ones.
                while(b < d){
                    PageVo p1 = this.getItem(b++);
                    PageVo p2 = this.getItem(b);

                    if(p1 != null && p2 != null) {
                        p1.setUploaded(p2.getUploaded());
                        p1.setPageIndex(p2.getPageIndex());
                    }
                }
            }else {
                // The page was dragged downward. Each slot takes the values of the slot above it,
                // ending at the slot it left.
                while(b > d){
                    PageVo p1 = this.getItem(b--);
                    PageVo p2 = this.getItem(b);

                    if(p1 != null && p2 != null){
                        p1.setUploaded(p2.getUploaded());
                        p1.setPageIndex(p2.getPageIndex());
                    }
                }
            }

            // The slot the page left gets the moved page's original upload time and index, which
            // completes the rotation.
            tPage.setUploaded(backup);
            tPage.setPageIndex(pgIdx);
        }

        /**
         * Both ends are included. The pages are then ordered with DiaryUtils.compareLong on their
         * upload times.
         */
        ArrayList<PageVo> getSublist(int start, int to){
            ArrayList<PageVo> li = new ArrayList<>();

            for(int i=start; i<=to; i++){
                li.add(getItem(i));
            }

            Collections.sort(li, (o1, o2) -> DiaryUtils.compareLong(o1.getUploaded(), o2.getUploaded()));

            return li;
        }

        //==========================================
        private static class Holder {
            TextView tvPageNum;
            TextView tvPageContent;
            View vHandle;
        }
    }
}
