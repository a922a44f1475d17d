/*
 * Holds one name and number pair for contact lists. An id and a photo can be attached through
 * setters, but this class offers no getters for them. getIndex derives the letter a contact is
 * grouped under from its name.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.model;

import com.nanchen.wavesidebar.Trans2PinYinUtil;

/**
 * One number of a contact, as the pickers and the search list show it. The index is the first letter of the
 * name's pinyin (A-Z), or "#".
 */
public class ContactBean {
    private String id;
    private String name;
    private String telephone;
    /**
     * Has only a setter.
     */
    private String photoBase64str;

    public ContactBean() {
    }

    public ContactBean(String name, String telephone) {
        this.name = name;
        this.telephone = telephone;
    }

    public ContactBean(String name, String telephone, String photoBase64str) {
        this(name, telephone);
        this.photoBase64str = photoBase64str;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setPhotoBase64str(String photoBase64str) {
        this.photoBase64str = photoBase64str;
    }

    /**
     * Computed on every call, not cached, so a later setName changes the index. A null or blank
     * name gives "#". A pinyin beginning with ZH gives "Z". A first character outside A to Z, such
     * as a digit, also gives "#".
     */
    public String getIndex() {
        String pinyin = name == null ? "" : Trans2PinYinUtil.trans2PinYin(name.trim()).toUpperCase();
        char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
