/*
 * Sends the app's HTTP requests through one AsyncHttpClient held in a static field and built by
 * init on first use. Every get, post, put and delete call goes through httpWithVerifToken. It
 * signs the parameters with addParams, sets the Authorization and If-Modified-Since headers on the
 * shared client, and sends with a wrapping handler. That handler forwards results to the caller,
 * except that a 401 with invalid_token or unauthorized saves the request with HttpManager for a
 * token refresh. During a refresh, requests other than the token request are saved there instead
 * of sent.
 */
package com.evrerel.moudleapp.moudlevoip.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.moudleapp.moudlevoip.CommonConstants;
import com.evrerel.moudleapp.moudlevoip.utils.CommonResource;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mobile.voip.sdk.api.utils.MyLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * </b>功能描述:</b></br> 通过https协议直接进行业务相关request请求
 */
public class HttpBaseClient {

    public enum RequsetResult {
        DATA_NULL, RESPONSE_NULL, PARSE_ERROR, UNKNOWN_ERROR, SUCCESS, FAILED, DB_ERROR,
    }

    private static final MyLogger SLOGGER = MyLogger.getLogger("HttpBaseClient");

    private static AsyncHttpClient client = null;
    private static HttpBaseClient instance = null;

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the inner
     * check stops two racing threads from each creating one.
     */
    public static HttpBaseClient getInstance() {
        if (instance == null) {
            synchronized (HttpBaseClient.class) {
                if (instance == null) {
                    instance = new HttpBaseClient();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化http client
     */
    public static void init() {
        // Arguments are the library's fixNoHttpResponseException flag, HTTP port and HTTPS port.
        // Headers added to this client stay on it for every later request it sends.
        client = new AsyncHttpClient(false, 80, 443);
        client.setTimeout(30000);
        // Built once here, so a later change of the stored city code only appears after init runs
        // again.
        client.addHeader("User-Agent", getUserAgent());
    }

    public void initClientId(String clientId) {
        // Read when the Basic credentials for the token request are encoded, so it must be set
        // before that request.
        CommonConstants.ANDROID_CLIENT_ID = clientId;
    }

    public static String getUserAgent() {
        Context context = CommonResource.getInstance().getAppContext();

        String deviceModel = Build.VERSION.CODENAME;
        String deviceModel1 = Build.PRODUCT;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String deviceId = "imei";
        String networkType = "WIFI";
        String userCity = "0000";
        String adapterStr = CommonResource.getInstance().getString("adapterParams", "");
        JSONObject adapterJson = JSONObject.parseObject(adapterStr);
        // The emptiness check runs first, so an unset adapterParams never reaches containsKey;
        // without a cityCode the city stays 0000.
        if (!TextUtils.isEmpty(adapterStr) && adapterJson.containsKey("cityCode")) {
            userCity = adapterJson.getString("cityCode");
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = CommonResource.getInstance().getAppContext().getPackageManager()
                    .getPackageInfo(
                            CommonResource.getInstance().getAppContext().getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("voipapp-hjqSDK/android/");
        String versionTemp = packageInfo != null ? packageInfo.versionName + "."
                + packageInfo.versionCode
                : "1.0.0.0";
        sb.append(versionTemp).append("(");
        // deviceId and networkType are fixed strings here, not values read from the device.
        sb.append("Android ").append(deviceModel).append(";").append(userCity).append("|").append(deviceModel1)
                .append("|").append(model).append("|")
                .append(manufacturer).append(";").append(deviceId).append(";").append(networkType).append(";").append
                (context.getPackageName()).append(";").append(")");

        String getUserAgent = sb.toString();
        SLOGGER.d("getUserAgent=" + getUserAgent);

        return getUserAgent;
    }

    public void put(String url, Map<String, Object> params, AsyncHttpResponseHandler responseHandler) {
        // An ifModifiedSince of 0 makes httpWithVerifToken remove that header instead of sending
        // it.
        httpWithVerifToken(HttpType.PUT, url, 0, params, null, responseHandler);
    }

    public void get(String url, Map<String, Object> params, AsyncHttpResponseHandler responseHandler) {
        httpWithVerifToken(HttpType.GET, url, 0, params, null, responseHandler);
    }

    public void get(String url, Map<String, Object> params, long ifModifiedSince, AsyncHttpResponseHandler
            responseHandler) {
        httpWithVerifToken(HttpType.GET, url, ifModifiedSince, params, null, responseHandler);
    }

    public void post(String url, Map<String, Object> params, AsyncHttpResponseHandler responseHandler) {
        httpWithVerifToken(HttpType.POST, url, 0, params, null, responseHandler);
    }

    /**
     * The JSON body is sent as given; the nonce and sign built for this call are not attached on
     * the entity path.
     */
    public void postEntity(String url, StringEntity params, AsyncHttpResponseHandler responseHandler) {
        httpWithVerifToken(HttpType.POST, url, 0, null, params, responseHandler);
    }

    public void delete(String url, Map<String, Object> params, AsyncHttpResponseHandler responseHandler) {
        httpWithVerifToken(HttpType.DELETE, url, 0, params, null, responseHandler);
    }

    /**
     * Uploads bypass httpWithVerifToken: no nonce, sign or queueing, and the shared client sends
     * whatever Authorization header was set last.
     */
    public void postFile(String url, File file, final AsyncHttpResponseHandler responseHandler) {
        if (client == null) {
            init();
        }

        RequestParams params = new RequestParams();
        try {
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (responseHandler != null) {
                // A missing file is reported as a failure with status 0 and no headers or body.
                responseHandler.onFailure(0, null, null, e);
            }
            return;
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(statusCode, headers, responseBody);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, headers, responseBody, error);
                }
            }
        });
    }

    public static enum HttpType {
        POST, GET, DELETE, PUT
    }

    /**
     * Adds nonce to the caller's map itself. The sign is the MD5 of each key followed by its value
     * in the map's iteration order, then the URL and a fixed suffix. For a TreeMap holding a=1,
     * the signed text starts a1nonce, then the nonce, then the URL. Files and streams contribute
     * only their key.
     */
    public RequestParams addParams(Map<String, Object> map, String url) {
        if (map == null) {
            map = new TreeMap<String, Object>();
        }

        long time = System.currentTimeMillis();
        // Millisecond time followed by 5 random lowercase letters or digits.
        String nonce = String.valueOf(time) + getRandomString(5);
        map.put("nonce", nonce);

        RequestParams params = new RequestParams();
        StringBuilder temp = new StringBuilder();
        Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            temp.append(entry.getKey() == null ? "" : entry.getKey());

            // 文件和流的内容不参与签名
            if (entry.getValue() instanceof File) {
                try {
                    params.put(entry.getKey() == null ? "" : entry.getKey(), (File) entry.getValue());
                } catch (FileNotFoundException e) {
                    // An unreadable file is left out of the request, although its key is already
                    // in the signed text.
                    continue;
                }
            } else if (entry.getValue() instanceof InputStream) {
                InputStream inputStream = (InputStream) entry.getValue();
                // Streams are sent as multipart parts, with the key used as both field name and
                // file name.
                params.put(entry.getKey(), inputStream, entry.getKey(), "Multipart/form-data");
            } else {
                temp.append(entry.getValue() == null ? "" : entry.getValue());
                params.put(entry.getKey() == null ? "" : entry.getKey(),
                        entry.getValue() == null ? "" : entry.getValue());
            }
        }

        temp.append(url);
        temp.append("YOUR_SIGN_SECRET");
        String sign = md5(temp.toString());

        // A nonce or sign already in the parameters is kept, so a caller-supplied sign replaces
        // the computed one.
        if (!params.has("nonce")) {
            params.put("nonce", nonce);
        }
        if (!params.has("sign")) {
            params.put("sign", sign);
        }

        return params;
    }

    /**
     * Returns 32 lowercase hex characters for the UTF-8 bytes. Null or empty input, or an
     * exception while hashing, returns the input unchanged.
     */
    private static String md5(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8','9', 'a', 'b', 'c', 'd', 'e', 'f'};
                byte[] digest = messageDigest.digest(str.getBytes("UTF8"));
                StringBuffer hex = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Each byte is masked to 0 to 255 and split into high and low nibbles; -1
                    // becomes 255 and writes f then f.
                    hex.append(hexDigits[(digest[i] & 0xFF) / 16]);
                    hex.append(hexDigits[(digest[i] & 0xFF) % 16]);
                }
                str = hex.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Each character is drawn uniformly by SecureRandom from the 36 lowercase letters and digits.
     */
    public static String getRandomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }


