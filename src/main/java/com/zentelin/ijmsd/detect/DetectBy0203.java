/*
 * Searches an app's text resources for configured keywords. scanTextFiles walks the app directory
 * recursively and collects files ending in .strings, .txt or .xml. analysisText reads each one as
 * a property list rendered to XML, or as plain text if that parse fails. Every keyword from
 * Tool.loadKeyword found by substring is listed for that file. A hit clears isSafety, making the
 * result 10 instead of 11. The JSON then goes to the bean, the callback and
 * DetectionResultFileManager, in that order.
 */
package com.zentelin.ijmsd.detect;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zentelin.ijmsd.bean.DMessageBean;
import com.zentelin.ijmsd.callback.DCallback;
import com.zentelin.ijmsd.detect.impl.DetectImpl;
import com.zentelin.ijmsd.tool.DetectionResultFileManager;
import com.zentelin.ijmsd.tool.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 
 * <br>
 * <p>Title: 敏感词检测</P> 
 * <p>Description: 敏感词检测</p>
 */
public class DetectBy0203  implements DetectImpl {
	//可扫描的文件类型
	private static final String[] SCANFILETYPES = new String[]{
		".strings",
		".txt",
		".xml"};
	//默认检测结果为安全
	boolean isSafety = true;

	@Override
	public void detect(DCallback callback,DMessageBean bean,String ipaPath,String antiComDirPath) {
		//返回ipa包里payload下的第一个app文件夹地址
		File rootFile = getRootPath(antiComDirPath);
		//定义一个集合，保存扫描后的文件地址
		List<File> listTextFiles = new ArrayList<File>();
		//递归处理文件（包含子目录的文件）根据解析的格式进行分类，保存进一个集合中。
		scanTextFiles(listTextFiles, rootFile);
		StringBuffer sBuffer = new StringBuffer();
		//对文本文件集合进行操作，判断每个文件中是否包含指定的敏感词列表
		for(int i = 0 ; i < listTextFiles.size(); i++){
			try{
				File scannFile = listTextFiles.get(i);
				String content = analysisText(scannFile);
				// first records whether this file has a hit yet. It picks the separator and
				// decides whether the path suffix is added.
				boolean first = false;
				// The keyword list is loaded again for every file.
				List<String> loadKeyword = Tool.loadKeyword();
				for(int j =0 ; j< loadKeyword.size() ; j++){
					String keyword = loadKeyword.get(j);
					// Case-sensitive substring match, so keyword "ab" also matches "cab".
					if(content.indexOf(keyword) != -1){
						// isSafety is an instance field that is only ever set to false, so a
						// reused instance keeps reporting 10.
						isSafety = false;
						if(!first){
							sBuffer.append("\""+keyword+"\"");
							first = true;
						}else{
							sBuffer.append("、\""+keyword+"\"");
						}
					}
				}
				if(first){
					// Two hits give a line such as "k1"、"k2" (dir/Localizable.strings), followed
					// by a newline.
					sBuffer.append(" ("+scannFile.getParent()+"/"+scannFile.getName()+")\n");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// The fixed message replaces empty details when no file had a hit.
		if(sBuffer.toString().length() <= 0){
			sBuffer.append("未发现敏感词");
		}		
		//返回的格式组成完成后，通过调用回调函数处理消息
		//拼装记录返回消息结果，并存入日志文件中
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("details", sBuffer.toString());
		jsonObj.put("result", isSafety?11:10);
		bean.setContent(jsonObj.toString());
		callback.processCallback(bean);
		DetectionResultFileManager dManager = new DetectionResultFileManager(ipaPath);
		dManager.writer(bean,jsonObj);
	}
	
	/** 
	 * <br>
	 * <p>Description: 根据文件类型解析文本信息</p> 
	 * @param plistFile
	 * @return
	 * @throws Exception  
	 */
	private String analysisText(File plistFile) throws Exception {
		try {
			// Binary and XML plists are turned into XML text, so keywords inside binary .strings
			// files can still be found. A root that is not a dictionary throws here, and the file
			// is read as plain text instead.
			NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(
					plistFile);
			return rootDict.toXMLPropertyList();
		} catch (Exception e) {
			return Tool.reader(plistFile.getAbsolutePath());
		}
	}
	/**
	 * <br>
	 * <p>Description: 递归过程中，将文本文件保存进一个集合中</p> 
	 * @param listTextFiles 保存文件列表
	 * @param f 当前递归的文件
	 */
	private void scanTextFiles(List<File> listTextFiles,File f) {
		if(f.isFile()){
			String fileName = f.getName();
			for(int i= 0 ; i<SCANFILETYPES.length ; i++){
				// Only the name suffix is checked, so the first matching type is enough and the
				// file's content plays no part.
				if(fileName.endsWith(SCANFILETYPES[i])){
					listTextFiles.add(f);
					break;
				}
			}
		}else{
			File[] fs = f.listFiles();
			for(int i =0 ; i < fs.length ; i++){
				scanTextFiles(listTextFiles, fs[i]);
			}
		}
		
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
