/*
 * Starts NewDiaryActivity with the new-diary type extra set to 4 and finishes immediately, so this
 * activity never shows a layout of its own.
 */
package kr.co.tordetor.threelinediary.newdiary;

import android.content.Intent;
import android.os.Bundle;

import kr.co.tordetor.threelinediary.common.TLDBaseActivity;

public class CreateSharedDiaryActivity extends TLDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = makeIntent(NewDiaryActivity.class);
        intent.putExtra("extra_key_int_new_diary_type", 4);
        startActivity(intent);
        finish();
    }

    @Override
    protected String getScreenName() {
        // Returns null as its screen name.
        return null;
    }
}
