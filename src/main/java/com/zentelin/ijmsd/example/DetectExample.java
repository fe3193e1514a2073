/*
 * Runs every detection item in order over one ipa and its unpacked directory and prints what each
 * reports. main builds each item from its number, gives it a fresh bean and this object as
 * callback, and calls endCallback once after the last item.
 */
package com.zentelin.ijmsd.example;

import com.zentelin.ijmsd.bean.DMessageBean;
import com.zentelin.ijmsd.callback.DCallback;
import com.zentelin.ijmsd.detect.impl.DetectImpl;

/**
 * 
 * <br>
 * <p>Title: 检测示例</P> 
 * <p>Description: 对一个ipa及其解压目录依次运行全部检测项，打印每项的结果</p>
 */
public class DetectExample implements DCallback {
	//检测项编号，按顺序运行
	private static final String[] IDS = new String[]{
		"0101", "0102", "0201", "0202", "0203",
		"0301", "0302", "0303", "0304", "0305", "0306", "0307", "0308", "0309",
		"0401", "0402", "0403", "0404",
		"0501", "0502", "0503", "0504"};

	public static void main(String[] args) throws Exception {
		// Without exactly two arguments, only the usage line is printed and no item runs.
		if (args.length != 2) {
			System.out.println("用法: DetectExample <ipa文件> <ipa解压目录>");
			return;
		}
		DetectExample callback = new DetectExample();
		for (String id : IDS) {
			// The class name is this package prefix plus "DetectBy" and the number, e.g. "0101"
			// gives DetectBy0101; a missing class throws out of main and skips the rest.
			DetectImpl detect = (DetectImpl) Class.forName("com.zentelin.ijmsd.detect.DetectBy" + id)
					.getDeclaredConstructor().newInstance();
			DMessageBean bean = new DMessageBean();
			bean.setId(id);
			bean.setMsgIsFeedback(true);
			detect.detect(callback, bean, args[0], args[1]);
		}
		// No Android path applies here, so null is passed.
		callback.endCallback(args[0], null);
	}

	@Override
	public void processCallback(DMessageBean message) {
		System.out.println(message.getId() + " " + message.getContent());
	}

	@Override
	public void endCallback(String ipaPath, String androidPath) {
		System.out.println("检测完成: " + ipaPath);
	}
}
