/*
 * Shows a follow-up note using the "note", "company" and "isPopUp" extras of the launching intent.
 * When isPopUp is true, the note appears in a single-button alert titled with the company name,
 * and tapping Ok finishes the activity. Otherwise ContactManger is opened with
 * FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an existing instance in the task. The
 * window has no title and uses the transparent layout, so the dialog appears on its own.
 */
package com.solvirix.metaltrax.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.solvirix.metaltrax.ContactManger;
import com.solvirix.metaltrax.R;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.transparent);
        final Intent intent = getIntent();
        String note=intent.getStringExtra("note");
        String company_name=intent.getStringExtra("company");

        boolean isPopUp=intent.getBooleanExtra("isPopUp",false);
        if(isPopUp) {

            Global_function.displayCustomAlertSingle(NotificationActivity.this, note, company_name, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    NotificationActivity.this.finish();
                    dialog.dismiss();
                }
            }, "Ok");
        }
        else
        {
            Intent contactManagerIntent=new Intent(this,ContactManger.class);
            contactManagerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // In this branch the activity itself is not finished.
            startActivity(contactManagerIntent);
        }
    }
}
