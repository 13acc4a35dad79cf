/*
 * Drives LoginActivity's Google and Facebook buttons under Robolectric, answers each provider's
 * sign-in screen with a hand-built result through receiveResult, and then checks where the app
 * goes next. A new account lands on JoinOAuthActivity, and that form is also exercised directly
 * for its checks on the address, the agreement and the provider token kept in the "token"
 * preferences. A known account goes back through IntroActivity into main. The navigation helpers
 * come from AccountTest and StartTest, and each test relies on them idling the main looper so that
 * Firebase work finishes before the asserts.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.login.JoinOAuthActivity;
import kr.co.tordetor.threelinediary.login.LoginActivity;

import static kr.co.tordetor.threelinediary.AccountTest.click;
import static kr.co.tordetor.threelinediary.AccountTest.loginScreen;
import static kr.co.tordetor.threelinediary.AccountTest.nextStarted;
import static kr.co.tordetor.threelinediary.StartTest.read;
import static kr.co.tordetor.threelinediary.AccountTest.start;
import static kr.co.tordetor.threelinediary.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in with Google and Facebook from the login screen, and the join that follows for a new account. */
@RunWith(RobolectricTestRunner.class)
public class AccountOAuthTest {

    @Test
    public void googleSignInOfANewAccountOpensJoinAfterOAuth() throws Exception {
        ActivityController<LoginActivity> login = loginScreen();
        login.get().findViewById(R.id.activity_login_button_with_google).performClick();
        // This is the intent sent to Google's sign-in screen, and handing it back to receiveResult
        // lets the shadow match the result to that request.
        Intent signIn = nextStarted(login.get());

        shadowOf(login.get()).receiveResult(signIn, Activity.RESULT_OK, googleResult("google-token-1"));
        assertEquals(JoinOAuthActivity.class.getName(), nextStarted(login.get()).getComponent().getClassName());
        // For a new account, the provider is recorded as Google and the ID token is kept under
        // "token" so the join screen can use it later.
        assertEquals(GoogleAuthProvider.PROVIDER_ID, FBCommon.getFBUserProvider());
        assertEquals("google-token-1", login.get().getSharedPreferences("token", 0).getString("token", null));
    }

    @Test
    public void googleSignInOfAKnownAccountRestartsIntoMain() throws Exception {
        // Signing in and writing a record beforehand means this Google account already has a user
        // record when the login screen handles its result.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token-2", null));
        StartTest.idle();
        AccountTest.writeRecord("Googler");
        ActivityController<LoginActivity> login = loginScreen();
        login.get().findViewById(R.id.activity_login_button_with_google).performClick();

        shadowOf(login.get()).receiveResult(nextStarted(login.get()), Activity.RESULT_OK, googleResult("google-token-2"));
        assertEquals(IntroActivity.class.getName(), nextStarted(login.get()).getComponent().getClassName());
        // Once signed in with a record, the next launch opens main rather than the login screen.
        assertEquals(MainActivity.class, AppStart.launch().getClass());
    }

    @Test
    public void cancelledGoogleSignInShowsWhyAndSignsNobodyIn() throws Exception {
        ActivityController<LoginActivity> login = loginScreen();
        login.get().findViewById(R.id.activity_login_button_with_google).performClick();

        // A cancelled result carries only a status and no account, and the alert shows that status
        // code's string while nobody gets signed in.
        Intent cancelled = new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        shadowOf(login.get()).receiveResult(nextStarted(login.get()), Activity.RESULT_CANCELED, cancelled);
        DialogFragment alert = StartScreensTest.dialog(login.get(), "MessageAlertDialog");
        assertEquals(GoogleSignInStatusCodes.getStatusCodeString(GoogleSignInStatusCodes.SIGN_IN_CANCELLED),
                ((TextView) alert.getDialog().findViewById(R.id.dialog_custom_tv_message)).getText().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void facebookSignInThenJoinAfterOAuthSetsTheEnteredAddressAndWritesTheRecord() throws Exception {
        ActivityController<LoginActivity> login = loginScreen();
        // The SDK's background work only fetches its own settings from Facebook's servers: not run here.
        FacebookSdk.setExecutor(command -> { });
        login.get().findViewById(R.id.activity_login_button_with_facebook).performClick();
        // This is the Facebook login screen's intent, and its request is read back so the token
        // names the same application id and permissions that the SDK asked for.
        Intent facebook = nextStarted(login.get());
        LoginClient.Request request = facebook.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // Already expired, so the SDK asks the network for no profile.
        AccessToken token = new AccessToken("facebook-token-1", request.getApplicationId(), "fb-user-1", request.getPermissions(),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(1000L), new Date(1000L), null);
        // Builds a token result from that request, shaped as the SDK's own login screen would
        // return it.
        shadowOf(login.get()).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, token)));

