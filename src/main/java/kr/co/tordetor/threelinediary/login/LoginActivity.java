/*
 * Signs a user in with Google, Facebook or email, then routes them to a restart of the app or to a
 * join screen. Google and Facebook produce an `AuthCredential` that goes through
 * `signInWithCredential`. On success the token is stored and `RESULT_OK` is set. Navigation is not
 * driven by that success path but by `authStateListener`: once Firebase reports a signed-in user,
 * it looks up the diary profile and either restarts the app or opens `JoinOAuthActivity`. Email
 * flows and the join screen report back through `onActivityResult`. The listener must be created
 * in `onCreate` before `onStart` registers it.
 */
package kr.co.tordetor.threelinediary.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.GoogleAuthProvider;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

public class LoginActivity extends BaseCompatActivity {

    /**
     * Compared with `FirebaseAuthUserCollisionException.getErrorCode()` in the failure listener.
     * Only this code shows the duplicate-email toast; any other collision is only logged.
     */
    private static final String FIREBASE_ERROR_MESSAGE_DUPLICATED = "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL";

    /**
     * Both permissions are set on the hidden Facebook `LoginButton` in `initLayout`, so every
     * Facebook login asks for email and public profile.
     */
    private static final String FACEBOOK_PERMISSION_EMAIL = "email";
    private static final String FACEBOOK_PERMISSION_PUBLIC_PROFILE = "public_profile";

    /**
     * Request codes that `onActivityResult` switches on. The email join and email login codes
     * share one branch that falls through into the OAuth join branch.
     */
    private static final int REQUEST_LOGIN_WITH_GOOGLE = 1001;
    private static final int REQUEST_LOGIN_WITH_FACEBOOK = 1002;
    private static final int REQUEST_LOGIN_WITH_TWITTER = 1003;
    private static final int REQUEST_LOGIN_WITH_EMAIL = 1004;
    private static final int REQUEST_JOIN_WITH_OAUTH = 2000;
    private static final int REQUEST_JOIN_WITH_EMAIL = 2004;

    /**
     * Hidden SDK button that the visible Facebook button clicks on the user's behalf. Its result
     * arrives through `callbackManager` and the callback registered in `setListener`.
     */
    private LoginButton facebookLoginButton;
    private Button btnStartWithGoogle;
    private Button btnStartWithFacebook;
    private Button btnStartWithApple;
    private Button btnStartWithEmail;
    private TextView btnLogin;

    private FirebaseAuth firebaseAuth;
    private CallbackManager callbackManager;
    /**
     * Created in `setListener`, added in `onStart` and removed in `onStop`, so sign-in changes are
     * only acted on while this screen is started.
     */
    private FirebaseAuth.AuthStateListener authStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        firebaseAuth = FBCommon.getAuthInstance();

        // Must run here because it creates `authStateListener` and `callbackManager`. `onStart`
        // registers the listener without a null check, and `onActivityResult` dereferences the
        // manager.
        initLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering also reports the current state. A user who is already signed in therefore
        // triggers the profile lookup as soon as the screen starts.
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    /**
     * Layout 및 기본 설정
     */
    private void initLayout() {
        TextView tv_title = findViewById(R.id.activity_login_tv_title);
        TextView tv_sub_title = findViewById(R.id.activity_login_tv_sub_title);

        facebookLoginButton = findViewById(R.id.activity_login_button_with_facebook_hidden);
        facebookLoginButton.setPermissions(FACEBOOK_PERMISSION_EMAIL, FACEBOOK_PERMISSION_PUBLIC_PROFILE);

        btnStartWithGoogle = findViewById(R.id.activity_login_button_with_google);
        btnStartWithFacebook = findViewById(R.id.activity_login_button_with_facebook);
        btnStartWithApple = findViewById(R.id.activity_login_button_with_apple);
        btnStartWithEmail = findViewById(R.id.activity_login_button_with_email);
        btnLogin = findViewById(R.id.activity_login_button_login);

        setDiaryFont(tv_title, tv_sub_title);
        setSystemFont(findViewById(R.id.activity_login_layout_buttons));

        setListener();
    }

