/*
 * Builds lists of server configurations from three sources: a remote JSON list, paired name and id
 * string arrays, and one private server saved as JSON in the default shared preferences. For the
 * paired arrays, each server's addresses are looked up as string resources by name. All JSON is
 * read by extractServerData and written by toJSONString, which use the same keys, so a saved entry
 * reads back as the same fields. The two lists belong to this instance and are returned directly,
 * so callers see later refreshes.
 */
package com.pelmenix.sipphone.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmenix.sipphone.MyApplication;
import com.pelmenix.sipphone.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

public class ServerUtils {
	
	private ArrayList<ConnInfo> arrAllPrivateServers = new ArrayList<ConnInfo>();
	private ArrayList<ConnInfo> arrAllStoredServers = new ArrayList<ConnInfo>();
	
	private SharedPreferences configPrefs;
	
	public ServerUtils(){
		configPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
	}
	
	/**
	 * Appends to arrAllPrivateServers without clearing it, so each successful call adds the
	 * fetched servers again. The network call runs on the calling thread, and any error is printed
	 * and swallowed.
	 */
	public void refreshAllPrivateServers(){
		try {
            String sPrivateServerUrl = MyApplication.getInstance().getString(R.string.str_privateserver_url);
            HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(sPrivateServerUrl);
            conn.connect();
            if(conn.getResponseCode() == 200){
            	InputStream inStream = conn.getInputStream();
            	String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
            	extractServerData(respStr, arrAllPrivateServers);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects an object with a "servers" array; each element becomes one ConnInfo appended to
	 * servers. If an element fails, those before it stay in the list and the rest are skipped.
	 */
	private void extractServerData(String respStr, ArrayList<ConnInfo> servers){
		JSONObject object;
    	JSONArray svrArray;
    	// Parsing sits outside the try, so malformed text throws to the caller instead of being
    	// printed here.
    	object = JSONObject.parseObject(respStr);
		try {
			svrArray = object.getJSONArray("servers");
			for(Object o : svrArray){
				JSONObject po = (JSONObject)o;
				ConnInfo connInfo = new ConnInfo();
				
				String sServerId = po.getString("serverId");
				connInfo.setServerId(sServerId);
				String sServerName = po.getString("serverName");
				connInfo.setServerName(sServerName);
				
				String sApiServer = po.getString("api_tp_server");
				connInfo.setApiServer(sApiServer);
				String sSipDomain = po.getString("sip_domain");
				connInfo.setSipDomain(sSipDomain);
				String sSipServer = po.getString("sip_server");
				connInfo.setSipServer(sSipServer);
				String sUploadServer = po.getString("uploadserver");
				connInfo.setUploadServer(sUploadServer);
				String sDownloadServer = po.getString("downloadserver");
				connInfo.setDownloadServer(sDownloadServer);
				String sDownloadSmallServer = po.getString("downloadsmallserver");
				connInfo.setDownloadSmallServer(sDownloadSmallServer);
				
				servers.add(connInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the stored list from scratch: first one entry per built-in server from resources,
	 * then whatever private server is saved in preferences.
	 */
	public void refreshAllStoredServers(){
		arrAllStoredServers.clear();
		
		ArrayList<String> arr_server = new ArrayList<String>(Arrays.asList(MyApplication.getInstance().getResources().getStringArray(R.array.arr_server_name)));
		ArrayList<String> arr_serverid = new ArrayList<String>(Arrays.asList(MyApplication.getInstance().getResources().getStringArray(R.array.arr_server_value)));
		
		// Names and ids pair by index, so arr_server_name must have at least as many entries as
		// arr_server_value.
		for (int i = 0; i < arr_serverid.size(); i++) {
			ConnInfo connInfo = new ConnInfo();
			
			String keyId = arr_serverid.get(i);
			connInfo.setServerId(keyId);
			connInfo.setServerName(arr_server.get(i));
			
			this.setConnInfoByServerId(connInfo, keyId);
			arrAllStoredServers.add(connInfo);
		}
		
		// Fallback for when nothing was saved; its empty array makes extractServerData add
		// nothing.
		String sJSONValue = "{\"servers\":[]}";
		try {
			sJSONValue = configPrefs.getString(getString(R.string.PREF_SERVRES_PRIVATE), "{\"servers\":[]}");
		} catch (Exception e) {
		}
		
		extractServerData(sJSONValue, arrAllStoredServers);
		
	}

	/**
	 * Returns the first server whose id or name equals aString ignoring case, or null when none
	 * does; list order decides between several matches.
	 */
	public static ConnInfo findConnInfoByKey(String aString, ArrayList<ConnInfo> connServers) {
		ConnInfo result = null;
		for (ConnInfo c : connServers) {
			if (c.getServerId().equalsIgnoreCase(aString) || c.getServerName().equalsIgnoreCase(aString)) {
				result = c;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Stores a one-element servers array under the same key refreshAllStoredServers reads,
	 * replacing any earlier private server. apply writes in the background, and errors are
	 * ignored.
	 */
	public void saveConnInfoToPref(ConnInfo c){
		if(c != null){
			String sValue = toJSONString(c);
			try {
				SharedPreferences.Editor editor = configPrefs.edit();
				editor.putString(getString(R.string.PREF_SERVRES_PRIVATE), sValue);
				editor.apply();
			} catch (Exception e) {
			}
		}
	}
	
	public String toJSONString(ConnInfo c){
		JSONObject jsonServers = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("serverId", c.getServerId());
		jsonObject.put("serverName", c.getServerName());
		jsonObject.put("api_tp_server", c.getApiServer());
		jsonObject.put("sip_domain", c.getSipDomain());
		jsonObject.put("sip_server", c.getSipServer());
		jsonObject.put("uploadserver", c.getUploadServer());
		jsonObject.put("downloadserver", c.getDownloadServer());
		jsonObject.put("downloadsmallserver", c.getDownloadSmallServer());
		jsonArray.add(jsonObject);
		jsonServers.put("servers", jsonArray);
		
		return jsonServers.toJSONString();
	}
	
	/**
	 * getIdentifier gives 0 for an unknown name and getString(0) then throws; the catch turns that
	 * into an empty string, so a missing address resource leaves that field empty.
	 */
	private String getStringResourceByName(String aString) {
		String packageName = MyApplication.getInstance().getPackageName();
		int resId;
		String result = "";
		try {
			resId = MyApplication.getInstance().getResources().getIdentifier(aString, "string", packageName);
			result = MyApplication.getInstance().getString(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String getString(int reskey) {
		return MyApplication.getInstance().getString(reskey);
	}

	/**
	 * Each address comes from a resource named by the server id, an underscore and the text of a
	 * key resource; for id ONECC and key text k the lookup name is ONECC_k.
	 */
	private void setConnInfoByServerId(ConnInfo conn, String serverid) {
		if (serverid != null) {
			String api_tp_server = getStringResourceByName(serverid + "_" + getString(R.string.api_tp_server_key));
			conn.setApiServer(api_tp_server);

			String sip_domain = getStringResourceByName(serverid + "_" + getString(R.string.sip_domain_key));
			conn.setSipDomain(sip_domain);

			String sip_server = getStringResourceByName(serverid + "_" + getString(R.string.sip_server_key));
			conn.setSipServer(sip_server);

			String uploadserver = getStringResourceByName(serverid + "_" + getString(R.string.uploadserver_key));
			conn.setUploadServer(uploadserver);

			String downloadserver = getStringResourceByName(serverid + "_" + getString(R.string.downloadserver_key));
			conn.setDownloadServer(downloadserver);

			String downloadsmallserver = getStringResourceByName(serverid + "_" + getString(R.string.downloadsmallserver_key));
			conn.setDownloadSmallServer(downloadsmallserver);
		}
	}

	public ArrayList<ConnInfo> getAllPrivateServers() {
		return arrAllPrivateServers;
	}

	public ArrayList<ConnInfo> getAllStoredServers() {
		return arrAllStoredServers;
	}
	
	/**
	 * With getServerIdArray it yields lists that line up by index with servers and with each
	 * other.
	 */
	public static ArrayList<String> getServerNameArray(ArrayList<ConnInfo> servers){
		ArrayList<String> arrServerName = new ArrayList<String>();
		for(ConnInfo c : servers){
			arrServerName.add(c.getServerName());
		}
		return arrServerName;
	}
	
	public static ArrayList<String> getServerIdArray(ArrayList<ConnInfo> servers){
		ArrayList<String> arrServerId = new ArrayList<String>();
		for(ConnInfo c : servers){
			arrServerId.add(c.getServerId());
		}
		return arrServerId;
	}

	/**
	 * Copies the first server whose id matches key ignoring case into c; c stays unchanged when
	 * none matches.
	 */
	public static void setConnInfoByServerId(ConnInfo c, ArrayList<ConnInfo> servers, String key) {
		for(ConnInfo c1 : servers){
			if(c1.getServerId().equalsIgnoreCase(key)){
				c.copyFrom(c1);
				break;
			}
		}
	}
}
