/*
 * Lets the user pick a day of the month from a grid and returns it to the caller. A "day" extra,
 * if present and non-empty, preselects that day in the adapter. The OK label returns the adapter's
 * current position as "month_day" with RESULT_OK only when it is above zero. Otherwise the screen
 * closes without setting a result.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.adapters.MonthSettingsAdapter;

public class MonthSettingsActivity extends AppCompatActivity{

    private RecyclerView act_month_rv;
    private MonthSettingsAdapter _adapter;
    private TextView act_ok_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_settings);
        act_month_rv = (RecyclerView) findViewById(R.id.act_month_rv);
        _adapter = new MonthSettingsAdapter(this);
        act_month_rv.setAdapter(_adapter);
        // Seven columns lay the days out in week-length rows.
        act_month_rv.setLayoutManager(new GridLayoutManager(this, 7));
        act_ok_tv = (TextView) findViewById(R.id.act_ok_tv);

        //判断进入的时候，是否有默认的日
        if(getIntent().hasExtra("day")){
            String day = getIntent().getStringExtra("day");
            if(day != null && !day.equals("")){
                // The adapter takes the day as a string. The full refresh redraws the selection.
                _adapter.setCurrentPos(day);
                _adapter.notifyDataSetChanged();
            }
        }

        act_ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position of zero or below means nothing was chosen, so the caller receives no
                // result.
                if(_adapter.getCurrentPos() > 0){
                    Intent intent = new Intent();
                    intent.putExtra("month_day",_adapter.getCurrentPos()+"");
                    setResult(RESULT_OK,intent);
                }
                finish();
            }
        });
    }

}
