/*
 * detect waits three seconds and writes the fixed result 11 through DetectionResultFileManager. It
 * then sets the same JSON as the bean's content and passes the bean to the callback.
 */
package com.zentelin.ijmsd.detect;

import com.zentelin.ijmsd.bean.DMessageBean;
import com.zentelin.ijmsd.callback.DCallback;
import com.zentelin.ijmsd.detect.impl.DetectImpl;
import com.zentelin.ijmsd.tool.DetectionResultFileManager;

import net.sf.json.JSONObject;

/**
 * 
 * <br>
 * <p>Title: 漏洞检测</P> 
 * <p>Description: 漏洞检测</p>
 */
public class DetectBy0301 implements DetectImpl {

	@Override
	public void detect(DCallback callback, DMessageBean vo,String ipaPath,String antiComDirPath) {
		// 暂无实际检测，等待后直接返回安全结果
		try {
			// An interrupt ends the wait early and is printed. The result is still reported.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		JSONObject jObject = new JSONObject();
		jObject.put("result", 11);
		DetectionResultFileManager  drfm = new DetectionResultFileManager(ipaPath);
		// The file is written before the callback runs, and the JSON carries no details key.
		drfm.writer(vo, jObject);
		
		vo.setContent(jObject.toString());
		callback.processCallback(vo);
	}
	
}
