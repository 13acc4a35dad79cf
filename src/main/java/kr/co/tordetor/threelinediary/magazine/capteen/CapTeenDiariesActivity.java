/*
 * Shows the diaries of the "capteen" event in a list. It loads the event's list item from
 * Firestore, then that item's diaries, adding each one to `EventListDiaryAdapter`. Progress ends
 * when the diary size is reported or on any error. Activity results go to the adapter first.
 */
package kr.co.tordetor.threelinediary.magazine.capteen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.eventlist.EventListItem;
import kr.co.tordetor.threelinediary.magazine.event.EventListDiaryAdapter;

public class CapTeenDiariesActivity extends TLDBaseActivity {

    /**
     * Key passed to `getEventListItem` to select which event's diaries are loaded.
     */
    private static final String EVENT_TYPE_CAPTEEN = "capteen";

    private EventListDiaryAdapter diaryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_diaries);

        initLayout();
        initList();
    }

    private void initLayout() {
        ((TextView) findViewById(R.id.act_event_diary_list_tv_title)).setText(R.string.activity_title_capteen_diaries);
        findViewById(R.id.act_event_diary_list_btn_close).setOnClickListener(v -> onBackPressed());

        RecyclerView recyclerView = findViewById(R.id.act_event_diary_list_recyclerview);
        recyclerView.setHasFixedSize(true);
        diaryAdapter = new EventListDiaryAdapter(this);
        // The adapter attaches itself to the `RecyclerView`. Diaries added later in `initList`
        // appear through this adapter.
        diaryAdapter.setToRecyclerView(recyclerView);
        recyclerView.scheduleLayoutAnimation();

        setSystemFont(findViewById(R.id.activity_root));
    }

    private void initList() {
        showProgress();
        // Two-stage load: the event item must arrive before its diaries can be requested. If the
        // item itself fails, the screen closes, since there is nothing to show.
        FirestoreUtils.getFSHelper().getEventListItem(EVENT_TYPE_CAPTEEN, new SingleItemCallback<EventListItem>() {
            @Override
            public void getItem(EventListItem item) {
                FirestoreUtils.getFSHelper().getEventListDiaries(item, new MultipleItemCallback<DiaryPreviewVo>() {
                    @Override
                    public void addItem(DiaryPreviewVo item) {
                        diaryAdapter.addDiary(item);
                    }

                    @Override
                    public void size(long size) {
                        hideProgress();
                    }

                    @Override
                    public void onException(Exception e) {
                        super.onException(e);
                        hideProgress();
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                super.onException(e);
                hideProgress();

                // Finishing after an item failure leaves the user on the previous screen rather
                // than on an empty list.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter gets the first chance to handle results, presumably from diary screens it
        // opened. Only results it does not consume reach the base class.
        if (!diaryAdapter.processActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getScreenName() {
        return "capteen_diary_list";
    }
}
