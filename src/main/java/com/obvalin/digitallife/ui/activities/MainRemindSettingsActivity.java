/*
 * Edits one reminder setting passed in as the "data_bean" parcelable extra, then saves it to or
 * deletes it from the server. Type 40 shows the birthday rows: a name, a birthday month-day and a
 * yearly reminder month-day. Types 20, 30 and 50 show a monthly day row, whose day is picked in
 * MonthSettingsActivity and returned under request code 100. Each picker or result writes into the
 * shared bean and sets a flag, and initOkButtonEnabled turns those flags into the save button's
 * enabled state. On HTTP 200 the server callbacks close the screen and broadcast a list refresh,
 * on 401 they open login, and otherwise they show a toast.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

import java.net.HttpURLConnection;

public class MainRemindSettingsActivity extends AppCompatActivity implements View.OnClickListener {
    //内容
    private TextView act_title_tv;
    //设置日期
    private RelativeLayout act_date_rl;
    //日期出现的选项
    private TextView act_date_content_tv;
    //设置时间
    private RelativeLayout act_time_rl;
    //时间出现的选项
    private TextView act_time_content_tv;
    //生日的布局
    private RelativeLayout act_birthday_rl;
    //生日日期
    private RelativeLayout act_bir_rl;
    private TextView act_bir_content_tv;
    //生日提醒时间
    private RelativeLayout act_warn_bir_rl;
    private TextView act_warn_bir_content_tv;
    //保存和删除
    private TextView act_ok_tv,act_delete_tv;
    //输入名字
    private EditText act_who_et;
    /**
     * The bean every picker writes into and that save and delete send. When the intent carries no
     * bean, it stays null and onClick ignores all clicks.
     */
    private MainSettingsBean.DataBean _settingsModel;
    /**
     * Completion flags: monthly day, yearly reminder date, name, birthday and time. They are set
     * on load or on pick and read only by initOkButtonEnabled.
     */
    private boolean _isDay1 = false,_iswarnBirDate2 = false,_isWho2 = false,_isBir2 = false,_isTime12 = false;
    /**
     * Birthday as "month-day". It is joined with the name into the bean's content only at save
     * time, and stays empty until it is loaded or picked.
     */
    private String birDate = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_remind_settings);
        act_title_tv = (TextView) findViewById(R.id.act_title_tv);
        //日期设置相关
        act_date_rl = (RelativeLayout) findViewById(R.id.act_date_rl);
        act_date_rl.setOnClickListener(this);
        act_date_content_tv = (TextView) findViewById(R.id.act_date_content_tv);
        //时间
        act_time_rl = (RelativeLayout) findViewById(R.id.act_time_rl);
        act_time_rl.setOnClickListener(this);
        act_time_content_tv = (TextView) findViewById(R.id.act_time_content_tv);
        act_birthday_rl = (RelativeLayout) findViewById(R.id.act_birthday_rl);
        act_bir_rl = (RelativeLayout) findViewById(R.id.act_bir_rl);
        act_bir_rl.setOnClickListener(this);
        act_bir_content_tv = (TextView) findViewById(R.id.act_bir_content_tv);
        //生日提醒
        act_warn_bir_rl = (RelativeLayout) findViewById(R.id.act_warn_bir_rl);
        act_warn_bir_rl.setOnClickListener(this);
        act_warn_bir_content_tv = (TextView) findViewById(R.id.act_warn_bir_content_tv);
        //保存和删除
        act_ok_tv = (TextView) findViewById(R.id.act_ok_tv);
        act_ok_tv.setOnClickListener(this);
        act_who_et = (EditText) findViewById(R.id.act_who_et);
        act_delete_tv = (TextView) findViewById(R.id.act_delete_tv);
        act_delete_tv.setOnClickListener(this);
        _settingsModel = getIntent().getParcelableExtra("data_bean");
        if(_settingsModel != null){
            //已有的设置显示删除，新建的隐藏删除
            if(_settingsModel.getId() > -1){
                act_delete_tv.setVisibility(View.VISIBLE);
            }else{
                act_delete_tv.setVisibility(View.GONE);
            }
            act_title_tv.setText(_settingsModel.getTitle() == null ? "" : _settingsModel.getTitle());
            StringBuilder sb = new StringBuilder();
            switch(_settingsModel.getType()){
                // A birthday with no alert value yet gets the yearly alert type "Y".
                case 40://生日
                    if(_settingsModel.getAlertValue().equals("")) {
                        _settingsModel.setAlertType("Y");//默认是每年
                    }
                    act_birthday_rl.setVisibility(View.VISIBLE);
                    //生日的内容特殊处理
                    if(!_settingsModel.equals("") && !_settingsModel.getContent().equals("") && _settingsModel.getContent().contains("$")){
                        String[] arr = _settingsModel.getContent().split("[$]");
                        if(arr.length == 2){
                            _isWho2 = true;
                             act_who_et.setText(arr[0]);
                            _isBir2 = true;
                            act_who_et.setSelection(act_who_et.getText().length());
                            if(arr[1].contains("-")){
                                String[] tempArr = arr[1].split("-");
                                act_bir_content_tv.setText(tempArr[0] + "\u6708" + tempArr[1] + "\u65e5");
                                birDate = arr[1];
                            }
                        }
                    }
                    //提醒时间
                    if(_settingsModel.getAlertValue() != null && _settingsModel.getAlertValue().contains("-")){
                        //每年某月某日提醒
                        sb.append("\u6bcf\u5e74");//每年
                        String[] arr = _settingsModel.getAlertValue().split("-");
                        sb.append(arr[0]).append("\u6708").append(arr[1]).append("\u65e5");//月日
                        act_warn_bir_content_tv.setText(sb.toString());
                        _iswarnBirDate2 = true;
                    }
                    break;
                // Monthly types default to alert type "M" when no value is set. Their alert value
                // is a bare day number, so "8" is shown as every month on day 8.
                case 30:
                case 20:
                case 50:
                    if(_settingsModel.getAlertValue().equals("")) {
                        _settingsModel.setAlertType("M");//默认是每月
                    }
                    act_date_rl.setVisibility(View.VISIBLE);
                    if(_settingsModel.getAlertValue() != null && !_settingsModel.getAlertValue().equals("")){
                        //每月的某日提醒
                        sb.append("\u6bcf\u6708");//每月
                        sb.append(_settingsModel.getAlertValue()).append("\u65e5");//日
                        act_date_content_tv.setText(sb.toString());
                        _isDay1 = true;
                    }
                    break;
            }
            //时间字符串拼接
            if(!_settingsModel.getAlertTime().equals("")) {
                act_time_content_tv.setText(_settingsModel.getAlertTime());
                _isTime12 = true;
            }
            // Recomputes the button state from the loaded values, so a complete existing setting
            // can be saved without edits.
            initOkButtonEnabled();
        }
        // The watcher is attached after the stored name has been filled in, which is why the name
        // flag is set by hand while loading.
        act_who_et.addTextChangedListener(watcher);//文字监听
    }

    @Override
    public void onClick(View v) {
        if(_settingsModel == null){
            return;
        }
        switch (v.getId()){
            case R.id.act_date_rl://选择当前的日期的时候
                Intent monthIntent = new Intent(this,MonthSettingsActivity.class);
                // For monthly types the alert value holds a day number. It is passed on as the
                // "day" extra only when it is above zero, so the day grid can preselect it.
                if(!_settingsModel.getAlertValue().equals("")) {
                    int day = Integer.parseInt(_settingsModel.getAlertValue());
                    if (day > 0) {
                        monthIntent.putExtra("day", _settingsModel.getAlertValue());
                    }
                }
                // Request code 100 is the one handled in onActivityResult.
                startActivityForResult(monthIntent,100);
                break;
            case R.id.act_time_rl:
                TimePicker picker = DateOrTimePickUtil.getTimePicker(MainRemindSettingsActivity.this);
                //显示当前的提醒时间
                if(_settingsModel.getAlertTime().contains(":")){
                    String[] arr = _settingsModel.getAlertTime().split(":");
                    picker.setSelectedItem(Integer.parseInt(arr[0]),Integer.parseInt(arr[1]));
                }
                picker.show();
                // A picked time is written both to the label and to the bean as "hour:minute", and
                // it marks the time as set.
                picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour,String minute) {
                        act_time_content_tv.setText(hour + ":" + minute);
                        _settingsModel.setAlertTime(act_time_content_tv.getText().toString());
                        _isTime12 = true;
                        initOkButtonEnabled();
                    }
                });
                break;
            case R.id.act_ok_tv://保存到服务器端,也应当返回上一个页面
                _settingsModel.setTitle(act_title_tv.getText().toString());
                // Birthday content is rebuilt as name + "$" + birDate, so "Tom" and "3-15" become
                // "Tom$3-15", the same format onCreate parses.
                if(_settingsModel.getType() == 40){
                    _settingsModel.setContent(act_who_et.getText().toString() + "$" + birDate);
                }
                // The callback receives the HTTP status code. It switches to the UI thread before
                // touching views or finishing.
                DlHttpProcessor.setMainSettings(_settingsModel, new DlCallback<Integer>() {
                    @Override
                    public void process(final Integer integer) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null status or any code other than 401 and 200 ends in the
                                // failure toast.
                                if(integer != null && (integer == HttpURLConnection.HTTP_UNAUTHORIZED || integer == HttpURLConnection.HTTP_OK)){
                                    if(integer == HttpURLConnection.HTTP_UNAUTHORIZED){//未登录，跳转登录
                                        LoginActivity.gotoLoginActivity(MainRemindSettingsActivity.this);
                                    }else{//修改设置成功
                                        finish();
                                        DLLocalBroadcast.sendBrocast(null,DLLocalBrocastType.BROADCAST_TYPE_REMIND_SETTING_LIST);
                                    }
                                }else{
                                    DLApplication.getInstance().shortToast("网络异常，设置失败");
                                }
                            }
                        });

                    }
                });
                break;
            case R.id.act_delete_tv:
                // Deletes by the bean's id and handles the status code the same way as save.
                DlHttpProcessor.deleteMainSettingsList(_settingsModel.getId(), new DlCallback<Integer>() {
                    @Override
                    public void process(final Integer integer) {
                        MainRemindSettingsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(integer != null && (integer == HttpURLConnection.HTTP_UNAUTHORIZED || integer == HttpURLConnection.HTTP_OK)){
                                    if(integer == HttpURLConnection.HTTP_UNAUTHORIZED){//未登录，跳转登录
                                        LoginActivity.gotoLoginActivity(MainRemindSettingsActivity.this);
                                    }else{//删除成功
                                        finish();
                                        DLLocalBroadcast.sendBrocast(null,DLLocalBrocastType.BROADCAST_TYPE_REMIND_SETTING_LIST);
                                    }
                                }else{
                                    DLApplication.getInstance().shortToast("设置失败");
                                }
                            }
                        });

                    }
                });
                break;
            case R.id.act_bir_rl:
                DatePicker datePicker = DateOrTimePickUtil.getDatePicker(this);
                //显示当前的生日月日
                 if(_settingsModel.getContent().contains("$")){
                     String[] arr = _settingsModel.getContent().split("[$]");
                     if(arr.length == 2){
                         if(arr[1].contains("-")){
                             String[] arr2 = arr[1].split("-");
                             datePicker.setSelectedItem(Integer.parseInt(arr2[0]), Integer.parseInt(arr2[1]));
                         }
                     }
                 }
                datePicker.show();
                datePicker.setOnDatePickListener(new DatePicker.OnMonthDayPickListener() {
                    @Override
                    public void onDatePicked(final String month, final String day) {
                        act_bir_content_tv.setText(month + "\u6708" + day + "\u65e5");
                        // The birthday is kept as "month-day" text, ready to be joined into the
                        // content at save.
                        birDate = month + "-" + day;
                        _isBir2 = true;
                        initOkButtonEnabled();
                    }
                });
                break;
            case R.id.act_warn_bir_rl:
                DatePicker warnDatePicker = DateOrTimePickUtil.getDatePicker(this);
                //显示当前的提醒月日
                if(_settingsModel.getAlertValue().contains("-")){
                    String[] arr = _settingsModel.getAlertValue().split("-");
                    warnDatePicker.setSelectedItem(Integer.parseInt(arr[0]),Integer.parseInt(arr[1]));
                }
                warnDatePicker.show();
                warnDatePicker.setOnDatePickListener(new DatePicker.OnMonthDayPickListener() {
                    @Override
                    public void onDatePicked(final String month, final String day) {
                        act_warn_bir_content_tv.setText("\u6bcf\u5e74" + month + "\u6708" + day + "\u65e5");
                        // Unlike the birthday, the yearly reminder date goes straight into the
                        // bean's alert value.
                        _settingsModel.setAlertValue(month + "-" + day);
                        _iswarnBirDate2 = true;
                        initOkButtonEnabled();
                    }
                });
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MonthSettingsActivity returns RESULT_OK only when a day was chosen, so backing out of it
        // leaves the current day unchanged.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 100://获得选择的日
                    // The chosen day comes back as a numeric string under "month_day".
                    String day = data.getStringExtra("month_day");
                    act_date_content_tv.setText("\u6bcf\u6708" + day + "\u65e5");
                    _settingsModel.setAlertValue(day);
                    _isDay1 = true;
                    initOkButtonEnabled();
                    break;
            }
        }
    }
    //根据已填写的项设置确定按钮是否可点击
    private void initOkButtonEnabled(){
        // A monthly setting needs a day and a time. A birthday needs a name, a birthday, a yearly
        // date and a time. Flags belonging to the other type are never set, so for type 40 only
        // the second clause can pass.
        if((_isDay1 && _isTime12) || (_isBir2 && _iswarnBirDate2 && _isWho2 && _isTime12)){
            act_ok_tv.setEnabled(true);
        }else{
            act_ok_tv.setEnabled(false);
        }
    }
    //设置文字监听文字改变的时候
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(!s.toString().equals("")){
                _isWho2 = true;
            }else{
                _isWho2 = false;
            }
            initOkButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
