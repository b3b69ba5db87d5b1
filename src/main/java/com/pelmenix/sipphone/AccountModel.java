/*
 * Holds one saved SIP account: its row id, display name, login name, password, server id and a
 * checked flag. AccountDAO builds it from table rows, and the account screen moves it between the
 * list, the database and Intent extras. Only the password and the checked flag have setters.
 */
package com.pelmenix.sipphone;

import com.pelmenix.sipphone.contact.BaseModel;

public class AccountModel extends BaseModel{
	private static final long serialVersionUID = 8891654949376610632L;
    private int     Id;	
    private String  displayname;
    private String  account;
    private String  password;
    private String  serverId;
	/**
	 * Marks the account the session uses; kept package-private next to its accessors.
	 */
	boolean checked = false;
	
	public AccountModel(int Id, String displayname, String account, String password, String serverId, boolean checked) {
		this.Id = Id;
		this.displayname = displayname;
		this.account = account;
		this.password = password;
		this.checked = checked;
		this.serverId = serverId;
		
	}
	/**
	 * Used for accounts that are not stored yet; Id stays 0 until the model is read back from the
	 * database.
	 */
	public AccountModel( String displayname, String account, String password, String serverId, boolean checked) {
		this.displayname = displayname;
		this.account = account;
		this.password = password;
		this.checked = checked;
		this.serverId = serverId;
		
	}
	public String getDisplayName() {
		return this.displayname;
	}
	public String getAccount() {
		return account;
	}
	public String getPassword() {
		return password;
	}
	public String getServerId() {
		return serverId;
	}
	public boolean isChecked() {
		return this.checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public void setPassword(String pass) {
		this.password = pass;		
	}
	public int getId() {
		return this.Id;
	}	
}
