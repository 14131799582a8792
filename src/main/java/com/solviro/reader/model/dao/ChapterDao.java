/*
 * Thin static wrappers that hand chapter text storage and reading to FileUtil and decryption to
 * JNIUtil, all addressed by file path.
 */
package com.solviro.reader.model.dao;

import com.solviro.reader.util.FileUtil;
import com.solviro.reader.util.JNIUtil;

import java.io.File;
import java.io.IOException;

public class ChapterDao {
	public static boolean saveContent(String content,String filePath) throws IOException {
        return FileUtil.saveFile(filePath, content);
    }
    public static String getContent(String filePath){
        return FileUtil.readFromFile(filePath);
    }
    public static String decryptContent(String imei,String filePath){
        return JNIUtil.decryptContent(imei, filePath);
    }
    /**
     * Exceptions from the delete are printed and swallowed, so callers get no signal about whether
     * the file was removed.
     */
    public static void delFile(String filePath) {
        try {
            FileUtil.deleteFile(new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
