/*
 * Mutable contact record with ids, several name variants, two name-selection flags, photo
 * references, and the contact's phone numbers. Most members are plain accessors. setNumberList
 * copies elements into a list the object owns, and isHasPhoneNumber(String) searches that list.
 * The hasPhoneNumber flag is set separately and is never derived from the list.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.model;

import java.util.ArrayList;

public class Person {

    /**
     * These five strings start as "" so their getters return empty text, not null, until a setter
     * runs; the remaining String fields start as null.
     */
    private String contactId = "";
    private String rawContactId;
    private String displayName = "";
    private String alpha = "";
    private String remark = "";
    private String number = "";

    private String fullName;
    private String givenName;
    private String callName;
    private String priviewName;
    /**
     * Boxed flags start false, but the setters accept null, so the getters can return null.
     */
    private Boolean isFullNameSelected = false;
    private Boolean isGivenNameSelected = false;
    /**
     * Independent of numberList: setNumberList does not update it, and isHasPhoneNumber(String)
     * ignores it.
     */
    private boolean hasPhoneNumber;
    private String photoStr;
    private String photoUri;

    /**
     * One list instance lives for the whole object. getNumberList returns that same instance, so
     * edits made by a caller change this person directly.
     */
    private ArrayList<String> numberList = new ArrayList<>();

    public String getPriviewName() {
        return priviewName;
    }

    public void setPriviewName(String priviewName) {
        this.priviewName = priviewName;
    }

    public Boolean getFullNameSelected() {
        return isFullNameSelected;
    }

    public void setFullNameSelected(Boolean fullNameSelected) {
        isFullNameSelected = fullNameSelected;
    }

    public Boolean getGivenNameSelected() {
        return isGivenNameSelected;
    }

    public void setGivenNameSelected(Boolean givenNameSelected) {
        isGivenNameSelected = givenNameSelected;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The id accessors read and write contactId, not rawContactId.
     */
    public String getId() {
        return contactId;
    }

    public void setId(String id) {
        this.contactId = id;
    }

    /**
     * The name accessors map to displayName, not fullName or givenName.
     */
    public String getName() {
        return displayName;
    }

    public void setName(String name) {
        this.displayName = name;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhotoStr() {
        return photoStr;
    }

    public void setPhotoStr(String photoStr) {
        this.photoStr = photoStr;
    }

    public String getRawContactId() {
        return rawContactId;
    }

    public void setRawContactId(String rawContactId) {
        this.rawContactId = rawContactId;
    }

    public boolean isHasPhoneNumber() {
        return hasPhoneNumber;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public ArrayList<String> getNumberList() {
        return numberList;
    }

    /**
     * Clears the owned list and copies the elements in, so later changes to the caller's list do
     * not show here. Because clear runs first, passing this object's own getNumberList() leaves it
     * empty.
     */
    public void setNumberList(ArrayList<String> numberList) {
        this.numberList.clear();
        this.numberList.addAll(numberList);
    }

    /**
     * Linear scan for an exact string match with no normalisation. For example, with the list
     * ["10086", "123"], "123" gives true but "+123" gives false. The argument must be non-null
     * because equals is called on it.
     */
    public boolean isHasPhoneNumber(String number) {
        boolean hasPhoneNumber = false;
        for (String phoneNumber:numberList){
            if (number.equals(phoneNumber)){
                hasPhoneNumber = true;
                break;
            }
        }
        return hasPhoneNumber;
    }

    /**
     * Lists every field in declaration order; unset fields print as null.
     */
    @Override
    public String toString() {
        return "Person{" +
                "contactId='" + contactId + '\'' +
                ", rawContactId='" + rawContactId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", alpha='" + alpha + '\'' +
                ", remark='" + remark + '\'' +
                ", number='" + number + '\'' +
                ", fullName='" + fullName + '\'' +
                ", givenName='" + givenName + '\'' +
                ", callName='" + callName + '\'' +
                ", priviewName='" + priviewName + '\'' +
                ", isFullNameSelected=" + isFullNameSelected +
                ", isGivenNameSelected=" + isGivenNameSelected +
                ", hasPhoneNumber=" + hasPhoneNumber +
                ", photoStr='" + photoStr + '\'' +
                ", photoUri='" + photoUri + '\'' +
                ", numberList=" + numberList +
                '}';
    }
}
