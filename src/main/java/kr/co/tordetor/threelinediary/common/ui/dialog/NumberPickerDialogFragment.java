/*
 * Shows a single NumberPicker bounded by min and max and starting at value, and returns the chosen
 * integer through a SimpleObjectCallback on confirm; cancel cancels the dialog. A negative range
 * is shifted up for the picker, then shifted back for display and for the result.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

public class NumberPickerDialogFragment extends TLDBaseDialogFragment {

    private int min;
    private int max;
    private int value;
    private SimpleObjectCallback<Integer> callback;

    public static NumberPickerDialogFragment build(int min, int max, int value, @Nullable SimpleObjectCallback<Integer> callback) {
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();
        fragment.min = min;
        fragment.max = max;
        fragment.value = value;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    protected View createContentView() {
        if(getLifecycleActivity() == null) return null;
        View contentView = getLifecycleActivity().getLayoutInflater().inflate(R.layout.custom_dialog_picker_number, null);
        NumberPicker np = contentView.findViewById(R.id.dialog_custom_picker_number);
        Button btnCancel = contentView.findViewById(R.id.dialog_custom_footer_btn_cancel);
        Button btnSubmit = contentView.findViewById(R.id.dialog_custom_footer_btn_confirm);

        // 마이너스영역은 커스텀해서 +영역을 이용하고 다능을 이용할때 빼준다.
        int dummyGap = min < 0 ? -min : 0;

        np.setMinValue(min + dummyGap);
        np.setMaxValue(max + dummyGap);
        np.setWrapSelectorWheel(false);

        np.setValue(value + dummyGap);

        // The lambda's value is the picker's shifted value, not the field; the label subtracts the
        // gap so the user sees the real number.
        np.setFormatter(value -> String.valueOf(value - dummyGap));

        // 리스너 설정
        btnCancel.setOnClickListener(v->{
            if(getDialog() != null) getDialog().cancel();
        });
        btnSubmit.setOnClickListener(v->{
            // Removes the gap so the callback gets a number in the original min..max range.
            if(callback != null) callback.getObject(np.getValue() - dummyGap);
            dismiss();
        });

        // 폰트 교체
        TypeFaceUtils.setSystemFont(contentView);
        return contentView;
    }
}
