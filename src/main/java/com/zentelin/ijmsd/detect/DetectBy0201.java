/*
 * Flags sensitive functions named in an app's dumped headers. detect reads every file in the app's
 * dumpCach folder, and analysisHeadFile takes, from each line, the text between the first ")" and
 * the next ";". Each such name that is a key of Tool.loadsensitiveMethod adds "name(description);"
 * to the report once. A match clears isSafety, which selects result 10 instead of 11. The JSON is
 * set as the bean's content and passed to the callback, then written through
 * DetectionResultFileManager.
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
 * <p>Title: 敏感函数检测</P> 
 * <p>Description: 敏感函数检测</p>
 */
public class DetectBy0201 implements DetectImpl {
	//app引入的敏感函数开始标识
	private static final String STARTSTR = ")";
	//app引入的敏感函数结束标识
	private static final String ENDSTR = ";";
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
		//加载配置文件内的所有敏感函数（行为-行为描述）
		Map<String,String> sensitiveMethods = Tool.loadsensitiveMethod();
		StringBuffer sBuffer = new StringBuffer();
		// The first match is appended bare, and every later one goes through appBehavior, which
		// puts a newline before it and skips duplicates.
		boolean isFirst = false;
		//对比app行为和配置文件的敏感行为，返回app的敏感行为，组成显示信息
		for(String key : datas.keySet()){
			List<String> appmethods = datas.get(key);
			for (int i = 0 ; i  < appmethods.size(); i++) {
				String appMethod = appmethods.get(i);
				if(sensitiveMethods.containsKey(appMethod)){
					// isSafety is an instance field that is only ever set to false. Once an
					// instance has seen a match, every later detect call on it also reports 10.
					isSafety = false;
					if(!isFirst){
						isFirst = true;
						sBuffer.append(appMethod+"("+sensitiveMethods.get(appMethod)+");");
					}else {
						appBehavior(sBuffer,appMethod,sensitiveMethods);
					}
				}
				
			}
		}

		//返回的格式组成完成后，通过调用回调函数处理消息
		//拼装记录返回消息结果，并存入日志文件中
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("details", sBuffer.toString());
		// 11 when nothing matched, 10 otherwise. details stays empty when nothing matched.
		jsonObj.put("result", isSafety?11:10);
		bean.setContent(jsonObj.toString());
		callback.processCallback(bean);
		//生成处理后的日志文件
		DetectionResultFileManager dManager = new DetectionResultFileManager(ipaPath);
		dManager.writer(bean,jsonObj);
	}
	
	/** 
	 * <br>
	 * <p>Description: 该头文件中引用的敏感函数</p> 
	 * @param buffer
	 * @param behavior
	 * @param sensitiveMethods 
	 */
	private void appBehavior( StringBuffer buffer, String behavior,Map<String, String> sensitiveMethods) {
		// Skips a method whose whole entry is already listed, so each appears once.
		String entry = behavior+"("+sensitiveMethods.get(behavior)+");";
		// Putting "\n" before the buffer lets the bare first entry match too. With buffer "f(d);",
		// a second f builds "f(d);" and finds "\nf(d);" at index 0, so it is not appended again.
		if(("\n"+buffer).indexOf("\n"+entry) == -1){
			buffer.append("\n"+entry);
		}
	}
	/**
	 * <br>
	 * <p>
	 * Description: 扫描后的文件地址,返回app引入的敏感函数
	 * </p>
	 * 
	 * @param dumpCachDir
	 * @return
	 */
	private Map<String,List<String>> analysisHeadFile(File dumpCachDir) {
		
		Map<String,List<String>> mapdata = new HashMap<String,List<String>>();
			// A missing folder gives an empty map, and the result is 11.
			if(!dumpCachDir.exists()){
				return mapdata;
			}
			File[] fs = dumpCachDir.listFiles();
			for(int i =0 ; i < fs.length ; i++){
				try{
					List<String> arrayList = new ArrayList<String>();
					String readMsg = Tool.reader(fs[i].getAbsolutePath());
					// Splitting on "\n" leaves any "\r" in the line. It only matters if it falls
					// between ")" and ";".
					String[] lines = readMsg.split("\n");
					
					for (int j = 0; j < lines.length; j++) {
						String line = lines[j] ;
						int startIndex = -1;
						int endIndex = 0;
						// Only the first ")" on a line counts, so each line gives at most one
						// name. "- (void)start;" yields "start", and "- (id)initWith:(int)x;"
						// yields "initWith:(int)x".
						startIndex = line.indexOf(STARTSTR, endIndex);
						if(startIndex !=-1){
							endIndex = line.indexOf(ENDSTR,startIndex+STARTSTR.length());
							if(endIndex!=-1){
								String methodName = line.substring(startIndex+STARTSTR.length(),endIndex);
								arrayList.add(methodName);
							}
						}
						
					}
					
					// Files with no match are left out of the map.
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
