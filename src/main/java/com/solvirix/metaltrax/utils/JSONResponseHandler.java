/*
 * Returns an HTTP response body as a string through Apache's BasicResponseHandler, which throws
 * HttpResponseException for status codes of 300 or above.
 */
package com.solvirix.metaltrax.utils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;

class JSONResponseHandler implements ResponseHandler<String> {

	public String handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {

		return new BasicResponseHandler().handleResponse(response);
	}

}
