/*
 * Builds a generic message dialog. Static factory methods store its text, button labels, cancel
 * behaviour and click listeners in fields on a fresh instance, and createContentView reads them
 * when it inflates the layout. For the title, the message and the option checkbox, setText prefers
 * a filled string over a resource id, and an id of 0 with no string means that part is absent. A
 * missing title hides the header and restyles the message in its place. The negative button stays
 * hidden when the dialog is non-cancelable and still uses the default cancel label. The positive
 * button calls its listener, passing the checkbox state to an OptionDialogOnClickListener, and
 * then dismisses.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

/**
 * Each factory only assigns fields, so the caller sets up the dialog entirely through the chosen
 * factory's arguments; fields the factory does not name keep the defaults below.
 */
public class MessageDialogFragment extends TLDBaseDialogFragment {

    /**
     * This is the title for every factory that does not set one; buildSimple and buildAlertSimple
     * set it to 0 so no header is shown.
     */
    private int titleResId = R.string.tab_item_title_alarm;
    /**
     * A resource id of 0 means no resource; setText then clears the view, so messageResId 0 with a
     * null messageString shows an empty message.
     */
    private int messageResId = 0;
    private int optionResId = 0;
    /**
     * Each string field wins over its matching resource id whenever DiaryUtils.isFilled accepts
     * it.
     */
    private String titleString = null;
    private String messageString = null;
    private String optionString = null;
    /**
     * This is the default negative label; createContentView compares against this exact id to
     * decide whether a non-cancelable dialog hides the negative button, so any other id makes the
     * button show.
     */
    private int negativeResId = R.string.dialog_btn_cancel;
    private int positiveResId = R.string.dialog_btn_confirm;
    /**
     * Only the buildRaw factories set this; otherwise the negative button just cancels or
     * dismisses.
     */
    private DialogInterface.OnClickListener onNegativeClickListener;
    /**
     * May hold an OptionDialogOnClickListener, which is detected with instanceof at click time so
     * it can receive the checkbox state.
     */
    private DialogInterface.OnClickListener onPositiveClickListener;

