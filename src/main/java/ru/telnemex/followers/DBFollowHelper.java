/*
 * Stores one account's follows, followers and an audience table of likers and commenters in a
 * SQLite database named after the username, and answers list queries over them as cursors. A sync
 * pass calls startUpdate, then addFollow for each user fetched, then stopUpdate. The helper keeps
 * two sets of new/lost flags and a persisted switch, main_data_set, that picks which set readers
 * see while the other set is rewritten. addLikes and addComments add to counts that
 * startUpdateLikers has zeroed. open must run before the other database methods, since checkOpenDb
 * and the queries use db and db_helper.
 */
package ru.telnemex.followers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;

import ru.telnemex.followers.parts.Mode;
import ru.telnemex.followers.parts.utils.PreferenceAdapter;
import ru.telnemex.followers.parts.utils.User;

public class DBFollowHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored number, so each new
	 * schema step needs its own oldVersion block there.
	 */
	private static final int DB_VERSION = 4;

	private static final String TABLE_AUDITORY = "AUDITORY";

	/**
	 * ВАРИАНТЫ ЗАГРУЗКИ
	 */
	public enum GetMode {
		ALL, NEW, LOST
	}

	public static final String COLUMN_POS = "_id";
	public static final String COLUMN_ID = "uid";
	public static final String COLUMN_USERNAME = "name";
	public static final String COLUMN_FULL_NAME = "funa";
	public static final String COLUMN_AVATAR = "ava";

	/**
	 * Two parallel flag pairs. Readers use pair 1 when main_data_set is 0 and pair 2 when it is 1,
	 * while a sync writes the lost flag of the other pair.
	 */
	public static final String COLUMN_FLAG_NEW_1 = "fn1";
	public static final String COLUMN_FLAG_LOST_1 = "fl1";
	public static final String COLUMN_FLAG_NEW_2 = "fn2";
	public static final String COLUMN_FLAG_LOST_2 = "fl2";

	/**
	 * Epoch milliseconds at which addFollow inserted a row; getCursor sorts newest first on it.
	 * Audience rows get 0.
	 */
	public static final String COLUMN_FLAG_ADD_TIME = "fat";

	/**
	 * Rounded distance stored by setDistance. Migrated rows get -1, and the publish queries skip
	 * any value not above 0.
	 */
	public static final String COLUMN_DISTANCE = "dis";

	public static final String COLUMN_LIKES = "lik";
	public static final String COLUMN_COMMENTS = "com";

	/**
	 * Row cap for the ranked, random and secret-admirer lists.
	 */
	public static final int SHOW_LIMIT = 25;

	private static final String PREF_FLAG_MAIN_DATA_SET = "updset";
	/**
	 * Holds only 0 or 1. It is loaded from preferences in the constructor and flipped by
	 * stopUpdate after a successful sync.
	 */
	private int main_data_set = 0;

	private static final String PREF_FLAG_IS_UPDATE = "isupdt";
	private static final String PREF_FLAG_FIRST = "first";

	private DBHelper db_helper;
	private SQLiteDatabase db;

	private String db_name;
	private String db_create_follows;
	private String db_create_followers;
	private String db_create_auditory;
	/**
	 * Also persisted, so a sync that never reached stopUpdate still reports isUpdate() true in a
	 * newly built instance.
	 */
	private boolean is_update;
	/**
	 * Read from preferences in startUpdate, and true until some sync ends with stopUpdate(true).
	 * While it is true, addFollow inserts rows with both new flags 0, so the initial import marks
	 * nobody as new. The field stays false if addFollow runs without startUpdate.
	 */
	private boolean first;
	private final Context context;

	public DBFollowHelper(Context context, User user) {
		this.context = context;
		// Each account gets its own database file, because the file is named after the username.
		db_name = user.getUsername();
		// FOLLOWS and FOLLOWERS share one schema. It must match the columns added in onUpgrade so
		// that fresh and upgraded databases end up alike.
		db_create_follows = "create table " + Mode.FOLLOWS.toString()
				+ "(" + COLUMN_POS
				+ " integer primary key autoincrement, " + COLUMN_ID
				+ " text, " + COLUMN_USERNAME + " text, " + COLUMN_FULL_NAME
				+ " text, " + COLUMN_AVATAR + " text, " + COLUMN_FLAG_NEW_1
				+ " integer, " + COLUMN_FLAG_LOST_1 + " integer, "
				+ COLUMN_FLAG_NEW_2 + " integer, " + COLUMN_FLAG_LOST_2
				+ " integer, " + COLUMN_DISTANCE + " integer, "
				+ COLUMN_FLAG_ADD_TIME + " integer);";
		db_create_followers = "create table " + Mode.FOLLOWERS.toString()
				+ "(" + COLUMN_POS
				+ " integer primary key autoincrement, " + COLUMN_ID
				+ " text, " + COLUMN_USERNAME + " text, " + COLUMN_FULL_NAME
				+ " text, " + COLUMN_AVATAR + " text, " + COLUMN_FLAG_NEW_1
				+ " integer, " + COLUMN_FLAG_LOST_1 + " integer, "
				+ COLUMN_FLAG_NEW_2 + " integer, " + COLUMN_FLAG_LOST_2
				+ " integer, " + COLUMN_DISTANCE + " integer, "
				+ COLUMN_FLAG_ADD_TIME + " integer" + ");";
		db_create_auditory = "create table " + TABLE_AUDITORY
				+ "(" + COLUMN_POS
				+ " integer primary key autoincrement, " + COLUMN_ID
				+ " text, " + COLUMN_USERNAME + " text, " + COLUMN_FULL_NAME
				+ " text, " + COLUMN_AVATAR + " text, " + COLUMN_LIKES
				+ " integer," + COLUMN_COMMENTS + " integer," + COLUMN_FLAG_ADD_TIME
				+ " integer" + ");";
		is_update = PreferenceAdapter.isBoolean(context,
				PREF_FLAG_IS_UPDATE, false);
		main_data_set = PreferenceAdapter.getInt(context,
				PREF_FLAG_MAIN_DATA_SET, 0);
	}

	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds the current schema directly, so a fresh database never goes through
			// onUpgrade.
			db.execSQL(db_create_follows);
			db.execSQL(db_create_followers);
			db.execSQL(db_create_auditory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// The steps are cumulative. A database at version 1 runs all three blocks in order;
			// one at version 3 runs only the last.
			if (oldVersion < 2) {

				try {

					db.beginTransaction();

					db.execSQL("alter table " + Mode.FOLLOWS.toString() + " add column "
							+ COLUMN_FLAG_ADD_TIME + " integer;");
					db.execSQL("alter table " + Mode.FOLLOWERS.toString() + " add column "
							+ COLUMN_FLAG_ADD_TIME + " integer;");

					// Existing rows have no real add time, so they get the migration time.
					long time = (new Date()).getTime();
					ContentValues cv = new ContentValues();
					cv.put(COLUMN_FLAG_ADD_TIME, time);
					db.update(Mode.FOLLOWS.toString(), cv, null, null);
					db.update(Mode.FOLLOWERS.toString(), cv, null, null);

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

			if (oldVersion < 3) {
				try {
					db.beginTransaction();
					db.execSQL(db_create_auditory);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			
			if (oldVersion < 4) {
				try {
					db.beginTransaction();
					db.execSQL("alter table " + Mode.FOLLOWS.toString() + " add column "
							+ COLUMN_DISTANCE + " integer;");
					db.execSQL("alter table " + Mode.FOLLOWERS.toString() + " add column "
							+ COLUMN_DISTANCE + " integer;");

					ContentValues cv = new ContentValues();
					// -1 marks the distance as unknown; the publish queries require a value above
					// 0.
					cv.put(COLUMN_DISTANCE, -1);
					db.update(Mode.FOLLOWS.toString(), cv, null, null);
					db.update(Mode.FOLLOWERS.toString(), cv, null, null);

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}

	}

	public void open() {
		// getWritableDatabase creates the file or upgrades it to DB_VERSION as needed.
		db_helper = new DBHelper(context, db_name, null, DB_VERSION);
		db = db_helper.getWritableDatabase();
	}

	public void close() {
		if (db_helper != null) {
			db_helper.close();
		}
	}

	/**
	 * NEW and LOST filter on the flag of the pair that main_data_set selects; ALL returns every
	 * row. Each case orders by add time, newest first.
	 */
	public Cursor getCursor(GetMode get, Mode mode) {

		String selection = null;
		String[] selection_args = null;
		switch (get) {
		case NEW:
			if (main_data_set == 0) {
				selection = COLUMN_FLAG_NEW_1 + " = ?";
			} else {
				selection = COLUMN_FLAG_NEW_2 + " = ?";
			}
			selection_args = new String[] { "1" };
			break;
		case LOST:
			if (main_data_set == 0) {
				selection = COLUMN_FLAG_LOST_1 + " = ?";
			} else {
				selection = COLUMN_FLAG_LOST_2 + " = ?";
			}
			selection_args = new String[] { "1" };
			break;
		case ALL:
			break;
		default:
			break;
		}

		checkOpenDb();
		return db.query(mode.toString(), null, selection, selection_args,
				null, null, COLUMN_FLAG_ADD_TIME + " DESC");
	}

	/**
	 * The left join on name keeps the FOLLOWS rows that have no FOLLOWERS row with the same name:
	 * accounts followed that do not follow back.
	 */
	public Cursor getCursorNonFollowers() {

		String sql = "SELECT FOLLOWS.*" + " FROM FOLLOWS"
				+ " LEFT JOIN FOLLOWERS" + " ON FOLLOWERS.name = FOLLOWS.name"
				+ " WHERE FOLLOWERS.name IS NULL";

		checkOpenDb();
		return db.rawQuery(sql, null);
	}

	/**
	 * The inner join on name returns the FOLLOWERS columns of users present in both tables. A name
	 * repeated in either table gives repeated rows.
	 */
	public Cursor getCursorMutualFriends() {

		String sql = "SELECT FOLLOWERS.*" + " FROM "
				+ Mode.FOLLOWERS + ", " + Mode.FOLLOWS + " WHERE "
				+ Mode.FOLLOWERS + ".name = " + Mode.FOLLOWS + ".name";

		checkOpenDb();
		return db.rawQuery(sql, null);
	}

	/**
	 * Mirror of getCursorNonFollowers: followers that have no FOLLOWS row with the same name.
	 */
	public Cursor getCursorFans() {
		String sql = "SELECT FOLLOWERS.*" + " FROM FOLLOWERS"
				+ " LEFT JOIN FOLLOWS" + " ON FOLLOWS.name = FOLLOWERS.name"
				+ " WHERE FOLLOWS.name IS NULL";

		checkOpenDb();
		return db.rawQuery(sql, null);
	}

	/**
	 * Casting uid sorts numerically. For uids "900" and "1200", text order would put 900 first in
	 * DESC, while the cast puts 1200 first. The result is the 25 highest ids.
	 */
	public Cursor getCursorNewUsers() {
		String sql = "SELECT " + COLUMN_POS + ", " + COLUMN_ID + ", "
				+ COLUMN_USERNAME + ", " + COLUMN_FULL_NAME + ", "
				+ COLUMN_AVATAR + ", " + COLUMN_FLAG_ADD_TIME + " FROM FOLLOWS"
				+ " ORDER BY CAST(uid AS INTEGER) DESC" + " LIMIT "
				+ SHOW_LIMIT;
		checkOpenDb();
		return db.rawQuery(sql, null);
	}

	/**
	 * Same query in ascending order: the 25 lowest numeric uids.
	 */
	public Cursor getCursorAdvancedUsers() {
		String sql = "SELECT " + COLUMN_POS + ", " + COLUMN_ID + ", "
				+ COLUMN_USERNAME + ", " + COLUMN_FULL_NAME + ", "
				+ COLUMN_AVATAR + ", " + COLUMN_FLAG_ADD_TIME + " FROM FOLLOWS"
				+ " ORDER BY CAST(uid AS INTEGER) ASC" + " LIMIT "
				+ SHOW_LIMIT;
		checkOpenDb();
		return db.rawQuery(sql, null);
	}

	/**
	 * Audience rows whose name has no FOLLOWERS match, capped at 25, with no ORDER BY.
	 */
	public Cursor getCursorSecretAdmirers() {
		String sql = "SELECT " + TABLE_AUDITORY + ".*" + " FROM " + TABLE_AUDITORY
				+ " LEFT JOIN FOLLOWERS"
				+ " ON FOLLOWERS.name = " + TABLE_AUDITORY + ".name"
				+ " WHERE FOLLOWERS.name IS NULL" + " LIMIT " + SHOW_LIMIT;
		checkOpenDb();
		return db.rawQuery(sql, null);
	}

	/**
	 * Returns null when ids are null or absent, so callers must check for it. Otherwise it returns
	 * only FOLLOWS rows with a positive distance and a uid in the list, farthest first.
	 */
	public Cursor getCursorPublishAfar(String ...follows) {
		if(follows == null || follows.length == 0) {
			return null;
		}

		// one bound placeholder per id
		StringBuilder sb = new StringBuilder("?");
		// For 3 ids this yields "?, ?, ?", which matches the follows array passed to rawQuery.
		for(int i = 1; i < follows.length; i++) {
			sb.append(", ?");
		}
		String ids = sb.toString();
		
		String sql = "SELECT " 
				+ COLUMN_POS + ", " 
				+ COLUMN_ID + ", " 
				+ COLUMN_USERNAME + ", " 
				+ COLUMN_FULL_NAME + ", " 
				+ COLUMN_AVATAR + ", " 
				+ COLUMN_FLAG_ADD_TIME + ", "
				+ COLUMN_DISTANCE 
				+ " FROM FOLLOWS"
				+ " WHERE FOLLOWS." + COLUMN_DISTANCE + " > 0" 
				+ " AND " + COLUMN_ID + " IN ( " + ids + " )"
				+ " ORDER BY " + COLUMN_DISTANCE + " DESC ";
		checkOpenDb();
		return db.rawQuery(sql, follows);
	}
	
	/**
	 * Same filter as getCursorPublishAfar, but nearest first.
	 */
	public Cursor getCursorPublishProximity(String ...follows) {
		if(follows == null || follows.length == 0) {
			return null;
		}

		// one bound placeholder per id
		StringBuilder sb = new StringBuilder("?");
		for(int i = 1; i < follows.length; i++) {
			sb.append(", ?");
		}
		String ids = sb.toString();
		
		String sql = "SELECT "
				+ COLUMN_POS + ", "
				+ COLUMN_ID + ", "
				+ COLUMN_USERNAME + ", "
				+ COLUMN_FULL_NAME + ", "
				+ COLUMN_AVATAR + ", "
				+ COLUMN_FLAG_ADD_TIME + ", "
				+ COLUMN_DISTANCE
				+ " FROM FOLLOWS WHERE FOLLOWS." + COLUMN_DISTANCE + " > 0"
				+ " AND " + COLUMN_ID + " IN ( " + ids + " )"
				+ " ORDER BY " + COLUMN_DISTANCE + " ASC ";
		checkOpenDb();
		return db.rawQuery(sql, follows);
	}
	
	/**
	 * Up to 25 FOLLOWS rows with only the uid and name columns, in an order that changes on each
	 * query.
	 */
	public Cursor getRandomFriends() {
		String sql = "SELECT " + COLUMN_ID + ", " + COLUMN_USERNAME
				+ " FROM FOLLOWS"
				+ " ORDER BY RANDOM()" + " LIMIT "
				+ SHOW_LIMIT;
		checkOpenDb();
		return db.rawQuery(sql, null);
	}

	/**
	 * Audience rows with at least one like.
	 */
	public Cursor getCursorLikers() {
		String selection = COLUMN_LIKES + " > ?";
		String[] selection_args = { "0" };

		checkOpenDb();
		// Most likes first.
		return db.query(TABLE_AUDITORY, null, selection, selection_args,
				null, null, COLUMN_LIKES + " DESC");
	}

	/**
	 * Audience rows with at least one comment, most comments first.
	 */
	public Cursor getCursorCommenters() {
		String selection = COLUMN_COMMENTS + " > ?";
		String[] selection_args = { "0" };

		checkOpenDb();
		return db.query(TABLE_AUDITORY, null, selection, selection_args,
				null, null, COLUMN_COMMENTS + " DESC");
	}

	/**
	 * Tries an update first. If a row with this uid exists, the update clears the lost flag of the
	 * pair being rebuilt, which marks the user as still present. Only when no row matches is a new
	 * row inserted, with both new flags 1 (or 0 during the first sync), both lost flags 0 and the
	 * current time. An existing row keeps its stored username, full name and avatar.
	 */
	public void addFollow(String id, String username, String full_name,
			String avatar, Mode mode) {
		ContentValues cv = new ContentValues();
		int new_;
		// The pair opposite main_data_set is the one startUpdate flagged; for example, with set 0
		// this clears LOST_2.
		if (main_data_set == 0) {
			cv.put(COLUMN_FLAG_LOST_2, 0);
		} else {
			cv.put(COLUMN_FLAG_LOST_1, 0);
		}

		String selection = COLUMN_ID + " = ?";
		String[] selection_args = { id };
		checkOpenDb();
		int count = db.update(mode.toString(), cv, selection, selection_args);
		if (count <= 0) {

			if (first) {
				new_ = 0;
			} else {
				new_ = 1;
			}

			ContentValues cv1 = new ContentValues();
			cv1.put(COLUMN_ID, id);
			cv1.put(COLUMN_USERNAME, username);
			cv1.put(COLUMN_FULL_NAME, full_name);
			cv1.put(COLUMN_AVATAR, avatar);
			cv1.put(COLUMN_FLAG_NEW_1, new_);
			cv1.put(COLUMN_FLAG_LOST_1, 0);
			cv1.put(COLUMN_FLAG_NEW_2, new_);
			cv1.put(COLUMN_FLAG_LOST_2, 0);
			cv1.put(COLUMN_FLAG_ADD_TIME, (new Date()).getTime());

			checkOpenDb();
			db.insert(mode.toString(), null, cv1);
		}
	}

	/**
	 * Adds count to the likes stored for this uid, so 3 stored plus a count of 2 gives 5. Only the
	 * first matching row is read. If no row exists, it inserts one with likes equal to count and
	 * comments 0.
	 */
	public void addLikes(String id, String username, String full_name,
			String avatar, int count) {

		ContentValues cv = new ContentValues();
		String selection = COLUMN_ID + " = ?";
		String[] selection_args = { id };

		checkOpenDb();
		Cursor cursor = db.query(TABLE_AUDITORY, new String[] { COLUMN_LIKES },
				selection, selection_args, null, null, null);
		if (cursor.getCount() > 0) {

			cursor.moveToFirst();
			int likes = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LIKES));
			cv.put(COLUMN_LIKES, likes + count);

			checkOpenDb();
			db.update(TABLE_AUDITORY, cv, selection, selection_args);
		}

		else {
			ContentValues cv1 = new ContentValues();
			cv1.put(COLUMN_ID, id);
			cv1.put(COLUMN_USERNAME, username);
			cv1.put(COLUMN_FULL_NAME, full_name);
			cv1.put(COLUMN_AVATAR, avatar);
			cv1.put(COLUMN_LIKES, count);
			cv1.put(COLUMN_COMMENTS, 0);
			// Audience rows get an add time of 0, not a timestamp.
			cv1.put(COLUMN_FLAG_ADD_TIME, 0);

			checkOpenDb();
			db.insert(TABLE_AUDITORY, null, cv1);
		}
		cursor.close();
	}

	/**
	 * Same read-then-write as addLikes, but for the comment counter; a new row starts with 0
	 * likes.
	 */
	public void addComments(String id, String username, String full_name,
			String avatar, int count) {

		ContentValues cv = new ContentValues();
		String selection = COLUMN_ID + " = ?";
		String[] selection_args = { id };

		checkOpenDb();
		Cursor cursor = db.query(TABLE_AUDITORY,
				new String[] { COLUMN_COMMENTS }, selection, selection_args,
				null, null, null);
		if (cursor.getCount() > 0) {

			cursor.moveToFirst();
			int comments = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_COMMENTS));
			cv.put(COLUMN_COMMENTS, comments + count);

			checkOpenDb();
			db.update(TABLE_AUDITORY, cv, selection, selection_args);
		} else {
			ContentValues cv1 = new ContentValues();
			cv1.put(COLUMN_ID, id);
			cv1.put(COLUMN_USERNAME, username);
			cv1.put(COLUMN_FULL_NAME, full_name);
			cv1.put(COLUMN_AVATAR, avatar);
			cv1.put(COLUMN_LIKES, 0);
			cv1.put(COLUMN_COMMENTS, count);
			cv1.put(COLUMN_FLAG_ADD_TIME, 0);
			checkOpenDb();
			db.insert(TABLE_AUDITORY, null, cv1);
		}
		cursor.close();
	}
	
	/**
	 * Math.round rounds to the nearest whole number, with halves going up: 12.5 becomes 13 and
	 * 12.4 becomes 12. Both tables are updated by uid, so a user present in either or both gets
	 * the value.
	 */
	public void setDistance(String id, double distance) {
		ContentValues cv = new ContentValues();
		String selection = COLUMN_ID + " = ?";
		String[] selection_args = { id };
		cv.put(COLUMN_DISTANCE, Math.round(distance));
		checkOpenDb();
		db.update(Mode.FOLLOWS.toString(), cv, selection, selection_args);
		checkOpenDb();
		db.update(Mode.FOLLOWERS.toString(), cv, selection, selection_args);
	}

	/**
	 * Marks every row of the table as lost in the pair opposite main_data_set. addFollow then
	 * clears the flag for each user seen again, so users who are never re-added stay flagged. It
	 * also persists is_update and loads first.
	 */
	public void startUpdate(Mode mode) {
		is_update = true;
		PreferenceAdapter.setBoolean(context, PREF_FLAG_IS_UPDATE, true);
		first = PreferenceAdapter.isBoolean(context, PREF_FLAG_FIRST,
				true);

		ContentValues cv = new ContentValues();

		if (main_data_set == 0) {
			cv.put(COLUMN_FLAG_LOST_2, 1);
		} else {
			cv.put(COLUMN_FLAG_LOST_1, 1);
		}
		checkOpenDb();
		db.update(mode.toString(), cv, null, null);
	}

	/**
	 * On success, flips main_data_set so readers switch to the pair just rebuilt, and ends the
	 * first-sync state. For example, set 0 means the sync wrote LOST_2; success changes the set to
	 * 1, and getCursor(LOST) then reads LOST_2. On failure the switch stays as it was.
	 */
	public void stopUpdate(boolean success) {
		is_update = false;
		PreferenceAdapter.setBoolean(context, PREF_FLAG_IS_UPDATE, false);

		if (success) {
			PreferenceAdapter.setBoolean(context, PREF_FLAG_FIRST,
					false);
			if (main_data_set == 0) {
				main_data_set = 1;
				PreferenceAdapter.setInt(context,
						PREF_FLAG_MAIN_DATA_SET, 1);
			} else {
				main_data_set = 0;
				PreferenceAdapter.setInt(context,
						PREF_FLAG_MAIN_DATA_SET, 0);
			}
		}
	}

	/**
	 * Zeroes likes and comments on every audience row without deleting any, so later addLikes and
	 * addComments calls recount from 0.
	 */
	public void startUpdateLikers() {
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put(COLUMN_LIKES, 0);
		cv.put(COLUMN_COMMENTS, 0);
		checkOpenDb();
		db.update(TABLE_AUDITORY, cv, null, null);
	}

	/**
	 * Deletes by the _id key, not by uid.
	 */
	public void del(long id, Mode mode) {
		db.delete(mode.toString(), COLUMN_POS + " = " + id, null);
	}

	public void clear(Mode mode) {
		// Removes every row of the given table.
		db.delete(mode.toString(), null, null);
	}

	public boolean isUpdate() {
		return is_update;
	}

	// -----------------------------------Logs-----------------------------------

	public void log(Mode mode) {

		// Dumps every row of the table to logcat, switching between debug and info level on even
		// and odd positions. The distance column is not printed.
		Log.e("develop", "----- DBFollowersHelper: log: db_table:"
				+ mode.toString() + " set: " + main_data_set + "-----");
		checkOpenDb();
		Cursor c = db.query(mode.toString(), null, null, null, null, null,
				null);
		if (c.moveToFirst()) {
			do {

				int pos = c.getInt(c.getColumnIndexOrThrow(COLUMN_POS));
				String id = c.getString(c.getColumnIndexOrThrow(COLUMN_ID));
				String username = c.getString(c.getColumnIndexOrThrow(COLUMN_USERNAME));
				String fullname = c.getString(c.getColumnIndexOrThrow(COLUMN_FULL_NAME));
				String avatar = c.getString(c.getColumnIndexOrThrow(COLUMN_AVATAR));
				int new_1 = c.getInt(c.getColumnIndexOrThrow(COLUMN_FLAG_NEW_1));
				int lost_1 = c.getInt(c.getColumnIndexOrThrow(COLUMN_FLAG_LOST_1));
				int new_2 = c.getInt(c.getColumnIndexOrThrow(COLUMN_FLAG_NEW_2));
				int lost_2 = c.getInt(c.getColumnIndexOrThrow(COLUMN_FLAG_LOST_2));
				long time = c.getLong(c.getColumnIndexOrThrow(COLUMN_FLAG_ADD_TIME));

				if (c.getPosition() % 2 == 0) {
					Log.d("develop", "user: " + pos + ": " + id + " | " + username + " |  | "
							+ fullname + " |  | " + avatar + " | " + new_1
							+ " | " + lost_1 + " | " + new_2 + " | " + lost_2+ " | "+ time);
				} else {
					Log.i("develop", "user: " + pos + ": " + id + " | " + username + " |  | "
							+ fullname + " |  | " + avatar + " | " + new_1
							+ " | " + lost_1 + " | " + new_2 + " | " + lost_2 + " | " + time);
				}

			} while (c.moveToNext());
		}
		Log.e("develop", "^^^^^ DBFollowersHelper: log: db_table:"
				+ mode.toString() + " set: " + main_data_set + ": length: "
				+ c.getCount() + " ^^^^^");
		c.close();
	}

	/**
	 * Prints every column of every row as "name: value" through getString. It moves the cursor,
	 * leaving it on the last row when there are rows, and does not close it.
	 */
	public static void logCursor(Cursor cursor) {
		Log.e("develop", "----- DBFollowersHelper: logCursor: length: "
				+ cursor.getCount() + " -----");
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String string = "";
			for (int c = 0; c < cursor.getColumnCount(); c++) {
				String name = cursor.getColumnName(c);
				String value = cursor.getString(c);
				string += name + ": " + value + " | ";
			}

			if (i % 2 == 0) {
				Log.d("develop", string + "\n\n");
			} else {
				Log.i("develop", string + "\n\n");
			}
		}
		Log.e("develop", "^^^^^ DBFollowersHelper: logCursor: length: "
				+ cursor.getCount() + " ^^^^^");
	}

	private void checkOpenDb() {
		// Reopens the database through db_helper when it was closed, for example after close().
		// This needs open() to have set both fields.
		if (!db.isOpen()) {
			db = db_helper.getWritableDatabase();
		}
	}

}
