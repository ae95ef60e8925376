package com.solvirel.gudatvdroidtabapp.util.cachefactory;

import android.content.Context;

import java.io.File;

/**
 * Keeps downloaded images as files in the application's cache folder, one
 * file for each URL.
 * 
 */

public class FileCache {

	private final File cacheDir;

	public FileCache(Context context) {
		// Files under getCacheDir may be deleted by the system when storage runs low.
		this.cacheDir = new File(context.getCacheDir(), "images");
		this.cacheDir.mkdirs();
	}

	/**
	 * @param url
	 *            URL address of the image.
	 * @return The file that holds, or is to hold, the image of that URL.
	 */
	public File getFile(String url) {
		// The name is the URL's hashCode in decimal and may be negative, for example "-1234567". A
		// null url throws.
		return new File(this.cacheDir, String.valueOf(url.hashCode()));
	}

	/**
	 * Deletes all cached image files.
	 */
	public void clear() {
		// listFiles gives null when the folder is missing or cannot be read.
		File[] files = this.cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
