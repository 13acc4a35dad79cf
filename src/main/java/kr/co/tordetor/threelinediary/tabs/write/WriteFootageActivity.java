/*
 * Edits a footage text: an EditText shows the footage from the extra in the passed font. The check
 * button returns the edited text under RESULT_KEY_EDITED_FOOTAGE with RESULT_OK, and close goes
 * back.
 */
package kr.co.tordetor.threelinediary.tabs.write;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;

public class WriteFootageActivity extends TLDBaseActivity {
    public static final String EXTRA_KEY_FOOTAGE = "extra_key_footage";
    public static final String EXTRA_KEY_FONT_NAME = "extra_key_font_name";

    public static final String RESULT_KEY_EDITED_FOOTAGE = "result_key_edited_footage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_footage_write);

        View navClose = findViewById(R.id.write_footage_close_btn);
        TextView tvTitle = findViewById(R.id.write_footage_title);
        View btnCheck = findViewById(R.id.write_footage_check_btn);
        EditText etFootage = findViewById(R.id.write_footage_et_footage);

        setSystemFont(tvTitle);

        // The passed font applies only to the edit field; the title uses the system font.
        setFont(getIntent().getStringExtra(EXTRA_KEY_FONT_NAME), etFootage);

        navClose.setOnClickListener(view -> onBackPressed());
        // Returns whatever the field holds, even when it is unchanged or empty.
        btnCheck.setOnClickListener(view -> {
            Intent intent = ExtraUtils.resultIntent();
            intent.putExtra(RESULT_KEY_EDITED_FOOTAGE, etFootage.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        // A missing footage extra passes null, which a TextView shows as empty text.
        etFootage.setText(getIntent().getStringExtra(EXTRA_KEY_FOOTAGE));
    }

    @Override
    protected String getScreenName() {
        return "edit_page_footage";
    }
}
