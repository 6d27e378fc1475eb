/*
 * Names of the database file, its two tables and their columns, shared by schema creation and
 * queries. In the schema code, count is read only by the version 1 upgrade, and count2 holds
 * counts after it.
 */
package org.wellaren.tool.lazydial.database;

public interface PhoneTable {

	public static final String DATABASE_NAME = "lazydialcounter.db";

	public static final String TABLE_NAME = "contact_counter";

	public static final String FAV_TABLE_NAME = "favorite_contact";

	public static final String ID = "ID";

	public static final String PHONE_NUMBER = "phone_number";

	public static final String TYPE = "type";

	public static final String COUNT = "count";
	
	public static final String COUNT2 = "count2";

	public static final String FAV_TIME = "favorite_time";

	public static final String FAV_BOOLEAN = "favorite_boolean";
}
