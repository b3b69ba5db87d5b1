/*
 * Holds the endpoints for one server choice: an id and display name plus API, SIP domain, SIP
 * server, upload, download and small-download addresses. ServerUtils fills instances from
 * resources or JSON, and copyFrom copies one into another.
 */
package com.pelmenix.sipphone.util;

public class ConnInfo {
	
	/**
	 * Not final, so any code can change the id that instances created afterwards start with.
	 */
	public static String DEFAULT_SERVER_ID = "ONECC";
	
	private String api_tp_server;
	private String sip_domain;
	private String sip_server;
	private String uploadserver;
	private String downloadserver;
	private String downloadsmallserver;
	private String mServerId = DEFAULT_SERVER_ID;
	private String mServerName = "";
	
	public void setDownloadServer(String downloadServer){
		downloadserver = downloadServer;
	}
	
	public String getDownloadServer(){
		return downloadserver;
	}
	public String getDownloadSmallServer(){
		return downloadsmallserver;
	}
	public void setDownloadSmallServer(String downloadSmallServer){
		downloadsmallserver = downloadSmallServer;
	}
	public String getUploadServer() {
		return uploadserver;
	}
	public void setUploadServer(String uploadServer) {
		this.uploadserver = uploadServer;
	}
	public String getApiServer(){
		return api_tp_server;
	}
	
	public void setApiServer(String apiServer){
		api_tp_server = apiServer;
	}
	
	public String getSipDomain(){
		return sip_domain;
	}
	
	public void setSipDomain(String sip_Domain){
		sip_domain = sip_Domain;
	}
	
	public String getSipServer(){
		return sip_server;
	}
	
	public void setSipServer(String sip_Server){
		sip_server = sip_Server;
	}
	
	public String getServerId() {
		return mServerId;
	}

	public void setServerId(String serverId) {
		this.mServerId = serverId;
	}

	public String getServerName() {
		return mServerName;
	}

	public void setServerName(String serverName) {
		this.mServerName = serverName;
	}
	
	/**
	 * Copies all eight fields from c1, sharing the same string references; a null c1 leaves this
	 * object unchanged.
	 */
	public void copyFrom(ConnInfo c1){
		if(c1 != null){
			setApiServer( c1.getApiServer());
			setDownloadServer( c1.getDownloadServer() );
			setDownloadSmallServer( c1.getDownloadSmallServer() );
			setServerId( c1.getServerId() );
			setServerName( c1.getServerName() );
			setSipDomain( c1.getSipDomain() );
			setSipServer( c1.getSipServer() );
			setUploadServer( c1.getUploadServer() );
		}
	}

}
