/*
 * Stand-in for the Facebook SDK 3 session (a sign-in service, not rebuilt): no session ever
 * opens; openActiveSession reports a failed login to its callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return null;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		callback.call(session, SessionState.CLOSED_LOGIN_FAILED, new FacebookException("sign-in is not available"));
		return session;
	}

	public boolean isOpened() {
		return false;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
