/*
 * Drives the reminder screens end to end under Robolectric, checking two things after each step:
 * the server-side settings list for one user and the rows of the hub's RecyclerView. Each test
 * logs in and opens RemindMeActivity. It then opens an editor from a hub row and fills the editor
 * through picker dialogs or the month and week child activities. Finally it saves and compares the
 * server records and rendered rows. Activities the app starts are not run by themselves: open,
 * pickDay and the weekday step take the started intent from the shadow, build the target with that
 * intent and pass any result back with receiveResult. Server round trips finish off the main
 * thread, so outcomes are waited for with await rather than asserted at once.
 */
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
import android.widget.Switch;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.ui.dialogs.CheckUpdateDialog;
import com.obvalin.digitallife.utils.RemindedSettingsSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** APP-14: the reminders, each saved on the server and listed again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class RemindMeActivityTest extends AppTestSupport {
    /**
     * The account all three tests log in with. settings() reads this user's records on the server,
     * so record indexes such as 0 and 1 assume the list starts empty. The first test checks this
     * through the empty-state label.
     */
    private static final String MOBILE = "13800138003";

    /**
     * APP-14: from the assistant's gear: a card reminder on a day of the month is saved and listed; tapped it
     * is edited to another day; a long press deletes it.
     */
    @Test
    public void cardReminderAddEditDelete() {
        AppTestSupport.logIn(MOBILE, null);
        // The main screen is taken through setup so the home assistant entry exists to be clicked.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.frag_home_assistant_rl).performClick();
        IntelligentAssistantActivity assistant = open(main, IntelligentAssistantActivity.class);
        assistant.findViewById(R.id.toolbar_right_iv).performClick();
        RemindMeActivity hub = open(assistant, RemindMeActivity.class);
        // Waiting for the empty label first means the later one-row count can only come from the
        // reminder this test adds.
        await(() -> hub.findViewById(R.id.act_remind_null_tv).getVisibility() == View.VISIBLE);

        hub.findViewById(R.id.act_credit_card_rl).performClick();
        MainRemindSettingsActivity card = open(hub, MainRemindSettingsActivity.class);
        // Day 8 is chosen in MonthSettingsActivity, at adapter position 7; the saved alertValue is
        // then "8".
        pickDay(card, 8);
        card.findViewById(R.id.act_time_rl).performClick();
        // Confirms the time picker with the value it shows; the assertions below expect 00:00.
        pick();
        save(card);
        // The server stores the new card reminder as the user's first record. The expected string
        // joins type 20, alertType M, day 8, the time and the title in that order.
        Map<String, Object> saved = settings().get(0);
        assertEquals("20 M 8 00:00 信用卡还款", saved.get("type") + " " + saved.get("alertType") + " "
                + saved.get("alertValue") + " " + saved.get("alertTime") + " " + saved.get("title"));
        RecyclerView list = hub.findViewById(R.id.act_remind_already_rv);
        await(() -> list.getChildCount() == 1);
        // The row's date text is built from the monthly day and the time; day 8 gives the
        // month-day label with 00:00.
        assertEquals("每月8日 00:00", ((TextView) list.getChildAt(0).findViewById(R.id.holder_date_tv)).getText().toString());

        // Tapping a listed row opens the same editor class with that record loaded. Unlike a new
        // reminder, it shows the delete button.
        list.getChildAt(0).performClick();
        MainRemindSettingsActivity edit = open(hub, MainRemindSettingsActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.act_delete_tv).getVisibility());
        pickDay(edit, 15);
        save(edit);
        // Editing replaces record 0 instead of adding a second one; its alertValue becomes "15".
        assertEquals("15", settings().get(0).get("alertValue"));
        // The list refreshes after the server answers, so the new date text is awaited rather than
        // read at once.
        await(() -> ((TextView) list.getChildAt(0).findViewById(R.id.holder_date_tv)).getText().toString().equals("每月15日 00:00"));

        // A long press offers a delete dialog; its delete button removes the reminder on the
        // server and from the list.
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv).performClick();
        await(() -> list.getChildCount() == 0 && hub.findViewById(R.id.act_remind_null_tv).getVisibility() == View.VISIBLE);
        assertTrue(settings().isEmpty());
    }

    /**
     * A birthday (name, birth date, yearly date, time) and a weekly custom reminder (weekday from
     * WeekSettingsActivity) are saved and listed; the custom one is made daily, then deleted in its editor.
     */
    @Test
    public void birthdayAndCustomReminders() {
        AppTestSupport.logIn(MOBILE, null);
        // The hub is built directly here; the route from the main screen was already covered by
        // the first test.
        RemindMeActivity hub = Robolectric.buildActivity(RemindMeActivity.class).setup().get();
        hub.findViewById(R.id.act_birthday_rl).performClick();
        MainRemindSettingsActivity birthday = open(hub, MainRemindSettingsActivity.class);
        ((TextView) birthday.findViewById(R.id.act_who_et)).setText("妈妈");
        // Each of the three rows opens a picker dialog that pick() confirms unchanged; the
        // assertions below read the results as 1-1 and 00:00.
        for (int row : new int[]{R.id.act_bir_rl, R.id.act_warn_bir_rl, R.id.act_time_rl}) {
            birthday.findViewById(row).performClick();
            pick();
        }
        save(birthday);

        hub.findViewById(R.id.act_custom_rl).performClick();
        CustomRemindSettingsActivity custom = open(hub, CustomRemindSettingsActivity.class);
        ((TextView) custom.findViewById(R.id.act_title_et)).setText("交电费");
        ((TextView) custom.findViewById(R.id.act_message_et)).setText("记得交电费");
        // Period row, then the weekly option, then the date row: the date row then starts
        // WeekSettingsActivity for a result.
        custom.findViewById(R.id.act_period_rl).performClick();
        custom.findViewById(R.id.act_week_rl).performClick();
        custom.findViewById(R.id.act_date_rl).performClick();
        // The started week screen is only recorded, so it is built by hand from the same intent,
        // and its result is returned to the editor afterwards.
        ShadowActivity.IntentForResult request = shadowOf(custom).getNextStartedActivityForResult();
        WeekSettingsActivity week = Robolectric.buildActivity(WeekSettingsActivity.class, request.intent).setup().get();
        week.findViewById(R.id.act_three_rl).performClick();
        week.findViewById(R.id.act_ok_tv).performClick();
        // Passes the week screen's result code and data to the editor as if the child had
        // finished, which fills in the chosen weekday.
        shadowOf(custom).receiveResult(request.intent, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
        custom.findViewById(R.id.act_time_rl).performClick();
        pick();
        save(custom);

        // Birthday record: type 40, yearly alertType Y, alertValue 1-1, and content holding the
        // name and birth date joined by '$'.
        assertEquals("40 Y 1-1 妈妈$1-1", line(settings().get(0), "type", "alertType", "alertValue", "content"));
        // The custom reminder is the user's second record: type 60, weekly alertType W, the
        // weekday as alertValue, and the title and message typed above.
        assertEquals("60 W 星期三 交电费 记得交电费", line(settings().get(1), "type", "alertType", "alertValue", "title", "content"));
        RecyclerView list = hub.findViewById(R.id.act_remind_already_rv);
        await(() -> list.getChildCount() == 2);
        // Row 0 is the birthday; its description is built from the name, and its date shows the
        // yearly day and time.
        assertEquals("妈妈的生日 每年1月1日 00:00", text(list.getChildAt(0), R.id.holder_desc_tv) + " " + text(list.getChildAt(0), R.id.holder_date_tv));
        assertEquals("星期三 00:00", text(list.getChildAt(1), R.id.holder_date_tv));

        list.getChildAt(1).performClick();
        CustomRemindSettingsActivity edit = open(hub, CustomRemindSettingsActivity.class);
        // The reopened editor restores the period and weekday from the record.
        assertEquals("每周 星期三", text(edit, R.id.act_period_content_tv) + " " + text(edit, R.id.act_date_content_tv));
        edit.findViewById(R.id.act_period_rl).performClick();
        edit.findViewById(R.id.act_day_rl).performClick();
        save(edit);
        // Switching to daily leaves alertValue empty. line() then yields "D", a space, "", a space
        // and "00:00", hence the double space.
        assertEquals("60 D  00:00", line(settings().get(1), "type", "alertType", "alertValue", "alertTime"));
        list.getChildAt(1).performClick();
        CustomRemindSettingsActivity delete = open(hub, CustomRemindSettingsActivity.class);
        // Deleting from inside the editor closes it, so its finishing is awaited before the server
        // list is checked.
        delete.findViewById(R.id.act_delete_tv).performClick();
        await(delete::isFinishing);
        // Only the birthday record remains, and the list drops to one row once it reloads.
        assertEquals(1, settings().size());
        await(() -> list.getChildCount() == 1);
    }

    /**
     * The weather switches are saved on the server and read back by the next screen; the reminders list
     * them; deleting the wind reminder turns off that one alone.
     */
    @Test
    public void weatherSwitchesSavedReadBackAndDeleted() {
        AppTestSupport.logIn(MOBILE, null);
        RemindMeActivity hub = Robolectric.buildActivity(RemindMeActivity.class).setup().get();
        hub.findViewById(R.id.act_weather_rl).performClick();
        // The weather screen's intent is taken from the hub's shadow and used to build
        // RemindedSettingsActivity below.
        Intent toWeather = nextStarted(hub);
        // Counts the listeners registered under broadcast key 1 before the weather screen exists;
        // after the screen is destroyed the count must match again.
        int loginListeners = DLLocalBroadcast._listeners.get(1).size();
        ActivityController<RemindedSettingsActivity> controller = Robolectric.buildActivity(RemindedSettingsActivity.class, toWeather).setup();
        // Each switch is clicked while marked pressed, the state a real finger tap leaves it in,
        // and is released afterwards.
        for (int id : new int[]{R.id.act_temp_sw, R.id.act_windy_sw}) {
            View sw = controller.get().findViewById(id);
            sw.setPressed(true);
            sw.performClick();
            sw.setPressed(false);
        }
        // The server keeps one entry per weather switch in this map, keyed by switch id, with 1
        // for on and 0 for off.
        Map<Integer, Integer> pushes = server.app.user(MOBILE).weatherPush;
        await(() -> pushes.size() == 2);
        // A TreeMap prints keys in order 2 then 3, so the comparison does not depend on which
        // request finished first.
        assertEquals("{2=1, 3=1}", new TreeMap<>(pushes).toString()); // the two switches' requests run on threads of their own
        await(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
        // Runs the rest of the lifecycle so the listener count can be compared after teardown.
        controller.pause().stop().destroy();
        assertEquals(loginListeners, DLLocalBroadcast._listeners.get(1).size());

        // Turns switch "2" off in the local cache, so a checked temperature switch on the next
        // screen can only come from the server's data.
        RemindedSettingsSp.setState("2", false, RemindedSettingsSp.WEATHER);
        RemindedSettingsActivity readBack = Robolectric.buildActivity(RemindedSettingsActivity.class).setup().get();
        // The switch state arrives from the server after setup, so the first switch is awaited
        // before the others are read directly.
        await(() -> ((Switch) readBack.findViewById(R.id.act_temp_sw)).isChecked());
        assertTrue(((Switch) readBack.findViewById(R.id.act_windy_sw)).isChecked());
        assertTrue(!((Switch) readBack.findViewById(R.id.act_rain_sw)).isChecked());

        RecyclerView list = hub.findViewById(R.id.act_remind_already_rv);
        await(() -> list.getChildCount() == 2);
        // listed in the order the two switches' requests reached the server
        List<String> titles = Arrays.asList(text(list.getChildAt(0), R.id.holder_title_tv),
                text(list.getChildAt(1), R.id.holder_title_tv));
        // Comparing as sets accepts either row order.
        assertEquals(new TreeSet<>(Arrays.asList("大风提醒", "降温提醒")), new TreeSet<>(titles));
        // The wind row is found by its title, wherever it was listed.
        list.getChildAt(titles.indexOf("大风提醒")).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv).performClick();
        await(() -> list.getChildCount() == 1);
        // Deleting the wind reminder sets key 3 to 0 on the server and leaves key 2 at 1.
        assertEquals("{2=1, 3=0}", new TreeMap<>(pushes).toString());
        // The local weather cache is updated to match: "3" off, "2" still on.
        Map<String, ?> cached = RemindedSettingsSp.getState(RemindedSettingsSp.WEATHER);
        assertEquals(false, cached.get("3"));
        assertEquals(true, cached.get("2"));
    }

    /**
     * Joins the values of the given keys with single spaces; a key absent from the record appends
     * "null".
     */
    private static String line(Map<String, Object> setting, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) sb.append(sb.length() == 0 ? "" : " ").append(setting.get(key));
        return sb.toString();
    }

    private static String text(Object in, int id) {
        // Activity and View both offer findViewById, so either can be passed; any other type fails
        // the cast.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private List<Map<String, Object>> settings() {
        // Returns the server's live list for MOBILE, so each call sees the state after the latest
        // request.
        return server.app.user(MOBILE).settings;
    }

    /** The activity that the given one started, opened. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the next recorded start, checks it targets the expected class and builds that
        // activity with the same intent, so its extras arrive.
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
        // Days are 1-based and adapter positions 0-based: day 15 is position 14. The holder must
        // already be laid out, otherwise findViewHolderForAdapterPosition returns null.
        days.findViewHolderForAdapterPosition(day - 1).itemView.performClick();
        month.findViewById(R.id.act_ok_tv).performClick();
        // Returns the month screen's result to the editor, as the system would on finish.
        shadowOf(editor).receiveResult(request.intent, shadowOf(month).getResultCode(), shadowOf(month).getResultIntent());
    }

    /** Confirms the picker that is shown, with the values that it shows. */
    static void pick() {
        Dialog picker = ShadowDialog.getLatestDialog();
        // Finds the confirm button by its label anywhere in the dialog's view tree and clicks it.
        find((ViewGroup) picker.getWindow().getDecorView(), "确定").performClick();
    }

    private static View find(ViewGroup group, String text) {
        // Depth-first search in child order; the first matching TextView wins, and null means no
        // match in that branch.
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
        // Checking that the save button is enabled first gives a clear failure, instead of a click
        // that does nothing and an await that times out.
        assertTrue(editor.findViewById(R.id.act_ok_tv).isEnabled());
        editor.findViewById(R.id.act_ok_tv).performClick();
        await(editor::isFinishing);
    }
}
