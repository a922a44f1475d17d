/*
 * Fetches app content and account data from the backend over HTTP and reports each result through
 * a DlCallback or DlDoubleCallback. Every public method starts its own thread, makes one blocking
 * call through the cookie-carrying OkHttp client from DlOkHttpClient, and calls the callback on
 * that worker thread. Home, life and service responses are also written to the local databases,
 * and message lists go into DlMessageDb. Calls tied to the user's session share one pattern: a 401
 * reply clears the stored LoginInfo and sends the update-data local broadcast, while a success
 * updates the in-memory LoginInfo and saves it again. Failures are reported as sentinel values
 * such as null, false, an empty string, or -1 in place of an HTTP status code.
 */
package com.obvalin.digitallife.network;

import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.db.DlInfoDataDb;
import com.obvalin.digitallife.db.DlMessageDb;
import com.obvalin.digitallife.db.DlServiceDb;
import com.obvalin.digitallife.ui.models.ChargeBean;
import com.obvalin.digitallife.ui.models.DlUserInfo;
import com.obvalin.digitallife.ui.models.FlowBean;
import com.obvalin.digitallife.ui.models.LifeBean;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.ui.models.MainSettingsBean;
import com.obvalin.digitallife.ui.models.MessageBean;
import com.obvalin.digitallife.ui.models.OperationBean;
import com.obvalin.digitallife.ui.models.PageHomeBean;
import com.obvalin.digitallife.ui.models.RemindedSettingBean;
import com.obvalin.digitallife.ui.models.ServiceBean;
import com.obvalin.digitallife.ui.models.UserTraceModel;
import com.obvalin.digitallife.utils.ChannelUtils;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.DeviceInfoUtils;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.DlDoubleCallback;
import com.obvalin.digitallife.utils.DlOkHttpClient;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and no method waits for its thread, so a caller learns the outcome only
 * when its callback fires, and several calls may run at the same time.
 */
public class DlHttpProcessor {

