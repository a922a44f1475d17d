/*
 * Lets the user pick one of seven day rows and returns the chosen row's text to the caller. Three
 * parallel id lists, holding backgrounds, weekday labels and number labels, are indexed by row
 * position 0 to 6. setSelected restyles every row from these lists and records the selected row's
 * text in _currentStr. A week extra that names a weekday preselects its row, and the OK button
 * returns _currentStr under month_day with RESULT_OK.
 */
package com.obvalin.digitallife.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.digitallife.R;

import java.util.ArrayList;

/**
 * 周设置界面
 */

public class WeekSettingsActivity extends AppCompatActivity implements View.OnClickListener{

    private RelativeLayout act_one_rl, act_two_rl, act_three_rl, act_four_rl, act_five_rl, act_six_rl, act_seven_rl;

    //当前选中项的文本
    private String _currentStr;

    //布局文件有ID的控件
    private ArrayList<Integer> _bgList;
    /**
     * Kept in the same order as _bgList, so index i in all three lists belongs to the same row.
     * setSelected loops over _bgList's size and reads the same index from these two lists.
     */
    private ArrayList<Integer> _weekList;
    private ArrayList<Integer> _numList;

    private TextView act_ok_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_settings);

        act_one_rl = (RelativeLayout) findViewById(R.id.act_one_rl);
        act_one_rl.setOnClickListener(this);
        act_two_rl = (RelativeLayout) findViewById(R.id.act_two_rl);
        act_two_rl.setOnClickListener(this);
        act_three_rl = (RelativeLayout) findViewById(R.id.act_three_rl);
        act_three_rl.setOnClickListener(this);
        act_four_rl = (RelativeLayout) findViewById(R.id.act_four_rl);
        act_four_rl.setOnClickListener(this);
        act_five_rl = (RelativeLayout) findViewById(R.id.act_five_rl);
        act_five_rl.setOnClickListener(this);
        act_six_rl = (RelativeLayout) findViewById(R.id.act_six_rl);
        act_six_rl.setOnClickListener(this);
        act_seven_rl = (RelativeLayout) findViewById(R.id.act_seven_rl);
        act_seven_rl.setOnClickListener(this);

        act_ok_tv = (TextView) findViewById(R.id.act_ok_tv);
        act_ok_tv.setOnClickListener(this);

        _bgList = new ArrayList<>();
        _bgList.add(R.id.act_one_bg_rl);
        _bgList.add(R.id.act_two_bg_rl);
        _bgList.add(R.id.act_three_bg_rl);
        _bgList.add(R.id.act_four_bg_rl);
        _bgList.add(R.id.act_five_bg_rl);
        _bgList.add(R.id.act_six_bg_rl);
        _bgList.add(R.id.act_seven_bg_rl);

        _weekList = new ArrayList<>();
        _weekList.add(R.id.act_week_one_tv);
        _weekList.add(R.id.act_week_two_tv);
        _weekList.add(R.id.act_week_three_tv);
        _weekList.add(R.id.act_week_four_tv);
        _weekList.add(R.id.act_week_five_tv);
        _weekList.add(R.id.act_week_six_tv);
        _weekList.add(R.id.act_week_seven_tv);

        _numList = new ArrayList<>();
        _numList.add(R.id.act_one_tv);
        _numList.add(R.id.act_two_tv);
        _numList.add(R.id.act_three_tv);
        _numList.add(R.id.act_four_tv);
        _numList.add(R.id.act_five_tv);
        _numList.add(R.id.act_six_tv);
        _numList.add(R.id.act_seven_tv);

        // Only the exact weekday names 星期一 to 星期日 select a row. Any other text leaves every row
        // unselected and _currentStr null.
        if (getIntent().hasExtra("week")) {
            String week = getIntent().getStringExtra("week");

            switch (week) {
                case "星期一":
                    setSelected(0);
                    break;
                case "星期二":
                    setSelected(1);
                    break;
                case "星期三":
                    setSelected(2);
                    break;
                case "星期四":
                    setSelected(3);
                    break;
                case "星期五":
                    setSelected(4);
                    break;
                case "星期六":
                    setSelected(5);
                    break;
                case "星期日":
                    setSelected(6);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_one_rl:
                setSelected(0);
                break;
            case R.id.act_two_rl:
                setSelected(1);
                break;
            case R.id.act_three_rl:
                setSelected(2);
                break;
            case R.id.act_four_rl:
                setSelected(3);
                break;
            case R.id.act_five_rl:
                setSelected(4);
                break;
            case R.id.act_six_rl:
                setSelected(5);
                break;
            case R.id.act_seven_rl:
                setSelected(6);
                break;
            case R.id.act_ok_tv:
                // With no row selected, the screen closes without setResult, so the caller
                // receives RESULT_CANCELED.
                if (_currentStr != null){
                    Intent i = new Intent();
                    i.putExtra("month_day", _currentStr);
                    setResult(Activity.RESULT_OK, i);
                }
                finish();
                break;
        }
    }

    /**
     * Restyles all seven rows on each call, so exactly one is highlighted afterwards. For example,
     * setSelected(2) gives the third row the pressed background and white text and greys the other
     * rows. It also stores the third weekday label's text followed by its number label's text.
     */
    private void setSelected(int pos) {
        for (int i = 0; i < _bgList.size(); i++) {
            RelativeLayout rl = (RelativeLayout) findViewById(_bgList.get(i));

            TextView weekTv = (TextView) findViewById(_weekList.get(i));
            TextView numTv = (TextView) findViewById(_numList.get(i));

            if (i == pos) {
                rl.setBackgroundResource(R.drawable.xiaozhushou_btn_riqi_press);
                weekTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                numTv.setTextColor(ContextCompat.getColor(this, R.color.white));

                _currentStr = weekTv.getText().toString() + numTv.getText().toString();

            } else {
                // Resource id 0 removes the background left by an earlier selection.
                rl.setBackgroundResource(0);
                weekTv.setTextColor(ContextCompat.getColor(this, R.color.gray_light_toolbar));
                numTv.setTextColor(ContextCompat.getColor(this, R.color.gray_help));
            }

        }

    }

}