    /**
     * 在request header中加入验证token信息请求服务
     *
     * @param url          接口URL
     * @param map          请求参数
     * @param responseHandler
     */
    private void httpWithVerifToken(final HttpType httpType, final String url, long ifModifiedSince, final Map<String, Object> map, StringEntity entity, final AsyncHttpResponseHandler responseHandler) {

        if (client == null) {
            init();
        }

        final RequestParams params;
        // A null map is replaced by a new TreeMap for signing, but saveHttp below still receives
        // the original map.
        if (map == null) {
            params = addParams(new TreeMap<String, Object>(), url);
        } else {
            params = addParams(map, url);
        }

        //如果是获取token时候 或者 不是去刷新token，这两种情况下，直接进行连接。否则走保存的队列
        if (url.equals("/fy/login/oauth/token") || !HttpManager.getInstance().isRefreshToken()) {
            /* 发送http请求处理 */
            SLOGGER.d("HttpEqClient::" + httpType + "::url::start, " + AsyncHttpClient.getUrlWithQueryString(false, getAbsoluteUrl(url), params) + "; ifModifiedSince=" + ifModifiedSince);
            // Reached for the token request at any time, and for other requests only while no
            // refresh is running.
            final RequestParams finalParams = params;
            AsyncHttpResponseHandler tokenResponseHandler = new AsyncHttpResponseHandler() {

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);

                    if (responseHandler != null) {
                        responseHandler.onProgress(bytesWritten, totalSize);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    final String responseString = TextHttpResponseHandler.getResponseString(responseBody, "UTF-8");
                    SLOGGER.d("HttpEqClient-onSuccess::" + httpType + "::onSuccess::back, " + AsyncHttpClient.getUrlWithQueryString(false, getAbsoluteUrl(url), finalParams) + " [" + statusCode + "]" + responseString + ",responseHander is null:" + (responseHandler == null));

                    if (responseHandler != null) {
                        responseHandler.onSuccess(statusCode, headers, responseBody);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable throwable) {
                    /* token验证失败，需要重新获取 */
                    final String responseString = TextHttpResponseHandler.getResponseString(responseBody, "UTF-8");
                    SLOGGER.d("HttpEqClient-onFailure::" + httpType + "::onFailure::back, " + AsyncHttpClient.getUrlWithQueryString(false, getAbsoluteUrl(url), finalParams) + " [" + statusCode + "]" + responseString);
                    // An empty body skips the token checks and goes straight to the caller's
                    // onFailure.
                    if (!TextUtils.isEmpty(responseString)) {
                        try {
                            // Failures of the token request are passed straight to the caller and
                            // are not saved for retry.
                            if (url.equals("/fy/login/oauth/token")) {
                                if (responseHandler != null) {
                                    responseHandler.onFailure(statusCode, headers, responseBody,
                                            throwable);
                                }
                                return;
                            }

                            JSONObject errorInfo = JSONObject.parseObject(responseString);

                            // Only this 401 case is absorbed: the request is saved with
                            // HttpManager and the caller gets no callback now. getToken is called
                            // only when no refresh is already running.
                            if (statusCode == 401 && ("invalid_token".equals(errorInfo.getString("error")) || "unauthorized".equals(errorInfo.getString("error")))) {
                                if (HttpManager.getInstance().isRefreshToken()) {
                                    HttpManager.getInstance().saveHttp(httpType, url, map, entity, ifModifiedSince, responseHandler);
                                } else {
                                    HttpManager.getInstance().saveHttp(httpType, url, map, entity, ifModifiedSince, responseHandler);
                                    HttpManager.getInstance().getToken();
                                }
                                return;
                            }
                        } catch (Exception e) {
                            // A body that is not JSON ends up here and falls through to the normal
                            // failure callback.
                            SLOGGER.e("httpWithVerifToken Exception ", e);
                        }
                    }
                    SLOGGER.d("httpWithVerifToken responseHandler is null ? " + (responseHandler == null));
                    if (responseHandler != null) {
                        responseHandler.onFailure(statusCode, headers, responseBody, throwable);
                    }
                }
            };

            // NO_WRAP keeps the encoded clientId:package pair on one line, as a header value
            // needs.
            final String basicBase = Base64.encodeToString((CommonConstants.ANDROID_CLIENT_ID + ":" + CommonResource
                    .getInstance().getAppContext().getPackageName()).getBytes(), Base64.NO_WRAP);

            String token = HttpManager.getInstance().getAccessToken();
            SLOGGER.d("http access token present : " + !TextUtils.isEmpty(token));

            // Set on the shared client, so this header also applies to later requests, uploads
            // included, until it is replaced.
            if (url.equals("/fy/login/oauth/token")) {
                client.addHeader("Authorization", "Basic " +basicBase);
            } else {
                client.addHeader("Authorization", "Bearer " + token);
            }

            if (ifModifiedSince > 0) {
                // The header carries the raw number as passed in, not an HTTP date string.
                client.addHeader("If-Modified-Since", String.valueOf(ifModifiedSince));
            } else {
                client.removeHeader("If-Modified-Since");
            }

            if (httpType == HttpType.GET) {
                try {
                    client.get(getAbsoluteUrl(url), params, tokenResponseHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (httpType == HttpType.POST) {
                if (entity != null) {
                    // A JSON body takes precedence over the signed form parameters, which are not
                    // sent on this path.
                    client.post(null, getAbsoluteUrl(url), entity, "application/json", tokenResponseHandler);
                } else {
                    client.post(getAbsoluteUrl(url), params, tokenResponseHandler);
                }
            } else if (httpType == HttpType.DELETE) {
                client.delete(getAbsoluteUrl(url), params, tokenResponseHandler);
            } else if (httpType == HttpType.PUT) {
                client.put(getAbsoluteUrl(url), params, tokenResponseHandler);
            }
        } else {
            /* 正在刷新token时，将请求保存到队列 */
            SLOGGER.d("HttpEqClient:: is refreshToken, save http");
            // Nothing is sent and no callback fires here; the handler is handed to HttpManager
            // together with the request.
            HttpManager.getInstance().saveHttp(httpType, url, map, entity, ifModifiedSince, responseHandler);
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Absolute URLs are used as given. Relative ones get the setting
        // digitallife.voip.app.server prepended, CommonConstants.HTTP_APP_SERVER by default.
        if (relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://")) {
            return relativeUrl;
        }
        return System.getProperty("digitallife.voip.app.server", CommonConstants.HTTP_APP_SERVER) + relativeUrl;
    }
}
