/*
 * Plain holder for one feedback entry: question time and text, reply time and text, other content,
 * type and creat_time, all strings with getters and setters. No field is checked or parsed, so the
 * time values keep whatever format they arrive in.
 */
package com.lorrera.jianzhi.entry;

/**
 * 反馈与回复
 */
public class ReplayInfo {
	private String question_time;
	private String question_content;
	private String replay_content;
	private String replay_time;
	private String other_content;
	private String type;
	/**
	 * Kept apart from question_time and replay_time; nothing here derives one from another.
	 */
	private String creat_time;

	public String getQuestion_time() {
		return question_time;
	}

	public void setQuestion_time(String question_time) {
		this.question_time = question_time;
	}

	public String getQuestion_content() {
		return question_content;
	}

	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}

	public String getReplay_content() {
		return replay_content;
	}

	public void setReplay_content(String replay_content) {
		this.replay_content = replay_content;
	}

	public String getReplay_time() {
		return replay_time;
	}

	public void setReplay_time(String replay_time) {
		this.replay_time = replay_time;
	}

	public String getOther_content() {
		return other_content;
	}

	public void setOther_content(String other_content) {
		this.other_content = other_content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreat_time() {
		return creat_time;
	}

	public void setCreat_time(String creat_time) {
		this.creat_time = creat_time;
	}
}
