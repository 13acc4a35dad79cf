/*
 * Shows an information screen for friends members with a close button, and closes itself at once
 * when the user is not a member.
 */
package kr.co.tordetor.threelinediary;

import android.os.Bundle;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;

public class FriendsInformationActivity extends TLDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_information);

        setSystemFont(findViewById(R.id.activity_root));

        findViewById(R.id.act_friends_information_btn_close).setOnClickListener(v -> onBackPressed());

        // A non-member is sent back immediately; a member keeps the screen until pressing close.
        if (!FBCommon.Friends.is3LineFriends()) {
            finish();
        }
    }

    @Override
    protected String getScreenName() {
        return "information_3ld_friends";
    }
}
