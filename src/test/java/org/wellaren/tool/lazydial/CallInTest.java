/*
 * Checks that calls ringing while the app runs update its counts: one logged call from 4440001
 * first fills the most-incoming slot, then two rings from 4440002 reach the listener that
 * LazyDialService registers, and 4440002 takes the slot.
 */
package org.wellaren.tool.lazydial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallInTest {

	@Test
	public void aRingingCallRaisesItsIncomingCountAndRefreshesThePage() {
		AppHost.registerPhoneProvider();
		AppHost.addCall("4440001", CallLog.Calls.INCOMING_TYPE, 10);
		LazyDialActivity activity = AppHost.launch().get();
		assertEquals("4440001", AppHost.labels(activity)[1]);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		for (int i = 0; i < 2; i++) {
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "4440002");
			// Settling between ring and idle lets each ring's count update finish by itself.
			AppHost.settle();
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		}
		AppHost.settle();
		assertEquals("4440002", AppHost.labels(activity)[1]);
	}
}
