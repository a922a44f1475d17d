/*
 * Holds one stored SMS template. It can be built whole through the five-argument constructor, or
 * empty and then filled through its setters; every field stays readable and writable.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.database;

/**
 * One downloaded SMS template (message_template): img_url is the local file, small_img_url the icon's URL.
 */
public class MessageTempLateDB {
    /**
     * A String key, unlike the int id of GroupTemplateDB.
     */
    private String temp_id;
    private String body;
    private String img_url;
    private String small_img_url;
    /**
     * Kept as text; nothing here parses or checks it, so a malformed colour only shows up where it
     * is applied.
     */
    private String color;

    /**
     * Leaves every field null until the setters fill it, so a reader must allow for null in any
     * field.
     */
    public MessageTempLateDB() {
    }

    public MessageTempLateDB(String temp_id, String body, String img_url, String small_img_url, String color) {
        this.temp_id = temp_id;
        this.body = body;
        this.img_url = img_url;
        this.small_img_url = small_img_url;
        this.color = color;
    }

    public String getTemp_id() {
        return temp_id;
    }

    public void setTemp_id(String temp_id) {
        this.temp_id = temp_id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getSmall_img_url() {
        return small_img_url;
    }

    public void setSmall_img_url(String small_img_url) {
        this.small_img_url = small_img_url;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
