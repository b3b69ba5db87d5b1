/*
 * Department entry that extends BaseGroup with a level and a parent id. The level defaults to 0,
 * and parentId stays null until set, unlike the empty-string defaults in BaseGroup.
 */
package com.pelmenix.sipphone.contact;

/** 部门条目的实体类 */
public class DepartmentModel extends BaseGroup{
	private static final long serialVersionUID = -6498488285514767454L;
	private int level;
    private String parentId;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentid) {
        parentId = parentid;
    }
   
}
