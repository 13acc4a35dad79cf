/*
 * Keeps recycle-bin entries in a list and shows each one through a BookRecycleBinViewHolder. A
 * row's recover click is passed on to the OnRecycleBinClickListener given at construction. Callers
 * change the list through add, update, remove and clear, and each of these sends the matching
 * RecyclerView notification so the rows stay in step with the list.
 */
package kr.co.tordetor.threelinediary.setting.recyclebin;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.BaseDiaryAdapter;

public class DiaryRecycleBinAdapter extends RecyclerView.Adapter<BookRecycleBinViewHolder> {

    final BaseCompatActivity mBaseActivity;
    private final List<RecycleBinItem> recycleBinItemList;
    private final OnRecycleBinClickListener onRecycleBinClickListener;
    private BaseDiaryAdapter.OnDiaryNotExistListener mOnDiaryNotExistListener;

    public DiaryRecycleBinAdapter(BaseCompatActivity activity, OnRecycleBinClickListener onRecycleBinClickListener) {
        super();

        mBaseActivity = activity;
        this.onRecycleBinClickListener = onRecycleBinClickListener;
        recycleBinItemList = new ArrayList<>();
    }

    @Override
    public BookRecycleBinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookRecycleBinViewHolder(LayoutInflater.from(mBaseActivity).inflate(R.layout.view_holder_recyclebin_diary, parent, false));
    }

    @Override
    public void onBindViewHolder(BookRecycleBinViewHolder holder, int position) {
        // The method reference adapts the listener's onRecovery to the SimpleObjectCallback the
        // holder expects.
        holder.setData(getItem(position), onRecycleBinClickListener::onRecovery);
    }

    @Override
    public int getItemCount() {
        return recycleBinItemList.size();
    }

    private RecycleBinItem getItem(int pos){
        return recycleBinItemList.get(pos);
    }

    public void add(RecycleBinItem item) {
        recycleBinItemList.add(item);
        // The item was just appended, so its position is read back with indexOf after the add.
        notifyItemInserted(recycleBinItemList.indexOf(item));
    }

    public void update(RecycleBinItem next) {
        if(next == null) {
            return;
        }
        // indexOf matches by equals, and RecycleBinItem does not override it, so only the same
        // instance is found. Any other instance is appended as a new row.
        int pos = recycleBinItemList.indexOf(next);
        if(pos < 0) {
            recycleBinItemList.add(next);
            notifyItemInserted(recycleBinItemList.indexOf(next));
        } else {
            // Removing and then adding at pos keeps the entry in the same row, so only that row is
            // rebound.
            recycleBinItemList.remove(pos);
            recycleBinItemList.add(pos, next);
            notifyItemChanged(pos);
        }
    }

    public void remove(RecycleBinItem next) {
        int pos = recycleBinItemList.indexOf(next);
        // An entry that is not in the list is ignored.
        if(pos >= 0) {
            recycleBinItemList.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public void clear() {
        recycleBinItemList.clear();
        // After a clear no old position is valid, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    interface OnRecycleBinClickListener {
        void onRecovery(RecycleBinItem recycleBinItem);
    }
}
