/*
 * Reads and writes account rows in the ACCOUNT table through a SipPhoneDBHelper. Each public
 * method opens its own database and closes it before returning. The private overloads take an
 * already open database, so saveAllAccounts can run a delete and all inserts inside one
 * transaction. Rows map to AccountModel, with SELECTED equal to 1 meaning checked.
 */
package com.pelmenix.sipphone;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AccountDAO {
	SipPhoneDBHelper helper = null;

	public AccountDAO(Context cxt) {
		helper = new SipPhoneDBHelper(cxt);
	}
	public AccountDAO(Context cxt, int version) {
		helper = new SipPhoneDBHelper(cxt, version);
	}
	private void insertAccount(SQLiteDatabase db, AccountModel account) {
		String sql = "INSERT INTO ACCOUNT(DISPLAYNAME,ACCOUNT,PASSWORD,SERVERID,SELECTED) VALUES(?,?,?,?,?)";                                                                  
		// ID is not part of the insert, so the model's own Id is not written here; the checked
		// flag is stored as 1 or 0.
		db.execSQL(sql, new Object[]{account.getDisplayName(), account.getAccount(), account.getPassword(),account.getServerId(), account.isChecked()?1:0});                                                  


	}
	public void insertAccount(AccountModel account) {
		SQLiteDatabase db = helper.getWritableDatabase(); 
		insertAccount(db, account);
		db.close();	                                          
	}
	

	private void updateAccount(SQLiteDatabase db, AccountModel account) {

			String sql = "UPDATE ACCOUNT SET DISPLAYNAME=?,ACCOUNT=?,PASSWORD=?,SERVERID=?,SELECTED=?  where ID = ?";                                                                  
			// Rows are matched by the model's ID, so a model built without one carries Id 0 and
			// changes only a row whose ID is 0.
			db.execSQL(sql, new Object[]{account.getDisplayName(), account.getAccount(), account.getPassword(),account.getServerId(),account.isChecked(),account.getId()});                                                  

	}
	public void updateAccount(AccountModel account) {
		SQLiteDatabase db = helper.getWritableDatabase(); 

		updateAccount(db,  account);

		db.close();	                                          
	}
	
	public void deleteAccount(int accountId) {
		SQLiteDatabase db = helper.getWritableDatabase(); 

		String sql = "DELETE FROM ACCOUNT  where ID = ?";                                                                  
		db.execSQL(sql, new Object[]{accountId});                                                  

		db.close();	                                          
	}
	
	private void deleteAllAccounts(SQLiteDatabase db) {
		String sql = "DELETE FROM ACCOUNT ";
		db.execSQL(sql, new Object[]{});     
	}
	public void deleteAllAccounts() {
		SQLiteDatabase db = helper.getWritableDatabase(); 
		deleteAllAccounts(db);
		db.close();	                                          
	}
	
	/**
	 * Returns every row in a new list, which is empty when the table is empty; columns are looked
	 * up by name.
	 */
	public ArrayList<AccountModel> getAllAccounts() {
    	SQLiteDatabase db = helper.getReadableDatabase(); 
       
        Cursor cursor = db.rawQuery("SELECT * FROM ACCOUNT", new String[]{});		                                          
        
        ArrayList<AccountModel> accounts= new ArrayList<AccountModel>();
        while (cursor.moveToNext()) {
        	int     id= cursor.getInt(cursor.getColumnIndex("ID"));
        	String  displayname = cursor.getString(cursor.getColumnIndex("DISPLAYNAME"));
        	String  account = cursor.getString(cursor.getColumnIndex("ACCOUNT"));
        	String  password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
        	String  serverid = cursor.getString(cursor.getColumnIndex("SERVERID"));
        	int     selected= cursor.getInt(cursor.getColumnIndex("SELECTED"));
             
        	AccountModel mAccount = new AccountModel( id, displayname, account, password, serverid, selected ==1);
            accounts.add(mAccount);
        }
        cursor.close();
        db.close();	       
        return  accounts;
	 }

	/**
	 * The caller owns the returned database and has to close it, for example with CloseDB.
	 */
	public SQLiteDatabase getWritableDB(){

		SQLiteDatabase db = helper.getWritableDatabase();
		return db;
		
	}
	
	public void CloseDB(SQLiteDatabase db) {
		// Only a non-null, open database is closed, so a second call does nothing.
		if (db != null && db.isOpen() ) {
			db.close();
		}

	}
	public void saveAllAccounts(ArrayList<AccountModel> accounts) {
    	SQLiteDatabase db = helper.getWritableDatabase(); 
    	db.beginTransaction();
        try {  
        	// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls
        	// back the delete too, leaving the old rows; the database is closed either way.
        	deleteAllAccounts(db);
			for (AccountModel account : accounts) {
				this.insertAccount(db, account);
			}
	   	    db.setTransactionSuccessful();  
        } finally {  
    	    db.endTransaction();
    	    db.close();	
        }
		
	}	
	
	public AccountModel findAccount(String loginaccount, String serverid) {
    	SQLiteDatabase db = helper.getReadableDatabase(); 
       
        // UPPER on both sides makes the match case-insensitive; for example 'Alice' on 'srv1'
        // finds a row stored as 'ALICE' / 'SRV1'.
        Cursor cursor = db.rawQuery("SELECT * FROM ACCOUNT WHERE  UPPER(ACCOUNT) = UPPER(?) AND UPPER(SERVERID) = UPPER(?)", new String[]{loginaccount, serverid});		                                          
        
        AccountModel model=null;
        while (cursor.moveToNext()) {
        	int     id= cursor.getInt(cursor.getColumnIndex("ID"));
        	String  displayname = cursor.getString(cursor.getColumnIndex("DISPLAYNAME"));
        	String  password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
        	int     selected= cursor.getInt(cursor.getColumnIndex("SELECTED"));
        	
        	// If several rows match, the last one read is returned, carrying the caller's account
        	// and server strings rather than the stored spelling; with no match, the result is
        	// null.
        	model = new AccountModel(id, displayname, loginaccount, password, serverid, selected ==1);
        }
        cursor.close();
        db.close();
           
        return  model;
	 }

}
