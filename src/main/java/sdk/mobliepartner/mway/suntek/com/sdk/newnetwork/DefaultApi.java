/*
 * Declares the Retrofit endpoints the SDK calls for tokens, SMS templates, and chat group
 * templates and their members. Each method returns an RxJava Observable, which needs an RxJava
 * call adapter on the Retrofit instance. JSON replies are wrapped in HttpResult, except the
 * template download, which yields the raw ResponseBody.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.newnetwork;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import sdk.mobliepartner.mway.suntek.com.sdk.model.AllSmsTemplateResp;
import sdk.mobliepartner.mway.suntek.com.sdk.model.GroupTempResp;
import sdk.mobliepartner.mway.suntek.com.sdk.model.LoginResp;

public interface DefaultApi {

    //用三方token 获取自己token
    @GET("/cmcm/login/tokenthird?")
    Observable<HttpResult<LoginResp>> getTokenthird(@Query("token") String token);

    @GET("/cmcm/smsTemplate?")
    Observable<HttpResult<List<AllSmsTemplateResp>>> getAllsmsTemplate(@Query("phone") String phone);

    /**
     * Returns the raw body instead of an HttpResult, so the caller must read the bytes itself and
     * close the body when done.
     */
    @GET("/cmcm/smsTemplate/download?")
    Observable<ResponseBody> smsTemplateDownLoad(@Query("phone") String phone, @Query("templateId") String templateId);

    @GET("/cmcm/chatTemplate?")
    Observable<HttpResult<GroupTempResp>> getGroupTempLate(@Query("phone") String phone);

    @FormUrlEncoded
    @POST("/cmcm/chatTemplate/delete")
    Observable<HttpResult> deleteGroupTempLate(@Field("phone") String phone, @Field("tempId") String tempId);

    /**
     * tempId is an int here but a String in the delete call; both travel as decimal text in the
     * form body.
     */
    @FormUrlEncoded
    @POST("/cmcm/chatTemplate/update")
    Observable<HttpResult> updateGroupTemp(@Field("phone") String phone, @Field("name") String name, @Field("threadId") String threadId, @Field("tempId") int tempId);

    @FormUrlEncoded
    @POST("/cmcm/chatTemplate/add")
    Observable<HttpResult<GroupTempResp>> addGroupTemp(@Field("phone") String phone, @Field("name") String name, @Field("threadId") String threadId, @Field("userList") String userList);

    @FormUrlEncoded
    @POST("/cmcm/chatTemplateUser/delete")
    Observable<HttpResult> deleteGroupMember(@Field("phone") String phone, @Field("id") String id, @Field("tempId") int tempId);

    /**
     * The int fields are sent as decimal text in the form body.
     */
    @FormUrlEncoded
    @POST("/cmcm/chatTemplateUser/update")
    Observable<HttpResult> updateGroupMember(@Field("phone") String phone, @Field("tempId") int tempId, @Field("id") int id, @Field("hasGivenName") int hasGivenName, @Field("hasPriview") int hasPriview, @Field("hasFullName") int hasFullName, @Field("showText") String showText, @Field("callName") String callName);

}
