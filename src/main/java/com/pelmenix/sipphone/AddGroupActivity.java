/*
 * Reuses the group editor with edit mode off, so it creates a new group.
 */
package com.pelmenix.sipphone;

/**
 * 
 * <p>Description: 新建分组</p>
 *
 */
public class AddGroupActivity extends EditGroupActivity {
	@Override
	protected boolean isEditMode() {
		return false;
	}

}
