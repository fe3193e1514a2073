/*
 * Reads whole files and loads configuration lists from the classpath. The four public loaders each
 * name one resource under config/; the map loaders split each line through loadMap, and all go
 * through loadLines, which trims lines and drops blank ones. Every call reads its resource again,
 * since nothing is cached.
 */
package com.zentelin.ijmsd.tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <br>
 * <p>Title: 工具类</P> 
 * <p>Description: 读取文件及加载配置文件</p>
 */
public class Tool {

	/**
	 * <br>
	 * <p>Description: 以UTF-8读取整个文件</p> 
	 * @param path
	 * @return
	 * @throws IOException 
	 */
	public static String reader(String path) throws IOException {
		// Decodes the whole file as UTF-8 in memory and throws IOException if it cannot be read.
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/**
	 * <br>
	 * <p>Description: 加载app行为（头文件-行为描述）</p> 
	 * @return
	 */
	public static Map<String,String> loadAPPBehavior() {
		return loadMap("config/appBehavior.properties");
	}

	/**
	 * <br>
	 * <p>Description: 加载app敏感行为（头文件-行为描述）</p> 
	 * @return
	 */
	public static Map<String,String> loadAPPSensitiveBehavior() {
		return loadMap("config/appSensitiveBehavior.properties");
	}

	/**
	 * <br>
	 * <p>Description: 加载敏感函数（函数-函数描述）</p> 
	 * @return
	 */
	public static Map<String,String> loadsensitiveMethod() {
		return loadMap("config/sensitiveMethod.properties");
	}

	/**
	 * <br>
	 * <p>Description: 加载敏感词，每行一个</p> 
	 * @return
	 */
	public static List<String> loadKeyword() {
		return loadLines("config/keyword.txt");
	}

	/**
	 * <br>
	 * <p>Description: 按key=value读取配置文件，key中可含有":"</p> 
	 * @param name
	 * @return
	 */
	private static Map<String,String> loadMap(String name) {
		Map<String,String> map = new HashMap<String,String>();
		for (String line : loadLines(name)) {
			// Splitting at the first '=' keeps later ones in the value, e.g. "a:b=c=d" maps "a:b"
			// to "c=d".
			int index = line.indexOf('=');
			// A line with no '=' or starting with '=' is skipped, and a repeated key keeps its
			// last value.
			if (index > 0) {
				map.put(line.substring(0, index), line.substring(index + 1));
			}
		}
		return map;
	}

	/**
	 * <br>
	 * <p>Description: 以UTF-8读取类路径下的配置文件，返回所有非空行</p> 
	 * @param name
	 * @return
	 */
	private static List<String> loadLines(String name) {
		List<String> lines = new ArrayList<String>();
		// A missing resource gives a null stream, so the reader fails, the exception is caught
		// below and an empty list is returned.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				Tool.class.getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Only the ends of the line are trimmed, so "a = b" yields key "a " and value "
				// b".
				line = line.trim();
				if (line.length() > 0) {
					lines.add(line);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lines;
	}
}
