/*
 * Adds a click callback that carries the checkbox state; the standard two-argument onClick
 * forwards to it with false.
 */
package kr.co.tordetor.threelinediary.common.ui.dialog;

import android.content.DialogInterface;

public abstract class OptionDialogOnClickListener implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) { onClick(dialog, which, false); }
    public abstract void onClick(DialogInterface dialog, int which, boolean checkBoxChecked);
}
