package com.solvirel.gudatvdroidtabapp.service_access_layer;

import android.util.Xml;

import com.solvirel.gudatvdroidtabapp.dto.ChannelDTO;
import com.solvirel.gudatvdroidtabapp.dto.DVRDTO;
import com.solvirel.gudatvdroidtabapp.dto.UserSession;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the service's XML answers, as SolvirelClient returns them, into the
 * DTOs. Each item is an element whose child elements hold its properties:
 * <code>&lt;login&gt;&lt;sid&gt;</code> for a sign-in,
 * <code>&lt;channel&gt;</code> elements for the channel list and
 * <code>&lt;dvr&gt;</code> elements for a DVR list. A null stream, or one that
 * can not be read, gives null.
 * 
 */

public final class ServiceResponseParser {

	public static UserSession parseUserSession(InputStream is) {
		ArrayList<HashMap<String, String>> items = parseItems(is, "login");
		// An answer with no login element, or whose first has no sid, counts as a failed sign-in.
		if (items == null || items.isEmpty()
				|| items.get(0).get("sid") == null) {
			return null;
		}

		return new UserSession(items.get(0).get("sid"));
	}

	public static ArrayList<ChannelDTO> parseChannels(InputStream is) {
		ArrayList<HashMap<String, String>> items = parseItems(is, "channel");
		// An empty list means a readable answer with no items, which is different from null.
		if (items == null) {
			return null;
		}

		ArrayList<ChannelDTO> channels = new ArrayList<ChannelDTO>();
		for (HashMap<String, String> properties : items) {
			channels.add(new ChannelDTO(properties));
		}

		return channels;
	}

	public static ArrayList<DVRDTO> parseDVRList(InputStream is) {
		ArrayList<HashMap<String, String>> items = parseItems(is, "dvr");
		if (items == null) {
			return null;
		}

		ArrayList<DVRDTO> dvrItems = new ArrayList<DVRDTO>();
		for (HashMap<String, String> properties : items) {
			dvrItems.add(new DVRDTO(properties));
		}

		return dvrItems;
	}

	/**
	 * Reads every <code>itemTag</code> element of the stream into a map of its
	 * child elements' names and texts, and closes the stream.
	 */
	private static ArrayList<HashMap<String, String>> parseItems(
			InputStream is, String itemTag) {
		if (is == null) {
			return null;
		}

		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser detect it from the XML itself.
			parser.setInput(is, null);
			HashMap<String, String> item = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event == XmlPullParser.START_TAG) {
					// Matched by name at any depth. For example, <channel><id>1</id><name>News
					// 24</name></channel> gives {id=1, name=News 24}.
					if (parser.getName().equals(itemTag)) {
						item = new HashMap<String, String>();
						items.add(item);
					} else if (item != null) {
						// nextText reads up to the child's end tag, so a child with elements of
						// its own throws, and the whole answer then gives null. A repeated child
						// name keeps its last text.
						item.put(parser.getName(), parser.nextText());
					}
				} else if (event == XmlPullParser.END_TAG
						&& parser.getName().equals(itemTag)) {
					item = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a stream cut short, gives null rather than a partial list.
			items = null;
		} finally {
			try {
				// Runs on every path once the stream is non-null.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return items;
	}
}
