/*
 * Serializable group holder with an id, a name, a member count and a member list, plus the sort
 * key inherited from BaseModel. The count is stored on its own and is not derived from the list.
 */
package com.pelmenix.sipphone.contact;

import java.util.ArrayList;

public class BaseGroup extends BaseModel {
	private static final long serialVersionUID = 8975475024109351980L;
	//联系人组的组成员
    private ArrayList<ContactModel> contactlist;
    
    private String name = "";
    private String id = "";
    private int count = 0;
    
    
    /**
     * Keeps the given list reference. The list is null until this is called.
     */
    public void setContactList(ArrayList<ContactModel> contactList) {
    	contactlist = contactList;
    }

    public ArrayList<ContactModel> getContactList() {
        return contactlist;
    }

    public String getId() {
        return id;
    }
    
    public void setId(String id) {
    	this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name)  {
        this.name = name;
    }

    public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
