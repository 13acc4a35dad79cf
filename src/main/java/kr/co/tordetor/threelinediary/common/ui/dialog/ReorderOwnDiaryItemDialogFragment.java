/*
 * Shows the user's own diary items in a drag-sortable list so they can be put in a new order, then
 * hands that order back through a callback. build copies the caller's list and keeps the listener.
 * createContentView puts an ArrayAdapter over that copy into a DragSortListView, and each drop
 * moves one item inside the adapter. Confirm gathers the adapter's current order into a new list,
 * passes it to the listener and dismisses. Cancel only cancels the dialog, and its button is shown
 * only when the base class's cancelable flag is set.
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
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.user.OwnDiaryItem;

@SuppressWarnings({"SingleStatementInBlock"})
public class ReorderOwnDiaryItemDialogFragment extends TLDBaseDialogFragment {

    // Working copy that the adapter is built on. ArrayAdapter edits the list it is given, so drops
    // reorder this list in place.
    private List<OwnDiaryItem> diaryList;

    private OnReorderCompletedListener onReorderCompletedListener;

    public static ReorderOwnDiaryItemDialogFragment build(List<OwnDiaryItem> diaryList, OnReorderCompletedListener onReorderCompletedListener) {
        ReorderOwnDiaryItemDialogFragment f = new ReorderOwnDiaryItemDialogFragment();

        // Copied so that dragging never reorders the caller's list. The caller sees the new order
        // only through onOrdered.
        f.diaryList = new ArrayList<>(diaryList);
        f.onReorderCompletedListener = onReorderCompletedListener;

        return f;
    }

    @Override
    protected View createContentView() {
        // Returns no view when the fragment is detached or its list was never set, because fields
        // are filled only by build.
        if(getLifecycleActivity() == null || diaryList == null) return null;

        // 커스텀 다이얼로그를 불러오기 위해서 LayoutInflater 객체 생성
        View v = getLifecycleActivity().getLayoutInflater().inflate(R.layout.custom_dialog_reorder_diary, null);


        DragSortListView mDragSortListView = v.findViewById(R.id.dialog_custom_reorder_drag_sort_listview);
        Button btnCancel = v.findViewById(R.id.dialog_custom_footer_btn_cancel);
        Button btnConfirm = v.findViewById(R.id.dialog_custom_footer_btn_confirm);



        final ItemAdapter mAdapter = new ItemAdapter(getLifecycleActivity(), diaryList);
        mDragSortListView.setAdapter(mAdapter);

        ViewGroup.LayoutParams params = mDragSortListView.getLayoutParams();
        // The list gets a fixed height of 325dp whatever the item count.
        params.height = DiaryUtils.RESOLUTION.dp2px(325.0);
        mDragSortListView.setLayoutParams(params);

        // A drag starts on touch-down over the view with id drag_handle. Removal is off, so rows
        // can be moved but not swiped away.
        DragSortController controller = new DragSortController(mDragSortListView);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setBackgroundColor(R.color.transparent);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DOWN);

        // The controller has to be both the float view manager and the touch listener, or touches
        // on the handle would not start a drag.
        mDragSortListView.setFloatViewManager(controller);
        mDragSortListView.setOnTouchListener(controller);
        mDragSortListView.setDragEnabled(true);
        mDragSortListView.setFloatAlpha(0.6f);
        // A drop moves the item from its old position to its new one by removing it and inserting
        // it at the target. For example, [A,B,C,D] with from 0 and to 2 becomes [B,C,D] and then
        // [B,C,A,D]. A drop back onto the same position changes nothing.
        mDragSortListView.setDropListener((from, to) -> {
            if (from != to) {
                OwnDiaryItem item = mAdapter.getItem(from);
                mAdapter.remove(item);
                mAdapter.insert(item, to);
            }
        });

        // When the dialog is not cancelable the cancel button keeps the visibility the layout
        // gives it and gets no handler.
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
                    // The listener gets a fresh list built from the adapter in its present order.
                    onReorderCompletedListener.onOrdered(mAdapter.getList());
                }
                dismiss();
            }
        });



        TypeFaceUtils.setSystemFont(v);
        return v;
    }


    // Called once, on confirm, with the items in the order the user left them.
    public interface OnReorderCompletedListener {
        void onOrdered(List<OwnDiaryItem> rearrangedList);
    }


    //====================================================================================
    // Adapter
    //====================================================================================
    private static class ItemAdapter extends ArrayAdapter<OwnDiaryItem> {
        ItemAdapter(Context context, List<OwnDiaryItem> objects){
            super(context, 0, objects);
        }

        /**
         * Reads the items by position so the copy matches what the list shows after all drops.
         */
        ArrayList<OwnDiaryItem> getList(){
            ArrayList<OwnDiaryItem> li = new ArrayList<>();

            for(int i=0; i<getCount(); i++){
                li.add(getItem(i));
            }

            return li;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OwnDiaryItem item;

            // Rows are recycled, so the layout is inflated and the system font applied only the
            // first time a row is created.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_reorder_diary, parent, false);
                TypeFaceUtils.setSystemFont(convertView);
            }

            // Child views are looked up once per row and cached in its tag.
            Holder holder = (Holder) convertView.getTag();
            if(holder == null){
                holder = new Holder();
                holder.vHandle = convertView.findViewById(R.id.drag_handle);
                holder.tvTitle = convertView.findViewById(R.id.view_item_reorder_diary_tv_title);
                holder.tvLock = convertView.findViewById(R.id.view_item_reorder_diary_tv_lock);
                holder.tvType = convertView.findViewById(R.id.view_item_reorder_diary_tv_type);

                convertView.setTag(holder);
            }

            item = getItem(position);
            if(item != null){
                // Each item shows a private or public label from its lock flag.
                holder.tvLock.setText(item.isLock() ? R.string.diary_state_private : R.string.diary_state_public);

                // types 2, 3 and 4 are diaries written together
                int type = item.getType();
                if(type == 2
                        || type == 3
                        || type == 4) {
                    holder.tvTitle.setText(DiaryUtils.buildLocaleString(getContext(), null, R.string.diary_viewholder_title_diary_together, item.getTitle()));
                    holder.tvType.setText(R.string.tab_page_my_tab_write_together);
                }else {
                    // Every type other than 2, 3 and 4 uses the plain diary title and the
                    // write-alone label.
                    holder.tvTitle.setText(DiaryUtils.buildLocaleString(getContext(), null, R.string.diary_viewholder_title_diary, item.getTitle()));
                    holder.tvType.setText(R.string.tab_page_my_tab_write_alone_default);
                }
            }
            return convertView;
        }

        //==========================================
        private static class Holder {
            TextView tvTitle;
            TextView tvType;
            TextView tvLock;
            View vHandle;
        }
    }
}
