/*
 * Sets only the spinner style; the message, cancelability and showing are left to the caller.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog: a spinner with a message.
 */
public class TLDProgressDialog extends ProgressDialog {

    public TLDProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
}
