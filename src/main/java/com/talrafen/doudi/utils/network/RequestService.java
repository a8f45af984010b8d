/*
 * Declares the backend calls to Retrofit. RetrofitManagers.getRequestService turns this interface
 * into an implementation bound to the current base. Each call returns an RxJava 1 Observable of
 * the raw JSON object, which RetrofitManagers.doRequest subscribes to and reads. All but the two
 * multipart uploads send their parameters as a map of form fields.
 */
package com.talrafen.doudi.utils.network;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The backend's methods: each is a form POST of its parameters to &lt;base&gt;&lt;name&gt;, answered by a
 * reply {status, message, data}. RetrofitManagers.doRequest reads the data as the caller's listener asks.
 */
public interface RequestService {

    /**
     * Paths have no leading slash, so each is appended to the base's path: a base ending in /api/
     * posts to /api/addUseLog. Retrofit.Builder rejects a base that does not end in a slash.
     */
    @FormUrlEncoded
    @POST("addUseLog")
    Observable<JsonObject> addUseLog(@FieldMap Map<String, String> map);

    /**
     * The map's entries become form fields in its iteration order, URL-encoded by Retrofit. A null
     * key or value makes the request fail when it is built rather than being sent.
     */
    @FormUrlEncoded
    @POST("buy_member_ai")
    Observable<JsonObject> buy_member_ai(@FieldMap Map<String, String> map);

    /**
     * An HTTP status outside 200 to 299 comes out as an HttpException error. The listener then
     * gets onError and never sees the body's status field.
     */
    @FormUrlEncoded
    @POST("deletePeiyin")
    Observable<JsonObject> deletePeiyin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("delete_txt2video_log")
    Observable<JsonObject> delete_txt2video_log(@FieldMap Map<String, String> map);

    /**
     * The reply stays a JsonObject here; RetrofitManagers.Reply converts its data to the
     * listener's type only after checking the status.
     */
    @FormUrlEncoded
    @POST("getAllType")
    Observable<JsonObject> getAllType(@FieldMap Map<String, String> map);

    /**
     * Retrofit checks a method's annotations the first time it is called and caches the result, so
     * a malformed declaration fails only when first used.
     */
    @FormUrlEncoded
    @POST("getAllVideo")
    Observable<JsonObject> getAllVideo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getBgMusic")
    Observable<JsonObject> getBgMusic(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getBgTable")
    Observable<JsonObject> getBgTable(@FieldMap Map<String, String> map);

    /**
     * A body that is not a JSON object makes the Gson converter fail, which also ends in onError.
     */
    @FormUrlEncoded
    @POST("getCode")
    Observable<JsonObject> getCode(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getDef")
    Observable<JsonObject> getDef(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getDuoLog")
    Observable<JsonObject> getDuoLog(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getDuoLogDetails")
    Observable<JsonObject> getDuoLogDetails(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getFontWord")
    Observable<JsonObject> getFontWord(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getJifenCount")
    Observable<JsonObject> getJifenCount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getPayGuiGe")
    Observable<JsonObject> getPayGuiGe(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getPeiYinLog")
    Observable<JsonObject> getPeiYinLog(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getQingXu")
    Observable<JsonObject> getQingXu(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getShowQuanxian")
    Observable<JsonObject> getShowQuanxian(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getSyTan")
    Observable<JsonObject> getSyTan(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getUpdateUrl")
    Observable<JsonObject> getUpdateUrl(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getVipNotify")
    Observable<JsonObject> getVipNotify(@FieldMap Map<String, String> map);

    /**
     * Calling a method sends nothing. The POST goes out on each subscription, so subscribing to
     * the same Observable twice sends it twice.
     */
    @FormUrlEncoded
    @POST("getVoiceData")
    Observable<JsonObject> getVoiceData(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getVoiceExp")
    Observable<JsonObject> getVoiceExp(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getVoiceTable")
    Observable<JsonObject> getVoiceTable(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getWxConfig")
    Observable<JsonObject> getWxConfig(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getZishuLog")
    Observable<JsonObject> getZishuLog(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("isCanUse")
    Observable<JsonObject> isCanUse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("isHaveMp4")
    Observable<JsonObject> isHaveMp4(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("isSave")
    Observable<JsonObject> isSave(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("isUseMenu")
    Observable<JsonObject> isUseMenu(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("isVip")
    Observable<JsonObject> isVip(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("pickVideo")
    Observable<JsonObject> pickVideo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("pickWenan")
    Observable<JsonObject> pickWenan(@FieldMap Map<String, String> map);

    /**
     * The map's entries are read when the request is built at subscription, not when the method is
     * called.
     */
    @FormUrlEncoded
    @POST("saveVoiceData")
    Observable<JsonObject> saveVoiceData(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("syncDuoVoice")
    Observable<JsonObject> syncDuoVoice(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("syncNewVoice")
    Observable<JsonObject> syncNewVoice(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("toBindWxPhone")
    Observable<JsonObject> toBindWxPhone(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("toJihuo")
    Observable<JsonObject> toJihuo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("toLogin")
    Observable<JsonObject> toLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("toPrePay")
    Observable<JsonObject> toPrePay(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("toWxLogin")
    Observable<JsonObject> toWxLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("txt2video")
    Observable<JsonObject> txt2video(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("txt2video_bgdata")
    Observable<JsonObject> txt2video_bgdata(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("txt2video_logdata")
    Observable<JsonObject> txt2video_logdata(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("txt2video_voicedata")
    Observable<JsonObject> txt2video_voicedata(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("txt2video_voicetype")
    Observable<JsonObject> txt2video_voicetype(@FieldMap Map<String, String> map);

    /**
     * Only the file part travels in the multipart body. id_user and versions go into the URL's
     * query string, and a null value for either is left out.
     */
    @Multipart
    @POST("upLoadMusic")
    Observable<JsonObject> upLoadMusic(@Part MultipartBody.Part music, @Query("id_user") String idUser,
                                       @Query("versions") String versions);

    /**
     * Same split as upLoadMusic: the photo part is the whole body, while come_from, qudao and
     * id_user go into the query string.
     */
    @Multipart
    @POST("upLoadImage")
    Observable<JsonObject> upLoadImage(@Part MultipartBody.Part photo, @Query("come_from") String comeFrom,
                                       @Query("qudao") String qudao, @Query("id_user") String idUser);

    @FormUrlEncoded
    @POST("zhuxiao")
    Observable<JsonObject> zhuxiao(@FieldMap Map<String, String> map);
}
