package org.torbezo.taboo;

public class GoogleSignInController {
	/**
	 * Native callbacks, called on the GL thread.
	 */
	public static native void setUserId(String userId);

	public static native void googleSignInFailed();
}
