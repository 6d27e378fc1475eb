/*
 * Checks the toolbar buttons of a launched activity: classic opens the phone's contact list, about
 * shows a toast and opens a web page, and promote posts to Facebook. Promote shows a wait dialog
 * and goes through as many login activities as the session still needs. It then closes the wait
 * dialog and reports success or failure in an AlertDialog.
 */
package org.wellaren.tool.lazydial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;

import com.facebook.Session;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

	private LazyDialActivity activity;

	@Before
	public void launch() {
		AppHost.registerPhoneProvider();
		// Clearing the active session makes each test start with no Facebook login.
		Session.setActiveSession(null);
		activity = AppHost.launch().get();
	}

	@Test
	public void classicOpensThePhonesContactsInANewTask() {
		AppHost.click(activity, R.id.classic, false);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, intent.getData());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void aboutShowsTheAuthorAndOpensHisPage() {
		AppHost.click(activity, R.id.about, false);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("made by Alex Doe"));
		assertEquals("http://alexdoe.example/", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * Answers each login activity the app starts, in order, with the given result code, checking
	 * that each one uses request code 11111. It returns the AlertDialog shown once the wait dialog
	 * has closed.
	 */
	private AlertDialog promote(int... loginResults) {
		AppHost.click(activity, R.id.promote, false);
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		Dialog wait = dialogs.get(dialogs.size() - 1);
		assertTrue(wait.isShowing());
		for (int result : loginResults) {
			ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(11111, login.requestCode);
			shadowOf(activity).receiveResult(login.intent, result, null);
			AppHost.settle();
		}
		assertFalse(wait.isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void promotePostsAfterBothLoginsAndOkOpensTheInbox() {
		// With no session, two logins are answered before the post succeeds.
		AlertDialog done = promote(Activity.RESULT_OK, Activity.RESULT_OK);
		assertEquals("Posted to Facebook. Open your Facebook inbox?", shadowOf(done).getMessage());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertEquals("facebook://facebook.com/inbox", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void anOpenSessionWithoutPublishingOnlyAsksToPublish() {
		Session open = new Session.Builder(activity).build();
		open.openForRead(new Session.OpenRequest(activity).setRequestCode(1));
		// openForRead starts its own login activity; taking it off the queue keeps it from being
		// answered as one of promote's logins.
		shadowOf(activity).getNextStartedActivityForResult();
		open.onActivityResult(activity, 1, Activity.RESULT_OK, null);
		Session.setActiveSession(open);
		// A session already open for reading needs only one more login, for publishing, before the
		// post.
		AlertDialog done = promote(Activity.RESULT_OK);
		assertEquals("Posted to Facebook. Open your Facebook inbox?", shadowOf(done).getMessage());
	}

	@Test
	public void aCancelledLoginShowsTheFailureAndClosesTheWaitDialog() {
		AlertDialog failed = promote(Activity.RESULT_CANCELED);
		assertEquals("Posting to Facebook failed.", shadowOf(failed).getMessage());
	}
}
