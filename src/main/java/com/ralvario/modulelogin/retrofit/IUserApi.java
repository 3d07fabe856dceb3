/*
 * Retrofit interface whose calls return RxJava 1 Observables. The three GET calls take a full
 * address through @Url, which replaces the base URL, and wrap their data in BaseModel. The POST
 * calls use paths resolved against the Retrofit base URL, send a caller-built RequestBody and
 * parse into ResponseModel.
 */
package com.ralvario.modulelogin.retrofit;

import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulelogin.mvp.m.ResponseModel;
import com.ralvario.modulelogin.mvp.m.SchoolUserModel;
import com.ralvario.modulelogin.mvp.m.UserModel;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Login (api) and registration (sso) calls.
 */
public interface IUserApi {

    // the 4th argument is passed as null, so Retrofit leaves it out
    @GET
    Observable<BaseModel<UserModel>> login(@Url String url, @Query("account") String account, @Query("password") String pwd, @Query("code") String code);

    @GET
    Observable<BaseModel<SchoolUserModel>> getSchoolUserId(@Url String url, @Query("old-user-id") String oldUserId);

    /**
     * Same address style as the other GETs, but the data is a list with one SchoolUserModel per
     * entry.
     */
    @GET
    Observable<BaseModel<List<SchoolUserModel>>> getSchoolUserRole(@Url String url);

    @GET
    Observable<BaseModel<SchoolUserModel>> getSchoolUserInfo(@Url String url);

    @POST("api/verify-code")
    Observable<ResponseModel> getVerfyCodeByPhone(@Body RequestBody body);

    @POST("api/register")
    Observable<ResponseModel> getRegisterByVerfyCode(@Body RequestBody body);

    @POST("api/password")
    Observable<ResponseModel> registerSetPwd(@Body RequestBody body);
}
