/*
 * Holds one stored conversation row. Apart from setters for date, body and address, the row is
 * fixed once it is built. isGroupChat decides from address alone whether the conversation has more
 * than one number.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.database;

/**
 * One row of thread_db: a conversation with one number, or with several joined by ";".
 */
public class ThreadDB {
    private int id;
    private long date;
    /**
     * Has no setter, so the count changes only when a new ThreadDB is built from fresh data.
     */
    private int message_count;
    private String body;
    private String address;
    private int read;
    private int send_type;
    private int message_type;

    /**
     * Leaves address null, so isGroupChat returns false for such an object until setAddress is
     * called.
     */
    public ThreadDB() {
    }

    public ThreadDB(int id, long date, int message_count, String body, String address, int read, int send_type,
                    int message_type) {
        this.id = id;
        this.date = date;
        this.message_count = message_count;
        this.body = body;
        this.address = address;
        this.read = read;
        this.send_type = send_type;
        this.message_type = message_type;
    }

    public int getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getMessage_count() {
        return message_count;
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

    public int getMessage_type() {
        return message_type;
    }

    /**
     * A single ";" is enough. "123;456" and even "123;" count as group chats, while "123" and a
     * null address do not.
     */
    public boolean isGroupChat() {
        return address != null && address.contains(";");
    }
}
