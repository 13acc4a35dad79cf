/*
 * Works as an invisible relay activity. onCreate immediately launches CustomQrCodeCaptureActivity
 * through IntentIntegrator, limited to QR codes, with an empty prompt and no beep.
 * onActivityResult turns the scanner's answer into this activity's own result and then finishes.
 * Callers read the scanned text back with parseResult.
 */
package kr.co.tordetor.threelinediary.common.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import kr.co.tordetor.threelinediary.common.TLDBaseActivity;

public class ScanQRCodeActivity extends TLDBaseActivity {

	private static final String RESULT_KEY_STRING_DATA = "result_key_string_data";

	/**
	 * Returns the text stored under RESULT_KEY_STRING_DATA, or null when the intent lacks it, as
	 * with a canceled result that carries no extras.
	 */
	public static String parseResult(@NonNull Intent data) {
		return data.getStringExtra(RESULT_KEY_STRING_DATA);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentIntegrator integrator = new IntentIntegrator(this);

		integrator.setCaptureActivity(CustomQrCodeCaptureActivity.class);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
		integrator.setPrompt("");
		integrator.setBeepEnabled(false);
		integrator.setBarcodeImageEnabled(true);
		integrator.initiateScan();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		// A null scanResult means the request code did not come from IntentIntegrator, so the call
		// goes to the superclass. Null contents mean the scan ended without a code, and that is
		// reported as RESULT_CANCELED.
		if (scanResult != null) {
			if (scanResult.getContents() == null) {
				setResult(Activity.RESULT_CANCELED);
			} else {
				Intent result = new Intent();
				result.putExtra(RESULT_KEY_STRING_DATA, scanResult.getContents());
				setResult(Activity.RESULT_OK, result);
			}
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected String getScreenName() {
		return "scan_qr";
	}
}
