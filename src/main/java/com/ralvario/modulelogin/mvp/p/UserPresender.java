/*
 * Presenter for password login and phone registration that reports results to an IUserView and
 * stores the session in the private "schoolUser" preferences. A successful login runs a chain:
 * saveNode, then getSchoolUserRole, then getSchoolUserInfo. Each step commits its fields before
 * the next request starts, and the last step reads the earlier fields back to complete the model
 * it hands to the view. Separately, when the web socket opens, one probe goes out for every node
 * except "Auto", and onMessage keeps the node whose reply came back fastest; login saves that node
 * when no node was picked by hand. The three registration methods each post a JSON body to the SSO
 * API and report the outcome through snackbars and view callbacks.
 */
package com.ralvario.modulelogin.mvp.p;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.retrofit.ApiCallback;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.modulelogin.mvp.m.ResponseModel;
import com.ralvario.modulelogin.mvp.m.SchoolUserModel;
import com.ralvario.modulelogin.mvp.m.UserModel;
import com.ralvario.modulelogin.mvp.v.IUserView;
import com.ralvario.modulelogin.retrofit.IUserApi;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UserPresender extends BasePresender<IUserView, IUserApi> {
    private Context mContext;
    /**
     * Smallest round-trip time in milliseconds among the probe replies; 0 means nothing has been
     * measured yet, and nothing in this class resets it, so a later probe round only changes the
     * node if it beats an earlier best.
     */
    private Long minTime = 0L;
    /**
     * Set only by a successful login, so probes sent before that carry null in dest, source and
     * userId.
     */
    private String mUserId;
    /**
     * URL of the node that achieved minTime; it stays null until a reply matches one of the nodes.
     */
    private String mFastNode = null;
    private Long mDefaultMinNodeTime;
    private Long mDefaultNodeTime;

    /**
     * The preferences must be opened before any callback runs, because every step of the login
     * chain writes to mSharePre; apiStores serves the login chain and apiSsoStores serves
     * registration.
     */
    public UserPresender(IUserView view, Context context) {
        this.mContext = context;
        mSharePre = context.getSharedPreferences("schoolUser", Context.MODE_PRIVATE);
        attachViewApi(view, IUserApi.class);
        attachViewSsoApi(view, IUserApi.class);
    }

    @Override
    public void onOpen(Response response) {
        super.onOpen(response);
        try {
            // Probing starts as soon as the socket opens; a serialization failure is only printed,
            // so no probes are sent and mFastNode stays unchanged.
            webSocketTestDNS();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String text) {
        super.onMessage(text);
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            // A reply echoes the probe's data map; a missing "data" entry or an unparsable text
            // throws, and the catch blocks below drop that reply.
            HashMap map = objectMapper.readValue(text, HashMap.class);
            Long now = new Date().getTime();
            // mDefaultMinNodeTime is the time elapsed since the first probe of the round was sent.
            mDefaultMinNodeTime = now - mDefaultNodeTime;
            for (String key : Constant.IP_URL_MAP.keySet()) {
                // Finds the node whose URL equals the echoed ip; a reply that matches no node is
                // ignored.
                if (!key.equals("Auto") && Constant.IP_URL_MAP.get(key).equals(((HashMap) map.get("data")).get("ip"))) {
                    // The timestamp was stamped on this device when the probe was sent, so the
                    // difference is the round trip; the Long cast holds because an
                    // epoch-millisecond value is outside int range and Jackson reads it as a Long.
                    Long responseTime = now - (Long) ((HashMap) map.get("data")).get("timestamp");
                    Logger.d("节点响应时间:" + responseTime + " 节点:" + Constant.IP_URL_MAP.get(key));
                    // 0 acts as "no measurement yet". Example: replies taking 120 ms and then 80
                    // ms leave minTime at 80 with that node's URL, and a later 95 ms reply changes
                    // nothing.
                    if (minTime == 0) {
                        minTime = responseTime;
                        mFastNode = Constant.IP_URL_MAP.get(key);
                    } else if (minTime > responseTime) {
                        minTime = responseTime;
                        mFastNode = Constant.IP_URL_MAP.get(key);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one type-97 message per node and sends each one over wsManager; when wsManager is
     * null, the messages are built and logged but none are sent.
     */
    private void webSocketTestDNS() throws JsonProcessingException {
        // Reset so that mDefaultNodeTime records the send time of the first probe of this round,
        // which onMessage measures from.
        mDefaultNodeTime = 0L;
        for (String key : Constant.IP_URL_MAP.keySet()) {
            if (key.equals("Auto")) {
                continue;
            }
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            //节点优化
            HashMap map = new HashMap();
            map.put("dest", mUserId);
            map.put("source", mUserId);
            map.put("type", 97);
            HashMap dataMap = new HashMap();
            dataMap.put("userId", mUserId);
            dataMap.put("ip", Constant.IP_URL_MAP.get(key));
            dataMap.put("location", "");
            // The timestamp travels inside the data map so that the reply can be timed without
            // keeping any state per node.
            dataMap.put("timestamp", new Date().getTime());
            map.put("data", dataMap);
            String msg = objectMapper.writeValueAsString(map);
            Logger.d("节点优化" + msg);
            // Only the first loop pass sets this, because the value is nonzero afterwards.
            if (mDefaultNodeTime == 0) {
                mDefaultNodeTime = new Date().getTime();
            }
            if (wsManager != null) {
                wsManager.sendMessage(msg);
            }
        }
    }

    /**
     * netUrl is a key of IP_URL_MAP rather than a URL; null or "Auto" selects the node measured by
     * probing. The loading indicator stays up on success until getSchoolUserInfo finishes the
     * chain.
     */
    public void login(String account, String pwd, String netUrl) {
        mView.showLoading("登录中...");
        addSubscription(
                apiStores.login(Constant.getUserLoginUrl(), account, pwd, null),
                new ApiCallback<BaseModel<UserModel>>() {

                    @Override
                    public void onSuccess(BaseModel<UserModel> model) {
                        // Any other return code stops the chain and shows the server message.
                        if (model.getReturncode().equals("SUCCESS")) {
                            mUserId = model.getData().getUserId();
                            if (netUrl != null && !netUrl.equals("Auto")) {
                                // If netUrl is not a key of the map, the lookup gives null and
                                // null is passed on as the node.
                                saveNode(model, Constant.IP_URL_MAP.get(netUrl));
                            } else {
                                Logger.d("最优节点:" + mFastNode + " 时间:" + String.valueOf(minTime) + "   默认节点时间:" + String.valueOf(mDefaultMinNodeTime));
                                // Stores an empty string when no reply was measured before
                                // login returned.
                                saveNode(model, mFastNode == null ? "" : mFastNode);
                            }
                        } else {
                            mView.hideLoading();
                            mView.topSnackBar(model.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mView.hideLoading();
                        mView.getDataFail(msg);
                    }

                    @Override
                    public void onFinish() {

                    }
                }
        );
    }

    /**
     * Commits the user id, school id and chosen node, then continues the chain with the role
     * request before calling stopManager.
     */
    private void saveNode(BaseModel<UserModel> model, String node) {
        SharedPreferences.Editor editor = mSharePre.edit();
        editor.putString("userId", model.getData().getUserId());
        editor.putString("schoolId", model.getData().getSchoolId());
        editor.putString("fastNode", node);
        // commit writes synchronously, so the values are in place before the following requests
        // read them.
        editor.commit();
        getSchoolUserRole(model.getData().getUserId());
        stopManager();
    }

    /**
     * Resolves the school-level user id with the given token, stores it, and then joins the same
     * role and info chain using that id.
     */
    public void getSchoolUserId(String schoolId, final String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("schoolId", schoolId);
        // The request URL comes from the user-id URL template plus the schoolId entry of the map.
        String url = Util.format(Constant.getUserIdUrl(), map);

        addSubscription(
                apiStores.getSchoolUserId(url, token),
                new ApiCallback<BaseModel<SchoolUserModel>>() {
                    @Override
                    public void onSuccess(BaseModel<SchoolUserModel> model) {
                        if (model.getReturncode().equals("SUCCESS")) {
                            SharedPreferences.Editor editor = mSharePre.edit();
                            editor.putString("schoolUserId", model.getData().getUserId());
                            editor.commit();

                            getSchoolUserRole(model.getData().getUserId());
                        } else {
                            mView.hideLoading();
                            mView.topSnackBar(model.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mView.hideLoading();
                        mView.getDataFail(msg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Fetches every role of the user, stores one role and its id, and then requests the profile;
     * the choice of role decides which role the rest of the app reads from preferences.
     */
    public void getSchoolUserRole(final String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        String url = Util.format(Constant.getUserRolesUrl(), map);

        addSubscription(
                apiStores.getSchoolUserRole(url),
                new ApiCallback<BaseModel<List<SchoolUserModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<SchoolUserModel>> model) {
                        if (model.getReturncode().equals("SUCCESS")) {
                            String role = null;
                            String roleId = null;
                            // Priority: TEACHER ends the loop at once; STUDENT replaces no role,
                            // an empty role, or USER; any other role is kept only if nothing was
                            // chosen yet. Example: [USER, STUDENT, ADMIN] gives USER, then
                            // STUDENT, and ADMIN is skipped, so STUDENT is stored; [ADMIN,
                            // STUDENT] keeps ADMIN.
                            for (SchoolUserModel schoolUserModel : model.getData()) {
                                if (schoolUserModel.getRole().equals("TEACHER")) {
                                    role = schoolUserModel.getRole();
                                    roleId = schoolUserModel.getUserRoleId();
                                    break;
                                } else if (schoolUserModel.getRole().equals("STUDENT") && (role == null || role.isEmpty() || role.equals("USER"))) {
                                    role = schoolUserModel.getRole();
                                    roleId = schoolUserModel.getUserRoleId();
                                } else {
                                    if (role == null) {
                                        role = schoolUserModel.getRole();
                                        roleId = schoolUserModel.getUserRoleId();
                                    }
                                }
                            }
                            // With an empty list, role and userRoleId are both stored as null.
                            SharedPreferences.Editor editor = mSharePre.edit();
                            editor.putString("role", role);
                            editor.putString("userRoleId", roleId);
                            editor.commit();
                            getSchoolUserInfo(userId);
                        } else {
                            mView.hideLoading();
                            mView.topSnackBar(model.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mView.hideLoading();
                        mView.getDataFail(msg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Last step of the chain: stores the profile fields, fills the model with the values that the
     * earlier steps saved, and hands it to the view.
     */
    public void getSchoolUserInfo(final String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        String url = Util.format(Constant.getUserInfoUrl(), map);
        addSubscription(
                apiStores.getSchoolUserInfo(url),
                new ApiCallback<BaseModel<SchoolUserModel>>() {
                    @Override
                    public void onSuccess(BaseModel<SchoolUserModel> model) {
                        if (model.getReturncode().equals("SUCCESS")) {
                            SharedPreferences.Editor editor = mSharePre.edit();
                            editor.putString("username", model.getData().getUserName());
                            // Without a nickname, the prefix followed by the user id is stored
                            // instead, so a user with id 42 becomes 学员42.
                            editor.putString("nickName", model.getData().getNickName() == null ? "学员" + model.getData().getUserId() : model.getData().getNickName());
                            editor.putString("avatarUrl", model.getData().getAvatarUrl());
                            editor.putLong("createTime", model.getData().getCreateTime());
                            editor.commit();
                            // These read back values committed by saveNode and getSchoolUserRole;
                            // the defaults "" and "0" apply only if those steps did not store a
                            // value.
                            model.getData().setRole(mSharePre.getString("role", ""));
                            model.getData().setSchoolId(mSharePre.getString("schoolId", "0"));
                            model.getData().setUserRoleId(mSharePre.getString("userRoleId", "0"));
                            mView.getDataSuccess(model.getData());
                        }else{
                            mView.topSnackBar(model.getMessage());
                        }
                        // The loading indicator is hidden here in both branches, which ends the
                        // indicator shown by login.
                        mView.hideLoading();
                    }

                    @Override
                    public void onFailure(String msg) {
                        mView.hideLoading();
                        mView.getDataFail(msg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    //获取验证码_通过手机号
    public void getVerfyCodeByPhone(String tel, int schoolId) {
        // Sends the phone number and the school id as a string, with fixed place and device
        // values, to request a verification code; a failure while building the request hides the
        // loading indicator and shows the exception text.
        JSONObject jsonObject = new JSONObject();
        try {
            mView.showLoading();
            jsonObject.put("tel", tel);
            jsonObject.put("schoolId", String.valueOf(schoolId));
            jsonObject.put("place", "android-app");
            jsonObject.put("device", "mobile");

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            addSubscription(apiSsoStores.getVerfyCodeByPhone(body), new ApiCallback<ResponseModel>() {
                @Override
                public void onSuccess(ResponseModel model) {
                    // A message key of 1 means success; any other key only shows the server
                    // message.
                    if (model.getMessage().getKey() == 1) {
                        mView.topSnackBar(model.getMessage().getValue());
                        // new Handler() binds to the looper of the thread running onSuccess, so
                        // the view callback fires 500 ms after the snackbar, while hideLoading
                        // below runs right away.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mView.getVerfyCodeSuccess();
                            }
                        }, 500);
                    } else {
                        mView.topSnackBar(model.getMessage().getValue());
                    }
                    mView.hideLoading();
                }

                @Override
                public void onFailure(String msg) {
                    mView.hideLoading();
                    mView.getDataFail(msg);
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mView.hideLoading();
            mView.topSnackBar(e.toString());
        }
    }

    /**
     * Checks the code with a fixed appId and, on success, passes the returned userId and token to
     * the view 500 ms later; these are the token and school id that registerSetPwd needs.
     */
    public void getRegisterByVerfyCode(String tel, String schoolId, String verifyCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            mView.showLoading();
            jsonObject.put("tel", tel);
            jsonObject.put("schoolId", schoolId);
            jsonObject.put("verifyCode", verifyCode);
            jsonObject.put("appId", "10001");

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            addSubscription(apiSsoStores.getRegisterByVerfyCode(body), new ApiCallback<ResponseModel>() {
                @Override
                public void onSuccess(ResponseModel model) {
                    if (model.getMessage().getKey() == 1) {
                        mView.topSnackBar(model.getMessage().getValue());
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mView.getRegisterAcctorSuccess(model.getUserId(), model.getToken());
                            }
                        }, 500);
                    } else {
                        // Unlike the verification-code request, a rejected code goes through
                        // getDataFail rather than a snackbar.
                        mView.getDataFail(model.getMessage().getValue());
                    }
                    mView.hideLoading();
                }

                @Override
                public void onFailure(String msg) {
                    mView.hideLoading();
                    mView.getDataFail(msg);
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mView.hideLoading();
            mView.topSnackBar(e.toString());
        }
    }

    /**
     * Completes registration by posting the token from getRegisterByVerfyCode together with the
     * school id, nickname and password; the body contains only those four fields.
     */
    public void registerSetPwd(String tel, String token, String schoolId, String userName, String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            mView.showLoading();
            jsonObject.put("token", token);
            jsonObject.put("schoolId", schoolId);
            jsonObject.put("nickName", userName);
            jsonObject.put("password", password);

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            addSubscription(apiSsoStores.registerSetPwd(body), new ApiCallback<ResponseModel>() {
                @Override
                public void onSuccess(ResponseModel model) {
                    if (model.getMessage().getKey() == 1) {
                        mView.topSnackBar(model.getMessage().getValue());
                        // Success reports through the same getVerfyCodeSuccess callback as the
                        // code request, with no delay.
                        mView.getVerfyCodeSuccess();
                    } else {
                        mView.topSnackBar(model.getMessage().getValue());
                    }
                    mView.hideLoading();
                }

                @Override
                public void onFailure(String msg) {
                    mView.hideLoading();
                    mView.getDataFail(msg);
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mView.hideLoading();
            mView.topSnackBar(e.toString());
        }
    }
}
