/*
 * Shows the service list and, above it, a panel with the user's remaining balance and data, which
 * opens a detail screen. onCreateView finds the views and then runs loadData and getBalance; the
 * update broadcast and swipe-to-refresh run the same pair again. loadData starts the service fetch
 * and, once it reports back, reads the list from DlServiceDb on the main-thread handler and gives
 * it to the adapter. getBalance gets an access token for the user's mobile number and then
 * requests the charge and the flow, posting each result to _handler, which initFindView must
 * create first. The results are kept in _charge, _flow and _flowList for onClick, and
 * onScrollChanged fades in the toolbar as the page scrolls.
 */
package com.obvalin.digitallife.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.broadcast.BroadcastListener;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.db.DlServiceDb;
import com.obvalin.digitallife.network.DLCMCCLoginUtils;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.activities.LoginActivity;
import com.obvalin.digitallife.ui.activities.ServiceDetailActivity;
import com.obvalin.digitallife.ui.adapters.ServiceAdapter;
import com.obvalin.digitallife.ui.controls.DlSwipeRefreshLayout;
import com.obvalin.digitallife.ui.controls.ObservableScrollView;
import com.obvalin.digitallife.ui.controls.ScrollViewListener;
import com.obvalin.digitallife.ui.controls.WithScrollRecyclerView;
import com.obvalin.digitallife.ui.models.ApplicationServiceModel;
import com.obvalin.digitallife.ui.models.FlowBean;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.DlDoubleCallback;
import com.obvalin.digitallife.utils.UserTraceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务
 */

public class ServiceFragment extends Fragment implements View.OnClickListener,ScrollViewListener{

    /**
     * True from onCreateView until onPause; setUserVisibleHint runs initData only while it is set,
     * so a visibility change with no views built does nothing.
     */
    private boolean _isPrepared;
    private ObservableScrollView _scrollView;
    private DlSwipeRefreshLayout frag_service_swipe;
    private AppBarLayout toolbar_layout;
    private WithScrollRecyclerView _recyclerView;
    private ServiceAdapter _adapter;
    private Handler _handler;
    /**
     * Rows last given to the adapter, always read back from DlServiceDb rather than taken from a
     * network callback.
     */
    private List<ApplicationServiceModel> _list;
    private RelativeLayout frag_service_rl;
    private LinearLayout frag_service_ll;
    private ImageView frag_service_next_iv;
    private TextView frag_service_money_size_tv;
    private TextView frag_service_flow_size_tv;

    /**
     * Last flow result, passed to the detail screen. Until a fetch succeeds, the list is empty and
     * _flow is null; _flow and _charge are reset with the texts on each refresh.
     */
    private ArrayList<FlowBean.DataBean.ItemListBean.ItemsBean> _flowList = new ArrayList<>();
    private String _flow;
    private String _charge;

