/*
 * Robolectric tests that drive the email sign-in, password reset, join and welcome-board screens
 * by clicking real views, then check toasts, stored user records and which screen opens next.
 * Robolectric does not chain activities by itself, so each test reads the started intent with
 * nextStarted, builds that screen with start or openOver, and hands finished results back with
 * returnResult. StartTest.idle runs work posted to the main looper after each click. The static
 * PlaceGeocoder holds the places a test provides, and fillProfile must set them before the
 * location search runs.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.login.EmailLoginActivity;
import kr.co.tordetor.threelinediary.login.JoinActivity;
import kr.co.tordetor.threelinediary.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * StartTest.signUp creates the account, and loginScreen then signs out, so the account exists
     * but nobody is signed in when the form is filled. After sign-in the email screen finishes,
     * the login screen receives its result and starts IntroActivity, and a fresh AppStart.launch
     * lands on MainActivity for the signed-in user.
     */
    @Test
    public void emailLoginSignsInAndRestartsIntoMain() throws Exception {
        StartTest.signUp("returning@account.example", "secret12", "Returning");
        ActivityController<LoginActivity> login = loginScreen();
        EmailLoginActivity email = openOver(login, R.id.activity_login_button_login, EmailLoginActivity.class);

        type(email, R.id.edittext_email_login_input_email, "returning@account.example");
        type(email, R.id.edittext_email_login_input_password, "secret12");
        click(email, R.id.button_email_login_login);

        assertEquals("returning@account.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The preferences file and its key are both named "last_login_email"; the address is kept
        // only after a successful sign-in, as the next test checks by finding it null after a
        // failure.
        assertEquals("returning@account.example", email.getSharedPreferences("last_login_email", 0).getString("last_login_email", null));
        returnResult(email, login.get());
        assertEquals(IntroActivity.class.getName(), nextStarted(login.get()).getComponent().getClassName());
        assertEquals(MainActivity.class, AppStart.launch().getClass());
    }

    /**
     * The checks run in this order: empty email first, then empty password, then a wrong password.
     * Each assertion reads only the latest toast, so every click is checked before the next field
     * is filled.
     */
    @Test
    public void emailLoginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        StartTest.signUp("careful@account.example", "secret12", "Careful");
        FirebaseAuth.getInstance().signOut();
        EmailLoginActivity email = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();

        click(email, R.id.button_email_login_login);
        assertEquals(email.getString(R.string.login_email_empty_input), ShadowToast.getTextOfLatestToast());
        type(email, R.id.edittext_email_login_input_email, "careful@account.example");
        click(email, R.id.button_email_login_login);
        assertEquals(email.getString(R.string.login_password_empty_input), ShadowToast.getTextOfLatestToast());

        type(email, R.id.edittext_email_login_input_password, "wrong-guess");
        click(email, R.id.button_email_login_login);
        assertEquals(email.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // A failed sign-in keeps the screen open, leaves no current user and stores no address.
        assertFalse(email.isFinishing());
        assertNull(email.getSharedPreferences("last_login_email", 0).getString("last_login_email", null));
    }

    @Test
    public void lostPasswordSendsTheResetMailOnlyForAnAddress() throws Exception {
        FirebaseAuth.getInstance().signOut();
        EmailLoginActivity email = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();

        click(email, R.id.textview_email_login_lost_password);
        answerInput(email, "nobody-here");
        assertEquals(email.getString(R.string.join_check_email_patterns), ShadowToast.getTextOfLatestToast());

        click(email, R.id.textview_email_login_lost_password);
        answerInput(email, "forgetful@account.example");
        DialogFragment sent = StartScreensTest.dialog(email, "MessageDialog");
        assertEquals(email.getString(R.string.login_reset_email_sent),
                ((TextView) sent.getDialog().findViewById(R.id.dialog_custom_tv_message)).getText().toString());
    }

    @Test
    public void joinByEmailWritesTheUserRecordAndOpensTheWelcomeBoard() throws Exception {
        ActivityController<LoginActivity> login = loginScreen();
        JoinActivity join = openOver(login, R.id.activity_login_button_with_email, JoinActivity.class);

        fillJoin(join, "newcomer@account.example", "secret12", "secret12");
        click(join, R.id.button_join_complete);
        seedPurposes();

        AppstartWelcomeBoard1Activity board = start(nextStarted(join), AppstartWelcomeBoard1Activity.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("newcomer@account.example", StartTest.read("users/" + uid + "/email"));
        assertNotNull(StartTest.read("users/" + uid + "/penName"));
        assertEquals(uid, FBCommon.getCurrentDiaryUser().getKey());
        // The first row's three purposes stand side by side, each with its width.
        for (String[] pair : new String[][]{{"Daily record", "Study"}, {"Study", "Travel"}}) {
            View left = purpose(board, pair[0]);
            View right = purpose(board, pair[1]);
            // A zero width would mean the view was never laid out, which would make the position
            // checks below meaningless.
            assertTrue(right.getWidth() > 0);
            assertEquals(left.getTop(), right.getTop());
            assertTrue(right.getLeft() >= left.getRight());
        }

        // Skipping the boards ends the join, and the login screen restarts the app into main.
        button(board, R.id.act_welcomeboard_1_btn_skip).performClick();
        // Results travel back one screen at a time: the board to the join screen, then the join
        // screen to the login screen, which then starts IntroActivity.
        returnResult(board, join);
        returnResult(join, login.get());
        assertEquals(IntroActivity.class.getName(), nextStarted(login.get()).getComponent().getClassName());
        assertEquals(MainActivity.class, AppStart.launch().getClass());
    }

    @Test
    public void joinRefusesBadAddressMismatchWeakPasswordAndMissingAgreement() throws Exception {
        FirebaseAuth.getInstance().signOut();
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();

        fillJoin(join, "not-an-address", "secret12", "secret12");
        click(join, R.id.button_join_complete);
        assertEquals(join.getString(R.string.join_check_email_patterns), ShadowToast.getTextOfLatestToast());

        fillJoin(join, "picky@account.example", "secret12", "secret13");
        click(join, R.id.button_join_complete);
        assertEquals(join.getString(R.string.join_not_match_password_confirm), ShadowToast.getTextOfLatestToast());
        // A mismatch also clears the confirmation field.
        assertEquals("", text(join, R.id.edittext_join_input_password_confirm));

        fillJoin(join, "picky@account.example", "short", "short");
        click(join, R.id.button_join_complete);
        assertEquals(join.getString(R.string.join_not_match_password_pattern), ShadowToast.getTextOfLatestToast());

        fillJoin(join, "picky@account.example", "secret12", "secret12");
        join.findViewById(R.id.act_join_cb_terms_agreement).performClick();
        click(join, R.id.button_join_complete);
        assertEquals(join.getString(R.string.join_need_provision_agreement), ShadowToast.getTextOfLatestToast());

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(join).getNextStartedActivity());
    }

    @Test
    public void joinRefusesAnAddressAlreadyTaken() throws Exception {
        StartTest.signUp("taken@account.example", "secret12", "First");
        FirebaseAuth.getInstance().signOut();
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();

        fillJoin(join, "taken@account.example", "other123", "other123");
        click(join, R.id.button_join_complete);

        assertEquals(join.getString(R.string.join_email_overlap), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(join).getNextStartedActivity());
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void welcomeBoardsSavePurposesAndProfileWithAPickedPlace() throws Exception {
        welcomeUser("welcomed@account.example");
        AppstartWelcomeBoard1Activity board1 = Robolectric.buildActivity(AppstartWelcomeBoard1Activity.class).setup().get();
        StartTest.idle();

        purpose(board1, "Study").performClick();
        purpose(board1, "Travel").performClick();
        button(board1, R.id.act_welcomeboard_1_btn_next).performClick();
        AppstartWelcomeBoard2Activity board2 = start(nextStarted(board1), AppstartWelcomeBoard2Activity.class);
        String uid = FBCommon.getCurrentUserId();
        assertEquals(Arrays.asList("Study", "Travel"), StartTest.read("users/" + uid + "/purposeOfUse"));

        click(board2, R.id.act_welcomeboard_2_btn_next);
        // Board 1 is the one that starts board 3, so it only does so after receiving board 2's
        // result.
        returnResult(board2, board1);
        AppstartWelcomeBoard3Activity board3 = start(nextStarted(board1), AppstartWelcomeBoard3Activity.class);
        fillProfile(board3);
        click(board3, R.id.act_welcomeboard_3_ctv_agreement);
        click(board3, R.id.act_welcomeboard_3_btn_next);

        assertEquals("19900517", StartTest.read("users/" + uid + "/birth"));
        assertEquals("female", StartTest.read("users/" + uid + "/gender"));
        assertEquals("Jongno-gu, Seoul", StartTest.read("users/" + uid + "/location/name"));
        returnResult(board3, board1);
        assertTrue(board1.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(board1).getResultCode());
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void welcomeBoardsAskForOneToThreePurposesAndTheWholeProfileWithAgreement() throws Exception {
        welcomeUser("fussy@account.example");
        AppstartWelcomeBoard1Activity board1 = Robolectric.buildActivity(AppstartWelcomeBoard1Activity.class).setup().get();
        StartTest.idle();

        button(board1, R.id.act_welcomeboard_1_btn_next).performClick();
        StartTest.idle();
        assertEquals(board1.getString(R.string.select_purpose_of_use_inform_min_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(board1).getNextStartedActivity());
        for (String title : new String[]{"Daily record", "Study", "Travel", "Work"}) {
            purpose(board1, title).performClick();
        }
        assertEquals(board1.getString(R.string.select_purpose_of_use_inform_max_limit, 3), ShadowToast.getTextOfLatestToast());
        assertFalse(purpose(board1, "Work").isSelected());

        AppstartWelcomeBoard3Activity board3 = Robolectric.buildActivity(AppstartWelcomeBoard3Activity.class).setup().get();
        click(board3, R.id.act_welcomeboard_3_btn_next);
        assertEquals(board3.getString(R.string.toast_message_fully_input_information), ShadowToast.getTextOfLatestToast());
        fillProfile(board3);
        click(board3, R.id.act_welcomeboard_3_btn_next);
        assertEquals(board3.getString(R.string.toast_message_agree_provision), ShadowToast.getTextOfLatestToast());
        assertFalse(board3.isFinishing());
        assertNull(StartTest.read("users/" + FBCommon.getCurrentUserId() + "/gender"));
    }

    /** Robolectric serves no geocoder for place names: this one knows the places a test gives it. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so a list assigned by one test stays in place until another assignment.
         * fillProfile sets it just before searching.
         */
        static List<Address> places = new ArrayList<>();
        /**
         * Records whether the most recent lookup ran on the main looper's thread.
         */
        static boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            List<Address> found = new ArrayList<>();
            for (Address place : places) {
                if (found.size() < maxResults && place.getAddressLine(0).contains(name)) {
                    found.add(place);
                }
            }
            return found;
        }
    }

    // ---- helpers shared by the account and start-screen tests ----

    /** The login screen as a signed-out first start reaches it: through the onboarding pager. */
    static ActivityController<LoginActivity> loginScreen() throws Exception {
        // Both the sign-in and the current user set through FBCommon.setCurrentTLDUser are
        // cleared, so the launch goes to onboarding rather than main.
        FirebaseAuth.getInstance().signOut();
        FBCommon.clearCurrentTLDUser();
        Activity onboard = AppStart.launch();
        onboard.findViewById(R.id.act_onboard_btn_start).performClick();
        Intent intent = nextStarted(onboard);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen is built with the intent onboarding sent, so any extras in it reach the
        // screen.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        StartTest.idle();
        return login;
    }

    /** Clicks the view and starts what it asked for, stopping the screen below as Android does. */
    static <T extends Activity> T openOver(ActivityController<? extends Activity> below, int viewId, Class<T> expected) throws Exception {
        // The intent is read before the lower screen is paused and stopped, as Android orders it.
        // The controller is kept alive so returnResult can later deliver to it.
        below.get().findViewById(viewId).performClick();
        Intent intent = nextStarted(below.get());
        below.pause().stop();
        return start(intent, expected);
    }

    /**
     * Unlike openOver, this leaves the calling screen resumed and gives back no controller for it.
     */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) throws Exception {
        from.findViewById(viewId).performClick();
        return start(nextStarted(from), expected);
    }

    static <T extends Activity> T start(Intent intent, Class<T> expected) {
        // Fails at once if the click opened a different screen than the test expects.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        // Runs work posted during creation, such as loads the screen starts in setup, before the
        // caller inspects it.
        StartTest.idle();
        return activity;
    }

    /** Runs what is due on the main thread until an activity is started; returns its intent. */
    static Intent nextStarted(Activity from) throws InterruptedException {
        // Up to 20 rounds, each advancing the main looper by 2 simulated seconds and then sleeping
        // 50 ms so background threads can post. That is 40 simulated seconds and about 1 real
        // second before giving up.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Robolectric removes the intent from the queue as it returns it, so a later call sees
            // only screens started after this one.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
    }

    /** Hands a finished screen's result to the screen that started it. */
    static void returnResult(Activity finished, Activity caller) {
        // The screen must have called finish itself; otherwise there is no result to deliver.
        assertTrue(finished.getClass().getSimpleName() + " finished", finished.isFinishing());
        // The finished screen's own intent identifies which startActivityForResult request of the
        // caller the result answers.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        StartTest.idle();
    }

    /** Types the answer into the text input dialog and confirms it. */
    static void answerInput(Activity activity, String text) {
        // The dialog fragment is looked up by its tag "TextInputDialog", so the link must already
        // have opened it.
        Dialog dialog = StartScreensTest.dialog(activity, "TextInputDialog").getDialog();
        ((EditText) dialog.findViewById(R.id.dialog_custom_et_text_input)).setText(text);
        dialog.findViewById(R.id.dialog_custom_footer_btn_confirm).performClick();
        StartTest.idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click so toasts, dialogs and started screens from that click exist before
     * the test asserts on them.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        StartTest.idle();
    }

    private static void fillJoin(JoinActivity join, String email, String password, String confirm) {
        type(join, R.id.edittext_join_input_email, email);
        type(join, R.id.edittext_join_input_password, password);
        type(join, R.id.edittext_join_input_password_confirm, confirm);
        // performClick toggles the box, so it is clicked only when unchecked. After this call the
        // box is always checked, whatever state it was in.
        if (!((android.widget.CheckBox) join.findViewById(R.id.act_join_cb_terms_agreement)).isChecked()) {
            join.findViewById(R.id.act_join_cb_terms_agreement).performClick();
        }
    }

    /** The user record for the signed-in account, written as the join screens write it. */
    static void writeRecord(String penName) {
        // The record is keyed by the signed-in uid and carries the device language and timezone.
        // The empty callback ignores the outcome, and idling lets the write finish before
        // returning.
        DiaryUserVo user = new DiaryUserVo();
        user.setKey(FirebaseAuth.getInstance().getCurrentUser().getUid());
        user.setLangCode(FBCommon.Langcode.getDeviceLangCode());
        user.setTimezoneId(FBCommon.getDeviceTimezoneId());
        user.setPenName(penName);
        DBUtils.getUserHelper().createUser(user, new OnCompletionCallback() {
            @Override
            public void onTaskSuccess(DatabaseReference ref) {
            }
        });
        StartTest.idle();
    }

    /** A user just joined: signed in, with the record JoinActivity writes set as the current user. */
    private static void welcomeUser(String email) {
        // The record returned by signUp becomes the current user, and the purposes board 1 lists
        // are seeded.
        FBCommon.setCurrentTLDUser(StartTest.signUp(email, "secret12", "Welcome"));
        seedPurposes();
    }

    /** The server's purposes of use, in the device language. */
    private static void seedPurposes() {
        // Four purposes with seq 1 to 4 in title order, written under the supported device
        // language code. Document ids purpose-0 to purpose-3 are fixed, and Firestore set replaces
        // a document with the same id, so seeding twice does not duplicate them.
        String[] titles = {"Daily record", "Study", "Travel", "Work"};
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> purpose = new HashMap<>();
            purpose.put("langCode", FBCommon.Langcode.getSupportedDeviceLangCode());
            purpose.put("seq", i + 1);
            purpose.put("title", titles[i]);
            FirebaseFirestore.getInstance().collection("purposeOfUse").document("purpose-" + i).set(purpose);
        }
        StartTest.idle();
    }

    private static View purpose(AppstartWelcomeBoard1Activity board, String title) {
        ViewGroup items = board.findViewById(R.id.act_welcomeboard_1_rl_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Only direct children of the items group are searched, each for its own title view. A
            // child with no title view is skipped.
            TextView tv = items.getChildAt(i).findViewById(R.id.item_purpose_tv_title);
            // contentEquals compares the text's characters, so a styled CharSequence still matches
            // a plain title.
            if (tv != null && title.contentEquals(tv.getText())) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no purpose " + title);
    }

    /**
     * Board 1 numbers its purpose views on from the list's id, so they can share ids with the views declared after
     * the list; the button is the last view of its id in the tree.
     */
    private static View button(AppstartWelcomeBoard1Activity board, int id) {
        List<View> found = new ArrayList<>();
        // Walks the whole window so views outside the board's content are also counted.
        collect(board.getWindow().getDecorView(), id, found);
        // The last match in tree order is the button. If no view has the id, get(-1) throws.
        return found.get(found.size() - 1);
    }

    private static void collect(View view, int id, List<View> found) {
        // Depth-first pre-order: a parent is added before its children, and earlier siblings
        // before later ones.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Birth date from the date picker, gender from its list, place from the location picker's search. */
    private static void fillProfile(AppstartWelcomeBoard3Activity board3) throws Exception {
        // The birthday field opens a DatePickerDialog, taken as the latest dialog shown.
        click(board3, R.id.act_welcomeboard_3_et_birthday);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MAY is zero-based month 4, so this picks 1990-05-17, which the boards store as
        // "19900517".
        datePicker.updateDate(1990, Calendar.MAY, 17);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(board3, R.id.act_welcomeboard_3_et_gender);
        ListView genders = StartScreensTest.dialog(board3, "SelectDialogSimple").getDialog().findViewById(R.id.dialog_select_listview);
        // Clicks the first entry, with a freshly made row view standing in for the clicked view.
        genders.performItemClick(genders.getAdapter().getView(0, null, genders), 0, 0);
        StartTest.idle();

        // The location screen is opened over board 3 and later returns its pick through
        // returnResult.
        AppstartUserLocationActivity places = open(board3, R.id.act_welcomeboard_3_et_location, AppstartUserLocationActivity.class);
        Address address = new Address(Locale.KOREA);
        address.setAddressLine(0, "Jongno-gu, Seoul");
        address.setLatitude(37.57);
        address.setLongitude(126.98);
        // Set before the search so the geocoder answers "Jongno" with exactly this one place.
        PlaceGeocoder.places = Arrays.asList(address);
        type(places, R.id.act_user_location_et_place_name, "Jongno");
        click(places, R.id.act_user_location_btn_search);
        RecyclerView list = places.findViewById(R.id.act_user_location_rv_recyclerview);
        // The search result reaches the list asynchronously, so this waits until exactly one row
        // is present.
        BookTest.await(() -> list.getAdapter().getItemCount() == 1);
        // The lookup waits on the network, so it runs off the screen's thread.
        assertFalse(PlaceGeocoder.onMainThread);
        // Lets the main looper run work posted after the list was filled, so the row's view holder
        // exists when it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        click(places, R.id.act_user_location_btn_done);
        // Board 3 receives the picked place as the location screen's result.
        returnResult(places, board3);
    }

}
