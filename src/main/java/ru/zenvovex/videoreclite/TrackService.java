/*
 * A content provider keeps named text records (fname, data) in one SQLite table in uvtrack.db and
 * serves them under CONTENT_URI. The UriMatcher tells whole-table paths from single-row paths, and
 * single-row paths add an _id condition to the caller's selection. Each insert, update and delete
 * tells ContentResolver observers about the change. Static helpers go through the ContentResolver
 * to write or read records by name, turn TrackPoint lists into JSON and back with Gson, and drop
 * records whose name is no longer an existing file path. The nested helper creates the table the
 * first time the database is opened.
 */
package ru.zenvovex.videoreclite;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TrackService extends ContentProvider {
	
	private ArrayList<TrackPoint> mTracks = new ArrayList<>();
	private String mFileName;
	
	/**
	 * Gson uses these field names (mTime, mLat and so on) as JSON keys, so renaming a field stops
	 * JSON already stored in the data column from reading back into it.
	 */
	public static class TrackPoint {
		long mTime;
		double mLat;
		double mLon;
		int mSpeed;
		String mAddress;
		
		public TrackPoint(long time, double lat, double lon, int speed, String address) {
			mTime = time;
			mLat = lat;
			mLon = lon;
			mSpeed = speed;
			mAddress = address;
		}

		public long getTime() {
			return mTime;
		}

		public double getLat() {
			return mLat;
		}

		public double getLon() {
			return mLon;
		}
		
		public int getSpeed() {
			return mSpeed;
		}
		
		public String getAddress() {
			return mAddress;
		}
		
		public void setTime(long time) {
			mTime = time;
		}
		
		public void setLat(double lat) {
			mLat = lat;
		}
		
		public void setLon(double lon) {
			mLon = lon;
		}
		
		public void setSpeed(int speed) {
			mSpeed = speed;
		}
		
		public void setAddress(String address) {
			mAddress = address;
		}

		@Override
		public String toString() {
			return "TrackPoint [mTime=" + mTime + ", mLat=" + mLat + ", mLon="
					+ mLon + ", mSpeed=" + mSpeed + ", mAddress=" + mAddress
					+ "]";
		}
	}

	/**
	 * Column names; "_id" is the key column name that Android cursor adapters look for.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "fname";
	public static final String KEY_DATA = "data";

	private static final String AUTHORITY = "ru.zenvovex.videoreclite";
	private static final String ITEM = "localitems";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ITEM);

	private static final int ALLROWS = 1;
	private static final int SINGLEROW = 2;

	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, ITEM, ALLROWS);
		uriMatcher.addURI(AUTHORITY, ITEM + "/#", SINGLEROW);
	}

	private MySQLiteOpenHelper mySQLiteOpenHelper;

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened, and created if needed, on the first
		// getWritableDatabase call.
		mySQLiteOpenHelper = new MySQLiteOpenHelper(getContext(),
				MySQLiteOpenHelper.DATABASE_NAME, null,
				MySQLiteOpenHelper.DATABASE_VERSION);

		return true;
	}

	@Nullable
	@Override
	public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
			@Nullable String selection, @Nullable String[] selectionArgs,
			@Nullable String sortOrder) {

		SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		// set the tables to use
		sqLiteQueryBuilder.setTables(MySQLiteOpenHelper.DATABASE_TABLE);
		switch (uriMatcher.match(uri)) {
		case SINGLEROW:
			// Segment 0 is "localitems" and segment 1 is the id, so .../localitems/42 gives "42".
			// appendWhere ANDs it with any caller selection.
			String rowID = uri.getPathSegments().get(1);
			sqLiteQueryBuilder.appendWhere(KEY_ID + " = " + rowID);
			sqLiteQueryBuilder.setTables(MySQLiteOpenHelper.DATABASE_TABLE);
			break;

		case ALLROWS:
			sqLiteQueryBuilder.setTables(MySQLiteOpenHelper.DATABASE_TABLE);
			break;
		}

		// No grouping or having. The caller owns the returned cursor and must close it.
		Cursor cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);


		return cursor;
	}

	@Nullable
	@Override
	public String getType(@NonNull Uri uri) {
		String contentType;
		// Directory type for the table URI, item type for a single row; any other URI throws.
		switch (uriMatcher.match(uri)) {
		case ALLROWS:
			contentType = "vnd.android.cursor.dir/vnd.pulsar.todos";
			break;
		case SINGLEROW:
			contentType = "vnd.android.cursor.item/vnd.pulsar.todos";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return contentType;
	}

	@Nullable
	@Override
	public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
		SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();

		long rowID = 0;
		switch (uriMatcher.match(uri)) {
			case ALLROWS:
				rowID = db.insert(MySQLiteOpenHelper.DATABASE_TABLE,null, values);
				break;
			case SINGLEROW:
				rowID = db.insert(MySQLiteOpenHelper.DATABASE_TABLE, null, values);
				break;
		}
		Uri uriResult = null;
		// SQLiteDatabase.insert returns -1 on failure, so the caller gets null and no change is
		// reported. For example, a new row 5 inserted through CONTENT_URI returns
		// .../localitems/5.
		if (rowID > -1) {
			uriResult = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(uriResult, null);
		}
		return uriResult;
	}

	@Override
	public int delete(@NonNull Uri uri, @Nullable String selection,
			@Nullable String[] selectionArgs) {
		SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
		String table = "";
		switch (uriMatcher.match(uri)) {
		case SINGLEROW:
			String rowID = uri.getPathSegments().get(1);
			// For id 7 and selection "fname = ?" this gives "_id=7 AND (fname = ?)". The
			// parentheses stop an OR in the caller's selection from escaping the id limit.
			selection = KEY_ID + "=" + rowID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : "");
			table = MySQLiteOpenHelper.DATABASE_TABLE;
			break;

		case ALLROWS:
			table = MySQLiteOpenHelper.DATABASE_TABLE;
			break;
		}

		// With a null selection, "1" still deletes every row but makes SQLite return how many rows
		// it removed.
		int deleteCount = db.delete(table, selection == null ? "1"
				: selection, selectionArgs);
		// Observers are told of the change even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return deleteCount;
	}

	@Override
	public int update(@NonNull Uri uri, @Nullable ContentValues values,
			@Nullable String selection, @Nullable String[] selectionArgs) {
		SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
		String table = "";
		switch (uriMatcher.match(uri)) {
		case SINGLEROW:
			String rowID = uri.getPathSegments().get(1);
			selection = KEY_ID + "=" + rowID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : "");
			table = MySQLiteOpenHelper.DATABASE_TABLE;
			break;

		case ALLROWS:
			table = MySQLiteOpenHelper.DATABASE_TABLE;
			break;
		}

		// A null selection on the table URI updates every row.
		int updateCount = db.update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}
	
	/**
	 * The name is bound as an argument, so quotes in it need no escaping. Every row with that name
	 * is returned, and the cursor may be null.
	 */
	static public Cursor getData(Context context, String filename) {
		ContentResolver cr = context.getContentResolver();
		return cr.query(CONTENT_URI, null, KEY_NAME + " = ?", new String[] { filename }, null);
	}
	
	/**
	 * Always adds a new row: writing the same name twice leaves two rows, and getData then returns
	 * both.
	 */
	static public void writeData(Context context, String filename, String data) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, filename);
		values.put(KEY_DATA, data);
		cr.insert(CONTENT_URI, values);
	}

	public static String toJson(ArrayList<TrackPoint> points) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the element type List<TrackPoint>, which erasure
		// would otherwise drop.
		Type listType = new TypeToken<List<TrackPoint>>() {
		}.getType();
		String json = gson.toJson(points, listType);
		return json;
	}

	public static ArrayList<TrackPoint> fromJson(String json) {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<TrackPoint>>() {
		}.getType();
		// A null or empty json string yields null, not an empty list.
		ArrayList<TrackPoint> points = gson.fromJson(json, listType);
		return points;
	}
	
	/**
	 * Goes through every row, treats its fname as a file path, and deletes the rows whose file no
	 * longer exists.
	 */
	public static void clearTracks(Context context) {
		ContentResolver cr = context.getContentResolver();
		File dbFile;
		String selection = "fname = ?";
		Cursor cursor = cr.query(CONTENT_URI, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// With a null projection the columns come in table order (_id, fname, data), so
				// index 1 is fname.
				dbFile = new File(cursor.getString(1));
				if (!dbFile.exists())
					cr.delete(CONTENT_URI, selection, new String[] { cursor.getString(1) });
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
	}

	private static class MySQLiteOpenHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "uvtrack.db";
		private static final String DATABASE_TABLE = "track";
		private static final int DATABASE_VERSION = 1;
		/**
		 * Both name and data are NOT NULL, so an insert missing either fails and insert() returns
		 * null.
		 */
		private static final String SQLDB_CREATE = "create table "
				+ DATABASE_TABLE + " (" + KEY_ID
				+ " integer primary key autoincrement, " + KEY_NAME
				+ " text not null, " + KEY_DATA + " text not null);";

		public MySQLiteOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQLDB_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising DATABASE_VERSION drops the table, and all stored records with it.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			db.execSQL(SQLDB_CREATE);
		}

	}

}
