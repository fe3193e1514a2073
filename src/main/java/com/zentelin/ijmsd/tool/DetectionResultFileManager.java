/*
 * Keeps one JSON result file beside the ipa, at its path plus ".json", with one entry per item
 * number. Each write reads the whole file, replaces that item's entry and writes it all back.
 */
package com.zentelin.ijmsd.tool;

import com.zentelin.ijmsd.bean.DMessageBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.json.JSONObject;

/**
 * 
 * <br>
 * <p>Title: 检测结果文件管理</P> 
 * <p>Description: 将检测项的结果回写到ipa的结果文件（ipa文件名加.json，与ipa同目录）</p>
 */
public class DetectionResultFileManager {
	//ipa的结果文件
	private File resultFile;

	public DetectionResultFileManager(String ipaPath) {
		resultFile = new File(ipaPath + ".json");
	}

	/**
	 * <br>
	 * <p>Description: 以检测项编号保存其结果，文件中其他检测项的结果保留不变</p> 
	 * @param bean
	 * @param jsonObj
	 */
	public void writer(DMessageBean bean, JSONObject jsonObj) {
		try {
			// A missing file starts an empty object; writing the same number twice keeps only the
			// second result.
			JSONObject results = resultFile.exists()
					? JSONObject.fromObject(Tool.reader(resultFile.getAbsolutePath()))
					: new JSONObject();
			results.put(bean.getId(), jsonObj);
			Files.write(resultFile.toPath(), results.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Read or write failures are printed and swallowed, so writer never throws.
			e.printStackTrace();
		}
	}
}
