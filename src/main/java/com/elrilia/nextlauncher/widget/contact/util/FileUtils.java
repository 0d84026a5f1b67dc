/*
 * Small file helpers that report failure through return values instead of exceptions. They create
 * a directory, append text, read a whole file, and pick the most recently modified entry in a
 * directory.
 */
package com.elrilia.nextlauncher.widget.contact.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileUtils {

	/**
	 * Returns true when the path already exists, even if it is a regular file rather than a
	 * directory.
	 */
	public static boolean ensureDirectory(String dir) {
		boolean result = true;
		File file = new File(dir);
		if (!file.exists()) {
			try {
				result = file.mkdirs();
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Append mode creates the file if it is absent. The writer is closed first so its buffered
	 * characters are flushed. An unknown encoding is an IOException and returns false.
	 */
	public static boolean appendFile(String file, String data, String encoding) {
		boolean result = true;
		try {
			OutputStream out = new FileOutputStream(file, true);
			OutputStreamWriter writer = new OutputStreamWriter(out, encoding);
			writer.write(data);
			writer.close();
			out.close();
		} catch (FileNotFoundException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Line terminators are dropped when the lines are joined, so two lines a and b read as "ab".
	 * On any failure it returns what was read so far, or an empty string.
	 */
	public static String readFile(String fileName, String encoding) {
		String result = "";
		FileInputStream in = null;
		try {
			in = new FileInputStream(fileName);
			InputStreamReader reader = new InputStreamReader(in, encoding);
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line = null;
			while ( (line = bufferedReader.readLine()) != null ) {
				result += line;
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns null when the path cannot be listed or holds no entries. Subdirectories count too,
	 * and on equal timestamps the entry that comes first from listFiles wins.
	 */
	public static File findLatestFile(String dir) {
		File result = null;
		File root = new File(dir);
		File[] files = root.listFiles();
		if (files != null && files.length > 0) {
			result = files[0];
			for(File f: files) {
				result = f.lastModified() > result.lastModified() ? f : result;
			}
		}
		return result;
	}
}
