/*
 * A list dialog with three modes: a simple pick that returns on the first tap, a single choice
 * with the current item marked, and a multi-select that has a confirm footer. Every public builder
 * funnels into builder, which copies the data and stores the mode, selection, cancelable flag and
 * listener. createContentView then picks the adapter for the mode. Taps reach OnSelectedListener
 * with positions corrected for the optional header row. In multi mode taps toggle items, and
 * confirm reports position -1 with the selected list. Rows show a Locale by its language name, a
 * SimpleItem by its value and anything else by String.valueOf.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.ui.TLDArrayAdapter;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

@SuppressWarnings("SimplifiableIfStatement")
public class SelectDialogFragment extends TLDBaseDialogFragment {

    private static final int MODE_SIMPLE        = 1;
    private static final int MODE_SELECT_OBJECT = 2;
    private static final int MODE_SELECT_MULTI  = 3;

    /**
     * Stays 0 unless builder ran, and createContentView returns no view for 0.
     */
    private int mode = 0;

    private int titleResId = 0;

    private List<Object> list = new ArrayList<>();

    /**
     * The marked item in MODE_SELECT_OBJECT, or a List of preselected items in MODE_SELECT_MULTI.
     */
    private Object current;

    private OnSelectedListener onItemSelectedListener;

    //================================================================
    // Builder
    //================================================================
    public static SelectDialogFragment build(int titleResId, List<?> dataList, OnSelectedListener onItemSelectedListener){
        // The simple mode is always cancelable and marks nothing.
        return builder(MODE_SIMPLE, titleResId, dataList, null, true, onItemSelectedListener);
    }

    public static SelectDialogFragment build(int titleResId, List<?> dataList, Object selected, boolean cancelable, OnSelectedListener onItemSelectedListener){
        return builder(MODE_SELECT_OBJECT, titleResId, dataList, selected, cancelable, onItemSelectedListener);
    }

    public static SelectDialogFragment buildMulti(int titleResId, List<?> dataList, List<?> selected, boolean cancelable, OnSelectedListener onItemSelectedListener){
        return builder(MODE_SELECT_MULTI, titleResId, dataList, selected, cancelable, onItemSelectedListener);
    }

    private static SelectDialogFragment builder(int mode, int titleResId, List<?> dataList, Object selected, boolean cancelable, OnSelectedListener onItemSelectedListener){
        SelectDialogFragment f = new SelectDialogFragment();

        f.mode = mode;
        f.titleResId = titleResId;

        // Copied, so later changes to the caller's list do not reach the dialog.
        f.list = new ArrayList<>();
        f.list.addAll(dataList);

        f.current = selected;

        f.cancelable = cancelable;

        f.onItemSelectedListener = onItemSelectedListener;

        return f;
    }


    @Override
    protected View createContentView() {
        if(getLifecycleActivity() == null || list == null || mode == 0) return null;

        // 커스텀 다이얼로그를 불러오기 위해서 LayoutInflater 객체 생성
        View v = getLifecycleActivity().getLayoutInflater().inflate(R.layout.custom_dialog_select, null);


        View headerLayout = v.findViewById(R.id.dialog_select_header_layout);
        TextView tv_title = v.findViewById(R.id.dialog_select_header_tv_title);

        ListView lv = v.findViewById(R.id.dialog_select_listview);

        View footerLayout = v.findViewById(R.id.dialog_select_footer_layout);
        View btnCancel = v.findViewById(R.id.dialog_select_footer_btn_cancel);
        View btnConfirm = v.findViewById(R.id.dialog_select_footer_btn_confirm);


        btnCancel.setOnClickListener(v1 -> {
            if(getDialog() != null)
                getDialog().cancel();
        });


        /*
            Below SelectDialogFragment's header
         */
        if(titleResId != 0){
            tv_title.setText(titleResId);

            headerLayout.setVisibility(View.VISIBLE);

            // An empty header row shifts every list position by one. ListView then wraps the
            // adapter, which is why clicks subtract getHeaderViewsCount and getMultiAdapter
            // unwraps it.
            lv.addHeaderView(new View(getContext()));
        }

        switch (mode){
            case MODE_SIMPLE:
                lv.setAdapter(new SimpleAdapter(getLifecycleActivity(), list));
                break;

            case MODE_SELECT_OBJECT:
                lv.setAdapter(new SelectAdapter(getLifecycleActivity(), list, current));
                break;

            case MODE_SELECT_MULTI:
                // Anything other than a List as the multi selection starts with nothing selected.
                if(current instanceof List){
                    lv.setAdapter(new MultiSelectAdapter(getLifecycleActivity(), list, (List<?>)current));
                }else{
                    lv.setAdapter(new MultiSelectAdapter(getLifecycleActivity(), list, null));
                }
                break;
        }

        // With a title, tapping the first data row arrives as position 1 and is reported as 0. The
        // item is read through the wrapped adapter with the raw position. In the single modes the
        // dialog closes only when a listener is set.
        lv.setOnItemClickListener((parent, view, position, id) -> {
            if(MODE_SELECT_MULTI == mode){
                getMultiAdapter(lv).toggleSelected(position - lv.getHeaderViewsCount());
            }else{
                if(onItemSelectedListener != null){
                    onItemSelectedListener.onSelect(position - lv.getHeaderViewsCount(), parent.getAdapter().getItem(position));
                    dismiss();
                }
            }
        });


        /*
            Below SelectDialogFragment's footer
         */
        if(MODE_SELECT_MULTI == mode){
            footerLayout.setVisibility(View.VISIBLE);

            btnConfirm.setOnClickListener(v12 -> {
                // Position -1 marks a multi-select result. The item is the adapter's own selected
                // list, not a copy.
                onItemSelectedListener.onSelect(-1, getMultiAdapter(lv).getSelectedList());
                dismiss();
            });
        }

        // 리턴한 Layout을 Dialog객체에 세팅해준다.
        TypeFaceUtils.setSystemFont(v);
        return v;
    }

    /**
     * A title header makes ListView wrap the adapter, so the wrapper is unwrapped before the cast.
     */
    private static MultiSelectAdapter getMultiAdapter(ListView lv){
        ListAdapter a = lv.getAdapter();
        if(a instanceof WrapperListAdapter)
            a = ((WrapperListAdapter) a).getWrappedAdapter();
        return (MultiSelectAdapter) a;
    }

    //================================================================
    // Classes
    //================================================================
    public interface OnSelectedListener{
        void onSelect(int position, Object item);
    }

    /**
     * Items match by key alone, so indexOf and contains find an item with the same key whatever
     * its value. An item whose key is null matches nothing, not even itself.
     */
    public static class SimpleItem{
        final String key;
        final String value;
        private boolean enabled;

        public SimpleItem(String key, String value) {
            this.key = key;
            this.value = value;

            this.enabled = true;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            // Renders as "enabled ] key : value", for example "true ] ko : Korean".
            return enabled + " ] " + key + " : " + value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SimpleItem
                    && key != null
                    && key.equals(((SimpleItem) o).key);

        }
    }

    static class SimpleAdapter extends TLDArrayAdapter<Object> {
        SimpleAdapter(Context context, List<Object> objects) {
            super(context, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);

            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_item_object, parent, false);

                // Locale rows keep the default font, perhaps so that language names in other
                // scripts keep their own font.
                if(!(item instanceof Locale)){
                    TypeFaceUtils.setSystemFont(convertView);
                }
            }


            TextView tvName = convertView.findViewById(R.id.view_item_select_object_tv_title);

            if(item instanceof Locale){
                tvName.setText(getDisplayLanguage((Locale)item));
            }else if(item instanceof SimpleItem){
                SimpleItem si = (SimpleItem) item;
                tvName.setText(si.getValue());

                // A clickable row takes the touch itself, so ListView's item click does not fire
                // for a disabled item, which is also shown at half alpha.
                if(si.isEnabled()) {
                    convertView.setClickable(false);
                    convertView.setAlpha(1);
                }else{
                    convertView.setClickable(true);
                    convertView.setAlpha(0.5f);
                }
            }else{
                tvName.setText(String.valueOf(item));
            }

            return convertView;
        }

        private String getDisplayLanguage(Locale locale){
            // An empty language code shows an "all languages" label. Otherwise the language is
            // named in its own language, for example Korean as "한국어".
            if(DiaryUtils.isEmpty(locale.getLanguage())){
                return getContext().getString(R.string.setting_item_timeline_all_languages);
            }else{
                return locale.getDisplayLanguage(locale);
            }
        }
    }

    static class SelectAdapter extends SimpleAdapter {
        final int currentIndex;

        SelectAdapter(Context context, List<Object> objects, Object current) {
            super(context, objects);
            // Found through equals, so a SimpleItem is matched by key. The value is -1 when
            // nothing is selected or the item is absent. It is compared with adapter positions,
            // which the header does not shift.
            currentIndex = current == null ? -1 :objects.indexOf(current);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);

            View vSelected = convertView.findViewById(R.id.view_item_select_object_btn_selected);
            // The marker is made visible in every row, and only the row at currentIndex shows as
            // selected.
            vSelected.setVisibility(View.VISIBLE);
            vSelected.setSelected(position == currentIndex);
            return convertView;
        }
    }

    static class MultiSelectAdapter extends SimpleAdapter {
        /**
         * Starts with the preselected items. Membership uses equals, so a SimpleItem counts as
         * selected by key.
         */
        private final List<Object> selectedList = new ArrayList<>();

        MultiSelectAdapter(Context context, List<Object> objects, List<?> current) {
            super(context, objects);

            if(DiaryUtils.isFilled(current))
                selectedList.addAll(current);
        }

        List<Object> getSelectedList(){
            return selectedList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);

            View vSelected = convertView.findViewById(R.id.view_item_select_object_btn_selected);
            vSelected.setVisibility(View.VISIBLE);
            vSelected.setSelected(selectedList.contains(getItem(position)));
            return convertView;
        }

        /**
         * Expects a data position with the header already subtracted. notifyDataSetChanged redraws
         * the markers after each toggle.
         */
        void toggleSelected(int position){
            Object o = getItem(position);

            if(selectedList.contains(o)){
                selectedList.remove(o);
            }else{
                selectedList.add(o);
            }
            notifyDataSetChanged();
        }
    }
}
