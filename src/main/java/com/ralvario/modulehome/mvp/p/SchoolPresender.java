/*
 * Switches the signed-in user to another school and caches the results in the "schoolUser"
 * SharedPreferences file. changeSchool, getSchoolUserRole and getSchoolUserInfo form a chain: each
 * starts the next only when its response has returncode "SUCCESS". Between them they save userId
 * and schoolId, then role and userRoleId, then the profile fields, before telling the view.
 * getSchoolUserInfo reads role and userRoleId back from preferences, so it gives meaningful values
 * only after getSchoolUserRole has stored them. getSchoolUserInfoBySchoolIdUserId makes a similar
 * two-request lookup but writes nothing and reports only through a callback.
 */
package com.ralvario.modulehome.mvp.p;

import android.content.Context;
import android.content.SharedPreferences;

import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.retrofit.ApiCallback;
import com.ralvario.modulebase.retrofit.ApiCallback2;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.modulehome.mvp.m.SchoolModel;
import com.ralvario.modulehome.mvp.m.SchoolUserModel;
import com.ralvario.modulehome.mvp.v.ISchoolView;
import com.ralvario.modulehome.retrofit.ISchoolApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 切换学校
 *
 */
public class SchoolPresender extends BasePresender<ISchoolView, ISchoolApi> {

    private Context mContext;

    public SchoolPresender(ISchoolView view, Context context) {
        // Every method in this class reads or writes this one preferences file, so the chain's
        // results can be seen by other code that opens "schoolUser".
        mSharePre = context.getSharedPreferences("schoolUser", Context.MODE_PRIVATE);
        // Both API stores are attached: apiStores serves the school list, role and profile
        // requests, and apiMobileStores serves the school-switch request.
        attachViewApi(view, ISchoolApi.class);
        attachViewApiMobile(view, ISchoolApi.class);
    }

