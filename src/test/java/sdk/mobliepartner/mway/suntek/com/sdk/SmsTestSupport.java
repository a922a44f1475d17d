package sdk.mobliepartner.mway.suntek.com.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obvalin.digitallife.FreshProcess;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import replacement.server.StubServer;
import sdk.mobliepartner.mway.suntek.com.sdk.activity.ChatListActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.activity.NewChatActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.manager.PersonManager;
import sdk.mobliepartner.mway.suntek.com.sdk.model.Person;
import standin.device.DeviceStandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SMS module's tests' base: each test starts as in a new process (the module's singletons afresh with the
 * test's application), with the server replacement and the device's stand-ins (providers, permissions, a
 * ready SIM); and what the tests do through the module's screens.
 */
public abstract class SmsTestSupport {
    public static final String PHONE = "13800000000";
    /** A phone's screen, tall enough for the compose screen's panels. */
    public static final String PHONE_SCREEN = "w360dp-h720dp-xhdpi";

    @Rule
    public final FreshProcess process = new FreshProcess();
    protected StubServer server;

    @Before
    public final void startSms() {
        server = StubServer.ensureStarted();
        server.sms.reset();
        DeviceStandIns.register();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        SentSms.SENT.clear();
        SentSms.SENT_REPORTS.clear();
    }

    /** Opens the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the thread list (which loads the address book) and waits until the contacts are loaded (the
     * module's loaders over) and it shows its threads (or, having none, has opened the compose screen).
     */
    public static ChatListActivity openChatList() {
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        RecyclerView threads = activity.findViewById(R.id.recyclerView);
        waitFor(() -> {
            if (!activity.isFinishing() && ((BaseQuickAdapter<?, ?>) threads.getAdapter()).getData().isEmpty()) return false;
            if (!PersonManager.getInstance().isFirstLoadSuccess()) return false;
            for (Person person : PersonManager.getInstance().getAllContactList().values()) {
                if (person.getNumberList().isEmpty() || person.getFullName() == null) return false;
            }
            return FreshProcess.quiet(); // the loaders fill in a contact's names and remark one after another
        });
        return activity;
    }

    /** Signs the SDK in as PHONE, as the app's app:{sms} does, and waits for its group-template sync. */
    public static void signIn(StubServer server) {
        server.app.putToken("host-token", PHONE);
        SdkInitApi.getSdkInitApi().setMainToken("host-token");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("群发模板已同步"));
    }

    /**
     * From the thread list, composes a new chat: picks each number by typing the name given before it
     * (pairs of typed text and number), ticks each recipient's surname, sends and confirms the first send.
     * Returns the compose screen (finished by now); its conversation is the activity it started last.
     */
    public static NewChatActivity sendNewChat(String text, String... typedAndNumbers) throws Exception {
        NewChatActivity activity = follow(openChatList());
        EditText input = activity.findViewById(R.id.input_number);
        RecyclerView results = activity.findViewById(R.id.contactListView);
        for (int p = 0; p < typedAndNumbers.length; p += 2) {
            String number = typedAndNumbers[p + 1];
            input.setText(typedAndNumbers[p]);
            waitFor(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 1);
            View row = null;
            for (int i = 0; i < results.getChildCount(); i++) {
                TextView phone = results.getChildAt(i).findViewById(R.id.contantphone_item);
                if (phone != null && phone.getText().toString().equals(number)) row = results.getChildAt(i);
            }
            row.performClick();
        }
        ListView greetings = activity.findViewById(R.id.name_user_defined);
        waitFor(() -> greetings.getChildCount() == typedAndNumbers.length / 2);
        for (int i = 0; i < typedAndNumbers.length / 2; i++) {
            greetings.getChildAt(i).findViewById(R.id.family_name_selected).performClick();
            waitFor(() -> true);
        }
        ((EditText) activity.findViewById(R.id.chatInput)).setText(text);
        activity.findViewById(R.id.chatSend).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        return activity;
    }

    /** Runs the main looper until the condition holds (background threads get up to 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
