/*
 * Holds one shared Google sign-in client and a flag telling whether the Google Play services
 * package is installed. checkIfGooglePlayServicesAvailable must run before signIn, since the flag
 * starts false and signIn then reports failure at once. init must run before a sign-in can start,
 * because signIn asks the client for its intent.
 */
package org.torbezo.taboo;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GoogleGamesController {
	private static final GoogleGamesController sInstance = new GoogleGamesController();
	private GoogleSignInClient mSignInClient;
	private boolean mServicesAvailable;

	public static GoogleGamesController get() {
		return sInstance;
	}

	public void init(final Activity activity) {
		mSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.l).build());
	}

	public boolean checkIfGooglePlayServicesAvailable(final Activity activity) {
		try {
			// Only the package's presence is tested: getPackageInfo throws NameNotFoundException
			// when it is not installed, which clears the flag.
			activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			mServicesAvailable = true;
		} catch (final PackageManager.NameNotFoundException e) {
			mServicesAvailable = false;
		}
		return mServicesAvailable;
	}

	/**
	 * Starts the sign-in, whose result reaches Taboo.onActivityResult; without Google Play
	 * services the game is told at once that it failed.
	 */
	public void signIn(final Activity activity) {
		// The failure callback is posted to the GL thread, where the native callbacks run.
		if (!mServicesAvailable) {
			((Cocos2dxActivity) activity).runOnGLThread(GoogleSignInController::googleSignInFailed);
			return;
		}
		// startActivityForResult is posted to the UI thread, so signIn may be called from another
		// thread.
		activity.runOnUiThread(() -> activity.startActivityForResult(mSignInClient.getSignInIntent(),
				ActivityRequestCode.GOOGLE_LOGIN.getValue()));
	}
}
