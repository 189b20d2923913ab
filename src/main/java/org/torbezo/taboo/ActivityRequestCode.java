/*
 * Fixed request codes for startActivityForResult, read back through getValue to match each
 * activity result to its request.
 */
package org.torbezo.taboo;

public enum ActivityRequestCode {
	GOOGLE_LOGIN(9001),
	REFERRAL_SHARE(9002);

	private final int value;

	ActivityRequestCode(final int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
