/*
 * Tests detection items on a temporary tree holding a fake ipa and an unpacked Payload/Demo.app.
 * Each test writes the files an item reads, then calls run, which passes "demo" as the unpacked
 * root, keeps the content the callback last received and parses it as JSON. results reads the JSON
 * file beside the ipa. Several tests rewrite a file and run the item again to cover both the found
 * and the not-found outcome.
 */
package com.zentelin.ijmsd.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentelin.ijmsd.bean.DMessageBean;
import com.zentelin.ijmsd.callback.DCallback;
import com.zentelin.ijmsd.detect.impl.DetectImpl;
import com.zentelin.ijmsd.tool.Tool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 
 * <br>
 * <p>Title: 检测项测试</P> 
 * <p>Description: 在临时的ipa解压目录上运行检测项，检查回调内容和结果文件</p>
 */
public class DetectTest {
	/**
	 * A fresh folder per test, deleted afterwards, so result files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File ipa;
	private File app;
	/**
	 * Overwritten by each callback, so it holds only the last message content.
	 */
	private String content;

	@Before
	public void setUp() throws Exception {
		// md5 0a30deefa9973c23d9ca3a9607ffcca6, whose leading zero must stay
		ipa = write("demo.ipa", "ipa-52");
		app = new File(folder.getRoot(), "demo/Payload/Demo.app");
		// mkdirs also creates Demo.app, so the bundle exists even in tests that write nothing into
		// it.
		new File(app, "dumpCach").mkdirs();
	}

	private File write(String path, String text) throws Exception {
		return write(path, text.getBytes(StandardCharsets.UTF_8));
	}

