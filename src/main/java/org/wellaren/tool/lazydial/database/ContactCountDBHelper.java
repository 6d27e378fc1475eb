/*
 * Creates and upgrades the SQLite file, which has a counter table keyed by ID and a favorites
 * table keyed by phone number. Version 2 adds an integer count column, and upgrading from version
 * 1 copies each old text count into it row by row.
 */
package org.wellaren.tool.lazydial.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactCountDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions; only
	 * the 1 to 2 pair is handled, and any other pair leaves the schema as it is.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Fresh installs get only the integer count column, not the older text one.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE "
			+ PhoneTable.TABLE_NAME + " (" + PhoneTable.ID + " TEXT PRIMARY KEY, "
			+ PhoneTable.PHONE_NUMBER + " TEXT, " + PhoneTable.TYPE + " TEXT, "
			+ PhoneTable.COUNT2 + " INTEGER DEFAULT 0);";

	private static final String FAV_TABLE_CREATE = "CREATE TABLE "
			+ PhoneTable.FAV_TABLE_NAME + " (" + PhoneTable.PHONE_NUMBER
			+ " TEXT PRIMARY KEY, " + PhoneTable.FAV_BOOLEAN + " TEXT, "
			+ PhoneTable.FAV_TIME + " TEXT);";

	public ContactCountDBHelper(Context context) {
		super(context, PhoneTable.DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
		db.execSQL(FAV_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("ALTER TABLE " + PhoneTable.TABLE_NAME
					+ " ADD COLUMN " + PhoneTable.COUNT2 + " INTEGER DEFAULT 0");
			// copy the old text counts into the new integer column
			Cursor cursor = db.query(PhoneTable.TABLE_NAME, new String[] {
					PhoneTable.ID, PhoneTable.COUNT }, null, null, null, null, null);
			if (cursor != null) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String ID = cursor.getString(0);
					// Each old count must be decimal text: "7" becomes 7, while a null or
					// non-numeric value makes parseInt throw out of onUpgrade.
					int count = Integer.parseInt(cursor.getString(1));
					ContentValues values = new ContentValues();
					values.put(PhoneTable.ID, ID);
					values.put(PhoneTable.COUNT2, count);
					db.update(PhoneTable.TABLE_NAME, values, PhoneTable.ID + "=?",
							new String[]{ID});
				}
				cursor.close();
			}
		}
	}
}
