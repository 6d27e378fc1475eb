/* Stand-in for the Facebook SDK's SessionState: the states that the stand-in Session goes through. */
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED;

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED;
	}
}
