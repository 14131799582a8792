/*
 * Static file helpers that work on plain paths: they write and read whole text files as UTF-8,
 * check whether a file exists, create folders and delete recursively. readFromFile catches I/O
 * errors and returns null, while saveFile lets them reach the caller.
 */
package com.solviro.reader.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Writes the text as UTF-8, replacing the file and creating its folders.
	 */
	public static boolean saveFile(String path, String content) throws IOException {
		// Null content leaves any existing file untouched; empty content still creates an empty
		// file.
		if (content == null) {
			return false;
		}
		File file = new File(path);
		// A bare file name has no parent, so no folder is made for it.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// Opening the stream truncates an existing file.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return true;
	}

	/**
	 * The file's text, or null when it is missing or unreadable.
	 */
	public static String readFromFile(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// The bytes are collected first and decoded once, so a multi-byte character split
				// across two 8192-byte reads still decodes correctly.
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean hasFile(String path) {
		return path != null && new File(path).exists();
	}

	public static void mkdirs(String path) {
		new File(path).mkdirs();
	}

	public static void deleteFile(String path) {
		if (path != null) {
			deleteFile(new File(path));
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion;
		// children are deleted first because File.delete cannot remove a folder that is not empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
