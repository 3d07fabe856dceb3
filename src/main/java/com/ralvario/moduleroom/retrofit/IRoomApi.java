/*
 * Declares the classroom's two Retrofit HTTP calls, both returning RxJava 1 Observables of
 * BaseModel: a GET of the teacher card and a multipart POST that uploads a chat image.
 */
package com.ralvario.moduleroom.retrofit;

import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.moduleroom.mvp.m.TeacherModel;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The classroom's HTTP calls: the teacher card and the chat image upload.
 */
public interface IRoomApi {

    @GET
    Observable<BaseModel<TeacherModel>> getTeacherInfo(@Url String url);

    @Multipart
    @POST("upload/chat-image")
    Observable<BaseModel> uploadChatImage(@PartMap Map<String, RequestBody> params, @Part("roomId") RequestBody roomId, @Part("userId") RequestBody userId);
}
