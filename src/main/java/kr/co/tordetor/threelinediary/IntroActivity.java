/*
 * Splash screen that sets up app-wide services and then, for a signed-in Firebase user whose
 * metadata is present, runs a chain of asynchronous steps: server time, app version check, user
 * migration, user info load, cache and billing warm-up, loading each owned diary, and finally
 * MainActivity. Otherwise it signs out of Firebase and Facebook and opens the login path after one
 * second. Each step builds a NextChainCallback or NextChainDataCallback whose goNext starts the
 * next step and whose stop picks that step's failure route. A step is only reached from the
 * previous step's callback, and tvBottomInformation shows which step is running.
 */
package kr.co.tordetor.threelinediary;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;

import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBilling;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBATracker;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.firebase.functions.FunctionHelper;
import kr.co.tordetor.threelinediary.common.firebase.functions.vo.MigrationUserResult;
import kr.co.tordetor.threelinediary.common.objectbox.ObjectBox;
import kr.co.tordetor.threelinediary.common.utils.BadgeUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.cachedlist.BannerReferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.cachedlist.PopularDiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.cachedlist.RecommendedDiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.pref.AppVersionInfoVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.OwnDiaryItem;
import kr.co.tordetor.threelinediary.login.LoginActivity;

public class IntroActivity extends BaseCompatActivity
{

	public static final String EXTRA_KEY_IS_FROM_ALARM = "alarm";

	/**
	 * Shows the version, plus system and server timestamps once the server time arrives.
	 */
	private TextView tvTopInformation;
	/**
	 * Progress text that each chain step replaces with its own message.
	 */
	private TextView tvBottomInformation;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		tvTopInformation = findViewById(R.id.intro_top_text);
		tvBottomInformation = findViewById(R.id.intro_bottom_text);
		setSystemFont(tvBottomInformation);

		// Stored in a shared static before any Firebase or database work begins.
		FBCommon.DEVICE_UNIQUE_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		TLog.init();

		// Initialize ObjectBox.
		ObjectBox.init(this);

		MobileAds.initialize(this);
		MobileAds.setAppVolume(0.5f);

		// Load preferences.
		PreferenceUtils.APP_SETTINGS.initInstance(this);
		PreferenceUtils.LABORATORY.initInstance(this);
		PreferenceUtils.STICKER_HISTORY.initInstance(this);

		// Runs after the three preference instances above have been initialized.
		PreferenceUtils.DIARY_HISTORY.migrate(this);


		Display display = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		// Stores the display size in pixels together with the current configuration.
		DiaryUtils.RESOLUTION.setScreenSize(getResources().getConfiguration(), outSize);

		FBAnalytics.logAppOpen(this, getIntent());

		FirebaseApp firebaseApp = FirebaseApp.initializeApp(this);
		TLog.d("FirebaseApp", firebaseApp);

		FirebaseUser firebaseUser = FBCommon.getCurrentUser();
		TLog.d("firebaseUser", firebaseUser);

