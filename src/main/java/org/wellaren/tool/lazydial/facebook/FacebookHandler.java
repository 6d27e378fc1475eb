/*
 * Uploads a bitmap as a Facebook photo with a message, then notifies an optional listener and
 * shows the result. post stores the message, bitmap and audience in fields that the inner
 * callbacks read later. A new or read-only session goes through LoginCallBack, which opens a fresh
 * session for publish. An opened session with publish permission goes straight to
 * PictureUploadCallBack, whose request reports to FbCallBack. Because these fields are shared, a
 * second post before the first finishes replaces the data the pending callbacks will use.
 */
package org.wellaren.tool.lazydial.facebook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.alvira.framework.Alert;
import com.alvira.framework.ConfirmAlert;

import java.util.Arrays;
import java.util.List;

import org.wellaren.tool.lazydial.R;

public class FacebookHandler {

	/**
	 * OkListener opens this URI after a successful post.
	 */
	public static final String FB_URL = "facebook://facebook.com/inbox";

	public static final String PUBLISH_STREAM = "publish_stream"; 
	
	/**
	 * Key under which PictureUploadCallBack adds the message to the photo upload parameters.
	 */
	public static final String MESSAGE_TAG = "message";
	
	private Activity activity;
	
	/**
	 * FbCallBack recycles this bitmap after every response, so each post needs a fresh bitmap.
	 */
	private Bitmap bitmap;
	
	private CompleteListener listener;
	
	private String message;
	
	/**
	 * May be null; LoginCallBack replaces null with ONLY_ME before opening for publish.
	 */
	private SessionDefaultAudience audience;
	
	public FacebookHandler(Activity activity){
		this.activity = activity;
	}
	
	public void setCompleteListener(CompleteListener listener){
		this.listener = listener;
	}
	
	public void post(String message ,Bitmap bitmap ,SessionDefaultAudience audience){
		this.audience = audience;
		this.message = message;
		this.bitmap = bitmap;
		
		Session session = Session.getActiveSession();
		// A missing or closed active session can't be reused, so the else branch builds and opens
		// a new one.
		if(session != null && !session.getState().isClosed() ){
			List<String> permissionList = session.getPermissions();
			// Without publish_stream a session that is not open yet is opened for read, and
			// LoginCallBack then asks for publish permission before uploading. An open session
			// goes to LoginCallBack at once, as it can't be opened again.
			if(!permissionList.contains(PUBLISH_STREAM)){
				Session.OpenRequest request = new Session.OpenRequest(activity);
				request.setRequestCode(11111);
				request.setCallback(new LoginCallBack());
				if(session.isOpened()){
					new LoginCallBack().call(session, SessionState.OPENED, null);
				}else{
					session.openForRead(request);
				}
			}else{
				PictureUploadCallBack callBack = new PictureUploadCallBack();
				// A null state and exception make the upload callback upload at once.
				callBack.call(session, null, null);
			}
		}else{
			openFacebookSession(new LoginCallBack());
		}
	}
	
	private Session openFacebookSession(Session.StatusCallback callback) {
		// Each call replaces the active session with a newly built one.
		Session session = new Session.Builder(activity).setApplicationId("YOUR_FACEBOOK_APP_ID").build();
		Session.setActiveSession(session);
		Session.OpenRequest request = new Session.OpenRequest(activity);
		// With a null callback no status callback is set, so opening this session reports to
		// nothing.
		if(callback != null)
		request.setCallback(callback);
		request.setRequestCode(11111);
		session.openForRead(request);
		return session;
	}
	
	private void complete(){
		// The listener is optional; without one a finished post only shows its dialog.
		if(listener != null)listener.onComplete();
	}
	
	class LoginCallBack implements Session.StatusCallback{
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Any other state without an exception is ignored, so this callback can run several
			// times while a session opens and acts only on OPENED or on a failure.
			if(state == SessionState.OPENED){
				List<String> permissionList = Arrays.asList(PUBLISH_STREAM);
				Session.OpenRequest request = new Session.OpenRequest(activity);
				request.setRequestCode(11111);
				request.setPermissions(permissionList);
				request.setCallback(new PictureUploadCallBack());
				// without an explicit audience, posts are visible only to the user
				if(audience == null){
					audience = SessionDefaultAudience.ONLY_ME;
				}
				
				request.setDefaultAudience(audience);
				request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				// The session passed in is dropped, and publish permission is asked for on a new
				// active session whose state changes reach PictureUploadCallBack.
				session = new Session.Builder(activity).setApplicationId("YOUR_FACEBOOK_APP_ID").build();
				Session.setActiveSession(session);
				session.openForPublish(request);
			}else if(exception != null){
				Alert alert = new Alert();
				alert.show(activity, "", activity.getResources().getString(R.string.fb_post_fail));
				complete();
			}
		}
	}
	
	class FbCallBack implements Request.Callback{

		@Override
		public void onCompleted(Response response) {
			// The listener is told before the dialog appears, for success and failure alike.
			complete();
			if(response.getError() == null){
				// The dialog's cancel button gets no listener, so only OK leads anywhere.
				ConfirmAlert alert = new ConfirmAlert(activity, activity.getResources().getString(R.string.ok), activity.getResources().getString(R.string.cancel), null);
				alert.setOkListener(new OkListener());
				alert.show("", activity.getResources().getString(R.string.fb_post_sucess));
			}else{
				Alert alert = new Alert();
				alert.show(activity, "", activity.getResources().getString(R.string.fb_post_fail));
			}
			bitmap.recycle();
		}
		
	}
	
	class PictureUploadCallBack implements Session.StatusCallback{

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// Only an opened session uploads, once. A failed opening shows the failure, and
			// other states are waited out.
			if(exception != null){
				Alert alert = new Alert();
				alert.show(activity, "", activity.getResources().getString(R.string.fb_post_fail));
				complete();
				return;
			}
			if(state != null && state != SessionState.OPENED)
				return;
			
			Request fbRequest = Request.newUploadPhotoRequest(session, bitmap, new FbCallBack());
			
			Bundle parameters = fbRequest.getParameters();
			// The message rides in the same request as the photo.
			parameters.putString(MESSAGE_TAG,message);

			fbRequest.setParameters(parameters);
	        fbRequest.executeAsync();
		}
		
	}
	
	class OkListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// The URI is not checked, so startActivity fails if no installed app handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FB_URL));
			activity.startActivity(intent);
		}
		
	}
	
	/**
	 * Called once a post ends: after the upload response, or after a failed session opening.
	 */
	public interface CompleteListener{
		public void onComplete();
	}
}
