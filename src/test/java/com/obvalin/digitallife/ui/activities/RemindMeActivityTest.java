package com.obvalin.digitallife.ui.activities;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.models.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import replacement.server.StubServer;

/** APP-14: the reminders, each saved on the server and listed again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class RemindMeActivityTest {
    private static final String MOBILE = "13800138003";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.ensureStarted();
        server.app.reset();
        AppTestSupport.guideSeen();
    }

    /** The login store's handle outlives the test: the next test must not find this one's user. */
    @After
    public void tearDown() {
        LoginInfo.logoff();
    }

    /**
     * APP-14: from the assistant's gear: a card reminder on a day of the month is saved and listed; tapped it
     * is edited to another day; a long press deletes it.
     */
    @Test
    public void app14_cardReminderAddEditDelete() {
        AppTestSupport.logIn(MOBILE, null);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.frag_home_assistant_rl).performClick();
        IntelligentAssistantActivity assistant = open(main, IntelligentAssistantActivity.class);
        assistant.findViewById(R.id.toolbar_right_iv).performClick();
        RemindMeActivity hub = open(assistant, RemindMeActivity.class);
        await(() -> hub.findViewById(R.id.act_remind_null_tv).getVisibility() == View.VISIBLE);

        hub.findViewById(R.id.act_credit_card_rl).performClick();
        MainRemindSettingsActivity card = open(hub, MainRemindSettingsActivity.class);
        pickDay(card, 8);
        card.findViewById(R.id.act_time_rl).performClick();
        pick();
        save(card);
        Map<String, Object> saved = settings().get(0);
        assertEquals("20 M 8 00:00 信用卡还款", saved.get("type") + " " + saved.get("alertType") + " "
                + saved.get("alertValue") + " " + saved.get("alertTime") + " " + saved.get("title"));
        RecyclerView list = hub.findViewById(R.id.act_remind_already_rv);
        await(() -> list.getChildCount() == 1);
        assertEquals("每月8日 00:00", ((TextView) list.getChildAt(0).findViewById(R.id.holder_date_tv)).getText().toString());

        list.getChildAt(0).performClick();
        MainRemindSettingsActivity edit = open(hub, MainRemindSettingsActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.act_delete_tv).getVisibility());
        pickDay(edit, 15);
        save(edit);
        assertEquals("15", settings().get(0).get("alertValue"));
        await(() -> ((TextView) list.getChildAt(0).findViewById(R.id.holder_date_tv)).getText().toString().equals("每月15日 00:00"));

        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv).performClick();
        await(() -> list.getChildCount() == 0 && hub.findViewById(R.id.act_remind_null_tv).getVisibility() == View.VISIBLE);
        assertTrue(settings().isEmpty());
    }

    private List<Map<String, Object>> settings() {
        return server.app.user(MOBILE).settings;
    }

    /** The activity that the given one started, opened. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the date row, picks the day on MonthSettingsActivity and hands its result back. */
    private static void pickDay(Activity editor, int day) {
        editor.findViewById(R.id.act_date_rl).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        MonthSettingsActivity month = Robolectric.buildActivity(MonthSettingsActivity.class, request.intent).setup().get();
        RecyclerView days = month.findViewById(R.id.act_month_rv);
        days.findViewHolderForAdapterPosition(day - 1).itemView.performClick();
        month.findViewById(R.id.act_ok_tv).performClick();
        shadowOf(editor).receiveResult(request.intent, shadowOf(month).getResultCode(), shadowOf(month).getResultIntent());
    }

    /** Confirms the picker that is shown, with the values that it shows. */
    static void pick() {
        Dialog picker = ShadowDialog.getLatestDialog();
        find((ViewGroup) picker.getWindow().getDecorView(), "确定").performClick();
    }

    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child instanceof TextView && ((TextView) child).getText().toString().equals(text) ? child
                    : child instanceof ViewGroup ? find((ViewGroup) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Saves the editor and waits for it to close. */
    static void save(Activity editor) {
        assertTrue(editor.findViewById(R.id.act_ok_tv).isEnabled());
        editor.findViewById(R.id.act_ok_tv).performClick();
        await(editor::isFinishing);
    }
}
