/*
 * Maps the reminder list reply. Each reminder is a DataBean with getters and setters, so a screen
 * can fill one in, change it and pass it on through a Parcel. The meanings of type and alertType
 * are those in the class comment; the other fields are text.
 */
package com.obvalin.digitallife.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The reminders: {data:[{id, type, alertType, alertTime, alertValue, title, content}]}. type 20 card,
 * 30 mortgage, 40 birthday, 50 traffic restriction, 60 custom, 1-3 the weather pushes; alertType
 * S once, D daily, W weekly, M monthly, Y yearly.
 */
public class MainSettingsBean {
    /**
     * Null when the reply has no data array.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Parcelable {
        /** -1 for a new reminder. */
        private int id;
        private int type;
        /**
         * The text fields start as "", so a DataBean made with the no-argument constructor has no
         * null strings until a setter or a Parcel puts one there.
         */
        private String alertType = "";
        /** HH:mm. */
        private String alertTime = "";
        /** e.g. "8", "3-15" or "星期一". */
        private String alertValue = "";
        private String title = "";
        /** For a birthday "name$3-15". */
        private String content = "";

        public DataBean() {
        }

        /**
         * Reads id and type as ints, then alertType, alertTime, alertValue, title and content as
         * strings, in the order writeToParcel writes them; the two must change together.
         */
        protected DataBean(Parcel in) {
            id = in.readInt();
            type = in.readInt();
            alertType = in.readString();
            alertTime = in.readString();
            alertValue = in.readString();
            title = in.readString();
            content = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(type);
            dest.writeString(alertType);
            dest.writeString(alertTime);
            dest.writeString(alertValue);
            dest.writeString(title);
            dest.writeString(content);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds reminders through the Parcel constructor; newArray gives a typed array of the
         * requested size.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public int getId() {
            return id;
        }

        /**
         * Set to -1 for a reminder that does not exist yet, per the field comment.
         */
        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getAlertType() {
            return alertType;
        }

        public void setAlertType(String alertType) {
            this.alertType = alertType;
        }

        public String getAlertTime() {
            return alertTime;
        }

        public void setAlertTime(String alertTime) {
            this.alertTime = alertTime;
        }

        public String getAlertValue() {
            return alertValue;
        }

        public void setAlertValue(String alertValue) {
            this.alertValue = alertValue;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
