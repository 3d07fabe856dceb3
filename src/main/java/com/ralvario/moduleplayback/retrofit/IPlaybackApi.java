/*
 * Declares Retrofit GET endpoints that fetch a room's recorded playback data, each a JSON file
 * under record/data/event/{roomId}/ relative to the service base URL. The per-stream calls decode
 * into lists of lists of their model class, the record index comes back as an untyped Gson
 * LinkedTreeMap, and the mark file name embeds the user id. Results are rx Observables, and
 * downloadPicFromNet fetches an arbitrary absolute URL instead.
 */
package com.ralvario.moduleplayback.retrofit;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvario.moduleplayback.mvp.m.AudioModel;
import com.ralvario.moduleplayback.mvp.m.ChatModel;
import com.ralvario.moduleplayback.mvp.m.MarkModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;
import com.ralvario.moduleplayback.mvp.m.WhiteboardModel;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit issues each request when the returned Observable is subscribed to; a null date is left
 * out of the query string.
 */
public interface IPlaybackApi {

    /**
     * 获取课程视频数据
     */
    @GET("record/data/event/{roomId}/video.json")
    Observable<List<List<VideoModel>>> getEventVideo(@Path("roomId") String roomId,
                                                     @Query("date") Long dateNow);

    /**
     * 获取课程所有事件索引
     */
    @GET("record/data/event/{roomId}/record.json")
    Observable<LinkedTreeMap> getEventRecord(@Path("roomId") String roomId);

    /**
     * 请求课程PPT资源
     */
    @GET("record/data/event/{roomId}/presentation.json")
    Observable<List<List<PresentationModel>>> getEventPresentation(@Path("roomId") String roomId,
                                                                   @Query("date") Long date);

    /**
     * 获取课程音频数据
     */
    @GET("record/data/event/{roomId}/audio.json")
    Observable<List<List<AudioModel>>> getEventAudio(@Path("roomId") String roomId,
                                                     @Query("date") Long date);

    /**
     * 获取课程聊天数据
     */
    @GET("record/data/event/{roomId}/chat.json")
    Observable<List<List<ChatModel>>> getEventChat(@Path("roomId") String roomId,
                                                   @Query("date") Long date);

    /**
     * 获取课程白板数据
     */
    @GET("record/data/event/{roomId}/whiteboard.json")
    Observable<List<List<WhiteboardModel>>> getEventWhiteboard(@Path("roomId") String roomId,
                                                               @Query("date") Long date);

    /**
     * 获取标记题目数据
     */
    @GET("record/data/event/{roomId}/mark_{userId}.json")
    Observable<List<List<MarkModel>>> getEventMark(@Path("roomId") String roomId,
                                                   @Path("userId") String userId);


    @Streaming
    @GET
    Observable<ResponseBody> downloadPicFromNet(@Url String fileUrl);
}
