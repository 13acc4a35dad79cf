/*
 * Shows, updates and dismisses one non-cancelable progress dialog tied to a single Activity. Each
 * public entry point returns early while the Activity is finishing. Every change to the dialog is
 * posted with runOnUiThread, so the progressDialog field is written only inside those blocks. A
 * call to showDialog replaces any dialog already held, and isShowingDialog is the check that
 * dismissDialog uses before posting anything.
 */
package kr.co.tordetor.threelinediary.common.utils;

import android.app.Activity;

import kr.co.tordetor.threelinediary.common.ui.dialog.TLDProgressDialog;

public class ProgressDialogUtils {

	// Variables
	private final Activity mActivity;
	/**
	 * Current dialog; null before the first show and again after a posted dismiss has run.
	 */
	private TLDProgressDialog progressDialog;


	// ============================================================================================ LIFECYCLE
	// (Creator)
	public ProgressDialogUtils(Activity activity) {
		this.mActivity = activity;
	}


	// ============================================================================================ FUNCTIONAL METHODS
	public void showDialog(int msgId) {
		try {
			if(mActivity.isFinishing()) {
				return;
			}

			// An unknown resource id throws here and is only logged, so no dialog appears.
			showDialog(mActivity.getString(msgId));
		} catch(Exception e) {
			TLog.e(e);
		}
	}

	public void showDialog(final String msg) {
		if(mActivity.isFinishing()) {
			return;
		}

		// The dismiss is posted before the show below, and the posted block closes any dialog it
		// still holds, so the old dialog is closed before the field is replaced and it is never
		// left on screen without a reference.
		dismissDialog();

		mActivity.runOnUiThread(() -> {
			try {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// A new dialog is built on every show instead of reusing the old one;
				// setCancelable(false) stops the back key from closing it.
				progressDialog = new TLDProgressDialog(mActivity);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(msg);

				// Checked again inside the block because the Activity may start finishing between
				// posting and running; the new dialog is then kept in the field but never shown.
				if(mActivity.isFinishing()) {
					return;
				}

				progressDialog.show();

				TLog.d(0, "Dialog", "show", msg);

			} catch(Exception e) {
				TLog.e(e);
			}
		});
	}

	public void updateDialog(final String msg) {
		if(mActivity.isFinishing()) {
			return;
		}

		mActivity.runOnUiThread(() -> {
			try {
				// If no dialog is showing when the block runs, the message is dropped rather than
				// kept for a later show.
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage(msg);

					TLog.d(0, "Dialog", "update", msg);
				}
			} catch(Exception e) {
				TLog.e(e);

				// Closing the dialog on failure keeps it from staying on screen with an old
				// message.
				dismissDialog();
			}
		});
	}

	public void dismissDialog() {
		if(mActivity.isFinishing()) {
			return;
		}


		// Checked here to avoid posting when nothing is showing, and checked again inside the
		// block because the dialog may have changed before the block runs.
		if(isShowingDialog()) {
			mActivity.runOnUiThread(() -> {
				try {
					if(isShowingDialog()) {
						progressDialog.dismiss();

						// Clearing the field makes isShowingDialog return false until the next
						// show.
						progressDialog = null;

						TLog.d(0, "Dialog", "dismiss");
					}
				} catch(Exception e) {
					TLog.e(e);
				}
			});
		}
	}

	public boolean isShowingDialog() {

		try {
			// Returns false while the Activity is finishing, even if a dialog is still on screen.
			if(mActivity != null && !mActivity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
				return true;
			}
			return false;
		} catch(Exception e) {
			TLog.e(e);
			return false;
		}
	}

}
