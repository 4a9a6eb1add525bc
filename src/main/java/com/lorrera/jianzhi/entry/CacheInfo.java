/*
 * Name/content pair of strings with getters and setters; any name or content string is stored
 * unchanged.
 */
package com.lorrera.jianzhi.entry;

/**
 * tb_cache：条件数据缓存
 */
public class CacheInfo {
	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
