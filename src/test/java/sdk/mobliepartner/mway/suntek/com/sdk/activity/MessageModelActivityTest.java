/*
 * Robolectric tests of the template screen. It downloads message templates from the test server's
 * catalogue and hands them to the compose screen. It also syncs group templates with the server,
 * either merging them with local ones or overwriting them, and lets them be used or deleted. Each
 * test signs in, prepares the server through `server.sms` or the `DefaultApi` client, then drives
 * the screen's buttons and dialogs and checks the local database helpers. `row` only works after a
 * wait has made the list lay out its rows. `overwrite` is shared by the tests that sync more than
 * once.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SmsTestSupport;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.database.MessageTempLateDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.fragment.GroupModelFragment;
import sdk.mobliepartner.mway.suntek.com.sdk.model.GroupTempResp;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.DefaultApi;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RetrofitHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.util.GroupTempUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.StorageUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SmsTestSupport.PHONE_SCREEN)
public class MessageModelActivityTest extends SmsTestSupport {
    /**
     * These bytes are served as the template picture and compared whole after the download.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    @Before
    public void setUp() throws Exception {
        SmsTestSupport.signIn(server);
    }

    private static View row(RecyclerView list, int position) {
        // `findViewHolderForAdapterPosition` gives null for a row that is not laid out, so callers
        // first wait for the list to have children.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** SMS-6: an SMS template downloaded from the catalogue, then used in a new chat. */
    @Test
    public void templateDownloadAndUse() throws Exception {
        // The arguments are the template id, its category, body text, file name, picture bytes and
        // one further byte array.
        server.sms.addTemplate("T1", "春节", "新春快乐", "t1.png", PICTURE, new byte[]{1});
        NewChatActivity compose = SmsTestSupport.follow(SmsTestSupport.openChatList());
        compose.findViewById(R.id.message_model_download).performClick();
        // Tapping download on the compose screen starts the template screen, which is followed
        // here.
        MessageModelActivity templates = SmsTestSupport.follow(compose);
        RecyclerView list = templates.findViewById(R.id.recyclerView);
        SmsTestSupport.waitFor(() -> list.getChildCount() == 1);
        row(list, 0).findViewById(R.id.download_btn).performClick();
        SmsTestSupport.waitFor(() -> MessageTempLateDbHelper.queryAll().size() == 1);
        // The picture is saved under the template folder with the file name the server gave.
        assertArrayEquals(PICTURE, Files.readAllBytes(new File(StorageUtil.getMessageTemplateDir() + "t1.png").toPath()));
        // A successful download sets `RESULT_OK`, so the compose screen can learn of the new
        // template.
        assertEquals(Activity.RESULT_OK, shadowOf(templates).getResultCode());
        // The use button only shows once the download has been stored.
        SmsTestSupport.waitFor(() -> row(list, 0).findViewById(R.id.use_btn).getVisibility() == View.VISIBLE);

        row(list, 0).findViewById(R.id.use_btn).performClick();
        assertEquals("新春快乐", shadowOf(templates).getNextStartedActivity().getStringExtra("sms_body"));
        // Robolectric does not pass results back by itself, so the template screen's result is
        // handed to the compose screen by hand.
        shadowOf(compose).receiveResult(new Intent(compose, MessageModelActivity.class), Activity.RESULT_OK, new Intent());
        GridView grid = compose.findViewById(R.id.template_message_grid_view);
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping the only grid cell copies that template's body into the chat input.
        grid.performItemClick(null, 0, 0);
        assertEquals("新春快乐", ((EditText) compose.findViewById(R.id.chatInput)).getText().toString());
    }

    /** SMS-6: server group templates merged into or overwriting the local ones; use and delete. */
    @Test
    public void groupTemplatesMergeOverwriteUseAndDelete() throws Exception {
        // `blockingFirst` waits for the server to answer, so the template exists before the screen
        // opens.
        RetrofitHelper.getInstance().getDefaultApi().addGroupTemp(SmsTestSupport.PHONE, "同事", "",
                "[{\"number\":\"13900000001\",\"name\":\"张三\"}]").blockingFirst();
        // This local template, id 100, has no match on the server.
        GroupTemplateDbHelper.insert(new GroupTemplateDB(100, 1, "13900000009", "本地", null));
        Intent intent = new Intent().putExtra("num", 1);
        MessageModelActivity templates = Robolectric.buildActivity(MessageModelActivity.class,
                intent.setClassName("com.obvalin.digitallife", MessageModelActivity.class.getName())).setup().get();
        // `iv_right` asks whether to sync. The negative button merges: the server template is
        // added beside the local one, giving 2.
        templates.findViewById(R.id.iv_right).performClick();
        SmsTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SmsTestSupport.waitFor(() -> GroupTemplateDbHelper.queryAll().size() == 2);

        // The positive button overwrites, so only the server template remains.
        templates.findViewById(R.id.iv_right).performClick();
        SmsTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SmsTestSupport.waitFor(() -> GroupTemplateDbHelper.queryAll().size() == 1);
        List<GroupTemplateDB> local = GroupTemplateDbHelper.queryAll();
        // The stored member is the bare number; the contact name is not kept in this field.
        assertEquals(Arrays.asList("同事", "13900000001"), Arrays.asList(local.get(0).getName(), local.get(0).getMember()));

        RecyclerView groups = null;
        // The group list lives inside `GroupModelFragment`, so the fragment's own view is searched
        // for it.
        for (Fragment f : templates.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupModelFragment) groups = f.getView().findViewById(R.id.recyclerView);
        }
        // The lambda below needs an effectively final variable, so the list is copied into one.
        RecyclerView list = groups;
        SmsTestSupport.waitFor(() -> list.getChildCount() == 1);
        row(list, 0).findViewById(R.id.use).performClick();
        Intent use = shadowOf(templates).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), use.getComponent().getClassName());
        assertEquals("13900000001", use.getStringExtra("number"));
        // The started conversation carries the local template's id, its number and the
        // group-template flag.
        assertEquals(local.get(0).getId(), use.getIntExtra("temp_id", -1));
        assertTrue(use.getBooleanExtra("isFromGroupTemp", false));

        row(list, 0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SmsTestSupport.waitFor(() -> server.sms.chatTemplates(SmsTestSupport.PHONE).getAsJsonArray("temp").size() == 0);
        assertEquals(0, GroupTemplateDbHelper.queryAll().size());
    }

    /** SMS-6: "覆盖" replaces the members too: a greeting changed and a template dropped on the server. */
    @Test
    public void overwriteReplacesTheMembers() throws Exception {
        DefaultApi api = RetrofitHelper.getInstance().getDefaultApi();
        GroupTempResp kept = api.addGroupTemp(SmsTestSupport.PHONE, "同事", "",
                "[{\"number\":\"13900000001\",\"name\":\"张三\",\"showText\":\"张三\"}]").blockingFirst().getData();
        GroupTempResp dropped = api.addGroupTemp(SmsTestSupport.PHONE, "同学", "",
                "[{\"number\":\"13900000002\",\"name\":\"李四\"}]").blockingFirst().getData();
        NewChatActivity compose = SmsTestSupport.follow(SmsTestSupport.openChatList());
        compose.findViewById(R.id.message_model_download).performClick();
        MessageModelActivity templates = SmsTestSupport.follow(compose);
        // This opens the group tab before the sync.
        templates.findViewById(R.id.group_model_layout).performClick();
        overwrite(templates);
        // The template ids come from the server's replies to the two adds.
        int keptId = kept.getTemp().get(0).getTempId(), droppedId = dropped.getTemp().get(0).getTempId();
        // After the first overwrite, the second template's single member is stored locally.
        assertEquals(1, GroupTemplateMemberDbHelper.query(droppedId).size());

        // The kept member's greeting is changed on the server to "张总"; the numeric arguments are
        // passed as zero.
        api.updateGroupMember(SmsTestSupport.PHONE, keptId, kept.getList().get(0).getId(), 0, 0, 0, "张总", "")
                .blockingFirst();
        // The server API takes the template id as a string.
        api.deleteGroupTempLate(SmsTestSupport.PHONE, droppedId + "").blockingFirst();
        // The second overwrite must replace members as well as headers. The kept member shows the
        // new greeting, and the deleted template's members are gone.
        overwrite(templates);
        assertEquals("张总", GroupTemplateMemberDbHelper.query(keptId).get(0).getShowText());
        assertTrue(GroupTemplateMemberDbHelper.query(droppedId).isEmpty());
    }

    /** SMS-6: a sync of two templates stores each one's own numbers, joined by ";" alone. */
    @Test
    public void syncStoresEachTemplatesNumbers() {
        DefaultApi api = RetrofitHelper.getInstance().getDefaultApi();
        api.addGroupTemp(SmsTestSupport.PHONE, "同事", "",
                "[{\"number\":\"13900000001\"},{\"number\":\"13900000002\"}]").blockingFirst();
        api.addGroupTemp(SmsTestSupport.PHONE, "同学", "", "[{\"number\":\"13900000003\"}]").blockingFirst();
        // The sync is started directly, without the screen or a dialog.
        GroupTempUtil.getGroupTempFromServer();
        SmsTestSupport.waitFor(() -> GroupTemplateDbHelper.queryAll().size() == 2);
        List<String> stored = new ArrayList<>();
        for (GroupTemplateDB template : GroupTemplateDbHelper.queryAll()) stored.add(template.getMember());
        stored.sort(null);
        // With two numbers in one template and one in the other, the stored strings are
        // "13900000001;13900000002" and "13900000003", with no trailing ";".
        assertEquals(Arrays.asList("13900000001;13900000002", "13900000003"), stored);
    }

    private static void overwrite(MessageModelActivity templates) {
        templates.findViewById(R.id.iv_right).performClick();
        SmsTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting until the dialog is no longer showing lets the assertions after each call see
        // the finished sync.
        SmsTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A template whose file name leads out of the template folder is not downloaded. */
    @Test
    public void aTemplateNamedOutsideTheFolderIsRefused() throws Exception {
        // The file name climbs two folders above the template folder.
        server.sms.addTemplate("T2", "春节", "恭喜发财", "../../evil.png", PICTURE, new byte[]{1});
        Intent intent = new Intent().setClassName("com.obvalin.digitallife", MessageModelActivity.class.getName());
        MessageModelActivity templates = Robolectric.buildActivity(MessageModelActivity.class, intent).setup().get();
        RecyclerView list = templates.findViewById(R.id.recyclerView);
        SmsTestSupport.waitFor(() -> list.getChildCount() == 1);
        row(list, 0).findViewById(R.id.download_btn).performClick();
        // The condition is already true, so this gives the download click a pass before the
        // checks.
        SmsTestSupport.waitFor(() -> true);
        assertTrue(MessageTempLateDbHelper.queryAll().isEmpty());
        // The checked path is the same one a download would have written, resolved outside the
        // folder.
        assertFalse(new File(StorageUtil.getMessageTemplateDir() + "../../evil.png").exists());
        // The download button stays enabled, as it was before the click.
        assertTrue(row(list, 0).findViewById(R.id.download_btn).isEnabled());
    }
}
