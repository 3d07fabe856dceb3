/*
 * Declares the Retrofit endpoints for paging through current and past class sessions, joining a
 * room and fetching its token, streaming an image, reporting device details, and reading a room's
 * recorded presentation, audio and video events. Each method returns an RxJava Observable that
 * emits the converted response, so nothing is sent until a caller subscribes. Annotated relative
 * paths resolve against the service's base URL. Methods taking an @Url parameter use the address
 * the caller passes instead.
 */
package com.ralvario.modulehome.retrofit;

import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;
import com.ralvario.moduleplayback.mvp.m.AudioModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface IClassDataApi {

    /**
     * 获取当前session数据
     * */
    @GET("v1/schools/{schoolId}/{userRole}/{userRoleId}/{sessions}")
    Observable<List<SessionModel>> getAllSessionsList(@Path("schoolId") int schoolId,
                                                      @Path("userRole")  String userRole,
                                                      @Path("userRoleId")  int userRoleId,
                                                      @Path("sessions")    String sessions,
                                                      @Query("offset") int offset,
                                                      @Query("limits") int limits);

    /**
     * 获取历史session数据
     * */
    @GET("v1/schools/{schoolId}/{userRole}/{userRoleId}/{sessions}/history")
    Observable<List<SessionModel>> getSessionHistoryList(@Path("schoolId") int schoolId,
                                                         @Path("userRole")  String userRole,
                                                         @Path("userRoleId")  int userRoleId,
                                                         @Path("sessions")    String sessions,
                                                         @Query("offset") int offset,
                                                         @Query("limits") int limits);

    /**
     * 加入课堂教室，获取room信息
     * */
    @GET("api/admin/manager/room/join")
    Observable<RoomModel> joinRoom(@Query("userId")            int    userId,
                                   @Query("fullName")           String fullName,
                                   @Query("password")          String roomPwd,
                                   @Query("createTimeStamp")  Long createTimeStamp,
                                   @Query("roomId")           String roomId,
                                   @Query("avatarURL")        String avatarURL,
                                   @Query("checksum")         String checksum);
    /**
     * 获取课堂token
     * */
    @GET("token/room/{roomId}/{userId}/token")
    Observable<TokenModel> getToken(@Path("roomId")String roomId,
                                    @Path("userId") int userId);

    /**
     * 图片下载
     * */
    @GET
    @Streaming
    Observable<ResponseBody> downloadPicFromNet(@Url String fileUrl);

    /**
     * 设备信息上报
     * */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/user/login/statistics")
    Observable<BaseModel> uploadDeviceInfo(@Body RequestBody body);

    /**
     * The caller supplies the whole address of the room lookup, and password is added as a query
     * parameter. Retrofit leaves a query parameter out when its value is null.
     */
    @GET
    Observable<BaseModel<RoomModel>> getRoomInfo(@Url String ipUrl, @Query("password")String password);


    @GET("record/data/event/{roomId}/presentation.json")
    Observable<List<List<PresentationModel>>> getEventPresentation(@Path("roomId") String roomId,
                                                                   @Query("date")  Long   date);

    /**
     * Same request shape as the presentation events, read from audio.json and parsed into
     * AudioModel lists.
     */
    @GET("record/data/event/{roomId}/audio.json")
    Observable<List<List<AudioModel>>> getEventAudio(@Path("roomId") String roomId,
                                                     @Query("date")  Long   date);

    /**
     * Same request shape again, read from video.json into VideoModel lists.
     */
    @GET("record/data/event/{roomId}/video.json")
    Observable<List<List<VideoModel>>> getEventVideo(@Path("roomId") String roomId,
                                                     @Query("date")  Long   date);
}
