/*
 * Registers a coupon code for the current user, either typed in or filled from a QR scan, and
 * returns the enrolled CouponVo to the caller through the result Intent. Typed codes are
 * normalised (upper case, spaces and dashes removed) on register, then checked against the coupon
 * pattern and sent to the coupon helper. A progress indicator covers the wait, and each coupon
 * exception type is shown as its own toast. A scan result only fills in the field, so the user
 * still has to press register to enroll the code.
 */
package kr.co.tordetor.threelinediary.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.exception.CouponException;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.ui.qrcode.ScanQRCodeActivity;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;

public class AddCouponActivity extends TLDBaseActivity {
    public static final String RESULT_KEY_OBJECT_COUPON = "result_key_object_coupon";

    /**
     * Helper for callers reading this screen's result. A null Intent, such as a cancelled result
     * with no data, gives null rather than throwing.
     */
    public static CouponVo parse(final Intent data) {
        if (data != null) {
            return (CouponVo) data.getSerializableExtra(RESULT_KEY_OBJECT_COUPON);
        } else {
            return null;
        }
    }

    /**
     * Request code for the QR scanner. onActivityResult compares against it to tell scan results
     * from any other result.
     */
    public static final int REQUEST_CODE_SCAN_QR = 1000;

    private EditText etCode;

    @Override
    protected String getScreenName() {return "coupon_add";}

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupon_add);

        initLayout();
    }

    private void initLayout() {
        View btnBack = findViewById(R.id.act_coupons_add_btn_back);
        this.etCode = (EditText) findViewById(R.id.act_coupons_add_et_code);
        View btnDelete = findViewById(R.id.act_coupons_btn_delete);
        View btnAddQrCode = findViewById(R.id.act_coupons_btn_add_qrcode);
        View btnRegist = findViewById(R.id.act_coupons_add_btn_regist);

        // The visible-password variation turns off keyboard suggestions and autocorrect for the
        // code, and CAP_CHARACTERS asks the keyboard for capitals. The code is still upper-cased
        // on register, since the flag does not force it.
        etCode.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        setSystemFont(findViewById(R.id.activity_root));

        btnDelete.setOnClickListener(view -> etCode.setText(null));
        btnBack.setOnClickListener(view -> onBackPressed());
        btnAddQrCode.setOnClickListener(view -> callScanQrCodeActivity());
        btnRegist.setOnClickListener(view -> {
            // The code is normalised before it is checked, e.g. "ab-cd 12" becomes "ABCD12". The
            // normalised text is written back so the user sees exactly what is submitted.
            final String validCode = etCode.getText().toString().toUpperCase().replace(" ", "").replace("-", "");
            etCode.setText(validCode);
            processCouponCode(validCode);
        });

        // Only afterTextChanged does anything: the clear button is hidden while the field is empty
        // and shown as soon as it holds text.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

            @Override
            public void afterTextChanged(final Editable s) {
                if (s.length() == 0) {
                    btnDelete.setVisibility(View.GONE);
                } else {
                    btnDelete.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void callScanQrCodeActivity() {
        callActivityForResult(ScanQRCodeActivity.class, REQUEST_CODE_SCAN_QR);
    }

    /**
     * Used for scanned codes. Null or empty input returns false without any message. A code that
     * fails the pattern after normalisation shows the "coupon not exist" toast. A valid code is
     * placed in the field but is not submitted.
     */
    private boolean validateCouponCode(final String code) {
        TLog.d(0, "validateCouponCode", new Object[]{code});
        if (DiaryUtils.isFilled(code)) {
            final String validCode = code.toUpperCase().replace(" ", "").replace("-", "");
            if (DiaryUtils.isInvalidCouponCodePattern(validCode)) {
                showToastBottom(R.string.error_text_coupon_not_exist);
                return false;
            }
            etCode.setText(validCode);
            return true;
        }
        return false;
    }

    private void processCouponCode(final String code) {
        TLog.d(0, "processCouponCode", new Object[]{code});
        // An invalid pattern returns without any toast, so pressing register with a bad typed code
        // does nothing visible. The progress indicator is never shown in this case.
        if (DiaryUtils.isInvalidCouponCodePattern(code)) {
            return;
        }

        // The progress indicator shown here is hidden in both getItem and onException, so each
        // outcome of the helper call clears it.
        showProgress();
        DBUtils.getCouponHelper().enrollCoupon(code, new SingleItemCallback<CouponVo>() {
            @Override public void getItem(final CouponVo vo) {
                TLog.d(0, "getItem", new Object[]{vo});
                hideProgress();
                // The result is set and the screen finished only when the user answers the success
                // dialog, so the caller receives the coupon after the dialog closes.
                showMessageAlertDialog(R.string.text_coupon_enrolled, (dialogInterface, i) -> {
                    Intent data = new Intent();
                    data.putExtra(RESULT_KEY_OBJECT_COUPON, vo);
                    setResult(RESULT_OK, data);
                    finish();
                });
            }

            @Override public void onException(Exception e) {
                hideProgress();
                TLog.d(0, "onException", new Object[]{e});
                // Each known coupon failure gets its own toast and the screen stays open for
                // another try. Any other exception is treated as a network error and shown in a
                // dialog.
                if (e instanceof CouponException.CouponNotExistException) {
                    showToastBottom(R.string.error_text_coupon_not_exist);
                } else if (e instanceof CouponException.CouponConsumedException) {
                    showToastBottom(R.string.error_text_coupon_consumed);
                } else if (e instanceof CouponException.CouponEnrolledException) {
                    showToastBottom(R.string.error_text_coupon_enrolled);
                } else if (e instanceof CouponException.CouponExpiredException) {
                    showToastBottom(R.string.error_text_coupon_expired);
                } else {
                    showNetworkErrorAlertDialog();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only scanner results are handled here. A cancelled scan or missing data leaves the field
        // unchanged, and other request codes go to the base class.
        if (REQUEST_CODE_SCAN_QR == requestCode) {
            if (RESULT_OK == resultCode && data != null) {
                final String code = ScanQRCodeActivity.parseResult(data);
                validateCouponCode(code);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
