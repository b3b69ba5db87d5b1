/*
 * Base for contact and group models. It holds a sort key, empty by default, and is Serializable so
 * subclasses can be passed as Intent extras.
 */
package com.pelmenix.sipphone.contact;

import java.io.Serializable;

public class BaseModel  implements Serializable {
	private static final long serialVersionUID = -687533180043936880L;

	private String sortLetters = "";

	public BaseModel(){
		
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
