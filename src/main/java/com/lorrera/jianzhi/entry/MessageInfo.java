/*
 * Plain holder for one message row: who it is for, the sending company, its time and text, a read
 * flag and a type. All fields except isread are strings, stored without checks. The accessors keep
 * the underscored field names, such as getCompany_photo.
 */
package com.lorrera.jianzhi.entry;

/**
 * tb_message_info：消息，isread 2 未读 1 已读
 */
public class MessageInfo {
	private String user_id;
	private String company_id;
	private String company_name;
	private String info_type;
	private String company_photo;
	private String message_time;
	private String message_detail;
	/**
	 * An int, so a new instance reads 0, which is neither of the two values the class comment
	 * lists, until setIsread runs.
	 */
	private int isread;
	private String type;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getInfo_type() {
		return info_type;
	}

	public void setInfo_type(String info_type) {
		this.info_type = info_type;
	}

	public String getCompany_photo() {
		return company_photo;
	}

	public void setCompany_photo(String company_photo) {
		this.company_photo = company_photo;
	}

	public String getMessage_time() {
		return message_time;
	}

	public void setMessage_time(String message_time) {
		this.message_time = message_time;
	}

	public String getMessage_detail() {
		return message_detail;
	}

	public void setMessage_detail(String message_detail) {
		this.message_detail = message_detail;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
