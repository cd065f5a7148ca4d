/* Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt). */
package com.facebook;

public enum SessionState {
	CLOSED_LOGIN_FAILED
}
