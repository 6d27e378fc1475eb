/*
 * Stand-in for the Facebook SDK's Session (version 3). The real sign-in needs Facebook's app and
 * servers, which can't be reached here: opening a session starts an activity for result with the
 * request's request code, and the result that comes back through onActivityResult opens the
 * session (RESULT_OK, granting the request's permissions) or fails it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {

	/** The action of the sign-in activity that the stand-in starts for result. */
	private static final String LOGIN_ACTION = "com.facebook.stub.LOGIN";

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	private final List<String> permissions = new ArrayList<String>();

	private OpenRequest pending;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void openForRead(OpenRequest request) {
		open(request);
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	/** An open session can't be opened again. Callbacks hear of OPENING, then of the result. */
	private void open(OpenRequest request) {
		if (isOpened()) {
			throw new UnsupportedOperationException("this session is already open");
		}
		pending = request;
		state = SessionState.OPENING;
		if (request.callback != null) {
			request.callback.call(this, state, null);
		}
		request.activity.startActivityForResult(new Intent(LOGIN_ACTION), request.requestCode);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		OpenRequest request = pending;
		if (request == null || requestCode != request.requestCode) {
			return false;
		}
		pending = null;
		Exception exception = null;
		if (resultCode == Activity.RESULT_OK) {
			permissions.addAll(request.permissions);
			state = SessionState.OPENED;
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
			exception = new Exception("Facebook login was not completed");
		}
		if (request.callback != null) {
			request.callback.call(this, state, exception);
		}
		return true;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private final Activity activity;
		private StatusCallback callback;
		private int requestCode;
		private List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}
}
