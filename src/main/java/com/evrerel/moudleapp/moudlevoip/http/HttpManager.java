/*
 * Keeps the OAuth access and refresh tokens in shared preferences and holds HTTP requests while a
 * new token is being fetched. Requests passed to saveHttp wait in saveList. When getToken or
 * autoRefreshAccessToken succeeds, the new tokens are stored and the queue is resent through
 * HttpBaseClient with each request's original handler. When a refresh is refused with 401
 * invalid_grant, every queued handler receives that failure instead. The refreshToken flag is true
 * from the start of either token request until its callback runs.
 */
package com.evrerel.moudleapp.moudlevoip.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.moudleapp.moudlevoip.CommonConstants;
import com.evrerel.moudleapp.moudlevoip.utils.CommonResource;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mobile.voip.sdk.api.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 连接服务器工具
 *
 */

public class HttpManager
{
    private static final MyLogger SLOGGER = MyLogger.getLogger("HttpManager");
    /**
     * Set to true when a token request starts and cleared in both of its callbacks; outside code
     * reads it only through isRefreshToken.
     */
    private boolean refreshToken = false;
    /**
     * Requests waiting for a token request to finish. It is only touched inside synchronized
     * methods, and each replay or failure empties it completely.
     */
    private List<SaveHttpInfo> saveList = new ArrayList<>();
    private static volatile HttpManager INSTANCE = null;

