/*
 * Reuses the contact editor with edit mode off, so it creates a new contact.
 */
package com.pelmenix.sipphone;

public class AddContactActivity extends EditContactActivity{
	@Override
	protected boolean isEditContactMode(){
		return false;
	}
}
