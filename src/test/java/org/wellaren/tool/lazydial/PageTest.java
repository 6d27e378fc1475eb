/*
 * Seeds five numbers with different call counts and times, plus two contacts whose numbers carry
 * dashes, spaces and brackets, then checks page 1, later pages and page navigation. Each page
 * shows the top number of four lists that is not yet shown, plus two favorite slots, labelled with
 * the contact name when the stored number matches.
 */
package org.wellaren.tool.lazydial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.provider.CallLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

	/**
	 * Traced: Ann's 2220001 has three outgoing calls, the most; Bea's 2220004 leads incoming with
	 * an incoming and a missed call; 2220003, one minute ago, is the latest outgoing, and 2220005,
	 * two minutes ago, the latest incoming.
	 */
	private static final String[] PAGE1 = { "Ann", "Bea", "2220003", "2220005", "My favorite",
			"My favorite" };

	/**
	 * Only 2220002 is left unshown among the outgoing numbers, so it becomes page 2's most dialled
	 * and every other slot is a placeholder.
	 */
	private static final String[] PAGE2 = { "2220002", "No event", "No event", "No event",
			"My favorite", "My favorite" };

	private LazyDialActivity activity;

	@Before
	public void launch() {
		AppHost.registerPhoneProvider();
		AppHost.addContact("Ann", "222-0001");
		AppHost.addContact("Bea", "(222) 000-4");
		for (int minutes : new int[] { 30, 60, 90 }) {
			AppHost.addCall("2220001", CallLog.Calls.OUTGOING_TYPE, minutes);
		}
		AppHost.addCall("2220002", CallLog.Calls.OUTGOING_TYPE, 5);
		AppHost.addCall("2220002", CallLog.Calls.OUTGOING_TYPE, 120);
		AppHost.addCall("2220003", CallLog.Calls.OUTGOING_TYPE, 1);
		AppHost.addCall("2220004", CallLog.Calls.INCOMING_TYPE, 40);
		AppHost.addCall("2220004", CallLog.Calls.MISSED_TYPE, 50);
		AppHost.addCall("2220005", CallLog.Calls.INCOMING_TYPE, 2);
		activity = AppHost.launch().get();
	}

	@Test
	public void pageOneShowsTheTopOfEachListWithContactNames() {
		assertArrayEquals(PAGE1, AppHost.labels(activity));
		assertEquals(1, AppHost.redDot(activity));
	}

	@Test
	public void laterPagesLeaveOutNumbersAlreadyShown() {
		AppHost.click(activity, R.id.page2, false);
		assertArrayEquals(PAGE2, AppHost.labels(activity));
		AppHost.click(activity, R.id.page5, false);
		assertArrayEquals(new String[] { "No event", "No event", "No event", "No event", "My favorite",
				"My favorite" }, AppHost.labels(activity));
	}

	@Test
	public void buttonsDotsAndFlingsChangeThePageWithinOneToFive() {
		AppHost.click(activity, R.id.previous, false);
		assertEquals(1, AppHost.redDot(activity));
		AppHost.click(activity, R.id.next, false);
		assertEquals(2, AppHost.redDot(activity));
		assertArrayEquals(PAGE2, AppHost.labels(activity));
		// A 60-pixel upward drag goes back one page, and the downward drag below goes forward one.
		AppHost.fling(activity, -60);
		assertEquals(1, AppHost.redDot(activity));
		assertArrayEquals(PAGE1, AppHost.labels(activity));
		AppHost.fling(activity, 60);
		assertEquals(2, AppHost.redDot(activity));
		AppHost.click(activity, R.id.page5, false);
		AppHost.click(activity, R.id.next, false);
		assertEquals(5, AppHost.redDot(activity));
		AppHost.click(activity, R.id.previous, false);
		assertEquals(4, AppHost.redDot(activity));
	}
}