    /**
     * Double-checked locking: the volatile INSTANCE field makes a manager built by one thread
     * fully visible to the others, and the second null check stops two threads from both creating
     * one.
     */
    public static HttpManager getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpManager.class) {
                if(INSTANCE == null){
                    INSTANCE = new HttpManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Holds one call's arguments so it can be resent unchanged; ifModifiedSince is only used for
     * GET and stringEntity only for POST.
     */
    private class SaveHttpInfo {
        public HttpBaseClient.HttpType httpType;
        public String url;
        public long ifModifiedSince;
        public Map<String, Object> params;
        public StringEntity stringEntity;
        public AsyncHttpResponseHandler responseHandler;
    }

    private HttpManager()
    {
        initAccount();
    }

    public void initAccount()
    {
    }


    /**
     * Tokens live in shared preferences, so they survive restarts and release(); a token that was
     * never set reads as an empty string.
     */
    public String getAccessToken()
    {
        return CommonResource.getInstance().getSp().getString("ACCESS_TOKEN", "");
    }
    public void setAccessToken(String accessToken)
    {
        CommonResource.getInstance().getSp().edit().putString("ACCESS_TOKEN", accessToken).apply();
    }

    public String getOriginalToken()
    {
        return CommonResource.getInstance().getSp().getString("ORIGINAL_TOKEN", "");
    }
    public void setOriginaltoken(String accessToken)
    {
        CommonResource.getInstance().getSp().edit().putString("ORIGINAL_TOKEN", accessToken).apply();
    }

    public String getRefreshToken()
    {
        return CommonResource.getInstance().getSp().getString("REFRESH_TOKEN", "");
    }
    public void setRefreshToken(String refreshToken)
    {
        CommonResource.getInstance().getSp().edit().putString("REFRESH_TOKEN", refreshToken).apply();
    }

    public boolean isRefreshToken()
    {
        return refreshToken;
    }
    /**
     * This boolean overload only sets the in-memory flag, while setRefreshToken(String) writes the
     * stored refresh token.
     */
    public void setRefreshToken(boolean refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    /**
     * Only queues the request; it is not sent until a token request succeeds, and then requests go
     * out in the order they were added.
     */
    public synchronized void saveHttp(HttpBaseClient.HttpType originalHT, String originalUrl,
                                      Map<String, Object> originalParams, StringEntity originalEntity,
                                      long ifModifiedSince, AsyncHttpResponseHandler originalRH) {
        SLOGGER.d("HttpBaseClient saveHttp, originalUrl="+originalUrl);
        SaveHttpInfo saveHttpInfo = new SaveHttpInfo();
        saveHttpInfo.httpType = originalHT;
        saveHttpInfo.url = originalUrl;
        saveHttpInfo.ifModifiedSince = ifModifiedSince;
        saveHttpInfo.params = originalParams;
        saveHttpInfo.stringEntity = originalEntity;
        saveHttpInfo.responseHandler = originalRH;
        saveList.add(saveHttpInfo);
    }

    private synchronized void doSaveHttp() {
        SLOGGER.d("HttpBaseClient doSaveHttp");
        // The loop runs over a snapshot, so saveHttp can add to saveList during it (the lock is
        // reentrant) without breaking the iteration; such entries wait for the next token request.
        List<SaveHttpInfo> tempList = new ArrayList<>(saveList);
        saveList.clear();
        for(SaveHttpInfo saveHttpInfo : tempList) {
            // A POST with a non-null entity is sent as a raw body, otherwise as form params; a
            // type other than these four is dropped from the queue without being sent.
            if (saveHttpInfo.httpType == HttpBaseClient.HttpType.GET) {
                HttpBaseClient.getInstance().get(saveHttpInfo.url, saveHttpInfo.params, saveHttpInfo.ifModifiedSince, saveHttpInfo.responseHandler);
            } else if (saveHttpInfo.httpType == HttpBaseClient.HttpType.POST) {
                if (saveHttpInfo.stringEntity != null) {
                    HttpBaseClient.getInstance().postEntity(saveHttpInfo.url, saveHttpInfo.stringEntity, saveHttpInfo.responseHandler);
                } else {
                    HttpBaseClient.getInstance().post(saveHttpInfo.url, saveHttpInfo.params, saveHttpInfo.responseHandler);
                }
            } else if (saveHttpInfo.httpType == HttpBaseClient.HttpType.DELETE) {
                HttpBaseClient.getInstance().delete(saveHttpInfo.url, saveHttpInfo.params, saveHttpInfo.responseHandler);
            } else if (saveHttpInfo.httpType == HttpBaseClient.HttpType.PUT) {
                HttpBaseClient.getInstance().put(saveHttpInfo.url, saveHttpInfo.params, saveHttpInfo.responseHandler);
            }
        }
        tempList.clear();
    }

    private synchronized void failSaveHttp(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        SLOGGER.d("HttpBaseClient failSaveHttp");
        List<SaveHttpInfo> tempList = new ArrayList<>(saveList);
        saveList.clear();
        for(SaveHttpInfo saveHttpInfo : tempList) {
            // The handler's failure callback takes bytes, so the response text is converted; the
            // only caller passes a string already checked to be non-empty.
            saveHttpInfo.responseHandler.onFailure(statusCode, headers, responseString.getBytes(), throwable);
        }
        tempList.clear();
    }

    public synchronized void autoRefreshAccessToken() {
        refreshToken = true;
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", getRefreshToken());
        params.put("client_id", CommonConstants.ANDROID_CLIENT_ID);
        HttpBaseClient.getInstance().post("/fy/login/oauth/token", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The new tokens are stored before doSaveHttp, so they are in preferences by the
                // time the queued requests go out again.
                refreshToken = false;
                JSONObject backJSON = JSONObject.parseObject(responseString);
                setRefreshToken(backJSON.getString("refresh_token"));
                setAccessToken(backJSON.getString("access_token"));
                doSaveHttp();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                refreshToken = false;
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject errorInfo = JSONObject.parseObject(responseString);
                        // Only a 401 whose error field is invalid_grant, meaning the refresh token
                        // was refused, fails the queued requests; any other failure leaves them in
                        // saveList for a later token request.
                        if(statusCode == 401 && "invalid_grant".equals(errorInfo.getString("error"))) {
                            failSaveHttp(statusCode, headers, responseString, throwable);
                        }
                    } catch (Exception e) {
                        SLOGGER.e("httpWithVerifToken Exception ", e);
                    }
                }
            }
        });
    }

    /**
     * Requests a token with the OTT grant, using the epgUserId, epgToken and stbId from the
     * stbInfo JSON and the cityCode from the adapterParams JSON, both read from CommonResource;
     * the reply also carries a voipId.
     */
    public synchronized void getToken() {
        refreshToken = true;
        String stbInfo = CommonResource.getInstance().getString("stbInfo", "");
        JSONObject stbInfoJson = JSONObject.parseObject(stbInfo);
        String adapterParams = CommonResource.getInstance().getString("adapterParams", "");
        JSONObject adapterParamsJson = JSONObject.parseObject(adapterParams);
        // The TreeMap keeps the form fields sorted by key.
        Map<String, Object> params = new TreeMap<>();
        params.put("grant_type", "OTT");
        params.put("userId", stbInfoJson.get("epgUserId"));
        params.put("userToken", stbInfoJson.get("epgToken"));
        params.put("stbId", stbInfoJson.get("stbId"));
        params.put("cityCode", adapterParamsJson.get("cityCode"));
        HttpBaseClient.getInstance().post("/fy/login/oauth/token", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                refreshToken = false;
                JSONObject backJSON = JSONObject.parseObject(responseString);
                setRefreshToken(backJSON.getString("refresh_token"));
                setAccessToken(backJSON.getString("access_token"));
                setVoipId(backJSON.getString("voipId"));
                doSaveHttp();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed OTT login only logs the error field; queued requests stay in saveList.
                refreshToken = false;
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject errorInfo = JSONObject.parseObject(responseString);
                        SLOGGER.e(errorInfo.getString("error"));
                    } catch (Exception e) {
                        SLOGGER.e("getToken Exception ", e);
                    }
                }
            }
        });
    }

    /**
     * Writes only when the value differs from the stored one; an unset id is compared as an empty
     * string.
     */
    private void setVoipId(String voipId) {
        String crVoipId = CommonResource.getInstance().getString("voipId", "");
        if(!crVoipId.equals(voipId)) {
            CommonResource.getInstance().putString("voipId", voipId);
            SLOGGER.e(CommonResource.getInstance().getString("voipId", ""));
        }
    }

    public void release()
    {
        // Clears only the singleton reference: the next getInstance builds a manager with an empty
        // queue and a false flag, while the tokens stay in preferences.
        if(INSTANCE != null) {
            INSTANCE = null;
        }
    }
}
