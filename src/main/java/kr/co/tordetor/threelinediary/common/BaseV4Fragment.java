/*
 * Gives fragments shorthand access to UI helpers of their host activity: each wrapper checks that
 * the fragment's current activity is a BaseCompatActivity and forwards the call with the same
 * arguments, otherwise it does nothing. Because getActivity() returns null while the fragment is
 * detached, these checks also make the calls silent no-ops before attach and after detach, so
 * callers get no signal that a dialog, toast, progress indicator or navigation did not happen.
 * isFinishing and runOnUiThread are the exceptions that still act without a BaseCompatActivity
 * host.
 */
package kr.co.tordetor.threelinediary.common;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gun0912.tedpermission.PermissionListener;

import java.util.List;

import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.ui.dialog.SelectDialogFragment;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class BaseV4Fragment extends Fragment{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Every helper reads the host through this method, so overriding it changes which activity all
     * of them forward to; getActivity() returns null when the fragment is not attached.
     */
    protected FragmentActivity getLifecycleActivity(){
        return getActivity();
    }

    /**
     * Returns null both when the fragment is detached and when it is hosted by a FragmentActivity
     * that is not a BaseCompatActivity, which is why every caller null-checks the result before
     * forwarding.
     */
    protected BaseCompatActivity getBaseCompatActivity(){
        if(getLifecycleActivity() instanceof BaseCompatActivity){
            return (BaseCompatActivity)getLifecycleActivity();
        }
        return null;
    }

    protected void markScreenName(String screenName){
        BaseCompatActivity baseCompatActivity = getBaseCompatActivity();
        if(baseCompatActivity!=null) {
            baseCompatActivity.markScreenName(screenName);
        }
    }

    /**
     * The progress and toast wrappers repeat the instanceof test inline instead of going through
     * getBaseCompatActivity; the effect is the same, and nothing is shown without a suitable host.
     */
    protected void showProgress(){
        if(getLifecycleActivity() instanceof BaseCompatActivity){
            ((BaseCompatActivity)getLifecycleActivity()).showProgress();
        }
    }

    protected void showProgress(int messageResId){
        if(getLifecycleActivity() instanceof BaseCompatActivity){
            ((BaseCompatActivity)getLifecycleActivity()).showProgress(messageResId);
        }
    }

    public void showProgress(String message){
        if(getLifecycleActivity() instanceof BaseCompatActivity){
            ((BaseCompatActivity)getLifecycleActivity()).showProgress(message);
        }
    }

    protected void updateProgress(String message){
        if(getLifecycleActivity() instanceof BaseCompatActivity){
            ((BaseCompatActivity)getLifecycleActivity()).updateProgress(message);
        }
    }

    /**
     * The && short-circuits, so without a suitable host this reports false rather than throwing,
     * and a detached fragment always looks as if no progress is showing.
     */
    protected boolean isShowingProgress(){
        return getLifecycleActivity() instanceof BaseCompatActivity && ((BaseCompatActivity) getLifecycleActivity()).isShowingProgress();
    }

    protected void hideProgress(){
        if(getLifecycleActivity() instanceof BaseCompatActivity){
            ((BaseCompatActivity)getLifecycleActivity()).hideProgress();
        }
    }

    public void showToastCenter(@StringRes int msgResId){
        if(getLifecycleActivity() instanceof BaseCompatActivity){
            ((BaseCompatActivity)getLifecycleActivity()).showToastCenter(msgResId);
        }
    }

    protected void showToastCenter(CharSequence message){
        if(getLifecycleActivity() instanceof BaseCompatActivity){
            ((BaseCompatActivity)getLifecycleActivity()).showToastCenter(message);
        }
    }

    public void showToastBottom(@StringRes int msgResId){
        if(getLifecycleActivity() instanceof BaseCompatActivity){
            ((BaseCompatActivity)getLifecycleActivity()).showToastBottom(msgResId);
        }
    }

    public void showToastBottom(CharSequence message){
        if(getLifecycleActivity() instanceof BaseCompatActivity){
            ((BaseCompatActivity)getLifecycleActivity()).showToastBottom(message);
        }
    }

    protected void showDatabaseErrorAlertDialog(){
        if(getLifecycleActivity() instanceof BaseCompatActivity){
            ((BaseCompatActivity)getLifecycleActivity()).showDatabaseErrorAlertDialog();
        }
    }

    /**
     * A missing activity counts as finishing, so callers can use this one check to skip UI work
     * after detach; unlike the other helpers it works with any FragmentActivity host.
     */
    protected boolean isFinishing(){
        return getLifecycleActivity()==null || getLifecycleActivity().isFinishing();
    }


    protected void showDeleteDialog(@StringRes int contentRes, DialogInterface.OnClickListener okButtonClickListener){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().showDeleteDialog(contentRes, okButtonClickListener);
        }
    }

    public void showSelectDialogNoTitle(List<?> objectList, Object selectedItem, boolean isShowCheckbox, SelectDialogFragment.OnSelectedListener onSelectedListener){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().showSelectDialogNoTitle(objectList, selectedItem, isShowCheckbox, onSelectedListener);
        }
    }

    protected void showSelectDialogPrintDiary(List<DiaryBookVo> objectList, DiaryBookVo selectedItem, SimpleObjectCallback<DiaryBookVo> objectCallback){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().showSelectDialogPrintDiary(objectList, selectedItem, objectCallback);
        }
    }

    /**
     * This short form maps to showSelectDialogSimple, not to the five-argument showSelectDialog
     * below, so it passes no preselected item and no checkbox flag.
     */
    protected void showSelectDialog(@StringRes int titleRes, List<?> objectList, SelectDialogFragment.OnSelectedListener selectedListener){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().showSelectDialogSimple(titleRes, objectList, selectedListener);
        }
    }

    protected void showSelectDialog(@StringRes int titleRes, List<?> objectList, Object selectedItem, boolean isShowCheckbox, SelectDialogFragment.OnSelectedListener onSelectedListener){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().showSelectDialog(titleRes, objectList, selectedItem, isShowCheckbox, onSelectedListener);
        }
    }

    protected void checkCameraStoragePermission(PermissionListener permissionListener) {
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().checkCameraStoragePermission(permissionListener);
        }
    }

    public void showMessageDialog(@StringRes int messageRes){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().showMessageDialog(messageRes);
        }
    }

    public void showMessageDialog(String message){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().showMessageDialog(message);
        }
    }

    /**
     * A fixed 0 goes in as the first argument ahead of the title and message ids, so callers of
     * this overload cannot choose that value.
     */
    protected void showMessageDialog(@StringRes int titleResId, @StringRes int messageResId, DialogInterface.OnClickListener onClickListener){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().showMessageDialog(0, titleResId, messageResId, onClickListener);
        }
    }

    protected void showSimpleMessageAlertDialog(@StringRes int messageRes){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().showSimpleMessageAlertDialog(messageRes);
        }
    }

    protected void showMessageAlertDialog(@StringRes int messageRes){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().showMessageAlertDialog(messageRes);
        }
    }

    public void showMessageAlertDialog(String message){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().showMessageAlertDialog(message);
        }
    }

    protected void openLinkUri(String link){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().openLinkUri(link);
        }
    }

    public void callActivity(Class<?> cls){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().callActivity(cls);
        }
    }

    public void callViewActivity(Uri uri){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().callViewActivity(uri);
        }
    }

    public void openWriterActivity(String email){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().openWriterActivity(email);
        }
    }

    protected void openWriterActivity(final UserPreviewVo selectedObject){
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().openWriterActivity(selectedObject);
        }
    }

    /**
     * With a BaseCompatActivity host, Activity.runOnUiThread runs the runnable at once if already
     * on the UI thread and otherwise posts it; with no such host the runnable still executes, but
     * synchronously on the calling thread, which may not be the UI thread. Being final, this
     * fallback cannot be changed by subclasses.
     */
    protected final void runOnUiThread(Runnable runnable) {
        if(getBaseCompatActivity()!=null) {
            getBaseCompatActivity().runOnUiThread(runnable);
        } else{
            runnable.run();
        }
    }
}
