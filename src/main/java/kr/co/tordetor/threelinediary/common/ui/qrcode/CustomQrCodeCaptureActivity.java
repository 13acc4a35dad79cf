/*
 * Hosts the ZXing embedded scanner inside a custom layout. onCreate binds a DecoratedBarcodeView
 * to a CaptureManager, which reads the scan options from the launching intent and starts decoding.
 * Every lifecycle, permission and saved-state callback is then forwarded to that manager, so the
 * camera opens, pauses and closes along with the activity. A close button behaves like back, and a
 * flash button toggles the torch, with a torch listener keeping the button's selected state in
 * step with the torch.
 */
package kr.co.tordetor.threelinediary.common.ui.qrcode;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import kr.co.tordetor.threelinediary.R;

public class CustomQrCodeCaptureActivity extends AppCompatActivity {

	private CaptureManager capture;
	private DecoratedBarcodeView barcodeScannerView;

	private View btnFlash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_qrcode_capture_activity);

		barcodeScannerView = findViewById(R.id.scan_capture_form_barcode_scanner);

		capture = new CaptureManager(this, barcodeScannerView);
		// The options the caller set through IntentIntegrator travel in this intent and are read
		// here, before decoding starts on the next line.
		capture.initializeFromIntent(getIntent(), savedInstanceState);
		capture.decode();

		View btnClose = findViewById(R.id.scan_capture_form_btn_close);
		btnFlash = findViewById(R.id.scan_capture_form_btn_flash);

		btnClose.setOnClickListener(v -> onBackPressed());

		btnFlash.setOnClickListener(v -> toggleFlash());

		// The selected flag changes only from these callbacks and not from the click itself, so
		// toggleFlash always reads the torch's last reported state.
		barcodeScannerView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
			@Override
			public void onTorchOn() {
				btnFlash.setSelected(true);
			}

			@Override
			public void onTorchOff() {
				btnFlash.setSelected(false);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		capture.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		capture.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		capture.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		capture.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The scanner view gets the key first so it can handle the keys it claims; any key it
		// declines falls through to the default activity handling.
		return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	private void toggleFlash() {
		if (btnFlash.isSelected()) {
			barcodeScannerView.setTorchOff();
		} else {
			barcodeScannerView.setTorchOn();
		}
	}
}
