/*
 * Creates and upgrades the app's SQLite database through SQLiteOpenHelper, which calls onCreate
 * when the file is new and onUpgrade when its stored version is lower than the requested one. The
 * schema holds three tables: CONTACTS, call HISTORY and saved ACCOUNT rows. ACCOUNT is defined
 * twice, once for fresh installs and once for the step from version 1.
 */
package com.pelmenix.sipphone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SipPhoneDBHelper extends SQLiteOpenHelper {

	private static String DB_NAME = "ccisipphone.db";
	private static int VERSION = 2;

	public SipPhoneDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public SipPhoneDBHelper(Context context) {
		this(context, DB_NAME, null, VERSION);
	}
	
	/**
	 * Lets callers open the same file with another schema version, which decides whether onUpgrade
	 * runs.
	 */
	public SipPhoneDBHelper(Context cxt, int version){
		this(cxt, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE  TABLE CONTACTS(ID varchar(100) not null, USERID varchar(100) not null,NAME varchar(100),ADDRESS varchar(200) not null  ,SORTLETTERS varchar(100 ),EMAIL varchar(100),CELLPHONE varchar(20), CONTACTTYPE integer  not null,DEVICETYPE CHAR(1) default 'U' )";
		db.execSQL(sql);
		// CALLTIME defaults to the device's local time at insert, so inserts need not set it.
		sql = "CREATE TABLE HISTORY(ID integer primary key autoincrement,USERID varchar(100) not null,"
				+ "FROMADDR varchar(200) not null,FROMDISPLAY varchar(200) not null,TOADDR varchar(200) not null,"
				+ "TODISPLAY varchar(200) not null,"
				+ "CALLSTATUS integer,CALLDIRECTION integer, "
				+ "CALLTIME TIMESTAMP default (datetime('now', 'localtime')),"
				+ "CALLDURATION integer"
				+ ")";
		db.execSQL(sql);
		sql = "CREATE TABLE ACCOUNT(ID integer primary key autoincrement,"
				+ "DISPLAYNAME varchar(100) not null,"
				+ "ACCOUNT varchar(200) not null,"
				+ "PASSWORD varchar(200) not null,"
				+ "SERVERID varchar(200) not null,"
				+ "SELECTED integer default  0 , "
				+ "CREATETIME TIMESTAMP default (datetime('now', 'localtime'))"
				+ " )";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 is handled: it adds ACCOUNT with the same definition as
		// onCreate so upgraded and fresh databases match; any other version pair changes nothing.
		if(oldVersion == 1 && newVersion == 2){
			String sql = "CREATE TABLE ACCOUNT(ID integer primary key autoincrement,"
					+ "DISPLAYNAME varchar(100) not null,"
					+ "ACCOUNT varchar(200) not null,"
					+ "PASSWORD varchar(200) not null,"
					+ "SERVERID varchar(200) not null,"
					+ "SELECTED integer default  0 , "
					+ "CREATETIME TIMESTAMP default (datetime('now', 'localtime'))"
					+ " )";
			db.execSQL(sql);
		}
	}

}
