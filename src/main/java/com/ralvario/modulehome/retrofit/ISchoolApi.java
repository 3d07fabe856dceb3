/*
 * Declares Retrofit calls that list schools from a caller-given URL, fetch a user's basic info and
 * role list by user id, and switch campus. Every response is wrapped in BaseModel and delivered
 * through an RxJava Observable once subscribed.
 */
package com.ralvario.modulehome.retrofit;

import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulehome.mvp.m.SchoolModel;
import com.ralvario.modulehome.mvp.m.SchoolUserModel;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * getSchoolList and changeSchool take a full URL from the caller instead of a fixed path.
 * changeSchool adds the previous user id as the old-user-id query parameter.
 */
public interface ISchoolApi {

    /**
     * 查询学校信息
     * */
    @GET
    Observable<BaseModel<List<SchoolModel>>> getSchoolList(@Url String ipUrl);

    /**
     * 查询用户基本信息
     * */
    @GET("users/{userId}/info")
    Observable<BaseModel<SchoolUserModel>> getSchoolUserInfo(@Path("userId")String userId);

    /**
     * 查询用户角色列表
     * */
    @GET("users/{userId}/roles")
    Observable<BaseModel<List<SchoolUserModel>>> getSchoolUserRole(@Path("userId")String userId);

    /**
     * 切换校区
     * */
    @GET
    Observable<BaseModel<SchoolUserModel>> changeSchool(@Url String ipUrl,
                                                        @Query("old-user-id")String oldUserID);
}
