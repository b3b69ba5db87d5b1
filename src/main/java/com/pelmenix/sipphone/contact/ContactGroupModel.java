/*
 * Group model that adds a description and a creation time to BaseGroup's fields. Both are plain
 * strings that default to empty, with no date parsing.
 */
package com.pelmenix.sipphone.contact;

public class ContactGroupModel extends BaseGroup {
	private static final long serialVersionUID = -2951422588580489293L;
	//群组描述
    private String desc = "";
    //群组创建时间
    private String createtime = "";

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setCreateTime(String createTime) {
    	this.createtime = createTime;
    }

    public String getCreateTime() {
        return createtime;
    }
   
}
