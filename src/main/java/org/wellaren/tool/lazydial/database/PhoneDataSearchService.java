/*
 * Requests from DialManager arrive as what codes 31, 41, 42 and 10, and replies go out as 32 per
 * slot, 43 after a count or favorite write, and 11 after a recent-call reload. A map from tab page
 * 1 to 5 to a six-slot array serves as the cache. recountAllContact rebuilds it from favorites,
 * stored call counts and recent calls, placing favorites first and growing one list of numbers
 * already placed. Every write ends with a full recount before its notification, so a page
 * requested after 43 or 11 shows the new data.
 */
package org.wellaren.tool.lazydial.database;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alvira.framework.HandlerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.wellaren.tool.lazydial.R;
import org.wellaren.tool.lazydial.basic.DialType;
import org.wellaren.tool.lazydial.basic.PhoneData;

/**
 * Keeps six slots for each of five tab pages and answers requests sent to the database handler.
 * Database and contact work runs on new threads.
 */
public class PhoneDataSearchService extends Service {

	public class LocalBinder extends Binder {
		public PhoneDataSearchService getService() {
			return PhoneDataSearchService.this;
		}
	}

	private SQLiteOpenHelper db;

	/**
	 * Tab page (1 to 5) to its six-slot array; single calls are synchronized, while
	 * check-then-read sequences go through the service lock instead.
	 */
	private Map<Integer, PhoneData[]> prepare;

	private PhoneTableHandler handler;

	@Override
	public void onCreate() {
		// Set before the handler is registered or a recount starts, so every PhoneData built later
		// and every NoEvent comparison in a recount use the localized text.
		PhoneData.NoEvent = this.getResources().getString(R.string.no_event);
		PhoneData.WaitName = this.getResources().getString(R.string.wait_name);
		super.onCreate();
		HandlerManager.getInstance().registHandler(HandlerManager.DB_HANDLER,
				new DataBaseHandler());
		handler = new PhoneTableHandler();
		db = new ContactCountDBHelper(this);
		prepare = Collections.synchronizedMap(new HashMap<Integer, PhoneData[]>());
		// Builds the first cache in the background; until it finishes the map may be empty, which
		// ButtonTask checks for.
		new RecountTask();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// No binder is handed out; clients reach the service only through handler messages.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public void onRebind(Intent intent) {

	}

	@Override
	public void onDestroy() {
		db.close();
		super.onDestroy();
	}

	class ButtonTask implements Runnable {

		private Message msg = new Message();

		ButtonTask(Message msg) {
			// A handler's message is recycled after dispatch, so its fields are copied before the
			// worker thread reads them.
			this.msg.copyFrom(msg);
			new Thread(this).start();
		}

		@Override
		public void run() {
			int tabPage = msg.arg1;
			// An empty cache means the startup recount has not finished, so the cache is built
			// here before replying. The page is read under the recount's lock.
			PhoneData[] prepares;
			synchronized (PhoneDataSearchService.this) {
				if (prepare.isEmpty())
					recountAllContact();
				// Each recount stores brand-new arrays, so the array read here is not changed by
				// later recounts after the lock is released.
				prepares = prepare.get(tabPage);
			}
			// Slot i goes out as arg1 with what=32; a page outside 1 to 5 finds no array and gets
			// six fresh no-event entries instead.
			for (int i = 0; i < 6; i++) {
				PhoneData replyData;
				if (prepares == null) {
					replyData = new PhoneData();
				} else {
					replyData = prepares[i];
				}
				Message replyMsg = new Message();
				replyMsg.what = 32;
				replyMsg.arg1 = i;
				replyMsg.obj = replyData;
				HandlerManager.getInstance().writeMessageToHandler(HandlerManager.VIEW_HANDLER,
						replyMsg);
			}
		}
	}

	class RecountTask implements Runnable {

		RecountTask() {
			new Thread(this).start();
		}

		@Override
		public void run() {
			recountAllContact();
		}

	}

