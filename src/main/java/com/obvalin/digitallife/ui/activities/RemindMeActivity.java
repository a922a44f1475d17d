/*
 * Lists the user's saved reminders and offers rows that open settings screens for several reminder
 * types. The list is fetched from DlHttpProcessor in onCreate. It is fetched again whenever a
 * BROADCAST_TYPE_REMIND_SETTING_LIST or BROADCAST_TYPE_LOGIN_SUCCESS local broadcast arrives, and
 * both registrations are removed in onDestroy. A null list from the server shows the empty hint,
 * and a 401 code also opens the login screen.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.broadcast.BroadcastListener;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.adapters.RemindAlreadyAdapter;
import com.obvalin.digitallife.ui.controls.WithScrollRecyclerView;
import com.obvalin.digitallife.ui.models.MainSettingsBean;
import com.obvalin.digitallife.utils.DlDoubleCallback;

import java.util.List;

/**
 * app首页设置
 *
 */
public class RemindMeActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout act_credit_card_rl, act_mortgage_rl, act_birthday_rl, act_weather_rl, act_traffic_controls_rl, act_custom_rl;
    private WithScrollRecyclerView _remindAlreadyRv;
    private RemindAlreadyAdapter _listAdapter;
    private TextView act_remind_null_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_me);
        // listener is already non-null here, because field initializers run when the activity is
        // constructed, before onCreate.
        DLLocalBroadcast.registerReceiver(DLLocalBrocastType.BROADCAST_TYPE_REMIND_SETTING_LIST, listener);
        DLLocalBroadcast.registerReceiver(DLLocalBrocastType.BROADCAST_TYPE_LOGIN_SUCCESS, listener);
        act_credit_card_rl = (RelativeLayout) findViewById(R.id.act_credit_card_rl);
        act_credit_card_rl.setOnClickListener(this);
        act_mortgage_rl = (RelativeLayout) findViewById(R.id.act_mortgage_rl);
        act_mortgage_rl.setOnClickListener(this);
        act_birthday_rl = (RelativeLayout) findViewById(R.id.act_birthday_rl);
        act_birthday_rl.setOnClickListener(this);
        act_weather_rl = (RelativeLayout) findViewById(R.id.act_weather_rl);
        act_weather_rl.setOnClickListener(this);
        act_traffic_controls_rl = (RelativeLayout) findViewById(R.id.act_traffic_controls_rl);
        act_traffic_controls_rl.setOnClickListener(this);
        act_custom_rl = (RelativeLayout) findViewById(R.id.act_custom_rl);
        act_custom_rl.setOnClickListener(this);
        _remindAlreadyRv = (WithScrollRecyclerView) findViewById(R.id.act_remind_already_rv);
        _remindAlreadyRv.setLayoutManager();
        _listAdapter = new RemindAlreadyAdapter(this);
        act_remind_null_tv = (TextView) findViewById(R.id.act_remind_null_tv);
        _remindAlreadyRv.setAdapter(_listAdapter);
        // loadSettings runs last, after the adapter and the empty-hint view exist, since its reply
        // writes to both.
        loadSettings();
    }

    /**
     * Either registered broadcast triggers the same full reload, and the intent's content is not
     * read.
     */
    private BroadcastListener listener = new BroadcastListener() {
        @Override
        public void onReceive(Intent intent) {
            RemindMeActivity.this.loadSettings();
        }
    };

    private void loadSettings() {
        DlHttpProcessor.getMainSettingsList(new DlDoubleCallback<List<MainSettingsBean.DataBean>, Integer>() {
            @Override
            public void process(final List<MainSettingsBean.DataBean> list, final Integer code) {
                RemindMeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null list replaces the adapter data, even when it is empty. The
                        // empty hint is visible exactly when the list has no items.
                        if (list != null) {
                            _listAdapter.setDataToAdapter(list);
                            _listAdapter.notifyDataSetChanged();
                            if (list.size() > 0) {
                                act_remind_null_tv.setVisibility(View.GONE);
                            } else {
                                act_remind_null_tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // 跳转到登录
                            if (code.intValue() == 401) {
                                LoginActivity.gotoLoginActivity(RemindMeActivity.this);
                            }
                            act_remind_null_tv.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each click builds a fresh bean with id -1. The act_credit_card_rl, act_mortgage_rl and
        // act_birthday_rl rows set a title and type 20, 30 or 40. The custom row sets only type
        // 60, and each of these four passes the bean as the data_bean extra.
        MainSettingsBean.DataBean bean = new MainSettingsBean.DataBean();
        bean.setId(-1);
        switch (v.getId()) {
            case R.id.act_credit_card_rl:// 信用卡
                Intent intent1 = new Intent(RemindMeActivity.this, MainRemindSettingsActivity.class);
                bean.setTitle("信用卡还款");
                bean.setType(20);
                intent1.putExtra("data_bean", bean);
                startActivity(intent1);
                break;
            case R.id.act_mortgage_rl:
                Intent intent2 = new Intent(RemindMeActivity.this, MainRemindSettingsActivity.class);
                bean.setTitle("房贷还款");
                bean.setType(30);
                intent2.putExtra("data_bean", bean);
                startActivity(intent2);
                break;
            case R.id.act_birthday_rl:
                Intent intent3 = new Intent(RemindMeActivity.this, MainRemindSettingsActivity.class);
                bean.setTitle("生日提醒");
                bean.setType(40);
                intent3.putExtra("data_bean", bean);
                startActivity(intent3);
                break;
            case R.id.act_weather_rl:
                // The weather row opens RemindedSettingsActivity with no extra.
                Intent intent4 = new Intent(RemindMeActivity.this, RemindedSettingsActivity.class);
                startActivity(intent4);
                break;
            case R.id.act_traffic_controls_rl:
                // The traffic controls row has no action when tapped.
                break;
            case R.id.act_custom_rl:// 自定义
                Intent intent5 = new Intent(RemindMeActivity.this, CustomRemindSettingsActivity.class);
                bean.setType(60);
                intent5.putExtra("data_bean", bean);
                startActivity(intent5);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Both registrations from onCreate are removed, using the same listener instance.
        DLLocalBroadcast.unRegisterReceiver(DLLocalBrocastType.BROADCAST_TYPE_REMIND_SETTING_LIST, listener);
        DLLocalBroadcast.unRegisterReceiver(DLLocalBrocastType.BROADCAST_TYPE_LOGIN_SUCCESS, listener);
        super.onDestroy();
    }
}
