/*
 * Static helpers shared by the app's screens: network and GPS checks, alert dialogs, a scaled
 * map-marker bitmap, reading statusCode from a JSON reply, a blocking HTTP fetch, and leaving the
 * app through SplashActivity. GET runs on the caller's thread and does not throw. Any failure
 * comes back as a JSON string with statusCode 21 or 22, which isParsedJsonResultTrue then reads
 * just like a server reply.
 */
package com.solvirix.metaltrax.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;

import com.solvirix.metaltrax.SplashActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpRetryException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

public class Commons {

    public static boolean isConnected(final Context mContext) {
        // Besides checking the network, this relaxes the calling thread's StrictMode policy, so
        // later network calls on that thread are not rejected, even on the main thread.
        checkStrictMode();
        ConnectivityManager connMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // A null NetworkInfo means there is no active network, for example in airplane mode, and
        // gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void refreshActivityDialog(final Activity activity,
                                             String title, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so Back does nothing; Dismiss just closes the dialog, and Retry restarts
        // the activity with the intent that started it.
        builder.setCancelable(false);
        builder.setNegativeButton("Dismiss", null);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                // Restart the current activity without animation
                Intent intent = activity.getIntent();
                // The transition overrides around finish() and the NO_ANIMATION flag together keep
                // the restart from animating out and back in.
                activity.overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.finish();
                activity.overridePendingTransition(0, 0);
                activity.startActivity(intent);
            }
        });
        AlertDialog alert = builder.create();
        if (!alert.isShowing()) {
            alert.show();
        }

    }

    public static boolean isGpsEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // Reports only whether the GPS provider is switched on, not whether a fix is available;
        // network location is not considered.
        boolean statusOfGPS = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return statusOfGPS;
    }

    /**
     * Scales the drawable to a fixed 38 by 55 pixel bitmap without filtering. The resource must be
     * a bitmap drawable, or the cast throws ClassCastException.
     */
    public static Bitmap getCustomMarker(Context mContext,
                                         int markerResourceId) {
        int iMarkHeight = 55;
        int iMarkWidth = 38;
        Bitmap bitmap = null;
        BitmapDrawable bitmapdraw;
        bitmapdraw = (BitmapDrawable) mContext.getResources().getDrawable(
                markerResourceId);
        bitmap = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(),
                iMarkWidth, iMarkHeight, false);
        return bitmap;
    }

    /**
     * Returns the reply's integer statusCode, or 1 when the text is not a JSON object or lacks
     * that key. For example, a reply of statusCode 0 gives 0, GET's timeout text gives 22, and an
     * empty string gives 1.
     */
    public static int isParsedJsonResultTrue(String result) {
        int statusCode = 1;
        try {
            JSONObject json_data = new JSONObject(result);
            statusCode = json_data.getInt("statusCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusCode;
    }

    public static void displayAlert(final Context mContext, String strMessage) {
        // Any exception while building or showing the dialog is printed and swallowed, so no
        // dialog appears. An example is the BadTokenException that show() throws for a
        // non-activity context.
        try {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
            mDialog.setTitle(Global_function.APP_NAME);
            mDialog.setMessage(strMessage).setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                        }
                    });
            AlertDialog alert = mDialog.create();
            if (!alert.isShowing()) {
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The title argument replaces the app name set just before it. A button is added only when its
     * text is non-null and non-empty, so with neither text the dialog can be closed only with
     * Back.
     */
    public static void displayCustomAlert(final Context mContext, String strMessage, String title, DialogInterface.OnClickListener PosListner, DialogInterface.OnClickListener negListner, String positiveTxt, String negativeTxt) {
        try {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
            mDialog.setTitle(Global_function.APP_NAME);
            mDialog.setMessage(strMessage)
                    .setCancelable(true)
                    .setTitle(title);
            if (positiveTxt != null && !positiveTxt.isEmpty()) {
                mDialog.setPositiveButton(positiveTxt, PosListner);
            }
            if (negativeTxt != null && !negativeTxt.isEmpty()) {
                mDialog.setNegativeButton(negativeTxt, negListner);
            }
            AlertDialog alert = mDialog.create();
            if (!alert.isShowing()) {

                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    private static void checkStrictMode() {
        // Applies from API 10 on. permitAll lifts every thread-policy check, including the one
        // that throws NetworkOnMainThreadException.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Reads the response of urls[0] line by line and joins the lines with no separator, so a
     * two-line reply "a" and "b" comes back as "ab". Other elements of urls are ignored.
     */
    public static String GET(String... urls) {
        String result = "";

        BufferedReader bufferedReader = null;
        try {
            URL url = new URL(urls[0]);
            URLConnection urlConnection = url.openConnection();
            // With output enabled and the output stream opened, an HTTP connection sends the
            // request as a POST. The body is result, which is still empty at this point.
            urlConnection.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(result);
            wr.flush();

            bufferedReader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));

            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + "");
            }

            // Return the data from specified url
            return sb.toString();
        } catch (HttpRetryException e) {
            // Each exception type caught above IOException extends it, so these clauses must come
            // before that one. Timeouts and other I/O errors map to statusCode 22; the remaining
            // cases map to 21.
            e.printStackTrace();
            result = "{\"statusMessage\":\"Failed to get data from server.\",\"statusCode\":21}";
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            result = "{\"statusMessage\":\"Failed to connect server.\",\"statusCode\":21}";
        } catch (HttpResponseException e) {
            e.printStackTrace();
            result = "{\"statusMessage\":\"Failed to get response from server.\",\"statusCode\":21}";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "{\"statusMessage\":\"Failed to get data from server.\",\"statusCode\":21}";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "{\"statusMessage\":\"Failed to get data from server.\",\"statusCode\":21}";
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result = "{\"statusMessage\":\"Server has timed out.\",\"statusCode\":22}";
        } catch (IOException e) {
            e.printStackTrace();
            result = "{\"statusMessage\":\"Failed to get data from server.\",\"statusCode\":22}";
        } catch (NullPointerException e) {
            e.printStackTrace();
            result = "{\"statusMessage\":\"Null Pointer Exception.\",\"statusCode\":21}";
        } catch (Exception e) {
            // Reached, for example, when urls is empty and urls[0] throws
            // ArrayIndexOutOfBoundsException.
            e.printStackTrace();
            result = "{\"statusMessage\":\"Failed to get data from server.\",\"statusCode\":21}";
        } finally {
            try {
                // bufferedReader is still null if the request failed before the reader was
                // created. The empty catch absorbs the exception from close, so the error JSON is
                // still returned.
                bufferedReader.close();
            } catch (Exception e) {

            }

        }
        return result;
    }

    /**
     * Concatenates all lines without separators and then closes the stream. An IOException while
     * reading reaches the caller and leaves the stream open.
     */
    private static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream));
        String line = "";
        String result = "";

        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    public static void closeApplication(Activity mContext) {
        // Starts SplashActivity with FLAG_ACTIVITY_CLEAR_TOP and a "finish" extra, then finishes
        // the calling activity. If a SplashActivity is already in the task, the activities above
        // it are cleared.
        Intent intent = new Intent(mContext, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("finish", "finish");
        mContext.startActivity(intent);
        mContext.finish();
    }

}
