/*
 * Runs the network traffic of a classroom screen. It reports HTTP results and WebSocket frames to
 * an IRoomView, and it builds outgoing JSON frames for chat, presence, marks, likes, devices, page
 * turns and whiteboard drawing. The expected order is construction, then initRoomData, which
 * stores the user, room, name, token and teacher ids and opens the socket; when the socket calls
 * onOpen, initWebSocket logs in and asks for the room's starting state. Each incoming text frame
 * goes through onMessage, which reads the frame's numeric type and then parses the same JSON again
 * into the matching generic model before calling the view. Outgoing frames take their ids from the
 * stored fields, and they are dropped without notice when wsManager is null.
 */
package com.ralvario.moduleroom.mvp.p;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.retrofit.ApiCallback;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.moduleroom.bean.Message;
import com.ralvario.moduleroom.bean.User;
import com.ralvario.moduleroom.mvp.m.ChatModel;
import com.ralvario.moduleroom.mvp.m.SocketRequestDrawModel;
import com.ralvario.moduleroom.mvp.m.SocketRequestModel;
import com.ralvario.moduleroom.mvp.m.SocketResponseModel;
import com.ralvario.moduleroom.mvp.m.TeacherModel;
import com.ralvario.moduleroom.mvp.m.UserListModel;
import com.ralvario.moduleroom.mvp.v.IRoomView;
import com.ralvario.moduleroom.retrofit.IRoomApi;
import com.ralvario.whiteboard.bean.StrokeRecord;
import com.ralvario.whiteboard.model.WhiteboardModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.ByteString;

/**
 * mView, mSharePre, wsManager, the API clients, addSubscription and the socket callbacks
 * overridden below are not declared here, so they come from BasePresender. mView is null-checked
 * before every view call in this class, so a detached view only loses the notification and causes
 * no crash.
 */
public class RoomPresender extends BasePresender<IRoomView, IRoomApi> {
    private final String TAG = RoomPresender.class.getSimpleName();
    /**
     * Kept only so initRoomData can hand it to attachSocketConnect.
     */
    private Context mContext;
    /**
     * All five are set only in initRoomData. The frame builders and the echo checks in onMessage
     * read them, so any send made before initRoomData puts null ids into the JSON.
     */
    private String mUserId, mRoomId, mFullName, mToken, mTeacherId;
    /**
     * Both lists are replaced with new ones on every 417 frame and handed to the view. They hold
     * only the most recent chat history.
     */
    private List<Message> messages;
    private List<Object> messageUrls;

    /**
     * Stores the "schoolUser" preferences in the inherited mSharePre and attaches three API
     * clients; of these, uploadChatImage uses apiFileClassRoomStores and getTeacherInfo uses
     * apiStores. No socket is opened here; that waits for initRoomData, which is why the context
     * is kept.
     */
    public RoomPresender(IRoomView iRoomView, Context context) {
        mSharePre = context.getSharedPreferences("schoolUser", Context.MODE_PRIVATE);
        attachViewClassRoom(iRoomView, IRoomApi.class);
        attachViewFileClassRoom(iRoomView, IRoomApi.class);
        attachViewApi(iRoomView, IRoomApi.class);
        mContext = context;
    }

