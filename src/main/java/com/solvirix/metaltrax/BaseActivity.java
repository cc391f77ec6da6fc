package com.solvirix.metaltrax;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import org.json.JSONObject;

public  class BaseActivity extends ListActivity
{


    /* Progress dialog to display on waiting the request completion */
    protected ProgressDialog pDialog;

    /* Toast popup to be shown at appropriate messages */
    protected Toast toast;

    /**
     * Overriding: Method to destroy dialog and toasts when this Activity is
     * destroyed
     */
    @Override
    protected void onDestroy()
    {
        // Dialogs and toasts are closed before the activity goes, so none outlive its window.
        if (pDialog != null)
        {
            pDialog.dismiss();
        }
        if (toast != null)
        {
            toast.cancel();
        }
        super.onDestroy();
    }

    /* * * * * * * * * * * * * * * * * * * * USEFUL METHODS * * * * * * * * * * * * * * * * * * * * */

    /**
     * Method to set a ProgressDialog with the message caught as argument
     *
     * @param message
     *            Message to be displayed in this Progress dialog
     */

    protected void setProgressDialogForWaitNotification(String message)
    {
        // The previous dialog is dismissed before a new one replaces it, so only one can be
        // showing.
        if (pDialog != null)
        {
            pDialog.dismiss();
        }
        pDialog = new ProgressDialog(BaseActivity.this);
        pDialog.setMessage(message);
        pDialog.setCanceledOnTouchOutside(false);
    }


    /* Returns the "statusCode" of the JSON response, or 1 if it cannot be read */
    protected int isParsedJsonResultTrue(String result)
    {

        int statusCode = 1;
        try
        {
            JSONObject json = new JSONObject(result);
            statusCode = json.getInt("statusCode");



        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return statusCode;
    }


    /**
     * The dialog cannot be dismissed without pressing OK, and pressing OK always finishes this
     * activity.
     */
    protected void  createAlertForFinish(String msg)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        BaseActivity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }
}
