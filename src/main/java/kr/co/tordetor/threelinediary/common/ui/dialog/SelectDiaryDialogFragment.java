/*
 * Two factories share a private build. It stores a title resource, a copy of the diary list, the
 * current diary and the selection callback. Only the write variant sets the base class's
 * onCancelListener, so cancelling is reported for writing but not for printing. createContentView
 * makes one SelectDialogFragment.SimpleItem per diary from its key and a single-line localized
 * title. A tapped row hands the diary at the same position to the callback and then dismisses.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;

/**
 * Lists diaries by title with the current one marked; tapping a row reports that diary and closes.
 */
public class SelectDiaryDialogFragment extends TLDBaseDialogFragment {

    private int titleResId;
    private List<DiaryBookVo> diaries;
    /**
     * May be null, in which case no row is marked.
     */
    private DiaryBookVo selected;
    private SimpleObjectCallback<DiaryBookVo> selectListener;

    public static SelectDiaryDialogFragment buildWriteDiary(List<DiaryBookVo> diaries, DiaryBookVo selected,
                                                            DialogInterface.OnCancelListener cancelListener,
                                                            SimpleObjectCallback<DiaryBookVo> selectListener) {
        SelectDiaryDialogFragment f = build(R.string.select_diary_title_write, diaries, selected, selectListener);
        f.onCancelListener = cancelListener;
        return f;
    }

    public static SelectDiaryDialogFragment buildPrintDiary(List<DiaryBookVo> diaries, DiaryBookVo selected,
                                                            SimpleObjectCallback<DiaryBookVo> selectListener) {
        return build(R.string.select_diary_title_print, diaries, selected, selectListener);
    }

    private static SelectDiaryDialogFragment build(int titleResId, List<DiaryBookVo> diaries, DiaryBookVo selected,
                                                   SimpleObjectCallback<DiaryBookVo> selectListener) {
        SelectDiaryDialogFragment f = new SelectDiaryDialogFragment();
        f.titleResId = titleResId;
        // A copy, so row positions stay aligned with this list even if the caller's list changes
        // later.
        f.diaries = new ArrayList<>(diaries);
        f.selected = selected;
        f.selectListener = selectListener;
        return f;
    }

    @Override
    protected View createContentView() {
        // diaries is null when the fragment was created other than through build, for example when
        // it is restored by the framework. The base class then shows a dialog with no content.
        if (getLifecycleActivity() == null || diaries == null) return null;

        View v = getLifecycleActivity().getLayoutInflater().inflate(R.layout.custom_dialog_select, null);
        TextView tvTitle = v.findViewById(R.id.dialog_select_header_tv_title);
        ListView lv = v.findViewById(R.id.dialog_select_listview);

        tvTitle.setText(titleResId);
        v.findViewById(R.id.dialog_select_header_layout).setVisibility(View.VISIBLE);

        // Rows are keyed by diary key, so the selected diary is marked by key.
        List<Object> items = new ArrayList<>();
        for (DiaryBookVo diary : diaries) {
            items.add(new SelectDialogFragment.SimpleItem(diary.getKey(),
                    DiaryUtils.convertSingleline(DiaryUtils.getLocaleDiaryTitle(getLifecycleActivity(), diary))));
        }
        // The label is left null because only the key is used to mark the current row.
        Object current = selected == null ? null : new SelectDialogFragment.SimpleItem(selected.getKey(), null);
        lv.setAdapter(new SelectDialogFragment.SelectAdapter(getLifecycleActivity(), items, current));

        lv.setOnItemClickListener((parent, view, position, id) -> {
            // Positions match diaries because items was built from it in the same order. The
            // callback runs before dismiss, and dismiss runs even when there is no callback.
            if (selectListener != null) selectListener.getObject(diaries.get(position));
            dismiss();
        });

        TypeFaceUtils.setSystemFont(v);
        return v;
    }
}
