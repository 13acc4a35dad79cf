/*
 * Abstract base activity for the app's screens that gathers shared behaviour: progress and message
 * dialogs, pickers, toasts, permission-gated location lookups, share intents, dynamic-link
 * creation, navigation helpers and logout. During onCreate it reports the screen name the subclass
 * supplies, creates the progress dialog helper and initialises ObjectBox, so subclasses get all
 * three before the rest of their own onCreate runs. Location requests register callbacks on a
 * shared client and list, and onDestroy unregisters them and hides the keyboard and progress
 * dialog. Sharing a diary runs in two asynchronous steps: first a preview image URI is fetched,
 * then a short dynamic link is built and passed to a callback that opens the share chooser.
 * finish() is overridden so the progress dialog is always dismissed before the activity closes.
 */
package kr.co.tordetor.threelinediary.common;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.jaredrummler.android.colorpicker.ColorShape;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.IntroActivity;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBATracker;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.objectbox.ObjectBox;
import kr.co.tordetor.threelinediary.common.remind.AlarmUtil;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.ui.TLDToast;
import kr.co.tordetor.threelinediary.common.ui.dialog.DownloadImageTypeDialogFragment;
import kr.co.tordetor.threelinediary.common.ui.dialog.InputTextDialogFragment;
import kr.co.tordetor.threelinediary.common.ui.dialog.MessageDialogFragment;
import kr.co.tordetor.threelinediary.common.ui.dialog.MonthPickerDialogFragment;
import kr.co.tordetor.threelinediary.common.ui.dialog.NumberPickerDialogFragment;
import kr.co.tordetor.threelinediary.common.ui.dialog.OptionDialogOnClickListener;
import kr.co.tordetor.threelinediary.common.ui.dialog.ReorderPageDialogFragment;
import kr.co.tordetor.threelinediary.common.ui.dialog.SelectDialogFragment;
import kr.co.tordetor.threelinediary.common.ui.dialog.SelectDiaryDialogFragment;
import kr.co.tordetor.threelinediary.common.utils.BadgeUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.ProgressDialogUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public abstract class BaseCompatActivity extends AppCompatActivity {
    /**
     * Extra result code subclasses can hand back with setResult; its value differs from the
     * framework's RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell it apart from both.
     */
    protected static final int RESULT_DELETED = 9;

    /**
     * Created in onCreate, and created again lazily by the showProgress overloads if it is still
     * null, so progress calls made before onCreate do not hit a null helper.
     */
    private ProgressDialogUtils mProgressDialog;

    /**
     * Holds the client from the latest granted getLocation call; onDestroy uses it to unregister
     * every callback in mLocationCallbacks.
     */
    private FusedLocationProviderClient mLocationClient;
    /**
     * Collects every LocationCallback registered by getLocation; none are removed before
     * onDestroy, so each call keeps receiving updates until the activity is destroyed.
     */
    private final List<LocationCallback> mLocationCallbacks = new ArrayList<>();

    /**
     * Static font helpers that pass the views straight to TypeFaceUtils; the varargs let one call
     * style any number of views.
     */
    protected static void setFont(String font, View... views) {
        TypeFaceUtils.setFont(font, views);
    }

    protected static void setDiaryFont(View... views) {
        TypeFaceUtils.setDiaryFont(views);
    }

    protected static void setSystemFont(View... views) {
        TypeFaceUtils.setSystemFont(views);
    }

    protected static void setNotoSerifFont(View... views) {
        TypeFaceUtils.setNotoSerifFont(views);
    }

    /**
     * Logout resets the launcher badge count to zero, clears Glide's in-memory cache, wipes
     * preferences, clears alarms, cancels notification id 0, releases the database helper and
     * signs out, then restarts at the intro screen. The restart is the last step, so the new intro
     * screen starts only after all local state has been cleared.
     */
    protected void doLogout() {
        BadgeUtils.updateBadgeCount(this, 0);
        Glide.get(this).clearMemory();
        PreferenceUtils.clearAll(this);
        AlarmUtil.make(this).clearAlarms();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getSystemService may return null, so notification cancel is skipped in that case rather
        // than throwing.
        if(notificationManager != null) {
            notificationManager.cancel(0);
        }
        DBUtils.release(true);
        FBCommon.signOut(this);
        doRestartApp();
    }

    /**
     * Starts IntroActivity first, then finishAffinity closes this activity and the ones below it
     * in the task that share its affinity, so the intro screen is left as the only screen.
     * RESULT_CANCELED is set for any caller waiting on a result.
     */
    public void doRestartApp() {
        callActivity(IntroActivity.class);
        setResult(RESULT_CANCELED);
        finishAffinity();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getScreenName is abstract and is called here, inside super.onCreate of the subclass, so
        // an override must not depend on fields the subclass sets later in its own onCreate.
        markScreenName(getScreenName());
        mProgressDialog = new ProgressDialogUtils(this);
        // Called on each activity creation, so any screen can use the ObjectBox store from its own
        // onCreate onward.
        ObjectBox.init(this);
    }

    @Override
    protected void onDestroy() {
        // The client is only set once a location permission has been granted; if getLocation never
        // succeeded there is nothing to unregister.
        if(mLocationClient != null) {
            for (LocationCallback lcb : mLocationCallbacks) {
                mLocationClient.removeLocationUpdates(lcb);
            }
            mLocationCallbacks.clear();
        }
        // getCurrentFocus may be null here, which hideKeyboard ignores; an
        // IllegalArgumentException from hiding the keyboard or the progress dialog is logged
        // instead of aborting destruction, so super.onDestroy still runs.
        try {
            hideKeyboard(getCurrentFocus());
            hideProgress();
        } catch (IllegalArgumentException e) {
            TLog.e("onDestroy ", e);
        }
        super.onDestroy();
    }

    /**
     * Passes a null message, so the progress dialog is shown with whatever ProgressDialogUtils
     * uses when no text is given.
     */
    public void showProgress() {
        showProgress(null);
    }

    /**
     * Resource-id variant; it recreates the helper if onCreate has not run or the field was
     * cleared, then shows the dialog.
     */
    public void showProgress(int messageId) {
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialogUtils(this);
        }
        mProgressDialog.showDialog(messageId);
    }

    public void showProgress(String message) {
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialogUtils(this);
        }
        mProgressDialog.showDialog(message);
    }

    /**
     * Changes the text of a dialog that is already set up; if the helper does not exist yet, it
     * falls back to showing a new progress dialog with the message.
     */
    public void updateProgress(String message) {
        if(mProgressDialog == null) {
            showProgress(message);
        } else {
            mProgressDialog.updateDialog(message);
        }
    }

    /**
     * True only when the helper exists and reports its dialog as showing; a null helper counts as
     * not showing.
     */
    protected boolean isShowingProgress() {
        return mProgressDialog != null && mProgressDialog.isShowingDialog();
    }

    /**
     * A safe no-op when the helper was never created, which lets finish and onDestroy call it
     * without checks.
     */
    public void hideProgress() {
        if(mProgressDialog != null) {
            mProgressDialog.dismissDialog();
        }
    }

    /**
     * Every message-dialog overload shows a new MessageDialogFragment under a shared fragment tag;
     * the tag does not stop a second dialog from stacking on an open one.
     */
    public void showSimpleMessageDialog(int messageId) {
        MessageDialogFragment.buildSimple(messageId).show(getSupportFragmentManager(), "MessageDialog");
    }

    protected void showSimpleMessageDialog(int messageId,
                                           DialogInterface.OnClickListener confirmListener) {
        MessageDialogFragment.buildSimple(messageId, confirmListener).show(getSupportFragmentManager(), "MessageDialog");
    }


    public void showMessageDialog(int messageId) {
        MessageDialogFragment.build(messageId).show(getSupportFragmentManager(), "MessageDialog");
    }

    protected void showMessageDialog(int messageId,
                                     DialogInterface.OnClickListener confirmListener) {
        MessageDialogFragment.build(messageId, confirmListener).show(getSupportFragmentManager(), "MessageDialog");
    }

    public void showMessageDialog(String message) {
        MessageDialogFragment.build(message).show(getSupportFragmentManager(), "MessageDialog");
    }

    protected void showMessageDialog(String message,
                                     DialogInterface.OnClickListener confirmListener) {
        MessageDialogFragment.build(message, confirmListener).show(getSupportFragmentManager(), "MessageDialog");
    }

    public void showMessageDialog(int messageId, int resDialogTitle,
                                  DialogInterface.OnClickListener listener) {
        MessageDialogFragment.build(messageId, resDialogTitle, listener).show(getSupportFragmentManager(), "MessageDialog");
    }

    /**
     * The OnCancelListener parameter runs when the dialog is cancelled, while clickListener
     * handles the button press.
     */
    protected void showMessageDialog(int messageId, int title,
                                     DialogInterface.OnCancelListener cancelMessageId,
                                     DialogInterface.OnClickListener clickListener) {
        MessageDialogFragment.build(messageId, title, cancelMessageId, clickListener).show(getSupportFragmentManager(), "MessageDialog");
    }

    protected void showMessageDialog(int messageId, int title, int okMessageId,
                                     DialogInterface.OnClickListener listener) {
        MessageDialogFragment.build(messageId, title, okMessageId, listener).show(getSupportFragmentManager(), "MessageDialog");
    }

    protected void showMessageDialog(int messageId, int title, int okMessageId, int cancelMessageId,
                                     DialogInterface.OnClickListener listener) {
        MessageDialogFragment.build(messageId, title, okMessageId, cancelMessageId, listener).show(getSupportFragmentManager(), "MessageDialog");
    }

    /**
     * Same as the int-listener overload above, but with an OptionDialogOnClickListener, so
     * MessageDialogFragment picks its matching build variant.
     */
    protected void showMessageDialog(int messageId, int title, int okMessageId, int cancelMessageId,
                                     OptionDialogOnClickListener listener) {
        MessageDialogFragment.build(messageId, title, okMessageId, cancelMessageId, listener).show(getSupportFragmentManager(), "MessageDialog");
    }

    protected void showMessageDialog(String message, String title, String buttonText, int cancelMessageId,
                                     OptionDialogOnClickListener listener) {
        MessageDialogFragment.build(message, title, buttonText, cancelMessageId, listener).show(getSupportFragmentManager(), "MessageDialog");
    }

    public void showMessageDialog(int messageId, String customTitleText, int okMessageId,
                                  DialogInterface.OnClickListener listener) {
        MessageDialogFragment.build(messageId, customTitleText, okMessageId, listener).show(getSupportFragmentManager(), "MessageDialog");
    }

    // Delete, Cancel, Confirm
    public void showMessageDialog(int messageId, int title, boolean showCancelButton,
                                  int okMessageId, DialogInterface.OnClickListener okListener,
                                  int cancelMessageId, DialogInterface.OnClickListener cancelListener) {
        // The raw builder takes separate ok and cancel labels and listeners, and showCancelButton
        // controls whether the cancel button appears; it uses its own fragment tag.
        MessageDialogFragment.buildRaw(messageId, title, showCancelButton, okMessageId, okListener, cancelMessageId, cancelListener).show(getSupportFragmentManager(), "MessageAlertDialogRaw");
    }

    // Delete, Cancel, Confirm
    protected void showMessageDialog(int messageId, String customTitle, boolean showCancelButton,
                                     int okMessageId, DialogInterface.OnClickListener okListener,
                                     int cancelMessageId, DialogInterface.OnClickListener cancelListener) {
        MessageDialogFragment.buildRaw(messageId, customTitle, showCancelButton, okMessageId, okListener, cancelMessageId, cancelListener).show(getSupportFragmentManager(), "MessageAlertDialogRaw");
    }

    /**
     * Reuses the title-plus-listener builder, with the delete button string passed as the
     * resource, and shows under a separate tag.
     */
    public void showDeleteDialog(int messageId,
                                 DialogInterface.OnClickListener listener) {
        MessageDialogFragment.build(messageId, R.string.dialog_btn_delete, listener).show(getSupportFragmentManager(), "DeleteDialog");
    }

    /**
     * The alert variants go through MessageDialogFragment.buildAlert and carry their own tags, so
     * they can be found apart from plain message dialogs.
     */
    public void showMessageAlertDialog(String message) {
        MessageDialogFragment.buildAlert(message).show(getSupportFragmentManager(), "MessageAlertDialog");
    }

    public void showSimpleMessageAlertDialog(int messageId) {
        MessageDialogFragment.buildAlertSimple(messageId).show(getSupportFragmentManager(), "SimpleMessageAlertDialog");
    }

    public void showMessageAlertDialog(int messageId) {
        MessageDialogFragment.buildAlert(messageId, null).show(getSupportFragmentManager(), "MessageAlertDialog");
    }

    protected void showMessageAlertDialog(int messageId,
                                          DialogInterface.OnClickListener confirmListener) {
        MessageDialogFragment.buildAlert(messageId, confirmListener).show(getSupportFragmentManager(), "MessageAlertDialog");
    }

    protected void showMessageAlertDialog(int messageId, int titleId,
                                          DialogInterface.OnClickListener confirmListener) {
        MessageDialogFragment.buildAlert(messageId, titleId, confirmListener).show(getSupportFragmentManager(), "MessageAlertDialog");
    }

    protected void showMessageAlertDialog(int messageId, int titleId, int buttonTextId,
                                          DialogInterface.OnClickListener confirmListener) {
        MessageDialogFragment.buildAlert(messageId, titleId, buttonTextId, confirmListener).show(getSupportFragmentManager(), "MessageAlertDialog");
    }

    /**
     * The default confirm action finishes this activity; the overload below lets a caller supply
     * another action.
     */
    protected void showCancelConfirmDialog() {
        showCancelConfirmDialog((dialog, which) -> BaseCompatActivity.this.finish());
    }

    protected void showCancelConfirmDialog(DialogInterface.OnClickListener
                                                       confirmListener) {
        MessageDialogFragment.buildCancelConfirm(confirmListener).show(getSupportFragmentManager(), "CancelConfirmDialog");
    }

    /**
     * Builds a camera intent that writes the photo to getCaptureImageFile through a URI from
     * DiaryUtils, or returns null when no installed app handles image capture, so callers must
     * check for null before starting it.
     */
    public Intent createCaptureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // The file name is fixed, so each capture overwrites the previous one in the external
            // cache directory; callers read the result back from getCaptureImageFile after the
            // camera returns.
            File source = getCaptureImageFile();

            Uri finalUri = DiaryUtils.getUriFromFile(this, source);

            // enable output file permission
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Each activity that can handle the capture intent is granted read and write access to
            // the output URI, so whichever camera app the user picks can store the photo there.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, finalUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);
            return takePictureIntent;
        }
        return null;
    }

    /**
     * Protected so a subclass can send captures elsewhere; createCaptureIntent and the code
     * reading the result both go through this method, so they stay in step.
     */
    protected File getCaptureImageFile() {
        return new File(getExternalCacheDir(), ".pickImageResult.jpeg");
    }

    /**
     * Both database-error dialogs share one private builder; the flag only picks what the confirm
     * button does.
     */
    public void showDatabaseErrorAlertDialog() {
        showDatabaseErrorAlertDialog(false);
    }

    protected void showDatabaseErrorLogoutAlertDialog() {
        showDatabaseErrorAlertDialog(true);
    }

    /**
     * Confirming the network failure alert finishes the current activity.
     */
    public void showNetworkErrorAlertDialog() {
        MessageDialogFragment.buildAlert(R.string.network_failure_message,
                (dialog, which) -> finish())
                .show(getSupportFragmentManager(), "NetworkErrorAlertDialog");
    }

    /**
     * The message is the user-info load failure text, formatted with the app's support email
     * string. Confirm runs doLogout when needLogout is true, which resets local state and restarts
     * the app; otherwise it only finishes this screen.
     */
    private void showDatabaseErrorAlertDialog(boolean needLogout) {
        MessageDialogFragment.buildAlert(
                getString(R.string.error_msg_failure_to_load_user_info, getString(R.string.app_cs_email)),
                R.string.dialog_btn_confirm,
                (dialog, which) -> {
                    if(needLogout) {
                        doLogout();
                    } else {
                        finish();
                    }
                })
        .show(getSupportFragmentManager(), "DatabaseErrorAlertDialog");
    }

    /**
     * Toast form of the same database error message, for screens that should stay open.
     */
    protected void showDatabaseErrorToast() {
        showToastCenter(getString(R.string.error_msg_failure_to_load_user_info, getString(R.string.app_cs_email)));
    }

    /**
     * Requests camera and both external storage permissions in one TedPermission check; the
     * caller's listener gets the granted or denied result, and the denied case also shows the
     * shared denial message.
     */
    public void checkCameraStoragePermission(PermissionListener listener) {
        TedPermission.with(this)
                .setPermissionListener(listener)
                .setDeniedMessage(R.string.permission_denied_message)
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Once location permission is granted, registers a LocationCallback for continuous updates and
     * passes each batch's last location to the callback. The callback can therefore fire many
     * times, until onDestroy removes the registration; a denial calls invalidResult instead.
     */
    public void getLocation(final SingleItemCallback<Location> callback) {
        TedPermission.with(this)
                .setPermissionListener(new TLDTedPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // A new client is fetched on each granted call and then replaces
                        // mLocationClient, while the callback list keeps growing.
                        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(BaseCompatActivity.this);
                        LocationRequest locationRequest = LocationRequest.create();
                        LocationCallback lcb = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult result) {
                                TLog.d(0, "onLocationResult", result.getLocations());
                                // getLastLocation gives the most recent fix in the batch; the full
                                // list is only logged.
                                callback.getItem(result.getLastLocation());
                            }
                        };
                        // No Looper is passed, so by the play-services API contract updates arrive
                        // on the calling thread's looper.
                        fusedLocationProviderClient.requestLocationUpdates(locationRequest, lcb, null);
                        mLocationClient = fusedLocationProviderClient;
                        // Stored so onDestroy can unregister it; without this the updates would go
                        // on after the screen is gone.
                        mLocationCallbacks.add(lcb);

                    }
                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        super.onPermissionDenied(deniedPermissions);
                        callback.invalidResult("onPermissionDenied");
                    }
                })
                .setDeniedMessage(getString(R.string.permission_denied_message))
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .check();
    }

    /**
     * The lint warning is suppressed because getLastKnownLocation is only reached inside
     * onPermissionGranted. The lookup geocodes the last GPS fix into at most one address and
     * returns it through addList.
     */
    @SuppressWarnings("MissingPermission")
    public void getGeocode(final MultipleItemCallback<Address> callback) {
        TedPermission.with(this)
                .setPermissionListener(new TLDTedPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Any exception from the location service or the Geocoder is caught and
                        // printed, so the method falls through to the empty result below instead
                        // of crashing.
                        try {
                            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                            if(lm != null) {
                                // Only the GPS provider's cached fix is read, and no new fix is
                                // requested, so on a device with no recent GPS fix this gives
                                // null.
                                Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                TLog.d("getGeocode", location);
                                if(location != null) {
                                    // Geocoder takes the device's default locale, so the address
                                    // text follows the system language; the last argument caps the
                                    // results at one.
                                    List<Address> addresses = new Geocoder(BaseCompatActivity.this, Locale.getDefault()).getFromLocation(
                                            location.getLatitude(),
                                            location.getLongitude(),
                                            // get just a single address.
                                            1);
                                    callback.addList(addresses);
                                    // Returning here skips the empty-result call below, so a
                                    // successful lookup reports only through addList.
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached when the LocationManager is missing, no cached fix exists, or
                        // the lookup threw; the caller gets a size of zero instead of a list.
                        callback.size(0L);
                    }
                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        super.onPermissionDenied(deniedPermissions);
                        callback.invalidResult("onPermissionDenied");
                    }
                })
                .setDeniedMessage(R.string.permission_denied_message)
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .check();
    }

    /**
     * Null or empty URLs are ignored; otherwise the parsed URI is handed to DiaryUtils.TLD_URI to
     * open.
     */
    public void openLinkUri(String url) {
        if(DiaryUtils.isEmpty(url)) { return; }
        Uri parsedUri = Uri.parse(url);
        if(parsedUri != null) {
            DiaryUtils.TLD_URI.openLinkUri(this,
                    parsedUri);
        }
    }

    /**
     * A null deep link is ignored; otherwise DiaryUtils.TLD_DLINK decides which screen to open.
     */
    public void openDynamicLink(Uri deepLink) {
        if(deepLink == null) { return; }
        DiaryUtils.TLD_DLINK.openDynamicLink(this, deepLink);
    }

    /**
     * Two asynchronous steps: StorageHelper first resolves the thumbnail path into a preview image
     * URI, then inside that callback a short dynamic link is built with the app's title, that
     * image and previewMessage as social preview. The caller hears back only through
     * singleItemCallback, never as a return value.
     */
    public void buildDynamicLink(Uri link, String previewThumbPath, String previewMessage, final SingleItemCallback<Uri> singleItemCallback) {
        StorageHelper.getDynamicLinkPreviewUri(previewThumbPath, previewUri -> {
            TLog.d("buildDynamicLink", "get preview image ", previewUri);
            FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(link)
                    .setDomainUriPrefix("https://links.example")
                    .setIosParameters(new DynamicLink.IosParameters.Builder("com.example.app").build())
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("kr.co.tordetor.threelinediary").setMinimumVersion(2105).build())
                    .setSocialMetaTagParameters(
                            new DynamicLink.SocialMetaTagParameters.Builder()
                                    .setTitle(getString(R.string.app_name))
                                    .setImageUrl(previewUri)
                                    .setDescription(previewMessage)
                                    .build())
                    .buildShortDynamicLink()
                    .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            // A task can succeed yet carry a null result, so both are checked
                            // before the short link is read.
                            if (task.isSuccessful() && task.getResult() != null) {
                                // Short link created
                                Uri shortLink = task.getResult().getShortLink();
                                TLog.d("dLink", "previewLink", task.getResult().getPreviewLink());
                                TLog.d("dLink", "shortLink", shortLink);

                                // A successful build with no short link is still reported as an
                                // exception, so getItem is only ever called with a non-null Uri.
                                if (shortLink != null) {
                                    singleItemCallback.getItem(shortLink);
                                } else {
                                    singleItemCallback.onException(new Exception("ShortLink is null"));
                                }

                            } else {
                                // Failure is reported by handing the whole task to the callback's
                                // task overload of onException.
                                singleItemCallback.onException(task);
                            }
                        }
                    });
        });
    }

    /**
     * Shows progress, then builds a deep link to the diary (and page, if given) and turns it into
     * a short dynamic link; when it arrives, the invitation text is formatted and the share
     * chooser opens. Progress is hidden on success and on failure. diaryBookVo is dereferenced
     * right away, so it must not be null.
     */
    public void callInviteTo3lineDiaryLinkShare(UserPreviewVo user, DiaryBookVo diaryBookVo, PageVo pageVo) {
        showProgress();

        // With no user, the app name signs the invitation instead of a pen name.
        final String platonicName = null == user ? getString(R.string.app_name) : user.getPenName();
        String previewMessage = DiaryUtils.convertSingleline(DiaryUtils.getLocaleDiaryTitle(this, diaryBookVo));
        String diaryBookCoverImagePath = diaryBookVo.getCoverThumbPath();
        // Prefers the page thumbnail when a page is given and its thumbnail path is filled; for
        // example, a null pageVo or an empty page path falls back to the diary book's cover
        // thumbnail.
        String previewImagePath = null == pageVo || DiaryUtils.isEmpty(pageVo.getPageThumbPath())
                ? diaryBookCoverImagePath
                : pageVo.getPageThumbPath();

        String previewTitle = getString(R.string.text_invite_to_threelinediary_preview, previewMessage);
        Uri dLink = DiaryUtils.TLD_DLINK.buildDiaryDeepLink(diaryBookVo, pageVo);
        // previewTitle feeds the social preview card, while the shared text below uses the raw
        // single-line title plus the short link.
        buildDynamicLink(dLink, previewImagePath, previewTitle, new SingleItemCallback<Uri>() {
            @Override
            public void getItem(Uri item) {
                TLog.d("callInviteTo3lineDiaryLinkShare", "get short link", item);
                // Format arguments are, in order, the single-line diary title, the short link as a
                // string, and the sender name chosen above.
                String shareMessage = getString(R.string.text_invite_to_threelinediary, previewMessage, item.toString(), platonicName);
                callDynamicLinkShareIntent(shareMessage);
                hideProgress();
            }

            @Override
            public void onException(Exception e) {
                // The base callback handles the exception first; this override only adds hiding
                // the progress dialog so the screen does not stay blocked.
                super.onException(e);
                hideProgress();
            }
        });
    }

    /**
     * Wraps the text in a plain-text ACTION_SEND intent shown through a chooser titled with the
     * app name.
     */
    public void callDynamicLinkShareIntent(String message) {
        Intent iLinkShare = new Intent(Intent.ACTION_SEND);
        iLinkShare.setType("text/plain");
        iLinkShare.putExtra(Intent.EXTRA_TEXT, message);
        iLinkShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(iLinkShare, getString(R.string.app_name)));
    }

    /**
     * Sends the image as a stream together with text made of the single-line message, a newline
     * and the link, so apps that accept both get image and link in one share.
     */
    public void callImageAndDynamicLinkShareIntent(File image, String previewMessage, Uri dynamicLink) {
        Uri shortReviewLink = DiaryUtils.getUriFromFile(this, image);
        Intent iLinkShare = new Intent(Intent.ACTION_SEND);
        iLinkShare.putExtra(Intent.EXTRA_STREAM, shortReviewLink);
        iLinkShare.putExtra(Intent.EXTRA_TEXT, DiaryUtils.convertSingleline(previewMessage) + "\n" + dynamicLink.toString());
        iLinkShare.setType("image/*");
        // The read-permission flag lets the receiving app open the image URI in EXTRA_STREAM.
        iLinkShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(iLinkShare, getString(R.string.app_name)));
    }

    public void callImageShareIntent(File image) {
        Uri shortReviewLink = DiaryUtils.getUriFromFile(this, image);
        Intent iLinkShare = new Intent(Intent.ACTION_SEND);
        iLinkShare.putExtra(Intent.EXTRA_STREAM, shortReviewLink);
        iLinkShare.setType("image/*");
        startActivity(Intent.createChooser(iLinkShare, getString(R.string.app_name)));
    }

    /**
     * Explicit intent for a class in this app; the navigation helpers below build on it.
     */
    public Intent makeIntent(Class<?> clazz) {
        return new Intent(this, clazz);
    }

    /**
     * A null intent is not an error here: it opens the app's store listing through
     * callViewActivity instead.
     */
    public void callActivity(Intent intent) {
        if (null == intent) {
            Uri uri = Uri.parse("market://details?id=kr.co.tordetor.threelinediary");
            callViewActivity(uri);
        } else {
            startActivity(intent);
        }
    }

    /**
     * The Class-based variants follow the same rule, so a null class from a lookup also opens the
     * store listing.
     */
    public void callActivity(Class<?> clazz) {
        if (null == clazz) {
            Uri uri = Uri.parse("market://details?id=kr.co.tordetor.threelinediary");
            callViewActivity(uri);
        } else {
            startActivity(makeIntent(clazz));
        }
    }

    public void callActivityForResult(Class<?> clazz, int requestCode) {
        if (null == clazz) {
            Uri uri = Uri.parse("market://details?id=kr.co.tordetor.threelinediary");
            callViewActivity(uri);
        } else {
            startActivityForResult(makeIntent(clazz), requestCode);
        }
    }

    /**
     * Public entry point that always passes a null MIME type.
     */
    public void callViewActivity(Uri uri) {
        callViewActivity(uri, null);
    }

    /**
     * Any exception from starting the view intent, such as no app handling the URI, is caught and
     * turned into a centred error toast.
     */
    private void callViewActivity(Uri uri, @Nullable String mimeType) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW);

            // With no MIME type only the data is set, while setDataAndType sets both at once,
            // because setting one on its own clears the other.
            if(DiaryUtils.isEmpty(mimeType)) {
                it.setData(uri);
            } else {
                it.setDataAndType(uri, mimeType);
            }

            startActivity(it);
        } catch (Exception e) {
            showToastCenter(R.string.error_msg_failure_to_start_action_view);
        }
    }

    /**
     * The toast helpers do nothing once the activity is finishing, so late async callbacks can
     * call them without showing toasts for a closing screen.
     */
    public void showToastCenter(int messageId) {
        if (isFinishing()) return;
        TLDToast.showCenter(this, messageId);
    }

    public void showToastCenter(CharSequence charSequence) {
        if (isFinishing()) return;
        TLDToast.showCenter(this, charSequence);
    }

    public void showToastBottom(int messageId) {
        if (isFinishing()) return;
        TLDToast.showBottom(this, messageId);
    }

    public void showToastBottom(CharSequence charSequence) {
        if (isFinishing()) return;
        TLDToast.showBottom(this, charSequence);
    }

    /**
     * Only the direct children are toggled, not nested descendants or the group itself; a null
     * group is ignored.
     */
    protected void setEnableChildren(ViewGroup viewGroup, boolean enable) {
        if (viewGroup == null) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setEnabled(enable);
        }
    }

    /**
     * The view supplies the window token for the input method; a null view, for example no focused
     * view, makes this a no-op.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(view != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The NoTitle variants pass 0 as the title resource id to SelectDialogFragment; all select
     * dialogs share one fragment tag.
     */
    protected void showSelectDialogSimpleNoTitle(List<?> showList, SelectDialogFragment.OnSelectedListener onSelectedListener) {
        SelectDialogFragment.build(0, showList, onSelectedListener).show(getSupportFragmentManager(), "SelectDialogSimple");
    }

    public void showSelectDialogSimple(int titleId, List<?> showList, SelectDialogFragment.OnSelectedListener onSelectedListener) {
        SelectDialogFragment.build(titleId, showList, onSelectedListener).show(getSupportFragmentManager(), "SelectDialogSimple");
    }

    /**
     * selected marks the item shown as current, and needCancel is passed on to the fragment for
     * its cancel handling.
     */
    public void showSelectDialogNoTitle(List<?> showList, Object selected, boolean needCancel, SelectDialogFragment.OnSelectedListener onSelectedListener) {
        SelectDialogFragment.build(0, showList, selected, needCancel, onSelectedListener).show(getSupportFragmentManager(), "SelectDialogSimple");
    }

    protected void showSelectDialog(int titleId, List<?> showList, Object selected, boolean needCancel, SelectDialogFragment.OnSelectedListener onSelectedListener) {
        SelectDialogFragment.build(titleId, showList, selected, needCancel, onSelectedListener).show(getSupportFragmentManager(), "SelectDialogSimple");
    }

    /**
     * Multi-select form: checkedList gives the items that start checked.
     */
    public void showSelectDialogMultiNoTitle(List<?> showList, List<?> checkedList, boolean needCancel, SelectDialogFragment.OnSelectedListener onSelectedListener) {
        SelectDialogFragment.buildMulti(0, showList, checkedList, needCancel, onSelectedListener).show(getSupportFragmentManager(), "SelectDialogSimple");
    }

    protected void showSelectDialogMulti(int titleId, List<?> showList, List<?> checkedList, boolean needCancel, SelectDialogFragment.OnSelectedListener onSelectedListener) {
        SelectDialogFragment.buildMulti(titleId, showList, checkedList, needCancel, onSelectedListener).show(getSupportFragmentManager(), "SelectDialogSimple");
    }

    /*
        Custom Simple Dialog Methods
    */

    public void showSelectDialogWriteDiary(List<DiaryBookVo> diaryBooks, DiaryBookVo selected, DialogInterface.OnCancelListener cancelListener, SimpleObjectCallback<DiaryBookVo> selectListener) {
        // Both diary pickers use SelectDiaryDialogFragment under one tag; the write variant also
        // takes a cancel listener, the print variant does not.
        SelectDiaryDialogFragment.buildWriteDiary(diaryBooks, selected, cancelListener, selectListener).show(getSupportFragmentManager(), "SelectDiaryDialog");
    }

    public void showSelectDialogPrintDiary(List<DiaryBookVo> printDiaries, DiaryBookVo selected, SimpleObjectCallback<DiaryBookVo> selectListener) {
        SelectDiaryDialogFragment.buildPrintDiary(printDiaries, selected, selectListener).show(getSupportFragmentManager(), "SelectDiaryDialog");
    }

    /**
     * Download and share use the same image-type fragment and differ only in the prompt string and
     * tag.
     */
    protected void showDownloadImageTypeDialog(DownloadImageTypeDialogFragment.OnImageTypeSelectedListener listener) {
        DownloadImageTypeDialogFragment.build(R.string.dialog_download_confirm_page, listener).show(getSupportFragmentManager(), "DownloadImageTypeDialog");
    }

    protected void showShareImageTypeDialog(DownloadImageTypeDialogFragment.OnImageTypeSelectedListener listener) {
        DownloadImageTypeDialogFragment.build(R.string.dialog_share_confirm_page, listener).show(getSupportFragmentManager(), "ShareImageTypeDialog");
    }

    /**
     * Insert and reorder both open ReorderPageDialogFragment with the page list and current page;
     * they differ only in the builder mode.
     */
    protected void showInsertPageDialog(List<PageVo> pageVos, PageVo selectedPageVo, ReorderPageDialogFragment.OnReorderCompletedListener listener) {
        ReorderPageDialogFragment.buildInsert(pageVos, selectedPageVo, listener).show(getSupportFragmentManager(), "InsertPageDialog");
    }

    protected void showReorderPageDialog(List<PageVo> pageVos, PageVo selectedPageVo, ReorderPageDialogFragment.OnReorderCompletedListener onReorderCompletedListener) {
        ReorderPageDialogFragment.buildReorder(pageVos, selectedPageVo, onReorderCompletedListener).show(getSupportFragmentManager(), "ReorderPageDialog");
    }

    /**
     * Returns early once finishing, because showing a dialog fragment on a closing activity is
     * pointless. The picker opens in custom mode with no alpha slider and circular swatches,
     * starting at initialColor.
     */
    protected void callColorPicker(int initialColor, ColorPickerDialogListener colorListener) {
        if (isFinishing()) {
            return;
        }
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                .setColor(initialColor)
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setShowAlphaSlider(false)
                .setColorShape(ColorShape.CIRCLE)
                .create();
        colorPickerDialog.setColorPickerDialogListener(colorListener);
        colorPickerDialog.show(getSupportFragmentManager(), "color-picker-dialog");
    }

    /**
     * Number picker bounded by min and max, opening at current; the chosen Integer arrives through
     * selectListener.
     */
    public void showNumberPickDialog(int min, int max, int current, SimpleObjectCallback<Integer> selectListener) {
        NumberPickerDialogFragment.build(min, max, current, selectListener).show(getSupportFragmentManager(), "NumberPickDialog");
    }

    protected void showMonthPickDialog(Calendar minDate, Calendar maxDate, Calendar defaultDate, DatePickerDialog.OnDateSetListener selectListener) {
        MonthPickerDialogFragment.build(minDate, maxDate, defaultDate, selectListener).show(getSupportFragmentManager(), "MonthPickDialog");
    }

    /**
     * The two shorter overloads fix the title to the custom category string; the first also fixes
     * plain-text input.
     */
    public void showTextInputDialog(@NonNull String initText, SimpleObjectCallback<String> selectListener) {
        InputTextDialogFragment.build(R.string.diary_category_custom_define, InputType.TYPE_CLASS_TEXT, initText, selectListener).show(getSupportFragmentManager(), "TextInputDialog");
    }

    public void showTextInputDialog(int inputType, @NonNull String initText, SimpleObjectCallback<String> selectListener) {
        InputTextDialogFragment.build(R.string.diary_category_custom_define, inputType, initText, selectListener).show(getSupportFragmentManager(), "TextInputDialog");
    }

    protected void showTextInputDialog(int titleId, int inputType, @NonNull String initText, SimpleObjectCallback<String> selectListener) {
        InputTextDialogFragment.build(titleId, inputType, initText, selectListener).show(getSupportFragmentManager(), "TextInputDialog");
    }

    /**
     * Fullest variant: also sets a hint and maxLength, for callers needing tighter input control.
     */
    protected void showTextInputDialog(int titleId, int inputType, int hintId, int maxLength, @NonNull String initText, SimpleObjectCallback<String> selectListener) {
        InputTextDialogFragment.build(titleId, inputType, hintId, maxLength, initText, selectListener).show(getSupportFragmentManager(), "TextInputDialog");
    }

    /**
     * Opens the diary screen for the given item with an empty list as the extra list argument.
     */
    public void openDiaryBook(Diary file) {
        startActivity(DiaryActivity.makeDiaryIntent(this, file, new ArrayList<>()));
    }

    /**
     * The target activity class comes from ClientProperties; this overload passes just the user id
     * under the "userId" extra key.
     */
    public void openWriterActivity(String userId) {
        Intent intent = makeIntent(ClientProperties.getUserDiariesActivity());
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    /**
     * This overload passes the whole preview object under its own key, so the target screen must
     * check both keys.
     */
    public void openWriterActivity(UserPreviewVo userPreviewVo) {
        Intent intent = makeIntent(ClientProperties.getUserDiariesActivity());
        intent.putExtra("extra_key_object_user", userPreviewVo);
        startActivity(intent);
    }

    /**
     * The picker opens on the given calendar's date, and the chosen date is written back into that
     * same Calendar, which is then passed to the callback. Callers therefore see their own
     * instance changed, with its time-of-day fields left as they were.
     */
    public void showDatePicker(Calendar currentInitDate, boolean maxDateToday, SimpleObjectCallback<Calendar> objectCallback) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, month, day) -> {
                    // year, month and day come straight from the DatePicker; months are zero-based
                    // there as in Calendar, so no conversion is needed.
                    currentInitDate.set(year, month, day);
                    objectCallback.getObject(currentInitDate);
                },
                currentInitDate.get(Calendar.YEAR),
                currentInitDate.get(Calendar.MONTH),
                currentInitDate.get(Calendar.DAY_OF_MONTH));
        // The upper limit is the current moment, which stops dates later than today from being
        // picked.
        if (maxDateToday) {
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        datePickerDialog.show();
    }

    /**
     * Opens a 24-hour time picker on the calendar's current hour and minute and writes the choice
     * into that same instance.
     */
    public void showTimePicker(Calendar currentInitDate, SimpleObjectCallback<Calendar> objectCallback) {
        new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            currentInitDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentInitDate.set(Calendar.MINUTE, minute);
            // Seconds and milliseconds are zeroed so the result is a whole minute; for example,
            // picking 14:30 on a calendar at 09:12:47.512 gives exactly 14:30:00.000 on the same
            // date.
            currentInitDate.set(Calendar.SECOND, 0);
            currentInitDate.set(Calendar.MILLISECOND, 0);
            objectCallback.getObject(currentInitDate);
        }, currentInitDate.get(Calendar.HOUR_OF_DAY),
                currentInitDate.get(Calendar.MINUTE),
                true).show();
    }

    /**
     * Chains the two pickers on one Calendar: after a date is set, the time picker opens on that
     * updated calendar, and objectCallback is called only after both steps. Cancelling the date
     * picker means the time picker never appears.
     */
    public void showDateTimePicker(Calendar currentInitDate, SimpleObjectCallback<Calendar> objectCallback) {
        showDatePicker(currentInitDate, false, calendar -> showTimePicker(calendar, objectCallback));
    }

    /**
     * Hiding progress here, before the activity finishes, stops a visible progress dialog from
     * outliving the screen that showed it.
     */
    @Override
    public void finish() {
        hideProgress();
        super.finish();
    }

    /**
     * Each screen supplies its analytics name; an empty or null value is allowed, and then
     * markScreenName only logs it.
     */
    protected abstract String getScreenName();

    /**
     * Always logs the name with the concrete class name, but only sends it to FBATracker when the
     * name is filled.
     */
    public void markScreenName(String screenName) {
        TLog.d(0, "GA_SCREEN_NAME", screenName, getClass().getSimpleName());
        if(DiaryUtils.isFilled(screenName)) {
            FBATracker.markScreen(this, screenName);
        }
    }

    /**
     * Builds a new client on each call, asking for an ID token for the web client id plus the
     * account id, profile and email.
     */
    public GoogleSignInClient getGoogleSignInClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestId()
                .requestProfile()
                .requestEmail()
                .build();

        return GoogleSignIn.getClient(this, gso);
    }

    /**
     * Empty marker that extends FBATracker.Screen, so screen-name constants can be reached through
     * this base class.
     */
    public interface FBAScreenName extends FBATracker.Screen {

    }

    /**
     * Supplies a logging onPermissionDenied for the anonymous listeners above, leaving only
     * onPermissionGranted to implement; overrides call super to keep the log.
     */
    public static abstract class TLDTedPermissionListener implements PermissionListener{
        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            TLog.e("onPermissionDenied", deniedPermissions);
        }
    }
}