    /**
     * Title id 0 keeps the header hidden, and the message takes the title's text size and the
     * header's top padding; cancelable is left unchanged.
     */
    public static MessageDialogFragment buildSimple(@StringRes final int messageResId) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = 0;
        fragment.messageResId = messageResId;
        return fragment;
    }
    public static MessageDialogFragment buildSimple(@StringRes final int messageResId,
                                                    DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = 0;
        fragment.messageResId = messageResId;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }

    /**
     * Keeps the default alarm-tab title and the default cancel and confirm labels.
     */
    public static MessageDialogFragment build(@StringRes final int messageResId) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.messageResId = messageResId;
        return fragment;
    }
    public static MessageDialogFragment build(@StringRes final int messageResId,
                                              DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.messageResId = messageResId;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }
    public static MessageDialogFragment build(final String messageString) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.messageString = messageString;
        return fragment;
    }
    public static MessageDialogFragment build(final String messageString,
                                              DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.messageString = messageString;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }
    /**
     * Overrides only the positive label; the negative label stays the default cancel id.
     */
    public static MessageDialogFragment build(@StringRes final int messageResId,
                                              @StringRes final int positiveResId,
                                              DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.messageResId = messageResId;
        fragment.positiveResId = positiveResId;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }
    /**
     * This is the only build overload that sets cancelable to true and installs onCancelListener,
     * so the negative button is shown and cancels the dialog instead of dismissing it.
     */
    public static MessageDialogFragment build(@StringRes final int titleResId,
                                              @StringRes final int messageResId,
                                              @NonNull DialogInterface.OnCancelListener onCancelListener,
                                              DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = titleResId;
        fragment.messageResId = messageResId;
        fragment.cancelable = true;
        fragment.onCancelListener = onCancelListener;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }
    public static MessageDialogFragment build(@StringRes final int titleResId,
                                              @StringRes final int messageResId,
                                              @StringRes final int positiveResId,
                                              DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = titleResId;
        fragment.messageResId = messageResId;
        fragment.positiveResId = positiveResId;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }
    public static MessageDialogFragment build(@StringRes final int titleResId,
                                              @StringRes final int messageResId,
                                              @StringRes final int negativeResId,
                                              @StringRes final int positiveResId,
                                              DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = titleResId;
        fragment.messageResId = messageResId;
        fragment.negativeResId = negativeResId;
        fragment.positiveResId = positiveResId;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }
    /**
     * A non-zero optionResId makes the option checkbox visible, and the
     * OptionDialogOnClickListener receives its checked state when confirm is pressed.
     */
    public static MessageDialogFragment build(@StringRes final int titleResId,
                                              @StringRes final int messageResId,
                                              @StringRes final int optionResId,
                                              @StringRes final int positiveResId,
                                              @NonNull OptionDialogOnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = titleResId;
        fragment.messageResId = messageResId;
        fragment.optionResId = optionResId;
        fragment.positiveResId = positiveResId;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }
    /**
     * option may be null; optionResId stays 0, so setText then clears the checkbox text and leaves
     * it hidden, while the listener still receives cbOption.isChecked().
     */
    public static MessageDialogFragment build(@NonNull String title,
                                              @NonNull String message,
                                              @Nullable String option,
                                              @StringRes final int positiveResId,
                                              @NonNull OptionDialogOnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleString = title;
        fragment.messageString = message;
        fragment.optionString = option;
        fragment.positiveResId = positiveResId;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }
    /**
     * Mixes a resource title with a literal message; messageResId stays 0, so only the string can
     * fill the message.
     */
    public static MessageDialogFragment build(@StringRes final int titleResId,
                                              @NonNull String message,
                                              @StringRes final int positiveResId,
                                              @NonNull DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = titleResId;
        fragment.messageString = message;
        fragment.positiveResId = positiveResId;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }

    /**
     * The alert factories set cancelable to false; with the default negative label this hides the
     * negative button and leaves only confirm. This one also drops the title.
     */
    public static MessageDialogFragment buildAlertSimple(@StringRes final int messageResId) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = 0;
        fragment.messageResId = messageResId;
        fragment.cancelable = false;
        return fragment;
    }
    /**
     * There is no positive listener, so pressing confirm only dismisses.
     */
    public static MessageDialogFragment buildAlert(final String messageString) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.messageString = messageString;
        fragment.cancelable = false;
        return fragment;
    }
    public static MessageDialogFragment buildAlert(@StringRes final int messageResId,
                                                   DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.messageResId = messageResId;
        fragment.cancelable = false;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }
    public static MessageDialogFragment buildAlert(@StringRes final int titleResId,
                                                   @StringRes final int messageResId,
                                                   DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = titleResId;
        fragment.messageResId = messageResId;
        fragment.cancelable = false;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }
    public static MessageDialogFragment buildAlert(final String messageString,
                                                   @StringRes final int positiveResId,
                                                   DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.messageString = messageString;
        fragment.cancelable = false;
        fragment.positiveResId = positiveResId;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }
    public static MessageDialogFragment buildAlert(@StringRes final int titleResId,
                                                   @StringRes final int messageResId,
                                                   @StringRes final int positiveResId,
                                                   DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = titleResId;
        fragment.messageResId = messageResId;
        fragment.cancelable = false;
        fragment.positiveResId = positiveResId;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }

    /**
     * Both labels are replaced, so the negative button shows even when cancelable is false,
     * because its id differs from the default cancel label; it has no listener and just closes the
     * dialog.
     */
    public static MessageDialogFragment buildCancelConfirm(DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = R.string.dialog_confirm_cancel_write_title;
        fragment.messageResId = R.string.dialog_confirm_cancel_write_body;
        fragment.negativeResId = R.string.dialog_confirm_btn_cancel_continue_write;
        fragment.positiveResId = R.string.dialog_confirm_btn_confirm_exit_write;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }

    /**
     * These are the only factories that take a negative listener and an explicit cancelable flag.
     * Example: cancelable false with negativeResId R.string.dialog_btn_cancel hides the negative
     * button, while any other negative label shows it and makes it call dismiss instead of cancel.
     */
    public static MessageDialogFragment buildRaw(@StringRes final int titleResId,
                                                 @StringRes final int messageResId,
                                                 final boolean cancelable,
                                                 @StringRes final int negativeResId,
                                                 DialogInterface.OnClickListener onNegativeClickListener,
                                                 @StringRes final int positiveResId,
                                                 DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = titleResId;
        fragment.messageResId = messageResId;
        fragment.cancelable = cancelable;
        fragment.negativeResId = negativeResId;
        fragment.onNegativeClickListener = onNegativeClickListener;
        fragment.positiveResId = positiveResId;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }
    /**
     * Same as the resource-id buildRaw, but the message is a literal string.
     */
    public static MessageDialogFragment buildRaw(@StringRes final int titleResId,
                                                 @NonNull final String messageString,
                                                 final boolean cancelable,
                                                 @StringRes final int negativeResId,
                                                 DialogInterface.OnClickListener onNegativeClickListener,
                                                 @StringRes final int positiveResId,
                                                 DialogInterface.OnClickListener onPositiveClickListener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.titleResId = titleResId;
        fragment.messageString = messageString;
        fragment.cancelable = cancelable;
        fragment.negativeResId = negativeResId;
        fragment.onNegativeClickListener = onNegativeClickListener;
        fragment.positiveResId = positiveResId;
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }

    @Override
    protected View createContentView() {
        // Returns null when there is no lifecycle activity to inflate from, so no view is built.
        if(getLifecycleActivity() == null) return null;
        View contentView = getLifecycleActivity().getLayoutInflater().inflate(R.layout.custom_dialog_base, null);
        View header = contentView.findViewById(R.id.dialog_custom_header_layout);
        TextView tvTitle = contentView.findViewById(R.id.dialog_custom_header_tv_title);
        TextView tvMessage = contentView.findViewById(R.id.dialog_custom_tv_message);
        CheckBox cbOption = contentView.findViewById(R.id.dialog_custom_cb_option);
        Button btnNegative = contentView.findViewById(R.id.dialog_custom_footer_btn_cancel);
        Button btnPositive = contentView.findViewById(R.id.dialog_custom_footer_btn_confirm);

        // 제목, 메세지 입력
        if(setText(tvTitle, titleString, titleResId)) {
            // The header is only made visible here, when setText reports that a title was set.
            header.setVisibility(View.VISIBLE);
        }else{
            // getTextSize returns pixels, so COMPLEX_UNIT_PX copies the title size exactly;
            // without a header the message is enlarged to title size and takes the header's top
            // padding to keep the same spacing.
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize());
            tvMessage.setPadding(0, header.getPaddingTop(), 0, 0);
        }
        // The return value is ignored, so an absent message just leaves the text view empty.
        setText(tvMessage, messageString, messageResId);

        // 옵션 체크 박스 입력
        if(setText(cbOption, optionString, optionResId)) cbOption.setVisibility(View.VISIBLE);

        // 버튼별 처리 구성
        if(!cancelable && R.string.dialog_btn_cancel == negativeResId){
            // 취소 불가능한 다이얼로그의 기본 취소버튼면 노출하지 않음.
        }else{
            // Reached unless the dialog is non-cancelable and still uses the default cancel label.
            // Example: buildAlert leaves negativeResId at the default with cancelable false, so
            // this branch is skipped and the button keeps its layout visibility;
            // buildCancelConfirm changes the id, so it comes here.
            btnNegative.setText(negativeResId);
            btnNegative.setOnClickListener(v -> {
                // The listener runs before the dialog closes and gets the dialog plus the clicked
                // view's id as which, not a DialogInterface.BUTTON_ constant.
                if(onNegativeClickListener != null) onNegativeClickListener.onClick(getDialog(), v.getId());
                // A cancelable dialog is cancelled so that cancel handling runs; otherwise, or
                // when there is no dialog, the fragment is dismissed.
                if(getDialog() != null && cancelable) getDialog().cancel();
                else dismiss();
            });
            btnNegative.setVisibility(View.VISIBLE);
        }
        // The positive button is always labelled and wired, whatever factory was used.
        btnPositive.setText(positiveResId);
        btnPositive.setOnClickListener(v -> {
            if(onPositiveClickListener != null){
                // Checked at click time, so a factory that takes a plain OnClickListener still
                // passes the checkbox state when given an OptionDialogOnClickListener; a plain
                // listener gets only the dialog and the view id.
                if (onPositiveClickListener instanceof OptionDialogOnClickListener){
                    ((OptionDialogOnClickListener)onPositiveClickListener).onClick(getDialog(), v.getId(), cbOption.isChecked());
                }else{
                    onPositiveClickListener.onClick(getDialog(), v.getId());
                }
            }
            // Dismisses after the listener returns, whether or not a listener exists.
            dismiss();
        });

        // 폰트 교체
        TypeFaceUtils.setSystemFont(contentView);
        return contentView;
    }

    /**
     * Fills tv with message when DiaryUtils.isFilled accepts it, else with messageResId when it is
     * non-zero, else clears it. Returns true when text was set, which callers use to decide
     * visibility. Example: message null and messageResId 0 gives setText(null) and returns false.
     */
    private boolean setText(TextView tv, String message, int messageResId){
        if(DiaryUtils.isFilled(message)) {
            tv.setText(message);
        }else if(0 != messageResId){
            tv.setText(messageResId);
        }else{
            tv.setText(null);
            return false;
        }
        return true;
    }
}
