/*
 * Sends live-stream requests (list, create, close, info, praise) to endpoints taken from
 * VoIPConfig and reports each result through a caller-supplied callback. Each public method checks
 * its inputs, builds a URL or a JSON body from VoIPConfig.appkey and its arguments, and hands them
 * to one of the private task classes. That task's onPostExecute parses the JSON reply and calls
 * onSuccess or onFailed. Failures carry 100 for an empty reply, -2 for unparseable JSON, the
 * server's own code otherwise, and negative -300x codes for local validation. Creating a live also
 * starts a live call through CMVoIPManager once the server answers with code 0.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import android.text.TextUtils;

import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.StringUtils;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPLiveCreateCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveInfoCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveListCallBack;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.model.AccountSave;
import com.mobile.voip.sdk.model.LiveData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveHttpUtil {

    /**
     * Shared by every task to log the raw response body before parsing.
     */
    private static final MyLogger logger = MyLogger.getLogger("LiveHttpUtil");

    public static void queryOnlineLiveList(int pageNum, int perCounts, VoIPLiveListCallBack callBack) {
        String dataUrlFormat = VoIPConfig.getLiveQueryLiveUrl();
        // Placeholders are filled in the order appkey, page, page size, then the literal "true";
        // with pageNum 2 and perCounts 20, the second and third slots become 2 and 20. No argument
        // is checked here.
        String url = String.format(dataUrlFormat, VoIPConfig.appkey, pageNum, perCounts, "true");
        QueryLiveListTask queryLiveListTask = new QueryLiveListTask(callBack);
        queryLiveListTask.execute(url);
    }

    public static void createLive(String remark, String name, String headUrl, VoIPLiveCreateCallBack callBack) {

        // A null callback throws at once, before any request, since every later path reports
        // through it.
        if (callBack == null) {
            throw new NullPointerException();
        }

        // All validation, the request and every callback happen only when this check on the stored
        // account passes; otherwise the method returns without calling the callback.
        if (StringUtils.checkUserName(AccountSave.account)) {

            // Checks run in a fixed order (remark -3003, appkey -3001, name -3004), so only the
            // first failing one is reported. headUrl is not checked.
            if (TextUtils.isEmpty(remark)) {
                callBack.onFailed(-3003, "直播主题为空");
                return;
            }

            String appkey = VoIPConfig.appkey;

            if (TextUtils.isEmpty(appkey)) {
                callBack.onFailed(-3001, "appkey为空");
                return;
            }

            if (TextUtils.isEmpty(name)) {
                callBack.onFailed(-3004, "昵称为空");
                return;
            }

            String liveCreateUrl = VoIPConfig.getLiveCreateUrl();

            JSONObject jsonObject = new JSONObject();

            // The keys are literals, so put does not throw here; the catch only satisfies the
            // checked exception. With org.json, putting a null value removes the key, so a null
            // headUrl leaves "header" out of the body.
            try {
                jsonObject.put("appkey", VoIPConfig.appkey);
                jsonObject.put("token", "asdfjklfghjn");
                jsonObject.put("remark", remark);
                jsonObject.put("user", AccountSave.account);
                jsonObject.put("name", name);
                jsonObject.put("header", headUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            CreateLiveTask createLiveTask = new CreateLiveTask(callBack);
            // The task receives the URL first and the JSON body second.
            createLiveTask.execute(liveCreateUrl, jsonObject.toString());
        }

    }

    public static void deleteLive(String stream, VoIP.CallBack callBack) {
        if (callBack == null) {
            throw new NullPointerException();
        }
        // Stream is validated before appkey, so when both are empty the caller sees -3002.
        if (TextUtils.isEmpty(stream)) {
            callBack.onFailed(-3002, "直播流为空");
            return;
        }

        String appkey = VoIPConfig.appkey;

        if (TextUtils.isEmpty(appkey)) {
            callBack.onFailed(-3001, "appkey为空");
            return;
        }
        String app = "live";

        String deleteLiveUrlFormat = VoIPConfig.getLiveCloseUrl();

        // The close URL takes app, stream, appkey in that order, unlike the data URL below, which
        // takes appkey, app, stream.
        String deleteLiveUrl = String.format(deleteLiveUrlFormat, app, stream, appkey);

        DeleteLiveTask deleteLiveTask = new DeleteLiveTask(callBack);
        deleteLiveTask.execute(deleteLiveUrl);
    }

    public static void queryLiveInfo(String stream, VoIPLiveInfoCallBack voIPLiveInfoCallBack) {

        if (voIPLiveInfoCallBack == null) {
            throw new NullPointerException();
        }

        if (TextUtils.isEmpty(stream)) {
            voIPLiveInfoCallBack.onFailed(-3002, "直播流为空");
            return;
        }

        String appkey = VoIPConfig.appkey;

        if (TextUtils.isEmpty(appkey)) {
            voIPLiveInfoCallBack.onFailed(-3001, "appkey为空");
            return;
        }


        String liveDataUrlFormat = VoIPConfig.getLiveDataUrl();

        // Reads VoIPConfig.appkey again rather than the local copy that was just checked.
        String liveDataUrl = String.format(liveDataUrlFormat, VoIPConfig.appkey, "live", stream);

        QueryLiveInfoTask queryLiveInfoTask = new QueryLiveInfoTask(voIPLiveInfoCallBack);
        queryLiveInfoTask.execute(liveDataUrl);

    }

    public static void addPraiseLive(String stream, VoIP.CallBack callBack) {

        if (callBack == null) {
            throw new NullPointerException();
        }

        if (TextUtils.isEmpty(stream)) {
            callBack.onFailed(-3002, "直播流为空");
            return;
        }

        String appkey = VoIPConfig.appkey;

        if (TextUtils.isEmpty(appkey)) {
            callBack.onFailed(-3001, "appkey为空");
            return;
        }

        String liveAddPraiseUrl = VoIPConfig.getLiveAddPraiseUrl();

        // The praise body identifies the stream by appkey, the fixed app name "live" and the
        // stream id.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("appkey", appkey);
            jsonObject.put("app", "live");
            jsonObject.put("stream", stream);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AddPraiseTask addPraiseTask = new AddPraiseTask(callBack);
        addPraiseTask.execute(liveAddPraiseUrl, jsonObject.toString());
    }


    /**
     * Parses a list reply into LiveData objects. getInt throws JSONException when "code" is absent
     * or not a number, which the caller turns into -2. Any nonzero code yields an empty list
     * rather than an error.
     */
    private static List<LiveData> getJsonParserLives(String jsonStr) throws JSONException {

        List<LiveData> dataList = new ArrayList<>();

        JSONObject allObject = new JSONObject(jsonStr);

        int code = allObject.getInt("code");

        if (code == 0) {
            // "data" is read as a string and parsed again, so it works whether the server sends an
            // array or a string holding array JSON.
            JSONArray jsonArray = new JSONArray(allObject.getString("data"));

            for (int i = 0; i < jsonArray.length(); i++) {
                LiveData data = new LiveData();
                JSONObject json = jsonArray.getJSONObject(i);
                // opt* getters give "" for missing strings, 0 for numbers and false for booleans.
                // Fields absent from an entry therefore get these defaults instead of failing the
                // whole list.
                data.setApp(json.optString("app"));
                data.setStream(json.optString("stream"));
                data.setCreatetime(json.optLong("createtime"));
                data.setPushDomain(json.optString("push_domain"));
                data.setPullDomain(json.optString("pull_domain"));
                data.setOnline(json.optBoolean("online"));
                data.setMaxonline(json.optInt("maxonline"));
                data.setInbytes(json.optInt("inbytes"));
                data.setOutbytes(json.optInt("outbytes"));
                // The remark key is capitalised in the reply, unlike the lowercase "remark" sent
                // on create.
                data.setRemark(json.optString("Remark"));
                data.setImageurl(json.optString("imageurl"));
                data.setToken(json.optString("token"));
                data.setKick(json.optInt("kick"));
                data.setUser(json.optString("user"));
                data.setPlaylines(json.optInt("playlines"));
                data.setName(json.optString("name"));
                data.setHeader(json.optString("header"));
                data.setShareUrl(json.optString("share_url"));
                data.setH5ShareUrl(json.optString("h5_share_url"));
                dataList.add(data);
            }
        }

        return dataList;
    }


    /**
     * Delivers a page of lives to a VoIPLiveListCallBack.
     */
    private static class QueryLiveListTask extends HttpGetTask {

        private VoIPLiveListCallBack callBack;

        public QueryLiveListTask(VoIPLiveListCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null or empty body is reported as code 100.
            if (TextUtils.isEmpty(s)) {
                callBack.onFailed(100, "查询失败，无返回值");
            } else {

                logger.d("QueryLiveListTask : " + s);

                try {
                    // A reply such as {"code":5} still reaches onSuccess, with an empty list.
                    callBack.onSuccess(getJsonParserLives(s));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }

            }
        }
    }


    /**
     * Finishes live creation: parses the server's stream details, then starts the push call.
     */
    private static class CreateLiveTask extends HttpPostJsonTask {

        private VoIPLiveCreateCallBack callBack;

        public CreateLiveTask(VoIPLiveCreateCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (TextUtils.isEmpty(s)) {
                callBack.onFailed(100, "创建失败，无返回值");
            } else {

                logger.d("CreateLiveTask : " + s);

                try {
                    JSONObject object = new JSONObject(s);

                    // optInt makes a missing code read as 0, so such a reply takes the success
                    // branch.
                    int code = object.optInt("code");

                    if (code == 0) {

                        // getJSONObject throws when "data" is absent or not an object, which ends
                        // in onFailed(-2).
                        JSONObject dataObj = object.getJSONObject("data");

                        String app = dataObj.optString("app");
                        String stream = dataObj.optString("stream");
                        String pushDomain = dataObj.optString("push_domain");
                        String pullDomain = dataObj.optString("pull_domain");
                        String token = dataObj.optString("token");
                        String shareUrl = dataObj.optString("share_url");

                        LiveData liveData = new LiveData();
                        liveData.setApp(app);
                        liveData.setStream(stream);
                        liveData.setPushDomain(pushDomain);
                        liveData.setPullDomain(pullDomain);
                        liveData.setToken(token);
                        liveData.setShareUrl(shareUrl);

                        // The push URL placeholders are filled with push domain, app, stream and
                        // token, in that order, all taken from the server reply.
                        String rtmpUrl = String.format(VoIPConfig.getRtmpPushUrl(),
                                pushDomain, app, stream, token);

                        // 8: live video call type
                        int callId = CMVoIPManager.getInstance().callLive(rtmpUrl, 8);

                        // A non-negative call id counts as success. A negative one is passed on as
                        // the failure code, so the callback can receive the server code, -2, 100
                        // or a negative call id.
                        if (callId >= 0) {
                            callBack.onSuccess(callId, liveData);
                        } else {
                            callBack.onFailed(callId, "call Live failed");
                        }

                    } else {
                        callBack.onFailed(code, "error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }
            }
        }
    }

    /**
     * Reports the outcome of closing a live to a VoIP.CallBack.
     */
    private static class DeleteLiveTask extends HttpDelTask {

        private VoIP.CallBack callBack;

        public DeleteLiveTask(VoIP.CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // An empty response is reported through onFailed with code 100.
            if (TextUtils.isEmpty(s)) {
                logger.d("DeleteLiveTask : 关闭失败无返回值");
                callBack.onFailed(100, "关闭失败，无返回值");
            } else {

                logger.d("DeleteLiveTask : " + s);

                try {
                    JSONObject object = new JSONObject(s);

                    // Only the code field is used. A missing code reads as 0 and counts as closed.
                    int code = object.optInt("code");

                    if (code == 0) {

                        callBack.onSuccess();

                    } else {
                        callBack.onFailed(code, "error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }
            }
        }
    }

    /**
     * Returns praise and online counts for one stream.
     */
    private static class QueryLiveInfoTask extends HttpGetTask {
        private VoIPLiveInfoCallBack callBack;

        public QueryLiveInfoTask(VoIPLiveInfoCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (TextUtils.isEmpty(s)) {
                callBack.onFailed(100, "查询信息失败，无返回值");
            } else {

                logger.d("QueryLiveInfoTask : " + s);

                try {
                    JSONObject object = new JSONObject(s);

                    int code = object.optInt("code");

                    if (code == 0) {
                        // Both counts are read from the top-level object, not from a "data"
                        // member, and default to 0 when absent.
                        int praise = object.optInt("praise");
                        int onlineNum = object.optInt("onlines");

                        callBack.onSuccess(praise, onlineNum);
                    } else {
                        callBack.onFailed(code, "error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }
            }
        }
    }

    /**
     * Reports whether a praise was recorded for a stream.
     */
    private static class AddPraiseTask extends HttpPostJsonTask {

        private VoIP.CallBack callBack;

        public AddPraiseTask(VoIP.CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (TextUtils.isEmpty(s)) {
                callBack.onFailed(100, "点赞失败，无返回值");
            } else {

                logger.d("addPraiseTask : " + s);

                try {
                    JSONObject object = new JSONObject(s);

                    int code = object.optInt("code");

                    // Code 0, or a missing code, calls onSuccess with no payload. Any other code
                    // is passed through as the failure code.
                    if (code == 0) {

                        callBack.onSuccess();

                    } else {
                        callBack.onFailed(code, "error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }
            }
        }
    }
}
