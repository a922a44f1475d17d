/*
 * Shows a detail screen built from the launching Intent: a list of items in a RecyclerView inside
 * a ScrollView, plus flow and charge text. onCreate sets the layout, then initfindView finds the
 * views and attaches the adapter. It also copies the filtered "list" extra into the adapter and
 * fills the two text views from the "flow" and "charge" extras.
 */
package com.obvalin.digitallife.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.adapters.ServiceDetailAdapter;
import com.obvalin.digitallife.ui.controls.WithScrollRecyclerView;
import com.obvalin.digitallife.ui.models.FlowBean;

import java.util.ArrayList;

public class ServiceDetailActivity extends AppCompatActivity {

    private Handler _handler;
    private ScrollView     _scrollView;
    private ServiceDetailAdapter _adapter;
    private TextView act_money_size_tv;
    private TextView act_flow_size_tv;
    private WithScrollRecyclerView act_flow_detail_rv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        initfindView();
        loadData();
    }

    private void loadData() {

    }

    private void initfindView() {
        act_flow_detail_rv = (WithScrollRecyclerView) findViewById(R.id.act_flow_detail_rv);
        act_flow_detail_rv.setLayoutManager();
        _adapter = new ServiceDetailAdapter(this);
        act_flow_detail_rv.setAdapter(_adapter);

        _scrollView = (ScrollView) findViewById(R.id.act_sv);
        _handler = new Handler();
        // Scrolls the ScrollView back to its top 300 ms later, after the adapter data set further
        // down in this same call has been applied.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _scrollView.scrollTo(0, 0);
            }
        }, 300);

        act_money_size_tv = (TextView) findViewById(R.id.act_money_size_tv);
        act_flow_size_tv = (TextView) findViewById(R.id.act_flow_size_tv);

        // Without a "list" extra, setData is never called and the adapter keeps whatever it
        // started with.
        if (getIntent().hasExtra("list")) {
            // Items are kept in their original order. Each bean's key must be non-null, since
            // equals is called on it. Example: keys "1001", "2001" and "3005" give an adapter list
            // of "1001" and "3005".
            ArrayList<FlowBean.DataBean.ItemListBean.ItemsBean> list = getIntent().getParcelableArrayListExtra("list");
            ArrayList<FlowBean.DataBean.ItemListBean.ItemsBean> flowList = new ArrayList<>();
            // leave out the items with these keys
            for (FlowBean.DataBean.ItemListBean.ItemsBean bean : list) {
                if (!bean.getKey().equals("1020") && !bean.getKey().equals("1021") && !bean.getKey().equals("1022")
                        && !bean.getKey().equals("1023") && !bean.getKey().equals("2001") && !bean.getKey().equals("2002")
                        && !bean.getKey().equals("15002")) {
                    flowList.add(bean);
                }
            }
            _adapter.setData(flowList);
        }
        String flow = getIntent().getStringExtra("flow");
        // Only a non-empty extra replaces the text set in the layout; the charge extra below is
        // handled the same way.
        if (flow != null && !flow.isEmpty()) {
            act_flow_size_tv.setText(flow);
        }
        String charge = getIntent().getStringExtra("charge");
        if (charge != null && !charge.isEmpty()) {
            act_money_size_tv.setText(charge);
        }
    }
}
