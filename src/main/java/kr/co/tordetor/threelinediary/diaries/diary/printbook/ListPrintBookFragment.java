/*
 * Shows the user's print-book orders in a pull-to-refresh list, judged against the print-book
 * setting passed to newInstance. loadData clears the adapter and starts a store query, whose
 * callback sorts incoming orders into groups and fills the adapter. It then restores the empty
 * view and stops the refresh spinner. PrintBookAdapter reuses row views and hands each order to
 * PrintBookViewHolder, which dims orders from other setting versions and fills the text fields.
 * Tapping a paid order that has a tid opens a URL built from the setting and that tid.
 */
package kr.co.tordetor.threelinediary.diaries.diary.printbook;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.ui.TLDArrayAdapter;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.purchase.PrintBookVo;
import kr.co.tordetor.threelinediary.common.vo.service.print.ServicePrintBookVo;

public class ListPrintBookFragment extends BaseV4Fragment {

    private PrintBookAdapter mMakingBookAdapter;
    private ListView mPrintbookListView;
    private TextView mEmptyView;
    private SwipeRefreshLayout mRefresh;
    /**
     * Set only by newInstance and not kept in the fragment arguments, so a fragment created any
     * other way leaves it null; loadData then only stops the spinner, and setData draws nothing.
     */
    private ServicePrintBookVo currentPrintBookSetting;
    public static ListPrintBookFragment newInstance(ServicePrintBookVo currentPrintBookSetting)
    {
        ListPrintBookFragment fragment = new ListPrintBookFragment();
        fragment.currentPrintBookSetting = currentPrintBookSetting;
        return fragment;
    }

    /********************************************************************************
     *                                 private methods
     ********************************************************************************/
    private void loadData()
    {
        // Nothing can be compared against without the current print-book setting.
        if(currentPrintBookSetting == null)
        {
            mRefresh.setRefreshing(false);
            return;
        }
        mRefresh.setRefreshing(true);
        // Detaching the empty view keeps the no-data text from showing while the list is cleared
        // and reloading; size() attaches it again once results are in.
        mPrintbookListView.setEmptyView(null);// 기존 데이터목록이 있으면 데이터 클리어

        mMakingBookAdapter.clear();
        queryMyPrintBookList();
    }
    private void queryMyPrintBookList()
    {
        // Keeps each callback's own buffers, so every refresh starts with empty extraList and
        // pastList.
        DBUtils.getStoreHelper().queryMyPrintBookList(new MultipleItemCallback<PrintBookVo>() {
            List<PrintBookVo> extraList = new ArrayList<>();
            List<PrintBookVo> pastList = new ArrayList<>();
            @Override
            public void addItem(PrintBookVo value) {
                // Only orders whose status is Done or Pending pass, unless the laboratory flag is
                // on, in which case every status passes.
                if("Done".equals(value.getBillStatus())
                    || "Pending".equals(value.getBillStatus())
                    || PreferenceUtils.LABORATORY.isActivated("[fake] 인쇄 이력 전체 조회"))
                {
                    // Orders from the current version that are Done go straight to the top of the
                    // adapter, the rest wait in extraList, and other versions wait in pastList;
                    // each inserts at the front, so later arrivals come first. Example: arrivals A
                    // (Done, current), B (Pending, current), C (Done, old), D (Done, current) end
                    // as D, A, B, C.
                    if(value.getVer() == currentPrintBookSetting.getVer())
                    {
                        if("Done".equals(value.getBillStatus()))
                            mMakingBookAdapter.insert(value, 0);
                        else
                            extraList.add(0, value);
                    }
                    else
                    {
                        pastList.add(0, value);
                    }
                }
            }

            @Override
            public void size(long size) {
                // The buffered groups go below the current-version Done orders already shown; the
                // reported size value itself is unused.
                mMakingBookAdapter.addAll(extraList);
                mMakingBookAdapter.addAll(pastList);
                mPrintbookListView.setEmptyView(mEmptyView);
                mRefresh.setRefreshing(false);
            }
        });
    }
    /********************************************************************************
     *                                 lifecycle
     ********************************************************************************/
    public void onResume() {
        super.onResume();
        // The list is null until onCreateView has run, and post queues loadData on the view's
        // message queue instead of running it inside onResume.
        if(mPrintbookListView != null)
            mPrintbookListView.post(() -> loadData());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_printbook_storage, container, false);

