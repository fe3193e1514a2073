/*
 * Sorts the .png files directly inside the first Payload entry whose name ends in "app" by
 * comparing each file's first 18 bytes against a fixed reference array. Files that match go into
 * one list, and files that differ or cannot be read go into another. A text report counts each
 * list and shows up to SHOWCOUNT names per list. The result is 11 when no .png file is found and
 * 10 otherwise; the JSON is written through DetectionResultFileManager, set as the bean's content,
 * then sent to the callback.
 */
package com.zentelin.ijmsd.detect;

import com.zentelin.ijmsd.bean.DMessageBean;
import com.zentelin.ijmsd.callback.DCallback;
import com.zentelin.ijmsd.detect.impl.DetectImpl;
import com.zentelin.ijmsd.tool.DetectionResultFileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 检测项0403,检查.app目录中png文件的文件头
 */
public class DetectBy0403 implements DetectImpl {
    /**
     * @describe:显示的数量
     */
    private static final int SHOWCOUNT = 7;

    /**
     * Reference bytes filled in by the constructor; a file matches only if its first
     * pngheader.length bytes equal these exactly.
     */
    private byte[] pngheader;

    public DetectBy0403() {
        pngheader = new byte[18];
        pngheader[0] = -119;
        pngheader[1] = 80;
        pngheader[2] = 78;
        pngheader[3] = 71;
        pngheader[4] = 13;
        pngheader[5] = 10;
        pngheader[6] = 26;
        pngheader[7] = 10;
        pngheader[11] = 4;
        pngheader[12] = 67;
        pngheader[13] = 103;
        pngheader[14] = 66;
        pngheader[15] = 73;
        pngheader[16] = 80;
    }

    @Override
    public void detect(DCallback callback, DMessageBean bean, String ipaPath, String antiComDirPath) {

        File rootFile = getRootPath(antiComDirPath);
        File[] pngFiles = rootFile.listFiles();

        List<String> listCanConver = new ArrayList<String>();
        List<String> listCannotConer = new ArrayList<String>();
        List<String> listSafePng = new ArrayList<String>();

        // Only direct children are examined, and a name must end in ".png" exactly as written, so
        // other letter cases are skipped and subdirectories are not descended into.
        for (int i = 0; i < pngFiles.length; i++) {
            File pngF = pngFiles[i];
            if (pngF.getName().endsWith(".png")) {
                boolean result = IsBlackPNG(pngF.getAbsolutePath());

                // true means the header matched; anything else, including a short or unreadable
                // file, lands in the second list.
                if (result) {
                    // 可以反编译
                    listCanConver.add(pngF.getName());
                } else {
                    // 不能被反编译
                    listCannotConer.add(pngF.getName());
                }
            }
        }

        // 总共检测到IPA中的资源
        StringBuffer sBuffer = new StringBuffer();
        // Each scanned .png is counted once in this total.
        sBuffer.append("总共检测到IPA中的资源 " + (listCanConver.size() + listCannotConer.size() + listSafePng.size()) + " 个\n");
        // 其中可安全用的图片
        sBuffer.append("其中安全的资源文件" + listSafePng.size() + "个：\n");
        String showContent = "";
        if (listSafePng.size() != 0) {
            boolean showIsMore = listSafePng.size() > SHOWCOUNT ? false : true;
            for (int i = 0; i < (showIsMore ? listSafePng.size() : SHOWCOUNT); i++) {
                showContent += listSafePng.get(i) + " ; ";
            }
            showContent += "\n";
            if (!showIsMore) {
                showContent += "...\n";
                showContent += "此处省略" + (listSafePng.size() - SHOWCOUNT) + "条数据\n";
                showContent += "...\n\n";
            }
            sBuffer.append(showContent);
        }
        // 其中经过系统安全处理可以反编译的资源文件
        sBuffer.append("其中经过系统安全处理但能够被反编译的资源文件" + listCanConver.size() + "个：\n");
        showContent = "";
        if (listCanConver.size() != 0) {
            // showIsMore is true when the list fits within SHOWCOUNT; e.g. 10 names print the
            // first 7, followed by a note that 3 were left out.
            boolean showIsMore = listCanConver.size() > SHOWCOUNT ? false : true;
            for (int i = 0; i < (showIsMore ? listCanConver.size() : SHOWCOUNT); i++) {
                showContent += listCanConver.get(i) + " ; ";
            }
            showContent += "\n";
            if (!showIsMore) {
                showContent += "...\n";
                showContent += "此处省略" + (listCanConver.size() - SHOWCOUNT) + "条数据\n";
                showContent += "...\n\n";
            }
            sBuffer.append(showContent);
        }
        // 其中未进行任何安全处理的资源文件
        sBuffer.append("其中未进行任何安全处理的资源文件" + listCannotConer.size() + "个：\n");
        showContent = "";
        if (listCannotConer.size() != 0) {
            boolean showIsMore = listCannotConer.size() > SHOWCOUNT ? false : true;
            for (int i = 0; i < (showIsMore ? listCannotConer.size() : SHOWCOUNT); i++) {
                showContent += listCannotConer.get(i) + " ; ";
            }
            showContent += "\n";
            if (!showIsMore) {
                showContent += "...\n";
                showContent += "此处省略" + (listCannotConer.size() - SHOWCOUNT) + "条数据\n";
                showContent += "...\n\n";
            }
            sBuffer.append(showContent);
        }

        JSONObject jObject = new JSONObject();
        // Both lists empty means no .png was found, giving 11; a single .png of either kind gives
        // 10.
        jObject.put("result", (listCanConver.size() <= 0) && (listCannotConer.size() <= 0) ? 11 : 10);
        jObject.put("details", sBuffer.toString());

        // 将结果回写到配置文件
        new DetectionResultFileManager(ipaPath).writer(bean, jObject);

        bean.setContent(jObject.toString());
        callback.processCallback(bean);
    }
    
