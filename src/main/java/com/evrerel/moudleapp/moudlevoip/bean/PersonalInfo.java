/*
 * Holds a phone number string in one eagerly created instance, so every getInstance caller reads
 * and writes the same value.
 */
package com.evrerel.moudleapp.moudlevoip.bean;

public class PersonalInfo {

    private String phoneNo;

    private static PersonalInfo personalInfo = new PersonalInfo();
    public static PersonalInfo getInstance() {
        return personalInfo;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
