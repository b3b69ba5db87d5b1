/*
 * Keeps the call history in one static list shared by the whole process, newest entry first, and
 * mirrors changes into HistoryDAO for the current user. restoreFromDB replaces the list with a
 * user's stored rows, addCallLog prepends to the list and caps its size, and removal or clearing
 * update both the list and the database. getCallLog and getCallLogs both return the live list
 * itself, so callers see later changes.
 */
package com.pelmenix.sipphone;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class CallLogManager {
	
	/**
	 * Upper bound on the number of entries held in memory; addCallLog trims to it.
	 */
	private static int LOG_MAXLENGTH = 2000; // 只能保存最近的n条通话记录
	private static List<CallLog> mLogs = new ArrayList<CallLog>();
	public static String callLogFileName = "TPMCcalllog";

	public static List<CallLog> getCallLog() {
		return mLogs;
	}

	/**
	 * 从本地文件恢复数据
	 * @param filename
	 */
	@SuppressWarnings("unchecked")
	private static void restoreLogFromFile(String filename) {
		String file = filename;
		mLogs.clear();
		ObjectInputStream ois = null;
		try {
			
			 // 文件不存在时先新建一个
			 File dfile = new File(file); 
			 if (!dfile.exists()) {  
				 try{
					 dfile.createNewFile();  
				 }catch(Exception e){} 
			 }
			// Reads back a whole list written with object streams; any failure, including the
			// empty file just created, is printed and leaves mLogs empty because it was cleared
			// above.
			ois = new ObjectInputStream(new FileInputStream(file));
			mLogs = (List<CallLog>) ois.readObject();
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	//从数据库恢复数据
	public static void restoreFromDB(Context context, String userName){ 
		HistoryDAO dao = new HistoryDAO(context);
		mLogs = dao.getAllLogs(userName); 
	}
	
	public static List<CallLog> getCallLogs() {
		return mLogs;
	}

	/**
	 * 动态添加一条通话记录
	 *
	 */
	public static void addCallLog(Context context, CallLog callLog) {
		
		// Entries with an empty from or to address are dropped completely: they are not listed,
		// stored or broadcast.
		if(callLog.getFrom().getAddress().length() <= 0||callLog.getTo().getAddress().length() <= 0){
            return;
		}
		
		
		// At 2000 entries the oldest, last one is removed before the new entry goes in front, so
		// the size stays at 2000.
		if (mLogs.size() >= LOG_MAXLENGTH) {
			mLogs.remove(mLogs.size() - 1);
		}
		mLogs.add(0, callLog);
		
		// The database row is filed under the user name held in the application's current user
		// info.
		final MyApplication myApp = (MyApplication)context.getApplicationContext();
		String username = myApp.mUserInfo.getUserName();
		HistoryDAO historydao = new HistoryDAO(context); 
		historydao.insertData(username, callLog);
		
		// Tells any registered receiver that a new entry was added.
		Intent intent = new Intent("com.pelmenix.sipphone.logadd");
		context.sendBroadcast(intent);
	}

	/**
	 * Removes the entry from the list by object equality and from the database by row id, so it
	 * relies on the id set from its stored row.
	 */
	public static void removeCallLog(Context context, CallLog callLog) {
		mLogs.remove(callLog);
		HistoryDAO historydao = new HistoryDAO(context);
		historydao.deleteData(callLog.getID());
	}

	public static void clearCallLogs(Context context) {
		mLogs.clear();
		final MyApplication myApp = (MyApplication)context.getApplicationContext();
		String username = myApp.mUserInfo.getUserName();
		HistoryDAO historydao = new HistoryDAO(context);
		historydao.deleteAllData(username);
	}
}
