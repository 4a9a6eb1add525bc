/*
 * Plain holder for one sign-up progress entry, with nine string fields and their getters and
 * setters. Salary, salary_type, during and create_time are all kept as strings, so no parsing,
 * number check or date format is applied here. The accessor names keep the underscores of the
 * fields, for example getSalary_type and getJob_id.
 */
package com.lorrera.jianzhi.entry;

/**
 * 报名进度
 */
public class JobInfo {
	private String content;
	private String station;
	private String address;
	private String salary;
	private String salary_type;
	private String during;
	private String type;
	private String create_time;
	/**
	 * Stays null unless setJob_id is called; nothing here ties it to the other fields.
	 */
	private String job_id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getSalary_type() {
		return salary_type;
	}

	public void setSalary_type(String salary_type) {
		this.salary_type = salary_type;
	}

	public String getDuring() {
		return during;
	}

	public void setDuring(String during) {
		this.during = during;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getJob_id() {
		return job_id;
	}

	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}
}
