/*
 * Mutable holder for one detection message. The detectors shown write their result JSON into
 * content on the same instance they were given, then pass that instance to the callback.
 */
package com.zentelin.ijmsd.bean;

public class DMessageBean {
	private String id;
	private String name;
	/**
	 * Starts as FLAG_ONLYAPK (1). setDetectResult does not check that a value is one of the two
	 * flags.
	 */
	private int detectResult = FLAG_ONLYAPK;
	private String content;
	private boolean msgIsFeedback;
	private String errorContent;
	
	
	/**
	 * The two values used for detectResult, and FLAG_ONLYAPK is the default.
	 */
	public static final int FLAG_ONLYAPK = 1;
	public static final int FLAG_APKANDANTICOMDIR = 2;
	
	
	public int getDetectResult() {
		return detectResult;
	}
	public void setDetectResult(int detectResult) {
		this.detectResult = detectResult;
	}
	public String getErrorContent() {
		return errorContent;
	}
	public void setErrorContent(String errorContent) {
		this.errorContent = errorContent;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean isMsgIsFeedback() {
		return msgIsFeedback;
	}
	public void setMsgIsFeedback(boolean msgIsFeedback) {
		this.msgIsFeedback = msgIsFeedback;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
