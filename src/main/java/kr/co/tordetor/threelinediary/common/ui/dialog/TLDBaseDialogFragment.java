/*
 * onCreateDialog builds a dialog with no title, asks the subclass for its view and applies the
 * cancelable flag. onCancel forwards a cancel to the optional onCancelListener after the
 * framework's own handling.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's custom dialogs: each subclass builds its whole content in createContentView,
 * which is shown in a plain untitled dialog.
 */
public abstract class TLDBaseDialogFragment extends DialogFragment {

    /**
     * Read only in onCreateDialog, so it must be set before the dialog is created to take effect.
     */
    protected boolean cancelable = true;
    protected DialogInterface.OnCancelListener onCancelListener;

    protected abstract View createContentView();

    /**
     * Null while the fragment is detached; subclasses check this before inflating.
     */
    protected FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        // Has to come before setContentView, which Dialog requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = createContentView();
        // A null view leaves the dialog without content rather than failing.
        if (contentView != null) dialog.setContentView(contentView);
        setCancelable(cancelable);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) onCancelListener.onCancel(dialog);
    }
}
