/*
 * Shows short toasts at screen center or at the default bottom position, from either a string
 * resource or text. One static field remembers the last toast shown, and each new toast cancels it
 * first, so at most one toast from here stays on screen. Every public entry point logs the request
 * and skips a null context. Any exception raised while building or showing the toast is logged
 * instead of thrown.
 */
package kr.co.tordetor.threelinediary.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.StringRes;

import kr.co.tordetor.threelinediary.common.utils.TLog;

public class TLDToast {
    /**
     * Shared across all callers and written only in show, after the new toast is shown.
     */
    private static Toast lastToast;

    private static void show(Toast newToast) {
        if (lastToast != null) {
            lastToast.cancel();
        }

        newToast.show();
        lastToast = newToast;
    }

    private static Toast makeToast(Context context, @StringRes int messageResId) {
        return Toast.makeText(context, messageResId, Toast.LENGTH_SHORT);
    }

    private static Toast makeToast(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showCenter(final Context context, final @StringRes int messageResId) {
        try {
            TLog.d("TLDToast", "showCenter", "resId: " + messageResId);

            // Resource id 0 is treated as no message, and nothing is shown.
            if (context != null && messageResId != 0) {
                Toast toast = makeToast(context, messageResId);
                toast.setGravity(Gravity.CENTER, 0, 0);

                show(toast);
            }
        } catch (Exception e) {
            TLog.e(e);
        }
    }

    public static void showCenter(final Context context, final CharSequence message) {
        try {
            TLog.d("TLDToast", "showCenter", message);

            if (context != null) {
                Toast toast = makeToast(context, message);
                toast.setGravity(Gravity.CENTER, 0, 0);

                show(toast);
            }
        } catch (Exception e) {
            TLog.e(e);
        }
    }

    /**
     * Keeps the toast's default gravity, which gives the bottom placement.
     */
    public static void showBottom(final Context context, final @StringRes int messageResId) {
        try {
            TLog.d("TLDToast", "showBottom", "resId: " + messageResId);

            if (context != null && messageResId != 0) {
                show(makeToast(context, messageResId));
            }
        } catch (Exception e) {
            TLog.e(e);
        }
    }

    public static void showBottom(final Context context, final CharSequence message) {
        try {
            TLog.d("TLDToast", "showBottom", message);

            if (context != null) {
                show(makeToast(context, message));
            }
        } catch (Exception e) {
            TLog.e(e);
        }
    }
}
