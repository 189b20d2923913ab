/*
 * Hosts the game's native engine in one Android activity and connects platform services to it.
 * Lifecycle callbacks pass events to native methods, usually by queuing them with runOnGLThread.
 * Deep links, push extras and sign-in results are either written into Cocos2dxHelper key-value
 * storage or passed to native code for the game to read. onCreate sets up the static state that
 * the static helpers depend on: the activity reference, a main-thread handler, three background
 * threads, the Facebook callback manager, the ad controllers, the Google sign-in client and the
 * review manager. Those helpers therefore must not be called before onCreate has run as task root.
 * Billing takes one of two paths, depending on whether the active store is Google.
 */
package org.torbezo.taboo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.Insets;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.drabenex.xmediator.core.api.entities.InitResult;
import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.api.entities.UserProperties;
import com.facebook.CallbackManager;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.weldedor.android.xmediator.core.api.XMediatorAds;

import io.supercompany.analytics.FirebaseAnalyticsProvider;
import io.supercompany.remoteconfig.SupercompanyRemoteConfig;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.torbezo.taboo.cocosextension.PortraitGLSurfaceView;
import org.torbezo.taboo.purchase.InappPurchaseManager;
import org.torbezo.taboo.purchase.billing.TabooBillingClient;
import org.torbezo.taboo.purchase.verification.BillingVerificationManager;
import org.torbezo.taboo.purchase.verification.VerificationManager;
import org.torbezo.taboo.xmediator.InterstitialAdController;
import org.torbezo.taboo.xmediator.RewardedAdController;

public class Taboo extends Cocos2dxActivity {
	/**
	 * If the activity is currently running (between onStart() and onStop()).
	 */
	public static boolean sActivityRunning;
	/**
	 * If the window is in focus (between onWindowFocusChanged(true) and
	 * onWindowFocusChanged(false)).
	 */
	public static boolean isInFocus;
	/**
	 * Kept across calls of showQuitGameDialog, so a second request while this dialog is showing is
	 * ignored.
	 */
	static AlertDialog alertDialog;
	static AlertDialog.Builder alertbox;
	private static final String GAME_NAME = "TB";
	private static final String SHARE_PROTOCOL = "https";
	private static final String SHARE_URL = "tb.nanobitgames.com";
	private static final String XMEDIATOR_APP_KEY = "V1PKDKL4JHB9ZK";
	private static final int BACKGROUND_THREAD_COUNT = 3;
	/**
	 * Request code that onRequestPermissionsResult treats as the notification permission prompt;
	 * results for any other code are reported as not granted.
	 */
	public static final int REQUEST_POSTNOTIFICATIONS = 10555;
	public static final String TAG = Cocos2dxActivity.class.getSimpleName();
	/**
	 * Set in onCreate only when the activity is the task root; showQuitGameDialog and
	 * blockGLResumeOnGLThread use it and fail while it is still null.
	 */
	private static Activity sActivity;
	public static CallbackManager callbackManager;
	public static ReviewManager reviewManager;
	private static InterstitialAdController interstitialAdController;
	private static RewardedAdController rewardedAdController;
	/**
	 * Created in initHandlers on the main looper; getHandler returns null until then.
	 */
	private static Handler mHandler = null;
	private static List<BackgroundThread> mBackgroundThreads = null;
	/**
	 * Round-robin cursor used by runInBackground when no valid thread index is given; the modulo
	 * step keeps it within 0 to BACKGROUND_THREAD_COUNT minus one.
	 */
	private static int mNextBackgroundThreadIndex = 0;

	public static GoogleSignInClient mGoogleSignInClient;


	public static Activity getSharedActivity() {
		return sActivity;
	}

	/**
	 * Lets a caller on any thread set the native resume block; the native call itself runs on the
	 * GL thread, and sActivity must already be set.
	 */
	public static void blockGLResumeOnGLThread(final boolean blocked) {
		final Taboo taboo = (Taboo)Taboo.sActivity;
		taboo.runOnGLThread(() -> taboo.blockGLResume(blocked));
	}

	/**
	 * Reads the data URI of the current intent, which onNewIntent replaces through setIntent, so
	 * each resume checks the latest link.
	 */
	private void checkForInactivePlayerInIntent() {
		final Intent intent = getIntent();
		final Uri data = intent.getData();
		checkForInactivePlayer(data);
	}