    private void setListener() {
        btnStartWithGoogle.setOnClickListener(v -> {
            // The progress shown here is hidden either by the failure branches in
            // `onActivityResult` or later by the sign-in listeners and `authStateListener`.
            showProgress(getString(R.string.login_progress_login));

            Intent googleSignInIntent = getGoogleSignInClient().getSignInIntent();
            startActivityForResult(googleSignInIntent, REQUEST_LOGIN_WITH_GOOGLE);
        });

        // Forwarding the click lets the Facebook SDK run its own login flow while the screen shows
        // its own styled button.
        btnStartWithFacebook.setOnClickListener(v -> facebookLoginButton.performClick());

        btnStartWithApple.setOnClickListener(v -> showToastCenter("TODO FIXME 1203"));

        btnStartWithEmail.setOnClickListener(v -> callActivityForResult(JoinActivity.class, REQUEST_JOIN_WITH_EMAIL));

        btnLogin.setOnClickListener(v -> callActivityForResult(EmailLoginActivity.class, REQUEST_LOGIN_WITH_EMAIL));


        /* Facebook Callback */
        callbackManager = CallbackManager.Factory.create();

        // The result only reaches this callback because `onActivityResult` passes it to
        // `callbackManager` first.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Progress for Facebook starts here rather than on the button click, so a
                // cancelled or failed SDK flow only needs to hide it.
                if (loginResult != null) {
                    showProgress(getString(R.string.login_progress_login));
                    handleFacebookAccessToken(loginResult.getAccessToken());
                } else {
                    showToastCenter("Facebook login error.");
                }
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onError(FacebookException error) {
                TLog.d("FacebookCallback.onError", error);
                hideProgress();
                if (error != null) {
                    showToastCenter(error.getLocalizedMessage());
                } else {
                    showToastCenter("Facebook login error.");
                }
            }
        });


        /* AuthStateChangeListener */
        authStateListener = firebaseAuth -> {
            // No user, for example before any sign-in or after logout, only clears progress. A
            // signed-in user triggers the diary profile lookup below.
            if (firebaseAuth.getCurrentUser() == null) {
                hideProgress();
            } else {
                // A profile found means an existing user, so the app restarts. Any exception is
                // treated as a new or withdrawn user and opens `JoinOAuthActivity`, whose result
                // is handled under `REQUEST_JOIN_WITH_OAUTH`.
                DBUtils.getUserHelper().getCurrentUserInfo(new SingleItemCallback<DiaryUserVo>() {
                    @Override
                    public void getItem(DiaryUserVo item) {
                        hideProgress();
                        /**
                         * 기존 유저
                         * - 앱 다시 시작
                         */
                        doRestartApp();
                    }

                    @Override
                    public void onException(Exception e) {
                        super.onException(e);
                        /**
                         * 신규 유저 / 탈퇴한 유저
                         * - 가입 화면
                         */
                        hideProgress();

                        callActivityForResult(JoinOAuthActivity.class, REQUEST_JOIN_WITH_OAUTH);
                    }
                });
            }
        };
    }

    //  **********************************************************************************************
    //  Facebook 작업
    //  **********************************************************************************************

    /**
     * Facebook 정보로 Firebase 인증 토큰 처리
     *
     * @param authToken Facebook Access Token
     */
    private void handleFacebookAccessToken(AccessToken authToken) {
        // The Facebook access token string is both turned into the Firebase credential and passed
        // on as the token to store after a successful sign-in.
        AuthCredential credential = FacebookAuthProvider.getCredential(authToken.getToken());

        signInWithCredential(credential, authToken.getToken());
    }

    //  **********************************************************************************************
    //  Google 작업
    //  **********************************************************************************************

    /**
     * @param account Google 로그인 계정
     * @see LoginActivity#onActivityResult(int, int, Intent)
     */
    private void handleGoogleSignInAccount(GoogleSignInAccount account) {
        String idToken = account.getIdToken();

        // Only the Google ID token is used; the access-token argument is `null`. The same ID token
        // is what gets stored on success.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        signInWithCredential(credential, idToken);
    }

    //  **********************************************************************************************
    //  공통 코드
    //  **********************************************************************************************

    /**
     * Firebase Auth: 중복 이메일은 signInWithCredential task 에서 처리.
     *
     * @param credential Firebase Auth Credential
     * @param token      저장할 토큰
     */
    private void signInWithCredential(AuthCredential credential, final String token) {
        // On success, preferences are updated and `RESULT_OK` is set, but the activity is not
        // finished here. Moving on is left to `authStateListener`, which fires when the signed-in
        // user appears.
        firebaseAuth.signInWithCredential(credential)
                .addOnSuccessListener(authResult -> {
                    // Clears every entry in the "last_login_email" preferences file, then saves
                    // the provider token under key "token" in the "token" file.
                    getSharedPreferences("last_login_email", MODE_PRIVATE).edit().clear().apply();
                    getSharedPreferences("token", MODE_PRIVATE).edit().putString("token", token).apply();
                    hideProgress();

                    FBAnalytics.logSignUp(LoginActivity.this);

                    setResult(RESULT_OK);
                })
                .addOnFailureListener(e -> {
                    TLog.e("LoginActivity", e);

                    // Only the different-credential collision code gets a user-facing toast. Every
                    // failure, including this one, is logged, clears the stored token and hides
                    // progress.
                    if (e instanceof FirebaseAuthUserCollisionException) {
                        if (FIREBASE_ERROR_MESSAGE_DUPLICATED.equals(((FirebaseAuthUserCollisionException) e).getErrorCode())) {
                            showToastBottom(R.string.login_fail_overlap_email);
                        }
                    }

                    // Clearing on every failure keeps no token from an earlier sign-in in the
                    // "token" file.
                    getSharedPreferences("token", MODE_PRIVATE).edit().clear().apply();
                    hideProgress();
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook SDK consumes its own results first. When it handles one, the registered
        // `FacebookCallback` does the work and nothing below runs.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        switch (requestCode) {
            case REQUEST_LOGIN_WITH_GOOGLE: {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                TLog.d("Google Login resultCode  >> " + resultCode);
                TLog.d("Google Login task >> " + task.isSuccessful());

                /* Google Play Service 오류 처리 */
                try {
                    // Throws `ApiException` when the Google sign-in failed with one. The catch
                    // below shows its status code as text.
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    // For a null account, the message is chosen in order: the `ApiException`
                    // status string, another exception's message, or the network error dialog when
                    // there is no exception at all.
                    if (account != null) {
                        handleGoogleSignInAccount(account);
                    } else {
                        hideProgress();
                        Exception ex = task.getException();
                        TLog.d("Google Login Failed. >> result", ex);

                        if (ex instanceof ApiException) {
                            showMessageAlertDialog(GoogleSignInStatusCodes.getStatusCodeString(((ApiException) ex).getStatusCode()));
                        } else if (ex != null) {
                            showMessageAlertDialog("Google Login Failed. " + ex.getLocalizedMessage());
                        } else {
                            showNetworkErrorAlertDialog();
                        }
                    }
                } catch (ApiException ex) {
                    hideProgress();
                    TLog.e("Google Login Failed. >> ApiException", ex);
                    showMessageAlertDialog(GoogleSignInStatusCodes.getStatusCodeString(ex.getStatusCode()));
                }

                break;
            }
            // A cancelled email join or login breaks out and leaves the user here. Any other
            // result falls through to the OAuth case. For example, `JoinActivity` returning
            // `RESULT_OK` restarts the app, while any other non-cancel code logs out.
            case REQUEST_JOIN_WITH_EMAIL:
            case REQUEST_LOGIN_WITH_EMAIL: {
                // 이전 화면으로 돌아간 경우.
                if (resultCode == RESULT_CANCELED) {
                    break;
                }
            }
            case REQUEST_JOIN_WITH_OAUTH: {
                // 가입 성공
                if (RESULT_OK == resultCode) {
                    doRestartApp();
                } else {
                    doLogout();
                }
                break;
            }
            // Request codes not listed above, including the unused Facebook and Twitter codes, go
            // to the base class.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return "login";
    }
}