    /**
     * Content type given to the avatar file part in uploadAvatar, whatever the file's real format.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    /**
     * 获取首页数据
     * @param version
     *            用于判断最新数据
     * @param callback
     */
    public static void getHomePageData(final long version , final DlDoubleCallback<Long , PageHomeBean.DataBean> callback){
        // execute() below blocks, so the work runs on a fresh thread and this method returns at
        // once; any UI work done in the callback has to be posted back to the main thread by the
        // caller.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // The URL is the base, then the version number as a path segment, then the
                // clientversion query; for version 12 it reads HOMEPAGE_URL +
                // "12?clientversion=Android " + the version string, and OkHttp's URL parser
                // percent-encodes the space.
                Request req = new Request.Builder().url(Consts.HOMEPAGE_URL + version
                        + "?clientversion=Android "
                        + Consts.getVersionString(DLApplication.getInstance()))
                        .build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if (response.isSuccessful()) {
                        // string() consumes the body once; the raw text is kept so the exact
                        // server JSON can be cached, not a re-serialized bean.
                        String responseText = response.body().string();
                        Gson gson = new Gson();
                        // An empty body makes Gson return null, so the getCode() call below throws
                        // a NullPointerException and ends in the catch block with (null, null).
                        PageHomeBean pageHomeBean = gson.fromJson(responseText, PageHomeBean.class);

                        // There are three outcomes. Code 200 gives (version, data). Any other code
                        // except 500 that still carries data gives (null, data), for example code
                        // 304 with data. Everything else gives (null, null).
                        if (pageHomeBean.getCode() == 200//正确返回
                                ) {
                            // When a 200 reply has no data, both callback arguments end up null,
                            // the same as a failure.
                            Long newVersion = pageHomeBean.getData() != null ? pageHomeBean.getData().getVersion() : null;
                            // Only a 200 reply that carries data is cached under TYPE_HOMEPAGE;
                            // the non-200 branch below passes data on without caching it.
                            if (pageHomeBean.getData() != null) {
                                //存入数据库缓存
                                DlInfoDataDb.replaceData(DlInfoDataDb.TYPE_HOMEPAGE, responseText);
                            }
                            // The callback runs before the body is closed on the next line, so a
                            // slow callback keeps the response open that much longer.
                            callback.process(newVersion, pageHomeBean.getData());
                        } else if (pageHomeBean.getCode() != 500
                                && pageHomeBean.getData() != null) {
                            callback.process(null, pageHomeBean.getData());
                        } else {
                            callback.process(null, null);
                        }

                    } else {
                        callback.process(null, null);
                    }
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(null, null);
                }
            }
        });
        t.start();
    }

    /**
     * 获取生活数据
     * @param version
     *            用于判断最新数据
     * @param callback
     */
    public static void getLifeData(final long version , final DlCallback<Long> callback){
        // Same threading and URL scheme as getHomePageData, but the result carries only a version
        // number.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                Request req = new Request.Builder().url(Consts.LIFE_URL + version
                        + "?clientversion=Android "
                        + Consts.getVersionString(DLApplication.getInstance()))
                        .build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if (response.isSuccessful()) {
                        String responseText = response.body().string();
                        Gson gson = new Gson();
                        LifeBean lifeBean = gson.fromJson(responseText, LifeBean.class);

                        // Unlike the home page, any code other than 200 yields null even if the
                        // reply has data.
                        if (lifeBean.getCode() == 200) {//正确返回
                            Long newVersion = lifeBean.getData() != null ? lifeBean.getData().getVersion() : null;
                            // The parsed data is not handed to the callback; only the raw text is
                            // stored under TYPE_LIFEPAGE, and the callback learns just the new
                            // version.
                            if (lifeBean.getData() != null) {
                                //存入数据库缓存
                                DlInfoDataDb.replaceData(DlInfoDataDb.TYPE_LIFEPAGE, responseText);
                            }
                            callback.process(newVersion);

                        } else {
                            callback.process(null);
                        }
                    } else {
                        callback.process(null);
                    }
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(null);
                }
            }
        });
        t.start();
    }

    /**
     * 获取服务号数据
     * @param callback
     */
    public static void getServiceData(final DlCallback<Boolean> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // Uses the fixed path segment "-1" where the other content URLs put a version
                // number.
                Request req = new Request.Builder().url(Consts.SERVICE_URL + "-1"
                        + "?clientversion=Android "
                        + Consts.getVersionString(DLApplication.getInstance()))
                        .build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if (response.isSuccessful()) {
                        String responseText = response.body().string();
                        Gson gson = new Gson();
                        ServiceBean serviceBean = gson.fromJson(responseText, ServiceBean.class);
                        // Success needs both code 200 and non-null data; a 200 with no data
                        // reports false and leaves the service table untouched.
                        if (serviceBean.getCode() == 200//正确返回
                                && serviceBean.getData() != null) {
                            // Order matters: updateAppOffLine runs on the stored rows before
                            // insertOrUpdateAll writes the received list, so entries in the new
                            // list get the later write.
                            DlServiceDb.updateAppOffLine();
                            DlServiceDb.insertOrUpdateAll(serviceBean.getData());
                            // true is reported only after both database calls have returned
                            // without throwing.
                            callback.process(true);
                        } else {
                            callback.process(false);
                        }

                    } else {
                        callback.process(false);
                    }
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(false);
                }
            }
        });
        t.start();
    }



    /**
     * 获取天气数据
     * @param region
     *            城市代码
     * @param callback
     */
    public static void getWeatherData(final String region , final DlCallback<String> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // The region code is appended directly to WEATHER_URL, and unlike the content
                // calls no clientversion query is added.
                Request req = new Request.Builder().url(Consts.WEATHER_URL + region)
                        .build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if (response.isSuccessful()) {
                        String responseText = response.body().string();
                        // The raw body is passed on unparsed; an empty string means failure, so a
                        // successful reply with an empty body looks the same to the caller as an
                        // error.
                        callback.process(responseText);
                    } else {
                        callback.process("");
                    }
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process("");
                }
            }
        });
        t.start();
    }


    /**
     * 登录
     * @param token
     * @param callback
     * 				返回是否登录成功
     */
    public static void login(final String token , final DlCallback<Boolean> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // Stays false unless the HTTP status, the JSON code, and the parsing of the user
                // info all succeed.
                Boolean callbackResult = false;
                // Form fields: "t" carries the token, followed by device id, vendor, channel id
                // (turned into text by string concatenation) and the client version string.
                FormBody body = new FormBody.Builder()
                		.add("t",token)
                        .add("deviceid",DeviceInfoUtils.getDeviceId())
                        .add("vendor",DeviceInfoUtils.getVendor())
                        .add("channelid",""+ChannelUtils.getWalleChannel())
                        .add("clientversion","Android "+Consts.getVersionString(DLApplication.getInstance()))
                        .build();
                Request req = new Request.Builder().post(body).url(Consts.LOGIN_URL)
                        .build();
                try {
                	Response response = httpClient.newCall(req).execute();
                	if (response.isSuccessful()) {
                		String responseText = response.body().string();
                		JSONObject jsonObject = new JSONObject(responseText);
                		// has("code") is checked before getInt so a missing key falls to the false
                		// result; a non-numeric code makes getInt throw a JSONException, which is
                		// caught below.
                		if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data")) {
                			JSONObject data = jsonObject.getJSONObject("data");
                			Gson gson = new Gson();
                			// The userinfo entry is read as text and parsed by Gson into
                			// DlUserInfo; a missing entry throws and the login reports false.
                			DlUserInfo userInfo = gson.fromJson(data.getString("userinfo"), DlUserInfo.class);
                            LoginInfo loginInfo = new LoginInfo();
                            loginInfo.userInfo = userInfo;
                            // userId is copied into its own field on LoginInfo, which getMsg later
                            // reads as the message recipient.
                            loginInfo.userId = userInfo.userId;
                			// The login is saved before the broadcasts go out, so receivers that
                			// read LoginInfo already see the new user.
                			LoginInfo.saveInstance(loginInfo);
                            //登录成功
                            DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_LOGIN_SUCCESS);//发送登录成功广播
                            // A second broadcast, the same update-data type that the logout paths
                            // send, so listeners refresh their data after login too.
                            DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);

                        	callbackResult = true;
                        }
                    }
                    // One callback covers every non-exception path: true only when the block above
                    // finished, false for non-2xx statuses or failed JSON checks, and no broadcast
                    // is sent on failure.
                    callback.process(callbackResult);
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(callbackResult);
                }
            }
        });
        t.start();
    }


    /**
     * 修改性别
     * @param gender
     * @param callback
     */
    public static void modifyGender(final int gender , final DlDoubleCallback<Boolean,Integer> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
            	
            	// The gender is sent as decimal text in form field "g"; no range check is done
            	// here.
            	FormBody body = new FormBody.Builder()
                .add("g",""+gender).build();
            	
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
            	Request req = new Request.Builder().post(body).url(Consts.MODIFY_GENDER_URL).build();
                try {
                	Response response = httpClient.newCall(req).execute();
                	// On 401 the local login is cleared and the broadcast sent, and then execution
                	// continues; since 401 is not a 2xx status, the callback then gets (false,
                	// 401).
                	if(response.code() == 401){
                		LoginInfo.logoff();
                		DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);//发送登出成功广播
                	}
                	if (response.isSuccessful()) {
                		// The local copy changes only after a 2xx reply. The body is never read,
                		// so any 2xx status counts as success whatever its JSON says.
                		LoginInfo.getInstance().userInfo.gender = gender;
                		LoginInfo.saveInstance(LoginInfo.getInstance());
                		callback.process(true,response.code());
                	}else{
                		callback.process(false,response.code());
                	}
                	response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // -1 stands in for the status code when no HTTP response was obtained, for
                    // example on a network error.
                    callback.process(false,-1);
                }
            }
        });
        t.start();
    }


    /**
     * 修改昵称
     * @param nickname
     * @param callback
     */
    public static void modifyNickname(final String nickname , final DlDoubleCallback<Boolean,Integer> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // The nickname goes in form field "n" as given; FormBody URL-encodes it, so
                // non-ASCII names are sent intact.
                FormBody body = new FormBody.Builder()
                        .add("n",nickname).build();
            	Request req = new Request.Builder().post(body).url(Consts.MODIFY_NICKNAME_URL).build();
                try {
                	Response response = httpClient.newCall(req).execute();
                	if(response.code() == 401){
                		LoginInfo.logoff();
                		DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);//发送登出成功广播
                	}
                	if (response.isSuccessful()) {
                		// Same flow as modifyGender: the local nickname changes and is saved only
                		// on a 2xx status.
                		LoginInfo.getInstance().userInfo.nickName = nickname;
                		LoginInfo.saveInstance(LoginInfo.getInstance());
                		callback.process(true,response.code());
                	}else{
                		callback.process(false,response.code());
                	}
                	response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(false,-1);
                }
            }
        });
        t.start();
    }



    /**
     * 上传头像
     * @param callback
     */
    public static void uploadAvatar(final String avatarUrl , final DlDoubleCallback<String,Integer> callback){
    	// The File is built on the caller's thread; whether it exists is not checked here.
    	File f = new File(avatarUrl);
    	if(f != null){
    		Thread t = new Thread(new Runnable() {

    			@Override
    			public void run() {
    				OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
    				MultipartBody.Builder builder = new MultipartBody.Builder()
    				.setType(MultipartBody.FORM);
    				// The part is named "img" and takes the file's own name. OkHttp reads the file
    				// only when the request is written, so a missing or unreadable file shows up
    				// as an IOException from execute() and gives ("", -1).
    				builder.addFormDataPart("img", f.getName(), RequestBody.create(MEDIA_TYPE_PNG, f));
    				MultipartBody requestBody = builder.build();
    				Request req = new Request.Builder().url(Consts.UPLOAD_AVATAR_URL).post(requestBody).build();
    				try {
    					Response response = httpClient.newCall(req).execute();
    					if(response.code() == 401){
    						LoginInfo.logoff();
    						DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);//发送登出成功广播
    					}
    					if (response.isSuccessful()) {
    						String responseText = response.body().string();
    						JSONObject jsonObject = new JSONObject(responseText);
    						// A 2xx reply also needs JSON code 200 and a data entry; otherwise the
    						// callback gets an empty string along with the HTTP status, for
    						// example ("", 200).
    						if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data")) {
    							// The server's data string becomes the stored avatar value and is
    							// also what the callback receives.
    							LoginInfo.getInstance().userInfo.avatar = jsonObject.getString("data");
    							LoginInfo.saveInstance(LoginInfo.getInstance());
    							callback.process(jsonObject.getString("data"),response.code());
    						} else {
    							callback.process("",response.code());
    						}
    					}else{
                    		callback.process("",response.code());
                    	}
    					response.body().close();
    				} catch (Exception e) {
    					e.printStackTrace();
    					callback.process("",-1);
    				}
    			}
    		});
    		t.start();
    	}
    }


    /**
     * 修改生日
     * @param birthday
     * @param callback
     */
    public static void modifyBirthday(final long birthday , final DlDoubleCallback<Boolean,Integer> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // The birthday long is sent as its decimal text in form field "b", so 123 is sent
                // as "123"; its unit is whatever the caller passed.
                FormBody body = new FormBody.Builder()
                        .add("b",""+birthday).build();
            	Request req = new Request.Builder().post(body).url(Consts.MODIFY_BIRTHDAY_URL).build();
                try {
                	Response response = httpClient.newCall(req).execute();
                	if(response.code() == 401){
                		LoginInfo.logoff();
                		DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);//发送登出成功广播
                	}
                	if (response.isSuccessful()) {
                		// Written to the in-memory LoginInfo and saved only after a 2xx status,
                		// just like the other profile edits.
                		LoginInfo.getInstance().userInfo.birthday = birthday;
                		LoginInfo.saveInstance(LoginInfo.getInstance());
                		callback.process(true,response.code());
                	}else{
                		callback.process(false,response.code());
                	}
                	response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(false,-1);
                }
            }
        });
        t.start();
    }

    /**
     * 退出登录
     * @param callback
     */
    public static void loginOff(final DlCallback<Boolean> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // A DELETE with no body; the session is identified only by the client's cookies.
                Request req = new Request.Builder().delete().url(Consts.LOGIN_OFF_URL).build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    // A 401 also counts as logged out, so the local session is cleared even when
                    // the server no longer recognises it.
                    if (response.isSuccessful() || response.code() == 401) {
                    	LoginInfo.logoff();
                    	// The callback runs before the update-data broadcast is sent, so it sees
                    	// the cleared LoginInfo but listeners may not have refreshed yet.
                    	callback.process(true);
                    	DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);//发送登出成功广播
                    }else{
                    	callback.process(false);
                    }
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(false);
                }
            }
        });
        t.start();
    }

    /**
     * 意见反馈
     * @param callback
     */
    public static void feedBack(final String content , final DlDoubleCallback<Boolean,Integer> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
            	OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
            	// Feedback text goes in form field "f"; nothing is written to local state on
            	// either outcome.
            	FormBody body = new FormBody.Builder()
                .add("f",content).build();

            	Request req = new Request.Builder()
            	.post(body)
            	.url(Consts.FEED_BACK_URL).build();
            	try {
            		Response response = httpClient.newCall(req).execute();
            		if(response.code() == 401){
            			LoginInfo.logoff();
            			DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);//发送登出成功广播
            		}
            		// Success depends only on the HTTP status; the response body is never read.
            		if (response.isSuccessful()) {
            			callback.process(true,response.code());
            		}else{
            			callback.process(false,response.code());
            		}
            		response.body().close();
            	} catch (Exception e) {
            		e.printStackTrace();
            		callback.process(false,-1);
            	}
            }
        });
        t.start();
    }

    /**
     * 检查版本更新
     * @param callback
     */
    public static void checkVersion(final String version , final DlCallback<String> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                Request req = new Request.Builder()
                        .url(Consts.CHECK_VERSION + "version=" + version).build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if (response.isSuccessful()) {
                        String responseText = response.body().string();
                        // Like getWeatherData, the raw body is returned unparsed and an empty
                        // string stands for every failure.
                        callback.process(responseText);
                    } else {
                        callback.process("");
                    }
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process("");
                }
            }
        });
        t.start();
    }

    /**
     * 查询话费
     *
     * @param callback
     */
    public static void getCharge(final String token, final DlCallback<String> callback) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // The token is appended directly to the charge URL with no encoding or separator
                // added.
                Request req = new Request.Builder().url(Consts.CHECK_CHARGE_RUL + token).build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if (response.isSuccessful()) {
                        String responseText = response.body().string();
                        // Three checks lead to the same empty-string result: non-empty body, a
                        // parsed bean, and a non-empty retDesc; only retDesc text is ever passed
                        // on.
                        if (responseText != null && !responseText.equals("")) {
                            ChargeBean bean = new Gson().fromJson(responseText, ChargeBean.class);
                            if (bean != null && bean.getRetDesc() != null && !bean.getRetDesc().equals("")) {
                                callback.process(bean.getRetDesc());
                            } else {
                                callback.process("");
                            }
                        } else {
                            callback.process("");
                        }
                    } else {
                        callback.process("");
                    }
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process("");
                }
            }
        });
        t.start();
    }

    /**
     * 查询流量
     *
     * @param callback
     */
    public static void getFlow(final String token, final DlDoubleCallback<String, List<FlowBean.DataBean.ItemListBean.ItemsBean>> callback) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                Request req = new Request.Builder().url(Consts.CHECK_FLOW_URL + token).build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if (response.isSuccessful()) {
                        String responseText = response.body().string();
                        if (responseText != null && !responseText.equals("")) {
                            FlowBean bean = new Gson().fromJson(responseText, FlowBean.class);
                            if (bean != null && bean.getData() != null) {
                            	// A reply with data but no item list still reports the remaining
                            	// amount, with a null list; the caller must accept a null second
                            	// argument on success too.
                            	if (bean.getData().getItemList() == null) {
                            		callback.process(bean.getData().getRemain(),null);
                            	}else {
                            		// The items list is passed to the callback as returned by the
                            		// bean's getter.
                            		callback.process(bean.getData().getRemain(),bean.getData().getItemList().getItems());
    							}
                            } else {
                                callback.process("",null);
                            }
                        } else {
                            callback.process("",null);
                        }
                    } else {
                        callback.process("",null);
                    }
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process("",null);
                }
            }
        });
        t.start();
    }

    /**
     * 查询运营图
     *
     * @param callback
     */
    public static void getOperationPic(final long version, final DlCallback<OperationBean.DataBean> callback) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // The version is appended to OPERATION_URL with no clientversion query.
                Request req = new Request.Builder().url(Consts.OPERATION_URL + version).build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if (response.isSuccessful()) {
                        String responseText = response.body().string();
                        if (responseText != null && !responseText.equals("")) {
                            OperationBean bean = new Gson().fromJson(responseText, OperationBean.class);
                            // The JSON code field is not checked, so whatever data Gson parsed,
                            // possibly null, is passed through.
                            callback.process(bean.getData());
                        } else {
                            callback.process(null);
                        }
                    } else {
                        callback.process(null);
                    }
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(null);
                }
            }
        });
        t.start();
    }

    /**
     * 用户行为收集
     * @param model
     */
    public static void userTrace(final UserTraceModel model){
        // Sends one user-activity record and reports nothing back; there is no callback.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // Sent as a JSON body, unlike the form-encoded profile calls.
                MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
                JSONObject jsonObject = new JSONObject();
                try {
                    // mobile and channelid are turned into strings by concatenation, so a null
                    // mobile is sent as the text "null"; org.json's put drops a key whose value is
                    // null, so a null deviceid, vendor, clientversion or url leaves that key out.
                    jsonObject.put("mobile", "" + model.mobile)
                            .put("deviceid", model.deviceid)
                            .put("vendor", model.vendor)
                            .put("channelid", "" + model.channelid)
                            .put("clientversion", model.clientversion)
                            .put("type", model.type)
                            .put("url", model.url);
                } catch (JSONException e) {
                    // If a put throws, the object built so far is still sent below.
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
                Request req = new Request.Builder().post(requestBody).url(Consts.POST_LOGS).build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    // The outcome is ignored; only the body close matters here.
                    if (response.isSuccessful()) {

                    }
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * 设置天气提醒
     * @param callback
     */
    public static void setWeatherState(final int msgtype, final int substype, final int status ,final DlCallback<Integer> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // All three ints are sent as decimal text form fields.
                FormBody body = new FormBody.Builder()
                        .add("msgtype",""+msgtype)
                        .add("substype",""+substype)
                        .add("status",""+status).build();
                Request req = new Request.Builder().post(body).url(Consts.REMAINDED_WEATHER_SETTING_URL).build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if(response.code() == 401){
                        LoginInfo.logoff();
                        DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);//发送登出成功广播
                    }
                    // The callback gets the raw HTTP status, 401 included, after the logout
                    // handling above; -1 means no response was received.
                    callback.process(response.code());
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(-1);
                }
            }
        });
        t.start();
    }

    /**
     * 获取天气提醒的状态
     * @param callback
     */
    public static void getWeatherState(final DlDoubleCallback<RemindedSettingBean,Integer> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // The same URL as setWeatherState, read with GET instead of POST.
                Request req = new Request.Builder().url(Consts.REMAINDED_WEATHER_SETTING_URL).build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if(response.code() == 401){
                        LoginInfo.logoff();
                        DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);//发送登出成功广播
                    }
                    if (response.isSuccessful()) {
                        String responseText = response.body().string();
                        if (responseText != null && !responseText.equals("")) {
                            RemindedSettingBean bean = new Gson().fromJson(responseText, RemindedSettingBean.class);
                            // The whole parsed bean is passed on, so the caller must check its
                            // inner code field; an empty body gives (null, status).
                            callback.process(bean,response.code());
                        } else {
                            callback.process(null,response.code());
                        }
                    } else {
                        callback.process(null,response.code());
                    }
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(null,-1);
                }
            }
        });
        t.start();
    }

    /**
     * 获取消息
     * @param callback
     */
    public static void getMsg(final boolean isCheckLogin , final DlCallback<Integer> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                Request req = new Request.Builder().url(Consts.GET_MESSAGE_URL).build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    // Only callers that pass true clear the login on 401; with false, a 401 is
                    // reported through the callback and the stored login is kept.
                    if(isCheckLogin && response.code() == 401){
                        LoginInfo.logoff();
                        DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);//发送登出成功广播
                    }
                    if (response.isSuccessful()) {
                        String responseText = response.body().string();
                        if (responseText != null && !responseText.equals("")) {
                            MessageBean bean = new Gson().fromJson(responseText, MessageBean.class);
                            // Messages are stored only while a user is logged in, so a reply that
                            // arrives after logout is not saved.
                            if (bean != null && bean.getData() != null && LoginInfo.getInstance() != null) {
                                DlMessageDb.insertMessage(bean.getData().getMsgList());
                            }
                        }

                        // After the sync, if a logged-in user's local message table is still
                        // empty, one built-in greeting message is inserted so the list shows an
                        // entry.
                        if (LoginInfo.getInstance() != null && DlMessageDb.getMessageList().size() == 0) {
                            List<MessageBean.DataBean.MsgListBean> list = new ArrayList<>();
                            MessageBean.DataBean.MsgListBean bean = new MessageBean.DataBean.MsgListBean();
                            // The id, type and status of -1 and the fixed sender id set this
                            // locally made entry apart from server messages.
                            bean.setId(-1);
                            bean.setFromid(99999999);
                            // The recipient is the logged-in user's id, narrowed with an int cast.
                            bean.setToid((int)LoginInfo.getInstance().userId);
                            bean.setMsg("主人，我是您的小助手，非常乐意为您效劳");
                            bean.setType(-1);
                            bean.setStatus(-1);
                            bean.setDatetime(System.currentTimeMillis());
                            bean.setTitle("消息提醒");
                            bean.setLinkurl("默认");
                            bean.setLinktitle("去设置");
                            list.add(bean);
                            DlMessageDb.insertMessage(list);
                        }

                    }
                    // Reports the HTTP status for every response; the exception path below reports
                    // null, not -1, so callers must handle a null Integer.
                    callback.process(response.code());
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(null);
                }
            }
        });
        t.start();
    }

    /**
     * 设置主推荐提醒
     * @param callback
     */
    public static void setMainSettings(final MainSettingsBean.DataBean bean, final DlCallback<Integer> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
                JSONObject jsonObject = new JSONObject();
                try {
                    // The bean's fields are copied one by one into a JSON body under these keys;
                    // the id key is sent along with the other fields.
                    jsonObject.put("type", bean.getType())
                            .put("alertType", bean.getAlertType())
                            .put("alertTime", bean.getAlertTime())
                            .put("alertValue", bean.getAlertValue())
                            .put("title", bean.getTitle())
                            .put("content", bean.getContent())
                            .put("id", bean.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
                Request req = new Request.Builder().post(requestBody).url(Consts.MAIN_SETTINGS_URL).build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if(response.code() == 401){
                        LoginInfo.logoff();
                        DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);//发送登出成功广播
                    }
                    // Like setWeatherState, this passes on the raw status, with -1 when no
                    // response was received.
                    callback.process(response.code());
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(-1);
                }
            }
        });
        t.start();
    }

    /**
     * 获取主推荐提醒列表
     * @param callback
     */
    public static void getMainSettingsList(final DlDoubleCallback<List<MainSettingsBean.DataBean>, Integer> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                Request req = new Request.Builder().url(Consts.GET_MAIN_SETTINGS_URL).build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if(response.code() == 401){
                        LoginInfo.logoff();
                        DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);//发送登出成功广播
                    }
                    if (response.isSuccessful()) {
                        String responseText = response.body().string();
                        // The JSON code is not checked; an empty body makes Gson return null, the
                        // getData() call then throws, and the callback gets (null, -1).
                        MainSettingsBean bean = new Gson().fromJson(responseText, MainSettingsBean.class);
                        callback.process(bean.getData(),response.code());
                    } else {
                        callback.process(null,response.code());
                    }
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(null,-1);
                }
            }
        });
        t.start();
    }

    /**
     * 删除主推荐提醒
     * @param callback
     */
    public static void deleteMainSettingsList(final  int id,final DlCallback<Integer> callback){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient httpClient = DlOkHttpClient.getOkHttpClientWithCookie();
                // The id is appended straight to the delete URL, so id 42 sends DELETE to
                // DELETE_MAIN_SETTINGS_URL + "42".
                Request req = new Request.Builder().delete().url(Consts.DELETE_MAIN_SETTINGS_URL + id).build();
                try {
                    Response response = httpClient.newCall(req).execute();
                    if(response.code() == 401){
                        LoginInfo.logoff();
                        DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);//发送登出成功广播
                    }
                    // The raw HTTP status is the only result; no local list is changed here, so
                    // callers need to refresh through getMainSettingsList.
                    callback.process(response.code());
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.process(-1);
                }
            }
        });
        t.start();
    }
}
