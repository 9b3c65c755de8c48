/*
 * Opens through OrmLite the SQLite database that holds the Linkman table, creating the table on
 * first use and dropping and recreating it when the version changes. getDao hands out the OrmLite
 * DAO for Linkman, deleteAll empties the table directly, and close shuts the helper and drops the
 * cached DAO.
 */
package com.smart.freecall.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.smart.freecall.domain.Linkman;

import java.sql.SQLException;

public class DaoLinkMan extends OrmLiteSqliteOpenHelper {
	private final String TAG = getClass().getSimpleName();
	private static final String DATABASE_NAME = "db_linkman";
	private static final int DATABASE_VERSION = 1;
	
	protected Dao dao = null;
	
	private DaoLinkMan(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}
	
	public DaoLinkMan(Context context){
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Linkman.class);
			  
		} catch (SQLException e) {
			Log.e(TAG, "创建数据库失败", e);
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// Upgrading discards every stored contact, since the table is dropped before it is
			// recreated.
			TableUtils.dropTable(connectionSource, Linkman.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(TAG, "更新数据库失败",e); 
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除所有数据
	 * @return 是否删除了数据
	 */
	public synchronized boolean deleteAll(){
		SQLiteDatabase db= getWritableDatabase();
		try {
			// The table is addressed as the lower-cased simple class name, and a null where clause
			// deletes every row. False is returned both for an already empty table and on error.
			int count = db.delete(Linkman.class.getSimpleName().toLowerCase(), null, null);
			if(count > 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public Dao getDao() {
		try {
			// Looks the DAO up again on each call; on failure the previously cached value,
			// possibly null, is returned.
			dao = getDao(Linkman.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dao;
	}
	
	@Override
	public void close() {
		super.close();
		dao = null;
	}

}
