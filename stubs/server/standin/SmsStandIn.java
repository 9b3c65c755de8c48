/*
 * Stand-in for the phone's SMS store (authorities mms-sms and sms), which a device has and the
 * Robolectric host does not. The host registers it; it gives each set of recipients one thread id
 * (content://mms-sms/threadID?recipient=...) and keeps the messages inserted into content://sms,
 * which a query on content://sms returns.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class SmsStandIn extends ContentProvider {

	private final List<String> threads = new ArrayList<String>();
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, body TEXT,"
				+ " date INTEGER, read INTEGER, type INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if ("mms-sms".equals(uri.getAuthority())) {
			String recipients = new TreeSet<String>(uri.getQueryParameters("recipient")).toString();
			if (!threads.contains(recipients)) {
				threads.add(recipients);
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
			cursor.addRow(new Object[] { threads.indexOf(recipients) + 1L });
			return cursor;
		}
		return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
