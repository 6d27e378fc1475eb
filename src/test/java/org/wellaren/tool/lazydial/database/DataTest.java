/*
 * Robolectric tests for the contact-count database layer, covering three things: the helper's
 * table creation and its upgrade of a version-one table, the missed-call query over a call log
 * that AppHost registers and fills, and the search service's replies to handler messages. The
 * service test puts a recording handler in the VIEW_HANDLER slot. It then posts each request to
 * DB_HANDLER through send and checks the recorded reply messages in order.
 */
package org.wellaren.tool.lazydial.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;

import com.alvira.framework.HandlerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wellaren.tool.lazydial.AppHost;
import org.wellaren.tool.lazydial.basic.DialType;
import org.wellaren.tool.lazydial.basic.PhoneData;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void theHelperCreatesBothTablesAndUpgradesVersionOneCounts() {
		SQLiteDatabase db = new ContactCountDBHelper(context).getWritableDatabase();
		new PhoneTableHandler().addPhoneNumberToFavorite("5550009", db);
		new PhoneTableHandler().updateDBContactCount("5550009", (byte) 3, db);
		// The ID is the number followed by the type, so 5550009 with type 3 becomes 55500093, and
		// the first update for that ID gives a count of 1.
		assertEquals(1, AppHost.count(db, "55500093"));
		db.close();
		// Deleting the file lets the next lines build the old schema by hand, with count stored as
		// text.
		context.deleteDatabase(PhoneTable.DATABASE_NAME);
		db = context.openOrCreateDatabase(PhoneTable.DATABASE_NAME, 0, null);
		db.execSQL("CREATE TABLE contact_counter (ID TEXT PRIMARY KEY, phone_number TEXT, type TEXT, count TEXT)");
		db.execSQL("INSERT INTO contact_counter VALUES ('55500014', '5550001', '4', '7')");
		// A stored version below the helper's makes SQLiteOpenHelper run onUpgrade on the next
		// open. The asserts show that the text count 7 survives and that an update then raises it
		// to 8.
		db.setVersion(1);
		db.close();
		db = new ContactCountDBHelper(context).getWritableDatabase();
		assertEquals(7, AppHost.count(db, "55500014"));
		new PhoneTableHandler().updateDBContactCount("5550001", (byte) 4, db);
		assertEquals(8, AppHost.count(db, "55500014"));
	}

	@Test
	public void missedCallsOfTheLastThreeDaysNewestFirstCountedAndMarkedReplied() {
		AppHost.registerPhoneProvider();
		AppHost.addCall("5550101", CallLog.Calls.MISSED_TYPE, 10);
		AppHost.addCall("5550101", CallLog.Calls.MISSED_TYPE, 20);
		AppHost.addCall("5550102", CallLog.Calls.OUTGOING_TYPE, 5);
		AppHost.addCall("5550102", CallLog.Calls.MISSED_TYPE, 30);
		AppHost.addCall("5550101", CallLog.Calls.OUTGOING_TYPE, 40);
		// This missed call is left out of the result, so only 5550101 and 5550102 come back.
		AppHost.addCall("5550103", CallLog.Calls.MISSED_TYPE, 73 * 60);
		PhoneData[] missed = new PhoneTableHandler().getMissCalls(context.getContentResolver());
		assertEquals(2, missed.length);
		assertEquals("5550101", missed[0].get_phoneNumber());
		// The two missed calls of 5550101, at offsets 10 and 20, give a count of 2.
		assertEquals(2, missed[0].get_count());
		// The outgoing call of 5550101 is at offset 40, beyond both of its missed calls, so it
		// stays unreplied; for 5550102 the outgoing call at 5 comes before its missed call at 30
		// and marks it replied.
		assertFalse(missed[0].isReplied());
		assertEquals("5550102", missed[1].get_phoneNumber());
		assertTrue(missed[1].isReplied());
	}

	@Test
	public void theServiceAnswersLoadPageCountAndFavoriteRequests() {
		AppHost.registerPhoneProvider();
		AppHost.addCall("5550201", CallLog.Calls.INCOMING_TYPE, 10);
		AppHost.addCall("5550202", CallLog.Calls.OUTGOING_TYPE, 10);
		final List<Message> replies = new ArrayList<Message>();
		// This removes any handler left in the slot, so only this recorder collects the replies.
		HandlerManager.getInstance().unregistHandler(HandlerManager.VIEW_HANDLER);
		HandlerManager.getInstance().registHandler(HandlerManager.VIEW_HANDLER, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A Looper recycles each Message once handleMessage returns, which clears its
				// fields, so a copy is kept instead.
				Message copy = new Message();
				copy.copyFrom(msg);
				replies.add(copy);
			}
		});
		Robolectric.buildService(PhoneDataSearchService.class).create();
		send(10, 0, null);
		assertEquals(11, replies.remove(0).what);
		send(41, DialType.MOST_OUT, "5550203");
		send(41, DialType.MOST_OUT, "5550203");
		assertEquals(43, replies.remove(0).what);
		send(42, 2, "5550201");
		assertEquals(2, replies.get(1).arg1);
		replies.clear();
		send(31, 1, null);
		assertEquals(6, replies.size());
		String[] expected = { "5550203", "No event", "5550202", "No event", "5550201", "No event" };
		for (int i = 0; i < 6; i++) {
			assertEquals(32, replies.get(i).what);
			assertEquals(i, replies.get(i).arg1);
			assertEquals(expected[i], ((PhoneData) replies.get(i).obj).get_phoneNumber());
		}
		// Unregistering the recorder keeps it from collecting replies in later tests.
		HandlerManager.getInstance().unregistHandler(HandlerManager.VIEW_HANDLER);
	}

	private void send(int what, int arg1, String number) {
		Message m = new Message();
		m.what = what;
		m.arg1 = arg1;
		m.obj = number;
		HandlerManager.getInstance().writeMessageToHandler(HandlerManager.DB_HANDLER, m);
		AppHost.settle();
	}
}
