/*
 * Declares the callbacks a classroom screen implements to receive results. One pair serves the
 * HTTP teacher card: success passes the parsed TeacherModel, and failure passes a message. The
 * other methods each serve one WebSocket event. Depending on the event, a callback receives the
 * whole typed response, only its DataBean, a single whiteboard shape record, or chat messages
 * already converted to the chat list's Message type.
 */
package com.ralvario.moduleroom.mvp.v;

import com.ralvario.modulebase.mvp.v.IBaseView;
import com.ralvario.moduleroom.bean.Message;
import com.ralvario.moduleroom.mvp.m.SocketResponseModel;
import com.ralvario.moduleroom.mvp.m.TeacherModel;
import com.ralvario.moduleroom.mvp.m.UserListModel;
import com.ralvario.whiteboard.model.WhiteboardModel;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The classroom screen as RoomPresender sees it: the teacher card and the room's socket messages.
 */
public interface IRoomView extends IBaseView {

    void getDataSuccess(TeacherModel teacherModel);

    void getDataFail(String message);

    void getSocketLikedSuccess(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel);

    /**
     * These session-ending events carry no payload.
     */
    void getSocketOtherDeviceLoginSuccess();

    void getSocketKickedLogoutSuccess();

    void getSocketChangeAutoKeyDownSuccess(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel);

    void getSocketCoursewareSuccess(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel);

    /**
     * The flag tells the view whether to show the whiteboard along with drawing the shape.
     */
    void getSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shapeListBean, boolean isShowWhiteBoard);

    void getSocketWhiteBoardHistorySuccess(List<WhiteboardModel> whiteboardList);

    /**
     * Receives the history as Message objects, plus a separate list of image entries shaped like
     * the List<Object> that ImagePagerAdapter.setUrl takes.
     */
    void getSocketChatHistorySuccess(List<Message> messageList, List<Object> messageUrls);

    void getSocketLikedCountSuccess(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel);

    void getSocketLikedFailed(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel);

    void getSocketLoginUserSuccess(UserListModel.UserListBean userListBean);

    void getSocketNormalLogoutSuccess(String operatorId);

    void getSocketUserListSuccess(UserListModel userListModel);

    /**
     * The raw map travels alongside the Message, so the view can keep an image entry in the same
     * map form ImagePagerAdapter reads.
     */
    void getSocketChatMessageSuccess(Message message, LinkedHashMap linkedHashMap);

    void getSocketMineChatMessageImageSuccess(Message message, LinkedHashMap linkedHashMap);

    /**
     * The int selects the mark event, and the bean carries its mark fields.
     */
    void getSocketMarkEvent(int mark, SocketResponseModel.DataBean markDataBean);

    void getSocketChangeLimitsSuccess(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel);

    void getSocketUserCameraMicSuccess(SocketResponseModel.DataBean socketResponseModelBean);

    void getSocketRemoveCoursewareSuccess(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel);

    void getSocketOffsetPageSuccess(SocketResponseModel.DataBean dataBean);

    void getSocketWhiteBoardMouseSuccess(WhiteboardModel.ShapeListBean shapeListBean);

    /**
     * Each whiteboard operation has its own callback taking one ShapeListBean, so the receiver
     * does not branch on the kind of record.
     */
    void cleanSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean dataBean);

    void redoSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shapeListBean);

    void eraserSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shapeListBean);

    void moveTextSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean drawRecordDataBean);
}
