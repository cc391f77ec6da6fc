/*
 * Callbacks through which AsyncWebRequest returns response text with its RequestCode.
 */
package com.solvirix.metaltrax.utils;

public interface AsyncWebRequestProtocol
{
	void finishDataLoadingWithSuccess(String result, RequestCode request);
	void finishDataLoadingWithError(String result, RequestCode request);
}