    /**
     * 发送聊天图片（非webSocket）
     *
     * @param path image path
     */
    public void uploadChatImage(String path) {
        // Posts the image as a multipart request that also carries the room and user ids, so
        // initRoomData must have run first. A successful upload calls nothing on the view. The
        // chat entry itself goes out over the socket only when a 421 frame later arrives and is
        // passed to webSocketSendChatImage.
        File file = new File(path);
        // The part is labelled image/png whatever the file's real format or extension.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
        Map<String, RequestBody> params = new HashMap<>();
        // The key closes the part name and appends a filename attribute. Where the part header is
        // written as name="KEY", a file called photo.png ends up as
        // name="file";filename="photo.png".
        params.put("file\";filename=\"" + file.getName(), requestBody);
        RequestBody roomId = RequestBody.create(MediaType.parse("multipart/form-data"), mRoomId);
        RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), mUserId);
        addSubscription(apiFileClassRoomStores.uploadChatImage(params, roomId, userId), new ApiCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
                // Only a return code other than "SUCCESS" is reported, as a snackbar that includes
                // the server's message.
                if (!model.getReturncode().equals("SUCCESS")) {
                    Logger.d("图片上传失败");
                    if (mView != null) {
                        mView.topSnackBar("发送图片失败" + model.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // A transport or HTTP failure shows the callback's message text unchanged.
                Logger.d("发送图片失败" + ", msg=" + msg.toString());
                if (mView != null) {
                    mView.topSnackBar(msg);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 查询老师信息
     *
     * @param teacherId tachers id
     */
    public void getTeacherInfo(int teacherId) {
        // The teacher id goes into the session teacher-info URL template through Util.format. The
        // callbacks give three outcomes: "SUCCESS" passes the TeacherModel to getDataSuccess, any
        // other return code shows the server message as a snackbar, and a request failure goes to
        // getDataFail.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("teacherId", teacherId);
        String url = Util.format(Constant.getSessionTeacherInfoUrl(), params);
        addSubscription(apiStores.getTeacherInfo(url), new ApiCallback<BaseModel<TeacherModel>>() {
            @Override
            public void onSuccess(BaseModel<TeacherModel> model) {
                if (model.getReturncode().equals("SUCCESS")) {
                    if (mView != null) {
                        mView.getDataSuccess(model.getData());
                    }
                } else {
                    if (mView != null) {
                        mView.topSnackBar(model.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (mView != null) {
                    mView.getDataFail(msg);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 初始化传入的roomId数据
     *
     * @param roomId 房间号
     */
    public void initRoomData(String customerId, String roomId, String userFullName, String token, String teacherId) {
        // The ids are stored before connecting because onOpen leads to initWebSocket, which reads
        // them to build the login and query frames. customerId becomes the user id used as source,
        // operator and echo filter in every frame.
        mUserId = customerId;
        mRoomId = roomId;
        mFullName = userFullName;
        mToken = token;
        mTeacherId = teacherId;
        attachSocketConnect(mContext, customerId, roomId, userFullName, token);
    }

    /**
     * webSocket open事件
     *
     * @param response response
     */
    @Override
    public void onOpen(Response response) {
        // Every call to onOpen runs initWebSocket again after the base handling, so login and all
        // the starting-state queries are sent once per open.
        super.onOpen(response);
        Logger.d("open websocket");
        initWebSocket();
    }

    /**
     * webSocket onMessage事件
     *
     * @param jsonStr 所有web socket返回值
     */
    @Override
    public void onMessage(String jsonStr) {
        super.onMessage(jsonStr);
        Logger.d("onMessage" + jsonStr);
        Logger.json(jsonStr);
        // The variable stays null if the first parse throws, and the catch blocks use that to show
        // "socketModel=null" instead of a type.
        SocketResponseModel socketModel = null;//防止在转json过程过程中出错
        try {
            // Unknown JSON properties are ignored. This lets the first, untyped parse read just
            // the type field, and lets each typed parse below skip fields its data class lacks.
            ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel>() {
            });
            // The first parse leaves data untyped. Each case that needs data parses jsonStr again
            // with a TypeReference that fixes the data class for that frame type, and a type with
            // no case is ignored.
            switch (socketModel.getType()) {
                case 96://心跳
                    // The heartbeat reply is built from the incoming JSON itself and is not shown
                    // to the view.
                    webSocketHeartBeat(jsonStr);
                    break;
                case 65:
                    // Type 65 passes the whole typed model to the view and does not unpack its
                    // data.
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        mView.getSocketLikedSuccess(socketModel);
                    }
                    break;
                case 163://用戶在其他端登录
                    Logger.d("用户在其他段登录" + jsonStr);
                    // Type 163 carries no data that the view needs; only the event is reported.
                    if (mView != null) {
                        mView.getSocketOtherDeviceLoginSuccess();
                    }
                    break;
                case 160://老师踢出用户
                    Logger.d("老师踢出用户" + jsonStr);
                    // The logout frame goes out before the view is told. If serialising it throws,
                    // the catch below takes over and getSocketKickedLogoutSuccess is never called.
                    webSocketUserLogout("kickedLogout");
                    if (mView != null) {
                        mView.getSocketKickedLogoutSuccess();
                    }
                    break;
                case 224:
                    // Types 224 and 288 each pass the whole DataBean model to their own view
                    // method. Type 288 is also the type that webSocketGetCoursewareList sends as
                    // its request.
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        mView.getSocketChangeAutoKeyDownSuccess(socketModel);
                    }
                    break;
                case 288:
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        mView.getSocketCoursewareSuccess(socketModel);
                    }
                    break;
                case 321://发送白板数据/接受白板数据
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<WhiteboardModel.ShapeListBean>>() {
                    });
                    SocketResponseModel<WhiteboardModel.ShapeListBean> whiteBoardModel = socketModel;
                    WhiteboardModel.ShapeListBean shapeListBean = whiteBoardModel.getData();
                    if (mView != null) {
                        // The second argument is true only when another user drew the shape, so
                        // the view can tell remote strokes from the echo of its own.
                        mView.getSocketWhiteBoardSuccess(shapeListBean, !shapeListBean.getOperatorId().equals(mUserId));
                    }
                    break;
                case 352://白板历史记录
                    Logger.d("获取白板绘制历史" + jsonStr);
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    SocketResponseModel<SocketResponseModel.DataBean> whiteBoardHistoryModel = socketModel;
                    // Type 352 answers webSocketGetCoursewareHistoryList. A null or empty list is
                    // not forwarded, so the view keeps whatever board state it already has.
                    List<WhiteboardModel> whiteboardModelList = whiteBoardHistoryModel.getData().getWhiteboards();
                    if (mView != null && whiteboardModelList != null && whiteboardModelList.size() > 0) {
                        mView.getSocketWhiteBoardHistorySuccess(whiteboardModelList);
                    }
                    break;
                case 417:
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    SocketResponseModel<SocketResponseModel.DataBean> chatHistoryModel = socketModel;
                    List<ChatModel> chatModels = chatHistoryModel.getData().getChatHistory();
                    // New lists are made before the empty check. An empty history therefore clears
                    // the previous fields, but the view is not called.
                    messages = new ArrayList<>();
                    messageUrls = new ArrayList<>();
                    if (chatModels != null && chatModels.size() > 0) {
                        Message historyMessage = null;
                        for (ChatModel historyChatModel : chatModels) {
                            // Entries use the same codes that this class sends for chat: 385 is
                            // text (webSocketSendChatMessage) and 386 is image
                            // (webSocketSendChatImage). Any other code is skipped.
                            if (historyChatModel.getMessageType() == 385) {
                                User historyUser = new User(historyChatModel.getSourceId(), historyChatModel.getOperatorUserName(), null, false);
                                // The content is turned into text with string concatenation, so a
                                // null content becomes the string "null".
                                historyMessage = new Message(historyChatModel.getSourceId(), historyUser, historyChatModel.getContent() + "", new Date(historyChatModel.getTimestamp()));
                            } else if (historyChatModel.getMessageType() == 386) {
                                User historyUser = new User(historyChatModel.getSourceId(), historyChatModel.getOperatorUserName(), null, false);
                                historyMessage = new Message(historyChatModel.getSourceId(), historyUser, null, new Date(historyChatModel.getTimestamp()));
                                try {
                                    // The raw content is added before the cast below. If the cast
                                    // or the mediumUrl lookup fails, this entry stays in
                                    // messageUrls and the message is still added, but without an
                                    // image.
                                    messageUrls.add(historyChatModel.getContent());
                                    // For an image, the content must be a JSON object, which
                                    // Jackson reads as a LinkedHashMap, and it must have a
                                    // mediumUrl key. A history of text, image, text gives three
                                    // messages and one URL entry.
                                    historyMessage.setImage(new Message.Image(((LinkedHashMap) historyChatModel.getContent()).get("mediumUrl").toString()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.e("chat image error:" + e.toString());
                                }
                            } else {
                                // Other message types have no chat row.
                                continue;
                            }
                            messages.add(historyMessage);
                        }
                        if (mView != null) {
                            // The view gets all messages in history order, plus only the image
                            // contents in their own order.
                            mView.getSocketChatHistorySuccess(messages, messageUrls);
                        }
                    }
                    break;
                case 98:
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        // Type 98 answers webSocketGetZanCount, and type 99 is the type
                        // webSocketZan sends. Each passes the whole typed model to its view
                        // method.
                        mView.getSocketLikedCountSuccess(socketModel);
                    }
                    break;
                case 99:
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        mView.getSocketLikedFailed(socketModel);
                    }
                    break;
                case 129:
                    // Type 129 is the type webSocketUserLogin sends; here it reports another user
                    // coming online as a UserListBean.
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<UserListModel.UserListBean>>() {
                    });
                    Logger.d("用户上线" + jsonStr);
                    Logger.json(jsonStr);
                    SocketResponseModel<UserListModel.UserListBean> userLoginModel = socketModel;
                    if (mView != null) {
                        mView.getSocketLoginUserSuccess(userLoginModel.getData());
                    }
                    break;
                case 130:
                    Logger.d("用户下线" + jsonStr);
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<UserListModel.UserListBean>>() {
                    });
                    SocketResponseModel<UserListModel.UserListBean> logOutModel = socketModel;
                    if (mView != null) {
                        // Only the leaving user's id reaches the view; a missing data object
                        // throws, and the catch below handles it.
                        mView.getSocketNormalLogoutSuccess(logOutModel.getData().getUserId());
                    }
                    break;
                case 161:
                    // Type 161 answers webSocketGetUserList with the full UserListModel.
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<UserListModel>>() {
                    });
                    SocketResponseModel<UserListModel> userListModel = socketModel;
                    if (mView != null) {
                        mView.getSocketUserListSuccess(userListModel.getData());
                    }
                    break;
                case 385:
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<ChatModel<String>>>() {
                    });
                    SocketResponseModel<ChatModel<String>> chatModel = socketModel;
                    // The text content is read as a String and placed straight into the message.
                    // This message gets an empty id, while image messages use the sender's id.
                    User user = new User(chatModel.getData().getSourceId(), chatModel.getData().getOperatorUserName(), null, false);
                    Message message = new Message("", user, chatModel.getData().getContent(), new Date(chatModel.getData().getTimestamp()));
                    if (mView != null) {
                        mView.getSocketChatMessageSuccess(message, null);
                    }
                    break;
                case 386:
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<ChatModel<Object>>>() {
                    });
                    SocketResponseModel<ChatModel<Object>> chatImageModel = socketModel;
                    User imageUser = new User(chatImageModel.getData().getSourceId(), chatImageModel.getData().getOperatorUserName(), null, false);
                    Message imageMessage = new Message(chatImageModel.getData().getSourceId(), imageUser, null);
                    // An image frame is accepted only when its content is a JSON object. Any other
                    // form shows a parse-error snackbar and adds nothing to the chat.
                    if (chatImageModel.getData().getContent() instanceof LinkedHashMap) {
                        imageMessage.setImage(new Message.Image(((LinkedHashMap) chatImageModel.getData().getContent()).get("mediumUrl").toString()));
                        // Images from other users take the normal chat path. The echo of this
                        // user's own image goes to a separate view method, both times with the raw
                        // content map.
                        if (!chatImageModel.getData().getSourceId().equals(mUserId)) {
                            if (mView != null) {
                                mView.getSocketChatMessageSuccess(imageMessage, (LinkedHashMap) chatImageModel.getData().getContent());
                            }
                        } else {
                            if (mView != null) {
                                mView.getSocketMineChatMessageImageSuccess(imageMessage, (LinkedHashMap) chatImageModel.getData().getContent());
                            }
                        }
                    } else {
                        if (mView != null) {
                            mView.topSnackBar("消息格式解析错误");
                        }
                    }
                    break;
                case 420://消息图片转换过程，转换的进度(过程中)
                    // Progress frames are only logged; the view gets no progress.
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.ChatUploadImageDataBean>>() {
                    });
                    SocketResponseModel<SocketResponseModel.ChatUploadImageDataBean> chatUploadImageStartModel = socketModel;
                    Logger.d("消息图片转换进度" + chatUploadImageStartModel.getData().getProgress());
                    break;
                case 421://消息图片转换结果
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.ChatUploadImageDataBean>>() {
                    });
                    Logger.d("消息图片转换结果");
                    SocketResponseModel<SocketResponseModel.ChatUploadImageDataBean> chatUploadImageEndModel = socketModel;
                    // The conversion result becomes the content of an outgoing 386 chat frame. A
                    // serialisation failure there is caught by this method's IOException handler.
                    webSocketSendChatImage(chatUploadImageEndModel.getData());
                    break;
                case 167://获取标记
                case 168:
                case 169:
                    // Types 167, 168 and 169 match the list, add and delete mark requests below.
                    // They share one handler, which also passes the frame type so the view can
                    // tell them apart.
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    SocketResponseModel<SocketResponseModel.DataBean> dataBeanSocketModel = socketModel;
                    if (mView != null) {
                        mView.getSocketMarkEvent(dataBeanSocketModel.getType(), dataBeanSocketModel.getData());
                    }
                    break;
                case 193:
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        // Type 193 passes the whole typed model on without unpacking it.
                        mView.getSocketChangeLimitsSuccess(socketModel);
                    }
                    break;
                case 194:
                case 195:
                    // Type 194 matches webSocketCameraMicrophone and type 195 matches
                    // webSocketSpeaking; both pass only the data bean to the same view method.
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    SocketResponseModel<SocketResponseModel.DataBean> cameraModel = socketModel;
                    if (mView != null) {
                        mView.getSocketUserCameraMicSuccess(cameraModel.getData());
                    }
                    break;
                case 257:
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    if (mView != null) {
                        // Type 257 passes the whole typed model to the courseware-removal view
                        // method.
                        mView.getSocketRemoveCoursewareSuccess(socketModel);
                    }
                    break;
                case 258://发送翻页数据
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<SocketResponseModel.DataBean>>() {
                    });
                    SocketResponseModel<SocketResponseModel.DataBean> offsetModel = socketModel;
                    // Page turns made by this user come back from the server and are dropped here,
                    // so the view does not turn the page twice.
                    if (mView != null && !offsetModel.getData().getOperatorId().equals(mUserId)) {
                        mView.getSocketOffsetPageSuccess(offsetModel.getData());
                    }
                    break;
                case 259:
                case 260:
                    // Types 259 and 260 carry no payload that is read; they make the client ask
                    // again for both the courseware list and the board history.
                    webSocketGetCoursewareList();
                    webSocketGetCoursewareHistoryList();
                    break;
                case 261://圆点标记
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<WhiteboardModel.ShapeListBean>>() {
                    });
                    SocketResponseModel<WhiteboardModel.ShapeListBean> mouseSocketModel = socketModel;
                    WhiteboardModel.ShapeListBean shapeList = mouseSocketModel.getData();
                    // The shape type is forced to "circle" whatever the frame says, and only then
                    // handed to the view. Frames from this user are dropped.
                    shapeList.setType("circle");
                    if (mView != null && !shapeList.getOperatorId().equals(mUserId)) {
                        mView.getSocketWhiteBoardMouseSuccess(shapeList);
                    }
                    break;
                case 323:
                case 325:
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<WhiteboardModel.ShapeListBean>>() {
                    });
                    SocketResponseModel<WhiteboardModel.ShapeListBean> cleanWhiteBoardModel = socketModel;
                    WhiteboardModel.ShapeListBean cleanShapeListBean = cleanWhiteBoardModel.getData();
                    // Types 323 and 325 both lead to the clean handler. In sendDraw, stroke type 9
                    // sends 325 with shape id "_blank", and stroke type 7 sends 323.
                    if (mView != null && !cleanShapeListBean.getOperatorId().equals(mUserId)) {
                        mView.cleanSocketWhiteBoardSuccess(cleanShapeListBean);
                    }
                    break;
                case 324:
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<WhiteboardModel.ShapeListBean>>() {
                    });
                    SocketResponseModel<WhiteboardModel.ShapeListBean> redoSocketModel = socketModel;
                    WhiteboardModel.ShapeListBean reDoShapeListBean = redoSocketModel.getData();
                    if (mView != null && !reDoShapeListBean.getOperatorId().equals(mUserId)) {
                        // Type 324 is what sendDraw sends for stroke type 8; others' frames go to
                        // the redo handler.
                        mView.redoSocketWhiteBoardSuccess(reDoShapeListBean);
                    }
                    break;
                case 326:
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<WhiteboardModel.ShapeListBean>>() {
                    });
                    SocketResponseModel<WhiteboardModel.ShapeListBean> undoSocketModel = socketModel;
                    WhiteboardModel.ShapeListBean undoShapeListBean = undoSocketModel.getData();
                    if (mView != null && !undoShapeListBean.getOperatorId().equals(mUserId)) {
                        // Type 326 from other users goes to the eraser handler.
                        mView.eraserSocketWhiteBoardSuccess(undoShapeListBean);
                    }
                    break;
                case 327:
                    socketModel = mapper.readValue(jsonStr, new TypeReference<SocketResponseModel<WhiteboardModel.ShapeListBean>>() {
                    });
                    SocketResponseModel<WhiteboardModel.ShapeListBean> moveTextSocketModel = socketModel;
                    if (mView != null) {
                        // Unlike the other board frames, 327 has no echo filter, so this user's
                        // own text moves also reach the view.
                        mView.moveTextSocketWhiteBoardSuccess(moveTextSocketModel.getData());
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // IOException covers JSON parse failures. The toast adds the frame type when the first
            // parse worked; for example, a bad payload in a 321 frame shows "..., type=321".
            ToastUtils.showShort(e.toString() + ", " + (socketModel != null ? "type=" + socketModel.getType() : "socketModel=null"));
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception, such as a null data object or a failed cast, is logged and
            // shown the same way, so one bad frame never stops later frames from being handled.
            Logger.e("onMessage:" + e.toString());
            ToastUtils.showShort(e.toString() + ", " + (socketModel != null ? "type=" + socketModel.getType() : "socketModel=null"));
            e.printStackTrace();
        }
    }

    /**
     * webSocket onMessage事件,暂时没用
     *
     * @param bytes 二进制数据
     */
    @Override
    public void onMessage(ByteString bytes) {
        // Binary frames are only logged; all protocol handling uses the text overload above.
        super.onMessage(bytes);
        Logger.d("onMessage");
    }

    /**
     * webSocket 重连事件
     */
    @Override
    public void onReconnect() {
        // The reconnect, closing, closed and failure events below are only logged after the base
        // handling; state is rebuilt only if the base class calls onOpen again.
        super.onReconnect();
        Logger.d("onReconnect");
    }

    /**
     * webSocket Closing事件
     */
    @Override
    public void onClosing(int code, String reason) {
        super.onClosing(code, reason);
        Logger.d("onClosing");
    }

    /**
     * webSocket onClosed事件
     */
    @Override
    public void onClosed(int code, String reason) {
        super.onClosed(code, reason);
        Logger.d("onClosed");
    }

    /**
     * webSocket onFailure事件
     */
    @Override
    public void onFailure(Throwable t, Response response) {
        super.onFailure(t, response);
        Logger.d("onFailure");
    }

    /**
     * webSocket 打开socket后初始化func
     */
    public void initWebSocket() {
        // Sends the login frame first and then the queries for courseware, chat history, board
        // history, users, marks and likes. The view shows loading here and is not told to hide it
        // by this method.
        try {
            Logger.d("initWebSocket.....");
            if (mView != null) {
                mView.showLoading();
            }
            // A serialisation failure in any frame stops the frames after it.
            // JsonProcessingException is an IOException, so the first catch shows it as a
            // snackbar.
            webSocketUserLogin();
            webSocketGetCoursewareList();
            webSocketGetChatHistory();
            webSocketGetCoursewareHistoryList();
            webSocketGetUserList();
            webSocketGetMarkMessageList();
            // The teacher id is sent as a string in the like-count query and parsed to an int for
            // the HTTP lookup. A non-numeric id throws NumberFormatException only after every
            // socket frame has gone out, and the second catch logs it.
            webSocketGetZanCount(mTeacherId);
            getTeacherInfo(Integer.parseInt(mTeacherId));
        } catch (IOException e) {
            if (mView != null) {
                mView.topSnackBar(e.toString());
            }
            e.printStackTrace();
        } catch (Exception e) {
            Logger.e("initWebSocket:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * webSocket 获取课室用户
     */
    private void webSocketGetUserList() throws JsonProcessingException {
        // Query frames (161, 288, 352, 417, 167, 168, 169, 98 and 99) use the user's own id as
        // both source and dest. Room-wide frames such as chat, login, devices and drawing use the
        // room id as dest.
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        socketRequestModel.setType(161);
        socketRequestModel.setDest(mUserId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("获取用户列表" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 获取课件列表
     */
    private void webSocketGetCoursewareList() throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        // Type 288 comes back through the 288 case of onMessage to getSocketCoursewareSuccess.
        socketRequestModel.setType(288);
        socketRequestModel.setDest(mUserId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();

        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("课件列表请求" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 获取课件历史记录
     */
    private void webSocketGetCoursewareHistoryList() throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        // Type 352 comes back as the board history list handled in onMessage.
        socketRequestModel.setType(352);
        socketRequestModel.setDest(mUserId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        dataBean.setWhiteboardId("");
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("白板历史记录请求" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 获取文字聊天历史记录
     */
    private void webSocketGetChatHistory() throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        socketRequestModel.setType(417);
        socketRequestModel.setDest(mUserId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        // Unlike the other queries, the chat history request names the user as requesterId, not
        // operatorId.
        dataBean.setRequesterId(mUserId);
        dataBean.setRoomId(mRoomId);
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 发送聊天信息
     *
     * @param message msg
     */
    public void webSocketSendChatMessage(String message) throws JsonProcessingException {
        // Sends a text chat message to the whole room as a "public" 385 frame. The server's 385
        // broadcast is what shows the message, through the 385 case in onMessage.
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        socketRequestModel.setType(385);
        socketRequestModel.setDest(mRoomId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        dataBean.setContent(message);
        dataBean.setDestId(mRoomId);
        dataBean.setOperatorUserName(mFullName);
        dataBean.setSourceId(mUserId);
        dataBean.setType("public");
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 发送心跳
     *
     * @param jsonStr 某一类websocket json
     */
    private void webSocketHeartBeat(String jsonStr) throws IOException {
        // Answers a server heartbeat: the incoming frame's dest becomes the reply's source, its
        // data userId is copied, and the timestamp is the current time in milliseconds. The
        // incoming frame must have a data object, or reading userId throws.
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketModel = mapper.readValue(jsonStr, SocketRequestModel.class);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        socketRequestModel.setType(96);
        socketRequestModel.setDest("-1");
        socketRequestModel.setSource(socketModel.getDest());
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        dataBean.setTimestamp(new Date().getTime());
        dataBean.setUserId(socketModel.getData().getUserId());
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("发送心跳:" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 用户上线
     */
    private void webSocketUserLogin() throws IOException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        // Type 129 is the first frame sent after open; it carries the token along with the room
        // and operator ids.
        socketRequestModel.setType(129);
        socketRequestModel.setDest(mRoomId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        dataBean.setToken(mToken);
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        // 请求中含有token，不写入日志
        Logger.d("用户上线:");
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 用户主动/被动下线
     *
     * @param type type for normalLogout & kickedLogout
     */
    public void webSocketUserLogout(String type) throws IOException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        // The type string goes into data.type and is separate from frame type 130; onMessage
        // passes "kickedLogout" when a 160 frame arrives.
        socketRequestModel.setType(130);
        socketRequestModel.setDest(mRoomId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        dataBean.setRoomId(mRoomId);
        dataBean.setTimestamp(new Date().getTime());
        dataBean.setType(type);
        dataBean.setUserId(mUserId);
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("用户下线:" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 设备开关
     *
     * @param type  类型，摄像头OR麦克风
     * @param state 状态，开or关
     */
    public void webSocketCameraMicrophone(String type, String state) throws IOException {
        // The device name and its on/off value are sent as strings, exactly as the caller gives
        // them, in a 194 frame addressed to the room.
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        socketRequestModel.setType(194);
        socketRequestModel.setDest(mRoomId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        dataBean.setName(type);
        dataBean.setValue(state);
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("用户开关摄像头和麦克风:" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 用户发送说话状态
     *
     * @param alive 状态
     */
    public void webSocketSpeaking(boolean alive) throws IOException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        // Sends the speaking flag as a boolean with the user as speaker, in a 195 frame to the
        // room.
        socketRequestModel.setType(195);
        socketRequestModel.setDest(mRoomId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        dataBean.setAlive(alive);
        dataBean.setSpeakerUserId(mUserId);
        dataBean.setRoomId(mRoomId);
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("用户发送说话状态:" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 用户发送消息图片的消息
     *
     * @param chatUploadImageDataBean 获取的id 对象
     */
    public void webSocketSendChatImage(SocketResponseModel.ChatUploadImageDataBean chatUploadImageDataBean) throws IOException {
        // The content is the typed conversion bean from a 421 frame, not a string. Receivers read
        // it back as a map with a mediumUrl key.
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        socketRequestModel.setType(386);
        socketRequestModel.setDest(mRoomId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<SocketResponseModel.ChatUploadImageDataBean> dataBean = new SocketRequestModel.DataBean<SocketResponseModel.ChatUploadImageDataBean>();
        dataBean.setDestId(mRoomId);
        dataBean.setOperatorUserName(mFullName);
        dataBean.setSourceId(mUserId);
        dataBean.setType("public");
        dataBean.setContent(chatUploadImageDataBean);
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("用户发送消息图片的消息:" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    public void sendLocalImageToChat(String path) {
        // Builds a placeholder image message with empty URLs and shows it through the ordinary
        // chat path, so the view gets the same message-plus-map shape that a 386 frame would
        // produce. Nothing is sent to the server.
        SocketResponseModel.ChatUploadImageDataBean chatUploadImageDataBean = new SocketResponseModel.ChatUploadImageDataBean();
        chatUploadImageDataBean.setMediumUrl("");
        chatUploadImageDataBean.setNormalUrl("");
        chatUploadImageDataBean.setSlideUrl("");
        User user = new User(mUserId, mFullName, null, false);
        Message message = new Message(mUserId, user, null);
        message.setImage(new Message.Image(""));
        ObjectMapper mapper = new ObjectMapper();
        // convertValue turns the bean into the same LinkedHashMap form that Jackson produces for
        // an untyped JSON object in a 386 frame, so the view handles both the same way.
        LinkedHashMap<Object, Object> content = mapper.convertValue(chatUploadImageDataBean, LinkedHashMap.class);
        if (mView != null) {
            mView.getSocketChatMessageSuccess(message, content);
        }
    }

    /**
     * 用户发送获取标记命令
     */
    public void webSocketGetMarkMessageList() throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        // Type 167 asks for this user's marks in the room; the reply comes back through the shared
        // 167 to 169 case.
        socketRequestModel.setType(167);
        socketRequestModel.setDest(mUserId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        dataBean.setUserId(mUserId);
        dataBean.setRoomId(mRoomId);
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("获取标记列表:" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 用户发送添加标记命令
     *
     * @param markMessage     markMessage
     * @param presentationUrl presentationUrl
     * @param markTimestamp   markTimestamp
     */
    public void webSocketSendMarkMessage(String markMessage, String presentationUrl, Long markTimestamp) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        socketRequestModel.setType(168);
        socketRequestModel.setDest(mUserId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        // The mark id is the user id, an underscore and the current time in milliseconds; user 42
        // at t ms gives "42_t". Two marks made in the same millisecond by one user would share an
        // id.
        dataBean.setUuid(mUserId + "_" + new Date().getTime());
        dataBean.setRoomId(mRoomId);
        dataBean.setOperatorId(mUserId);
        dataBean.setPresentationUrl(presentationUrl);
        dataBean.setMarkMessage(markMessage);
        dataBean.setMarkTimestamp(markTimestamp);
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("添加/编辑标记:" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 用户删除标记
     *
     * @param uuid markUUId
     */
    public void webSocketDeleteMarkMessage(String uuid) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        // Deletes by the uuid the caller passes, which is expected to be an id returned by the
        // mark list.
        socketRequestModel.setType(169);
        socketRequestModel.setDest(mUserId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        dataBean.setUuid(uuid);
        dataBean.setRoomId(mRoomId);
        dataBean.setUserId(mUserId);
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("删除标记:" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 获取所有点赞
     *
     * @param likedUserId like id(传入teacher id)
     */
    public void webSocketGetZanCount(String likedUserId) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        // Asks for the like count of likedUserId, normally the teacher id as initWebSocket passes
        // it, stamped with the current time.
        socketRequestModel.setType(98);
        socketRequestModel.setDest(mUserId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        dataBean.setOperatorId(mUserId);
        dataBean.setLikedUserId(likedUserId);
        dataBean.setRoomId(mRoomId);
        dataBean.setTimestamp(new Date().getTime());
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("获取所有点赞:" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 用户点赞
     *
     * @param likedUserId like id(传入teacher id)
     */
    public void webSocketZan(String likedUserId, String teacherName) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestModel socketRequestModel = new SocketRequestModel();
        socketRequestModel.setType(99);
        socketRequestModel.setDest(mUserId);
        socketRequestModel.setSource(mUserId);
        SocketRequestModel.DataBean<Object> dataBean = new SocketRequestModel.DataBean<Object>();
        dataBean.setLikedUserId(likedUserId);
        // The announcement text is built here from teacherName and sent inside the like frame, so
        // every receiver shows the same wording.
        dataBean.setMessage("恭喜" + teacherName + "老师获得一个赞");
        dataBean.setOperatorId(mUserId);
        dataBean.setOperatorUserName(mFullName);
        dataBean.setTimestamp(new Date().getTime());
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("用户点赞:" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 用户发送白板相关命令
     *
     * @param presentationId presentationId
     * @param strokeRecord strokeRecord
     * @param data         data
     */
    public void sendDraw(String presentationId, StrokeRecord strokeRecord, LinkedHashMap<Object, Object> data) throws JsonProcessingException {
        // Turns one whiteboard action into a frame, choosing the frame type and fields from
        // strokeRecord.type. Types 2, 5, 3 and 10 send 321 shapes, type 4 sends a 261 cursor, type
        // 7 sends 323, type 8 sends 324 and type 9 sends 325. Every frame goes to the room with
        // this user as operator.
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestDrawModel socketRequestModel = new SocketRequestDrawModel();
        SocketRequestDrawModel.DataBean dataBean = new SocketRequestDrawModel.DataBean();
        socketRequestModel.setDest(mRoomId);
        socketRequestModel.setSource(mUserId);
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        // For a pencil stroke, data must not be null and must hold "points", because data.get runs
        // here before any null check.
        if (strokeRecord.type == 2) {//铅笔
            socketRequestModel.setType(321);
            // Alpha is masked off and the RGB part is written as six uppercase hex digits, so a
            // paint colour of 0xFF3366CC becomes "#3366CC".
            dataBean.setColor(String.format("#%06X", (0xFFFFFF & strokeRecord.paint.getColor())));
            dataBean.setThickness(3.0f);
            // Each shape gets a fresh random id of 32 hex characters, the UUID with its dashes
            // removed.
            dataBean.setShapeId(UUID.randomUUID().toString().replace("-", ""));
            // presentationId must have at least two characters, because its first two are replaced
            // by "w_", so "ab12" is sent as "w_12". A shorter id makes substring throw before
            // anything is sent.
            dataBean.setWhiteboardId("w_" + presentationId.substring(2));
            dataBean.setType("pencil");
            dataBean.setPoints((List) data.get("points"));
        } else if (strokeRecord.type == 5) {//矩形
            socketRequestModel.setType(321);
            dataBean.setColor(String.format("#%06X", (0xFFFFFF & strokeRecord.paint.getColor())));
            dataBean.setThickness(3.0f);
            dataBean.setShapeId(UUID.randomUUID().toString().replace("-", ""));
            dataBean.setWhiteboardId("w_" + presentationId.substring(2));
            dataBean.setType("rectangle");
            // With no data, the rectangle returns without sending anything, even though its fields
            // are already filled in.
            if (data == null) {
                return;
            }
            // The map values must be Float objects; a Double or Integer makes the cast throw
            // ClassCastException, which this method does not catch. Keys that are absent leave
            // those fields unset.
            if (data.get("startX") != null)
                dataBean.setStartX((Float) data.get("startX"));
            if (data.get("startY") != null)
                dataBean.setStartY((Float) data.get("startY"));
            if (data.get("width") != null)
                dataBean.setWidth((Float) data.get("width"));
            if (data.get("height") != null)
                dataBean.setHeight((Float) data.get("height"));
        } else if (strokeRecord.type == 3) {//直线
            socketRequestModel.setType(321);
            dataBean.setColor(String.format("#%06X", (0xFFFFFF & strokeRecord.paint.getColor())));
            dataBean.setThickness(3.0f);
            dataBean.setShapeId(UUID.randomUUID().toString().replace("-", ""));
            dataBean.setWhiteboardId("w_" + presentationId.substring(2));
            dataBean.setType("line");
            if (data == null) {
                return;
            }
            if (data.get("startX") != null)
                dataBean.setStartX((Float) data.get("startX"));
            if (data.get("startY") != null)
                dataBean.setStartY((Float) data.get("startY"));
            if (data.get("endX") != null)
                dataBean.setEndX((Float) data.get("endX"));
            if (data.get("endY") != null)
                dataBean.setEndY((Float) data.get("endY"));
        } else if (strokeRecord.type == 4) {//光标
            // The cursor id takes the "p_" prefix in place of the first two characters, so "ab12"
            // becomes "p_12". Diameter is always 5.
            socketRequestModel.setType(261);
            dataBean.setDiameter(5.0f);
            dataBean.setPresentationId("p_" + presentationId.substring(2));
            // Unlike the shape cases, the cursor case has no null check, so data must be present
            // and hold Float values for both keys.
            dataBean.setCursorX((Float) data.get("cursorX"));
            dataBean.setCursorY((Float) data.get("cursorY"));
        } else if (strokeRecord.type == 7) {
            // Stroke types 7 and 8 send only the board id and a frame type, with no shape details.
            dataBean.setWhiteboardId("w_" + presentationId.substring(2));
            socketRequestModel.setType(323);
        } else if (strokeRecord.type == 8) {//重做
            dataBean.setWhiteboardId("w_" + presentationId.substring(2));
            socketRequestModel.setType(324);
        } else if (strokeRecord.type == 9) {//清理
            dataBean.setWhiteboardId("w_" + presentationId.substring(2));
            // "_blank" tells receivers to clear the board, not to drop its last shape.
            dataBean.setShapeId("_blank");
            socketRequestModel.setType(325);
        } else if (strokeRecord.type == 10) {//文字
            socketRequestModel.setType(321);

            // Text uses the separate textPaint colour, masked to RGB the same way as strokes, with
            // a fixed font size of 20.
            dataBean.setTextColor(String.format("#%06X", (0xFFFFFF & strokeRecord.textPaint.getColor())));
            dataBean.setFontSize(20);
            dataBean.setText(strokeRecord.text);

            dataBean.setShapeId(UUID.randomUUID().toString().replace("-", ""));
            dataBean.setWhiteboardId("w_" + presentationId.substring(2));
            dataBean.setType("text");
            if (data == null) {
                return;
            }
            if (data.get("x") != null)
                dataBean.setX((Float) data.get("x"));
            if (data.get("y") != null)
                dataBean.setY((Float) data.get("y"));
        }
        // Every branch that does not return above reaches this shared serialise-and-send step.
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("用户发送白板操作:" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }

    /**
     * 用户翻页
     *
     * @param presentationId presentationId
     */
    public void sendChangePresentation(String presentationId) throws JsonProcessingException {
        // Sends a page turn as a 258 frame to the room. Other clients apply it through the 258
        // case of onMessage, and this user's own echo is filtered out there.
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        SocketRequestDrawModel socketRequestModel = new SocketRequestDrawModel();
        SocketRequestDrawModel.DataBean dataBean = new SocketRequestDrawModel.DataBean();
        socketRequestModel.setDest(mRoomId);
        socketRequestModel.setSource(mUserId);
        socketRequestModel.setType(258);
        dataBean.setOperatorId(mUserId);
        dataBean.setRoomId(mRoomId);
        // The presentation id is sent exactly as given, with no prefix rewrite of the kind
        // sendDraw does.
        dataBean.setPresentationId(presentationId);
        socketRequestModel.setData(dataBean);
        String json = mapper.writeValueAsString(socketRequestModel);
        Logger.d("用户翻页操作:" + json);
        if (wsManager != null) {
            wsManager.sendMessage(json);
        }
    }
}
