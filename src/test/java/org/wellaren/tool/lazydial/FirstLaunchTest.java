/*
 * Launches three times over a log of two outgoing calls to 1110001 and one incoming call from
 * 1110002. The first launch reads the log behind a First load progress dialog, which is closed
 * when reading ends, and shows three toasts, including the tap tip. The counter table then holds 2
 * for ID 11100013, which is 1110001 followed by its type digit.
 */
package org.wellaren.tool.lazydial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wellaren.tool.lazydial.database.ContactCountDBHelper;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	@Test
	public void firstLaunchReadsTheCallLogBehindTheProgressDialogAndTipsShowTwice() {
		AppHost.registerPhoneProvider();
		AppHost.addCall("1110001", CallLog.Calls.OUTGOING_TYPE, 5);
		AppHost.addCall("1110001", CallLog.Calls.OUTGOING_TYPE, 50);
		AppHost.addCall("1110002", CallLog.Calls.INCOMING_TYPE, 10);
		ActivityController<LazyDialActivity> first = AppHost.launch();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("First load", shadowOf(progress).getTitle());
		assertFalse(progress.isShowing());
		assertEquals(3, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("Tap a contact to call it."));
		assertEquals(2, AppHost.count(new ContactCountDBHelper(RuntimeEnvironment.getApplication())
				.getReadableDatabase(), "11100013"));
		first.pause().stop().destroy();
		AppHost.launch().pause().stop().destroy();
		AppHost.launch();
		// Three more toasts across the later launches, and still one dialog in all, so the
		// progress dialog came only with the first launch.
		assertEquals(6, ShadowToast.shownToastCount());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
