package org.wellaren.tool.lazydial;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvira.framework.HandlerManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import device.PhoneProvider;
import org.wellaren.tool.lazydial.database.PhoneDataSearchService;

/**
 * Runs the app under Robolectric as Android would, for the start and the tests: the stand-in call
 * log and contacts, the activity's lifecycle, then the services that it started.
 */
public class AppHost {

	public static final int[] SLOTS = { R.id.mostouttext, R.id.mostintext, R.id.recentouttext,
			R.id.recentintext, R.id.favlefttext, R.id.favrighttext };

	public static void registerPhoneProvider() {
		Robolectric.buildContentProvider(PhoneProvider.class).create(PhoneProvider.AUTHORITIES);
	}

	public static void addCall(String number, int type, long minutesAgo) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
		insert(CallLog.Calls.CONTENT_URI, values);
	}

	public static void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		Uri contact = insert(ContactsContract.Contacts.CONTENT_URI, values);
		values = new ContentValues();
		values.put(Phone.CONTACT_ID, contact.getLastPathSegment());
		values.put(Phone.NUMBER, number);
		values.put(Phone.DISPLAY_NAME, name);
		insert(Phone.CONTENT_URI, values);
	}

	private static Uri insert(Uri uri, ContentValues values) {
		return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}

	/** The stored count of a counter ID (number and type digit), or 0. */
	public static int count(SQLiteDatabase db, String id) {
		Cursor c = db.rawQuery("SELECT count2 FROM contact_counter WHERE ID = ?", new String[] { id });
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	/** Launches the activity, then creates the services that it started, and lets them settle. */
	public static ActivityController<LazyDialActivity> launch() {
		settle();
		HandlerManager.getInstance().unregistHandler(HandlerManager.DB_HANDLER);
		ActivityController<LazyDialActivity> controller = Robolectric
				.buildActivity(LazyDialActivity.class).setup();
		Robolectric.buildService(LazyDialService.class).create();
		Robolectric.buildService(PhoneDataSearchService.class).create();
		settle();
		return controller;
	}

	/** Runs the main looper until no worker thread of the app is left and nothing is pending. */
	public static void settle() {
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				busy |= t.isAlive() && t.getName().startsWith("Thread-");
			}
			quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
			try {
				Thread.sleep(busy ? 10 : 2);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static String[] labels(LazyDialActivity activity) {
		String[] labels = new String[SLOTS.length];
		for (int i = 0; i < SLOTS.length; i++) {
			labels[i] = ((TextView) activity.findViewById(SLOTS[i])).getText().toString();
		}
		return labels;
	}

	/** Clicks (or long-clicks) a view of the activity and lets the app settle. */
	public static void click(LazyDialActivity activity, int id, boolean longClick) {
		if (longClick) {
			activity.findViewById(id).performLongClick();
		} else {
			activity.findViewById(id).performClick();
		}
		settle();
	}

	/** A quick drag of dy pixels on the screen, which the activity gets as a fling. */
	public static void fling(LazyDialActivity activity, float dy) {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200 + dy / 2, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
		settle();
	}

	/** The 1-based number of the page dot that is not transparent, or 0. */
	public static int redDot(LazyDialActivity activity) {
		int[] dots = { R.id.page1, R.id.page2, R.id.page3, R.id.page4, R.id.page5 };
		int red = 0;
		for (int i = 0; i < dots.length; i++) {
			ImageButton dot = (ImageButton) activity.findViewById(dots[i]);
			if (((ColorDrawable) dot.getDrawable()).getAlpha() != 0) {
				red = red * 10 + i + 1;
			}
		}
		return red;
	}
}
