/*
 * Shows the current user's alarm messages and opens the diary or page an alarm points to.
 * onCreateView inflates the view once, applies the theme and runs initAlarms. initAlarms loads the
 * existing alarms and, once their count arrives, attaches an observer that adds, updates and
 * removes rows. An alarm requested through setPendingAlarmItem before it is listed waits in
 * pendingAlarmId and opens when it arrives. Opening an alarm marks it checked, then fetches its
 * diary and, if present, its page before starting DiaryActivity.
 */
package kr.co.tordetor.threelinediary.tabs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.ItemObserverCallback;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerView;
import kr.co.tordetor.threelinediary.common.ui.TldDividerItemDecoration;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.AlarmMessageVo;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.ThemeVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;

public class AlarmFragment extends BaseV4Fragment {

    private View rootView;
    private View mEmptyView;
    private TLDRecyclerView rvAlarms;
    private AlarmMessageAdapter adapter;
    /**
     * Id of an alarm to open as soon as it reaches the adapter, or null when nothing is waiting.
     * openAlarmItem clears it.
     */
    private String pendingAlarmId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The inflated view is kept and returned on later calls, so the theme load, the alarm
        // query and the observer are set up only once per fragment instance.
        if (this.rootView != null) {
            return rootView;
        }

        this.rootView = inflater.inflate(R.layout.fragment_tab_alarm, container, false);

        ImageView ivBackground = rootView.findViewById(R.id.fragment_alarm_header_iv_background);
        // Theme colors arrive asynchronously, so no background color is set here until the
        // callback runs.
        DBUtils.getPreferenceHelper().getTheme(new SingleItemCallback<ThemeVo>() {
            @Override
            public void getItem(ThemeVo theme) {
                StorageHelper.loadThemeImage(ivBackground, theme.getHeaderBackground());
                String bodyBackground = theme.getBodyBackground();
                // An empty body color falls back to white. Otherwise the string is parsed with
                // Color.parseColor, e.g. "#FFFFFF".
                if(!DiaryUtils.isEmpty(bodyBackground)) {                    rootView.setBackgroundColor(Color.parseColor(bodyBackground));                } else {
                    rootView.setBackgroundColor(Color.WHITE);                }
            }

            @Override
            public void onException(Exception e) {
                super.onException(e);
                // If the theme cannot be loaded, the header image is hidden and the body is plain
                // white.
                ivBackground.setVisibility(View.GONE);
                rootView.setBackgroundColor(Color.WHITE);
            }
        });

        View layoutTitle = rootView.findViewById(R.id.fragment_alarm_layout_title);

        mEmptyView = rootView.findViewById(R.id.fragment_alarm_nodata);
        rvAlarms = rootView.findViewById(R.id.fragment_alarm_recyclerview);

        TldDividerItemDecoration.apply(rvAlarms);
        rvAlarms.setEmptyView(mEmptyView);
        TypeFaceUtils.setSystemFont(mEmptyView);
        TypeFaceUtils.setDiaryFont(layoutTitle);

        layoutTitle.setOnClickListener(view -> {
            if (rvAlarms != null) {
                rvAlarms.smoothScrollToPosition(0);
            }
        });

        initAlarms();

