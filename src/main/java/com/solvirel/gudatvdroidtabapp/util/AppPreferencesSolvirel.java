package com.solvirel.gudatvdroidtabapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This singular class takes care of the personalized information about the
 * application usage stored on the device.
 * 
 */

public final class AppPreferencesSolvirel {

	private final static String prefName = "com.solvirel.app.preferences";
	private static SharedPreferences appPrefs = null;
	private static SharedPreferences.Editor prefsEditor = null;

	private final static String email = "email";
	private final static String password = "password";
	private final static String rememberMe = "rememberMe";

	/**
	 * Initializes and opens preference file if it has not been already opened.
	 * 
	 * @param caller
	 *            Caller activity.
	 */
	public static void initializeAppPreference(Context caller) {

		// If file has not been already opened and initialized
		if (AppPreferencesSolvirel.appPrefs == null) {
			AppPreferencesSolvirel.appPrefs = caller.getSharedPreferences(
					AppPreferencesSolvirel.prefName, Context.MODE_PRIVATE);
			AppPreferencesSolvirel.prefsEditor = AppPreferencesSolvirel.appPrefs
					.edit();

		}
	}

	public static boolean getRememberMe(boolean defaultState) {
		return AppPreferencesSolvirel.appPrefs.getBoolean(
				AppPreferencesSolvirel.rememberMe, defaultState);
	}

	public static String getEmail(String noEmailValue) {
		return AppPreferencesSolvirel.appPrefs.getString(AppPreferencesSolvirel.email,
				noEmailValue);
	}

	public static String getPassword(String noPasswordValue) {
		return AppPreferencesSolvirel.appPrefs.getString(AppPreferencesSolvirel.password,
				noPasswordValue);
	}

	public static void setRememberMe(boolean isRemembered) {
		AppPreferencesSolvirel.prefsEditor.putBoolean(AppPreferencesSolvirel.rememberMe,
				isRemembered);
		AppPreferencesSolvirel.prefsEditor.commit();

	}

	public static void setEmail(String newEmail) {
		AppPreferencesSolvirel.prefsEditor.putString(AppPreferencesSolvirel.email,
				newEmail);
		AppPreferencesSolvirel.prefsEditor.commit();

	}

	public static void setPassword(String newPassword) {
		AppPreferencesSolvirel.prefsEditor.putString(AppPreferencesSolvirel.password,
				newPassword);
		AppPreferencesSolvirel.prefsEditor.commit();

	}
}
