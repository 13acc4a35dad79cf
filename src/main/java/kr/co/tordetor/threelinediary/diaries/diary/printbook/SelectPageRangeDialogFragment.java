/*
 * Asks for a start and end page for printing a diary and hands the pair to a listener. build puts
 * the book, page list, starting range and listener straight into fields. createContentView then
 * inflates the layout, fills the title and range fields, and turns on the print-all switch when
 * the range already covers every page. While the switch is on, the fields show 1 to the page count
 * and are locked. Confirming parses both fields, with the starting values as fallback, then calls
 * the listener and dismisses.
 */
package kr.co.tordetor.threelinediary.diaries.diary.printbook;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.ui.dialog.TLDBaseDialogFragment;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;

public class SelectPageRangeDialogFragment extends TLDBaseDialogFragment {

    /**
     * Page numbers shown to the user start at 1, not 0.
     */
    private static final int PAGE_INDEX_FIRST = 1;


    private DiaryBookVo currentBook;
    private ArrayList<PageVo> pageList;

    private TextView tvDialogDiaryTitle;
    private View dialogPageRangeInputLayout;
    private SwitchCompat swPrintAll;
    private EditText etRangeStart;
    private EditText etRangeEnd;
    private View btnDialogConfirm;
    private OnRangeSelectListener mOnRangeSelectListener;

    private int startPage = 0;
    /**
     * Starting range, also passed as the fallback when a field is parsed on confirm.
     */
    private int endPage = -1;


    public interface OnRangeSelectListener {
        void onSelected(int startPage, int endPage);
    }

    /**
     * Values go into fields rather than into fragment arguments, so they are not part of the
     * fragment's saved arguments.
     */
    public static SelectPageRangeDialogFragment build(@NonNull DiaryBookVo currentBook, @NonNull ArrayList<PageVo> pageList, int startPage, int endPage, @NonNull OnRangeSelectListener listener) {
        SelectPageRangeDialogFragment dialog = new SelectPageRangeDialogFragment();
        dialog.currentBook = currentBook;
        dialog.pageList = pageList;
        dialog.startPage = startPage;
        dialog.endPage = endPage;
        dialog.mOnRangeSelectListener = listener;
        return dialog;
    }



    @Override protected View createContentView() {
        // Without an attached activity there is no inflater, so no content view is built.
        if (getLifecycleActivity() == null) {
            return null;
        }

        View dialogContentView = getLifecycleActivity().getLayoutInflater().inflate(R.layout.custom_dialog_page_range, null);
        tvDialogDiaryTitle = dialogContentView.findViewById(R.id.fragment_printbook_select_dlg_range_tv_diary_title);
        swPrintAll = dialogContentView.findViewById(R.id.fragment_printbook_select_dlg_range_switch);
        dialogPageRangeInputLayout = dialogContentView.findViewById(R.id.fragment_printbook_select_dlg_range_layout_input);
        etRangeStart = dialogContentView.findViewById(R.id.fragment_printbook_select_dlg_range_et_start);
        etRangeEnd = dialogContentView.findViewById(R.id.fragment_printbook_select_dlg_range_et_end);
        btnDialogConfirm = dialogContentView.findViewById(R.id.fragment_printbook_select_dlg_range_btn_confirm);


        swPrintAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // When DiaryUtils.isEmpty reports the list empty, the fields keep their text but
                // are still locked.
                if (!DiaryUtils.isEmpty(pageList)) {
                    etRangeStart.setText(String.valueOf(PAGE_INDEX_FIRST));
                    etRangeEnd.setText(String.valueOf(pageList.size()));
                }

                etRangeStart.setEnabled(false);
                etRangeEnd.setEnabled(false);
                dialogPageRangeInputLayout.setAlpha(0.5f);
            } else {
                etRangeStart.setEnabled(true);
                etRangeEnd.setEnabled(true);
                dialogPageRangeInputLayout.setAlpha(1f);
            }
        });


        btnDialogConfirm.setOnClickListener(v -> {
            // Values come from the fields even while the switch is on, since the switch only
            // rewrites and locks them. No start-before-end check is made here, so the listener
            // receives whatever the fields hold.
            mOnRangeSelectListener.onSelected(DiaryUtils.parseInt(etRangeStart.getText().toString(), startPage), DiaryUtils.parseInt(etRangeEnd.getText().toString(), endPage));
            dismiss();
        });


        TypeFaceUtils.setSystemFont(dialogContentView);


        tvDialogDiaryTitle.setText(DiaryUtils.getLocaleDiaryTitle(getContext(), currentBook));

        // The fields are filled before setChecked, so a switch turned on next overwrites them with
        // 1 and the page count.
        etRangeStart.setText(String.valueOf(startPage));
        etRangeEnd.setText(String.valueOf(endPage));

        // Example: startPage 1, endPage 20 and 20 pages turn the switch on, which fires its
        // listener and locks the fields. With endPage 15, setChecked(false) on an unchecked switch
        // fires nothing, and the fields stay editable.
        swPrintAll.setChecked((PAGE_INDEX_FIRST == startPage && pageList.size() == endPage));
        return dialogContentView;
    }
}
