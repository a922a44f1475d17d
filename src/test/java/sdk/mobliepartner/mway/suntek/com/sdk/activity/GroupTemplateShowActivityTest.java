/*
 * Tests the screen that lists a group template's members. setUp creates a three-member template on
 * the stub server and signs in; signIn waits for the sync toast, which brings the template into
 * the local database. open() starts MessageModelActivity on the tab selected by extra "num" = 1,
 * clicks the look button on the template row, and builds the GroupTemplateShowActivity that was
 * started. Tests check greetings and call names synced to the server, the rule that forbids
 * deleting every member, ticks that survive row recycling, and a select-all box that follows the
 * rows' ticks.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SmsTestSupport;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.fragment.GroupModelFragment;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RetrofitHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.views.toptoast.TopToastContentView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SmsTestSupport.PHONE_SCREEN)
public class GroupTemplateShowActivityTest extends SmsTestSupport {
    /**
     * Local id of the single synced template, used for database queries and for checks after
     * deletions.
     */
    private int tempId;

    @Before
    public void setUp() throws Exception {
        // The JSON is built by plain concatenation with no escaping, so the values passed in must
        // not contain quotes or backslashes.
        String members = "[" + member("13900000001", "张三", "张", "三") + "," + member("13900000002", "李四", "李", "四")
                + "," + member("13900000003", "王五", "王", "五") + "]";
        // The template is created before signIn, so the sync that signIn waits for copies it into
        // the local database. Otherwise queryAll().get(0) would find nothing.
        RetrofitHelper.getInstance().getDefaultApi().addGroupTemp(SmsTestSupport.PHONE, "同学", "", members).blockingFirst();
        SmsTestSupport.signIn(server);
        tempId = GroupTemplateDbHelper.queryAll().get(0).getId();
    }

    private static String member(String number, String name, String family, String given) {
        return "{\"number\":\"" + number + "\",\"name\":\"" + name + "\",\"fullName\":\"" + family
                + "\",\"givenName\":\"" + given + "\"}";
    }

    /** Opens the template's members from the group-template tab ("look"). */
    private GroupTemplateShowActivity open() throws Exception {
        Intent intent = new Intent().setClassName("com.obvalin.digitallife", MessageModelActivity.class.getName());
        MessageModelActivity templates = Robolectric.buildActivity(MessageModelActivity.class, intent.putExtra("num", 1))
                .setup().get();
        RecyclerView list = null;
        // Finds the GroupModelFragment's list. It is copied into the final groups variable because
        // the lambda below may capture only effectively final locals.
        for (Fragment f : templates.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupModelFragment) list = f.getView().findViewById(R.id.recyclerView);
        }
        RecyclerView groups = list;
        SmsTestSupport.waitFor(() -> groups.getChildCount() == 1);
        groups.getChildAt(0).findViewById(R.id.look).performClick();
        Intent look = org.robolectric.Shadows.shadowOf(templates).getNextStartedActivity();
        return Robolectric.buildActivity(GroupTemplateShowActivity.class, look).setup().get();
    }

    private static View row(GroupTemplateShowActivity activity, int i) {
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // Accepts 3 children for the full template or 1 after deleting two members, so the helper
        // works before and after deletion.
        SmsTestSupport.waitFor(() -> rows.getChildCount() == 3 || rows.getChildCount() == 1);
        return rows.getChildAt(i);
    }

    /**
     * Scans the decor view's children from the last one back and returns the first
     * TopToastContentView's text, or null if there is none.
     */
    private static String topToast(GroupTemplateShowActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof TopToastContentView) {
                return ((TopToastContentView) decor.getChildAt(i)).getContentView().getText().toString();
            }
        }
        return null;
    }

    /** SMS-7: a member's greeting from surname and call name (kept on the server); deleting members. */
    @Test
    public void memberNamePartsCallNameAndDelete() throws Exception {
        GroupTemplateShowActivity activity = open();
        assertEquals("同学", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Ticks the surname on row 0, then sets a call name in the dialog. The server's showText
        // is expected to be surname plus call name: "张" + "老师" = "张老师".
        row(activity, 0).findViewById(R.id.family_name_selected).performClick();
        SmsTestSupport.waitFor(() -> true);
        row(activity, 0).findViewById(R.id.call_name_selected).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("老师");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server update happens after the dialog closes, so the test polls the server until
        // callName appears.
        SmsTestSupport.waitFor(() -> serverMember(0).has("callName"));
        assertEquals("老师", serverMember(0).get("callName").getAsString());
        assertEquals("张老师", serverMember(0).get("showText").getAsString());
        assertEquals("张老师", ((TextView) row(activity, 0).findViewById(R.id.sms_priview_name)).getText().toString());

        // The first iv_right click enters edit mode and the second deletes the ticked rows. With
        // all three ticked, the deletion is refused with a top toast and the database still holds
        // 3.
        activity.findViewById(R.id.iv_right).performClick();
        for (int i = 0; i < 3; i++) ((CheckBox) row(activity, i).findViewById(R.id.checkbox)).setChecked(true);
        activity.findViewById(R.id.iv_right).performClick();
        assertEquals("不能删除全部成员", topToast(activity));
        assertEquals(3, GroupTemplateMemberDbHelper.query(tempId).size());

        // Row 0 is unticked before the fourth click, so rows 1 and 2 are deleted. That leaves one
        // member on the server and 13900000001 with count 1 locally.
        activity.findViewById(R.id.iv_right).performClick();
        ((CheckBox) row(activity, 0).findViewById(R.id.checkbox)).setChecked(false);
        activity.findViewById(R.id.iv_right).performClick();
        SmsTestSupport.waitFor(() -> server.sms.chatTemplates(SmsTestSupport.PHONE).getAsJsonArray("list").size() == 1);
        assertEquals("13900000001", GroupTemplateDbHelper.queryById(tempId).getMember());
        assertEquals(1, GroupTemplateDbHelper.queryById(tempId).getCount());
    }

    /** A ticked member stays ticked when its row is scrolled away and recycled for another member. */
    @Test
    public void aRecycledRowKeepsItsMembersTick() throws Exception {
        // Adds 20 members (i from 10 to 29, ids 1010 to 1029), for 23 in total with the three from
        // setUp.
        for (int i = 10; i < 30; i++) {
            GroupTemplateMemberDbHelper.insert(new GroupTemplateMemberDB(1000 + i, tempId, "137000000" + i, "成员" + i,
                    false, false, false, "成", "员" + i, "", ""));
        }
        GroupTemplateShowActivity activity = open();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        SmsTestSupport.waitFor(() -> rows.getChildCount() > 0);
        activity.findViewById(R.id.iv_right).performClick();
        SmsTestSupport.waitFor(() -> true);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        LinearLayoutManager layout = (LinearLayoutManager) rows.getLayoutManager();
        while (layout.findLastVisibleItemPosition() < 22) {
            rows.scrollBy(0, rows.getChildAt(0).getHeight());
            SmsTestSupport.waitFor(() -> true);
        }
        // Deleting removes exactly one member, 23 − 1 = 22, and that member is 13900000001. So the
        // tick stayed with the member, and no recycled row picked it up.
        activity.findViewById(R.id.iv_right).performClick();
        List<String> left = new ArrayList<>();
        for (GroupTemplateMemberDB m : GroupTemplateMemberDbHelper.query(tempId)) left.add(m.getNumber());
        assertEquals(22, left.size());
        assertFalse(left.contains("13900000001"));
    }

    /** SMS-7: with every member's surname already ticked, unticking and ticking one again ticks "all" again. */
    @Test
    public void selectAllFollowsTheLoadedTicks() throws Exception {
        // Every member is stored with the surname ticked before the screen opens, so the
        // select-all box starts checked. Unticking row 0 must clear it, and ticking it again must
        // restore it.
        for (GroupTemplateMemberDB m : GroupTemplateMemberDbHelper.query(tempId)) {
            m.setHasFullName(true);
            GroupTemplateMemberDbHelper.update(m);
        }
        GroupTemplateShowActivity activity = open();
        CheckBox all = activity.findViewById(R.id.family_name_selected);
        row(activity, 0).findViewById(R.id.family_name_selected).performClick();
        SmsTestSupport.waitFor(() -> true);
        assertFalse(all.isChecked());
        row(activity, 0).findViewById(R.id.family_name_selected).performClick();
        SmsTestSupport.waitFor(() -> true);
        assertTrue(all.isChecked());
    }

    /**
     * Reads member i from the template list the server holds for PHONE, the data that call-name
     * edits and deletions are checked against.
     */
    private JsonObject serverMember(int i) {
        JsonArray list = server.sms.chatTemplates(SmsTestSupport.PHONE).getAsJsonArray("list");
        return list.get(i).getAsJsonObject();
    }
}