        // 만들어 놓은 책의 리스트를 관리하고 보여주는 리스트 View
        mEmptyView = rootView.findViewById(R.id.fragment_printbook_storage_nodata);
        mEmptyView.setText(R.string.printbook_storage_nodata);
        mRefresh = rootView.findViewById(R.id.fragment_printbook_storage_swiperefreshlayout);
        mPrintbookListView = rootView.findViewById(R.id.fragment_printbook_storage_listview);
        mMakingBookAdapter = new PrintBookAdapter(inflater.getContext());
        mPrintbookListView.setAdapter(mMakingBookAdapter);
        // 결제 완료된 항목 선택 시 결제 정보 페이지를 연다
        mPrintbookListView.setOnItemClickListener((adapterView, view, i, l) -> {
            // With the laboratory flag off, Done orders with a tid are the only ones that reach
            // callViewActivity. Pending rows are marked clickable in setData and take their own
            // touches, so this listener never sees them.
            PrintBookVo vo = mMakingBookAdapter.getItem(i);
            TLog.d("onItemClick tid", vo);
            if(vo != null && "Done".equals(vo.getBillStatus()) && !DiaryUtils.isEmpty(vo.getTid()))
                callViewActivity(Uri.parse(currentPrintBookSetting.getInicisUrl() + vo.getTid()));
        });
        // Each pull repeats the full clear-and-query cycle, and so does every onResume.
        mRefresh.setOnRefreshListener(() -> {
            loadData();
        });
        return rootView;
    }

    class PrintBookViewHolder extends RecyclerView.ViewHolder
    {
        // 이미지
        final ImageView ivCoverThumb;

        // 주문정보
        final TextView tvDiaryTitle;
        final TextView tvOrderDate;
        final TextView tvBookSize;
        final TextView tvQuantity;
        final TextView tvPrice;

        public PrintBookViewHolder(View view)
        {
            super(view);
            ivCoverThumb = view.findViewById(R.id.view_item_printbook_cover_thumb);
            tvDiaryTitle = view.findViewById(R.id.view_item_printbook_diary_title);
            tvOrderDate = view.findViewById(R.id.view_item_printbook_tv_order_date);
            tvBookSize = view.findViewById(R.id.view_item_printbook_size);
            tvQuantity = view.findViewById(R.id.view_item_printbook_tv_quantity);
            tvPrice = view.findViewById(R.id.view_item_printbook_tv_price);

        }
        void setData(PrintBookVo vo)
        {
            // Without the setting there is nothing to compare the version against, so the recycled
            // row keeps whatever it showed before.
            if(currentPrintBookSetting == null || vo == null)
                return;
            // Orders from an older setting version are shown on a grey background at half opacity;
            // orders matching the current version are opaque on white.
            if(vo.getVer() == currentPrintBookSetting.getVer())
            {
                itemView.setBackgroundResource(R.color.white);
                itemView.setAlpha(1);
            }
            else
            {
                itemView.setBackgroundResource(R.color.warm_grey_dark_50);
                itemView.setAlpha(0.5f);
            }
            // An order with no thumbnail shows the setting's default cover instead.
            if(DiaryUtils.isEmpty(vo.getThumb()))
                StorageHelper.cacheImage(ivCoverThumb, currentPrintBookSetting.getDefaultCoverThumb());
            else
                StorageHelper.cacheImage(ivCoverThumb, vo.getThumb());


            // Rows are reset to clickable each time because views are recycled, and a clickable
            // row consumes its own touches. Only Done and unknown statuses are made non-clickable,
            // which lets the list's item-click listener receive them.
            itemView.setClickable(true);
            String statusString = "";
            switch (vo.getBillStatus())
            {
                case "Pending":
                    statusString = "[입금대기중] ";
                    break;
                case "Done":
                    itemView.setClickable(false);
                    break;
                default:
                    // Unknown statuses get a bracketed label only when extra info is allowed;
                    // otherwise the title shows no prefix.
                    if(ClientProperties.allowExtraInfo())
                        statusString = "[" + vo.getBillStatus() + "] ";
                    itemView.setClickable(false);
                    break;
            }
            tvDiaryTitle.setText(getString(R.string.diary_viewholder_title_diary, statusString + vo.getDiaryTitle()));
            tvOrderDate.setText(getString(R.string.item_printbook_order_date, DiaryUtils.makeLongDateOnlyString(vo.getRegistTimemillis())));
            // The range reads as start page, a tilde, then end page, each formatted with the same
            // page-number string.
            String rangeText = getString(R.string.table_of_contents_format_page_num, vo.getDiaryRangeStartPage());
            rangeText += " ~ ";
            rangeText += getString(R.string.table_of_contents_format_page_num, vo.getDiaryRangeEndPage());
            tvBookSize.setText(rangeText);
            tvQuantity.setText(getString(R.string.item_printbook_quantity, vo.getQuantity()));
            tvPrice.setText(getString(R.string.item_printbook_price, vo.getPrice()));

        }
    }

    /**
     *   내역 Data Adapter
     *
     */
    class PrintBookAdapter extends TLDArrayAdapter<PrintBookVo> {
        PrintBookAdapter(Context context) {
            super(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and given the system font only when there is no recycled view
            // to reuse.
            if (convertView == null) { // if it's not recycled, initialize some attributes
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.view_item_printbook, null);
                TypeFaceUtils.setSystemFont(convertView);
            }
            // The holder is stored in the view's tag, so a recycled row skips the findViewById
            // lookups and is only refilled by setData.
            PrintBookViewHolder vh = (PrintBookViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new PrintBookViewHolder(convertView);
                convertView.setTag(vh);
            }
            vh.setData(getItem(position));
            return convertView;

        }
    }
}
