/*
 * Lets the user choose which screen the app opens on, using five rows that each hold a radio
 * button backed by an int preference. onCreate checks the button matching the stored value, and
 * tapping a row calls setHomebase, which checks that button, unchecks the rest and saves the value
 * at once with no confirm step.
 */
package kr.co.tordetor.threelinediary.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;

public class HomebaseSettingActivity extends TLDBaseActivity {

    @Override
    protected String getScreenName() {
        return "setting_home_screen";
    }

    /**
     * All five radio buttons in the order they are found; setHomebase walks this list to keep
     * exactly one of them checked.
     */
    private final List<RadioButton> buttonList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_homebase);
        ImageView ivBack = findViewById(R.id.act_set_homebase_iv_back_btn);
        TextView ivTitle = findViewById(R.id.act_set_homebase_tv_title);
        View vSingleListener = findViewById(R.id.act_set_homebase_layout_single_diaries_timeline);
        View vSingleListener2 = findViewById(R.id.act_set_homebase_layout_single_diaries_subscribes);
        View vShreListener4 = findViewById(R.id.act_set_homebase_layout_shared_diaries_timeline);
        View vShreListener5 = findViewById(R.id.act_set_homebase_layout_shared_diaries_subscribes);
        View vShreListener3 = findViewById(R.id.act_set_homebase_layout_my_diaries);
        RadioButton ckIsSingle = findViewById(R.id.act_set_homebase_rb_single_diaries_timeline);
        buttonList.add(ckIsSingle);
        RadioButton ckIsSingle2 = findViewById(R.id.act_set_homebase_rb_single_diaries_subscribes);
        buttonList.add(ckIsSingle2);
        RadioButton ckIsSharedSubscribes = findViewById(R.id.act_set_homebase_rb_shared_diaries_timeline);
        buttonList.add(ckIsSharedSubscribes);
        RadioButton ckIsShared2 = findViewById(R.id.act_set_homebase_rb_shared_diaries_subscribes);
        buttonList.add(ckIsShared2);
        RadioButton ckIsMyDiaries = findViewById(R.id.act_set_homebase_rb_my_diaries);
        buttonList.add(ckIsMyDiaries);

        setSystemFont(findViewById(R.id.activity_root));
        ivBack.setOnClickListener(view -> onBackPressed());

        // Stored values map 0 and 1 to the single-diary buttons, 2 to my diaries and 3 and 4 to
        // the shared-diary buttons; a value outside 0 to 4 leaves every button unchecked.
        switch (PreferenceUtils.APP_SETTINGS.getHomeBaseSetting(HomebaseSettingActivity.this)) {
        case 0:
            ckIsSingle.setChecked(true);
            break;
        case 1:
            ckIsSingle2.setChecked(true);
            break;
        case 2:
            ckIsMyDiaries.setChecked(true);
            break;
        case 3:
            ckIsSharedSubscribes.setChecked(true);
            break;
        case 4:
            ckIsShared2.setChecked(true);
            break;
        }

        // Listeners go on the rows, not the buttons, and each passes the value used in the switch
        // above, for example the shared subscribes row stores 4.
        vSingleListener.setOnClickListener(view -> setHomebase(ckIsSingle, 0));
        vSingleListener2.setOnClickListener(view -> setHomebase(ckIsSingle2, 1));
        vShreListener4.setOnClickListener(view -> setHomebase(ckIsSharedSubscribes, 3));
        vShreListener5.setOnClickListener(view -> setHomebase(ckIsShared2, 4));
        vShreListener3.setOnClickListener(view -> setHomebase(ckIsMyDiaries, 2));
    }

    /**
     * Compares every button with the tapped one by equals, so the tapped button ends up the only
     * one checked; the preference is written on every tap, even when the row was already selected.
     */
    private void setHomebase(RadioButton isChecked, int homebase) {
        for (RadioButton button : buttonList) {
            button.setChecked(button.equals(isChecked));
        }
        PreferenceUtils.APP_SETTINGS.setHomeBaseSetting(HomebaseSettingActivity.this, homebase);
    }

}
