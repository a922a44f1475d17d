/*
 * Lets the user turn three weather reminders on or off. Each reminder is a Switch whose state is
 * kept in three places: the server, the WEATHER preferences and an int field. On create, and after
 * each login-success broadcast, getState first shows the cached preference values. It then fetches
 * the server list and overwrites the switches, fields and preferences to match it. A user tap
 * sends the new value to the server: only a 200 reply updates the field and preferences, a failure
 * reverts the switch, and a 401 opens the login screen; onResume reapplies the fields to the
 * switches.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.broadcast.BroadcastListener;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.dialogs.CheckUpdateDialog;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.ui.models.RemindedSettingBean;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.DlDoubleCallback;
import com.obvalin.digitallife.utils.RemindedSettingsSp;

import java.util.Iterator;
import java.util.Map;

public class RemindedSettingsActivity extends AppCompatActivity {
    private Switch act_rain_sw;
    private Switch act_temp_sw;
    private Switch act_windy_sw;
    /**
     * Last confirmed state of each reminder, 1 for on and 0 for off. onResume copies these back to
     * the switches, and getState compares server values against them before writing anything.
     */
    private int rainStatus;
    private int tempStatus;
    private int windyStatus;

    /**
     * Registered for login-success broadcasts in onCreate and removed in onDestroy; it re-runs
     * getState so the switches follow the server state after a login.
     */
    private BroadcastListener listener = new BroadcastListener() {
        @Override
        public void onReceive(Intent data) {
            getState();
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DLLocalBroadcast.registerReceiver(DLLocalBrocastType.BROADCAST_TYPE_LOGIN_SUCCESS, listener);
        setContentView(R.layout.activity_reminded_settings);
        act_rain_sw = (Switch) findViewById(R.id.act_rain_sw);
        act_temp_sw = (Switch) findViewById(R.id.act_temp_sw);
        act_windy_sw = (Switch) findViewById(R.id.act_windy_sw);
        // Runs before the change listeners are attached. The isPressed check in each listener is
        // what stops the later setChecked calls from this sync from sending requests.
        getState();

        act_rain_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Reacts only while the switch is pressed, that is, to a user tap. The setChecked
                // calls made by getState, onResume and the failure revert below leave the switch
                // unpressed and so send nothing.
                if (buttonView.isPressed()) {
                    // The second argument is the reminder subtype, 1 for rain here, matching
                    // subtype 1 in the server reply and key "1" in the preferences; the first
                    // argument is 3 for all three switches.
                    DlHttpProcessor.setWeatherState(3, 1, isChecked ? 1 : 0, new DlCallback<Integer>() {//sw 是否接受推送 0 拒绝 1 接受
                        @Override
                        public void process(Integer code) {
                            // The result arrives through a callback, so the view and field updates
                            // are moved onto the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null code, or anything other than 200 or 401, counts as
                                    // failure: the switch is flipped back to its previous position
                                    // and the field and preferences stay as they were. Example:
                                    // turning rain on and getting 500 shows the toast and sets the
                                    // switch off again.
                                    if (code == null || (code != 401 && code != 200)) {
                                        DLApplication.getInstance().shortToast("设置失败");
                                        act_rain_sw.setChecked(isChecked ? false : true);
                                        return;
                                    }
                                    // On 401 the switch is left as tapped and nothing is stored.
                                    // onResume later restores it from rainStatus, and a successful
                                    // login triggers getState through the broadcast listener.
                                    if (code == 401) {
                                        LoginActivity.gotoLoginActivity(RemindedSettingsActivity.this);
                                    } else {
                                        // On success the field and the cached preference are
                                        // updated together, so onResume and the next getState
                                        // agree with the server. Other listeners are then told
                                        // through a local broadcast to refresh the reminder list.
                                        rainStatus = isChecked ? 1 : 0;
                                        RemindedSettingsSp.setState("1", isChecked, RemindedSettingsSp.WEATHER);
                                        if (isChecked) {
                                            // The explanatory dialog is shown only when a reminder
                                            // is turned on, never when it is turned off.
                                            showAlertDialog("主人，如果第二天有雨，我会在前一天晚8点左右告诉您的");
                                        }
                                        DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_REMIND_SETTING_LIST);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        act_temp_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (buttonView.isPressed()) {
                    // Same flow as the rain switch, using subtype 2, preference key "2" and
                    // tempStatus.
                    DlHttpProcessor.setWeatherState(3, 2, isChecked ? 1 : 0, new DlCallback<Integer>() {
                        @Override
                        public void process(Integer code) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (code == null || (code != 401 && code != 200)) {
                                        DLApplication.getInstance().shortToast("设置失败");
                                        act_temp_sw.setChecked(isChecked ? false : true);
                                        return;
                                    }
                                    if (code == 401) {
                                        LoginActivity.gotoLoginActivity(RemindedSettingsActivity.this);
                                    } else {
                                        tempStatus = isChecked ? 1 : 0;
                                        RemindedSettingsSp.setState("2", isChecked, RemindedSettingsSp.WEATHER);
                                        if (isChecked) {
                                            showAlertDialog("主人，如果第二天大幅降温，我会在前一天晚8点左右告诉您的");
                                        }
                                        DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_REMIND_SETTING_LIST);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        act_windy_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (buttonView.isPressed()) {
                    // Same flow as the rain switch, using subtype 3, preference key "3" and
                    // windyStatus.
                    DlHttpProcessor.setWeatherState(3, 3, isChecked ? 1 : 0, new DlCallback<Integer>() {
                        @Override
                        public void process(Integer code) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (code == null || (code != 401 && code != 200)) {
                                        DLApplication.getInstance().shortToast("设置失败");
                                        act_windy_sw.setChecked(isChecked ? false : true);
                                        return;
                                    }
                                    if (code == 401) {
                                        LoginActivity.gotoLoginActivity(RemindedSettingsActivity.this);
                                    } else {
                                        windyStatus = isChecked ? 1 : 0;
                                        RemindedSettingsSp.setState("3", isChecked, RemindedSettingsSp.WEATHER);
                                        if (isChecked) {
                                            showAlertDialog("主人，如果第二天有5级以上大风，我会在前一天晚8点左右告诉您的");
                                        }
                                        DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_REMIND_SETTING_LIST);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

    }

    /**
     * Syncs the three switches in two stages: the cached preferences are applied at once, then the
     * server reply overrides them when it arrives later. It is called from onCreate and from the
     * login broadcast listener.
     */
    private void getState() {
        // runOnUiThread runs the block straight away when already on the UI thread, and posts it
        // when getState is called from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cache is read only when LoginInfo has an instance; otherwise the switches
                // keep their current state until the server replies.
                if (LoginInfo.getInstance() != null) {
                    Map<String, ?> map = RemindedSettingsSp.getState(RemindedSettingsSp.WEATHER);
                    Iterator iterator = map.keySet().iterator();
                    while (iterator.hasNext()) {
                        // Keys other than "1", "2" and "3" are ignored. Values under these keys
                        // are cast straight to boolean, so they must be stored as booleans, as the
                        // setState calls in this class pass them.
                        String key = (String) iterator.next();
                        Object value = map.get(key);
                        if (key.equals("1")) {
                            rainStatus = (boolean) value ? 1 : 0;
                            act_rain_sw.setChecked((boolean) value);
                            // Skips the toggle animation so the cached state shows immediately
                            // instead of animating in.
                            act_rain_sw.jumpDrawablesToCurrentState();
                        } else if (key.equals("2")) {
                            tempStatus = (boolean) value ? 1 : 0;
                            act_temp_sw.setChecked((boolean) value);
                            act_temp_sw.jumpDrawablesToCurrentState();
                        } else if (key.equals("3")) {
                            windyStatus = (boolean) value ? 1 : 0;
                            act_windy_sw.setChecked((boolean) value);
                            act_windy_sw.jumpDrawablesToCurrentState();
                        }
                    }
                }
            }
        });

        DlHttpProcessor.getWeatherState(new DlDoubleCallback<RemindedSettingBean, Integer>() {
            @Override
            public void process(final RemindedSettingBean weatherState, final Integer code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any code other than 401 or 200 leaves the switches, fields and
                        // preferences untouched.
                        if (code == 401) {
                            LoginActivity.gotoLoginActivity(RemindedSettingsActivity.this);
                        } else if (code == 200) {
                            // These flags record which subtypes the reply lists. A subtype missing
                            // from the list, or a reply with no data or no list, is treated as off
                            // further down.
                            boolean isRain = false;
                            boolean isTemp = false;
                            boolean isWindy = false;
                            if (weatherState != null && weatherState.getData() != null && weatherState.getData().getSubList() != null) {
                                for (RemindedSettingBean.DataBean.SubListBean paramSettings : weatherState.getData().getSubList()) {
                                    if (paramSettings != null) {
                                        switch (paramSettings.getSubtype()) {
                                            case 1:
                                                isRain = true;
                                                // The view and preference are written only when the
                                                // server status differs from the field. The switch
                                                // is on only for status 1.
                                                if (rainStatus != paramSettings.getStatus()) {
                                                    act_rain_sw.setChecked(paramSettings.getStatus() == 1 ? true : false);
                                                    rainStatus = paramSettings.getStatus();
                                                    RemindedSettingsSp.setState("1", paramSettings.getStatus() == 1 ? true : false, RemindedSettingsSp.WEATHER);
                                                }
                                                break;
                                            case 2:
                                                isTemp = true;
                                                if (tempStatus != paramSettings.getStatus()) {
                                                    tempStatus = paramSettings.getStatus();
                                                    act_temp_sw.setChecked(paramSettings.getStatus() == 1 ? true : false);
                                                    RemindedSettingsSp.setState("2", paramSettings.getStatus() == 1 ? true : false, RemindedSettingsSp.WEATHER);
                                                }
                                                break;
                                            case 3:
                                                isWindy = true;
                                                if (windyStatus != paramSettings.getStatus()) {
                                                    windyStatus = paramSettings.getStatus();
                                                    act_windy_sw.setChecked(paramSettings.getStatus() == 1 ? true : false);
                                                    RemindedSettingsSp.setState("3", paramSettings.getStatus() == 1 ? true : false, RemindedSettingsSp.WEATHER);
                                                }
                                                break;
                                        }
                                    }
                                }
                            }

                            // Example: a list holding only subtype 2 with status 1 turns the
                            // temperature reminder on and forces rain and windy off in their
                            // fields, switches and preferences.
                            if (!isRain) {
                                rainStatus = 0;
                                act_rain_sw.setChecked(false);
                                RemindedSettingsSp.setState("1", false, RemindedSettingsSp.WEATHER);
                            }
                            if (!isTemp) {
                                tempStatus = 0;
                                act_temp_sw.setChecked(false);
                                RemindedSettingsSp.setState("2", false, RemindedSettingsSp.WEATHER);
                            }
                            if (!isWindy) {
                                windyStatus = 0;
                                act_windy_sw.setChecked(false);
                                RemindedSettingsSp.setState("3", false, RemindedSettingsSp.WEATHER);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reuses CheckUpdateDialog, created with the UPDATE_NEW and NORMAL_MODE constants, to show str
     * as a plain message.
     */
    private void showAlertDialog(String str) {
        CheckUpdateDialog updateDialog = new CheckUpdateDialog(this, CheckUpdateDialog.UPDATE_NEW, CheckUpdateDialog.NORMAL_MODE);
        updateDialog.show();
        updateDialog.setContentText(str);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the last confirmed states. This undoes a switch left in its tapped position
        // after a 401 sent the user to the login screen and back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                act_rain_sw.setChecked(rainStatus == 1 ? true : false);
                act_temp_sw.setChecked(tempStatus == 1 ? true : false);
                act_windy_sw.setChecked(windyStatus == 1 ? true : false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must pass the same listener instance that onCreate registered, so that instance is
        // removed.
        DLLocalBroadcast.unRegisterReceiver(DLLocalBrocastType.BROADCAST_TYPE_LOGIN_SUCCESS, listener);
    }
}
