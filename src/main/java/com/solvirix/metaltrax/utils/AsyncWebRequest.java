/*
 * Runs a single web request off the main thread and hands its text result back to a caller. run()
 * logs the URL and executes the task. doInBackground passes the URL to Commons.GET, and
 * onPostExecute then passes the result and this request's RequestCode to the caller's success
 * callback on the main thread. Commons.GET reports failures as JSON text rather than exceptions,
 * so the success callback also receives failed requests and must check the statusCode inside the
 * result.
 */
package com.solvirix.metaltrax.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncWebRequest extends AsyncTask<String, Integer, String> {

    // Application context//
    public Context mContext;
    private AsyncWebRequestProtocol caller;
    private String urlStringToSendRequest;
    private RequestCode purpose;

    public AsyncWebRequest(Context context, final AsyncWebRequestProtocol caller,
                           final String urlStringToSendRequest, RequestCode purpose) {
        this.mContext = context;
        this.caller = caller;

        this.urlStringToSendRequest = urlStringToSendRequest;
        this.purpose = purpose;
    }

    /**
     * An AsyncTask can execute only once, so call run() at most once per instance; a second call
     * throws IllegalStateException.
     */
    public void run() {
        Log.e("urlStringToSendRequest", urlStringToSendRequest);
        execute(urlStringToSendRequest);
    }

    public AsyncWebRequest(Context context, final AsyncWebRequestProtocol caller,
                           final String urlStringToSendRequest, RequestCode purpose, JSONObject job) {
        this(context, caller, urlStringToSendRequest, purpose);
        mContext = context;
    }

    public AsyncWebRequest(Context context, final AsyncWebRequestProtocol caller,
                           final String urlStringToSendRequest, RequestCode purpose, JSONArray jsonArray) {
        this(context, caller, urlStringToSendRequest, purpose);
        mContext = context;
    }

    public void cancelRequest() {
        // cancel(true) may interrupt the background thread. A cancelled task calls onCancelled
        // instead of onPostExecute, so the caller gets neither callback.
        this.cancel(true);
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.e("result", result);
        try {

            // If the success callback throws, the same result and code go to the error callback
            // instead; an exception thrown by the error callback itself is not caught here.
            caller.finishDataLoadingWithSuccess(result, purpose);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            caller.finishDataLoadingWithError(result, purpose);
        } catch (Exception e) {
            e.printStackTrace();
            caller.finishDataLoadingWithError(result, purpose);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(String... params) {
        return Commons.GET(params);

    }

}
