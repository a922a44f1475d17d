/*
 * Shows the assistant's stored messages from DlMessageDb in a list, scrolled to the newest. Before
 * the list is shown, some messages are flagged to display a time header. The toolbar's right icon
 * hides the tip view, records that in its stored setting, and opens RemindMeActivity.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.db.DlMessageDb;
import com.obvalin.digitallife.ui.adapters.IntelligentAssistantAdapter;
import com.obvalin.digitallife.ui.controls.DlToolbar;
import com.obvalin.digitallife.ui.controls.IntelligentAssistantTipView;
import com.obvalin.digitallife.ui.models.MessageBean;

import java.util.ArrayList;

public class IntelligentAssistantActivity extends AppCompatActivity {

    private DlToolbar act_toolbar;
    private RecyclerView act_rv;
    private IntelligentAssistantTipView act_tip;
    private IntelligentAssistantAdapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_assistant);
        act_toolbar = (DlToolbar) findViewById(R.id.act_toolbar);
        initFindView();
        loadData();
    }

    private void initFindView() {
        act_toolbar = (DlToolbar) findViewById(R.id.act_toolbar);
        act_toolbar.setToolbarRightIv(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // act_tip is assigned at the end of initFindView, so it is set before any click
                // can arrive.
                act_tip.setVisibility(View.GONE);
                act_tip.setVisibilityInSP(View.GONE);
                Intent i = new Intent(IntelligentAssistantActivity.this, RemindMeActivity.class);
                startActivity(i);
            }
        }, R.drawable.xiaozhushou_ic_shezhi_nor);
        act_rv = (RecyclerView) findViewById(R.id.act_rv);
        act_rv.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<MessageBean.DataBean.MsgListBean> list = DlMessageDb.getMessageList();
        if (list.size() > 0) {
            // 与上一条显示时间的消息相隔超过5分钟时显示时间
            list.get(0).setIsTime(true);
            MessageBean.DataBean.MsgListBean bean = list.get(0);
            for (int i = 0; i < list.size(); i++) {
                // Each message is compared with the last message flagged with a time, not with the
                // one just before it. Messages at 0, 3, 7, 9 and 13 minutes get headers at 0, 7
                // and 13, because 7 - 0 and 13 - 7 are both over the 300000 limit.
                if (list.get(i).getDatetime() - bean.getDatetime() > 5 * 60 * 1000) {
                    list.get(i).setIsTime(true);
                    bean = list.get(i);
                }
            }
        }
        _adapter = new IntelligentAssistantAdapter(this, list);
        act_rv.setAdapter(_adapter);
        // Scrolling to the last position shows the newest message first, and the check skips
        // scrolling when the list is empty.
        if (_adapter.getItemCount() > 0) {
            act_rv.scrollToPosition(_adapter.getItemCount() - 1);
        }
        act_tip = (IntelligentAssistantTipView) findViewById(R.id.act_tip);
    }

    private void loadData() {

    }
}
