/*
 * Syncs group-send templates from the server into the local database. getGroupTempIfNeed checks
 * the local table on an IO thread and fetches from the server only when it is empty. The server
 * result goes to saveGroupTempToLocal, which writes one template row per template, with its
 * members' numbers joined, then writes every member row. When exactly one template arrives, its
 * new row id is posted on RxBus so listeners can pick it up.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.model.GroupTempResp;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.MyObserver;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RetrofitHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RxScheduler;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.ServerResponseFunc;
import sdk.mobliepartner.mway.suntek.com.sdk.rxbus.RxBus;
import sdk.mobliepartner.mway.suntek.com.sdk.rxbus.RxEvent;

public class GroupTempUtil {


    public static void getGroupTempIfNeed() {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                List<GroupTemplateDB> groupTemplateDBS = GroupTemplateDbHelper.queryAll();
                // Emits true when at least one template is stored locally.
                e.onNext(groupTemplateDBS.size() > 0);
            }
        }).compose(RxScheduler.io_main()).subscribe(new MyObserver<Boolean>() {
            @Override
            public void _onNext(Boolean aBoolean) {
                // A populated table skips the network call entirely; errors from the query are
                // ignored.
                if (!aBoolean) {
                    getGroupTempFromServer();
                }
            }

            @Override
            public void _onError(String response) {

            }
        });
    }

    public static void getGroupTempFromServer() {
        RetrofitHelper.getInstance()
                .getDefaultApi()
                .getGroupTempLate(SdkInitApi.getSdkInitApi().getUserNumber())
                .compose(RxScheduler.io_main())
                .map(new ServerResponseFunc<>())
                .subscribe(new MyObserver<GroupTempResp>() {
                    @Override
                    public void _onNext(GroupTempResp o) {
                        // An empty template list saves nothing, but the toast still reports the
                        // count 0.
                        if (o.getTemp().size() > 0) {
                            saveGroupTempToLocal(o);
                        }
                        ToastUtil.showShortToast("群发模板已同步 " + o.getTemp().size());
                    }

                    @Override
                    public void _onError(String response) {
                        ToastUtil.showShortToast(response);
                    }
                });
    }


    /**
     * 保存到本地数据库
     */
    public static void saveGroupTempToLocal(GroupTempResp o) {


        // Set only when the response holds a single template, so the id event fires once per sync
        // at most.
        boolean needGroupTempBack = false;
        if (o.getTemp().size() == 0) {

        } else {
            if (o.getTemp().size() == 1) {
                needGroupTempBack = true;
            }
            for (GroupTempResp.TempBean tempBean : o.getTemp()) {
                int tempId = tempBean.getTempId();
                int memberSize = 0;
                String memberNumbers = "";
                // Scans the whole member list for each template; members whose tempId matches no
                // template are still inserted by the later loop.
                for (int i = 0; i < o.getList().size(); i++) {
                    GroupTemplateMemberDB groupTemplateMemberDB = o.getList().get(i);
                    if (groupTemplateMemberDB.getTempId() == tempId) {
                        memberSize++;
                        // Puts ";" before every number after the first: members 1001 then 1002 for
                        // one template give memberSize 2 and "1001;1002".
                        if (memberSize > 1) {
                            memberNumbers += ";";
                        }
                        memberNumbers += groupTemplateMemberDB.getNumber();
                    }
                }
                // memberSize and memberNumbers are zero and "" when a template has no matching
                // members.
                GroupTemplateDB groupTemplateDB = new GroupTemplateDB(tempId, memberSize, memberNumbers, tempBean.getName(), tempBean.getThreadId());
                long insert = GroupTemplateDbHelper.insert(groupTemplateDB);
                LogHelper.d("lxb ->groupTemplateDB insert " + insert);


                if (needGroupTempBack) {
                    // Stores the insert result as the row id before posting, so listeners receive
                    // the database id rather than the server tempId.
                    groupTemplateDB.setId((int)insert);
                    RxBus.getInstance().post(RxEvent.EVENT_UPDATE_GROUP_TEMP_ID, groupTemplateDB);
                }
            }

            // Members are inserted after all templates and are not filtered by template.
            for (GroupTemplateMemberDB groupTemplateMemberDB : o.getList()) {
                long insert = GroupTemplateMemberDbHelper.insert(groupTemplateMemberDB);
                LogHelper.d("lxb ->member insert " + insert);
            }
        }
    }
}
