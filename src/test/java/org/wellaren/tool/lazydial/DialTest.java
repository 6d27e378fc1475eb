/*
 * Sets up Bo with two outgoing calls and 3330002 with one, so Bo fills the most-dialled slot and
 * most-incoming stays a No event placeholder. Then it checks tapping a slot, tapping placeholders,
 * and long-pressing slots.
 */
package org.wellaren.tool.lazydial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialTest {

	private LazyDialActivity activity;

	@Before
	public void launch() {
		AppHost.registerPhoneProvider();
		AppHost.addContact("Bo", "3330001");
		AppHost.addCall("3330001", CallLog.Calls.OUTGOING_TYPE, 10);
		AppHost.addCall("3330001", CallLog.Calls.OUTGOING_TYPE, 20);
		AppHost.addCall("3330002", CallLog.Calls.OUTGOING_TYPE, 30);
		activity = AppHost.launch().get();
	}

	@Test
	public void tappingASlotCallsItsNumberAndFinishes() {
		AppHost.click(activity, R.id.mostoutbutton, false);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:3330001", call.getDataString());
		// The app finishes itself after starting the call.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void placeholdersDoNotDialAndAnEmptyFavoriteGivesTheHint() {
		// Neither a No event slot nor an empty favorite dials; only the favorite gives the hint
		// toast.
		AppHost.click(activity, R.id.mostinbutton, false);
		AppHost.click(activity, R.id.favleftbutton, false);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertEquals("Long press a contact above to make it a favorite.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressMakesAFavoriteThatLeavesItsListSlot() {
		// Long-pressing the empty slot sets no favorite; the toast checked next comes from the
		// second press.
		AppHost.click(activity, R.id.mostinbutton, true);
		AppHost.click(activity, R.id.mostoutbutton, true);
		assertEquals("Set Bo as favorite !!", ShadowToast.getTextOfLatestToast());
		// Bo moves to the left favorite, 3330002 moves up into most-dialled, and recent outgoing
		// is empty because both outgoing numbers are already shown on the page.
		assertArrayEquals(new String[] { "3330002", "No event", "No event", "No event", "Bo",
				"My favorite" }, AppHost.labels(activity));
	}
}
