/*
 * Drives the Service tab and the data-plan detail screen in Robolectric against the local test
 * server. setUp seeds four services in three groups, one of them the login-only group, plus two
 * flow items for MOBILE. The tests check which group cards are listed before and after login, that
 * the box leads to login or to ServiceDetailActivity, the flow and balance shown in both places,
 * an unnamed group, and the hidden box for a number that is not the operator's. Logging in by
 * token on a screen that is already open makes it reload, which the tests wait for with await.
 */
package com.obvalin.digitallife.ui.fragments;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.MOBILE;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.logInByToken;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.startMain;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.started;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.tapItem;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.activities.AppTestSupport;
import com.obvalin.digitallife.ui.activities.LoginActivity;
import com.obvalin.digitallife.ui.activities.MainFrameActivity;
import com.obvalin.digitallife.ui.activities.ServiceDetailActivity;
import com.obvalin.digitallife.ui.activities.WebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.server.AppBackend;

/** APP-5 and the balance of APP-16: the Service tab and the data-plan detail. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest extends AppTestSupport {
    private String h5;

    @Before
    public void setUp() {
        h5 = server.baseUrl() + "/dl/h5/";
        // Services 1 and 2 share group 2, service 3 is alone in group 1, and service 4 is in the
        // login group, so two cards show before login and three after.
        server.app.putService(1, "充值", "icon.png", h5 + "pay", 2, "常用", 2);
        server.app.putService(2, "拨号", "icon.png", "app:{dail}", 2, "常用", 1);
        server.app.putService(3, "短信", "icon.png", "app:{sms}", 1, "更多", 1);
        server.app.putService(4, "我的订单", "icon.png", h5 + "orders", AppBackend.LOGIN_GROUP, "会员", 1);
        // The tests expect 1.50G, which is (1024 + 512) / 1024 of the last values of the two
        // items.
        server.app.putFlowItem(MOBILE, "1001", "国内通用流量", "2048", "1024");
        server.app.putFlowItem(MOBILE, "1020", "夜间流量", "1024", "512");
    }

    /** APP-5: the groups (login group only after login), the box to login, then the flow box to the detail. */
    @Test
    public void groupsFlowBoxAndDetail() {
        MainFrameActivity main = startMain();
        main.findViewById(R.id.act_mainframe_tab_more_rl).performClick();
        RecyclerView grid = main.findViewById(R.id.frag_service_rv);
        // Both the adapter count and the laid-out children are awaited, because the text lookups
        // search the view tree.
        await(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        View root = main.getWindow().getDecorView();
        assertNotNull(text(root, "常用"));
        assertNull(text(root, "会员"));
        // Before login the flow shows the "——" placeholder.
        assertEquals("——", ((TextView) main.findViewById(R.id.frag_service_flow_size_tv)).getText().toString());
        main.findViewById(R.id.frag_service_ll).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
        // Services open their page even without login.
        tapItem(main, "充值");
        assertEquals(h5 + "pay", nextStarted(main).getStringExtra("URL"));

        // Logging in while this screen is open makes it reload the groups and the flow.
        logInByToken(MOBILE);
        TextView flow = main.findViewById(R.id.frag_service_flow_size_tv);
        await(() -> grid.getChildCount() == 3 && "1.50G".equals(flow.getText().toString()));
        assertNotNull(text(root, "我的订单"));
        main.findViewById(R.id.frag_service_ll).performClick();
        Intent toDetail = nextStarted(main);
        assertEquals(ServiceDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        // Built from the captured intent, since Robolectric does not launch started activities
        // itself.
        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class, toDetail).setup().get();
        assertEquals("1.50G", ((TextView) detail.findViewById(R.id.act_flow_size_tv)).getText().toString());
        RecyclerView items = detail.findViewById(R.id.act_flow_detail_rv);
        assertEquals(1, items.getAdapter().getItemCount());
        assertNotNull(text(detail.getWindow().getDecorView(), "国内通用流量"));
    }

    /** APP-16: the balance from getCharge beside the flow, in the tab and in the detail; gone from both once the server stops returning it. */
    @Test
    public void balanceBesideFlow() {
        // The balance is set before logging in, so the first load returns it.
        server.app.setBalance(MOBILE, "35.20");
        logInByToken(MOBILE);
        MainFrameActivity main = startMain();
        TextView money = main.findViewById(R.id.frag_service_money_size_tv);
        await(() -> "35.20".equals(money.getText().toString()));
        main.findViewById(R.id.frag_service_ll).performClick();
        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class, nextStarted(main)).setup().get();
        assertEquals("35.20", ((TextView) detail.findViewById(R.id.act_money_size_tv)).getText().toString());

        // With no balance on the server, a fresh login reloads the tab, which falls back to "——";
        // the detail shows the dl_none string instead.
        server.app.setBalance(MOBILE, null);
        logInByToken(MOBILE);
        await(() -> "——".equals(money.getText().toString()));
        main.findViewById(R.id.frag_service_ll).performClick();
        detail = Robolectric.buildActivity(ServiceDetailActivity.class, nextStarted(main)).setup().get();
        assertEquals(detail.getString(R.string.dl_none), ((TextView) detail.findViewById(R.id.act_money_size_tv)).getText().toString());
    }

    /** A first group without a name still lists, its services under an empty title. */
    @Test
    public void firstGroupWithoutName() {
        // A third group with an empty name, listed as a card of its own.
        server.app.putService(5, "缴费", "icon.png", h5 + "bill", 3, "", 1);
        MainFrameActivity main = startMain();
        main.findViewById(R.id.act_mainframe_tab_more_rl).performClick();
        RecyclerView grid = main.findViewById(R.id.frag_service_rv);
        await(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        assertNotNull(text(main.getWindow().getDecorView(), "缴费"));
    }

    /** A logged-in user who is not the operator's gets no box. */
    @Test
    public void noBoxForOtherOperatorsUser() {
        // A number other than MOBILE: both the box and its arrow are gone.
        logInByToken("13800000000");
        MainFrameActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.frag_service_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.frag_service_next_iv).getVisibility());
    }
}
