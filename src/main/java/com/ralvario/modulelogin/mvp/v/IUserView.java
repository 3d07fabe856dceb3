/*
 * Callbacks a presenter uses to report back to a login screen: loaded user data, a failure
 * message, a code-step success, or a new account id and token.
 */
package com.ralvario.modulelogin.mvp.v;

import com.ralvario.modulebase.mvp.v.IBaseView;
import com.ralvario.modulelogin.mvp.m.SchoolUserModel;

public interface IUserView extends IBaseView {

    void getDataSuccess(SchoolUserModel schoolModel);

    void getDataFail(String message);

    void getVerfyCodeSuccess();

    void getRegisterAcctorSuccess(String userId,String token);
}
