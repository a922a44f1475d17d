/*
 * Lists distinct call records from CallRecordMgr, shows a hint when there are none, and starts a
 * 1-to-1 video call when a record of type 1 is tapped. The view is inflated and cached once; then
 * initViewData creates the adapter over mCallLoglist, and initData fills that list. The fragment
 * registers with the EventBus for the whole of its lifetime, and each RecordChangeEvent reloads
 * the list through initData.
 */
package com.evrerel.moudleapp.moudlevoip.demo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrerel.moudleapp.moudlevoip.ICmccManager;
import com.evrerel.moudleapp.moudlevoip.R;
import com.evrerel.moudleapp.moudlevoip.bean.CallRecordBean;
import com.evrerel.moudleapp.moudlevoip.demo.adapter.TabRecordAdapter;
import com.evrerel.moudleapp.moudlevoip.manager.CallRecordMgr;
import com.evrerel.moudleapp.moudlevoip.manager.OnAdapterClickListener;

import java.util.ArrayList;
import java.util.List;

import selrilin.conference.base.data.RecordChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabRecordFragment extends Fragment {
    private View mNoRecord;
    private View mRootView;
    private RecyclerView mCallLogRv;
    /**
     * The adapter is built over this list, so initData changes it in place and then notifies the
     * adapter.
     */
    private List<CallRecordBean> mCallLoglist = new ArrayList<>();
    private TabRecordAdapter callLogAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events keep arriving while the
        // view is torn down and rebuilt.
        EventBus.getDefault().register(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view skips the setup below, including the reload in initData.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.voip_fragment_tab_record, container, false);
        assignViews(mRootView);
        initViewData();
        // initData must come after initViewData, because it notifies callLogAdapter, which
        // initViewData creates.
        initData();
        return mRootView;

    }

    private void assignViews(View view) {
        mCallLogRv = (RecyclerView) view.findViewById(R.id.calllog_rv);
        mCallLogRv.setHasFixedSize(true);
        mCallLogRv.setItemAnimator(new DefaultItemAnimator());
        mCallLogRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNoRecord = view.findViewById(R.id.no_one_hint);
    }

    private void initViewData() {
        callLogAdapter = new TabRecordAdapter(mCallLoglist, getActivity(), new OnAdapterClickListener<CallRecordBean>() {

            @Override
            public void onItemClick(CallRecordBean callRecordBean) {
                // Only records whose call type is 1 start a call; taps on other records, or a null
                // record, do nothing.
                if (callRecordBean != null && callRecordBean.getCallType() == 1) {
                    ICmccManager.getInstance().actionStartVideo1V1(getActivity(), callRecordBean.getCallNumber());
                }
            }

            @Override
            public void onItemLongClick(CallRecordBean callRecordBean) {

            }

            @Override
            public void onViewClick(CallRecordBean voipCallLog, View view) {

            }
        });
        mCallLogRv.setAdapter(callLogAdapter);
    }

    private void initData() {
        // Clear then addAll replaces the list's contents with the current distinct records.
        mCallLoglist.clear();
        mCallLoglist.addAll(CallRecordMgr.getInstance(getActivity()).queryDistinctCords());
        callLogAdapter.notifyDataSetChanged();
        // The list and the hint are shown in turn: an empty result shows only the hint, otherwise
        // only the list.
        if (mCallLoglist.size() == 0) {
            mCallLogRv.setVisibility(View.GONE);
            mNoRecord.setVisibility(View.VISIBLE);
        } else {
            mCallLogRv.setVisibility(View.VISIBLE);
            mNoRecord.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecordChangeEvent event) {
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRootView != null) {
            ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
            viewGroup.removeView(mRootView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
