/*
 * Holds one stored message row and serves as a list item. The conversation adapter asks each row
 * for its item type and gets send_type back. id, read and send_status can only be set through the
 * full constructor. The other fields also have setters, so a row can be changed in memory after it
 * is loaded.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.database;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of sms_db. The item type of a row in the conversation list is its send_type (2 = sent).
 */
public class SmsDB implements MultiItemEntity {
    /**
     * No setter, so a row's id is fixed once it is built.
     */
    private int id;
    private int thread_id;
    private long date;
    private String body;
    private String address;
    /**
     * Read-only after construction; nothing here can mark a loaded row as read.
     */
    private int read;
    private int send_type;
    private int message_type;
    /**
     * Set only by the full constructor, and 0 when the no-argument constructor is used, so a
     * status change means building a new SmsDB.
     */
    private int send_status;

    /**
     * Leaves the ints at 0, date at 0 and the Strings null, so getItemType returns 0 until
     * setSend_type is called.
     */
    public SmsDB() {
    }

    public SmsDB(int id, int thread_id, long date, String body, String address, int read, int send_type,
                 int message_type, int send_status) {
        this.id = id;
        this.thread_id = thread_id;
        this.date = date;
        this.body = body;
        this.address = address;
        this.read = read;
        this.send_type = send_type;
        this.message_type = message_type;
        this.send_status = send_status;
    }

    /**
     * A multi-type adapter picks the row layout by this value. Calling setSend_type therefore also
     * changes which layout the row is drawn with, and any value the adapter has no layout for gets
     * no matching layout.
     */
    @Override
    public int getItemType() {
        return send_type;
    }

    public int getId() {
        return id;
    }

    public int getThread_id() {
        return thread_id;
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRead() {
        return read;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public int getSend_status() {
        return send_status;
    }
}
