/*
 * Dialog that lets the user choose between two download image types, original and square, shown as
 * radio buttons. The selection starts from the stored app setting. Confirming writes the new value
 * back to preferences, passes it to the listener and dismisses the dialog. Values are 0 for
 * original and 1 for square, and any stored value other than 1 preselects original.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.StringRes;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

public class DownloadImageTypeDialogFragment
        extends TLDBaseDialogFragment {

    /**
     * 0 means no title, and the layout's own header text is kept.
     */
    private @StringRes int titleResId = 0;
    private OnImageTypeSelectedListener onSelectedListener;

    /**
     * Factory that sets the title and listener as plain fields, which createContentView reads
     * later.
     */
    public static DownloadImageTypeDialogFragment build(@StringRes int titleResId,
                                                        OnImageTypeSelectedListener onSelectedListener) {
        DownloadImageTypeDialogFragment dialog = new DownloadImageTypeDialogFragment();

        dialog.titleResId = titleResId;
        dialog.onSelectedListener = onSelectedListener;

        return dialog;
    }

    @Override
    protected View createContentView() {
        // Without an attached activity there is no inflater, so no content view is returned.
        if (this.getLifecycleActivity() == null) {
            return null;
        }

        View contentView = this.getLifecycleActivity()
                .getLayoutInflater().inflate(R.layout.custom_dialog_download_image_type, null);

        TextView tvTitle = contentView.findViewById(R.id.dialog_custom_header_tv_title);
        View btnOriginal = contentView.findViewById(R.id.dialog_custom_download_type_layout_original);
        View btnSquare = contentView.findViewById(R.id.dialog_custom_download_type_layout_square);
        RadioButton rbOriginal = contentView.findViewById(R.id.dialog_custom_download_type_rb_original);
        RadioButton rbSquare = contentView.findViewById(R.id.dialog_custom_download_type_rb_square);
        Button btnCancel = contentView.findViewById(R.id.dialog_custom_footer_btn_cancel);
        Button btnConfirm = contentView.findViewById(R.id.dialog_custom_footer_btn_confirm);

        if (this.titleResId != 0) {
            tvTitle.setText(this.titleResId);
        }

        // With no context, neither radio button is preset.
        if (this.getContext() != null) {
            if (PreferenceUtils.APP_SETTINGS.getDownloadType(this.getContext()) != 1) {
                rbOriginal.setChecked(true);
            } else {
                rbSquare.setChecked(true);
            }
        }

        // Tapping a row layout forwards to its radio button, so the whole row acts as the button.
        btnOriginal.setOnClickListener((view) -> rbOriginal.performClick());
        btnSquare.setOnClickListener((view) -> rbSquare.performClick());
        btnCancel.setOnClickListener((view) -> {
            if (this.getDialog() != null) {
                this.getDialog().cancel();
            }
        });

        btnConfirm.setOnClickListener((view) -> {
            // Reads only the square button: checked gives 1, and anything else gives 0, including
            // when neither button is checked.
            int downloadType = rbSquare.isChecked() ? 1 : 0;
            if (this.getContext() != null) {
                PreferenceUtils.APP_SETTINGS.setDownloadType(this.getContext(), downloadType);
            }

            if (this.onSelectedListener != null) {
                this.onSelectedListener.onImageTypeSelect(downloadType);
            }
            // Uses dismiss here, while the cancel button calls cancel on the dialog.
            this.dismiss();
        });

        TypeFaceUtils.setSystemFont(contentView);

        return contentView;
    }

    public interface OnImageTypeSelectedListener {
        void onImageTypeSelect(int type);
    }
}
