/*
 * Robolectric tests of the conversation screen for a group of recipients. A group send opens the
 * conversation, and saving its recipients under a name stores the template both on the shared test
 * server and in the local database. Later sends then start each message with that recipient's
 * greeting name. Other tests check that an unrelated template posted on the bus does not stop the
 * conversation from taking up its own, that stored messages fill separate rows, and that
 * destroying the screen early reports no RxJava errors. `saveAs` must run before
 * `sendAndExpectGreetings`, because it fills in the latest dialog shown.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.digitallife.FreshProcess;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SentSms;
import sdk.mobliepartner.mway.suntek.com.sdk.SmsTestSupport;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.database.SmsDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.SmsDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.rxbus.RxBus;
import standin.device.DeviceStandIns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SentSms.class, qualifiers = SmsTestSupport.PHONE_SCREEN)
public class MessageActivityTest extends SmsTestSupport {
    @Before
    public void setUp() throws Exception {
        // Sign-in comes first so that the server keeps the saved templates under
        // `SmsTestSupport.PHONE`, which the first test reads back.
        SmsTestSupport.signIn(server);
        DeviceStandIns.addContact("张三", "13900000001");
        DeviceStandIns.addContact("李四", "13900000002");
    }

    private MessageActivity openConversation() throws Exception {
        // The arguments after the text come in pairs of a greeting name and a number, and the
        // started conversation is followed to its `MessageActivity`.
        return SmsTestSupport.follow(SmsTestSupport.sendNewChat("新年好", "张", "13900000001", "李", "13900000002"));
    }

    /** SMS-4: the recipients are saved as a group template, and the next send greets each by it. */
    @Test
    public void conversationSavesTheGroupTemplateAndSendsWithIt() throws Exception {
        MessageActivity chat = openConversation();
        saveAs("同学");
        // The server reply holds the template headers under "temp" and their members under "list".
        JsonObject held = server.sms.chatTemplates(SmsTestSupport.PHONE);
        assertEquals("同学", held.getAsJsonArray("temp").get(0).getAsJsonObject().get("name").getAsString());
        ArrayList<String> members = new ArrayList<>();
        for (JsonElement m : held.getAsJsonArray("list")) {
            members.add(m.getAsJsonObject().get("number").getAsString() + " " + m.getAsJsonObject().get("showText").getAsString());
        }
        // The order of the server's member list is not asserted, so it is sorted before the
        // comparison.
        members.sort(null);
        assertEquals(Arrays.asList("13900000001 张", "13900000002 李"), members);
        // Locally the template keeps only the numbers, joined by ";".
        String[] stored = GroupTemplateDbHelper.queryAll().get(0).getMember().split(";");
        Arrays.sort(stored);
        assertEquals(Arrays.asList("13900000001", "13900000002"), Arrays.asList(stored));

        sendAndExpectGreetings(chat);
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        // Two rows are expected after the two sends, the opening message and the one typed here.
        SmsTestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2);
    }

    private static void saveAs(String name) {
        // This relies on the latest dialog being the name prompt that has an `et_name` field.
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.et_name)).setText(name);
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for exactly one stored template makes callers go on only once the save has
        // finished.
        SmsTestSupport.waitFor(() -> GroupTemplateDbHelper.queryAll().size() == 1);
    }

    private static void sendAndExpectGreetings(MessageActivity chat) {
        // Opening the conversation already sent two messages, one to each recipient. They are
        // awaited and cleared so that the next count holds only the new send.
        SmsTestSupport.waitFor(() -> SentSms.SENT.size() == 2);
        SentSms.SENT.clear();
        ((EditText) chat.findViewById(R.id.chatInput)).setText("晚上好");
        chat.findViewById(R.id.chatSend).performClick();
        SmsTestSupport.waitFor(() -> SentSms.SENT.size() == 2);
        ArrayList<String> sent = new ArrayList<>(SentSms.SENT);
        sent.sort(null);
        // Each entry is the number, the greeting name, a full-width comma and the typed text. For
        // example, `13900000001` with the name "张" gets "张，晚上好".
        assertEquals(Arrays.asList("13900000001: 张，晚上好", "13900000002: 李，晚上好"), sent);
    }

    /** A template without a thread id (posted by a sync) leaves the conversation listening for its own. */
    @Test
    public void aTemplateWithoutThreadIdLeavesTheConversationListening() throws Exception {
        MessageActivity chat = openConversation();
        // The posted template is for another number and has a null last argument, which is the
        // missing thread id.
        RxBus.getInstance().post("event_update_group_temp_id", new GroupTemplateDB(9, 1, "13900000009", "x", null));
        // The condition is already true, so this gives the posted event a pass before the save
        // starts.
        SmsTestSupport.waitFor(() -> true);
        saveAs("同学");
        sendAndExpectGreetings(chat);
    }

    /** A thread holding a received message shows it in its own row beside the sent one. */
    @Test
    public void receivedMessageShowsInTheThread() {
        long now = System.currentTimeMillis();
        // Two messages are stored in thread 7, one second apart. The later one, "同乐", is the one
        // expected at position 1.
        SmsDbHelper.insert(new SmsDB(0, 7, now - 1000, "新年好", "13900000001", 1, 2, 0, 0));
        SmsDbHelper.insert(new SmsDB(0, 7, now, "同乐", "13900000001", 0, 1, 0, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("number", "13900000001").putExtra("thread_id", "7");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        SmsTestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // `findViewByPosition` only finds rows that have been laid out, so the list is measured
        // and laid out by hand first.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("同乐", ((TextView) rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_content)).getText().toString());
    }

    /** SMS-4: leaving a conversation before its messages are read back is quiet. */
    @Test
    public void leavingBeforeTheMessagesAreReadIsQuiet() {
        List<Throwable> errors = new ArrayList<>();
        // Errors that RxJava cannot deliver are collected here instead of being thrown. The
        // `finally` block restores the default handler for later tests.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                    .putExtra("number", "13900000001").putExtra("thread_id", "1");
            // Calling `destroy` right after `create` ends the activity while its read of the
            // thread is still pending.
            Robolectric.buildActivity(MessageActivity.class, intent).create().destroy();
            // Once the process reports quiet, the main looper is idled so that any late callbacks
            // run before the errors are checked.
            SmsTestSupport.waitFor(FreshProcess::quiet);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        assertEquals(Collections.emptyList(), errors);
    }
}
