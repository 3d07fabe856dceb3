package com.ralvario.moduleplayback.mvp.v;

import com.ralvario.modulebase.mvp.v.IBaseView;
import com.ralvario.moduleplayback.bean.Message;
import com.ralvario.moduleplayback.mvp.m.MarkModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;
import com.ralvario.moduleplayback.mvp.m.WhiteboardModel;

import java.util.List;

/**
 * Callbacks for the playback screen. Loaded course data and loading failures reach the view
 * through these methods.
 */
public interface IPlayBackView extends IBaseView {

    void getClassRoomSuccess(String roomNo, int fullTime, int cantCutTimeEnd, boolean isCantCutTime,
                             List<VideoModel> videoModelList,
                             List<MarkModel> markModelList);

    void getPresentationSuccess(String roomNo,
                                List<PresentationModel.DataBean.PresentationsBean> presentationModelList);

    void getDataFail(String error, boolean isShowError);

    /**
     * Delivers the latest whiteboard events and messages, along with the current second and the
     * playing state.
     */
    void updateTime(int seconds, List<WhiteboardModel> wListLatest,

                    List<Message> sListLatest, boolean isPlaying, Message success, boolean flag, long timestamp);

}
