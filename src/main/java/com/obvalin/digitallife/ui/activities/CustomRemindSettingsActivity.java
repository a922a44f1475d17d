/*
 * Edits one reminder held in a MainSettingsBean passed in under "data_bean". onCreate fills the
 * title, message, period, date and time views from the bean, and the click handler, pickers and
 * result callbacks write each new choice back into that same bean. Five flags track whether the
 * title, message, period, period detail and time are filled, and initOkButtonEnabled runs after
 * each change to enable the OK view. The chosen period also sets _pos through setViewVisiable, and
 * _pos decides which picker or screen the date row opens. OK sends the whole bean to the server
 * and delete sends its id; on code 200 either one closes the screen and broadcasts a reminder-list
 * refresh.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.TimePicker;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.models.MainSettingsBean;
import com.obvalin.digitallife.utils.DateOrTimePickUtil;
import com.obvalin.digitallife.utils.DlCallback;

import java.util.ArrayList;

//自定义提醒设置
public class CustomRemindSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText act_title_et, act_message_et;
    private TextView act_date_tv, act_date_content_tv, act_time_content_tv, act_period_content_tv, act_ok_tv, act_delete_tv;
    private RelativeLayout act_period_open_rl, act_once_rl, act_day_rl, act_week_rl, act_month_rl, act_year_rl, act_date_rl, act_time_rl, act_period_rl;
    /**
     * Ids of the check-mark images for single, daily, weekly, monthly and yearly, in that order.
     * The index into this list is the same pos value that setViewVisiable takes and that the
     * date-row switch reads back from _pos.
     */
    private ArrayList<Integer> _list;
    /**
     * Current period index: 0 single, 1 daily, 2 weekly, 3 monthly, 4 yearly. It stays 0 until
     * setViewVisiable runs, so a bean with no matching alert type makes the date row act as a
     * single-date picker.
     */
    private int _pos;
    /**
     * Completeness flags read by initOkButtonEnabled. _isPeriosMsg means the period detail (date,
     * weekday or day of month) is set. Daily sets it at once because daily needs no detail.
     */
    private boolean _isTitle, _isMsg, _isPeriod, _isTime, _isPeriosMsg;
    /**
     * The reminder being edited. It is null if the intent carried no "data_bean", and then onClick
     * ignores every click except the period-row toggle.
     */
    private MainSettingsBean.DataBean _bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_remind_settings);

        act_period_rl = (RelativeLayout) findViewById(R.id.act_period_rl);
        act_period_rl.setOnClickListener(this);
        act_period_open_rl = (RelativeLayout) findViewById(R.id.act_period_open_rl);
        act_period_content_tv = (TextView) findViewById(R.id.act_period_content_tv);
        act_once_rl = (RelativeLayout) findViewById(R.id.act_once_rl);
        act_once_rl.setOnClickListener(this);
        act_day_rl = (RelativeLayout) findViewById(R.id.act_day_rl);
        act_day_rl.setOnClickListener(this);
        act_week_rl = (RelativeLayout) findViewById(R.id.act_week_rl);
        act_week_rl.setOnClickListener(this);
        act_month_rl = (RelativeLayout) findViewById(R.id.act_month_rl);
        act_month_rl.setOnClickListener(this);
        act_year_rl = (RelativeLayout) findViewById(R.id.act_year_rl);
        act_year_rl.setOnClickListener(this);
        _list = new ArrayList<>();
        _list.add(R.id.act_once_iv);
        _list.add(R.id.act_day_iv);
        _list.add(R.id.act_week_iv);
        _list.add(R.id.act_month_iv);
        _list.add(R.id.act_year_iv);
        act_date_rl = (RelativeLayout) findViewById(R.id.act_date_rl);
        act_date_rl.setOnClickListener(this);
        act_date_tv = (TextView) findViewById(R.id.act_date_tv);
        act_date_content_tv = (TextView) findViewById(R.id.act_date_content_tv);
        act_time_rl = (RelativeLayout) findViewById(R.id.act_time_rl);
        act_time_rl.setOnClickListener(this);
        act_time_content_tv = (TextView) findViewById(R.id.act_time_content_tv);
        act_title_et = (EditText) findViewById(R.id.act_title_et);
        act_message_et = (EditText) findViewById(R.id.act_message_et);
        act_ok_tv = (TextView) findViewById(R.id.act_ok_tv);
        act_ok_tv.setOnClickListener(this);
        act_delete_tv = (TextView) findViewById(R.id.act_delete_tv);
        act_delete_tv.setOnClickListener(this);

        // Only a bean from the intent restores state. Without one, every flag stays false and OK
        // stays disabled.
        _bean = getIntent().getParcelableExtra("data_bean");
        if (_bean != null) {
            // Each restored field sets its flag directly, so a complete existing reminder opens
            // with OK already enabled.
            if (!_bean.getTitle().equals("")) {
                act_title_et.setText(_bean.getTitle());
                // Moves the cursor to the end of the restored title.
                act_title_et.setSelection(act_title_et.getText().length());
                _isTitle = true;
            }

            if (!_bean.getContent().equals("")) {
                act_message_et.setText(_bean.getContent());
                _isMsg = true;
            }
            StringBuilder sb = new StringBuilder();
            // The delete view appears only for an id of 0 or more, so a bean with id -1 is edited
            // without a delete option.
            if (_bean.getId() > -1) {
                act_delete_tv.setVisibility(View.VISIBLE);
            } else {
                act_delete_tv.setVisibility(View.GONE);
            }
            // Alert type codes: Y yearly, M monthly, D daily, S single, W weekly. Each branch sets
            // the period label, the date-row caption and text, and the matching check mark. An
            // unknown code leaves _isPeriod false, so OK stays disabled.
            switch (_bean.getAlertType()) {
                case "Y":
                    act_period_content_tv.setText("每年");
                    _isPeriod = true;
                    act_date_tv.setText("每年提醒日期");
                    // Yearly and single values are month-day text split on '-'. For example,
                    // "3-15" gives sp[0] "3" and sp[1] "15", shown here as 每年3月15日.
                    if (!_bean.getAlertValue().equals("") && _bean.getAlertValue().contains("-")) {
                        sb.append("每年");
                        String[] sp = _bean.getAlertValue().split("-");
                        sb.append(sp[0]).append("月").append(sp[1]).append("日");
                        act_date_content_tv.setText(sb.toString());
                        _isPeriosMsg = true;
                    }
                    setViewVisiable(4);
                    break;
                case "M":
                    act_period_content_tv.setText("每月");
                    _isPeriod = true;
                    act_date_tv.setText("每月提醒日期");
                    if (!_bean.getAlertValue().equals("") && !_bean.getAlertValue().equals("")) {
                        sb.append("每月");
                        // The monthly value is the day number alone, so "15" shows as 每月15日.
                        sb.append(_bean.getAlertValue()).append("日");
                        act_date_content_tv.setText(sb.toString());
                        _isPeriosMsg = true;
                    }
                    setViewVisiable(3);
                    break;
                case "D":
                    act_period_content_tv.setText("每天");
                    _isPeriod = true;
                    // Daily has no date to pick, so its detail flag is set with no value, and the
                    // date row is hidden by setViewVisiable(1).
                    _isPeriosMsg = true;
                    setViewVisiable(1);
                    break;
                case "S":
                    act_period_content_tv.setText("单次");
                    _isPeriod = true;
                    act_date_tv.setText("单次提醒日期");
                    if (!_bean.getAlertValue().equals("") && _bean.getAlertValue().contains("-")) {
                        String[] sp = _bean.getAlertValue().split("-");
                        sb.append(sp[0]).append("月").append(sp[1]).append("日");
                        act_date_content_tv.setText(sb.toString());
                        _isPeriosMsg = true;
                    }
                    setViewVisiable(0);
                    break;
                case "W":
                    act_period_content_tv.setText("每周");
                    _isPeriod = true;
                    act_date_tv.setText("每周提醒日期");
                    // The weekly value is shown exactly as stored, with no reformatting.
                    if (!_bean.getAlertValue().equals("")) {
                        act_date_content_tv.setText(_bean.getAlertValue());
                        _isPeriosMsg = true;
                    }
                    setViewVisiable(2);
                    break;
            }
            // Time is stored as "hour:minute" text, the same form the time picker writes back.
            if (!_bean.getAlertTime().equals("")) {
                act_time_content_tv.setText(_bean.getAlertTime());
                _isTime = true;
            }
        }
        // The watchers are added after the restore above, so those setText calls do not fire them;
        // that is why the restore sets the flags itself.
        act_title_et.addTextChangedListener(titleWatcher);
        act_message_et.addTextChangedListener(msgWatcher);
        // Sets the first enabled state of OK from the flags that the restore set.
        initOkButtonEnabled();
    }

    /**
     * Keeps _isTitle in step with whether the title field is empty. Any character counts as filled
     * here, including a space.
     */
    TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals("")) {
                _isTitle = true;
            } else {
                _isTitle = false;
            }
            initOkButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Keeps _isMsg in step with whether the message field is empty, then rechecks OK.
     */
    TextWatcher msgWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals("")) {
                _isMsg = true;
            } else {
                _isMsg = false;
            }
            initOkButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        // With no bean there is nothing to write into, so only the period list can be opened or
        // closed.
        if (_bean == null && v.getId() != R.id.act_period_rl) {
            return;
        }
        switch (v.getId()) {
            case R.id.act_period_rl:
                // Shows or hides the five period rows below the period header.
                act_period_open_rl.setVisibility(act_period_open_rl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            // Each period row clears the stored value and the date text, because a value in one
            // period's format does not fit another. It also sets the detail flag false, except for
            // daily, so OK stays disabled until a new date is picked.
            case R.id.act_once_rl:
                setViewVisiable(0);
                act_period_content_tv.setText("单次");
                _isPeriod = true;
                _isPeriosMsg = false;
                act_date_tv.setText("单次提醒日期");
                act_date_content_tv.setText("");
                _bean.setAlertType("S");
                _bean.setAlertValue("");
                initOkButtonEnabled();
                break;
            case R.id.act_day_rl:
                setViewVisiable(1);
                act_period_content_tv.setText("每天");
                _isPeriod = true;
                _isPeriosMsg = true;
                act_date_content_tv.setText("");
                _bean.setAlertType("D");
                _bean.setAlertValue("");
                initOkButtonEnabled();
                break;
            case R.id.act_week_rl:
                setViewVisiable(2);
                act_period_content_tv.setText("每周");
                _isPeriod = true;
                _isPeriosMsg = false;
                act_date_tv.setText("每周提醒日期");
                act_date_content_tv.setText("");
                _bean.setAlertType("W");
                _bean.setAlertValue("");
                initOkButtonEnabled();
                break;
            case R.id.act_month_rl:
                setViewVisiable(3);
                act_period_content_tv.setText("每月");
                _isPeriod = true;
                _isPeriosMsg = false;
                act_date_tv.setText("每月提醒日期");
                act_date_content_tv.setText("");
                _bean.setAlertValue("");
                _bean.setAlertType("M");
                initOkButtonEnabled();
                break;
            case R.id.act_year_rl:
                setViewVisiable(4);
                act_period_content_tv.setText("每年");
                _isPeriod = true;
                _isPeriosMsg = false;
                act_date_tv.setText("每年提醒日期");
                act_date_content_tv.setText("");
                _bean.setAlertType("Y");
                _bean.setAlertValue("");
                initOkButtonEnabled();
                break;
            case R.id.act_date_rl:
                // Picks the editor from _pos. There is no case for 1 (daily) because its date row
                // is hidden.
                switch (_pos) {
                    case 3:
                        // The current day goes out as "day" only when it parses to a number above
                        // 0. The chosen day comes back in onActivityResult under request code 100.
                        Intent intent = new Intent(CustomRemindSettingsActivity.this, MonthSettingsActivity.class);
                        if (!_bean.getAlertValue().equals("")) {
                            int d = Integer.parseInt(_bean.getAlertValue());
                            if (d > 0) {
                                intent.putExtra("day", _bean.getAlertValue());
                            }
                        }
                        startActivityForResult(intent, 100);
                        break;
                    case 2:
                        Intent weekIntent = new Intent(CustomRemindSettingsActivity.this, WeekSettingsActivity.class);
                        // The current weekly value is passed as "week", and the choice comes back
                        // under request code 200.
                        weekIntent.putExtra("week", _bean.getAlertValue());
                        startActivityForResult(weekIntent, 200);
                        break;
                    case 0:
                        // Single and yearly both preselect the picker from a stored "month-day"
                        // value and store the pick back in that format. They differ only in the 每年
                        // prefix on the shown text.
                        DatePicker dPicker = DateOrTimePickUtil.getDatePicker(this);
                        if (_bean.getAlertValue().contains("-")) {
                            String[] sp = _bean.getAlertValue().split("-");
                            dPicker.setSelectedItem(Integer.parseInt(sp[0]), Integer.parseInt(sp[1]));
                        }
                        dPicker.show();
                        dPicker.setOnDatePickListener(new DatePicker.OnMonthDayPickListener() {
                            @Override
                            public void onDatePicked(String month, String day) {
                                act_date_content_tv.setText(month + "月" + day + "日");
                                _bean.setAlertValue(month + "-" + day);
                                _isPeriosMsg = true;
                                initOkButtonEnabled();
                            }
                        });
                        break;
                    case 4:
                        DatePicker dPicker2 = DateOrTimePickUtil.getDatePicker(this);
                        if (_bean.getAlertValue().contains("-")) {
                            String[] sp = _bean.getAlertValue().split("-");
                            dPicker2.setSelectedItem(Integer.parseInt(sp[0]), Integer.parseInt(sp[1]));
                        }
                        dPicker2.show();
                        dPicker2.setOnDatePickListener(new DatePicker.OnMonthDayPickListener() {
                            @Override
                            public void onDatePicked(String month, String day) {
                                act_date_content_tv.setText("每年" + month + "月" + day + "日");
                                _bean.setAlertValue(month + "-" + day);
                                _isPeriosMsg = true;
                                initOkButtonEnabled();
                            }
                        });
                        break;
                }
                break;
            case R.id.act_time_rl:
                TimePicker mPicker = DateOrTimePickUtil.getTimePicker(this);
                // Reopening the time picker preselects it by splitting the stored "hour:minute"
                // text on ':'.
                if (_bean.getAlertTime().contains(":")) {
                    String[] sp = _bean.getAlertTime().split(":");
                    mPicker.setSelectedItem(Integer.parseInt(sp[0]), Integer.parseInt(sp[1]));
                }
                mPicker.show();
                mPicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        act_time_content_tv.setText(hour + ":" + minute);
                        // The bean keeps exactly the displayed "hour:minute" text, for example
                        // "8:30" stays "8:30".
                        _bean.setAlertTime(act_time_content_tv.getText().toString());
                        _isTime = true;
                        initOkButtonEnabled();
                    }
                });
                break;
            case R.id.act_ok_tv:
                // The edited texts are copied into the bean only at this point, because the
                // watchers track only whether each field is empty.
                _bean.setTitle(act_title_et.getText().toString());
                _bean.setContent(act_message_et.getText().toString());
                DlHttpProcessor.setMainSettings(_bean, new DlCallback<Integer>() {
                    @Override
                    public void process(final Integer code) {
                        // The result is handled inside runOnUiThread because it finishes the
                        // activity and shows toasts, which belong on the main thread whatever
                        // thread delivers the callback.
                        CustomRemindSettingsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only 200 and 401 count as answers. 401 opens login without
                                // closing this screen, and 200 closes it and broadcasts so the
                                // reminder list reloads. Any other code, or null, shows a failure
                                // toast and keeps the edits.
                                if (code != null && (code == 401 || code == 200)) {
                                    if (code == 401) {
                                        LoginActivity.gotoLoginActivity(CustomRemindSettingsActivity.this);
                                    } else {
                                        finish();
                                        DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_REMIND_SETTING_LIST);
                                    }
                                } else {
                                    DLApplication.getInstance().shortToast("网络异常，设置失败");
                                }
                            }
                        });
                    }
                });
                break;
            case R.id.act_delete_tv:
                // Deletes by the bean's id and handles the result the same way as saving, with a
                // shorter failure message.
                DlHttpProcessor.deleteMainSettingsList(_bean.getId(), new DlCallback<Integer>() {
                    @Override
                    public void process(final Integer code) {
                        CustomRemindSettingsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code != null && (code == 401 || code == 200)) {
                                    if (code == 401) {
                                        LoginActivity.gotoLoginActivity(CustomRemindSettingsActivity.this);
                                    } else {
                                        finish();
                                        DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_REMIND_SETTING_LIST);
                                    }
                                } else {
                                    DLApplication.getInstance().shortToast("设置失败");
                                }
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Records pos in _pos and shows only the check mark at that index of _list. The date row is
     * shown for any pos except 1 (daily). A pos outside 0 to 4 hides every mark and leaves the
     * date row's visibility unchanged.
     */
    private void setViewVisiable(int pos) {
        _pos = pos;
        for (int i = 0; i < _list.size(); i++) {
            ImageView iv = (ImageView) findViewById(_list.get(i));
            if (i == pos) {
                iv.setVisibility(View.VISIBLE);
                if (i != 1) {
                    act_date_rl.setVisibility(View.VISIBLE);
                } else {
                    act_date_rl.setVisibility(View.GONE);
                }
            } else {
                iv.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A cancelled monthly or weekly screen changes nothing. A result with RESULT_OK replaces the
     * stored value and marks the period detail as set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    String day = data.getStringExtra("month_day");
                    // The monthly day is shown with a prefix and suffix, so "15" reads 每月15日, and
                    // it is stored as the bare day.
                    act_date_content_tv.setText("每月" + day + "日");
                    _bean.setAlertValue(day);
                    _isPeriosMsg = true;
                    initOkButtonEnabled();
                    break;
                case 200:
                    String day2 = data.getStringExtra("month_day");
                    // The weekly result is read from the same "month_day" extra and is shown and
                    // stored as returned.
                    act_date_content_tv.setText(day2);
                    _bean.setAlertValue(day2);
                    _isPeriosMsg = true;
                    initOkButtonEnabled();
                    break;
            }
        }
    }

    /**
     * Enables OK only when all five flags are true; every path that changes a flag calls this
     * method afterwards.
     */
    private void initOkButtonEnabled() {
        if (_isTitle && _isMsg && _isPeriod && _isPeriosMsg && _isTime) {
            act_ok_tv.setEnabled(true);
        } else {
            act_ok_tv.setEnabled(false);
        }
    }
}
