/*
 * Builds the home screen from three parts: a pager of app shortcuts, the assistant tip text and a
 * scrolling list of subjects. onCreateView first fills both adapters from the cached home data. It
 * then asks the server for newer data, sending the stored version, and posts each reply through
 * _handler to the thread that created the view. onResume redraws the tip text from the local
 * message store and, when a user is logged in, fetches messages and redraws it again. Touches on
 * the shortcut pager are reported to the main pager by local broadcast, and a tap on the assistant
 * row opens the login or the assistant screen.
 */
package com.obvalin.digitallife.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.db.DlInfoDataDb;
import com.obvalin.digitallife.db.DlMessageDb;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.activities.IntelligentAssistantActivity;
import com.obvalin.digitallife.ui.activities.LoginActivity;
import com.obvalin.digitallife.ui.adapters.HomePageAdapter;
import com.obvalin.digitallife.ui.adapters.HomePageSubjectAdapter;
import com.obvalin.digitallife.ui.controls.WithScrollRecyclerView;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.ui.models.MessageBean;
import com.obvalin.digitallife.ui.models.PageHomeBean;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.DlDoubleCallback;
import com.obvalin.digitallife.utils.HomePageVersionSp;

import java.util.ArrayList;

/**
 * 首页：应用入口（每页8个）、小助手提醒和专题列表。先显示缓存（DlInfoDataDb 类型1），
 * 再按本地版本号向服务器取新数据。
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {

    private ViewPager frag_home_vp;
    private TextView frag_home_tip_tv;
    private WithScrollRecyclerView frag_home_subject_rv;
    private HomePageAdapter _appAdapter;
    private HomePageSubjectAdapter _subjectAdapter;
    /**
     * Created in initFindView, which runs from onCreateView on the UI thread, so runnables posted
     * from the network callbacks run where the views may be touched.
     */
    private Handler _handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        // Must run before showData, which uses the two adapters, and before loadData, whose
        // callback uses _handler.
        initFindView(view);
        // The cached data appears at once; when nothing is cached this is null and showData
        // returns without change.
        showData(DlInfoDataDb.getData(DlInfoDataDb.TYPE_HOMEPAGE));
        loadData();
        return view;
    }

    private void initFindView(View view) {
        _handler = new Handler();
        frag_home_vp = (ViewPager) view.findViewById(R.id.frag_home_vp);
        _appAdapter = new HomePageAdapter(getContext());
        frag_home_vp.setAdapter(_appAdapter);
        // While a finger is on the shortcut pager, the main pager must not take the swipe
        // (local broadcast 16 switches its interception off, and on again at the end).
        frag_home_vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sendIntercept(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        sendIntercept(false);
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager still does its own
                // paging.
                return false;
            }
        });

        frag_home_subject_rv = (WithScrollRecyclerView) view.findViewById(R.id.frag_home_subject_rv);
        frag_home_subject_rv.setLayoutManager();
        _subjectAdapter = new HomePageSubjectAdapter(getContext());
        frag_home_subject_rv.setAdapter(_subjectAdapter);

        frag_home_tip_tv = (TextView) view.findViewById(R.id.frag_home_tip_tv);
        view.findViewById(R.id.frag_home_assistant_rl).setOnClickListener(this);
    }

    private void sendIntercept(boolean intercept) {
        Intent intent = new Intent();
        intent.putExtra("intercept", intercept);
        // The receiver reads the boolean extra "intercept"; the touch listener sends true on down
        // and false on up or cancel, so each press gives a matching pair.
        DLLocalBroadcast.sendBrocast(intent, DLLocalBrocastType.BROADCAST_TYPE_MAIN_FRAME_VIEWPAGER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawn first from what is stored locally, so the text is current without waiting for the
        // network.
        showTips();
        if (LoginInfo.getInstance() != null) {
            // The result code is ignored: showTips runs again whatever the outcome and rereads the
            // store.
            DlHttpProcessor.getMsg(true, new DlCallback<Integer>() {
                @Override
                public void process(Integer code) {
                    // The callback's thread is not assumed to be the UI thread; posting to
                    // _handler moves the view update there.
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showTips();
                        }
                    });
                }
            });
        }
    }

    /**
     * 获取首页数据
     */
    private void loadData() {
        // The stored version goes to the server with the request; the callback gets a version and
        // the data, either of which may be null.
        DlHttpProcessor.getHomePageData(HomePageVersionSp.getVersion(), new DlDoubleCallback<Long, PageHomeBean.DataBean>() {
            @Override
            public void process(final Long version, final PageHomeBean.DataBean data) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A version comes only with a reply that was cached; other replies with
                        // data are shown without being kept.
                        if (version != null) {
                            // The new version is saved before the cache is reread, so the next
                            // request sends it; the data shown comes from DlInfoDataDb, not from
                            // the reply object.
                            HomePageVersionSp.saveVersion(version);
                            showData(DlInfoDataDb.getData(DlInfoDataDb.TYPE_HOMEPAGE));
                        } else if (data != null) {
                            showData(data);
                        }
                    }
                });
            }
        });
    }

    private void showData(PageHomeBean.DataBean data) {
        // getContext() is null once the fragment is detached, so a late reply after leaving the
        // screen does not touch the adapters.
        if (data == null || getContext() == null) {
            return;
        }
        _appAdapter.setDatas(data.getAppinfos());
        _subjectAdapter.setDatas(data.getSubjectinfos());
    }

    /**
     * 小助手：今天（晚8点后）或昨晚8点以来最新的两条消息
     */
    private void showTips() {
        // Null until initFindView has run, so a call before the view exists does nothing.
        if (frag_home_tip_tv == null) {
            return;
        }
        if (LoginInfo.getInstance() == null) {
            frag_home_tip_tv.setText("登录后查看小助手的提醒");
            return;
        }
        ArrayList<MessageBean.DataBean.MsgListBean> tips = DlMessageDb.getTipList();
        // Logged in but no stored tips gives "暂无新提醒".
        if (tips.size() == 0) {
            frag_home_tip_tv.setText("暂无新提醒");
            return;
        }
        // Tips are joined one per line as title, full-width colon, message; tips A/x and B/y give
        // "A：x", a line break, then "B：y".
        StringBuilder sb = new StringBuilder();
        for (MessageBean.DataBean.MsgListBean tip : tips) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(tip.getTitle()).append("：").append(tip.getMsg());
        }
        frag_home_tip_tv.setText(sb.toString());
    }

    @Override
    public void onClick(View v) {
        // Logged out, the tap goes to login; logged in, it opens the assistant.
        if (v.getId() == R.id.frag_home_assistant_rl) {
            if (LoginInfo.getInstance() == null) {
                LoginActivity.gotoLoginActivity(getContext());
            } else {
                startActivity(new Intent(getContext(), IntelligentAssistantActivity.class));
            }
        }
    }
}
