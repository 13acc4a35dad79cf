/*
 * Lets the user choose a shared diary's visibility (public or private), whether open requests are
 * allowed, and the page order (oldest or newest first). The screen starts from the values in the
 * launching intent. Choosing private turns open requests off and greys out that switch. On done, a
 * confirmation dialog is shown, and only its callback writes the choices into a result intent with
 * RESULT_OK and finishes. Callers read that result back with the static getResult helpers, using
 * the same extra keys.
 */
package kr.co.tordetor.threelinediary.newdiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.ui.dialog.SharedDiaryCompleteDialogFragment;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;

public class ConfigSharedDiaryActivity extends TLDBaseActivity {

    /**
     * These keys are used both for the incoming settings and for the returned result.
     */
    public static final String EXTRA_KEY_BOOLEAN_IS_LOCK = "extra_key_boolean_is_lock";
    public static final String EXTRA_KEY_BOOLEAN_IS_OPEN_REQUEST = "extra_key_boolean_is_open_request";
    public static final String EXTRA_KEY_INT_PAGE_ORDER = "extra_key_int_page_order";

    private static final boolean DEFAULT_IS_LOCK = false;
    private static final boolean DEFAULT_IS_OPEN_REQUEST = true;
    private static final int DEFAULT_PAGE_ORDER = 0;

    /**
     * Falls back to false, the same value as DEFAULT_IS_LOCK.
     */
    public static boolean getResultIsLock(Intent data) {
        return data.getBooleanExtra(EXTRA_KEY_BOOLEAN_IS_LOCK, false);
    }

    /**
     * Falls back to true, matching DEFAULT_IS_OPEN_REQUEST.
     */
    public static boolean getResultIsOpenRequest(Intent data) {
        return data.getBooleanExtra(EXTRA_KEY_BOOLEAN_IS_OPEN_REQUEST, true);
    }

    /**
     * The value is 1 for newest first and 0 for oldest first, as written by the done callback.
     */
    public static int getResultPageOrder(Intent data) {
        return data.getIntExtra(EXTRA_KEY_INT_PAGE_ORDER, DEFAULT_PAGE_ORDER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initLayout, because initLayout finds its views by
        // id.
        setContentView(R.layout.activity_config_shared_diary);
        initLayout(getIntent());
    }

    private void initLayout(Intent intent) {
        findViewById(R.id.config_shared_diary_btn_back).setOnClickListener(v -> {
            onBackPressed();
        });
        final View doneButton = findViewById(R.id.config_shared_diary_btn_done);

        final View root = findViewById(R.id.activity_root);
        setSystemFont(root);

        final SwitchCompat openRequest = (SwitchCompat) findViewById(R.id.config_shared_diary_switch_open_request);

        final RadioButton rbPublic = (RadioButton) findViewById(R.id.config_shared_diary_rb_public);
        final RadioButton rbPrivate = (RadioButton) findViewById(R.id.config_shared_diary_rb_private);

        final View publicLayout = findViewById(R.id.config_shared_diary_layout_public);
        // Each option row acts as one radio group: it unchecks the other button itself, and it
        // re-enables the open-request switch at full opacity.
        publicLayout.setOnClickListener(v -> {
            rbPrivate.setChecked(false);
            rbPublic.setChecked(true);
            openRequest.setEnabled(true);
            openRequest.setAlpha(1.0f);
        });
        final View privateLayout = findViewById(R.id.config_shared_diary_layout_private);
        // Private forces open requests off and disables the switch at 0.4 alpha, so a locked diary
        // can never return open requests as true.
        privateLayout.setOnClickListener(v -> {
            rbPublic.setChecked(false);
            rbPrivate.setChecked(true);
            openRequest.setChecked(false);
            openRequest.setEnabled(false);
            openRequest.setAlpha(0.4f);
        });

        final RadioButton ordOldest = (RadioButton) findViewById(R.id.config_shared_diary_rb_order_oldest_default);
        final RadioButton ordNewest = (RadioButton) findViewById(R.id.config_shared_diary_rb_order_newest);

        final View ordOldestLayout = findViewById(R.id.config_shared_diary_layout_order_oldest_default);
        // The order rows keep their two buttons mutually exclusive in the same way.
        ordOldestLayout.setOnClickListener(v -> {
            ordNewest.setChecked(false);
            ordOldest.setChecked(true);
        });
        final View ordNewestLayout = findViewById(R.id.config_shared_diary_layout_order_newest);
        ordNewestLayout.setOnClickListener(v -> {
            ordOldest.setChecked(false);
            ordNewest.setChecked(true);
        });


        // performClick runs the same handlers, so the switch's enabled state and alpha match the
        // passed lock value, and a private diary's open requests end up off.
        openRequest.setChecked(intent.getBooleanExtra(EXTRA_KEY_BOOLEAN_IS_OPEN_REQUEST, DEFAULT_IS_OPEN_REQUEST));
        if (intent.getBooleanExtra(EXTRA_KEY_BOOLEAN_IS_LOCK, DEFAULT_IS_LOCK)) {
            privateLayout.performClick();
        } else {
            publicLayout.performClick();
        }

        // Any value other than 1 selects oldest first. For example, a missing extra gives 0 and an
        // unexpected 2 also gives oldest.
        if (intent.getIntExtra(EXTRA_KEY_INT_PAGE_ORDER, DEFAULT_PAGE_ORDER) != 1) {
            ordOldestLayout.performClick();
        } else {
            ordNewestLayout.performClick();
        }

        // The dialog is told whether the private option is checked. The result is read from the
        // current controls only when its click callback runs, so closing the dialog any other way
        // leaves the activity open with no result set.
        doneButton.setOnClickListener(v -> {
            SharedDiaryCompleteDialogFragment.build(
                    rbPrivate.isChecked()
                    , (dialog, which) -> {
                        Intent result = ExtraUtils.resultIntent();
                        result.putExtra(EXTRA_KEY_BOOLEAN_IS_LOCK, rbPrivate.isChecked());
                        result.putExtra(EXTRA_KEY_BOOLEAN_IS_OPEN_REQUEST, openRequest.isChecked());
                        result.putExtra(EXTRA_KEY_INT_PAGE_ORDER, ordNewest.isChecked() ? 1 : 0);
                        setResult(RESULT_OK, result);
                        finish();
                    }).show(getSupportFragmentManager(), "SharedDiaryCompleteDialogFragment");
        });
    }

    @Override
    protected String getScreenName() {
        // The name this screen reports through the base activity.
        return "config_shared_diary";
    }
}