        // The join screen opens with the address field editable and its warning shown, so the user
        // has to type an address.
        JoinOAuthActivity join = start(nextStarted(login.get()), JoinOAuthActivity.class);
        assertTrue(join.findViewById(R.id.activity_join_oauth_et_email).isEnabled());
        assertEquals(View.VISIBLE, join.findViewById(R.id.activity_join_oauth_layout_email_warn).getVisibility());
        type(join, R.id.activity_join_oauth_et_email, "fan@account.example");
        join.findViewById(R.id.act_join_oauth_cb_terms_agreement).performClick();
        click(join, R.id.activity_join_oauth_btn_complete);

        // Completing the join moves on to welcome board 1, and the typed address becomes both the
        // sign-in account's address and the user record's.
        assertEquals(AppstartWelcomeBoard1Activity.class.getName(), nextStarted(join).getComponent().getClassName());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(FacebookAuthProvider.PROVIDER_ID, FBCommon.getFBUserProvider());
        assertEquals("fan@account.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("fan@account.example", read("users/" + uid + "/email"));
    }

    @Test
    public void joinAfterOAuthRefusesBadAddressAndMissingAgreement() throws Exception {
        // An existing account already owns this address, which the last step uses to provoke a
        // collision.
        StartTest.signUp("oauth-taken@account.example", "secret12", "Taken");
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token-3", null));
        StartTest.idle();
        // The join screen is built directly, and the token is stored the way the login screen
        // would store it, so only the form's own checks are exercised.
        JoinOAuthActivity join = Robolectric.buildActivity(JoinOAuthActivity.class).setup().get();
        join.getSharedPreferences("token", 0).edit().putString("token", "google-token-3").commit();

        // The checks come one at a time: a malformed address is refused first, then a good address
        // whose agreement box is still unticked.
        type(join, R.id.activity_join_oauth_et_email, "no-address");
        click(join, R.id.activity_join_oauth_btn_complete);
        assertEquals(join.getString(R.string.join_check_email_patterns), ShadowToast.getTextOfLatestToast());
        type(join, R.id.activity_join_oauth_et_email, "someone@account.example");
        click(join, R.id.activity_join_oauth_btn_complete);
        assertEquals(join.getString(R.string.join_need_provision_agreement), ShadowToast.getTextOfLatestToast());
        // Neither refusal wrote a user record.
        assertNull(read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid()));

        // An address of another account is refused by the sign-in service: no record with it is written.
        type(join, R.id.activity_join_oauth_et_email, "oauth-taken@account.example");
        // Ticking the agreement lets the taken address reach the sign-in service.
        join.findViewById(R.id.act_join_oauth_cb_terms_agreement).performClick();
        click(join, R.id.activity_join_oauth_btn_complete);
        assertNull(FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertNull(read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid()));
    }

    @Test
    public void joinAfterOAuthWithoutAStoredTokenLogsOutWithoutARecord() throws Exception {
        // The user is signed in with Google, but unlike the test above nothing is stored under
        // "token" in the preferences.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token-4", null));
        StartTest.idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        JoinOAuthActivity join = Robolectric.buildActivity(JoinOAuthActivity.class).setup().get();

        type(join, R.id.activity_join_oauth_et_email, "lost@account.example");
        join.findViewById(R.id.act_join_oauth_cb_terms_agreement).performClick();
        click(join, R.id.activity_join_oauth_btn_complete);

        // Without the token, the join signs the user out and returns to Intro without writing
        // anything.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(IntroActivity.class.getName(), nextStarted(join).getComponent().getClassName());
        assertNull(read("users/" + uid));
    }

    /**
     * What Google's sign-in screen hands back for an account whose ID token is the given one. The served library
     * builds such an account only from its stored JSON form (zab), so that is how it is made here.
     */
    private static Intent googleResult(String idToken) throws Exception {
        // Only the token id, identifier and expiry are given, and the intent carries the account
        // together with a success status under the extras keys the sign-in result is read from.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"tokenId\":\"" + idToken + "\",\"expirationTime\":\"4102444800\","
                + "\"obfuscatedIdentifier\":\"g-" + idToken + "\",\"grantedScopes\":[]}");
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }
}
