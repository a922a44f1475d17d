package com.evrerel.moudleapp.moudlevoip.bean;

/**
 * A phone row of the device contacts: the shown name and the number in digits.
 */
public class Contact {
    private String name;
    private String phoneNum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
