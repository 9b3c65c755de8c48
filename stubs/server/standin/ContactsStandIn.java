/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which a device
 * has and the Robolectric host does not. The start example and the tests register it as the
 * device would have it and add the phone's contacts with add(). It keeps them in an SQLite
 * database and answers the queries the app makes: content://com.android.contacts/contacts and
 * content://com.android.contacts/data/phones, with the caller's projection, selection and order.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsStandIn extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT, starred INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
		db.execSQL("CREATE VIEW phone_rows AS SELECT p._id AS _id, p.contact_id AS contact_id, p.data1 AS data1,"
				+ " c.display_name AS display_name, c.sort_key AS sort_key, c.sort_key AS sort_key_primary"
				+ " FROM phones p JOIN contacts c ON c._id = p.contact_id");
		return true;
	}

	/** Adds a contact with its numbers, as the phone's address book holds it. */
	public long add(String name, String sortKey, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		contact.put("sort_key", sortKey);
		long id = db.insert("contacts", null, contact);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put("contact_id", id);
			phone.put("data1", number);
			db.insert("phones", null, phone);
		}
		return id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPath().endsWith("/photo")) {
			return null;// 联系人没有头像
		}
		String table = uri.getPath().startsWith("/contacts") ? "contacts" : "phone_rows";
		String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
		return db.query(table, projection, selection, selectionArgs, null, null, order);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
