/*
 * Holds one group's id, name and member count. All three are set once in the constructor and are
 * only read after that.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.model;

/**
 * An address-book group with its member count.
 */
public class ContactGroup {
    private String id;
    private String name;
    private int count;

    public ContactGroup(String id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
