/*
 * Shows one popup notice passed in as a Serializable extra. The image comes from a resource id or
 * a storage path, and the background and button are styled from the notice's fields. Pressing the
 * button runs the notice's action and saves the current time under the notice's preference key,
 * which MainActivity.showPopupNotice reads to decide whether the notice shows again. Back logs how
 * long the popup was on screen and saves the time only when the notice is cancelable.
 */
package kr.co.tordetor.threelinediary;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.vo.pref.PopupNoticeVo;

public class PopupNoticeActivity extends BaseCompatActivity {

    public static final String EXTRA_KEY_NOTICE_DATA = "extra_key_notice_data";
    private PopupNoticeVo noticeVo;
    /**
     * Set on every resume. Seconds shown = (now - activity_show) / 1000, so 12,500 ms logs 12.
     */
    private long activity_show = 0;

    @Override
    protected String getScreenName() {
        return "popup_notice";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        setContentView(R.layout.activity_popup_notice);

        noticeVo = (PopupNoticeVo) getIntent().getSerializableExtra(EXTRA_KEY_NOTICE_DATA);
        // Finishes when there is no notice, or when it has neither an image path nor a positive
        // resource id.
        if (null == noticeVo || (DiaryUtils.isEmpty(noticeVo.getImagePath())) && 0 >= noticeVo.getImageResourceId()) {
            finish();
            return;
        }

        final ImageView imageView = (ImageView) findViewById(R.id.popup_notice_image);

        if (!DiaryUtils.isEmpty(noticeVo.getBackgroundColor())) {
            // Color.parseColor throws IllegalArgumentException for a string it can't read.
            imageView.setBackgroundColor(Color.parseColor(noticeVo.getBackgroundColor()));
        } else {
            imageView.setBackgroundColor(Color.WHITE);
        }


        imageView.setScaleType(noticeVo.getScaleTypeReal());

        // A positive resource id takes precedence over the storage path.
        if (0 < noticeVo.getImageResourceId()) {
            imageView.setImageResource(noticeVo.getImageResourceId());
        } else {
            StorageHelper.loadImage(imageView, noticeVo.getImagePath(), noticeVo.getRegDate());
        }

        final Button button = (Button) findViewById(R.id.popup_notice_button);
        if (!DiaryUtils.isEmpty(noticeVo.getButtonText())) {
            button.setText(noticeVo.getButtonText());
        }
        if (!DiaryUtils.isEmpty(noticeVo.getButtonTextColor())) {
            button.setTextColor(Color.parseColor(noticeVo.getButtonTextColor()));
        }
        if (!DiaryUtils.isEmpty(noticeVo.getButtonBgColor())) {
            button.setBackgroundColor(Color.parseColor(noticeVo.getButtonBgColor()));
        }
        button.setOnClickListener((view) -> {
            try {
                // Unknown actions do nothing. A null action throws inside the switch, and the
                // catch swallows it, so the time is still saved and the popup closes.
                switch (noticeVo.getAction()) {
                    case "WEB_LINK":
                        openLinkUri(noticeVo.getActionData());
                        break;
                    case "NOTHING":
                        break;
                }
            } catch (Exception e) {

            }

            PreferenceUtils.NOTICE_POPUP.setPrefPopupValue(this, noticeVo.getPreferenceKey(), ServerTime.currentTimeMillis());
            finish();
        });

        setSystemFont(button);
    }

    @Override
    protected void onResume() {
        super.onResume();

        activity_show = ServerTime.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        // false and the elapsed seconds go to analytics. A non-cancelable notice saves no time, so
        // a later check may show it again.
        FBAnalytics.logClosePopupNotice(this, false, (ServerTime.currentTimeMillis() - activity_show) / 1000L);
        if (noticeVo.isCancelable()) {
            PreferenceUtils.NOTICE_POPUP.setPrefPopupValue(this, noticeVo.getPreferenceKey(), ServerTime.currentTimeMillis());
        }

        super.onBackPressed();
    }
}
