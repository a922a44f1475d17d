/*
 * Tests the assistant screen. Messages are first added on the server under a number; after login,
 * the Home tab fetches them. The assistant then lists them oldest first, with time headers, link
 * buttons and a tip that stays dismissed. A second test logs two numbers in turn and checks that
 * each sees only its own messages, or the greeting when it has none.
 */
package com.obvalin.digitallife.ui.activities;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.utils.TimeStampUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** APP-13: the assistant's messages, opened from the Home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class IntelligentAssistantActivityTest extends AppTestSupport {
    private static final String MOBILE = "13800138001";

    /**
     * APP-13: the Home tab fetches the server's messages; the assistant lists them oldest first with a time
     * header where more than 5 minutes passed, a link button per link; the tip goes for good; the gear
     * opens the reminders.
     */
    @Test
    public void messagesFromHomeTab() {
        // Arguments are number, title, text, link and button label; an empty link and label give a
        // row without a button.
        server.app.addMessage(MOBILE, "还款提醒", "明天是信用卡还款日", "默认", "去设置");
        server.app.addMessage(MOBILE, "天气", "明天有雨", server.baseUrl() + "/dl/h5/rain.html", "查看");
        server.app.addMessage(MOBILE, "生日", "明天是妈妈的生日", "", "");
        List<Map<String, Object>> sent = server.app.user(MOBILE).messages;
        // The second message's time serves as now. The first is moved 60 minutes earlier and the
        // third 4 minutes earlier, so the oldest-first order is the first, third and second
        // message.
        long now = (long) sent.get(1).get("datetime");
        sent.get(0).put("datetime", now - 60 * 60_000);
        sent.get(2).put("datetime", now - 4 * 60_000);
        // The login comes after the messages are added, so the Home tab's fetch finds all three.
        AppTestSupport.logIn(MOBILE, null);

        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        TextView tips = main.findViewById(R.id.frag_home_tip_tv);
        // The tip showing the newest message's text means the fetch has finished.
        await(() -> tips.getText().toString().contains("明天有雨"));
        main.findViewById(R.id.frag_home_assistant_rl).performClick();
        IntelligentAssistantActivity assistant =
                Robolectric.buildActivity(IntelligentAssistantActivity.class, nextStarted(main)).setup().get();

        RecyclerView list = assistant.findViewById(R.id.act_rv);
        assertEquals(3, list.getAdapter().getItemCount());
        String[] titles = {"还款提醒", "生日", "天气"};
        // The first row always gets a header. The third message is 56 minutes after the first, so
        // it gets one too. The second is 4 minutes after the third, not more than 5, so its header
        // is hidden.
        String[] stamps = {TimeStampUtils.getTimeStamp(now - 60 * 60_000), TimeStampUtils.getTimeStamp(now - 4 * 60_000), null};
        String[] buttons = {"去设置", null, "查看"};
        for (int i = 0; i < 3; i++) {
            // findViewHolderForAdapterPosition returns null for rows that are not laid out; the
            // class's h900dp qualifier makes the screen tall enough for all three.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], text(row, R.id.holder_title_tv));
            assertEquals(stamps[i], text(row, R.id.holder_timestamp_tv));
            assertEquals(buttons[i], text(row, R.id.holder_button_tv));
        }
        // Row 2 is the message with the server page link, so its button opens the web view with
        // that URL.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.holder_button_tv).performClick();
        Intent page = nextStarted(assistant);
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/dl/h5/rain.html", page.getStringExtra("URL"));
        // Row 0's link value is not a URL, and its button opens the reminders screen instead.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.holder_button_tv).performClick();
        assertEquals(RemindMeActivity.class.getName(), nextStarted(assistant).getComponent().getClassName());

        View tip = assistant.findViewById(R.id.act_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.findViewById(R.id.layout_rl).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        // A new assistant instance still has the tip hidden, so the dismissal is stored beyond the
        // activity that received the tap.
        IntelligentAssistantActivity again = Robolectric.buildActivity(IntelligentAssistantActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.act_tip).getVisibility());
        again.findViewById(R.id.toolbar_right_iv).performClick();
        assertEquals(RemindMeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    /** Messages are kept per user: the next user sees only theirs, or the assistant's greeting when none came. */
    @Test
    public void messagesStoredPerUser() {
        server.app.addMessage(MOBILE, "天气", "明天有雨", "", "");
        AppTestSupport.logIn(MOBILE, null);
        TextView tips = Robolectric.buildActivity(MainFrameActivity.class).setup().get().findViewById(R.id.frag_home_tip_tv);
        await(() -> tips.getText().toString().contains("明天有雨"));

        // The second number has no messages on the server, so its Home tab shows the greeting.
        AppTestSupport.logIn("13800138002", null);
        TextView otherTips = Robolectric.buildActivity(MainFrameActivity.class).setup().get().findViewById(R.id.frag_home_tip_tv);
        await(() -> otherTips.getText().toString().contains("主人，我是您的小助手"));
        assertEquals("消息提醒", onlyTitle());
        // No main screen is opened after this login, yet the assistant lists the first number's
        // message again, so messages are kept per user on the device.
        AppTestSupport.logIn(MOBILE, null);
        assertEquals("天气", onlyTitle());
    }

    /** The title of the assistant's one message. */
    private static String onlyTitle() {
        // Fails unless exactly one message is listed, then returns its title.
        RecyclerView list = Robolectric.buildActivity(IntelligentAssistantActivity.class).setup().get().findViewById(R.id.act_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        return text(list.findViewHolderForAdapterPosition(0).itemView, R.id.holder_title_tv);
    }

    /** The text of a shown view of the row, null when hidden. */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden view gives null, so a test can check that a header or button is not shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
