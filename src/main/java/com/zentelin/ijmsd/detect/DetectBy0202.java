/*
 * Flags sensitive behaviours through the headers an app imports. detect reads every file in the
 * dumpCach folder under the app directory, and analysisHeadFile collects each #import "…" target.
 * Targets that are keys of Tool.loadAPPSensitiveBehavior add their description once to a
 * semicolon-separated list. A match clears isSafety, so the result becomes 10 instead of 11, and
 * an empty list is replaced by a fixed message. The JSON goes into the bean, the callback is
 * invoked, and the JSON is then written through DetectionResultFileManager.
 */
package com.zentelin.ijmsd.detect;

import com.zentelin.ijmsd.bean.DMessageBean;
import com.zentelin.ijmsd.callback.DCallback;
import com.zentelin.ijmsd.detect.impl.DetectImpl;
import com.zentelin.ijmsd.tool.DetectionResultFileManager;
import com.zentelin.ijmsd.tool.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 
 * <br>
 * <p>Title: 敏感行为检测</P> 
 * <p>Description: 敏感行为检测</p>
 */
public class  DetectBy0202 implements DetectImpl {
	//app引入的头文件开始标识
	private static final String STARTSTR = "#import \"";
	//app引入的头文件结束标识
	private static final String ENDSTR = "\"";
	//默认检测结果为安全
	boolean isSafety = true;

	@Override
	public void detect(DCallback callback,DMessageBean bean,String ipaPath,String antiComDirPath) {
		//返回ipa包里payload下的第一个app文件夹地址
		File rootFile = getRootPath(antiComDirPath);
		//获取ios.dump生成的所有头文件集合
		File dumpCachDir = new File(rootFile ,"dumpCach");
		//解析所有头文件，返回头文件的名字和头文件引入的app行为
		Map<String,List<String>> datas = analysisHeadFile(dumpCachDir);
		//加载配置文件内的所有敏感行为（行为-行为描述）
		Map<String,String> behavior = Tool.loadAPPSensitiveBehavior();
		StringBuffer sBuffer = new StringBuffer();
		//对比app行为和配置文件的敏感行为，返回app的敏感行为，组成显示信息
		for(String key : datas.keySet()){
			List<String> list = datas.get(key);
			for (int i = 0 ; i < list.size(); i++) {
				String apphead = list.get(i);
				if(behavior.containsKey(apphead)){
					// isSafety is an instance field that is only ever set to false, so a reused
					// instance keeps reporting 10 once it has seen a match.
					isSafety = false;
					appBehavior(sBuffer,behavior.get(apphead));
				}
			}
		}
		// An empty buffer means no match. The message is appended after the loop, so it never
		// takes part in the duplicate check.
		if(sBuffer.toString().length() <= 0){
			sBuffer.append("未发现敏感行为信息");
		}
		//返回的格式组成完成后，通过调用回调函数处理消息
		//拼装记录返回消息结果，并存入日志文件中
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("details", sBuffer.toString());
		// 11 when nothing matched, 10 otherwise.
		jsonObj.put("result", isSafety?11:10);
		bean.setContent(jsonObj.toString());
		callback.processCallback(bean);
		DetectionResultFileManager dManager = new DetectionResultFileManager(ipaPath);
		dManager.writer(bean,jsonObj);
	}
	
	/** 
	 * <br>
	 * <p>Description: 该头文件中引用的敏感行为</p> 
	 * @param buffer
	 * @param behavior 
	 */
	private void appBehavior( StringBuffer buffer, String behavior) {
		// Skips a description that is already listed, so each appears once.
		if((";"+buffer).indexOf(";"+behavior+";") == -1){
			// With buffer "A;B;", checking "B" searches ";A;B;" for ";B;" and finds it, so B is
			// not added twice. The trailing ";" keeps "B" from matching "BC".
			buffer.append(behavior+";");
		}
	}
	/**
	 * <br>
	 * <p>
	 * Description: 扫描后的文件地址,返回app引入的头文件
	 * </p>
	 * 
	 * @param dumpCachDir
	 * @return
	 */
	private Map<String,List<String>> analysisHeadFile(File dumpCachDir) {
		
		Map<String,List<String>> mapdata = new HashMap<String,List<String>>();
			// A missing dumpCach folder gives an empty map, and the result is 11 with the fixed
			// message.
			if(!dumpCachDir.exists()){
				return mapdata;
			}
			File[] fs = dumpCachDir.listFiles();
			for(int i =0 ; i < fs.length ; i++){
				// A failure in one file is printed and skipped, and scanning continues with the
				// next file.
				try{
					List<String> arrayList = new ArrayList<String>();
					String readMsg = Tool.reader(fs[i].getAbsolutePath());
					int startIndex = -1;
					int endIndex = 0;
					// 循环分析，在扫描后的文件中，包含匹配的字符串，截取对照 破解开发文档 的字符进行输出和显示
					while ((startIndex = readMsg.indexOf(STARTSTR, endIndex)) != -1) {
						// The next search resumes from this closing quote, so consecutive imports
						// such as "A.h" then "B.h" are both collected.
						endIndex = readMsg.indexOf(ENDSTR,startIndex+STARTSTR.length());
						// An opening marker with no closing quote ends the scan of this file.
						if (startIndex == -1 || endIndex == -1) {
							break;
						}
						String headStr = readMsg.substring(startIndex+STARTSTR.length(), endIndex);
						arrayList.add(headStr);
					}
					if(arrayList.size() > 0){
						mapdata.put(fs[i].getName(), arrayList);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		return mapdata;
	}
	/**
	 * <br>
	 * <p>
	 * Description: 获取根目录
	 * </p>
	 * 
	 * @param root
	 * @return
	 */
	private File getRootPath(String root) {
		File plistFile = new File(root, "Payload");
		// 寻找到payload路径下的app文件夹
		File fs[] = plistFile.listFiles();
		for (File f : fs) {
			// Returns the first entry ending in "app", or Payload itself if there is none.
			if (f.getName().endsWith("app")) {
				plistFile = f;
				break;
			}
		}
		return plistFile;
	}

	
	

	
}
