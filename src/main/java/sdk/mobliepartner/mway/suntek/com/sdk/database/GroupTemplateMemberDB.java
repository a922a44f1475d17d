/*
 * A Parcelable value object for one row of the group member table. The three selection flags are
 * held as int 1 or 0 to match their INTEGER columns. The boolean constructor and setters convert
 * to 1 or 0, and the getters compare against 1. writeToParcel and the Parcel constructor move the
 * same fields in the same order. id is not among them, so a copy rebuilt from a Parcel has id 0.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.database;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupTemplateMemberDB implements Parcelable {
    private int id;
    private int tempId;
    private String number;
    private String name;
    /**
     * The getters treat only 1 as true, so after setHasFullName(2), getHasFullName() returns
     * false.
     */
    private int hasFullName;
    private int hasGivenName;
    private int hasPriview;
    private String fullName;
    private String givenName;
    /**
     * The no-arg constructor leaves "" here. The full constructor and the Parcel constructor
     * overwrite it, with null if null is given.
     */
    private String callName = "";
    private String showText;

    public GroupTemplateMemberDB() {
    }

    /**
     * The boolean flags are stored as 1 or 0 so they can be written directly to the INTEGER
     * columns.
     */
    public GroupTemplateMemberDB(int id, int temp_id, String number, String name,
                       boolean isFullNameSelected, boolean isGivenNameSelected, boolean hasPriview, String fullName, String givenName, String callName,String showText) {
        this.id = id;
        this.tempId = temp_id;
        this.number = number;
        this.name = name;
        this.hasFullName = isFullNameSelected ? 1 : 0;
        this.hasGivenName = isGivenNameSelected ? 1 : 0;
        this.hasPriview = hasPriview ? 1 : 0;
        this.fullName = fullName;
        this.givenName = givenName;
        this.callName = callName;
        this.showText = showText;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. readByte widens the
     * stored byte back to int, so 0 and 1 survive the round trip unchanged.
     */
    protected GroupTemplateMemberDB(Parcel in) {
        tempId = in.readInt();
        number = in.readString();
        name = in.readString();
        hasFullName = in.readByte();
        hasGivenName = in.readByte();
        hasPriview = in.readByte();
        fullName = in.readString();
        givenName = in.readString();
        callName = in.readString();
        showText = in.readString();
    }

    /**
     * These int setters store the raw value without normalizing it. Any value other than 1 later
     * reads as false.
     */
    public void setHasFullName(int isFullName) {
        hasFullName = isFullName;
    }

    public void setHasGivenName(int isGivenName) {
        hasGivenName = isGivenName;
    }

    public void setHasPriview(int hasPriview) {
        this.hasPriview = hasPriview;
    }


    /**
     * Android's Parcel machinery looks up this static field to rebuild instances and arrays on the
     * receiving side.
     */
    public static final Creator<GroupTemplateMemberDB> CREATOR = new Creator<GroupTemplateMemberDB>() {
        @Override
        public GroupTemplateMemberDB createFromParcel(Parcel in) {
            return new GroupTemplateMemberDB(in);
        }

        @Override
        public GroupTemplateMemberDB[] newArray(int size) {
            return new GroupTemplateMemberDB[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String fullName) {
        this.name = fullName;
    }

    public boolean getHasPriview() {
        return hasPriview == 1;
    }

    public void setHasPriview(boolean hasPriview) {
        this.hasPriview = hasPriview ? 1 : 0;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public boolean getHasFullName() {
        return hasFullName == 1;
    }

    /**
     * Unboxing a null Boolean here throws NullPointerException.
     */
    public void setHasFullName(Boolean isFullName) {
        hasFullName = isFullName ? 1 : 0;
    }

    public Boolean getHasGivenName() {
        return hasGivenName == 1;
    }

    public void setHasGivenName(Boolean isGivenName) {
        hasGivenName = isGivenName ? 1 : 0;
    }

    public int getTempId() {
        return tempId;
    }

    public void setTempId(int id) {
        tempId = id ;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each flag is cast to byte, so only the low 8 bits survive. For example, 256 becomes 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tempId);
        dest.writeString(number);
        dest.writeString(name);
        dest.writeByte((byte) hasFullName);
        dest.writeByte((byte) hasGivenName);
        dest.writeByte((byte) hasPriview);
        dest.writeString(fullName);
        dest.writeString(givenName);
        dest.writeString(callName);
        dest.writeString(showText);
    }

    /**
     * The id field is not included in this text.
     */
    @Override
    public String toString() {
        return "GroupTemplateMemberDB{" +
                "tempId=" + tempId +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", hasFullName=" + hasFullName +
                ", hasGivenName=" + hasGivenName +
                ", hasPriview=" + hasPriview +
                ", fullName='" + fullName + '\'' +
                ", givenName='" + givenName + '\'' +
                ", callName='" + callName + '\'' +
                ", showText='" + showText + '\'' +
                '}';
    }
}
