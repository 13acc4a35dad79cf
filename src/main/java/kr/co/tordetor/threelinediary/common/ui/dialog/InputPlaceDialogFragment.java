/*
 * Text-input dialog variant for entering a place. It reuses the parent's inflate-and-wire logic
 * with its own layout and applies the diary font to the body. Its factory sets only plain text
 * input, the initial text and the callback, so the title, message and hint ids stay 0 and the
 * layout's own texts show.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.text.InputType;
import android.view.View;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

public class InputPlaceDialogFragment
        extends InputTextDialogFragment {

    public static InputPlaceDialogFragment build(String text,
                                                 SimpleObjectCallback<String> callback) {
        InputPlaceDialogFragment dialog = new InputPlaceDialogFragment();

        dialog.inputType = InputType.TYPE_CLASS_TEXT;
        dialog.text = text;
        dialog.callback = callback;

        return dialog;
    }

    @Override
    protected View createContentView() {
        View contentView = super.initLayout(R.layout.custom_dialog_input_place);

        // The parent sets the system font on the whole view first, so the diary font is the last
        // one applied to the body section.
        TypeFaceUtils.setDiaryFont(contentView.findViewById(R.id.dialog_custom_body_layout));

        return contentView;
    }
}
