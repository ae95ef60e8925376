package com.solvirel.gudatvdroidtabapp.dto;

import com.solvirel.gudatvdroidtabapp.util.ChannelPropertyNames;

import java.util.ArrayList;
import java.util.Map;

/**
 * ONE channel of the subscription: its properties by the element names in
 * {@link ChannelPropertyNames}, and its DVR items once they are loaded.
 * 
 */

public class ChannelDTO {

	/**
	 * A property missing from the answer reads as null through the getters below.
	 */
	private final Map<String, String> properties;
	/**
	 * Empty until a long press loads it. The same list instance is refilled each time, so
	 * references to it stay current.
	 */
	private final ArrayList<DVRDTO> dvrList = new ArrayList<DVRDTO>();

	public ChannelDTO(Map<String, String> properties) {
		this.properties = properties;
	}

	public String getChannelId() {
		return this.properties.get(ChannelPropertyNames.ID);
	}

	public String getChannelName() {
		return this.properties.get(ChannelPropertyNames.NAME);
	}

	public String getChannelLogoURL() {
		return this.properties.get(ChannelPropertyNames.LOGO_HD_URL);
	}

	public String getChannelHLSStreamURL() {
		return this.properties.get(ChannelPropertyNames.STREAM_URL_HLS);
	}

	public String getDvrListURL() {
		return this.properties.get(ChannelPropertyNames.DVR_LIST_URL);
	}

	public ArrayList<DVRDTO> getDvrList() {
		return this.dvrList;
	}
}
