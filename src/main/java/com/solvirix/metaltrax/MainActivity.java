/*
 * Shows a three-entry list as the home screen and turns a tap into the matching screen. Positions
 * 0 and 1 open the customer list for customers or prospects, and position 2 opens the map search.
 * Back leaves the app through Commons.closeApplication rather than returning to the login screen.
 */
package com.solvirix.metaltrax;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvirix.metaltrax.utils.Commons;

/**
 * The home screen: contacts, prospects and the map search.
 */
public class MainActivity extends BaseActivity {

    /**
     * Order matters: onListItemClick picks the target by position, so moving an entry here changes
     * where a tap leads.
     */
    private static final String[] MENU = {"Contacts", "Prospects", "Map"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MENU));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent;
        if (position == 2) {
            intent = new Intent(this, MapActivity.class);
        } else {
            // CustomerListActivity reads "list" for its header and the prospect key for its data.
            intent = new Intent(this, CustomerListActivity.class);
            if (position == 0) {
                intent.putExtra("list", "cust");
            } else {
                // Only the prospect entry sets the prospect key; the customers entry leaves it
                // out.
                intent.putExtra("list", "prospect");
                intent.putExtra(Constants.KEY_INTENT_FROM_PROSPECT, Constants.fromProspect);
            }
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Commons.closeApplication(this);
    }
}
