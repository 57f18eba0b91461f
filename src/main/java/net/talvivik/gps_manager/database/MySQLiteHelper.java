/*
 * Defines the app's SQLite schema of six tables and rebuilds it when the version changes.
 * Android's SQLiteOpenHelper runs onCreate the first time the database file is opened, and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. An upgrade drops every table
 * and recreates it, so all stored rows are lost. Tables refer to each other only through plain
 * integer columns such as device_type_id and device_id, with no foreign-key constraints.
 */
package net.talvivik.gps_manager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

	//control versions
	private static final int DATABASE_VERSION = 1;
	/**
	 * File name under the app's private database directory; changing it starts a fresh, empty
	 * database rather than migrating the old one.
	 */
	private static final String DATABASE_NAME = "gps_manager.db";
	
	public MySQLiteHelper(Context context) {
		// The null factory means default cursors; raising DATABASE_VERSION is what triggers
		// onUpgrade on existing installs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SqliteQueries reads the password from the first row and updates only the row with id 1,
		// so this table is used as a single-row store.
		String configuration = "CREATE TABLE configuration (id integer PRIMARY KEY AUTOINCREMENT, master_password text)";
		db.execSQL(configuration);
		
		String sqldevicetype = "CREATE TABLE device_type (id integer PRIMARY KEY AUTOINCREMENT," +
							   "name text," +
							   "description text)";
		db.execSQL(sqldevicetype);
		
		// display_order is the sort key for getDeviceCommand, and button_image holds an integer
		// icon reference.
		String sqlcommand = "CREATE TABLE device_command (id integer PRIMARY KEY AUTOINCREMENT," +
						    "device_type_id integer," + 
						    "name text," +
						    "description text," +
						    "command text," +
						    "button_image integer," +
						    "display_order integer)";
		db.execSQL(sqlcommand);
		
		// Column order matters: SqliteQueries reads device rows by position, 0 for id through 10
		// for created_at, so inserting or reordering columns shifts every index there.
		String sqldevice = "CREATE TABLE device (id integer PRIMARY KEY AUTOINCREMENT," +
					       "device_type_id integer," +
					       "name text," +
					       "password text, " +
					       "phone1 text," +
					       "phone2 text," +
					       "lat text," +
					       "lon text," +
					       "speed text," +
					       "position_at text,"+
					       "created_at text)";
		
		db.execSQL(sqldevice);
		
		//tabela sa pamtim sve poruke
		String sqlmessage = "CREATE TABLE message (id integer PRIMARY KEY AUTOINCREMENT," + 
				            "device_id integer," +
							"msg text, " +
							"phone text, " +
				            "created_at text)";		
		// created_at is text that SqliteQueries passes to strftime and compares by range, so it
		// must hold a form SQLite can parse, such as YYYY-MM-DD HH:MM:SS.
		db.execSQL(sqlmessage);
		
		//komandna pomoc koja je namjenjena za pojedine uredjaje
		String sqlhelp = "CREATE TABLE help (id integer PRIMARY KEY AUTOINCREMENT,"+
						  "command_name text, "+
						  "description text,"+
						  "device_type_id integer)";
		db.execSQL(sqlhelp);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
		        "Upgrading database from version " + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		try{
			// No foreign keys link the tables, so the drop order does not matter.
			db.execSQL("DROP TABLE IF EXISTS configuration");
			db.execSQL("DROP TABLE IF EXISTS device_type");
			db.execSQL("DROP TABLE IF EXISTS device_command");
			db.execSQL("DROP TABLE IF EXISTS device");
			db.execSQL("DROP TABLE IF EXISTS message");
			db.execSQL("DROP TABLE IF EXISTS help");		
			// Rebuilds the same schema as a fresh install, leaving every table empty after the
			// upgrade.
			onCreate(db);
		}catch(Exception err){
			
		}
		
	}

}
