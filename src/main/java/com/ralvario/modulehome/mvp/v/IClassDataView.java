package com.ralvario.modulehome.mvp.v;

import com.ralvario.modulebase.mvp.v.IBaseView;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;

import java.util.List;

/**
 *
 * 数据获取的视图接口
 */

public interface IClassDataView extends IBaseView {

    //获取Session数据
    void getSessionDataSuccess(List<SessionModel> sessionModelList);
    //获取历史Session数据
    void getHistoryDataSuccess(List<SessionModel> sessionModelList);
    /**
     * 加入房间成功
     */
    void getJoinRoomSuccess(int userId, String nickName, String avatarURL,  RoomModel roomModel,  TokenModel   tokenModel,
                            String teacherId, String teacherName, Long beginTime);

    //获取数据失败
    void getDataFail(String msg);

    //更新下载进度
    default void updateDownloadProgress(String localPath, int state, long downloadSize, int position, long totalSize, String roomNo) {};

}