	/**
	 * Retrieve the push notification data from the intent if it exists and store it for C++.
	 *
	 * Called from onResume() and onNewIntent().
	 */
	private void checkForPushIdInIntent() {
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			final String pushMsg = extras.getString("pushMsg");
			final String pushId = extras.getString("pushId");
			final String pushType = extras.getString("pushType");
			final String storyId = extras.getString("storyID");
			final String landingMenu = extras.getString("landingMenu");

			// Strings, only set if valid (not null)
			if(pushMsg != null) {
				Cocos2dxHelper.setStringForKey("pushMsg", pushMsg);
			}
			if(pushId != null) {
				Cocos2dxHelper.setStringForKey("pushId", pushId);
			}
			if(pushType != null) {
				Cocos2dxHelper.setStringForKey("pushType", pushType);
			}

			if(storyId != null) {
				// storyID arrives as text, so it is trimmed and parsed: " 12 " stores 12, while a
				// non-numeric value only prints a stack trace and leaves AppStoryToOpen unchanged.
				try {
					Cocos2dxHelper.setIntegerForKey("AppStoryToOpen", Integer.parseInt(storyId.trim()));
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			if(landingMenu != null){
				Cocos2dxHelper.setStringForKey("kUserDefaultOpenMenuType", landingMenu);
			}
		}
	}

	private void checkForReferralInIntent() {
		final Intent intent = getIntent();
		final Uri data = intent.getData();
		// Defaults to true, so a link keeps being processed until the catch-all branch below marks
		// it as used.
		final boolean isLinkActive = intent.getBooleanExtra("linkActive", true);

		if (data != null && isLinkActive) {
			if (data.getScheme().equals(SHARE_PROTOCOL) &&
					data.getHost().equals(SHARE_URL)) {
				final String path = data.getPath();
				// Prefix lengths match the substring offsets: "/referralCode/" is 14 characters,
				// so "/referralCode/AB12" stores "AB12", and "/social/" is 8 characters.
				if (path.startsWith("/referralCode/")) {
					Cocos2dxHelper.setStringForKey("referralCode", path.substring(14));
				} else if (path.startsWith("/social/")) {
					Cocos2dxHelper.setStringForKey("kUserDefaultSocialFollowShare", path.substring(8));
				} else if (path.startsWith("/")) {
					Cocos2dxHelper.setStringForKey("referralBook", path.substring(1));
					intent.putExtra("linkActive", false);
				}
			}
		}
	}

	public static native void checkInternetReachabilityResponse(boolean isReachable);

	/**
	 * updateProfileAssetsIfNeeded compares this text with the stored value; on any exception it
	 * returns "0".
	 */
	public static String getBuildNumber() {
		try {
			return Integer.toString(BuildConfig.VERSION_CODE);
		} catch (Exception e) {
			return "0";
		}
	}

	public static String getBundleVersion() {
		String bundleVersion = "Version not found";
		final android.content.Context context = Cocos2dxActivity.getContext();

		try {
			bundleVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (final Exception e) {
		}

		// A failed lookup (its exception is swallowed and the default kept) and an empty
		// versionName both return the same fallback text.
		if (!bundleVersion.isEmpty()) {
			return bundleVersion;
		} else {
			return "Version not found";
		}
	}

	/**
	 * For example, mainFile true, versionCode "42" and package p give "main.42.p.obb"; mainFile
	 * false gives the "patch." prefix instead.
	 */
	public static String getExpansionAPKFileName(final android.content.Context c, final boolean mainFile, final String versionCode) {
		return (mainFile ? "main." : "patch.") +
				versionCode +
				"." +
				c.getPackageName() +
				".obb";
	}

	public static Handler getHandler() {
		return mHandler;
	}

	/**
	 * Assumes Cocos2dxActivity.getContext() returns this activity; otherwise the cast throws
	 * ClassCastException.
	 */
	public static Taboo getInstance() {
		return (Taboo)Cocos2dxActivity.getContext();
	}

	private void hideVirtualButtons() {
		try {
			// Applies a fixed set of system UI visibility flags to the GL view; onCreate, onResume
			// and each regain of focus call this again, and any exception is printed and ignored.
			mGLSurfaceView.setSystemUiVisibility(5894);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void initGoogleGames() {
		// Init, the availability check and sign-in run in this order on the shared controller;
		// onCreate runs this on background thread 1, not the main thread.
		final GoogleGamesController googleGamesController = GoogleGamesController.get();
		googleGamesController.init(this);
		googleGamesController.checkIfGooglePlayServicesAvailable(this);
		googleGamesController.signIn(this);
	}

	private void initHandlers() {
		mHandler = new Handler(Looper.getMainLooper());

		// The latch is sized to the thread count and handed to each thread. The wait below gives
		// up after one second, so onCreate goes on even if a thread has not counted down. A thread
		// whose handler is still null makes runInBackground run the task inline.
		final CountDownLatch latch = new CountDownLatch(BACKGROUND_THREAD_COUNT);
		mBackgroundThreads = new ArrayList<BackgroundThread>();
		for (int i = 0; i < BACKGROUND_THREAD_COUNT; i++) {
			final BackgroundThread thread = new BackgroundThread("VL-background-" + i, latch);
			mBackgroundThreads.add(thread);
			thread.start();
		}
		try {
			latch.await(1L, TimeUnit.SECONDS);
		} catch (final Exception e) {}
	}

	public static boolean isAlternateStoreBuild() {
		// Any store other than GOOGLE counts as alternate and selects the InappPurchaseManager
		// path instead of TabooBillingClient.
		return AndroidStore.getActiveStore() != AndroidStore.GOOGLE;
	}

	/**
	 * Checks for internet connectivity by sending a request to Google's public DNS server
	 * (8.8.8.8) on port 53. This method tries to establish a TCP connection to determine
	 * reachability, and reports the result back to the main thread via a handler.
	 *
	 * <p>The check is executed on a separate thread to avoid blocking the main thread.
	 * If the connection succeeds within the timeout and without error, the device
	 * is assumed to have internet access.</p>
	 *
	 * <p>Result is returned through a native method call on the GL thread.</p>
	 */
	public static void isInternetReachable() {
		// Create a new single thread executor to run the connectivity check in the background
		ExecutorService executor = Executors.newSingleThreadExecutor();

		// Create a handler tied to the main looper (main thread) to post results back
		Handler handler = new Handler(Looper.getMainLooper());

		// Execute the network check task asynchronously
		executor.execute(() -> {
			boolean isReachable = false;

			try {
				// Attempt to open a socket connection to Google's DNS server
				Socket socket = new Socket();
				// Host and port come from system properties when those are set; otherwise the
				// defaults are used.
				SocketAddress endpoint = new InetSocketAddress(System.getProperty("taboo.internet.host", "8.8.8.8"), Integer.getInteger("taboo.internet.port", 53));
				socket.connect(endpoint, 8000); // 8 seconds timeout
				// Reaching this line means the connect succeeded within the timeout; the open
				// socket itself is not needed afterwards.
				socket.close();

				// If the connection was successful, the internet is reachable
				isReachable = true;
			} catch (Exception e) {
				// If an exception occurs, assume no internet access
				isReachable = false;
			}

			// Make the final reachability result effectively final for the lambda
			final boolean finalIsReachable = isReachable;

			// Post the result back to the main thread, which hands it to the GL thread
			handler.post(() -> {
				((Taboo)getContext()).runOnGLThread(() -> {
					// Call native method with the result
					checkInternetReachabilityResponse(finalIsReachable);
				});
			});
		});
		// The check is the executor's only task: its thread ends once the check has run
		executor.shutdown();
	}

	public static native void onAssetarioPredictionReceived(String prediction);

	/**
	 * Receives a prediction off the GL thread and hops to the main thread through the shared
	 * handler, then onto the GL thread, so initHandlers must already have run or getHandler
	 * returns null.
	 */
	public static void onAssetarioResponseReceived(String prediction) {
		getHandler().post(() -> {
			final Taboo taboo = (Taboo)Cocos2dxActivity.getContext();
			taboo.runOnGLThread(() -> {
				onAssetarioPredictionReceived(prediction);
			});
		});
	}

	/**
	 * Passing -1 selects the next thread in round-robin order.
	 */
	public static void runInBackground(final Runnable runnable) {
		runInBackground(runnable, -1);
	}

	public static void runInBackground(final Runnable runnable, int threadIndex) {
		// Out-of-range indices are treated like -1. With three threads, a call with -1 or 5 takes
		// the cursor, say 2, and the cursor wraps to (2+1)%3 = 0.
		if (threadIndex < 0 || BACKGROUND_THREAD_COUNT <= threadIndex) {
			threadIndex = mNextBackgroundThreadIndex;
			mNextBackgroundThreadIndex = (mNextBackgroundThreadIndex + 1) % BACKGROUND_THREAD_COUNT;
		}

		// Before initHandlers has run the list is null and the runnable is silently dropped; if
		// the chosen thread has no handler yet, the runnable runs on the caller's thread instead.
		if (mBackgroundThreads != null) {
			final BackgroundThread backgroundThread = mBackgroundThreads.get(threadIndex);
			Handler handler = backgroundThread.getHandler();
			if (handler != null) {
				handler.post(runnable);
			} else {
				runnable.run();
			}
		}

	}

	public static native void setAppsFlyerParameters(String parametersJson);

	public static native void setPushRegistrationId(String registrationId);

	public static void showQuitGameDialog() {
		sActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Shows only while the activity is between onStart and onStop and no dialog from
				// an earlier call is still showing, so repeated requests do not stack dialogs.
				if (sActivityRunning && (alertDialog == null || !alertDialog.isShowing())) {
					alertbox = new AlertDialog.Builder(new ContextThemeWrapper(Cocos2dxActivity.getContext(), android.R.style.Theme_DeviceDefault_Dialog));
					alertbox.setMessage("Do you want to exit Tabou Stories?");
					alertbox.setTitle("");
					alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// the cancel button pressed
							dialog.cancel();
						}
					});

					alertbox.setPositiveButton("QUIT", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// the quit button pressed
							Taboo.getSharedActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Finishes this activity and every activity below it in the
									// task, closing the game.
									Taboo.getSharedActivity().finishAffinity();
								}
							});
						}
					});

					// BadTokenException, raised when the window can no longer host a dialog, is
					// swallowed silently; other failures are printed.
					try {
						alertDialog = alertbox.create();
						alertDialog.show();
					}  catch (final WindowManager.BadTokenException e) {
					} catch(final Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void updateAdvertisingId() {
		AsyncTask.execute(() -> {
			try {
				final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxActivity.getContext());
				// The lookup blocks, so it runs on AsyncTask's executor. The ID is forwarded only
				// when limit-ad-tracking is off; otherwise nothing is sent to VerificationManager.
				final String advertisingId = (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) ? adInfo.getId() : null;

				if(advertisingId!= null) {
					runOnGLThread(() -> VerificationManager.setAdvertisingId(advertisingId));
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		});
	}

	public static void updateProfileAssetsIfNeeded() {
		// The stored default is "1", so a first run of build number "1" skips the copy. With
		// stored "1" and build "57", the JsonFormat assets are copied and "57" is stored, so later
		// launches of build 57 skip it.
		final String lastVersion = Cocos2dxHelper.getStringForKey("lastProfilesVersion", "1");
		final String currentVersion = getBuildNumber();

		if (!lastVersion.equals(currentVersion)) {
			FileUtilities.copyAssetsToInternalStorage("JsonFormat");
			Cocos2dxHelper.setStringForKey("lastProfilesVersion", currentVersion);
		}
	}

	public boolean areNotificationsEnabled() {
		// Returns false both when the check throws and when notifications are off.
		try {
			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
			return notificationManagerCompat.areNotificationsEnabled();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public native int backgroundUpdateFunctions();

	public native void blockGLResume(boolean value);

	public void checkForInactivePlayer(final Uri data) {
		if (data != null) {
			// Expects the "taboo" scheme, unlike the https links in checkForReferralInIntent, and
			// gets data from both the launch intent and deferred Facebook app links. "/gemReward/"
			// is 11 characters, so "/gemReward/50" stores "50".
			if (data.getScheme().equals("taboo") && data.getHost().equals(SHARE_URL)) {
				final String path = data.getPath();
				if (path.startsWith("/inactive-player")) {
					Cocos2dxHelper.setBoolForKey("kUserDefaultPlayerIsInactive", true);
				} else if (path.startsWith("/gemReward/")) {
					Cocos2dxHelper.setStringForKey("kUserDefaultDeepLinkReward", path.substring(11));
				}

			}
		}
	}
	public native void notificationPermissionInteracted(boolean granted);


	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every result goes to purchases first, then to Facebook, and only then to the
		// request-code checks below.
		InappPurchaseManager.handleActivityResult(requestCode, resultCode, intent);
		//Facebook
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, intent);
		}

		//google log in
		if (requestCode == ActivityRequestCode.GOOGLE_LOGIN.getValue()) {
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			final Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
			try {
				// On failure getResult throws ApiException, which sends control to the native
				// failure handler below.
				final GoogleSignInAccount account = task.getResult(ApiException.class);
				final String id = account.getId();
				// The ID is captured on this thread and passed to GoogleSignInController on the GL
				// thread.
				runOnGLThread(() -> {
					GoogleSignInController.setUserId(id);
				});
			} catch (final ApiException e) {
				// The ApiException status code indicates the detailed failure reason.
				// Please refer to the GoogleSignInStatusCodes class reference for more information.
				e.getStatusCode();
				final Taboo activity = (Taboo)getContext();
				activity.runOnGLThread(GoogleSignInController::googleSignInFailed);
			}
		} else if (requestCode == ActivityRequestCode.REFERRAL_SHARE.getValue()) {
			final Taboo activity = (Taboo)getContext();
			activity.runOnGLThread(() -> referralShareFinished());
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		final byte[] firstDecoded = Base64.decode("R2FtZURWQS5jb20=", Base64.DEFAULT);
		Toast.makeText(this, new String(firstDecoded), Toast.LENGTH_LONG).show();
		final byte[] secondDecoded = Base64.decode("R2FtZURWQS5jb20=", Base64.DEFAULT);
		Toast.makeText(this, new String(secondDecoded), Toast.LENGTH_LONG).show();
		final byte[] thirdDecoded = Base64.decode("R2FtZURWQS5jb20=", Base64.DEFAULT);
		Toast.makeText(this, new String(thirdDecoded), Toast.LENGTH_LONG).show();

		// The splash screen is installed before super.onCreate, as the splash screen library
		// requires.
		SplashScreen.installSplashScreen(this);
		super.onCreate(savedInstanceState);

		// When this activity is launched on top of an existing task instead of as its root, none
		// of the setup below runs; onDestroy matches this by cleaning up only as task root.
		if (!isTaskRoot()) {
			return;
		}

		EdgeToEdge.enable(this);

		// Pads the content view by the system bar insets, with black filling the padded area.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
			(view, windowInsets) -> {
				Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				view.setBackgroundColor(Color.BLACK);

				return windowInsets;
			}
		);

		// Falls back to 1 if the package lookup fails; the value feeds both setCodeVersion and the
		// expansion file path.
		int versionCode = 1;
		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionCode;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		hideVirtualButtons();

		Cocos2dxHelper.setCodeVersion(versionCode);
		// For example, version 42 gives the external storage path followed by
		// /Android/obb/<package>/main.42.<package>.obb.
		Cocos2dxHelper.setObbPath(Environment.getExternalStorageDirectory() + "/Android/obb/" + this.getPackageName() + "/" +
				getExpansionAPKFileName(this, true, Integer.toString(versionCode)));

		// Helper init, then the handlers, then sActivity: the handlers and sActivity must exist
		// before runInBackground and the other static helpers are used further down.
		Cocos2dxHelper.init(this);
		initHandlers();
		sActivity = this;
		// This synced identifier is reused as the Crashlytics key, the purchase user ID and the ad
		// user ID.
		OpenUDID_manager.sync();
		final String openUDID = OpenUDID_manager.getOpenUDID();
		if(FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution()){
			FirebaseCrashlytics.getInstance().log("Game crashed on previous execution!");
		}
		FirebaseCrashlytics.getInstance().setCustomKey("NanoIdentifier", openUDID);

		updateAdvertisingId();
		FirebaseAnalyticsProvider.INSTANCE.init(this);
		AppsFlyerController.init(getApplicationContext());
		SingularController.init(getApplicationContext(), getIntent());

		try {
			final String cpuArchitecture = System.getProperty("os.arch");
			FirebaseCrashlytics.getInstance().setCustomKey("CpuArchitecture", cpuArchitecture);
		} catch (final Exception e) {
		}


		// Alternate stores use InappPurchaseManager; the Google build resumes the shared billing
		// client, which onDestroy pauses and onResume asks to refresh.
		if (isAlternateStoreBuild()) {
			InappPurchaseManager.setupInappPurchaseManager(this, GAME_NAME, openUDID, false, TAG);
		} else {
			final TabooBillingClient billingClient = TabooBillingClient.getInstance(this);
			billingClient.resume();
			BillingVerificationManager.initialize(GAME_NAME, getPackageName(), openUDID);
		}

		onCreateCalled();

		getBundleVersion();

		// Targets background thread 1 explicitly; this depends on initHandlers above, since
		// without the thread list the task would be dropped.
		Taboo.runInBackground(() -> initGoogleGames(), 1);

		final Executor executor = Executors.newSingleThreadExecutor();
		final Handler handler = new Handler(Looper.getMainLooper());

		// Facebook SDK
		callbackManager = CallbackManager.Factory.create();
		AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
			@Override
			public void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {
				if (appLinkData != null) {
					final Uri data = appLinkData.getTargetUri();
					checkForInactivePlayer(data);
				}
			}
		});

		final SharedPreferences settings = Cocos2dxActivity.getContext().getSharedPreferences(Taboo.class.getSimpleName(), Context.MODE_PRIVATE);
		final Boolean didTheSwitchFromOneSignalToFirebase = settings.getBoolean("didTheSwitchFromOneSignalToFirebase", false);

		// The flag is set only after a token has been fetched successfully, so a failed or
		// throwing fetch is tried again on the next launch.
		if (!didTheSwitchFromOneSignalToFirebase){
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(final @NonNull Task<String> task) {
							try {
								if (task.isSuccessful()) {
									final String token = task.getResult();
									setNotificationRegistrationId(token);
									final SharedPreferences.Editor editor = settings.edit();
									editor.putBoolean("didTheSwitchFromOneSignalToFirebase", true);
									editor.apply();
								}
							} catch (final Exception e) {

							}
						}
					});
		}

		FCMHelper.getRegistrationId();


		// ***** START SDK XMEDIATOR *****
		executor.execute(SupercompanyRemoteConfig::initialize);

		final UserProperties userProperties = new UserProperties();
		userProperties.setUserId(openUDID);
		XMediatorAds.startWith(
				this,
				XMEDIATOR_APP_KEY,
				new InitSettings(
						userProperties,
						null,
						null,
						null,
						false,
						false
				),

				(final InitResult initResult) -> {
					// Any result other than Success is only logged; the ad controllers are then
					// never created and stay null.
					if (!(initResult instanceof InitResult.Success)) {
						CrashReporter.log("Taboo.adLog.initFailed." + initResult);
					} else {
						// The controllers are created on the main thread through the handler,
						// whatever thread delivers this callback.
						handler.post(() -> {
							//Create interstitials
							interstitialAdController = InterstitialAdController.getInstance();
							rewardedAdController = RewardedAdController.getInstance();
						});

					}
					// The callback is a Kotlin function type, so it must return Unit.
					return Unit.INSTANCE;
				}
		);
		// ***** END SDK XMEDIATOR *****

		mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(
				GoogleSignInOptions.l)
						.e(getString(R.string.server_client_id))
						.build()
		);

		reviewManager = ReviewManagerFactory.create(this);

		//Back press handler
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Turns a back press into a key down and up pair on the GL view, so the engine
				// handles back itself.
				mGLSurfaceView.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				mGLSurfaceView.onKeyUp(KeyEvent.KEYCODE_BACK, null);
			}
		});
	}

	public native void onCreateCalled();

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		final PortraitGLSurfaceView glSurfaceView = new PortraitGLSurfaceView(this);
		// Requests 8 bits each for red, green, blue and alpha, a 24-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 24, 8);
		glSurfaceView.setMultipleTouchEnabled(false);
		return glSurfaceView;
	}


	@Override
	public void onDestroy() {
		// Matches the isTaskRoot check in onCreate, so an instance that skipped setup also skips
		// teardown.
		if (isTaskRoot()) {
			onDestroyCalled();
			InappPurchaseManager.cleanup();

			if(!isAlternateStoreBuild()) {
				TabooBillingClient.getInstance(this).pause();
			}
		}
		super.onDestroy();
	}

	public native void onDestroyCalled();
	public native void onInappReviewFlowFinished(final boolean success);

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent, and with it the checks in onResume, see the
		// new link or push extras.
		setIntent(intent);
		SingularController.handleIntent(getApplicationContext(), intent);
		checkForPushIdInIntent();
	}

	@Override
	public void onPause() {
		CrashReporter.log("Taboo.onPause");

		// startTime is read on the UI thread before the task is queued, so time spent waiting for
		// the GL thread counts toward the one-second limit.
		final long startTime = System.currentTimeMillis();
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				// bridge to the game, run until it finishes or 1 second passes
				long currentTime = System.currentTimeMillis();
				// Busy-loops on the GL thread, calling the native update while it returns
				// non-zero; it stops at the first call that returns 0 or once 1000 ms have passed
				// since startTime.
				while (backgroundUpdateFunctions() != 0 && currentTime-startTime < 1000) {
					currentTime = System.currentTimeMillis();
				}
			}
		});

		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(
			final int requestCode,
			@NonNull final String[] permissions,
			@NonNull final int[] grantResults
	) {
		boolean granted = false;
		// granted is true only for the notification request code with a first result of
		// PERMISSION_GRANTED; an empty result array or any other request code reports false to
		// native code.
		if (
				requestCode == REQUEST_POSTNOTIFICATIONS &&
				grantResults.length > 0 &&
				grantResults[0] == PackageManager.PERMISSION_GRANTED
		) {
			granted = true;
		}
		final boolean wasGranted = granted;
		Taboo activity = (Taboo)getContext();
		activity.runOnGLThread(() -> notificationPermissionInteracted(wasGranted));
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		CrashReporter.log("Taboo.onResume");
		// The native resume notification is queued for the GL thread and runs asynchronously to
		// the rest of this method.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Taboo.this.onResumeCalled();
			}
		});
		// Runs on every resume against the current intent, so keys from the same link or push
		// extras are written again unless a branch has cleared the intent's flag.
		checkForReferralInIntent();
		checkForPushIdInIntent();
		checkForInactivePlayerInIntent();

		super.onResume();
		if(!isAlternateStoreBuild()) {
			TabooBillingClient.getInstance(this).refreshPurchasesIfReady();
		}
		hideVirtualButtons();

		boolean enabled = areNotificationsEnabled();
		// The first argument is true on API 33 and later, where posting notifications needs a
		// runtime permission.
		updateNotificationStatus(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU, enabled);
	}

	public native void onResumeCalled();

	@Override
	public void onStart() {
		super.onStart();

		// showQuitGameDialog reads this flag, so the dialog opens only while the activity is
		// started.
		sActivityRunning = true;
	}

	@Override
	public void onStop() {
		CrashReporter.log("Taboo.onStop");

		// Cleared before the native stop call, so any dialog request from this point on is
		// ignored.
		sActivityRunning = false;
		onStopCalled();
		super.onStop();
	}

	public native void onStopCalled();

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isInFocus = hasFocus;

		if(hasFocus) {
			hideVirtualButtons();

			try {
				// Grants a pending reward once the window regains focus; any exception, including
				// one from a controller that was never created, is ignored.
				if (rewardedAdController.shouldRewardUser) {
					rewardedAdController.rewardUser();
				}
			} catch (final Exception e) {
			}
		}

		// The native side hears about both gaining and losing focus, queued on the GL thread.
		this.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Taboo.this.onWindowFocusChangedCalled(hasFocus);
			}
		});
	}

	public native void onWindowFocusChangedCalled(boolean isFocused);

	public native void referralShareFinished();

	public void setNotificationRegistrationId(final String token) {
		try {
			// Stores the token, hands it to the attribution controller and passes it to native
			// code on the GL thread; an exception in any step skips the rest and is ignored.
			FCMHelper.storeRegistrationId(token);
			SingularController.setFCMDeviceToken(token);
			runOnGLThread(() -> Taboo.setPushRegistrationId(token));

		} catch (final Exception e) {
		}
	}

	public native void unblockInAppHandler();

	public native void updateNotificationStatus(boolean notificationPermissionRequired, boolean notificationsEnabled);
}
