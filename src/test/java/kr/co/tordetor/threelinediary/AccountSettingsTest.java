/*
 * Signs an email account up through StartTest, walks from main through settings to the account
 * menu, and checks each menu action against the Firebase auth state and the user record read back
 * with StartTest.read. It covers account information and address verification, email and password
 * changes with their refusals, hiding the password change from a Google-only account, logout, and
 * withdrawal, including its refusal for the sole writer of a shared diary. Dialogs are found by
 * fragment tag through StartScreensTest.dialog and answered with AccountTest.answerInput.
 * canSignIn proves which password works by attempting a fresh sign-in.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.login.LoginActivity;
import kr.co.tordetor.threelinediary.setting.AccountInformationActivity;
import kr.co.tordetor.threelinediary.setting.AccountWithdrawActivity;
import kr.co.tordetor.threelinediary.setting.EditPasswordActivity;
import kr.co.tordetor.threelinediary.setting.ManageAccountActivity;
import kr.co.tordetor.threelinediary.setting.SettingActivity;

import static kr.co.tordetor.threelinediary.AccountTest.answerInput;
import static kr.co.tordetor.threelinediary.AccountTest.click;
import static kr.co.tordetor.threelinediary.AccountTest.nextStarted;
import static kr.co.tordetor.threelinediary.AccountTest.open;
import static kr.co.tordetor.threelinediary.StartTest.read;
import static kr.co.tordetor.threelinediary.AccountTest.text;
import static kr.co.tordetor.threelinediary.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Test
    public void accountInformationShowsTheJoinAndVerifiesTheAddress() throws Exception {
        StartTest.signUp("info@account.example", "secret12", "Info");
        // The account that signUp just made is the signed-in one the menu acts on.
        AccountInformationActivity info = open(manageAccount(), R.id.manage_account_tv_btn_acc_info, AccountInformationActivity.class);

        // An account freshly joined by email shows its address and the email provider, and its
        // status asks the user to check their mail.
        assertEquals(info.getString(R.string.account_information_reg_email, "info@account.example"), text(info, R.id.account_inform_reg_email));
        assertEquals(info.getString(R.string.account_information_join_provider, info.getString(R.string.reg_type_email)),
                text(info, R.id.account_inform_join_provider));
        assertEquals(info.getString(R.string.verifying_email_status_check_yours), text(info, R.id.account_inform_tv_verifying_email_status));

        // Requesting verification here leaves the account verified at once, after which the status
        // reads verified and the button is disabled.
        click(info, R.id.account_inform_btn_verifying_email);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
        assertEquals(info.getString(R.string.verifying_email_status_verified), text(info, R.id.account_inform_tv_verifying_email_status));
        assertFalse(info.findViewById(R.id.account_inform_btn_verifying_email).isEnabled());
    }

    @Test
    public void emailChangeAfterThePasswordUpdatesAccountAndRecordThenOffersLogout() throws Exception {
        DiaryUserVo user = StartTest.signUp("old-address@account.example", "secret12", "Mover");
        AccountInformationActivity info = open(manageAccount(), R.id.manage_account_tv_btn_acc_info, AccountInformationActivity.class);

        click(info, R.id.account_inform_btn_change_email);
        // The first input dialog asks for the current password, and only after reauthentication
        // does a second dialog open, filled in with the current address.
        answerInput(info, "secret12");
        assertEquals("old-address@account.example", ((EditText) StartScreensTest.dialog(info, "TextInputDialog").getDialog()
                .findViewById(R.id.dialog_custom_et_text_input)).getText().toString());
        answerInput(info, "new-address@account.example");

        // The new address lands in three places: the sign-in account, the user record and the
        // remembered last login address.
        assertEquals("new-address@account.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("new-address@account.example", read("users/" + user.getKey() + "/email"));
        assertEquals("new-address@account.example", info.getSharedPreferences("last_login_email", 0).getString("last_login_email", null));
        // Confirming the closing alert signs the user out and goes back to Intro.
        StartScreensTest.dialog(info, "MessageAlertDialog").getDialog().findViewById(R.id.dialog_custom_footer_btn_confirm).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(IntroActivity.class.getName(), nextStarted(info).getComponent().getClassName());
    }

    @Test
    public void emailChangeRefusesAWrongPasswordAndATakenAddress() throws Exception {
        // Another account takes the address that is tried later, and signing up the second account
        // leaves that second one signed in.
        StartTest.signUp("occupied@account.example", "secret12", "Occupant");
        DiaryUserVo user = StartTest.signUp("stayer@account.example", "secret12", "Stayer");
        AccountInformationActivity info = open(manageAccount(), R.id.manage_account_tv_btn_acc_info, AccountInformationActivity.class);

        click(info, R.id.account_inform_btn_change_email);
        // A wrong password stops at the reauthentication toast, and no address dialog follows.
        answerInput(info, "not-my-password");
        assertEquals(info.getString(R.string.edit_password_message_error_fail_to_reauth), ShadowToast.getTextOfLatestToast());

        click(info, R.id.account_inform_btn_change_email);
        answerInput(info, "secret12");
        answerInput(info, "occupied@account.example");
        // A taken address brings up the collision message and changes neither the account nor the
        // record.
        DialogFragment refusal = StartScreensTest.dialog(info, "MessageDialog");
        assertEquals(info.getString(R.string.error_dialog_message_fail_to_update_email_user_collision),
                ((TextView) refusal.getDialog().findViewById(R.id.dialog_custom_tv_message)).getText().toString());
        assertEquals("stayer@account.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("stayer@account.example", read("users/" + user.getKey() + "/email"));
    }

    @Test
    public void passwordChangeMakesTheNewPasswordTheOneThatSignsIn() throws Exception {
        StartTest.signUp("rotate@account.example", "secret12", "Rotator");
        EditPasswordActivity edit = open(manageAccount(), R.id.manage_account_tv_btn_change_password, EditPasswordActivity.class);

        // The current password, the new one and its confirmation are all valid here.
        fillPasswords(edit, "secret12", "fresh-pass9", "fresh-pass9");
        click(edit, R.id.button_edit_password_complete);

        // A successful change closes the screen, and afterwards only the new password signs in.
        assertTrue(edit.isFinishing());
        assertFalse(canSignIn("rotate@account.example", "secret12"));
        assertTrue(canSignIn("rotate@account.example", "fresh-pass9"));
    }

    @Test
    public void passwordChangeRefusesWrongCurrentPasswordWeakPasswordAndMismatch() throws Exception {
        StartTest.signUp("stubborn@account.example", "secret12", "Stubborn");
        EditPasswordActivity edit = open(manageAccount(), R.id.manage_account_tv_btn_change_password, EditPasswordActivity.class);

        // Each try differs in one field: first a wrong current password, then a new password too
        // short for the pattern, then a confirmation that does not match.
        fillPasswords(edit, "wrong-one1", "fresh-pass9", "fresh-pass9");
        click(edit, R.id.button_edit_password_complete);
        assertEquals(edit.getString(R.string.edit_password_message_error_fail_to_reauth), ShadowToast.getTextOfLatestToast());
        // The refused current password is cleared from its field.
        assertEquals("", text(edit, R.id.edittext_edit_password_current_password));

        fillPasswords(edit, "secret12", "short", "short");
        click(edit, R.id.button_edit_password_complete);
        assertEquals(edit.getString(R.string.join_not_match_password_pattern), ShadowToast.getTextOfLatestToast());

        fillPasswords(edit, "secret12", "fresh-pass9", "fresh-pass8");
        click(edit, R.id.button_edit_password_complete);
        assertEquals(edit.getString(R.string.edit_password_toast_not_equal_edit_password), ShadowToast.getTextOfLatestToast());

        // After all three refusals, the screen stays open and the old password still works.
        assertFalse(edit.isFinishing());
        assertTrue(canSignIn("stubborn@account.example", "secret12"));
    }

    @Test
    public void passwordChangeIsOfferedOnlyToAccountsWithAPassword() throws Exception {
        // This builds a Google-only account signed in by credential with its own record, and
        // clears FBCommon's current user before the launch, as loginScreen also does.
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token-settings", null));
        StartTest.idle();
        AccountTest.writeRecord("GoogleOnly");
        FBCommon.clearCurrentTLDUser();
        ManageAccountActivity manage = manageAccount();

        // The password entry is hidden, and clicking it starts nothing.
        assertNotEquals(View.VISIBLE, manage.findViewById(R.id.manage_account_tv_btn_change_password).getVisibility());
        click(manage, R.id.manage_account_tv_btn_change_password);
        assertNull(shadowOf(manage).getNextStartedActivity());
    }

    @Test
    public void logoutAfterConfirmationSignsOutAndReturnsToLogin() throws Exception {
        StartTest.signUp("leaving@account.example", "secret12", "Leaving");
        ManageAccountActivity manage = manageAccount();

        click(manage, R.id.manage_account_tv_btn_logout);
        // Logout only takes effect after the confirm button of its dialog is pressed.
        StartScreensTest.dialog(manage, "MessageDialog").getDialog().findViewById(R.id.dialog_custom_footer_btn_confirm).performClick();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(IntroActivity.class.getName(), nextStarted(manage).getComponent().getClassName());
        // With nobody signed in, the next launch lands on the login screen.
        assertEquals(LoginActivity.class, AppStart.launch().getClass());
    }

    @Test
    public void withdrawalDeletesTheAccountAndMarksTheRecordDeleted() throws Exception {
        DiaryUserVo user = StartTest.signUp("goodbye@account.example", "secret12", "Goodbye");
        AccountWithdrawActivity withdraw = open(manageAccount(), R.id.manage_account_tv_btn_withdraw, AccountWithdrawActivity.class);

        // Withdrawal also asks for confirmation before it runs.
        click(withdraw, R.id.act_account_withdraw_btn_delete);
        StartScreensTest.dialog(withdraw, "MessageDialog").getDialog().findViewById(R.id.dialog_custom_footer_btn_confirm).performClick();

        assertEquals(IntroActivity.class.getName(), nextStarted(withdraw).getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The record is kept but flagged as deleted, while the sign-in account itself is gone.
        assertEquals(Boolean.TRUE, read("users/" + user.getKey() + "/deleted"));
        assertFalse(canSignIn("goodbye@account.example", "secret12"));
    }

    @Test
    public void withdrawalIsRefusedToTheOnlyWriterOfTheirSharedDiary() throws Exception {
        DiaryUserVo user = StartTest.signUp("keeper@account.example", "secret12", "Keeper");
        // Creates a shared diary whose writer is this user, through the app's own diary helper,
        // and idles so the write finishes.
        DiarySharedVo shared = new DiarySharedVo();
        shared.setKey(DBUtils.getDiaryHelper().generateNewDiaryId());
        shared.setWriter(user.getKey());
        shared.setTitle("Circle of one");
        shared.setLangCode(FBCommon.Langcode.getSupportedDeviceLangCode());
        DBUtils.getDiaryHelper().createDiary(user, shared);
        StartTest.idle();
        AccountWithdrawActivity withdraw = open(manageAccount(), R.id.manage_account_tv_btn_withdraw, AccountWithdrawActivity.class);

        click(withdraw, R.id.act_account_withdraw_btn_delete);

        // The refusal appears as an alert and the confirmation dialog never opens, so the record
        // stays unflagged and the account still signs in.
        DialogFragment alert = StartScreensTest.dialog(withdraw, "MessageAlertDialog");
        assertEquals(withdraw.getString(R.string.alert_message_has_shared_diary),
                ((TextView) alert.getDialog().findViewById(R.id.dialog_custom_tv_message)).getText().toString());
        assertNull(withdraw.getSupportFragmentManager().findFragmentByTag("MessageDialog"));
        assertNull(read("users/" + user.getKey() + "/deleted"));
        assertTrue(canSignIn("keeper@account.example", "secret12"));
    }

    /** The account menu as the signed-in user reaches it: main, my tab, settings, manage account. */
    private static ManageAccountActivity manageAccount() throws Exception {
        // Launching with a signed-in user who has a record must land on main, where the my-diaries
        // tab holds the settings button.
        Activity main = AppStart.launch();
        assertEquals(MainActivity.class, main.getClass());
        click(main, R.id.act_main_tab_btn_my_diaries);
        SettingActivity setting = open(main, R.id.fragment_my_btn_setting, SettingActivity.class);
        return open(setting, R.id.act_setting_tv_manage_account, ManageAccountActivity.class);
    }

    private static void fillPasswords(EditPasswordActivity edit, String current, String password, String confirm) {
        type(edit, R.id.edittext_edit_password_current_password, current);
        type(edit, R.id.edittext_edit_password_edit_password, password);
        type(edit, R.id.edittext_edit_password_edit_password_confirm, confirm);
    }

    /**
     * Signs out first so the answer reflects only this attempt, and on success the account stays
     * signed in for whatever follows in the test.
     */
    private static boolean canSignIn(String email, String password) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        // The sign-in runs as a task, and idling lets it finish before the current user is read.
        auth.signInWithEmailAndPassword(email, password);
        StartTest.idle();
        return auth.getCurrentUser() != null;
    }
}
