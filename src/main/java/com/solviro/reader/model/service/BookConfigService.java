/*
 * Keeps per-book settings as a JSON object in a file under each book's directory, whose path comes
 * from getConfigPath. Each getter and saveInt rereads the whole file through getJSONObject, and
 * saveInt writes the whole object back, so nothing is held in memory between calls.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.FileUtil;
import com.solviro.reader.util.JsonUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BookConfigService {
	
	/**
	 * Key names for entries stored in the per-book config file.
	 */
	public static interface BookConfig {
		String KEY_PROGRESS = "progress";
	}

	/**
	 * Read-modify-write: keys already in the file are kept and only this key is replaced; false
	 * comes back when the put or the write throws.
	 */
	public static boolean saveInt(int bookId,String key,Object value) {
		try {
			String configPath = getConfigPath(bookId);
			JSONObject json = getJSONObject(configPath);
			json.put(key, value);
			return FileUtil.saveFile(configPath, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getConfigPath(int bookId) {

		String basePath = ReaderApplication.getInstance().getBasePath();
		String bookPath = ChapterService.getBookBasePath(basePath, bookId);
		return bookPath + File.separatorChar + "config.hy";
	}
	
	/**
	 * When the file content does not parse to an object, an empty object is written in its place;
	 * a failed write is only logged and the empty object is still returned.
	 */
	public static JSONObject getJSONObject(String configPath) {
		JSONObject json = JsonUtil.getJSONObject(FileUtil.readFromFile(configPath));
		if(json == null) {
			json = new JSONObject();
			try {
				FileUtil.saveFile(configPath, json.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	public static boolean getBoolean(int bookId,String key) {
		String configPath = getConfigPath(bookId);
		JSONObject json = getJSONObject(configPath);
		return JsonUtil.getBoolean(json, key);
	}
	
	/**
	 * -1 is passed to JsonUtil.getInt as the fallback value.
	 */
	public static int getInt(int bookId,String key) {
		String configPath = getConfigPath(bookId);
		JSONObject json = getJSONObject(configPath);
		return JsonUtil.getInt(json, key, -1);
	}

	public static boolean hasFile(int bookId) {
		String configPath = getConfigPath(bookId);
		return FileUtil.hasFile(configPath);
	}
	
}