    //请求数据
    public void getSchoolList() {
        addSubscription(apiStores.getSchoolList(Constant.getSchoolsUrl()),
                new ApiCallback<BaseModel<List<SchoolModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<SchoolModel>> model) {
                        // An empty list is not passed to the view; the server message is shown as
                        // a snackbar instead.
                        if (model.getData().size() > 0) {
                            mView.getDataSuccess(model.getData());
                        }else {
                            mView.topSnackBar(model.getMessage());
                        }
                    }
                    @Override
                    public void onFailure(String msg) {
                        mView.getDataFail(msg);
                    }
                    @Override
                    public void onFinish() {}
                });
    }


    /**
     * hideToast only silences the view's failure callbacks; the preference writes and the chained
     * requests run the same either way.
     */
    public void changeSchool(final String schoolId, String token, final boolean hideToast) {
        Map<String, Object> map = new HashMap<>();
        map.put("schoolId", schoolId);
        // Util.format fills schoolId into the URL template from Constant.getUserIdUrl, and the map
        // supplies the values.
        String url = Util.format(Constant.getUserIdUrl(), map);
        addSubscription(apiMobileStores.changeSchool(url, token),
                new ApiCallback<BaseModel<SchoolUserModel>>() {
                    @Override
                    public void onSuccess(BaseModel<SchoolUserModel> model) {
                        if(model.getReturncode().equals("SUCCESS")) {
                            SharedPreferences.Editor editor = mSharePre.edit();
                            editor.putString("userId",model.getData().getUserId());
                            editor.putString("schoolId", schoolId);
                            // commit writes synchronously, so userId and schoolId are already
                            // saved when the role request starts.
                            editor.commit();
                            getSchoolUserRole(model.getData().getUserId(), hideToast);
                        }else {
                            if(!hideToast) {
                                // On a non-success return code the view still gets its success
                                // callback, with role id "0", role "users" and empty name and
                                // avatar, unless hideToast is set.
                                mView.getChangeSchoolDataSuccess("0", "users", "", "");
                            }
                            Logger.d("切换学校失败," + model.getMessage());
                        }
                    }
                    @Override
                    public void onFailure(String msg) {
                        if(!hideToast) {
                            mView.getDataFail(msg);
                        }
                    }
                    @Override
                    public void onFinish() {}
                });
    }


    public void getSchoolUserRole(final String userId, final boolean hideToast) {
        addSubscription(apiStores.getSchoolUserRole(userId),
                new ApiCallback<BaseModel<List<SchoolUserModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<SchoolUserModel>> model) {
                        if(model.getReturncode().equals("SUCCESS")) {
                            // 选出要保存的role：TEACHER优先，其次STUDENT
                            String localRole = null;
                            String userRoleId = null;
                            // TEACHER wins at once and ends the loop. STUDENT replaces a choice
                            // that is null, empty or "USER". Otherwise, the first role seen is
                            // kept. For example, [USER, STUDENT, TEACHER] picks USER, then
                            // STUDENT, then TEACHER and stops, while [ADMIN, STUDENT] keeps ADMIN.
                            for (SchoolUserModel schoolUserModel: model.getData()) {
                                if (schoolUserModel.getRole().equals("TEACHER")) {
                                    localRole = schoolUserModel.getRole();
                                    userRoleId = schoolUserModel.getUserRoleId();
                                    break;
                                }
                                if (schoolUserModel.getRole().equals("STUDENT") && (localRole == null || localRole.isEmpty() || localRole.equals("USER"))) {
                                    localRole = schoolUserModel.getRole();
                                    userRoleId = schoolUserModel.getUserRoleId();
                                    continue;
                                }
                                if (localRole == null) {
                                    localRole = schoolUserModel.getRole();
                                    userRoleId = schoolUserModel.getUserRoleId();
                                }
                            }
                            // With an empty list, nothing is chosen, and both role and userRoleId
                            // are written as null.
                            SharedPreferences.Editor editor = mSharePre.edit();
                            editor.putString("role", localRole);
                            editor.putString("userRoleId", userRoleId);
                            editor.commit();
                            // Profile loading starts only after role and userRoleId are committed,
                            // because getSchoolUserInfo reads them from preferences.
                            getSchoolUserInfo(userId, hideToast);
                        }else {
                            if(!hideToast) {
                                mView.topSnackBar(model.getMessage());
                            }
                        }
                    }
                    @Override
                    public void onFailure(String msg) {
                        if(!hideToast) {
                            mView.getDataFail(msg);
                        }
                    }
                    @Override
                    public void onFinish() {}
                });
    }


    public void getSchoolUserInfo(final String userId, final boolean hideToast) {
        addSubscription(apiStores.getSchoolUserInfo(userId),
                new ApiCallback<BaseModel<SchoolUserModel>>() {
                    @Override
                    public void onSuccess(BaseModel<SchoolUserModel> model) {
                        if(model.getReturncode().equals("SUCCESS")) {
                            SharedPreferences.Editor editor = mSharePre.edit();
                            String nickName;
                            // A missing nickname is replaced by the prefix plus the user id, so
                            // user id 42 becomes "学员42".
                            if(model.getData().getNickName() == null) {
                                nickName =  "学员" + model.getData().getUserId();
                            }else {
                                nickName = model.getData().getNickName();
                            }
                            String avatarUrl = model.getData().getAvatarUrl();
                            editor.putString("username", model.getData().getUserName());  // 登录名
                            editor.putString("nickName", nickName);                             // 昵称
                            editor.putString("avatarUrl", avatarUrl);                            // 头像URL
                            editor.putLong("createTime", model.getData().getCreateTime());      // 创建时间
                            editor.commit();
                            // The role values come from preferences written by getSchoolUserRole,
                            // falling back to "0" and "" if the keys are absent.
                            mView.getChangeSchoolDataSuccess(mSharePre.getString("userRoleId", "0"), mSharePre.getString("role", ""), nickName ,avatarUrl);
                        }else {
                            if(!hideToast) {
                                mView.topSnackBar(model.getMessage());
                            }
                        }
                    }
                    @Override
                    public void onFailure(String msg) {
                        if(!hideToast) {
                            mView.getDataFail(msg);
                        }
                    }
                    @Override
                    public void onFinish() {}
                });
    }


    /**
     * 获取个人信息
     */
    public void getSchoolUserInfoBySchoolIdUserId(final String schoolId, final String userId, final ClassDataPresender.ISchoolUserInfo iSchoolUserInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("schoolId", schoolId);
        String url = Util.format(Constant.getUserIdUrl(), map);
        // The same endpoint as changeSchool is used, but the userId argument takes the slot where
        // changeSchool passes the token.
        addSubscription(apiMobileStores.changeSchool(url, userId),
                new ApiCallback2<BaseModel<SchoolUserModel>>() {
                    @Override
                    public void onSuccess(BaseModel<SchoolUserModel> model) {
                        if(model.getReturncode().equals("SUCCESS")) {
                            // The id returned for the target school, not the userId argument, is
                            // what the profile request and the callback use.
                            final String subUserId = model.getData().getUserId();
                            // The second request is subscribed only after the first succeeds, so
                            // the two lookups always run in sequence.
                            addSubscription(apiStores.getSchoolUserInfo(subUserId),
                                    new ApiCallback2<BaseModel<SchoolUserModel>>() {
                                        @Override
                                        public void onSuccess(BaseModel<SchoolUserModel> model) {
                                            if(model.getReturncode().equals("SUCCESS")) {
                                                String nickName;
                                                // Same nickname fallback as getSchoolUserInfo, but
                                                // here nothing is written to preferences.
                                                if(model.getData().getNickName() == null) {
                                                    nickName =  "学员" + model.getData().getUserId();
                                                }else {
                                                    nickName = model.getData().getNickName();
                                                }
                                                String avatarUrl = model.getData().getAvatarUrl();
                                                iSchoolUserInfo.userInfo(subUserId, nickName, avatarUrl);
                                            }else {
                                                // Each of the four failure paths reports (null,
                                                // null, null), so a caller can detect failure by a
                                                // null id.
                                                iSchoolUserInfo.userInfo(null, null, null);
                                            }
                                        }
                                        @Override
                                        public void onFailure(String msg) {
                                            iSchoolUserInfo.userInfo(null, null, null);
                                        }
                                    });
                        }else {
                            iSchoolUserInfo.userInfo(null, null, null);
                        }
                    }
                    @Override
                    public void onFailure(String msg) {
                        iSchoolUserInfo.userInfo(null, null, null);
                    }
                });
    }


}