	private File write(String path, byte[] bytes) throws Exception {
		File file = new File(folder.getRoot(), path);
		// Parents are created so nested paths such as en.lproj/Localizable.strings can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	/**
	 * The bean is set up as in DetectExample: the item number plus the feedback flag set to true.
	 */
	private JSONObject run(DetectImpl item, String id) {
		DMessageBean bean = new DMessageBean();
		bean.setId(id);
		bean.setMsgIsFeedback(true);
		item.detect(new DCallback() {
			public void processCallback(DMessageBean message) {
				content = message.getContent();
			}
			public void endCallback(String ipaPath, String androidPath) {
			}
		}, bean, ipa.getPath(), new File(folder.getRoot(), "demo").getPath());
		return JSONObject.fromObject(content);
	}

	private JSONObject results() throws Exception {
		// Same path rule as DetectionResultFileManager: ipa path plus ".json".
		return JSONObject.fromObject(Tool.reader(ipa.getPath() + ".json"));
	}

	@Test
	public void appInfoHoldsPlistValuesAndWholeMd5() throws Exception {
		write("demo/Payload/Demo.app/Info.plist", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>CFBundleName</key><string>Demo</string><key>CFBundleIdentifier</key><string>com.example.demo</string>"
				+ "<key>CFBundleVersion</key><string>1.2</string><key>MinimumOSVersion</key><string>9.0</string></dict></plist>");
		JSONObject info = run(new DetectBy0101(), "0101");
		assertEquals("Demo", info.getString("name"));
		assertEquals("com.example.demo", info.getString("bundleID"));
		assertEquals("1.2", info.getString("version"));
		assertEquals("9.0", info.getString("miniVersion"));
		assertEquals("0a30deefa9973c23d9ca3a9607ffcca6", info.getString("md5"));
		// Besides the callback, the item stores its outcome under "0101" in the result file.
		assertEquals(11, results().getJSONObject("0101").getInt("result"));
		// The second plist drops the version keys, checking that a missing value comes back as an
		// empty string.
		write("demo/Payload/Demo.app/Info.plist", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>CFBundleName</key><string>Demo</string></dict></plist>");
		info = run(new DetectBy0101(), "0101");
		assertEquals("Demo", info.getString("name"));
		assertEquals("", info.getString("miniVersion"));
	}

	@Test
	public void behaviourListsEachConfiguredImportOnce() throws Exception {
		write("demo/Payload/Demo.app/dumpCach/A.h", "#import \"CLLocationManagerDelegate-Protocol.h\"\n"
				+ "#import \"UIWebViewDelegate-Protocol.h\"\n#import \"CLLocationManagerDelegate-Protocol.h\"\n#import \"Other.h\"\n");
		// The repeated location import counts once, Other.h is absent from the config and adds
		// nothing, and each description ends with ';'.
		assertEquals("获取地理位置;加载网页;", run(new DetectBy0102(), "0102").getString("details"));
	}

	@Test
	public void sensitiveMethodFoundOrNot() throws Exception {
		write("demo/Payload/Demo.app/dumpCach/A.h", "@interface A\n- (id)uniqueIdentifier;\n@end\n");
		JSONObject found = run(new DetectBy0201(), "0201");
		assertEquals(10, found.getInt("result"));
		// A declared method found in the config is reported as name(description) followed by ';'.
		assertEquals("uniqueIdentifier(获取设备唯一标识);", found.getString("details"));
		// The file is replaced rather than added to, so no sensitive method remains.
		write("demo/Payload/Demo.app/dumpCach/A.h", "@interface A\n- (void)viewDidLoad;\n@end\n");
		assertEquals(11, run(new DetectBy0201(), "0201").getInt("result"));
	}

	@Test
	public void sensitiveBehaviourFoundOrNot() throws Exception {
		write("demo/Payload/Demo.app/dumpCach/A.h", "#import \"MFMessageComposeViewControllerDelegate-Protocol.h\"\n");
		JSONObject found = run(new DetectBy0202(), "0202");
		assertEquals(10, found.getInt("result"));
		assertEquals("发送短信;", found.getString("details"));
		write("demo/Payload/Demo.app/dumpCach/A.h", "#import \"UIWebViewDelegate-Protocol.h\"\n");
		JSONObject none = run(new DetectBy0202(), "0202");
		assertEquals(11, none.getInt("result"));
		assertEquals("未发现敏感行为信息", none.getString("details"));
	}

	@Test
	public void keywordFoundOrNot() throws Exception {
		write("demo/Payload/Demo.app/en.lproj/Localizable.strings", "\"title\" = \"赌博\";\n");
		JSONObject found = run(new DetectBy0203(), "0203");
		assertEquals(10, found.getInt("result"));
		// details starts with the quoted word, then names the file it was found in.
		assertTrue(found.getString("details").startsWith("\"赌博\" ("));
		assertTrue(found.getString("details").contains("Localizable.strings"));
		write("demo/Payload/Demo.app/en.lproj/Localizable.strings", "\"title\" = \"hello\";\n");
		JSONObject none = run(new DetectBy0203(), "0203");
		assertEquals(11, none.getInt("result"));
		assertEquals("未发现敏感词", none.getString("details"));
	}

	@Test
	public void pngHeadersCountedOrNone() throws Exception {
		// Runs before any png is written, so the bundle holds none.
		JSONObject none = run(new DetectBy0403(), "0403");
		assertEquals(11, none.getInt("result"));
		write("demo/Payload/Demo.app/a.png", new byte[] {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 4, 67, 103, 66, 73, 80, 0, 1});
		write("demo/Payload/Demo.app/b.png", new byte[] {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 1});
		// The two files get different fixed headers and are expected in separate groups, each with
		// a count of 1 and its name after a newline.
		JSONObject found = run(new DetectBy0403(), "0403");
		assertEquals(10, found.getInt("result"));
		assertTrue(found.getString("details").contains("能够被反编译的资源文件1个：\na.png ; \n"));
		assertTrue(found.getString("details").contains("未进行任何安全处理的资源文件1个：\nb.png ; \n"));
	}

	@Test
	public void waitingItemsReportAndKeepEachResult() throws Exception {
		// Two items run on the same ipa, and both entries must survive, showing that a write keeps
		// the other items' results.
		assertEquals(11, run(new DetectBy0301(), "0301").getInt("result"));
		assertEquals(11, run(new DetectBy0404(), "0404").getInt("result"));
		assertEquals(11, results().getJSONObject("0301").getInt("result"));
		assertEquals(11, results().getJSONObject("0404").getInt("result"));
	}
}
