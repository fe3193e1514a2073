package com.zentelin.ijmsd.detect.impl;

import com.zentelin.ijmsd.bean.DMessageBean;
import com.zentelin.ijmsd.callback.DCallback;

/**
 * 
 * <br>
 * <p>Title: 检测项接口</P> 
 * <p>Description: 检测项接口</p>
 */
public interface DetectImpl {
	
	/**
	 * <br>
	 * <p>Description: 检测ipa文件及其解压目录，结果交给回调并回写到结果文件</p> 
	 * @param callback
	 * @param bean
	 * @param ipaPath ipa文件地址
	 * @param antiComDirPath ipa解压后的目录地址
	 */
	public void detect(DCallback callback,DMessageBean bean,String ipaPath,String antiComDirPath);
	
}
