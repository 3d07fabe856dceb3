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

    void getClassRoomSuccess(String audioUrl, int startTime, int classDuration, boolean noWifiLimit,
                             List<VideoModel> videoModelList,
                             List<MarkModel> markModelList);

    void getPresentationSuccess(String presentationId,
                                List<PresentationModel.DataBean.PresentationsBean> presentationModelList);

    void getDataFail(String error, boolean finishPage);

    /**
     * Delivers the slide to show (-1 for no change), the whiteboard shapes and the chat history,
     * whether to redraw the board, the message of the current second, whether to clear the chat,
     * and the position in milliseconds.
     */
    void updateTime(int slide, List<WhiteboardModel> whiteboardModels,

                    List<Message> messages, boolean sync, Message addmessage, boolean clearMessage, long milliseconds);

}
