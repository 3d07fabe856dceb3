package com.ralvario.modulehome.mvp.v;

import com.ralvario.modulebase.mvp.v.IBaseView;
import com.ralvario.modulehome.mvp.m.SchoolModel;

import java.util.List;

/**
 * View of the school list and of a school switch.
 */
public interface ISchoolView extends IBaseView {

    void getDataSuccess(List<SchoolModel> schoolList);

    void getChangeSchoolDataSuccess(String userRoleId, String role, String nickName, String avatarUrl);

    void getDataFail(String msg);
}
