/*
 * Plain holder for four code/content string pairs numbered One to Four. Each pair is set and read
 * separately with no consistency check, so a code can be present while its content is null. The
 * class has no logic beyond getters and setters.
 */
package com.lorrera.jianzhi.entry;

/**
 * tb_common_areasimple：工作地点缓存
 */
public class CacheAddressInfo {
	/**
	 * Pairs line up by suffix: codeOne goes with contentOne, and so on through Four.
	 */
	private String codeOne;
	private String contentOne;
	private String codeTwo;
	private String contentTwo;
	private String codeThree;
	private String contentThree;
	private String codeFour;
	private String contentFour;

	public String getCodeOne() {
		return codeOne;
	}

	public void setCodeOne(String codeOne) {
		this.codeOne = codeOne;
	}

	public String getContentOne() {
		return contentOne;
	}

	public void setContentOne(String contentOne) {
		this.contentOne = contentOne;
	}

	public String getCodeTwo() {
		return codeTwo;
	}

	public void setCodeTwo(String codeTwo) {
		this.codeTwo = codeTwo;
	}

	public String getContentTwo() {
		return contentTwo;
	}

	public void setContentTwo(String contentTwo) {
		this.contentTwo = contentTwo;
	}

	public String getCodeThree() {
		return codeThree;
	}

	public void setCodeThree(String codeThree) {
		this.codeThree = codeThree;
	}

	public String getContentThree() {
		return contentThree;
	}

	public void setContentThree(String contentThree) {
		this.contentThree = contentThree;
	}

	public String getCodeFour() {
		return codeFour;
	}

	public void setCodeFour(String codeFour) {
		this.codeFour = codeFour;
	}

	public String getContentFour() {
		return contentFour;
	}

	public void setContentFour(String contentFour) {
		this.contentFour = contentFour;
	}
}
