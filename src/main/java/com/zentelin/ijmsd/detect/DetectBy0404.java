/*
 * Pauses the calling thread for three seconds, then builds JSON with result 11 and a details
 * entry. The bean's content is set only when isMsgIsFeedback() is true, yet the callback always
 * runs, and it runs before the result is written through a DetectionResultFileManager made from
 * ipaPath.
 */
package com.zentelin.ijmsd.detect;

import com.zentelin.ijmsd.bean.DMessageBean;
import com.zentelin.ijmsd.callback.DCallback;
import com.zentelin.ijmsd.detect.impl.DetectImpl;
import com.zentelin.ijmsd.tool.DetectionResultFileManager;

import net.sf.json.JSONObject;

/**
 * 检测项0404
 */
public class DetectBy0404 implements DetectImpl {

    @Override
    public void detect(DCallback callback, DMessageBean bean, String ipaPath, String antiComDirPath) {
        try {
            Thread.sleep(3 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        JSONObject jObject = new JSONObject();
        jObject.put("result", 11);
        jObject.put("details", "");
        
        if(bean.isMsgIsFeedback()) {
            bean.setContent(jObject.toString());
        }
        callback.processCallback(bean);
        
        // 将结果回写到配置文件
        new DetectionResultFileManager(ipaPath).writer(bean, jObject);
    }
}
