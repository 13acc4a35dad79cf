/*
 * Robolectric tests of the coupon screens, run against a separate Realtime Database instance that
 * holds coupons. They cover three flows: a code typed by hand or read from a QR code is enrolled
 * to the signed-in user, each kind of bad code is refused with its own toast, and the picker
 * returns only a coupon of the asked type. Each test first seeds records with issueCoupon or
 * enrollCoupon and then drives the activities with clicks. It calls StartTest.idle so that
 * database work and UI callbacks finish before it checks toasts, dialogs, the finishing state or
 * stored values. MagazineTest reuses startMain, write and layout from here.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.ui.qrcode.CustomQrCodeCaptureActivity;
import kr.co.tordetor.threelinediary.common.ui.qrcode.ScanQRCodeActivity;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;
import kr.co.tordetor.threelinediary.coupon.AddCouponActivity;
import kr.co.tordetor.threelinediary.coupon.CouponListActivity;
import kr.co.tordetor.threelinediary.coupon.SelectCouponActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    /**
     * Database instance used for every coupon read and write in this class, named explicitly
     * instead of the default one. Issued coupons live under coupon/<code> and each user's enrolled
     * coupons under owners/<uid>/<code>.
     */
    static final String COUPON_DB = "https://coupon-db.example";

    @Test
    public void couponAddedByCodeIsEnrolledAndListed() throws Exception {
        // Seeds an unclaimed coupon whose expiry has not passed, so the enrol path is the only
        // branch this test can take.
        issueCoupon("AB12CD34EF56", "Friends", "ISSUED", "20991231_000000");
        // Reaches the coupon list as a user would: main screen, then settings, then the coupon
        // row.
        CouponListActivity list = SettingsTest.open(SettingsTest.openSettings(startMain("coupon1@example.com")), R.id.act_setting_tv_coupon, CouponListActivity.class);
        AddCouponActivity add = SettingsTest.open(list, R.id.act_coupons_list_btn_add_coupon, AddCouponActivity.class);
        // Kept right after the add screen opens, because the receiveResult call at the end needs
        // this request intent to route the add screen's result back to the list.
        Intent addIntent = SettingsTest.lastIntent;

        ((EditText) add.findViewById(R.id.act_coupons_add_et_code)).setText("ab12-cd34 ef56");
        // The entry is lower case and contains a dash and a space, yet the reads below expect the
        // stored key AB12CD34EF56, so the screen must strip separators and upper-case the code
        // before looking it up.
        add.findViewById(R.id.act_coupons_add_btn_regist).performClick();
        StartTest.idle();
        // The success dialog is confirmed before the finishing check, which expects the screen to
        // close only after this click.
        confirm(add, "MessageAlertDialog");

        assertTrue(add.isFinishing());
        // Enrolment writes a copy under the user's own owners path.
        assertEquals("ENROLLED", read(COUPON_DB, "owners/" + FBCommon.getCurrentUserId() + "/AB12CD34EF56/status"));
        // The server takes the code off the market for everyone else.
        assertEquals("ENROLLED", read(COUPON_DB, "coupon/AB12CD34EF56/status"));
        // The issued record also names the new owner, matching the current user id.
        assertEquals(FBCommon.getCurrentUserId(), read(COUPON_DB, "coupon/AB12CD34EF56/owner"));
        // Delivers the add screen's result code and intent to the list, as the framework would on
        // return. Only after that is the list expected to show the coupon as its one row.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.act_coupons_list_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void couponCodeReadFromQrCodeIsPutInTheField() throws Exception {
        startMain("coupon2@example.com");
        // Built directly instead of from the list, since only the QR part of the add screen is
        // exercised.
        AddCouponActivity add = Robolectric.buildActivity(AddCouponActivity.class).setup().get();
        add.findViewById(R.id.act_coupons_btn_add_qrcode).performClick();
        // getNextStartedActivityForResult takes the scan request off the shadow's queue, and the
        // same intent is later used to deliver the scan result.
        Intent scanIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(ScanQRCodeActivity.class.getName(), scanIntent.getComponent().getClassName());

        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class, scanIntent).setup().get();
        // The scan screen is expected to start the capture screen for a result as soon as it is
        // set up.
        Intent captureIntent = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(CustomQrCodeCaptureActivity.class.getName(), captureIntent.getComponent().getClassName());
        // The capture screen is only run through create to destroy. Its result is injected by hand
        // on the next line instead of coming from a real scan.
        Robolectric.buildActivity(CustomQrCodeCaptureActivity.class, captureIntent).setup().pause().stop().destroy();

        // Raw scanner text reaches the scan screen under SCAN_RESULT. The scan screen is then
        // expected to finish and pass the text on.
        shadowOf(scan).receiveResult(captureIntent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "qr12-ab34-cd56"));
        assertTrue(scan.isFinishing());
        shadowOf(add).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // Worked example: qr12-ab34-cd56 must arrive as QR12AB34CD56, with dashes dropped and
        // letters upper-cased, the same normalisation as typed codes.
        assertEquals("QR12AB34CD56", ((EditText) add.findViewById(R.id.act_coupons_add_et_code)).getText().toString());

        // A result under the key the add screen reads, but with text that is not a code. The
        // screen must toast the not-exist error and keep the earlier code in the field.
        shadowOf(add).receiveResult(scanIntent, Activity.RESULT_OK, new Intent().putExtra("result_key_string_data", "not a code"));
        assertEquals(add.getString(R.string.error_text_coupon_not_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("QR12AB34CD56", ((EditText) add.findViewById(R.id.act_coupons_add_et_code)).getText().toString());
    }

    @Test
    public void unknownUsedTakenAndExpiredCodesAreRefused() throws Exception {
        // Three seeded records, each aimed at one refusal: already consumed, expiry already
        // passed, and enrolled by someone else.
        issueCoupon("USED00000001", "Friends", "CONSUMED", "20991231_000000");
        issueCoupon("OLD000000001", "Friends", "ISSUED", "20000101_000000");
        issueCoupon("TAKEN0000001", "Friends", "ENROLLED", "20991231_000000");
        startMain("coupon3@example.com");
        AddCouponActivity add = Robolectric.buildActivity(AddCouponActivity.class).setup().get();

        // NOPE00000001 is never seeded, so this call covers the missing-record branch.
        assertRefused(add, "NOPE00000001", R.string.error_text_coupon_not_exist);
        assertRefused(add, "USED00000001", R.string.error_text_coupon_consumed);
        assertRefused(add, "OLD000000001", R.string.error_text_coupon_expired);
        assertRefused(add, "TAKEN0000001", R.string.error_text_coupon_enrolled);
        // None of the refusals may leave anything under the user's owners path.
        assertNull(read(COUPON_DB, "owners/" + FBCommon.getCurrentUserId()));

        // Resetting the toast lets the null check below prove that the short code raised no toast
        // at all, instead of seeing the last refusal's toast.
        ShadowToast.reset();
        ((EditText) add.findViewById(R.id.act_coupons_add_et_code)).setText("SHORT1");
        // SHORT1 has six characters, while the seeded codes have twelve. The screen is expected to
        // ignore it without a toast and stay open.
        add.findViewById(R.id.act_coupons_add_btn_regist).performClick();
        StartTest.idle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void selectingACouponReturnsOnlyOneOfTheAskedType() throws Exception {
        startMain("coupon4@example.com");
        // Both coupons are written straight into the user's owners path, bypassing the add flow.
        enrollCoupon("PRINT0000001", "PrintPrice", "ENROLLED");
        enrollCoupon("FRIEND000001", "Friends", "ENROLLED");
        // Asks the picker for the Print type. The PrintPrice coupon is expected to qualify, and
        // the Friends coupon is listed but cannot be chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCouponActivity.class)
                .putExtra("extra_key_string_select_type", "Print");
        SelectCouponActivity select = Robolectric.buildActivity(SelectCouponActivity.class, intent).setup().get();
        StartTest.idle();
        RecyclerView recycler = select.findViewById(R.id.act_coupons_list_recyclerview);
        // Without a measured layout the RecyclerView has no child rows for getChildAt to return.
        layout(recycler);
        assertEquals(2, recycler.getAdapter().getItemCount());
        TextView btnSelect = select.findViewById(R.id.act_coupons_list_btn_select);
        // The select button stays disabled until a qualifying row is chosen.
        assertFalse(btnSelect.isEnabled());

        recycler.getChildAt(1).performClick(); // the Friends coupon, listed after the matching ones
        assertFalse(btnSelect.isEnabled());
        // Row 0 is the PrintPrice coupon, and choosing it enables the select button.
        recycler.getChildAt(0).performClick();
        btnSelect.performClick();

        assertTrue(select.isFinishing());
        // parse turns the result intent back into a CouponVo, so the check goes through the same
        // decoding the caller of the picker would use.
        CouponVo chosen = SelectCouponActivity.parse(shadowOf(select).getResultIntent());
        assertEquals("PRINT0000001", chosen.getKey());
    }

    /**
     * Enters a code, presses register and expects the given error toast while the screen stays
     * open. Callers reuse one add screen, so each call overwrites the field, and the assertion
     * sees only the latest toast.
     */
    static void assertRefused(AddCouponActivity add, String code, int message) {
        ((EditText) add.findViewById(R.id.act_coupons_add_et_code)).setText(code);
        add.findViewById(R.id.act_coupons_add_btn_regist).performClick();
        StartTest.idle();
        assertEquals(add.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    static void issueCoupon(String code, String type, String status, String expire) {
        // The record goes under coupon/<code> with no owner field.
        write(COUPON_DB, "coupon/" + code, coupon(type, status, expire));
    }

    /**
     * Needs a signed-in user, since FBCommon.getCurrentUserId supplies both the owners path and
     * the owner field. The expiry is fixed to one that has not passed.
     */
    static void enrollCoupon(String code, String type, String status) {
        Map<String, Object> coupon = coupon(type, status, "20991231_000000");
        coupon.put("owner", FBCommon.getCurrentUserId());
        coupon.put("enroll", "20240102_000000");
        write(COUPON_DB, "owners/" + FBCommon.getCurrentUserId() + "/" + code, coupon);
    }

    /**
     * Fields shared by every seeded coupon. The value is always 1 and the issue stamp and title
     * are constant, so tests vary only type, status and expiry.
     */
    static Map<String, Object> coupon(String type, String status, String expire) {
        Map<String, Object> coupon = new HashMap<>();
        coupon.put("type", type);
        coupon.put("status", status);
        coupon.put("value", 1);
        coupon.put("issue", "20240101_000000");
        coupon.put("expire", expire);
        coupon.put("cpTitle", "Welcome");
        return coupon;
    }

    /** Signs a new user up and starts the app as the launcher does; returns MainActivity. */
    static Activity startMain(String email) throws Exception {
        // The pen name is the part of the address before '@'. An argument without '@' makes
        // indexOf return -1, and substring then throws.
        return SettingsTest.startMain(email, email.substring(0, email.indexOf('@')));
    }

    /** Clicks the confirm button of the app's message dialog shown under the tag. */
    static void confirm(FragmentActivity activity, String tag) {
        click(activity, tag, R.id.dialog_custom_footer_btn_confirm);
    }

    /** Clicks a button of the dialog fragment shown under the tag. */
    static void click(FragmentActivity activity, String tag, int buttonId) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Naming the tag in the assertion makes a missing dialog fail with a clear message, not
        // with a NullPointerException on the next line.
        assertNotNull(tag, dialog);
        dialog.getDialog().findViewById(buttonId).performClick();
        StartTest.idle();
    }

    /** The message of the app's message dialog shown under the tag, or null. */
    static String dialogMessage(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has the tag and also when the fragment exists but has no
        // dialog yet.
        if (dialog == null || dialog.getDialog() == null) return null;
        return ((TextView) dialog.getDialog().findViewById(R.id.dialog_custom_tv_message)).getText().toString();
    }

    /** Lays a list out on a phone-sized area so that its rows exist. */
    static void layout(View view) {
        // EXACTLY specs force the view to the full 1080 by 1920 area, so rows are bound and
        // getChildAt can reach them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static void write(String db, String path, Object value) {
        // setValue completes asynchronously, so idle runs the pending work before the caller reads
        // back.
        FirebaseDatabase.getInstance(db).getReference(path).setValue(value);
        StartTest.idle();
    }

    static Object read(String db, String path) {
        // Same read as StartTest.read, but on the named instance instead of the default one.
        return StartTest.read(FirebaseDatabase.getInstance(db).getReference(path));
    }
}
