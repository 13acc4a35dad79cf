/*
 * Loads the notice list from the preference database and shows it as expandable items in a
 * RecyclerView. A progress indicator is shown before the query starts. The MultipleItemCallback
 * adds each notice to the adapter as it arrives, and hides the progress once the size callback
 * fires. NoticeAdapter binds each notice through NoticeViewHolder.
 */
package kr.co.tordetor.threelinediary.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerView;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerViewAdapter;
import kr.co.tordetor.threelinediary.common.vo.pref.NoticeVo;

public class NoticeActivity extends TLDBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        TextView tv_title = findViewById(R.id.textview_notice_title);
        ImageView iv_backbtn = findViewById(R.id.imageview_notice_back_btn);
        TLDRecyclerView recyclerView = findViewById(R.id.recyclerview_notice);
        final NoticeAdapter adapter = new NoticeAdapter();

        showProgress();
        // Items are added through the adapter as they arrive, so the list fills in one notice at a
        // time, in the order the query reports them.
        DBUtils.getPreferenceHelper().queryNoticeList(new MultipleItemCallback<NoticeVo>() {
            @Override
            public void addItem(NoticeVo item) {
                adapter.add(item);
            }

            @Override
            public void size(final long size) {
                // The reported count is not used; this callback only ends the progress display.
                hideProgress();
            }
        });

        // The adapter is attached after the query has started; items added before this point are
        // shown once the view binds.
        recyclerView.setAdapter(adapter);

        setSystemFont(tv_title);
        // finish() closes the screen directly instead of going through onBackPressed.
        iv_backbtn.setOnClickListener(v -> finish());
    }

    @Override
    protected String getScreenName() {
        return "willim_notice_board";
    }

    public static class NoticeAdapter extends TLDRecyclerViewAdapter<NoticeVo, NoticeViewHolder> {

        @Override
        public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NoticeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_notice, parent, false));
        }

        @Override
        public void onBindViewHolder(NoticeViewHolder holder, int position) {
            NoticeVo item = getItem(position);
            // Rows with no item are left unbound, so they show whatever the inflated or recycled
            // view already holds.
            if(item == null) {
                return;
            }

            holder.setNotice(item, position);

        }
    }
}
