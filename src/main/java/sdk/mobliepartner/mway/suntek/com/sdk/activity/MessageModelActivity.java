/*
 * Hosts two template tabs, message templates and group templates, as fragments added to one
 * container and switched by showing one and hiding the other. The launching intent's "num" extra
 * picks the first tab: 1 opens the group tab and any other value opens the message tab. After
 * that, the tab headers switch tabs. A refresh icon in the title bar posts REFRESH_GROUP_TEMP with
 * true on RxBus, and the event_group_temp_fragment_visiable event shows or hides it.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.base.BaseTitleBarActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.fragment.GroupModelFragment;
import sdk.mobliepartner.mway.suntek.com.sdk.fragment.MessageModelFragment;
import sdk.mobliepartner.mway.suntek.com.sdk.rxbus.RxBus;

public class MessageModelActivity extends BaseTitleBarActivity implements View.OnClickListener {


    private ImageView mRightImageView;
    private GroupModelFragment groupModelFragment;
    private MessageModelFragment messageModelFragment;
    TextView messageModelText;
    ImageView messageModelLine;
    TextView groupModelText;
    ImageView groupModelLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // The tab switch below uses the views and fragments created in initView, so initView must
        // have run first.
        super.initData();
        setTitleText(R.string.model);
        Intent intent = getIntent();
        // The -1 default means a launch without "num", such as from MessageActivity's download
        // link, opens the message tab.
        int num = intent.getIntExtra("num", -1);
        if (num == 1) {
            changeToGroupModel();
        } else {
            changeToMessageModel();
        }
    }

    @Override
    protected void initView() {
        messageModelText = (TextView) findViewById(R.id.message_model_text);
        messageModelLine = (ImageView) findViewById(R.id.message_model_line);
        groupModelText = (TextView) findViewById(R.id.group_model_text);
        groupModelLine = (ImageView) findViewById(R.id.group_model_line);
        findViewById(R.id.message_model_layout).setOnClickListener(this);
        findViewById(R.id.group_model_layout).setOnClickListener(this);

        mRightImageView = getRightImageView();
        mRightImageView.setImageResource(R.drawable.icon_refresh);//刷新群发列表
        mRightImageView.setVisibility(View.VISIBLE);
        mRightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通知刷新
                RxBus.getInstance().post("REFRESH_GROUP_TEMP", true);
            }
        });

        groupModelFragment = new GroupModelFragment();
        messageModelFragment = new MessageModelFragment();

        // 利用 BaseActivity 添加 Fragment
        addFragment(R.id.container, messageModelFragment);
        addFragment(R.id.container, groupModelFragment);

        // A true value shows the refresh icon and false hides it.
        mRxManager.on("event_group_temp_fragment_visiable", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean showRefreshIcon) throws Exception {
                mRightImageView.setVisibility(showRefreshIcon ? View.VISIBLE : View.GONE);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.message_model_activity_layout;
    }

    /**
     * The indicator line and the selected state mark the active tab header; the fragment of the
     * other tab is hidden.
     */
    private void changeToMessageModel() {
        messageModelLine.setVisibility(View.VISIBLE);
        groupModelLine.setVisibility(View.GONE);
        messageModelText.setSelected(true);
        groupModelText.setSelected(false);
        showFragment(messageModelFragment);
        hideFragment(groupModelFragment);
    }

    private void changeToGroupModel() {
        groupModelLine.setVisibility(View.VISIBLE);
        messageModelLine.setVisibility(View.GONE);
        groupModelText.setSelected(true);
        messageModelText.setSelected(false);
        hideFragment(messageModelFragment);
        showFragment(groupModelFragment);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.message_model_layout) {
            changeToMessageModel();
        } else if (id == R.id.group_model_layout) {
            changeToGroupModel();
        }
    }
}
