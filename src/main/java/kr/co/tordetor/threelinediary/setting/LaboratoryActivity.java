/*
 * Shows a list of switch toggles for laboratory flags and applies each toggle's action when it
 * changes. onCreate loads the LABORATORY preference set, then builds a ListView whose adapter
 * lists LABORATORY_ITEMS. Each switch stores its item string as its own view tag. The change
 * listener reads that tag back to decide which flag to persist and which action to run. Some items
 * act as one-shot buttons: they run an action, switch their own flag off again and redraw the
 * list.
 */
package kr.co.tordetor.threelinediary.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.objectbox.ObjectBox;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreStickerCategory;
import kr.co.tordetor.threelinediary.common.ui.TLDArrayAdapter;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.HistoryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;

public class LaboratoryActivity extends TLDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_laboratory);

        // Runs before initLayout, which builds the adapter that reads the LABORATORY item list and
        // each item's activated state.
        PreferenceUtils.LABORATORY.initInstance(this);
        initLayout();
        ((TextView) findViewById(R.id.setting_laboratory_tv_title)).setText("2105 : 2.1.05");
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    private void initLayout() {
        View ivBackBtn = findViewById(R.id.setting_laboratory_back_btn);
        ListView listview = findViewById(R.id.setting_laboratory_listview);

        ivBackBtn.setOnClickListener((v) -> onBackPressed());

        listview.setAdapter(buildAdapter());
    }

    /**
     * Protected so that a subclass can supply a different list adapter for the same screen.
     */
    protected TLDArrayAdapter<String> buildAdapter() {
        return new LaboratoryAdapter(this);
    }

    /**
     * Inner (non-static) class so the listener can call the activity's showToastCenter and
     * getSharedPreferences.
     */
    class LaboratoryAdapter extends TLDArrayAdapter<String> {

        LaboratoryAdapter(Context context) {
            super(context);
            addAll(PreferenceUtils.LABORATORY.LABORATORY_ITEMS);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwitchCompat switchView;
            // The listener is attached only when a row view is first inflated; recycled rows keep
            // it and learn their current item only through the switch's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_switch, null);
                switchView = convertView.findViewById(R.id.view_item_switch);
                switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // The tag is the item string set during binding, so one shared listener tells
                    // the items apart by it; changes with an empty tag are ignored.
                    String tag = String.valueOf(buttonView.getTag());
                    if (DiaryUtils.isEmpty(tag)) {
                        return;
                    }

                    // Every non-empty item's new state is persisted before any item-specific side
                    // effect runs.
                    PreferenceUtils.LABORATORY.setActivate(tag, isChecked);

                    switch (tag) {
                        case "[fake] 인쇄 주문 마감":
                            // Keeps the two fake items linked: switching the first on also
                            // activates the second, and switching the second off deactivates the
                            // first, so through this screen the first never stays on while the
                            // second is off; notifyDataSetChanged redraws the partner switch.
                            if (isChecked) {
                                PreferenceUtils.LABORATORY.setActivate("[fake] 인쇄 주문 오픈", true);
                                notifyDataSetChanged();
                            }
                            break;

                        case "[fake] 인쇄 주문 오픈":
                            if (!isChecked) {
                                PreferenceUtils.LABORATORY.setActivate("[fake] 인쇄 주문 마감", false);
                                notifyDataSetChanged();
                            }
                            break;

                        case "검색 history 초기화":
                            // One-shot item: on check it clears HistoryUtils and then resets its
                            // own flag to false, so after the redraw the switch shows off again
                            // and works like a button.
                            if (isChecked) {
                                HistoryUtils.getInstance().clear();
                                showToastCenter("검색 기록 초기화!!!");
                                PreferenceUtils.LABORATORY.setActivate("검색 history 초기화", false);
                                notifyDataSetChanged();
                            }
                            break;

                        case "팝업공지 확인 이력 초기화":
                            if (isChecked) {
                                // Empties the whole "notice_popup_confirmed" preference file, then
                                // resets this item's own flag like the other one-shot item.
                                getSharedPreferences("notice_popup_confirmed", Context.MODE_PRIVATE).edit().clear().apply();
                                showToastCenter("팝업 이력 초기화!!!");
                                PreferenceUtils.LABORATORY.setActivate("팝업공지 확인 이력 초기화", false);
                                notifyDataSetChanged();
                            }
                            break;

                        case "스티커 v2 사용":
                            // Runs on any change to this item, on or off, deleting every stored
                            // OBStoreStickerCategory entity.
                            ObjectBox.removeAll(OBStoreStickerCategory.class);
                            break;
                    }
                });
                // The row's tag holds the SwitchCompat (holder pattern), while the switch's own
                // tag holds the item string; the two tags are different.
                convertView.setTag(switchView);
            } else {
                switchView = (SwitchCompat) convertView.getTag();
            }

            String item = getItem(position);
            // A null item hides the switch but keeps its space, so the row height stays the same.
            if (item == null) {
                switchView.setVisibility(View.INVISIBLE);
            } else {
                switchView.setVisibility(View.VISIBLE);
                // The tag is set before setChecked, so if binding changes the checked state and
                // fires the listener, it acts on this row's item and not on the one the recycled
                // view showed before.
                switchView.setTag(item);
                switchView.setText(item);
                switchView.setChecked(PreferenceUtils.LABORATORY.isActivated(item));
            }
            return convertView;
        }
    }
}
