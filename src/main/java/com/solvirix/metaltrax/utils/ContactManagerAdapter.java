/*
 * Feeds a list of ContactManagerPojo notes into ListView rows that show each note's date, its text
 * and its follow-up time converted from UTC to the device zone by Global_function.getLocalFromUtc.
 * Each row's delete icon calls DeleteNote on the ContactManger passed to the constructor. Each
 * row's edit icon starts Add_update_contact_manager with that row's pojo as the "update" extra.
 * Rows are recycled through a ViewHolder kept in the view's tag, so view lookups and fonts are set
 * once per inflated row, while text and click listeners are reset on every bind. The list is kept
 * by reference, so the owner must call notifyDataSetChanged after changing it.
 */
package com.solvirix.metaltrax.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvirix.metaltrax.Add_update_contact_manager;
import com.solvirix.metaltrax.ContactManagerPojo;
import com.solvirix.metaltrax.ContactManger;
import com.solvirix.metaltrax.R;

import java.util.List;

public class ContactManagerAdapter extends BaseAdapter {

    /**
     * Both faces are loaded from the app's assets once per adapter; rows apply fontLight to their
     * three text views.
     */
    public Typeface fontBold, fontLight;

    Context context;
    List<ContactManagerPojo> contact_manager_list;
    ContactManger contactManger;

    public ContactManagerAdapter(Context context,
                                 List<ContactManagerPojo> contact_manager_list, ContactManger contactManger) {

        this.context = context;
        this.contact_manager_list = contact_manager_list;
        this.contactManger = contactManger;

        fontBold = Typeface.createFromAsset(context.getAssets(),
                "fonts/helvetica_bold.ttf");
        fontLight = Typeface.createFromAsset(context.getAssets(),
                "fonts/helvetica_light.otf");

    }

    /**
     * Caches a row's child views so a recycled row skips findViewById.
     */
    public class ViewHolder {
        TextView tv_date, tv_note, tv_followUp;
        ImageView iv_edit, iv_del;

    }

    /**
     * Ties a delete click to one pojo. A new handler is attached on every bind, so a recycled row
     * deletes the note it shows now rather than the one it showed before.
     */
    private class EventHandler implements OnClickListener {
        ContactManagerPojo pojo;

        public EventHandler(ContactManagerPojo pojo)
        {
            this.pojo=pojo;
        }
        @Override
        public void onClick(View v) {

            // Deletion is left to the owning ContactManger; this adapter's list is not changed
            // here.
            contactManger.DeleteNote(pojo);
        }
    }

    @Override
    public int getCount() {
        return contact_manager_list.size();
    }

    @Override
    public Object getItem(int position) {
        return contact_manager_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not a note id, so it shifts when earlier items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater li = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false so the parent's layout params apply while the ListView adds
            // the row itself.
            view = li.inflate(R.layout.customer_manager_list_text, parent,
                    false);

            viewHolder.tv_date = (TextView) view
                    .findViewById(R.id.tv_contact_manager_date);
            viewHolder.tv_note = (TextView) view
                    .findViewById(R.id.tv_contact_manager_note);
            viewHolder.tv_followUp = (TextView) view
                    .findViewById(R.id.tv_contact_manager_follow_up);
            viewHolder.iv_edit = (ImageView) view
                    .findViewById(R.id.iv_contact_manager_edit);
            viewHolder.iv_del = (ImageView) view
                    .findViewById(R.id.iv_contact_manager_del);
            viewHolder.tv_date.setTypeface(fontLight);
            viewHolder.tv_note.setTypeface(fontLight);
            viewHolder.tv_followUp.setTypeface(fontLight);


            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final ContactManagerPojo pojo = contact_manager_list.get(position);
        viewHolder.tv_date.setText(pojo.getDate());
        viewHolder.tv_note.setText(pojo.getNote());
        // Follow-ups are held as UTC "yyyy-MM-dd HH:mm:ss"; on a UTC-5 device 10:00:00 shows as
        // 05:00:00, and unparseable text shows as just "FollowUp: ".
        viewHolder.tv_followUp.setText("FollowUp: " + Global_function.getLocalFromUtc(pojo.getFollowUp()));
        viewHolder.iv_del.setOnClickListener(new EventHandler(pojo));

        viewHolder.iv_edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(context,
                        Add_update_contact_manager.class);
                // putExtra with an object compiles only for Serializable or Parcelable types, so
                // ContactManagerPojo is one of these and the receiving screen gets it back from
                // the extra.
                intent.putExtra("update", pojo);

                // Starts from the constructor's context, not from the row's view.
                context.startActivity(intent);
            }
        });

        return view;
    }

}
