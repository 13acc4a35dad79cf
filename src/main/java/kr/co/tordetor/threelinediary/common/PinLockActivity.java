/*
 * Full-screen four-digit PIN pad that either sets a new PIN or checks an entered one, chosen by
 * the mode extra. Digit buttons fill mPinCode from the left, the back button clears the rightmost
 * filled slot, and every change goes through updatePin(), which redraws the four indicators and,
 * once all four slots are filled, posts done(). In set mode done() asks for the code twice and
 * returns it in the result intent. In enter mode it compares with the code stored in the
 * pinlock_setting preferences and clears the screen-off lock flag on a match.
 */
package kr.co.tordetor.threelinediary.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;

public class PinLockActivity extends BaseCompatActivity {

    private static final int MAX_PIN_CODE_LENGTH = 4;

    public static final int MODE_SET = 1000;
    public static final int MODE_ENTER = 2000;
    public static final String EXTRA_KEY_MODE = "extra_pin_mode";
    public static final String EXTRA_KEY_CODE = "extra_pin_code";

    private final TextView[] mTvPin = new TextView[MAX_PIN_CODE_LENGTH];
    private final TextView[] mNumPad = new TextView[10];
    private View mNumBack;
    private TextView mTvSubTitle;
    private CheckBox mCbShowInput;
    /**
     * Each slot holds one digit string or null; slots fill left to right and empty right to left,
     * so a null slot means every slot after it is null too.
     */
    private String[] mPinCode = new String[MAX_PIN_CODE_LENGTH];
    /**
     * Stays 0 when the launching intent has no mode extra; done() then falls to its default case
     * and cancels.
     */
    private int mCurrentMode = 0;
    /**
     * In set mode, the first complete entry, kept while the user repeats it; null means the first
     * entry is still pending.
     */
    private String mCurrentPinCode = null;

    @Override
    protected String getScreenName() {
        return "pinlock_screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_lock);
        mCurrentMode = getIntent().getIntExtra(EXTRA_KEY_MODE, 0);
        initLayout();
    }

    private void initLayout() {
        View vRoot = findViewById(R.id.layout_pin_lock);
        mTvSubTitle = findViewById(R.id.pin_lock_tv_subtitle);
        mTvPin[0] = findViewById(R.id.pin_lock_tv_pin_1);
        mTvPin[1] = findViewById(R.id.pin_lock_tv_pin_2);
        mTvPin[2] = findViewById(R.id.pin_lock_tv_pin_3);
        mTvPin[3] = findViewById(R.id.pin_lock_tv_pin_4);
        mCbShowInput = findViewById(R.id.pin_lock_cb_show_input);
        mNumPad[0] = findViewById(R.id.pin_lock_tv_num_0);
        mNumPad[1] = findViewById(R.id.pin_lock_tv_num_1);
        mNumPad[2] = findViewById(R.id.pin_lock_tv_num_2);
        mNumPad[3] = findViewById(R.id.pin_lock_tv_num_3);
        mNumPad[4] = findViewById(R.id.pin_lock_tv_num_4);
        mNumPad[5] = findViewById(R.id.pin_lock_tv_num_5);
        mNumPad[6] = findViewById(R.id.pin_lock_tv_num_6);
        mNumPad[7] = findViewById(R.id.pin_lock_tv_num_7);
        mNumPad[8] = findViewById(R.id.pin_lock_tv_num_8);
        mNumPad[9] = findViewById(R.id.pin_lock_tv_num_9);
        mNumBack = findViewById(R.id.pin_lock_tv_num_back);

        setSystemFont(vRoot);

        initListeners();
        initState();
    }

    private void initListeners() {
        // Toggling shows or hides the digits: the indicators' enabled state follows the box, and
        // updatePin() rewrites their text.
        mCbShowInput.setOnCheckedChangeListener((buttonView, isChecked) -> {
            for (int i = 0; i < MAX_PIN_CODE_LENGTH; i++) {
                mTvPin[i].setEnabled(isChecked);
            }
            updatePin();
        });
        for (int i = 0; i < mNumPad.length; i++) {
            // Each button's label and the digit it enters come from its array index, so mNumPad[7]
            // shows and enters "7".
            final String num = String.valueOf(i);
            mNumPad[i].setText(num);
            mNumPad[i].setOnClickListener(v -> inputNum(num));
        }
        mNumBack.setOnClickListener(v -> deleteNum());
    }

