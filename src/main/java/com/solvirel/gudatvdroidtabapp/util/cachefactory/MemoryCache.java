/*
 * Holds decoded bitmaps in memory by URL, with no size limit or eviction; entries stay until
 * clear.
 */
package com.solvirel.gudatvdroidtabapp.util.cachefactory;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps decoded images in memory by their URL.
 * 
 */

public class MemoryCache {

	/**
	 * The synchronized wrapper makes each single get, put or clear atomic across threads.
	 */
	private final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	public Bitmap get(String url) {
		return this.cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		this.cache.put(url, bitmap);
	}

	public void clear() {
		this.cache.clear();
	}
}