    /**
     * On the update-data broadcast, reloads the balance panel and the service list, the same pair
     * that swipe-to-refresh runs.
     */
    private BroadcastListener listener = new BroadcastListener() {
        @Override
        public void onReceive(Intent intent) {
            getBalance();
            loadData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the listener lives as long as the
        // fragment, not only as long as its view.
        DLLocalBroadcast.registerReceiver(DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA, listener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser&&_isPrepared) {
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service, container, false);
        initFindView(rootView);
        // Marks the views as ready, so later visibility hints may call initData.
        _isPrepared = true;
        loadData();
        getBalance();
        return rootView;
    }

    /**
     * 获取余额
     */
    private void getBalance(){
        // A logged-in user with isBMCC false gets a hidden amount panel and arrow and the other
        // background; a null LoginInfo falls through to the else branch, so logged-out users see
        // the panel with dashes.
        if(LoginInfo.getInstance()!=null&&!LoginInfo.getInstance().userInfo.isBMCC){
            frag_service_ll.setVisibility(View.GONE);
            frag_service_next_iv.setVisibility(View.GONE);
            frag_service_rl.setBackground(getContext().getResources().getDrawable(R.drawable.fuwu_bg_feiyidong_nor));
        }else {
            // Texts and the cached _charge and _flow are cleared first, so a failed fetch leaves
            // placeholders rather than stale values for the detail screen.
            frag_service_money_size_tv.setText("——");
            _charge = null;
            _flow = null;
            if(LoginInfo.getInstance()==null){
                frag_service_flow_size_tv.setText("——");
            }else {
                frag_service_flow_size_tv.setText("——");
                // The mobile number is turned into a string by concatenation; the charge and flow
                // requests are only started once a token comes back.
                DLCMCCLoginUtils.getAccessTokenByUserName(""+LoginInfo.getInstance().userInfo.mobile, new DlCallback<String>() {
                    @Override
                    public void process(String accessToken) {
                        // With a null or empty token neither request is made, and both texts stay
                        // as dashes.
                        if(accessToken==null || accessToken.isEmpty())
                            return;
                        DlHttpProcessor.getCharge(accessToken, new DlCallback<String>() {
                            @Override
                            public void process(final String value) {
                                // Work is posted to _handler, which was made on the thread that
                                // built the view, so the text views are changed from that thread.
                                _handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a non-empty value replaces the dash and is kept for
                                        // the detail screen.
                                        if(value!=null&&!value.isEmpty()){
                                            frag_service_money_size_tv.setText(value);
                                            _charge = value;
                                        }
                                    }
                                });
                            }
                        });
                        DlHttpProcessor.getFlow(accessToken,new DlDoubleCallback<String, List<FlowBean.DataBean.ItemListBean.ItemsBean>>() {
                            @Override
                            public void process(final String value, final List<FlowBean.DataBean.ItemListBean.ItemsBean> list) {
                                _handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(value!=null&&!value.isEmpty()){
                                            // The value is read as megabytes: "512" shows "512M",
                                            // "2048" gives 2048/1024 = 2.0 and shows "2.00G", and
                                            // "1536.7" gives 1.5006... which rounds down to
                                            // "1.50G".
                                            double b = Double.valueOf(value);
                                            if(b>=1024){
                                                BigDecimal g = new BigDecimal(b/1024);
                                                String s = g.setScale(2,BigDecimal.ROUND_DOWN).toString();
                                                frag_service_flow_size_tv.setText(s+"G");
                                            }else {
                                                frag_service_flow_size_tv.setText(value+"M");
                                            }
                                            // _flow keeps the text as shown, unit included, e.g.
                                            // "2.00G".
                                            _flow = frag_service_flow_size_tv.getText().toString();
                                        }
                                        // The list is stored even when value was empty; onClick
                                        // checks it for null and emptiness before passing it on.
                                        _flowList = (ArrayList<FlowBean.DataBean.ItemListBean.ItemsBean>) list;
                                    }
                                });
                            }
                        });
                    }
                });
            }
            // The panel is shown at once, before either request returns, for both logged-out and
            // isBMCC users.
            frag_service_ll.setVisibility(View.VISIBLE);
            frag_service_next_iv.setVisibility(View.VISIBLE);
            frag_service_rl.setBackground(getContext().getResources().getDrawable(R.drawable.fuwu_pic_shengyuliuliang_nor));
        }

    }

    /**
     * 初始化
     * @param rootView
     */
    private void initFindView(View rootView) {
        // Created before any listener or callback below can post to it.
        _handler = new Handler();
        frag_service_swipe = (DlSwipeRefreshLayout) rootView.findViewById(R.id.frag_service_swipe);
        frag_service_swipe.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        frag_service_swipe.setColorSchemeColors(getResources().getColor(R.color.blue_toolbar));
        frag_service_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After an 800 ms delay, reloads both parts and then stops the spinner if it is
                // still turning.
                frag_service_swipe.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                        getBalance();
                        if (frag_service_swipe.isRefreshing())
                            frag_service_swipe.setRefreshing(false);
                    }
                }, 800);
            }
        });
        toolbar_layout = (AppBarLayout) rootView.findViewById(R.id.toolbar_layout);
        // Starts fully transparent and hidden, the same state onScrollChanged sets for y <= 0.
        toolbar_layout.setBackgroundColor(Color.argb(0,255,255,255));
        toolbar_layout.setVisibility(View.GONE);
        _scrollView = (ObservableScrollView) rootView.findViewById(R.id.frag_service_sv);
        _scrollView.setScrollViewListener(this);
        // After 300 ms, puts the scroll view back at the top, so the page opens at the header with
        // the toolbar hidden.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _scrollView.scrollTo(0, 0);
            }
        }, 300);

        _recyclerView = (WithScrollRecyclerView) rootView.findViewById(R.id.frag_service_rv);
        _recyclerView.setLayoutManager();
        _adapter = new ServiceAdapter(getContext());
        _recyclerView.setAdapter(_adapter);
        // Starts empty, so the first initData with cached rows fills the adapter from the
        // database.
        _list = new ArrayList<>();
        frag_service_rl = (RelativeLayout) rootView.findViewById(R.id.frag_service_rl);
        frag_service_ll = (LinearLayout) rootView.findViewById(R.id.frag_service_ll);
        // Only this panel gets a click handler; onClick switches on its id.
        frag_service_ll.setOnClickListener(this);
        frag_service_next_iv = (ImageView) rootView.findViewById(R.id.frag_service_next_iv);
        frag_service_money_size_tv = (TextView) rootView.findViewById(R.id.frag_service_money_size_tv);
        frag_service_flow_size_tv = (TextView) rootView.findViewById(R.id.frag_service_flow_size_tv);
    }

    /**
     * 初始化数据信息
     */
    private void initData() {
        // An empty database triggers a fetch; otherwise the cache is shown only when nothing is
        // listed yet, so repeated visibility changes do not reset the adapter.
        if (DlServiceDb.getAppList().size() == 0) {
            loadData();
        } else if ((_list == null || _list.size() == 0)) {
            _list = DlServiceDb.getAppList();
            _adapter.setDatas(_list);
        }
    }

    /**
     * 加载页面数据信息
     */
    private void loadData() {
        // The Boolean result is ignored; the list is re-read from the database whatever the
        // outcome.
        DlHttpProcessor.getServiceData(new DlCallback<Boolean>() {
            @Override
            public void process(Boolean result) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _list = DlServiceDb.getAppList();
                        _adapter.setDatas(_list);
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Until onCreateView sets it again, becoming visible no longer calls initData.
        _isPrepared = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.frag_service_ll:
                // Logged-out users are sent to the login screen; logged-in users with isBMCC false
                // get no action.
                if(LoginInfo.getInstance()==null){
                    UserTraceUtils.traceServiceBalance();
                    Intent i = new Intent(getContext(), LoginActivity.class);
                    startActivity(i);
                }else {
                    if(LoginInfo.getInstance().userInfo.isBMCC){
                        UserTraceUtils.traceServiceBalance();
                        Intent i = new Intent(getContext(), ServiceDetailActivity.class);
                        // The list extra is added only when it has items, while flow and charge
                        // are always added and may be null.
                        if(_flowList!=null&&_flowList.size()>0){
                            i.putParcelableArrayListExtra("list",_flowList);
                        }
                        i.putExtra("flow",_flow);
                        i.putExtra("charge",_charge);
                        getContext().startActivity(i);
                    }
                }
                break;
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int old_x, int old_y) {
        // Between the top and the header height minus 44 px, alpha grows with y; e.g. a 444 px
        // header gives a 400 px range, and y = 100 gives scale 0.25 and alpha 63. Past that range
        // the toolbar is fully opaque.
        if(y<=0){
            toolbar_layout.setBackgroundColor(Color.argb(0, 255, 255, 255));
            toolbar_layout.setVisibility(View.GONE);
        }else if(y>0&&y<=frag_service_rl.getHeight()-44){
            toolbar_layout.setVisibility(View.VISIBLE);
            float scale = (float) y / (frag_service_rl.getHeight()-44);
            float alpha = (255 * scale);
            toolbar_layout.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
        }else {
            toolbar_layout.setVisibility(View.VISIBLE);
            toolbar_layout.setBackgroundColor(Color.argb(255, 255, 255, 255));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        DLLocalBroadcast.unRegisterReceiver(DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA, listener);
        super.onDestroy();
    }
}
