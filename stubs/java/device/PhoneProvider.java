/*
 * Stand-in for the phone's call log and contacts (a device's data): a small in-memory SQLite
 * ContentProvider that the start and the tests register with Robolectric for the authorities of
 * CallLog.Calls.CONTENT_URI and ContactsContract. The last path segment names the table: calls,
 * contacts, or phones (ContactsContract.CommonDataKinds.Phone.CONTENT_URI). It answers queries with
 * their projection, selection, arguments and sort order, and takes inserts.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class PhoneProvider extends ContentProvider {

	/** The authorities to register this provider for, as a ProviderInfo gives them. */
	public static final String AUTHORITIES = CallLog.AUTHORITY + ";" + ContactsContract.AUTHORITY;

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, " + CallLog.Calls.NUMBER + " TEXT, "
				+ CallLog.Calls.CACHED_NAME + " TEXT, " + CallLog.Calls.TYPE + " INTEGER, "
				+ CallLog.Calls.DATE + " INTEGER)");
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, "
				+ ContactsContract.Contacts.DISPLAY_NAME + " TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, " + Phone.CONTACT_ID + " INTEGER, "
				+ Phone.NUMBER + " TEXT, " + Phone.DISPLAY_NAME + " TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
