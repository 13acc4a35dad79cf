/*
 * build stores the lock flag and the confirm listener. createContentView picks the private or
 * public message from isLock and wires a cancel button and a confirm button.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

/**
 * Confirms the shared diary settings, telling whether the diary will be private or public. Only
 * the confirm button runs the listener.
 */
public class SharedDiaryCompleteDialogFragment extends TLDBaseDialogFragment {

    private boolean isLock;
    private DialogInterface.OnClickListener onPositiveClickListener;

    public static SharedDiaryCompleteDialogFragment build(boolean isLock, DialogInterface.OnClickListener onPositiveClickListener) {
        SharedDiaryCompleteDialogFragment f = new SharedDiaryCompleteDialogFragment();
        f.isLock = isLock;
        f.onPositiveClickListener = onPositiveClickListener;
        return f;
    }

    @Override
    protected View createContentView() {
        if (getLifecycleActivity() == null) return null;
        View v = getLifecycleActivity().getLayoutInflater().inflate(R.layout.dialog_shared_diary_complete, null);
        TextView tvMessage = v.findViewById(R.id.dialog_shared_diary_complete_tv_message);

        tvMessage.setText(isLock ? R.string.shared_diary_complete_message_private : R.string.shared_diary_complete_message_public);
        // Goes through Dialog.cancel, so TLDBaseDialogFragment.onCancel runs and any set
        // onCancelListener is told. The confirm listener is not called.
        v.findViewById(R.id.dialog_shared_diary_complete_btn_cancel).setOnClickListener(view -> {
            if (getDialog() != null) getDialog().cancel();
        });
        v.findViewById(R.id.dialog_shared_diary_complete_btn_confirm).setOnClickListener(view -> {
            // The listener receives the dialog and the confirm button's view id as which, not a
            // DialogInterface button constant. The dismiss that follows does not count as a
            // cancel.
            if (onPositiveClickListener != null) onPositiveClickListener.onClick(getDialog(), view.getId());
            dismiss();
        });

        TypeFaceUtils.setSystemFont(v);
        return v;
    }
}
