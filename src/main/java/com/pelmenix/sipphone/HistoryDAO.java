/*
 * Stores call history per user in the HISTORY table through SipPhoneDBHelper. Each public method
 * opens its own database, runs its statements and closes it. Private overloads take an already
 * open SQLiteDatabase, which lets saveAllLogs replace a user's whole history inside one
 * transaction. CallStatus and CallDirection are stored as ordinals and read back with values()[n],
 * so reordering those enum constants changes the meaning of rows already stored.
 */
package com.pelmenix.sipphone;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class HistoryDAO {
	SipPhoneDBHelper helper = null;

	public HistoryDAO(Context cxt){
		helper = new SipPhoneDBHelper(cxt);
	}
	
	public HistoryDAO(Context cxt,int version){
		helper = new SipPhoneDBHelper(cxt, version);
	}
		
	private void insertData(SQLiteDatabase db, String userID, CallLog log){
		String sql = "INSERT INTO HISTORY(USERID,FROMADDR,FROMDISPLAY,TOADDR,TODISPLAY,CALLSTATUS,CALLDIRECTION,CALLTIME,CALLDURATION) VALUES(?,?,?,?,?,?,?,?,?)";
		// A timestamp of 0 is treated as unset; the passed CallLog itself is updated, so the
		// caller sees the time that was stored.
		if(log.getTimestamp() == 0) log.setTimestamp(System.currentTimeMillis());
		// Values must stay in the same order as the column list; the enums are written as their
		// ordinal ints.
		db.execSQL(sql, new Object[]{userID,
				log.getFrom().getAddress(),
				log.getFrom().getDisplayName(),
				
				log.getTo().getAddress(),
				log.getTo().getDisplayName(),
				
				log.getStatus().ordinal(),
				log.getCallDirection().ordinal(),
				
				log.getTimestamp(),
				log.getCallDuration()
				
				});
	}

	public void insertData(String userID, CallLog log){
		SQLiteDatabase db = helper.getWritableDatabase();
		insertData(db, userID, log);
		db.close();
	}
	
	private void updateData(SQLiteDatabase db, CallLog log){
		// Rewrites every column except USERID in the row whose ID equals log.getID().
		String sql = "UPDATE HISTORY SET FROMADDR=?,FROMDISPLAY=?,TOADDR=?,TODISPLAY=?,CALLSTATUS=?,CALLDIRECTION=?,CALLTIME=?,CALLDURATION=?  where ID = ?";
		if(log.getTimestamp() == 0) log.setTimestamp(System.currentTimeMillis());
		db.execSQL(sql, new Object[]{
				
				log.getFrom().getAddress(),
				log.getFrom().getDisplayName(),
				
				log.getTo().getAddress(),
				log.getTo().getDisplayName(),
				
				log.getStatus().ordinal(),
				log.getCallDirection().ordinal(),
				
				log.getTimestamp(),
				log.getCallDuration(),
				
				log.getID()
				
				});
	}

	public void deleteData(int logID){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String sql = "DELETE FROM HISTORY  where ID = ?";
		db.execSQL(sql, new Object[]{logID});
		db.close();
	}
	
	private void deleteAllData(SQLiteDatabase db, String userID){
		String sql = "DELETE FROM HISTORY  where USERID = ?";
		db.execSQL(sql, new Object[]{userID});
	}
	
	public void deleteAllData(String userID){
		SQLiteDatabase db = helper.getWritableDatabase();
		deleteAllData(db, userID);
		db.close();
	}
	
	public ArrayList<CallLog> getAllLogs(String userID){
		SQLiteDatabase db = helper.getReadableDatabase();
		// Returns only this user's rows, newest first by CALLTIME.
		Cursor cursor = db.rawQuery("SELECT * FROM HISTORY where USERID=?  ORDER BY CALLTIME DESC", new String[]{userID});
		
		ArrayList<CallLog> logs = new ArrayList<CallLog>();
		while (cursor.moveToNext()) {			
			CallLog log = new CallLog();
			log.setID(cursor.getInt((cursor.getColumnIndex("ID"))));
			
			String fromDisplay = cursor.getString((cursor.getColumnIndex("FROMDISPLAY")));
			String from = cursor.getString((cursor.getColumnIndex("FROMADDR")));
			SipAddress fromAddr = new SipAddress(fromDisplay,from);
			
			String toDisplay = cursor.getString((cursor.getColumnIndex("TODISPLAY")));
			String to = cursor.getString((cursor.getColumnIndex("TOADDR")));
			SipAddress toAddr = new SipAddress(toDisplay, to);

			log.setFrom(fromAddr);
			log.setTo(toAddr);
			
			// The stored ordinal is mapped back by array index, so a value outside the enum's
			// range throws ArrayIndexOutOfBoundsException.
			CallStatus callstatus =  CallStatus.values()[cursor.getInt((cursor.getColumnIndex("CALLSTATUS")))];
			log.setStatus(callstatus);
			
			int callduration = cursor.getInt((cursor.getColumnIndex("CALLDURATION")));
			log.setCallDuration(callduration);
			
			long timestamp = cursor.getLong((cursor.getColumnIndex("CALLTIME")));
			log.setTimestamp(timestamp);
			
			CallDirection calldirection = CallDirection.values()[cursor.getInt((cursor.getColumnIndex("CALLDIRECTION")))];
			log.setCallDirection(calldirection);
			
			logs.add(log);
			
		}
		cursor.close();
		db.close();
		
		return logs;
	}
	
	/**
	 * Unlike the other public methods this leaves the database open; the caller must close it, for
	 * example with CloseDB.
	 */
	public SQLiteDatabase getWritableDB(){
		return helper.getWritableDatabase();
	}
	
	public void CloseDB(SQLiteDatabase db){
		// Null or already closed databases are ignored.
		if(db != null && db.isOpen()){
			db.close();
		}
	}
	
	public void saveAllLogs(String userID, ArrayList<CallLog> logs){
		
	    SQLiteDatabase db = helper.getWritableDatabase();
	    
	    // The delete and the inserts share one transaction: if any insert throws, endTransaction
	    // runs without setTransactionSuccessful and rolls everything back, so the old history
	    // stays. An empty logs list clears the user's history.
	    db.beginTransaction();
	    
	    try{
	    	//先删除所有数据
			deleteAllData(db, userID);
			//然后再插入刷新的数据
			for(CallLog log:logs){
				insertData(db, userID, log);
			}
	    	
			db.setTransactionSuccessful();
	    }finally{
	    	db.endTransaction();
			db.close();	    	
	    }

	}
	
}
