/*
 * Pauses the calling thread for three seconds, then builds JSON whose result is always 11. It is
 * written through a DetectionResultFileManager made from ipaPath first, then set as the bean's
 * content and sent to the callback.
 */
package com.zentelin.ijmsd.detect;

import com.zentelin.ijmsd.bean.DMessageBean;
import com.zentelin.ijmsd.callback.DCallback;
import com.zentelin.ijmsd.detect.impl.DetectImpl;
import com.zentelin.ijmsd.tool.DetectionResultFileManager;

import net.sf.json.JSONObject;

/**
 * 检测项0503
 */
public class DetectBy0503 implements DetectImpl {

    @Override
    public void detect(DCallback callback, DMessageBean bean, String ipaPath, String antiComDirPath) {
        // FIXME: 未开发完成，暂假休眠3秒进行计算
        try {
            Thread.sleep(3 * 1000);
        } catch (InterruptedException e) {
            // Interrupts are only logged, so the result is still built and reported.
            e.printStackTrace();
        }
        
        JSONObject jObject = new JSONObject();
        jObject.put("result", 11);
        // 将结果回写到配置文件
        new DetectionResultFileManager(ipaPath).writer(bean, jObject);
        
        bean.setContent(jObject.toString());
        callback.processCallback(bean);
    }

}
