/*
 * Dialog with a title, an optional message and one text field that returns the entered string to a
 * callback on confirm. Its settings live in package-private fields filled by the build factories
 * or by a subclass's own factory. initLayout reads these fields while inflating any layout that
 * has the same view ids. Confirm passes the current text, which may be empty, to the callback and
 * dismisses; the cancel button cancels the dialog without calling the callback.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

public class InputTextDialogFragment
        extends TLDBaseDialogFragment {

    /**
     * For each of these resource ids, 0 means the matching view keeps what the layout defines.
     */
    @StringRes int titleResId = 0;
    @StringRes int messageResId = 0;
    @StringRes int hintResId = 0;
    /**
     * Negative values skip setInputType, which keeps the layout's own input type.
     */
    int inputType = InputType.TYPE_CLASS_TEXT;
    String text;

    SimpleObjectCallback<String> callback;

    /**
     * Short form with no message. The title id is also passed as the hint id, so the field's hint
     * repeats the title.
     */
    public static InputTextDialogFragment build(@StringRes int titleResId,
                                                int inputType,
                                                String text,
                                                SimpleObjectCallback<String> callback) {
        return build(titleResId, 0, titleResId, inputType, text, callback);
    }

    public static InputTextDialogFragment build(@StringRes int titleResId,
                                                @StringRes int messageResId,
                                                @StringRes int hintResId,
                                                int inputType,
                                                String text,
                                                SimpleObjectCallback<String> callback) {
        InputTextDialogFragment dialog = new InputTextDialogFragment();

        dialog.titleResId = titleResId;
        dialog.messageResId = messageResId;
        dialog.hintResId = hintResId;
        dialog.inputType = inputType;
        dialog.text = text;
        dialog.callback = callback;

        return dialog;
    }

    @Override
    protected View createContentView() {
        return this.initLayout(R.layout.custom_dialog_input_text);
    }

    /**
     * Shared with subclasses: the layout passed in must contain the header, message, input and
     * footer button ids used below. Returns null when no activity is attached.
     */
    View initLayout(int layoutResId) {
        if (this.getLifecycleActivity() == null) {
            return null;
        }

        View contentView = this.getLifecycleActivity()
                .getLayoutInflater().inflate(layoutResId, null);

        TextView tvTitle = contentView.findViewById(R.id.dialog_custom_header_tv_title);
        TextView tvMessage = contentView.findViewById(R.id.dialog_custom_tv_message);
        EditText etName = contentView.findViewById(R.id.dialog_custom_et_text_input);
        Button btnCancel = contentView.findViewById(R.id.dialog_custom_footer_btn_cancel);
        Button btnConfirm = contentView.findViewById(R.id.dialog_custom_footer_btn_confirm);

        if (this.titleResId != 0) {
            tvTitle.setText(this.titleResId);
        }

        if (this.messageResId != 0) {
            tvMessage.setText(this.messageResId);
            // The message view is made visible only when a message id is given.
            tvMessage.setVisibility(View.VISIBLE);
        }

        if (this.inputType >= 0) {
            etName.setInputType(this.inputType);
        }

        if (this.hintResId != 0) {
            etName.setHint(this.hintResId);
        }

        etName.setText(this.text);
        // Places the cursor after the preset text; null text leaves the field empty with the
        // cursor at 0.
        etName.setSelection(etName.length());

        btnCancel.setOnClickListener((view) -> {
            if (this.getDialog() != null) {
                this.getDialog().cancel();
            }
        });

        btnConfirm.setOnClickListener((view) -> {
            if (this.callback != null) {
                // The text is read at click time, so any edits made since the dialog opened are
                // returned.
                this.callback.getObject(etName.getText().toString());
            }
            this.dismiss();
        });

        TypeFaceUtils.setSystemFont(contentView);

        return contentView;
    }
}
