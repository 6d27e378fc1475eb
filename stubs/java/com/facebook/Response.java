/* Stand-in for the Facebook SDK's Response: the error of a stand-in Request, or null. */
package com.facebook;

public class Response {

	private final String error;

	Response(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