	/**
	 * Each case starts a thread and returns at once, so database and contact work never runs on
	 * the handler's own thread.
	 */
	class DataBaseHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 41:
				new UpdateTask(msg);
				break;
			case 42:
				new FavTask(msg);
				break;
			case 31:
				new ButtonTask(msg);
				break;
			// Reloads recent calls into the database, rebuilds the cache, then sends what=11 to
			// the view handler.
			case 10:
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.useRecentContact(getContentResolver(),
								db.getWritableDatabase());
						recountAllContact();
						Message m = new Message();
						m.what = 11;
						HandlerManager.getInstance().writeMessageToHandler(
								HandlerManager.VIEW_HANDLER, m);
					}
				}).start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	class UpdateTask implements Runnable {

		private Message msg = new Message();

		UpdateTask(Message msg) {
			this.msg.copyFrom(msg);
			new Thread(this).start();
		}

		@Override
		public void run() {
			// Codes 3 and 4 survive the byte cast unchanged; any other type skips the write but
			// still recounts and reports what=43.
			byte type = (byte) msg.arg1;
			String phoneNumber = (String) msg.obj;
			switch (type) {
			case DialType.MOST_IN:
				handler.updateDBContactCount(phoneNumber, type,
						db.getWritableDatabase());
				break;
			case DialType.MOST_OUT:
				handler.updateDBContactCount(phoneNumber, type,
						db.getWritableDatabase());
				break;
			default:
				break;
			}
			recountAllContact();
			Message m = new Message();
			m.what = 43;
			HandlerManager.getInstance().writeMessageToHandler(HandlerManager.VIEW_HANDLER, m);
		}
	}

	class FavTask implements Runnable {

		private Message msg = new Message();

		FavTask(Message msg) {
			this.msg.copyFrom(msg);
			new Thread(this).start();
		}

		@Override
		public void run() {
			String phoneNumber = (String) msg.obj;
			handler.addPhoneNumberToFavorite(phoneNumber,
					db.getWritableDatabase());
			recountAllContact();
			Message m = new Message();
			m.what = 43;
			// The favorite index only travels into the reply; the write call receives just the
			// number.
			m.arg1 = msg.arg1;
			HandlerManager.getInstance().writeMessageToHandler(HandlerManager.VIEW_HANDLER, m);

		}

	}

	/**
	 * Synchronized on the service, the same lock ButtonTask takes, so a reader never sees a page
	 * whose favorite slots are set while its count slots are still empty. Favorites go first, then
	 * pages 1 to 5 in order, so any number placed as a favorite or on an earlier page is already
	 * in the list handed to every later lookup.
	 */
	private synchronized void recountAllContact() {
		ArrayList<String> allFilter = new ArrayList<String>();
		ArrayList<String> favFilter = countFavorite();
		allFilter.addAll(favFilter);
		for (int i = 0; i < 5; i++) {
			ArrayList<String> pageFilter = countPage(i + 1, allFilter);
			allFilter.addAll(pageFilter);
		}
	}

	private ArrayList<String> countFavorite() {
		ArrayList<String> favFilter = new ArrayList<String>();
		// Favorites i*2 and i*2+1 fill slots FAV_LEFT and FAV_RIGHT of page i+1; for example,
		// page 3 shows favorites 4 and 5. This also creates the fresh arrays that countPage fills.
		for (int i = 0; i < 5; i++) {
			PhoneData[] prepares = new PhoneData[6];
			prepares[PhoneData.FAV_LEFT] = handler.getFavoriteContact(i * 2,
					db.getReadableDatabase());
			// A slot holding the placeholder number has no contact, so it is neither added to the
			// list nor given a contact name.
			if (!prepares[PhoneData.FAV_LEFT].get_phoneNumber().equals(PhoneData.NoEvent)) {
				String number = prepares[PhoneData.FAV_LEFT].get_phoneNumber();
				favFilter.add(number);
				prepares[PhoneData.FAV_LEFT].set_phoneName(handler.getContactName(number,
						getContentResolver()));
			}

			prepares[PhoneData.FAV_RIGHT] = handler.getFavoriteContact(i * 2 + 1,
					db.getReadableDatabase());
			if (!prepares[PhoneData.FAV_RIGHT].get_phoneNumber().equals(PhoneData.NoEvent)) {
				String number = prepares[PhoneData.FAV_RIGHT].get_phoneNumber();
				favFilter.add(number);
				prepares[PhoneData.FAV_RIGHT].set_phoneName(handler.getContactName(number,
						getContentResolver()));
			}
			this.prepare.put(i + 1, prepares);
		}
		return favFilter;
	}

	/**
	 * Needs the array countFavorite just stored for this page; without it, prepare.get returns
	 * null and the first slot write throws. Slots are filled in a fixed order: most outgoing, most
	 * incoming, recent outgoing, recent incoming. Each found number joins the list before the next
	 * lookup runs.
	 */
	private ArrayList<String> countPage(int tabPage, ArrayList<String> filter) {
		PhoneData[] prepares = prepare.get(tabPage);

		// tabPage - 1 is the zero-based index passed to the lookup: page 1 passes 0 and page 5
		// passes 4.
		prepares[PhoneData.UP_LEFT] = handler.getMostContactCount(
				DialType.MOST_OUT, tabPage - 1, db.getReadableDatabase(), filter);
		if (!prepares[PhoneData.UP_LEFT].get_phoneNumber().equals(
				PhoneData.NoEvent)) {
			String number = prepares[PhoneData.UP_LEFT].get_phoneNumber();
			filter.add(number);
			prepares[PhoneData.UP_LEFT].set_phoneName(handler.getContactName(
					number, getContentResolver()));
		}

		prepares[PhoneData.UP_RIGHT] = handler.getMostContactCount(
				DialType.MOST_IN, tabPage - 1, db.getReadableDatabase(), filter);
		if (!prepares[PhoneData.UP_RIGHT].get_phoneNumber().equals(
				PhoneData.NoEvent)) {
			String number = prepares[PhoneData.UP_RIGHT].get_phoneNumber();
			filter.add(number);
			prepares[PhoneData.UP_RIGHT].set_phoneName(handler.getContactName(
					number, getContentResolver()));
		}

		prepares[PhoneData.CENTER_LEFT] = handler.getRecentContact(
				DialType.RECENT_OUT, tabPage - 1, getContentResolver(), filter);
		if (!prepares[PhoneData.CENTER_LEFT].get_phoneNumber().equals(
				PhoneData.NoEvent)) {
			String number = prepares[PhoneData.CENTER_LEFT].get_phoneNumber();
			filter.add(number);
			prepares[PhoneData.CENTER_LEFT].set_phoneName(handler
					.getContactName(number, getContentResolver()));
		}

		prepares[PhoneData.CENTER_RIGHT] = handler.getRecentContact(
				DialType.RECENT_IN, tabPage - 1, getContentResolver(), filter);
		if (!prepares[PhoneData.CENTER_RIGHT].get_phoneNumber().equals(
				PhoneData.NoEvent)) {
			String number = prepares[PhoneData.CENTER_RIGHT].get_phoneNumber();
			filter.add(number);
			prepares[PhoneData.CENTER_RIGHT].set_phoneName(handler
					.getContactName(number, getContentResolver()));
		}
		// Re-stores the same array; its slots were already written in place.
		this.prepare.put(tabPage, prepares);
		return filter;
	}
}
