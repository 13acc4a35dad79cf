/*
 * Shows the diaries attached to one event, chosen by an event-type string passed in the launching
 * intent. onCreate checks the type, lays out the screen and then calls initList. initList makes
 * two chained Firestore lookups: first the event item for that type, which supplies the title,
 * then that item's diaries, each appended to EventListDiaryAdapter as it arrives. The progress
 * indicator shown at the start is hidden by the callback that ends the chain, and an invalid
 * result at either stage closes the screen. Results from activities launched out of the list go to
 * the adapter first.
 */
package kr.co.tordetor.threelinediary.magazine.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.eventlist.EventListItem;

public class EventListActivity extends TLDBaseActivity {
    protected static final String EXTRA_KEY_STRING_EVENT_TYPE = "extra_key_string_event_type";

    private EventListDiaryAdapter diaryAdapter;
    private TextView tvTitle;

    /**
     * Use this to launch the screen; without the event-type extra, onCreate closes it at once.
     */
    public static Intent makeIntent(Context context, String eventType) {
        Intent intent = new Intent(context, EventListActivity.class);
        intent.putExtra(EXTRA_KEY_STRING_EVENT_TYPE, eventType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String eventType = getIntent().getStringExtra(EXTRA_KEY_STRING_EVENT_TYPE);
        // A type that DiaryUtils.isEmpty rejects ends the activity before setContentView, so no
        // view or adapter is created.
        if (DiaryUtils.isEmpty(eventType)) {
            finish();
            return;
        }

        // The screen name carries the event type, so type "x" is recorded as "event_diary_list-x".
        markScreenName("event_diary_list-" + eventType);

        setContentView(R.layout.activity_event_diaries);
        // initLayout must run before initList, because the callbacks write to tvTitle and
        // diaryAdapter.
        initLayout();

        initList(eventType);
    }

    private void initLayout() {
        tvTitle = findViewById(R.id.act_event_diary_list_tv_title);
        findViewById(R.id.act_event_diary_list_btn_close).setOnClickListener((view) -> onBackPressed());

        RecyclerView recyclerView = findViewById(R.id.act_event_diary_list_recyclerview);
        recyclerView.setHasFixedSize(true);

        diaryAdapter = new EventListDiaryAdapter(this);

        // The adapter installs its own pool, layout manager, divider and itself on the list.
        diaryAdapter.setToRecyclerView(recyclerView);
        recyclerView.scheduleLayoutAnimation();

        setSystemFont(findViewById(R.id.activity_root));
    }

    private void initList(String eventType) {
        showProgress();
        // The diary query needs the EventListItem from the first lookup, so it is started only
        // from inside getItem.
        FirestoreUtils.getFSHelper().getEventListItem(eventType, new SingleItemCallback<EventListItem>() {
            @Override
            public void getItem(EventListItem item) {
                tvTitle.setText(item.getTitle());
                FirestoreUtils.getFSHelper().getEventListDiaries(item, new MultipleItemCallback<DiaryPreviewVo>() {
                    @Override
                    public void addItem(DiaryPreviewVo addedItem) {
                        diaryAdapter.addDiary(addedItem);
                    }

                    @Override
                    public void size(long size) {
                        // Progress is hidden when the size report arrives, not as each diary is
                        // added.
                        hideProgress();
                    }

                    @Override
                    public void invalidResult(String reason) {
                        // An invalid diary result closes the screen even though the title has
                        // already been set.
                        hideProgress();
                        finish();
                    }

                    @Override
                    public void onException(Exception ex) {
                        // An exception only hides progress, and the screen stays open with
                        // whatever diaries were already added.
                        super.onException(ex);
                        hideProgress();
                    }
                });
            }

            @Override
            public void invalidResult(String reason) {
                hideProgress();
                finish();
            }

            @Override
            public void onException(Exception ex) {
                super.onException(ex);
                hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter returns true when it has handled the result; otherwise the base class
        // processes it.
        if (!diaryAdapter.processActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getScreenName() {
        // There is no fixed name here, because onCreate marks a per-event screen name instead.
        return null;
    }
}
