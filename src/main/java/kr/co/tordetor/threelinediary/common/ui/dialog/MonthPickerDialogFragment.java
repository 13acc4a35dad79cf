/*
 * Shows a year and month picker bounded by the min and max calendars and starting at current, and
 * reports the choice through a DatePickerDialog.OnDateSetListener. The year picker spans the min
 * and max years. initMonthPicker narrows the month picker from 1..12 only in the boundary years,
 * and it runs again whenever the year changes. Confirm passes the year, a zero-based month and day
 * 0 with a null picker view, then dismisses; cancel cancels the dialog.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

public class MonthPickerDialogFragment extends TLDBaseDialogFragment {

    /**
     * Only the YEAR and MONTH of these calendars are read.
     */
    private Calendar min;
    private Calendar max;
    private Calendar current;
    private DatePickerDialog.OnDateSetListener callback;

    public static MonthPickerDialogFragment build(@NonNull Calendar min,
                                                  @NonNull Calendar max,
                                                  @NonNull Calendar current,
                                                  @Nullable DatePickerDialog.OnDateSetListener listener) {

        MonthPickerDialogFragment fragment = new MonthPickerDialogFragment();
        fragment.min = min;
        fragment.max = max;
        fragment.current = current;
        fragment.callback = listener;
        return fragment;
    }



    @Override
    protected View createContentView() {
        if(getLifecycleActivity() == null) return null;
        View contentView = getLifecycleActivity().getLayoutInflater().inflate(R.layout.custom_dialog_picker_month, null);
        NumberPicker npYear = contentView.findViewById(R.id.dialog_custom_picker_year);
        NumberPicker npMonth = contentView.findViewById(R.id.dialog_custom_picker_month);
        Button btnCancel = contentView.findViewById(R.id.dialog_custom_footer_btn_cancel);
        Button btnSubmit = contentView.findViewById(R.id.dialog_custom_footer_btn_confirm);

        // Wrapping is off, so scrolling stops at the bounds instead of jumping from one end to the
        // other.
        npYear.setWrapSelectorWheel(false);
        npMonth.setWrapSelectorWheel(false);

        npYear.setMinValue(min.get(Calendar.YEAR));
        npYear.setMaxValue(max.get(Calendar.YEAR));

        // The month range is set for the current year before setValue, because NumberPicker clamps
        // a value that falls outside its range.
        initMonthPicker(npMonth, current.get(Calendar.YEAR));

        // i1 is the newly selected year; resetting the month bounds clamps the selected month into
        // that year's range.
        npYear.setOnValueChangedListener((numberPicker, i, i1) -> initMonthPicker(npMonth, i1));

        npYear.setValue(current.get(Calendar.YEAR));
        // Calendar months are zero-based, while the picker shows 1 to 12.
        npMonth.setValue(current.get(Calendar.MONTH) + 1);

        // 리스너 설정
        btnCancel.setOnClickListener(v->{
            if(getDialog() != null) getDialog().cancel();
        });
        btnSubmit.setOnClickListener(v->{
            // Converts back to a zero-based month; the view argument is null and the day is 0.
            if(callback != null) callback.onDateSet(null, npYear.getValue(), npMonth.getValue() - 1, 0);
            dismiss();
        });

        // 폰트 교체
        TypeFaceUtils.setSystemFont(contentView);
        return contentView;
    }

    /**
     * Example with min March 2020 and max August 2023: 2020 gives 3..12, 2023 gives 1..8 and 2021
     * gives 1..12. If min and max share a year, both limits apply.
     */
    private void initMonthPicker(NumberPicker np, int currentYear){
        if(min.get(Calendar.YEAR) == currentYear){
            np.setMinValue(min.get(Calendar.MONTH) + 1);
        }else{
            np.setMinValue(Calendar.JANUARY + 1);
        }

        if(max.get(Calendar.YEAR) == currentYear){
            np.setMaxValue(max.get(Calendar.MONTH) + 1);
        }else{
            np.setMaxValue(Calendar.DECEMBER + 1);
        }
    }
}