        return rootView;
    }

    private void initAlarms() {
        TLog.d("initAlarms ");

        // Without a context the fragment is not attached, so no adapter is made and
        // setPendingAlarmItem only stores the id.
        if (getContext() == null) {
            return;
        }

        adapter = new AlarmMessageAdapter(new AlarmMessageAdapter.AlarmMessageCallback() {
            @Override
            public void onItemClick(AlarmMessageVo alarm) {
                openAlarmItem(alarm);
            }

            @Override
            public void onItemLongClick(AlarmMessageVo alarm) {
                // After confirmation the alarm is removed from both the database and the adapter
                // at once, without waiting for the observer's onRemoved.
                showDeleteDialog(R.string.dialog_delete_confirm_alarm, (dialog, which) -> {
                    DBUtils.getAlarmHelper().removeAlarm(alarm);
                    adapter.removeItem(alarm);
                });
            }

            @Override
            public void onProfileClick(UserPreviewVo author) {
                openWriterActivity(author);
            }
        });

        rvAlarms.setAdapter(adapter);

        // Initial load: each alarm is inserted as it arrives, and one whose key matches
        // pendingAlarmId is opened at once.
        DBUtils.getAlarmHelper().queryAlarms(FBCommon.getCurrentUserId(), new MultipleItemCallback<AlarmMessageVo>() {
            @Override
            public void addItem(AlarmMessageVo alarm) {
                adapter.insertItem(alarm);

                if(pendingAlarmId != null && pendingAlarmId.equals(alarm.getKey())) {
                    openAlarmItem(alarm);
                    pendingAlarmId = null;
                }
            }

            @Override
            public void size(long size) {
                TLog.d(AlarmFragment.class.getSimpleName(), "size : " + size);

                // The list is redrawn once after the initial load. The observer is registered only
                // inside this callback, so live changes start after the first batch.
                adapter.notifyDataSetChanged();

                DBUtils.getAlarmHelper().addAlarmsObserver(FBCommon.getCurrentUserId(), new ItemObserverCallback<AlarmMessageVo>() {
                    @Override
                    public void onAdded(AlarmMessageVo item, String previousSiblingKey) {
                        // Items for which parseSnapshot returned null are skipped in all three
                        // callbacks.
                        if(item != null) {
                            adapter.insertItem(item);
                            if(pendingAlarmId != null && pendingAlarmId.equals(item.getKey())) {
                                // openAlarmItem clears pendingAlarmId, so the alarm opens only
                                // once.
                                openAlarmItem(item);
                            }
                        }
                    }

                    @Override
                    public void onChanged(AlarmMessageVo item, String previousSiblingKey) {
                        if(item != null) {
                            adapter.updateItem(item);
                        }
                    }

                    @Override
                    public void onRemoved(AlarmMessageVo alarm) {
                        if(alarm != null) {
                            adapter.removeItem(alarm);
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        showDatabaseErrorAlertDialog();
                    }

                    @Override
                    public AlarmMessageVo parseSnapshot(DataSnapshot dataSnapshot) {
                        // Each parsed alarm gets the current user's id as its receiver. A null
                        // result is passed on unchanged, and the callbacks above skip it.
                        AlarmMessageVo item = DBUtils.getClassValue(dataSnapshot, AlarmMessageVo.class);
                        if(item != null) {
                            item.setReceiver(FBCommon.getCurrentUserId());
                        }
                        return item;
                    }
                });
            }
        });
    }

    /**
     * When the alarm has not loaded yet, the id is kept and the alarm opens once it arrives.
     */
    public void setPendingAlarmItem(String alarmId) {
        // adapter is null until initAlarms runs, and getAlarm may find nothing for an id not yet
        // loaded. In both cases the id is kept for the load or the observer to open.
        if(adapter != null) {
            AlarmMessageVo alarm = adapter.getAlarm(alarmId);
            if(alarm != null) {
                openAlarmItem(alarm);
            } else {
                this.pendingAlarmId = alarmId;
            }
        } else {
            this.pendingAlarmId = alarmId;
        }
    }

    private void openAlarmItem(AlarmMessageVo alarm) {
        // Cleared first, so this alarm does not open again when it later arrives through the load
        // or the observer.
        pendingAlarmId = null;
        // The alarm is marked checked in the database and its row is rebound, even when it has no
        // diary to open.
        DBUtils.getAlarmHelper().setCheck(alarm);
        adapter.updateItem(alarm);

        if(!DiaryUtils.isEmpty(alarm.getDiaryId())) {
            showProgress();

            DBUtils.getDiaryHelper().getDiary(alarm.getDiaryId(), new SingleItemCallback<DiaryBookVo>() {
                @Override
                public void getItem(DiaryBookVo diaryBookVo) {
                    hideProgress();

                    // feedback-related alarm types are blocked when the diary locks feedback
                    switch (alarm.getType()) {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                        case 6:
                            // The listed types fall through to this one check, and other types
                            // skip it. Opening is refused only when the diary locks feedback and
                            // is not writable.
                            if(diaryBookVo.isLockFeedback() && !diaryBookVo.isWritable()) {
                                showToastCenter(R.string.error_msg_not_allow_diary_feedback);
                                return;
                            }
                    }

                    // The fetch is asynchronous, so the fragment may have left its activity by
                    // now; in that case nothing is opened.
                    if(getLifecycleActivity() != null) {
                        // Without a page id the diary opens directly. With one, the page is
                        // fetched first, so a page that cannot be fetched gives an error toast
                        // instead of opening the diary.
                        if (DiaryUtils.isEmpty(alarm.getPageId())) {
                            startActivity(DiaryActivity.makeAlarmIntent(getLifecycleActivity(), diaryBookVo, alarm));
                        } else {
                            showProgress();
                            DBUtils.getPageHelper().getPage(diaryBookVo, alarm.getPageId(), new SingleItemCallback<PageVo>() {
                                @Override
                                public void getItem(PageVo page) {
                                    hideProgress();
                                    if(getLifecycleActivity() != null) {
                                        // The fetched page is not passed on; the intent is built
                                        // from the diary and the alarm alone.
                                        startActivity(DiaryActivity.makeAlarmIntent(getLifecycleActivity(), diaryBookVo, alarm));
                                    }
                                }

                                @Override
                                public void onException(Exception e) {
                                    super.onException(e);
                                    hideProgress();
                                    showToastCenter(R.string.error_msg_not_exist_page);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onException(Exception e) {
                    super.onException(e);
                    hideProgress();
                    // A failed diary fetch ends with a not-exist toast and no navigation.
                    showToastCenter(R.string.error_msg_not_exist_diary);
                }
            });

        }
    }
}
