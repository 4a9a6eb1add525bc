/*
 * Plain holder for one base-info record: four string fields with getters and setters. There is no
 * validation, so every field stays null until it is set; lastTime and photoUrl are stored as
 * given.
 */
package com.lorrera.jianzhi.entry;

/**
 * tb_base_info：token 存放用户id
 */
public class BaseInfo {
	private String token;
	private String photoUrl;
	private String resumeContent;
	private String lastTime;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getResumeContent() {
		return resumeContent;
	}

	public void setResumeContent(String resumeContent) {
		this.resumeContent = resumeContent;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
