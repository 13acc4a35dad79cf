package kr.co.tordetor.threelinediary.common.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;

/**
 * Shows a TextView indicator and hides it 1.2 s after the last update. The Handler is bound to the
 * looper of the thread that creates it, so it must be created on the UI thread.
 */
public class IndicatorAnimHandler extends Handler {

    private final Activity mActivity;           // 현재 액티비티 활성 상태 유무 검사용
    private final TextView tvIndicator;         // 보여줄 indicator 뷰


    public IndicatorAnimHandler(Activity activity, TextView tvIndicator) {
        this.mActivity = activity;
        this.tvIndicator = tvIndicator;
    }

    /**
     * indicator 텍스트 업데이트 및 anim 활성화
     */
    public void showUpdateIndicator(String indicator) {
        // 텍스트 바인딩
        tvIndicator.setText(indicator);

        // indicator 보이기/감추기
        if (!DiaryUtils.isEmpty(indicator)) {
            // Every non-empty update restarts the hide timer, so rapid updates keep the indicator
            // visible.
            sendEmptyMessage(HANDLER_ANIM_MSG_START_SHOWING_PAGE_INDICATOR); // 애니메이션 동작될 수 있게 Handler 이벤트를 만듬
        } else {
            tvIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Messages that arrive while the activity is finishing are dropped, so a closing activity's
     * views are left alone.
     */
    @Override
    public void handleMessage(Message msg) {
        // 액티비티 소멸 중이면 핸들러 작업 X
        if (mActivity.isFinishing())
            return;

        // Anim 애니메이션 동작 커스텀
        switch (msg.what) {
            case HANDLER_ANIM_MSG_START_SHOWING_PAGE_INDICATOR:
                // Without this removal, an earlier hide message would cut the new 1.2 s window
                // short.
                removeMessages(HANDLER_ANIM_MSG_HIDING_PAGE_INDICATOR); // 대기 중인 숨김 메시지 제거 후 다시 예약
                tvIndicator.setVisibility(View.VISIBLE);
                sendEmptyMessageDelayed(HANDLER_ANIM_MSG_HIDING_PAGE_INDICATOR, HANDLER_ANIM_DELAY_TIME); // 1.2초 후 숨김

                break;
            case HANDLER_ANIM_MSG_HIDING_PAGE_INDICATOR:
                tvIndicator.setVisibility(View.GONE);
                break;
        }
    }

    private static final int HANDLER_ANIM_DELAY_TIME = 1200; // 1.2초
    private static final int HANDLER_ANIM_MSG_START_SHOWING_PAGE_INDICATOR = 1001; // anim 시작
    private static final int HANDLER_ANIM_MSG_HIDING_PAGE_INDICATOR = 1009; // anim 종료
}