		// A user with null metadata is handled the same as no user: signed out and sent to login.
		if (firebaseUser != null && firebaseUser.getMetadata() != null)
		{
			// The reload is not awaited; its result is only logged, and the chain below starts
			// independently of it.
			firebaseUser.reload().addOnCompleteListener(task -> {
				TLog.d("reload", task);
			});

			// show version
			if (ClientProperties.allowExtraInfo())
			{
				tvTopInformation.setText("2.1.05");
				tvTopInformation.setVisibility(View.VISIBLE);
			}

			// get firebase server time
			ServerTime.getTime(new SingleItemCallback<Long>()
			{

				@Override
				public void getItem(Long serverTime)
				{
					String systemTimeStamp = DiaryUtils.makeFullTimeStamp(System.currentTimeMillis());
					String serverTimeStamp = DiaryUtils.makeFullTimeStamp(serverTime);

					// The text is replaced whether or not allowExtraInfo() held, but visibility is
					// not changed here.
					tvTopInformation.setText(
							DiaryUtils.joinStrings("\n", false,
									"2.1.05",
									"System:" + systemTimeStamp,
									"Server:" + serverTimeStamp
							)
					);
					TLog.d("getTime", "onTimeRetrieved", "SystemTime:" + systemTimeStamp,
							"ServerTime:" + serverTimeStamp);
					p1CheckAppVersion();
				}

				@Override
				public void onException(Exception e)
				{
					TLog.d("getTime", "onException", e);
					showToastCenter(R.string.network_failure_message);
					finish();
				}
			});
		}
		else
		{
			FBCommon.signOut(this);
			LoginManager.getInstance().logOut();

			tvBottomInformation.setText(R.string.progress_dialog_message_start_3line_diary);
			tvBottomInformation.postDelayed(this::goLoginActivity, 1000);
		}
	}

	/**
	 * Both goNext and stop lead to p2, so only the update dialog can halt startup at this step.
	 */
	private void p1CheckAppVersion()
	{
		TLog.d("IntroActivity", "p1CheckAppVersion()");

		NextChainCallback callback = new NextChainCallback()
		{

			@Override
			public void goNext()
			{
				p2CheckUserMigration();
			}

			@Override
			public void stop()
			{
				p2CheckUserMigration();
			}
		};

		String initialMessage = getString(R.string.progress_dialog_message_start_3line_diary);
		tvBottomInformation.setText(initialMessage);
		TLog.d("IntroActivity", initialMessage);

		// getItem is reached only when an update exists; onException is treated as "no update" and
		// continues.
		DBUtils.getPreferenceHelper().initAndCheckAppVersion(new SingleItemCallback<AppVersionInfoVo>()
		{

			@Override
			public void getItem(AppVersionInfoVo value)
			{
				TLog.d("IntroActivity", "p1CheckAppVersion value : " + value);
				TLog.d("update exist!!! : " + value.getVersionCode());
				// A mandatory update gives a non-cancelable dialog whose negative button finishes
				// the app. An optional one is cancelable and its "not now" button continues the
				// chain. Confirm always opens the store listing and finishes.
				showMessageDialog(R.string.dialog_title_app_update,
						getString(R.string.dialog_message_app_update, "2.1.05", value.getVersionName()),
						!value.isMandatory(),
						value.isMandatory() ? R.string.dialog_btn_cancel : R.string.dialog_btn_cancel_not_now,
						(dialog, which) -> {
							if (value.isMandatory())
							{
								finish();
							}
							else
							{
								callback.goNext();
							}
						},
						R.string.dialog_btn_confirm,
						(dialog, which) -> {
							callViewActivity(Uri.parse("market://details?id=kr.co.tordetor.threelinediary"));
							finish();
						});
			}

			@Override
			public void onException(Exception e)
			{
				TLog.d("update not exist!!!");
				// update not exist!!!
				callback.goNext();
			}
		});
	}

	/**
	 * Failure here shows the database error dialog instead of redirecting; a missing current user
	 * stops immediately without calling the function.
	 */
	private void p2CheckUserMigration()
	{
		TLog.d("IntroActivity", "p2CheckUserMigration()");

		NextChainCallback callback = new NextChainCallback()
		{

			@Override
			public void goNext()
			{
				p3CheckUserInfo();
			}

			@Override
			public void stop()
			{
				showDatabaseErrorAlertDialog();
			}
		};

		String initialMessage = getString(R.string.progress_dialog_message_get_user_info);
		tvBottomInformation.setText(initialMessage);
		TLog.d("IntroActivity", "p2CheckUserMigration");

		FirebaseUser fbUser = FBCommon.getCurrentUser();
		if (fbUser == null)
		{
			callback.stop();
			return;
		}

		FunctionHelper.migrationUser(fbUser.getUid(), new SingleItemCallback<MigrationUserResult>(){
			@Override
			public void getItem(MigrationUserResult item)
			{
				TLog.d("IntroActivity", "migrationUser", item);
				callback.goNext();
			}

			@Override
			public void onException(Exception e)
			{
				super.onException(e);
				callback.stop();
			}
		});
	}

	/**
	 * Failure to read the user sends them to login. On success, the user is passed on to the diary
	 * step.
	 */
	private void p3CheckUserInfo()
	{
		TLog.d("IntroActivity", "p2CheckUserInfo()");

		NextChainDataCallback<DiaryUserVo> callback = new NextChainDataCallback<DiaryUserVo>()
		{

			@Override
			public void goNext(DiaryUserVo user)
			{
				// These getInstance calls discard their results; they only create the singletons
				// early, before the diaries are loaded.
				FirestoreUtils.getFSHelper();
				p4CacheBilling();
				PopularDiaryUtils.getInstance();
				RecommendedDiaryUtils.getInstance();
				BannerReferenceUtils.getInstance();
				p5CheckUserDiaries(user);
			}

			@Override
			public void stop()
			{
				goLoginActivity();
			}
		};

		String initialMessage = getString(R.string.progress_dialog_message_get_user_info);
		tvBottomInformation.setText(initialMessage);
		TLog.d("IntroActivity", initialMessage);

		// The cached user in FBCommon is cleared before the fresh fetch.
		FBCommon.clearCurrentTLDUser();
		DBUtils.getUserHelper().getCurrentUserInfo(new SingleItemCallback<DiaryUserVo>()
		{

			@Override
			public void getItem(DiaryUserVo user)
			{
				TLog.d("IntroActivity", "get user : ", user);
				FBATracker.markUser(IntroActivity.this, user);

				callback.goNext(user);
			}

			@Override
			public void onException(Exception e)
			{
				super.onException(e);
				callback.stop();
			}
		});
	}

	private void p4CacheBilling()
	{
		TLog.d("IntroActivity", "p4CacheBilling()");
		TLDBilling.getInstance(this);
	}

	/**
	 * didList holds the keys still waiting for a reply. Each success or failure removes one key,
	 * and checkDone advances once it is empty. Example: with 3 diaries the progress text goes 2/3,
	 * 1/3, 0/3. At 0/3 the own-diary map is saved and MainActivity opens. With no diaries the
	 * chain goes straight on.
	 */
	private void p5CheckUserDiaries(DiaryUserVo user)
	{
		TLog.d("IntroActivity", "p5CheckUserDiaries()", user);

		NextChainCallback callback = new NextChainCallback()
		{

			@Override
			public void goNext()
			{
				goMainActivity();
			}

			@Override
			public void stop()
			{
				goLoginActivity();
			}
		};

		String initialMessage = getString(R.string.progress_dialog_message_get_my_diaries_info);
		tvBottomInformation.setText(initialMessage);
		TLog.d("IntroActivity", initialMessage);

		TLog.d("IntroActivity", "has SortedDiaryList", user.getSortedDiaryList());

		// A copy-on-write list lets the loop below keep iterating while callbacks, possibly
		// synchronous ones, remove keys from it.
		TLDCopyOnWriteArrayList<String> didList = new TLDCopyOnWriteArrayList<>();
		for (OwnDiaryItem item : user.getSortedDiaryList())
		{
			didList.add(item.getKey());
		}

		if (didList.isEmpty())
		{
			TLog.d("IntroActivity", "has no diary!");
			callback.goNext();
		}
		else
		{
			int wholeCount = didList.size();
			for (String did : didList)
			{
				TLog.d("IntroActivity", "getDiary", did);
				DBUtils.getDiaryHelper().getDiarySync(did, new SingleItemCallback<DiaryBookVo>()
				{
					@Override
					public void getItem(DiaryBookVo value)
					{
						// Success removes by the returned diary's key and failure removes by the
						// requested key; checkDone only advances when these match the keys in the
						// list.
						didList.remove(value.getKey());
						user.updateDiary(value);

						TLog.d("IntroActivity", "getDiary", didList.size(), wholeCount, value);

						checkDone();
					}

					@Override
					public void onException(Exception e)
					{
						super.onException(e);
						didList.remove(did);

						TLog.d("IntroActivity", "noDiary", didList.size(), wholeCount);

						checkDone();
					}

					private void checkDone()
					{
						tvBottomInformation.setText(getString(R.string.progress_dialog_message_get_my_diaries_info_progress
								, didList.size(), wholeCount));
						if (didList.isEmpty())
						{
							DBUtils.getUserHelper().updateUserOwnDiaryMap(user);
							TLog.d("IntroActivity", "checkDone.SortedDiaryList", user.getSortedDiaryList());
							callback.goNext();
						}
					}
				});
			}
		}
	}

	/**
	 * Clears notification id 0 and the launcher badge before leaving.
	 */
	private void goLoginActivity()
	{
		// 상태바 및 알림바 제거
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
		{
			nm.cancel(0);
		}
		BadgeUtils.updateBadgeCount(this, 0);
		// 제거 완료
		SharedPreferences pref_appstart_onboard = getSharedPreferences("appstart_onboard", 0);
		long apponboard_timestamp = pref_appstart_onboard.getLong("appstart_onboard", -1);
		long current_timestamp = 0;
		// current_timestamp is always 0, so onboarding is shown only when the stored value is
		// negative. That includes the default -1 when nothing is stored. Any stored value of 0 or
		// more goes to LoginActivity.
		if (current_timestamp > apponboard_timestamp)
		{
			callActivity(AppstartOnboardActivity.class);
		}
		else
			callActivity(LoginActivity.class);
		finish();
	}

	/**
	 * Starts the ad-id lookup without waiting for it. While pin lock is active, it sets the
	 * screen-off-locked flag. All launch extras are forwarded to MainActivity.
	 */
	private void goMainActivity()
	{
		TLog.d("IntroActivity", "goMainActivity");

		getGoogleAdIdTask();

		SharedPreferences pinlock_setting = getSharedPreferences("pinlock_setting", 0);
		if (pinlock_setting.getBoolean("tld_pinlock_activated", false))
		{
			SharedPreferences.Editor editor = pinlock_setting.edit();
			editor.putBoolean("tld_pinlock_screenoff_locked", true);
			editor.apply();
		}

		Intent intent = makeIntent(MainActivity.class);
		if (getIntent().getExtras() != null)
		{
			TLog.d("IntroActivity", "Extras : ", getIntent().getExtras());
			TLog.d("IntroActivity", "AID : " + getIntent().getStringExtra("aid"));
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}

	// 안드로이드 광고 아이디 요청하기
	private static class GoogleAdIdTask extends AsyncTask<Context, Void, String>
	{

		/**
		 * Expects the context as the first argument. Any exception, including Play Services being
		 * missing or repairable, is logged and yields null.
		 */
		@Override
		protected String doInBackground(Context... contexts)
		{
			try
			{
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(contexts[0]);
				String adId = adInfo.getId();
				return adId;
			}
			catch (GooglePlayServicesNotAvailableException e)
			{
				TLog.e(e);
			}
			catch (GooglePlayServicesRepairableException e)
			{
				TLog.e(e);
			}
			catch (Exception e)
			{
				TLog.e(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String adId)
		{
			// Null or empty ids are not written; otherwise the id is saved for the current user
			// id.
			if (!DiaryUtils.isEmpty(adId))
			{
				DBUtils.getUserHelper().updateUserGoogleAdId(FBCommon.getCurrentUserId(), adId);
			}
		}
	}

	/**
	 * The application context is passed because this activity finishes right after the task is
	 * started.
	 */
	private void getGoogleAdIdTask()
	{
		GoogleAdIdTask googleAdIdTask = new GoogleAdIdTask();
		googleAdIdTask.execute(getApplicationContext());
	}

	@Override
	protected String getScreenName()
	{
		return "splash";
	}


	/**
	 * Per-step continuation: goNext runs the next step, and stop runs that step's own failure
	 * route.
	 */
	interface NextChainCallback
	{
		void goNext();

		void stop();
	}

	/**
	 * Same as NextChainCallback, but goNext carries the step's result to the next step.
	 */
	interface NextChainDataCallback<T>
	{
		void goNext(T data);

		void stop();
	}

}
