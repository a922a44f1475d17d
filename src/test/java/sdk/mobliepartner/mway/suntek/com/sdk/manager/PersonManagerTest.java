/*
 * Robolectric tests of the address-book edits made through PersonManager: inserting, renaming and
 * deleting a contact, adding, renaming and deleting a group, removing one number, and adding a
 * remark after insert. reload asks the manager to reread all contacts, then waits until the
 * contact with the given number is listed, has a full name, and FreshProcess.quiet() returns true,
 * so the checks that follow read finished state. numbersOf reads phone rows from the contacts
 * provider directly rather than through the manager.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.manager;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.obvalin.digitallife.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.SmsTestSupport;
import sdk.mobliepartner.mway.suntek.com.sdk.model.ContactGroup;
import sdk.mobliepartner.mway.suntek.com.sdk.model.Person;
import standin.device.DeviceStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonManagerTest extends SmsTestSupport {
    /**
     * The number is looked up without spaces: addressBookEditing inserts "139 0000 0007" and finds
     * it again by "13900000007".
     */
    private static Person reload(String number) {
        PersonManager manager = PersonManager.getInstance();
        manager.loadAllContactFromDB();
        // the name loader sets the full name first, then the call name and the remark
        SmsTestSupport.waitFor(() -> !manager.getIdByNumber(number).isEmpty()
                && manager.getAllContactList().get(manager.getIdByNumber(number)).getFullName() != null
                && FreshProcess.quiet());
        return manager.getAllContactList().get(manager.getIdByNumber(number));
    }

    /** SMS-9: a contact added, renamed and put in a new group, then deleted, in the address book. */
    @Test
    public void addressBookEditing() {
        PersonManager manager = PersonManager.getInstance();
        // Arguments are family name, given name, call name, remark, numbers and group ids, as the
        // asserts below show: the name is family plus given name, 王 + 小明 = 王小明.
        assertTrue(manager.insertNewContact("王", "小明", "明哥", "同学", new ArrayList<>(Arrays.asList("139 0000 0007")),
                new ArrayList<>()));
        Person added = reload("13900000007");
        assertEquals("王小明", added.getName());
        assertEquals("明哥", added.getCallName());
        assertEquals("同学", added.getRemark());

        long group = manager.addNewGroupReturnGroupId("朋友");
        assertTrue(group > 0);
        // A second group with the same title is refused and gives 0, while the first one gave a
        // positive id.
        assertEquals(0, manager.addNewGroupReturnGroupId("朋友"));
        // The group id goes in as a string; the given name, remark and number all change and the
        // call name is emptied, so the contact must be reloaded by its new number.
        assertTrue(manager.updateContact(added.getId(), "王", "大明", "", "老同学",
                new ArrayList<>(Arrays.asList("13900000008")), new ArrayList<>(Collections.singletonList(group + ""))));
        Person renamed = reload("13900000008");
        assertEquals("王大明", renamed.getName());
        assertEquals(Collections.singletonList("13900000008"), renamed.getNumberList());
        assertEquals("老同学", renamed.getRemark());
        // get(0) relies on 朋友 being the only group listed; its count of 1 is the renamed contact.
        ContactGroup friends = manager.getGroupList().get(0);
        assertEquals(Arrays.asList("朋友", 1), Arrays.asList(friends.getName(), friends.getCount()));

        manager.editGroupName(friends.getId(), "好友");
        assertEquals("好友", manager.getGroupNameByGroupId(friends.getId()));
        // Deleting the contact drops the group's count to 0 but leaves the group listed until
        // deleteGroupFromDB removes it.
        assertTrue(manager.deleteContact(renamed.getId()) > 0);
        assertEquals(0, manager.getGroupList().get(0).getCount());
        assertTrue(manager.deleteGroupFromDB(friends.getId()));
        assertTrue(manager.getGroupList().isEmpty());
    }

    /**
     * Collects the NUMBER column of every phone row whose CONTACT_ID matches, in provider order;
     * try-with-resources closes the cursor.
     */
    private static List<String> numbersOf(long contactId) {
        List<String> numbers = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.NUMBER}, Phone.CONTACT_ID + "=?", new String[]{contactId + ""}, null)) {
            while (c.moveToNext()) numbers.add(c.getString(0));
        }
        return numbers;
    }

    /** SMS-9: deleting a number from one contact leaves another contact with the same number as it was. */
    @Test
    public void deleteNumberTouchesOnlyThatContact() {
        // Both contacts share 13900000001; deleteNumber gets 张三's id as a string and must leave
        // the other contact's row alone.
        long zhang = DeviceStandIns.addContact("张三", "13900000001", "13900000002");
        long home = DeviceStandIns.addContact("家", "13900000001");
        PersonManager.getInstance().deleteNumber(zhang + "", "13900000001");
        assertEquals(Collections.singletonList("13900000002"), numbersOf(zhang));
        assertEquals(Collections.singletonList("13900000001"), numbersOf(home));
    }

    /** SMS-9: a contact added without a remark and then given one shows that remark. */
    @Test
    public void remarkGivenAfterAddingWithoutOne() {
        PersonManager manager = PersonManager.getInstance();
        // The remark is null at insert; updateContact then keeps the names and number and only
        // sets the remark 邻居.
        assertTrue(manager.insertNewContact("赵", "六", "", null, new ArrayList<>(Arrays.asList("13900000006")),
                new ArrayList<>()));
        Person added = reload("13900000006");
        assertTrue(manager.updateContact(added.getId(), "赵", "六", "", "邻居",
                new ArrayList<>(Arrays.asList("13900000006")), new ArrayList<>()));
        assertEquals("邻居", reload("13900000006").getRemark());
    }
}
