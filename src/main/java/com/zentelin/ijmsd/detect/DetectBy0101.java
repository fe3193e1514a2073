/*
 * Reports basic facts about an unpacked iOS package. detect finds Info.plist under Payload in the
 * unpacked directory, getAPPInfo copies four bundle keys from it into JSON, and getMd5ByFile
 * hashes the original package file. The combined JSON becomes the bean's content and the callback
 * is invoked. The result is then written through DetectionResultFileManager with the fixed code
 * 11. An exception inside the try is printed, and the steps after it are skipped.
 */
package com.zentelin.ijmsd.detect;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.zentelin.ijmsd.bean.DMessageBean;
import com.zentelin.ijmsd.callback.DCallback;
import com.zentelin.ijmsd.detect.impl.DetectImpl;
import com.zentelin.ijmsd.tool.DetectionResultFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

import net.sf.json.JSONObject;

/**
 * 
 * <br>
 * <p>Title: 应用信息检测</P> 
 * <p>Description: 应用信息检测</p>
 */
public class DetectBy0101 implements DetectImpl {

	@Override
	public void detect( DCallback callback,DMessageBean bean,String ipaPath,String antiComDirPath) {
		// This runs before the try block, so an exception while locating the plist reaches the
		// caller instead of being printed.
		File plistFile = getPlistFile(antiComDirPath);
		try {
			JSONObject jsonObj = new JSONObject();
			// If no Info.plist exists, getPlistFile returns the .app folder (or Payload) instead,
			// so the parser receives a directory.
			JSONObject resultJSON = getAPPInfo(plistFile);
			// 获取文件的md5值
			String md5 = getMd5ByFile(ipaPath);
			// The hash covers the package file at ipaPath, not the unpacked directory. md5 is null
			// when hashing failed inside getMd5ByFile.
			resultJSON.put("md5", md5);
			// 将ios数据转换为json格式的数据
			bean.setContent(resultJSON.toString());
			//调用回调，输出消息
			callback.processCallback(bean);
			//拼装记录返回消息结果，并存入日志文件中
			jsonObj.put("details", resultJSON.toString());
			// DetectBy0201, 0202 and 0203 write 10 when they flag something and 11 otherwise. This
			// detector always writes 11.
			jsonObj.put("result", 11);
			DetectionResultFileManager dManager = new DetectionResultFileManager(ipaPath);
			// The file is written after the callback, so a callback that throws lands in the catch
			// and nothing is written.
			dManager.writer(bean,jsonObj);   
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Manual entry point that prints getAPPInfo for a fixed local plist path. detect does not use
	 * it.
	 */
	public static void main(String[] args) {
		File f = new File("G:\\00latestProject\\示例项目\\IOS\\ipa\\4\\Payload\\demo.app\\Info.plist");
		try {
			System.out.println(new DetectBy0101().getAPPInfo(f));
		} catch (Exception e) {
			e.printStackTrace();
		}
		  
	}

	/**
	 * <br>
	 * <p>
	 * Description: 获取plist中的应用信息
	 * </p>
	 * 
	 * @param plistFile
	 * @return
	 * @throws Exception 
	 */

	private JSONObject getAPPInfo(File plistFile) throws Exception {
		JSONObject json = new JSONObject();
		// The root is cast to NSDictionary, so a plist whose root is an array or another type
		// throws ClassCastException to the caller.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(
				plistFile);
		// A missing key gives null here, and is reported as an empty string.
		NSString parameters = (NSString) rootDict.objectForKey("CFBundleName");
		json.put("name", parameters == null ? "" : parameters.toString());
		// Each key must hold a string value, or the NSString cast throws.
		parameters = (NSString) rootDict.objectForKey("CFBundleIdentifier");
		json.put("bundleID", parameters == null ? "" : parameters.toString());
		parameters = (NSString) rootDict.objectForKey("CFBundleVersion");
		json.put("version", parameters == null ? "" : parameters.toString());
		parameters = (NSString) rootDict.objectForKey("MinimumOSVersion");
		json.put("miniVersion", parameters == null ? "" : parameters.toString());
		return json;
	}
	/**
	 * <br>
	 * <p>
	 * Description: 获取Plist文件
	 * </p>
	 * 
	 * @param root
	 */
	private  File getPlistFile(String root) {
		// Narrows in two steps. When a step finds no match, the variable keeps the directory from
		// the step before.
		File plistFile = new File(root, "Payload");
		// 寻找到payload路径下的app文件夹内的plist文件
		File fs[] = plistFile.listFiles();
		for (File f : fs) {
			// Takes the first name ending in "app" in listFiles order, and that order is not
			// guaranteed to be sorted.
			if (f.getName().endsWith("app")) {
				plistFile = f;
				break;
			}
		}
		fs = plistFile.listFiles();
		for (File f : fs) {
			if (f.getName().equals("Info.plist")) {
				plistFile = f;
				break;
			}
		}

		return plistFile;
	}
	/**
	 * <br>
	 * <p>Description: 获取文件的md5值</p> 
	 * @param file
	 * @return
	 * @throws FileNotFoundException 
	 */
	private String getMd5ByFile(String file) throws FileNotFoundException {
		String value = null;
		FileInputStream in = new FileInputStream(file);
		try {
			// Maps the whole file read-only and feeds the mapping to MessageDigest. A file too
			// large to map throws, which is caught below and leaves value null.
			MappedByteBuffer byteBuffer = in.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, in.getChannel().size());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// Signum 1 makes the 16 digest bytes a non-negative number, and %032x pads with
			// leading zeros. A digest starting with 0x00 therefore still gives 32 hex digits, not
			// 30.
			BigInteger bi = new BigInteger(1, md5.digest());
			value = String.format("%032x", bi);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when anything after opening failed. A missing file instead throws
		// FileNotFoundException from the constructor.
		return value;
	}
}
