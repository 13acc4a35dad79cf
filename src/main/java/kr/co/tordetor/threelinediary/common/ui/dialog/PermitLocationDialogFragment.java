/*
 * Shows a location permission dialog. Its detail text opens LocationTermsActivity, its negative
 * button cancels it, and its positive button runs an optional listener and then dismisses. The
 * listener is set only through the build factory, before the view is created.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.terms.LocationTermsActivity;

public class PermitLocationDialogFragment extends TLDBaseDialogFragment {

    private DialogInterface.OnClickListener onPositiveClickListener;

    public static PermitLocationDialogFragment build(@Nullable DialogInterface.OnClickListener onPositiveClickListener) {
        PermitLocationDialogFragment fragment = new PermitLocationDialogFragment();
        fragment.onPositiveClickListener = onPositiveClickListener;
        return fragment;
    }

    @Override
    protected View createContentView() {
        if(getLifecycleActivity() == null) return null;
        View contentView = getLifecycleActivity().getLayoutInflater().inflate(R.layout.custom_dialog_permit_location, null);
        TextView tvShowDetail = contentView.findViewById(R.id.dialog_custom_permit_location_tv_show_detail);
        Button btnNegative = contentView.findViewById(R.id.dialog_custom_permit_location_footer_btn_cancel);
        Button btnPositive = contentView.findViewById(R.id.dialog_custom_permit_location_footer_btn_confirm);

        // Opens the terms screen without closing the dialog.
        tvShowDetail.setOnClickListener(v -> startActivity(new Intent(getContext(), LocationTermsActivity.class)));
        btnNegative.setOnClickListener(v -> {
            // Cancels when a dialog exists so that cancel handling runs; otherwise it dismisses.
            if(getDialog() != null) getDialog().cancel();
            else dismiss();
        });
        btnPositive.setOnClickListener(v -> {
            // which is the clicked button's view id; the listener may be null and runs before
            // dismissal.
            if(onPositiveClickListener != null) onPositiveClickListener.onClick(getDialog(), v.getId());
            dismiss();
        });

        // 폰트 교체
        TypeFaceUtils.setSystemFont(contentView);
        return contentView;
    }
}
