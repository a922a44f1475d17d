/*
 * Drives the Life tab of the main screen in Robolectric against the local test server, whose data
 * each test seeds before the screen starts. setUp builds the base address of the served pages and
 * sets three location system properties, and tearDown clears them. The tests then poll with await
 * until the loads that run off the main thread land in the views. The first test also fires a
 * pull-to-refresh by calling the swipe layout's own listener, then follows the title row and the
 * films "more" row to the pages they open. Two more tests cover a weather reply arriving after the
 * screen is destroyed, and the lunar date text of fixed days.
 */
package com.obvalin.digitallife.ui.fragments;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.activities.AppTestSupport;
import com.obvalin.digitallife.ui.activities.MainFrameActivity;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.Lunar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;

/** APP-4: the Life tab. */
@RunWith(RobolectricTestRunner.class)
public class LifeFragmentTest extends AppTestSupport {
    /**
     * The three location properties set in setUp, joined by commas; the region text and the
     * weather page address are both expected to equal it.
     */
    private static final String PLACE = "上海市,上海市,浦东新区";
    private String h5;

    @Before
    public void setUp() {
        // Depends on the running server, so it is built per test rather than held as a constant.
        h5 = server.baseUrl() + "/dl/h5/";
        // These must match the parts of PLACE, or the weather put under PLACE would never be asked
        // for.
        System.setProperty("digitallife.location.province", "上海市");
        System.setProperty("digitallife.location.city", "上海市");
        System.setProperty("digitallife.location.district", "浦东新区");
    }

    @After
    public void tearDown() {
        // System properties are shared across the whole JVM, so they are cleared after each test.
        for (String part : new String[]{"province", "city", "district"}) System.clearProperty("digitallife.location." + part);
    }

    /** APP-4: weather of the located place, AQI label, date with lunar date, films and products; pull to refresh; weather page. */
    @Test
    public void weatherDateFilmsSubjectsRefreshAndWeatherPage() throws Exception {
        // The temperature "-0.5" is expected to show as "-1", and the later "31.2" as "31", so the
        // tab shows whole degrees.
        server.app.putWeather(PLACE, "-0.5", "小雨", "差");
        server.app.setLife("热映", h5 + "films");
        server.app.addFilm("", "电影一", "动作", h5 + "f1");
        server.app.addProduct(2, "产品二", "", h5 + "p", new String[]{"", "品一", h5 + "p1", "d"});
        server.app.addProduct(1, "产品一", "", h5 + "p", new String[]{"", "品二", h5 + "p2", "d"});
        // All data is seeded before startMain, because the Life tab loads when the screen starts.
        MainFrameActivity main = startMain();
        main.findViewById(R.id.act_mainframe_tab_contacts_rl).performClick();
        TextView temperature = main.findViewById(R.id.frag_life_weather_tv);
        RecyclerView films = main.findViewById(R.id.frag_life_film_rv);
        // Weather and films arrive separately, so both conditions are polled together.
        await(() -> "-1".equals(temperature.getText().toString()) && films.getAdapter().getItemCount() == 1);
        ImageView icon = main.findViewById(R.id.frag_life_weather_iv);
        // The weather icon loads on its own, after the temperature text, so it gets its own wait.
        await(() -> icon.getDrawable() != null);
        assertEquals(PLACE, text(main, R.id.frag_life_region_tv));
        assertEquals("°C", text(main, R.id.frag_life_sign_tv));
        assertEquals("差", text(main, R.id.frag_life_good_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.frag_life_good_tv).getVisibility());
        assertEquals("热映", text(main, R.id.frag_life_title_tv));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.frag_life_subject_rv)).getAdapter().getItemCount());
        Date today = new Date();
        // Weekday, month and day, and lunar date, separated by newlines; all are computed from the
        // current day so the test passes on any date.
        assertEquals(new SimpleDateFormat("EEEE").format(today) + "\n" + new SimpleDateFormat("MM月dd日").format(today)
                + "\n" + new Lunar(Calendar.getInstance()), text(main, R.id.frag_life_date_tv));

        // The server values change before the refresh, so the new temperature and the second film
        // prove that the refresh reloaded both.
        server.app.putWeather(PLACE, "31.2", "晴", "优");
        server.app.addFilm("", "电影二", "喜剧", h5 + "f2");
        SwipeRefreshLayout swipe = main.findViewById(R.id.frag_life_swipe);
        // Reads the listener the fragment registered on the swipe layout from its private field,
        // and calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Runs main-looper tasks posted with a delay of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> "31".equals(temperature.getText().toString()) && films.getAdapter().getItemCount() == 2);
        assertEquals("优", text(main, R.id.frag_life_good_tv));

        main.findViewById(R.id.frag_life_title_rl).performClick();
        // The weather page address is the weather content URL with PLACE appended.
        assertEquals(Consts.WEATHER_CONTENT_URL + PLACE, nextStarted(main).getStringExtra("URL"));
        main.findViewById(R.id.frag_life_film_more_tv).performClick();
        // The films "more" row opens the address given to setLife.
        assertEquals(h5 + "films", nextStarted(main).getStringExtra("URL"));
    }

    /** A weather reply that comes after the main screen has closed is passed over. */
    @Test
    public void weatherAfterMainClosed() {
        server.app.putWeather(PLACE, "20", "晴", "优");
        // A controller is built directly, instead of using startMain, so that the lifecycle can be
        // driven through to destroy.
        ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class).setup();
        MainFrameActivity main = controller.get();
        AtomicBoolean delivered = new AtomicBoolean();
        // Records whether the callback received a non-null weather.
        main.addCallback(weather -> delivered.set(weather != null));
        controller.pause().stop().destroy();
        // A location change after destroy starts a weather request whose reply reaches a destroyed
        // screen.
        main.onLocationChanged(null, 0, "");
        await(delivered::get);
        // Runs any UI work the late reply posted; the test passes as long as nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lunar date of fixed days: a new year, a leap month, the last day of a short month. */
    @Test
    public void lunarDateOfFixedDays() {
        // GregorianCalendar months are zero-based, hence the Calendar month constants.
        assertEquals("正月初一", new Lunar(new GregorianCalendar(2024, Calendar.FEBRUARY, 10)).toString());
        assertEquals("闰二月初一", new Lunar(new GregorianCalendar(2023, Calendar.MARCH, 22)).toString());
        assertEquals("腊月廿九", new Lunar(new GregorianCalendar(2025, Calendar.JANUARY, 28)).toString());
        assertEquals("冬月初九", new Lunar(new GregorianCalendar(2026, Calendar.DECEMBER, 17)).toString());
    }

    /**
     * Reads the current text of the TextView with the given id.
     */
    private static String text(MainFrameActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