    /**
     * @Describe: 用于获取"Payload/xxxx.app"目录
     * @param antiComDirPath
     * @return
     */
    private File getRootPath(String antiComDirPath) {
        // Falls back to the Payload directory itself when no entry's name ends in "app"; with
        // several matches, the first in listFiles order wins, and that order is not sorted by the
        // platform.
        File plistFile = new File(antiComDirPath, "Payload");
        File[] fs = plistFile.listFiles();
        for (File f : fs) {
            if (f.getName().endsWith("app")) {
                plistFile = f;
                break;
            }
        }

        return plistFile;
    }

    /**
     * @Describe: 查找图片是否可以被反编译
     * @param filePath
     * @return true : 文件前18字节与pngheader一致 false: 不一致或无法读取
     */
    private boolean IsBlackPNG(String filePath) {
        byte[] pngByte = openFile(filePath);
        // Files shorter than the reference array, or unreadable ones (null), never match, which
        // also keeps the loop below inside pngByte's bounds.
        if (pngByte == null || pngByte.length < pngheader.length) {
            return false;
        }
        boolean isNoBlack = false;
        // Stops at the first differing byte; returning the negation makes true mean every byte
        // matched.
        for (int i = 0; i < pngheader.length; i++) {
            if (pngByte[i] != pngheader[i]) {
                isNoBlack = true;
                break;
            }
        }
        return !(isNoBlack);
    }

    /**
     * @Describe: 以字节数组的方式读取文件
     */
    private byte[] openFile(String filePath) {
        try {
            FileInputStream input = new FileInputStream(new File(filePath));

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Reads the whole file into memory in chunks of up to 10 MB.
            byte[] buffer = new byte[10 * 1024 * 1024];
            int readLen = -1;
            while ((readLen = input.read(buffer)) != -1) {
                output.write(buffer, 0, readLen);
                output.flush();
            }
            input.close();

            return output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when opening or reading failed; the caller treats null as a non-match.
        return null;
    }

}
