/*
 * Shows a footage text in a scrollable view, with both the text and its font name taken from
 * intent extras. The close button behaves like back.
 */
package kr.co.tordetor.threelinediary.diaries.diary;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;

public class ViewFootageActivity extends TLDBaseActivity {

    public final static String EXTRA_KEY_FOOTAGE = "extra_key_footage";
    public final static String EXTRA_KEY_FONT_NAME = "extra_key_font_name";

    @Override
    protected String getScreenName() {
        return "view_page_footage";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footage_view);

        final View btnclose = findViewById(R.id.view_footage_close_btn);

        TextView title = findViewById(R.id.view_footage_tv_title);
        TextView footage = findViewById(R.id.view_footage_tv_footage);

        // Lets a long text scroll inside the TextView itself.
        footage.setMovementMethod(new ScrollingMovementMethod());

        setSystemFont(title);
        // Only the footage uses the font named in the extra, while the title keeps the system
        // font.
        setFont(getIntent().getStringExtra(EXTRA_KEY_FONT_NAME), footage);

        btnclose.setOnClickListener((view) -> onBackPressed());
        footage.setText(getIntent().getStringExtra(EXTRA_KEY_FOOTAGE));
    }


}
