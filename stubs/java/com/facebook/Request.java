/*
 * Stand-in for the Facebook SDK's Request (photo upload only). Nothing leaves the machine: the post
 * succeeds when the session is open with publish_stream and the picture is usable, and is logged.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Request {

	private final Session session;

	private final Bitmap image;

	private final Callback callback;

	private Bundle parameters = new Bundle();

	private Request(Session session, Bitmap image, Callback callback) {
		this.session = session;
		this.image = image;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(session, image, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * This returns void, unlike the SDK's executeAsync, which returns a RequestAsyncTask; here the
	 * callback runs on a later turn of the main looper.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response = execute();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private Response execute() {
		if (session == null || session.getState() != SessionState.OPENED
				|| !session.getPermissions().contains("publish_stream")) {
			return new Response("the session is not open for publishing");
		}
		if (image == null || image.isRecycled()) {
			return new Response("no picture to upload");
		}
		Log.i("Request", "posted \"" + parameters.getString("message") + "\" with a "
				+ image.getWidth() + "x" + image.getHeight() + " picture");
		return new Response(null);
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
