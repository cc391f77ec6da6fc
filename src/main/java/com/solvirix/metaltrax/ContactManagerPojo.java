/*
 * Builds an immutable note in one of two ways: from one JSON object of the server's answer, with
 * the company name supplied separately, or from a Parcel. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, so that a note comes back intact when another
 * screen rebuilds it.
 */
package com.solvirix.metaltrax;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One note of the server's "allNotes". The follow-up is kept in UTC as "yyyy-MM-dd HH:mm:ss".
 * Parcelable, so that a note can be handed to the edit screen as the "update" extra.
 */
public class ContactManagerPojo implements Parcelable {
    private final int id;
    private final String customerID;
    private final String date;
    private final String note;
    private final String followUp;
    private final String company_name;

    /**
     * Missing keys don't throw: optInt gives 0 and optString gives "" for an absent key, so a note
     * without an id gets id 0. The follow-up is read from the key spelled "followUP", with that
     * capitalisation.
     */
    public ContactManagerPojo(JSONObject json, String company_name) {
        id = json.optInt("id");
        customerID = json.optString("customerID");
        date = json.optString("date");
        note = json.optString("note");
        followUp = json.optString("followUP");
        this.company_name = company_name;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: the int id, then the five
     * strings. Reordering one side alone would shift every later value into the wrong field.
     */
    private ContactManagerPojo(Parcel in) {
        id = in.readInt();
        customerID = in.readString();
        date = in.readString();
        note = in.readString();
        followUp = in.readString();
        company_name = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }

    public String getFollowUp() {
        return followUp;
    }

    public String getCompany_name() {
        return company_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(customerID);
        out.writeString(date);
        out.writeString(note);
        out.writeString(followUp);
        out.writeString(company_name);
    }

    /**
     * Required by Parcelable: lets the platform rebuild a note from a Parcel and size arrays of
     * notes.
     */
    public static final Creator<ContactManagerPojo> CREATOR = new Creator<ContactManagerPojo>() {
        @Override
        public ContactManagerPojo createFromParcel(Parcel in) {
            return new ContactManagerPojo(in);
        }

        @Override
        public ContactManagerPojo[] newArray(int size) {
            return new ContactManagerPojo[size];
        }
    };
}
