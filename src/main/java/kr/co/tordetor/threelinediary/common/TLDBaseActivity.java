/*
 * Base for diary screens that need a signed-in user and enforce the PIN lock. onCreate() and
 * onResume() check the current Firebase user and restart the app when it is missing. onCreate()
 * also registers a shared receiver that, on screen-off, sets the tld_pinlock_screenoff_locked flag
 * if the PIN lock is activated. onStart() reads that flag and opens PinLockActivity in enter mode,
 * which clears the flag after a correct PIN.
 */
package kr.co.tordetor.threelinediary.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseUser;

import java.io.ByteArrayInputStream;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public abstract class TLDBaseActivity extends BaseCompatActivity {

    /**
     * Static, so every screen shares the user last read by onCreate() or onResume().
     */
    protected static FirebaseUser mFirebaseUser;

    /**
     * One static receiver instance is registered by each created screen and unregistered in
     * onDestroy(); it only marks the lock flag and never opens the lock screen itself.
     */
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                SharedPreferences pinLock = context.getSharedPreferences("pinlock_setting", MODE_PRIVATE);
                if (pinLock.getBoolean("tld_pinlock_activated", false)) {
                    SharedPreferences.Editor editor = pinLock.edit();
                    editor.putBoolean("tld_pinlock_screenoff_locked", true);
                    editor.apply();
                }
            }
        }
    };

    protected SharedPreferences pinLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseUser = FBCommon.getCurrentUser();
        // 인증이 실패한 경우 앱 재시작 요청
        if (null == mFirebaseUser) {
            doRestartApp();
            return;
        }
        pinLock = getSharedPreferences("pinlock_setting", MODE_PRIVATE);
        // BroadcastReceiver 세팅
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, iFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 액티비티 종료 시 리시버 등록 해제
        try {
            // Wrapped because unregistering a receiver that is not registered throws, which
            // happens when onCreate() returned early before registering it.
            unregisterReceiver(receiver);
        } catch (Exception ignore) {
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 인증이 실패한 경우 앱 재시작 요청
        if (null == (mFirebaseUser = FBCommon.getCurrentUser()) || null == FBCommon.getCurrentDiaryUser()) {
            doRestartApp();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean activated = pinLock.getBoolean("tld_pinlock_activated", false);
        boolean currentLock = pinLock.getBoolean("tld_pinlock_screenoff_locked", false);
        // Both flags must be true: the lock is switched on and the screen has gone off since the
        // last correct PIN.
        if (activated && currentLock) {
            callPinLock();
        }
    }

    private void callPinLock() {
        Intent intent = makeIntent(PinLockActivity.class);
        intent.putExtra(PinLockActivity.EXTRA_KEY_MODE, PinLockActivity.MODE_ENTER);
        startActivity(intent);
    }

    protected void uploadByteStream(String path, byte[] fileData, UploadCallback callback) {
        if (null != fileData) {
            StorageHelper.putStream(path, new ByteArrayInputStream(fileData), callback);
        } else {
            // Null data never reaches storage; the callback's onException() runs directly, which
            // by default hides progress and shows the failure dialog.
            callback.onException(new Exception("Empty data!"));
        }
    }

    /**
     * Inner rather than static, so its error handler can call this activity's hideProgress() and
     * showMessageDialog().
     */
    public abstract class UploadCallback extends SingleItemCallback<String> {
        protected UploadCallback() {
        }

        @Override
        public void onException(Exception e) {
            TLog.e(e);
            hideProgress();
            showMessageDialog(R.string.write_page_failure_message);
        }
    }

}
