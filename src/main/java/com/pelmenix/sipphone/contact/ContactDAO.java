/*
 * Reads and writes contact rows in the CONTACTS table through SipPhoneDBHelper. Each public method
 * opens a database, does its work and closes it. The overloads that take a SQLiteDatabase leave
 * opening and closing to the caller, which lets saveAllContacts run its delete and inserts in one
 * transaction. Failures in the public write methods are printed and not rethrown.
 */
package com.pelmenix.sipphone.contact;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmenix.sipphone.SipPhoneDBHelper;

import java.util.ArrayList;

/**
 * 联系人DAO
 *
 */
public class ContactDAO {
	/**
	 * Set once by each constructor; the version overload passes a schema version through to the
	 * helper.
	 */
	SipPhoneDBHelper helper = null;
	
	public ContactDAO(Context cxt){
		helper = new SipPhoneDBHelper(cxt);
	}
	
	public ContactDAO(Context cxt, int version){
		helper = new SipPhoneDBHelper(cxt, version);
	}
	
	/* *向联系人表插入一条联系人数据。
	  * @param userID, 当前登录用户的ID
	  * @param c，联系人
	 */
	private void insertData(SQLiteDatabase db,String userID,ContactModel c){
		// 向联系人数据库中插入数据
		String sql = "insert into CONTACTS(USERID,ID,NAME,ADDRESS,SORTLETTERS,EMAIL,CELLPHONE,CONTACTTYPE,DEVICETYPE)" +
				"values(?,?,?,?,?,?,?,?,?)";
			
		// The argument order must match the nine column names above, with the user id first.
		db.execSQL(sql, new Object[]{userID,c.getId(), c.getName(), c
				.getAddress(), c.getSortLetters(), c.getEmail(),c.getCellPhone(),c.getContactType(),c.getDeviceType()});	
	}
	
	/* *向联系人表插入一条联系人数据。
	  * @param userID, 当前登录用户的ID
	  * @param c，联系人
	 */
	public void insertData(String userID,ContactModel c){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		try{
			insertData(db,userID,c);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		finally{
			db.close();
		}
		
	}
	
	/* *某个联系人信息发生了变化, 更新数据库。
	 * @param db 数据库对象
	 * @param c，联系人
	 */
	public void updateData(SQLiteDatabase db,ContactModel c){
		// Only rows of contact type 1 match, so a contact of another type with the same ID is left
		// unchanged. The ID is the last bound argument because it fills the WHERE clause.
		String sql = "UPDATE CONTACTS set NAME=?,ADDRESS=?,SORTLETTERS=?,EMAIL=?,CELLPHONE=?,CONTACTTYPE=?,DEVICETYPE=?  where ID = ? AND CONTACTTYPE  = 1";

		db.execSQL(sql,new Object[]{c.getName(),c.getAddress(),c.getSortLetters(),c.getEmail(),c.getCellPhone(),c.getContactType(),c.getDeviceType(),c.getId()});			
	}
	
	/* *某个联系人信息发生了变化, 更新数据库。
	 * @param c，联系人
	 */
	public void updateData(ContactModel c){
		
		SQLiteDatabase db = helper.getWritableDatabase();
		
		try{
			updateData(db,c);
			}catch (Exception ex){
		ex.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/* *
	 * 删除联系人数据
	 * @param db , 数据库对象
	 * @param contactID, 联系人id
	 */
	
	public void deleteData(SQLiteDatabase db, String contactID){
		// The same type-1 restriction as the update applies, so only those rows are removed.
		String sql = "DELETE FROM CONTACTS  where ID = ? AND CONTACTTYPE = 1 ";
		db.execSQL(sql,new Object[]{contactID});
	}
	
	
	/* *
	 * 删除联系人数据
	 * @param contactID, 联系人id
	 */
	public void deleteData(String contactID){
		SQLiteDatabase db = helper.getWritableDatabase();
		try{
			deleteData(db,contactID);
		}catch (Exception ex){
			ex.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/* *
	 * 删除指定归属的联系人
	 * @param db , 数据库对象
	 * @param userID, 当前登录的用户ID
	 */
	public void deleteAllData(SQLiteDatabase db,String userID){
		// Removes every row of the user regardless of contact type, which clears the way for a
		// full reinsert.
		String sql = "DELETE FROM CONTACTS  where USERID = ?";
		db.execSQL(sql,new Object[]{userID});
	}
	
	/**
	 * 获取指定用户ID的所有联系人
	 * @param userID 联系人所属的用户
	 */
	public ArrayList<ContactModel> getAllContacts(String userID){
		SQLiteDatabase db = helper.getReadableDatabase();
        // An empty result gives an empty list, not null.
        Cursor cursor = db.rawQuery("SELECT * FROM CONTACTS where USERID=? ", new String[] {userID});
        ArrayList<ContactModel> allContacts = new ArrayList<ContactModel>();
        
        while (cursor.moveToNext()) {
        	ContactModel c = new ContactModel();
        	// Column indexes are looked up by name, so the query's column order does not matter.
        	c.setId(cursor.getString(cursor.getColumnIndex("ID")));
        	c.setSortLetters(cursor.getString(cursor.getColumnIndex("SORTLETTERS")));
        	c.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        	c.setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
        	c.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
        	c.setCellPhone(cursor.getString(cursor.getColumnIndex("CELLPHONE")));
        	c.setContactType(cursor.getInt(cursor.getColumnIndex("CONTACTTYPE")));
        	c.setDeviceType(cursor.getString(cursor.getColumnIndex("DEVICETYPE")));
        	
        	allContacts.add(c);
        }
        cursor.close();
        db.close();
		return allContacts;
	}
	
	
	/**
	 * 将所有的联系人保存到数据库
	 * @param userID
	 * @param allContacts
	 */
	public void saveAllContacts(String userID,ArrayList<ContactModel> allContacts){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		db.beginTransaction();
		
		try{
			// The delete and the inserts share one transaction. If any step throws,
			// setTransactionSuccessful is skipped and endTransaction rolls everything back, so the
			// old rows stay.
			deleteAllData(db,userID);
			
			for(ContactModel c: allContacts){
				insertData(db,userID,c);
			}
			
			db.setTransactionSuccessful();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
	}
}
