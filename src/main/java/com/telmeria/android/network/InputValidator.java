/*
 * Checks whether text looks like an email address or phone number using the platform patterns;
 * null fails both checks.
 */
package com.telmeria.android.network;

public class InputValidator {

	public final static boolean isValidEmail(CharSequence target) {
		if (target == null)
			return false;
		else
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public final static boolean isValidPhone(CharSequence target) {
		// Only text of 4 to 20 characters reaches the phone pattern.
		if (target == null || target.length() < 4 || target.length() > 20) {
			return false;
		} else {
			return android.util.Patterns.PHONE.matcher(target).matches();
		}
	}
}
