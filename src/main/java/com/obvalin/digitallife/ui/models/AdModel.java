/*
 * Holds an ad's picture address and link. It can be written to and rebuilt from a Parcel, so it
 * can travel in an Intent extra.
 */
package com.obvalin.digitallife.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad of the home data, shown by HomePageAdActivity.
 */
public class AdModel implements Parcelable {
    public String picUrl;
    public String linkUrl;

    public AdModel() {
    }

    /**
     * Reads picUrl and then linkUrl, the order writeToParcel writes them; changing one order
     * without the other swaps the two values.
     */
    protected AdModel(Parcel in) {
        picUrl = in.readString();
        linkUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picUrl);
        dest.writeString(linkUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds each AdModel through the Parcel constructor; newArray gives a typed array of the
     * requested size.
     */
    public static final Creator<AdModel> CREATOR = new Creator<AdModel>() {
        @Override
        public AdModel createFromParcel(Parcel in) {
            return new AdModel(in);
        }

        @Override
        public AdModel[] newArray(int size) {
            return new AdModel[size];
        }
    };
}
