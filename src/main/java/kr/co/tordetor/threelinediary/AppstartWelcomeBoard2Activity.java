/*
 * Second welcome board; it only reports the user's choice back to the screen that opened it. Skip
 * and next both finish with RESULT_OK and a boolean under EXTRA_KEY_BOOL_GO_NEXT, false for skip
 * and true for next. Back leaves through onBackPressed without setting a result, so the caller
 * gets the default canceled result.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.common.TLDBaseActivity;

public class AppstartWelcomeBoard2Activity extends TLDBaseActivity {

    /**
     * The opening activity reads this flag to choose between opening the third board and ending
     * the flow.
     */
    public static final String EXTRA_KEY_BOOL_GO_NEXT = "extra_key_boolean_go_next";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcomeboard_2);
        initLayout();
    }

    private void initLayout(){
        TextView tvTitle = findViewById(R.id.act_welcomeboard_2_tv_title);
        TextView tvSubtitle = findViewById(R.id.act_welcomeboard_2_tv_subtitle);
        View btnBack = findViewById(R.id.act_welcomeboard_2_iv_btn_back);
        View btnSkip = findViewById(R.id.act_welcomeboard_2_btn_skip);
        View btnNext = findViewById(R.id.act_welcomeboard_2_btn_next);

        setDiaryFont(tvTitle, tvSubtitle);
        setSystemFont(btnSkip, btnNext);

        btnBack.setOnClickListener($ -> onBackPressed());
        btnSkip.setOnClickListener($ -> finish(false));
        btnNext.setOnClickListener($ -> finish(true));
    }

    /**
     * Overload of finish(); the result is set before the no-argument finish() is called so it is
     * delivered with the closing activity.
     */
    private void finish(boolean goNext){
        Intent resultData = new Intent();
        resultData.putExtra(EXTRA_KEY_BOOL_GO_NEXT, goNext);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    /*******************************************************************************
     * Override method
     *******************************************************************************/
    @Override
    protected String getScreenName() {
        return "appstart_welcomeboard2";
    }
}
