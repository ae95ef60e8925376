package com.solvirel.gudatvdroidtabapp.dto;

/**
 * The session of the signed-in user, as given by the service's sign-in answer.
 * 
 */

public class UserSession {

	/**
	 * The text of the sign-in answer's sid element. ServiceResponseParser never builds one with
	 * null.
	 */
	private final String sessionId;

	public UserSession(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return this.sessionId;
	}
}
