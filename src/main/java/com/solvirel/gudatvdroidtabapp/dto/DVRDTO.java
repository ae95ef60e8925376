package com.solvirel.gudatvdroidtabapp.dto;

import com.solvirel.gudatvdroidtabapp.util.DVRPropertyNames;

import java.util.Map;

/**
 * ONE DVR item of a channel, by the element names in {@link DVRPropertyNames}.
 * 
 */

public class DVRDTO {

	/**
	 * Keys are the child element names of a dvr element. A missing one reads as null.
	 */
	private final Map<String, String> properties;

	public DVRDTO(Map<String, String> properties) {
		this.properties = properties;
	}

	public String getDvrId() {
		return this.properties.get(DVRPropertyNames.ID);
	}

	public String getDvrName() {
		return this.properties.get(DVRPropertyNames.NAME);
	}

	public String getDvrHLSStreamURL() {
		return this.properties.get(DVRPropertyNames.STREAM_URL_HLS);
	}
}
