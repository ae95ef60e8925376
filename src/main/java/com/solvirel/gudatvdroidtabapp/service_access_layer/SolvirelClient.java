package com.solvirel.gudatvdroidtabapp.service_access_layer;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Singular class to handle all HTTP requests to the service.
 * 
 */

public class SolvirelClient {

	private static HttpClient singularHttpClientInst = null;

	// Timeout in ms
	private static final int HTTP_CONNECT_TIMEOUT = 12000;
	private static final int HTTP_RECEIVE_TIMEOUT = 21000;
	private static final int HTTP_SEND_TIMEOUT = 12000;

	// The service's address; the system property "service.url" points it elsewhere
	private static final String serviceBaseURL = System.getProperty(
			"service.url",
			"http://api.service-host.example/api/v2/android/service.php")
			+ "?";

	private static final String loginRequestURL = SolvirelClient.serviceBaseURL
			+ "operation=userLogin&loginToken=%s:%s&udid=%s";

	private static final String addToFavoritesRequestURL = SolvirelClient.serviceBaseURL
			+ "operation=addChannelToUserFavorites&channelId=%s&sid=%s";

	private static final String removeFromFavoritesRequestURL = SolvirelClient.serviceBaseURL
			+ "operation=removeChannelFromUserFavorites&channelId=%s&sid=%s";

	private static final String getSubscribedChannelsRequestURL = SolvirelClient.serviceBaseURL
			+ "operation=getSubscribedPlanChannels&sid=%s";

	private static final String logoutRequestURL = SolvirelClient.serviceBaseURL
			+ "operation=logoutUser&sid=%s";

	private static final String keepAliveRequestURL = SolvirelClient.serviceBaseURL
			+ "operation=keepAlive&sid=%s";

	/**
	 * Initializes the singular HTTP client with all the necessary parameters.
	 * 
	 * @return The HTTPclient object initialized for HTTP GET request to the
	 *         server.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (singularHttpClientInst == null) {

			// A thread-safe connection manager, so that calls from several
			// threads, or while another answer is still read, each get a
			// connection of their own
			DefaultHttpClient defaultClient = new DefaultHttpClient();
			singularHttpClientInst = new DefaultHttpClient(
					new ThreadSafeClientConnManager(defaultClient.getParams(),
							defaultClient.getConnectionManager().getSchemeRegistry()),
					defaultClient.getParams());

			// Set some necessary parameters for the HTTP client
			HttpParams params = singularHttpClientInst.getParams();
			HttpConnectionParams.setConnectionTimeout(params,
					SolvirelClient.HTTP_CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params,
					SolvirelClient.HTTP_RECEIVE_TIMEOUT);
			ConnManagerParams.setTimeout(params,
					SolvirelClient.HTTP_CONNECT_TIMEOUT);

		}

		return singularHttpClientInst;
	}

	/**
	 * Executes a GET request to the specified URL and returns the response from
	 * the server.
	 * 
	 * @param requestURL
	 *            The URL address to send GET request to.
	 * 
	 * @return The HTTP response data from the server.
	 * 
	 * **/
	private static HttpResponse getHttpResponseForURL(String requestURL) {
		HttpResponse response = null;
		HttpGet httpGetReq = new HttpGet(requestURL);
		HttpClient httpClient = SolvirelClient.getHttpClient();

		try {
			// Process GET request
			response = httpClient.execute(httpGetReq);

			// Only HTTP 200 OK counts as a successful request
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e("getHttpResponseForURL()",
						"HTTP error, invalid server status code: "
								+ response.getStatusLine());
				// Free the connection for the next request
				response.getEntity().consumeContent();
				response = null;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}

		return response;
	}

	/**
	 * URL-encodes a query parameter value; null is passed through unchanged.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Executes login request.
	 * 
	 * @param username
	 * @param password
	 * @param udid
	 * @return The request response.
	 */
	public static InputStream loginUser(String username, String password,
			String udid) {
		InputStream is = null;

		String url = String.format(SolvirelClient.loginRequestURL,
				SolvirelClient.encodeParam(username),
				SolvirelClient.encodeParam(password), udid);

		try {
			HttpResponse response = SolvirelClient.getHttpResponseForURL(url);
			is = response.getEntity().getContent();

		} catch (Exception e) {
			e.printStackTrace();

		}

		return is;
	}

	/**
	 * Executes a logout request for currently logged in user.
	 * 
	 * @param sessionId
	 *            The SessionID string.
	 * @return The request response.
	 */
	public synchronized static InputStream logoutUser(String sessionId) {
		InputStream is = null;

		String url = String.format(SolvirelClient.logoutRequestURL, sessionId);

		try {

			HttpResponse response = SolvirelClient.getHttpResponseForURL(url);
			is = response.getEntity().getContent();

		} catch (Exception e) {
			e.printStackTrace();

		}

		return is;
	}

	/**
	 * Adds a channel to user's favorite list.
	 * 
	 * @param sessionId
	 * @param channelId
	 * @return The request response.
	 */
	public synchronized static InputStream addChannelToFavorites(
			String sessionId, String channelId) {
		InputStream is = null;

		String url = String.format(SolvirelClient.addToFavoritesRequestURL,
				channelId, sessionId);

		try {

			HttpResponse response = SolvirelClient.getHttpResponseForURL(url);
			is = response.getEntity().getContent();

		} catch (Exception e) {
			e.printStackTrace();

		}

		return is;
	}

	/**
	 * Removes a channel from user's favorites list.
	 * 
	 * @param sessionId
	 * @param channelId
	 * @return The request response.
	 */
	public synchronized static InputStream removeChannelFromFavorites(
			String sessionId, String channelId) {
		InputStream is = null;

		String url = String.format(SolvirelClient.removeFromFavoritesRequestURL,
				channelId, sessionId);

		try {

			HttpResponse response = SolvirelClient.getHttpResponseForURL(url);
			is = response.getEntity().getContent();

		} catch (Exception e) {
			e.printStackTrace();

		}

		return is;
	}

	/**
	 * Executes a request to get subscribed channels for specified session.
	 * 
	 * @param sessionId
	 * @return The request response.
	 */
	public static InputStream getUserChannels(String sessionId) {
		InputStream is = null;

		String url = String.format(SolvirelClient.getSubscribedChannelsRequestURL,
				sessionId);

		try {
			HttpResponse response = SolvirelClient.getHttpResponseForURL(url);
			is = response.getEntity().getContent();

		} catch (Exception e) {
			e.printStackTrace();

		}

		return is;
	}

	/**
	 * Executes a request to get list for recorded content for specified channel
	 * ID and DVR XML file URL.
	 * 
	 * @param channelId
	 * @param dvrListURL
	 * @return The request response.
	 */
	public static InputStream getDVRListForChannel(String channelId,
			String dvrListURL) {
		InputStream is = null;

		try {
			HttpResponse response = SolvirelClient.getHttpResponseForURL(dvrListURL);
			is = response.getEntity().getContent();

		} catch (Exception e) {
			e.printStackTrace();

		}

		return is;
	}
	
	/**
	 * Executes keep alive operation over the network.
	 * 
	 * @param sessionId
	 * @return The request response.
	 */
	public static synchronized InputStream keepAliveUser(String sessionId) {
		InputStream is = null;

		String url = String
				.format(SolvirelClient.keepAliveRequestURL, sessionId);

		try {

			HttpResponse response = SolvirelClient.getHttpResponseForURL(url);
			is = response.getEntity().getContent();

		} catch (Exception e) {
			e.printStackTrace();

		}

		return is;
	}
}
