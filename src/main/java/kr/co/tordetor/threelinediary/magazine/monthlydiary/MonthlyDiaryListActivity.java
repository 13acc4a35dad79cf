/*
 * Lists the monthly diaries of one month, starting with the current month from ServerTime. Tapping
 * the header opens a month picker. Each pick, like the first display, goes through
 * updateHeaderView, which records the month, rewrites the title and calls initList. initList
 * replaces the adapter and queries the preference helper for that month's entries. Tapping a row
 * opens DiaryActivity with the tapped diary and the whole loaded list.
 */
package kr.co.tordetor.threelinediary.magazine.monthlydiary;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.part.MonthlyDiaryVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;

public class MonthlyDiaryListActivity extends TLDBaseActivity {
    private TextView mHeaderTextView;
    private ListView mListView;
    /**
     * The month currently shown, which is also passed to the picker as its preselected value.
     */
    private Calendar mTargetCalendar;

    private MonthlyDiaryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_monthly_diary_list);
        initLayout();

        updateHeaderView(ServerTime.currentCalendar());
    }

    private void initLayout() {
        findViewById(R.id.monthly_diary_list_btn_close).setOnClickListener((view) -> onBackPressed());
        mHeaderTextView = findViewById(R.id.monthly_diary_list_tv_title);
        mListView = findViewById(R.id.monthly_diary_list_listview);

        setSystemFont(findViewById(R.id.activity_root));

        mHeaderTextView.setOnClickListener((view) -> {
            // The picker's range runs from the month built by buildCalendar(2019, 5) up to the
            // current server month.
            Calendar minDate = DiaryUtils.buildCalendar(2019, 5);
            showMonthPickDialog(minDate, ServerTime.currentCalendar(), mTargetCalendar, (datePicker, y, m, d) -> {
                // Only the year and month are used, and the picked day is ignored.
                Calendar selectedCalendar = DiaryUtils.buildCalendar(y, m);
                updateHeaderView(selectedCalendar);
            });
        });

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            TLog.d("onItemClick " + position);
            // A click with no adapter yet, or on a position that yields no item, is ignored.
            if (adapter != null) {
                MonthlyDiaryVo monthlyDiary = adapter.getItem(position);
                if (monthlyDiary != null) {
                    // The full list is passed along with the diary, so DiaryActivity receives
                    // every entry loaded for this month.
                    startActivity(DiaryActivity.makeMonthlyDiaryIntent(this, monthlyDiary.getDiary(), adapter.getList()));
                }
            }
        });
    }

    private void updateHeaderView(Calendar calendar) {
        // The month is stored before the query so that the picker reopens on it.
        mTargetCalendar = calendar;
        mHeaderTextView.setText(DiaryUtils.joinStrings(" ", false,
                DiaryUtils.makeYearMonthString(this, calendar.getTimeInMillis()),
                getString(R.string.activity_title_monthly_diary_list)));

        initList(calendar);
    }

    private void initList(Calendar calendar) {
        showProgress();

        // Creating a fresh adapter on each call drops the previous month's rows at once, with no
        // separate clearing step.
        adapter = new MonthlyDiaryAdapter(this);
        mListView.setAdapter(adapter);

        // Entries are looked up by the stamp that DiaryUtils.makeYYMMStamp derives from the
        // calendar's time.
        String yyyymmStamp = DiaryUtils.makeYYMMStamp(calendar.getTimeInMillis());
        DBUtils.getPreferenceHelper().queryMonthlyDiary(yyyymmStamp, new MultipleItemCallback<MonthlyDiaryVo>() {
            @Override
            public void size(long size) {
                hideProgress();
            }

            @Override
            public void addItem(MonthlyDiaryVo addedItem) {
                adapter.add(addedItem);
            }

            @Override
            public void onException(Exception ex) {
                super.onException(ex);
                hideProgress();

                // A failed query leaves whatever rows were already loaded and tells the user
                // through an error dialog.
                showDatabaseErrorAlertDialog();
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "monthly_diary_list";
    }
}
