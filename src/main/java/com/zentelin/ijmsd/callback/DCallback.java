package com.zentelin.ijmsd.callback;

import com.zentelin.ijmsd.bean.DMessageBean;

/**
 * 
 * <br>
 * <p>Title: 检测回调</P> 
 * <p>Description: 检测回调</p>
 */
public interface DCallback {
	
	/**
	 * Each detector calls this after setting the bean's content to the JSON result string.
	 */
	public void processCallback(DMessageBean message);
	
	/**
	 * None of the detectors call this.
	 */
	public void endCallback(String ipaPath,String androidPath);
	
}
