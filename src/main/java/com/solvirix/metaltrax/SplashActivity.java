package com.solvirix.metaltrax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. It opens the login screen and stays under it, so that Commons.closeApplication,
 * which comes back here with the "finish" extra, closes the app.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("finish")) {
            finish();
        } else if (savedInstanceState == null) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
