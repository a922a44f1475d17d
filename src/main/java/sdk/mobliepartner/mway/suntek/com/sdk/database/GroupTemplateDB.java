/*
 * Holds one stored group template row. The constructor fills every field. id, count and member can
 * be changed later through setters, while name and thread_id are fixed once the object is built.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.database;

/**
 * One row of group_template_new. id is the server's tempId; member holds the numbers joined by ";".
 */
public class GroupTemplateDB {
    private int id;
    /**
     * Stored as given. Nothing here keeps it in step with the entries in member, so changing
     * member through setMember leaves count unchanged.
     */
    private int count;
    private String member;
    private String name;
    /**
     * Held as a String, unlike the int thread_id of SmsDB, so matching it against a conversation
     * row needs a conversion.
     */
    private String thread_id;

    public GroupTemplateDB(int id, int count, String member, String name, String thread_id) {
        this.id = id;
        this.count = count;
        this.member = member;
        this.name = name;
        this.thread_id = thread_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getName() {
        return name;
    }

    public String getThread_id() {
        return thread_id;
    }
}
