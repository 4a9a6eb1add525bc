/*
 * Plain holder for one job-list item: strings for company, salary, station, time and status, two
 * int counters and two boxed coordinates. Numeric-looking values such as salary, reply_rate and
 * julli stay strings, so no parsing happens here. The class has only accessors and no logic.
 */
package com.lorrera.jianzhi.entry;

/**
 * 兼职列表项
 */
public class PartTimeJobInfo {
	private String address;
	private String charge;
	private String company_id;
	private String company_name;
	private String create_time;
	private String day;
	private String isAgency;
	private String job_id;
	private String julli;
	private String offer_id;
	private String reply_rate;
	private String salary;
	private String station;
	private String status;
	private String time;
	/**
	 * row and jobCount are primitives and read 0 when never set, so 0 cannot be told apart from an
	 * absent value.
	 */
	private int row;
	private int jobCount;
	/**
	 * mapX and mapY are boxed Doubles, so they start as null rather than 0.0, unlike the int
	 * fields above.
	 */
	private Double mapX;
	private Double mapY;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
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

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getIsAgency() {
		return isAgency;
	}

	public void setIsAgency(String isAgency) {
		this.isAgency = isAgency;
	}

	public String getJob_id() {
		return job_id;
	}

	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}

	public String getJulli() {
		return julli;
	}

	public void setJulli(String julli) {
		this.julli = julli;
	}

	public String getOffer_id() {
		return offer_id;
	}

	public void setOffer_id(String offer_id) {
		this.offer_id = offer_id;
	}

	public String getReply_rate() {
		return reply_rate;
	}

	public void setReply_rate(String reply_rate) {
		this.reply_rate = reply_rate;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getJobCount() {
		return jobCount;
	}

	public void setJobCount(int jobCount) {
		this.jobCount = jobCount;
	}

	public void setMapX(Double mapX) {
		this.mapX = mapX;
	}

	public void setMapY(Double mapY) {
		this.mapY = mapY;
	}
}