    private void initState() {
        mCbShowInput.setChecked(false);
    }

    private void updatePin() {
        int complete = 0;
        for (int i = 0; i < MAX_PIN_CODE_LENGTH; i++) {
            // Text is cleared first so a deleted slot, or digits hidden by the checkbox, leave no
            // stale text.
            mTvPin[i].setText(null);
            if (DiaryUtils.isEmpty(mPinCode[i])) {
                mTvPin[i].setSelected(false);
                continue;
            }
            ++complete;
            mTvPin[i].setSelected(true);
            if (mCbShowInput.isChecked()) {
                mTvPin[i].setText(String.valueOf(mPinCode[i]));
            }
            // complete reaches 4 only at the last slot with all four filled; entering 5, 1, 9, 2
            // fills slots 0 to 3, and the fourth press lands here. Posting done() lets the fourth
            // indicator redraw before done() clears the slots or finishes.
            if (MAX_PIN_CODE_LENGTH == complete) {
                mTvPin[i].invalidate();
                mTvPin[i].post(this::done);
            }
        }
    }

    private void done() {
        switch (mCurrentMode) {
            case MODE_SET: {
                // First pass: remember the code, prompt for a repeat, and clear the slots.
                if (DiaryUtils.isEmpty(mCurrentPinCode)) {
                    mCurrentPinCode = getCode();
                    mTvSubTitle.setText(R.string.pinlock_guide_msg_repeat);
                    mPinCode = new String[MAX_PIN_CODE_LENGTH];
                    updatePin();
                } else {
                    // Second pass: a match returns the PIN to the caller under EXTRA_KEY_CODE; a
                    // mismatch drops the first code too, so the user starts over from the first
                    // entry.
                    if (mCurrentPinCode.equals(getCode())) {
                        Intent data = ExtraUtils.resultIntent();
                        data.putExtra(EXTRA_KEY_CODE, mCurrentPinCode);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        mTvSubTitle.setText(R.string.pinlock_guide_msg_incorrect);
                        mCurrentPinCode = null;
                        mPinCode = new String[MAX_PIN_CODE_LENGTH];
                        updatePin();
                    }
                }
                break;
            }
            case MODE_ENTER: {
                SharedPreferences pinLock = getSharedPreferences("pinlock_setting", MODE_PRIVATE);
                if (getCode().equals(pinLock.getString("tld_pinlock_code", ""))) {
                    SharedPreferences.Editor editor = pinLock.edit();
                    // Clearing this flag keeps TLDBaseActivity.onStart() from opening this screen
                    // again when the user returns.
                    editor.putBoolean("tld_pinlock_screenoff_locked", false);
                    editor.apply();

                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToastCenter(R.string.pinlock_guide_msg_incorrect);
                    mCurrentPinCode = null;
                    mPinCode = new String[MAX_PIN_CODE_LENGTH];
                    updatePin();
                }
                break;
            }
            // Unknown or missing mode: the four digits are discarded and the caller gets
            // RESULT_CANCELED.
            default: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
        }
    }

    /**
     * Concatenates the four digits in slot order, or returns an empty string as soon as any slot
     * is empty.
     */
    private String getCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < MAX_PIN_CODE_LENGTH; i++) {
            if (DiaryUtils.isEmpty(mPinCode[i])) {
                return "";
            }
            sb.append(mPinCode[i]);
        }
        return sb.toString();
    }

    /**
     * Puts the digit in the first empty slot; with all four filled the press is ignored.
     */
    private void inputNum(String num) {
        for (int i = 0; i < MAX_PIN_CODE_LENGTH; ++i) {
            if (DiaryUtils.isEmpty(mPinCode[i])) {
                mPinCode[i] = num;
                updatePin();
                return;
            }
        }
    }

    /**
     * Scans from the right and clears the last filled slot, so [1, 2, null, null] becomes [1,
     * null, null, null]; with nothing entered it does nothing.
     */
    private void deleteNum() {
        for (int i = MAX_PIN_CODE_LENGTH - 1; i >= 0; --i) {
            if (!DiaryUtils.isEmpty(mPinCode[i])) {
                mPinCode[i] = null;
                updatePin();
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In enter mode Back moves the whole task to the background instead of finishing this
        // screen, so the screens beneath it are not shown.
        if (MODE_ENTER == mCurrentMode) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

}
