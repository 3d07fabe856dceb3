/*
 * Runs the session lists, room entry and offline download of recorded classes, and reports each
 * result back to the view. Room entry is a chain: getRoomInfo checks the room and looks up the
 * school user through SchoolPresender, then joinRoom runs, and on success it starts both the token
 * request and the device upload. Downloading is also a chain. downloadPlayback builds the fixed
 * event JSON list. getEventPresentation, getEventAudio and getEventVideo add slide, audio and
 * teacher video URLs and store the total size in the database. downloadFile then writes every file
 * on a thread pool. Progress, finish and failure come back through this class's own
 * IDownloadProgressListener methods, which share the per-index byte counts, the per-room finish
 * counts and the static pause set.
 */
package com.ralvario.modulehome.mvp.p;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulebase.db.dao.OfflinePlaybackDao;
import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.retrofit.ApiCallback;
import com.ralvario.modulebase.retrofit.ApiCallback2;
import com.ralvario.modulebase.retrofit.IDownloadProgressListener;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.modulehome.bean.DownloadUrlBean;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;
import com.ralvario.modulehome.mvp.v.IClassDataView;
import com.ralvario.modulehome.mvp.v.ISchoolView;
import com.ralvario.modulehome.retrofit.IClassDataApi;
import com.ralvario.modulehome.utils.Utils;
import com.ralvario.moduleplayback.mvp.m.AudioModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * 课堂管理列表 逻辑处理层
 */
public class ClassDataPresender extends BasePresender<IClassDataView, IClassDataApi> implements IDownloadProgressListener<DownloadUrlBean> {

    /**
     * Room numbers whose download should stop. Static, so it is shared by all instances, and an
     * entry stays until that room's download starts again. Pool threads read it, hence the
     * synchronized set.
     */
    private static Set<String> mRoomNoSet = Collections.synchronizedSet(new HashSet<>());
    /**
     * Holds the builder from the latest getMaterialDialog call. Each call replaces it.
     */
    public AlertDialog.Builder materialDialog;
    private Context mContext;
    /**
     * Created by the first downloadFile call and reused for later rooms. A cached pool adds
     * threads as needed, so all files of a room can download at the same time.
     */
    private ExecutorService mPool;
    private SchoolPresender mSchoolPresender;
    /**
     * Replaced on every presentation response. It ends up holding the deduplicated slides of the
     * latest room only.
     */
    private List<PresentationModel.DataBean.PresentationsBean> mPresentationsBeanList;
    /**
     * Total bytes of the latest room's file list. insertDb sets it in the video transform, and it
     * is counted again when the video is declined. It is the countFileSize handed to every
     * download task.
     */
    private long mCountFileSize;
    // Files finished per room in the current download.
    private final Map<String, Integer> mFinishedFiles = new ConcurrentHashMap<>();


    /**
     * Bytes written so far for each list index (the current argument), summed over all files of
     * that room. It starts at 0 in downloadPlayback, grows in saveFileToDisc and is removed when
     * the room's completion check runs.
     */
    Map<Integer, Long> mDownloadSizeList = Collections.synchronizedMap(new HashMap<>());

    /**
     * The view is cast to both IClassDataView and ISchoolView, so a view that implements only one
     * of them throws ClassCastException here. The four attach calls bind the view and
     * IClassDataApi to the base class's request stores used by the methods below.
     */
    public ClassDataPresender(Object view, Context context) {
        mContext = context;
        // These preferences are read later for fastNode in uploadDeviceInfo and for userId in
        // downloadPlayback.
        mSharePre = context.getSharedPreferences("schoolUser", Context.MODE_PRIVATE);
        attachViewApiMobile((IClassDataView) view, IClassDataApi.class);
        attachViewClassRoom((IClassDataView) view, IClassDataApi.class);
        attachViewRecordApi((IClassDataView) view, IClassDataApi.class);
        attachViewDownloadApi((IClassDataView) view, IClassDataApi.class);
        mSchoolPresender = new SchoolPresender((ISchoolView) view, context);
    }

    /**
     * 说明: 获取课程编排列表
     *
     * @param schoolId      学校id
     * @param userRoleId    用户角色id
     * @param userRole      角色路径: teachers, students 或 users
     * @param sessions      列表路径: all-sessions 或 sessions
     * @param offset        起始条数
     * @param limits        每页条数
     * @param isNeedLoading load dialog
     */
    public void getAllSessionsList(int schoolId,
                                   int userRoleId,
                                   String userRole,
                                   String sessions,
                                   int offset,
                                   int limits,
                                   boolean isNeedLoading) {
        if (isNeedLoading) {
            mView.showLoading();
        }
        // The service call takes userRole before userRoleId, the reverse of this method's
        // parameter order.
        addSubscription(apiMobileStores.getAllSessionsList(schoolId, userRole, userRoleId, sessions, offset, limits), new ApiCallback<List<SessionModel>>() {
            @Override
            public void onSuccess(List<SessionModel> model) {
                // The view gets the list before the loader is hidden. On failure only getDataFail
                // runs here, and hiding the loader is left to onFinish.
                mView.getSessionDataSuccess(model);
                if (isNeedLoading) {
                    mView.hideLoading();
                }
            }

            @Override
            public void onFailure(String msg) {
                mView.getDataFail(msg);
            }

            @Override
            public void onFinish() {
                if (isNeedLoading) {
                    mView.hideLoading();
                }
            }
        });
    }

    /**
     * 说明: 获取往期课程列表
     *
     * @param schoolId      学校id
     * @param userRole      角色路径: teachers, students 或 users
     * @param userRoleId    用户角色id
     * @param sessions      列表路径: all-sessions 或 sessions
     * @param offset        起始条数
     * @param limits        每页条数
     * @param isNeedLoading load dialog
     */
    public void getSessionHistoryList(int schoolId,
                                      String userRole,
                                      int userRoleId,
                                      String sessions,
                                      int offset,
                                      int limits,
                                      boolean isNeedLoading) {
        if (isNeedLoading) {
            mView.showLoading();
        }
        addSubscription(apiMobileStores.getSessionHistoryList(schoolId, userRole, userRoleId, sessions, offset, limits), new ApiCallback<List<SessionModel>>() {
            @Override
            public void onSuccess(List<SessionModel> model) {
                // Unlike getAllSessionsList, this hides the loader before passing the list on.
                if (isNeedLoading) {
                    mView.hideLoading();
                }
                mView.getHistoryDataSuccess(model);
            }

            @Override
            public void onFailure(String msg) {
                mView.getDataFail(msg);
            }

            @Override
            public void onFinish() {
                if (isNeedLoading) {
                    mView.hideLoading();
                }
            }
        });
    }

    /**
     * 说明: 获取直播间详情
     *
     * @param roomPwd      房间密码
     * @param userId       用户id
     * @param nickName     用户昵称
     * @param avatarURL    用户头像
     */
    public void getRoomInfo(String roomPwd,
                            int userId,
                            String nickName,
                            String avatarURL) {
        // The loader stays up through the whole chain and is hidden only when getToken answers or
        // a step fails. The empty onFinish bodies in this chain leave it showing.
        mView.showLoading();
        String roomInfoUrl = Util.format(Constant.getUserRoomInfo(), null);
        addSubscription(apiMobileStores.getRoomInfo(roomInfoUrl, roomPwd), new ApiCallback<BaseModel<RoomModel>>("获取房间信息") {
            @Override
            public void onSuccess(BaseModel<RoomModel> model) {
                // A null return code counts as failure, just like any code other than "SUCCESS".
                // The server's message is shown and the chain stops.
                if (model.getReturncode() == null || !model.getReturncode().equals("SUCCESS")) {
                    mView.hideLoading();
                    mView.topSnackBar(model.getMessage());
                    return;
                }

                // A reply without data or school id is reported as a missing course, and no join
                // is attempted.
                if (model.getData() == null || model.getData().getSchoolId() == null) {
                    mView.hideLoading();
                    mView.topSnackBar("课程不存在, RoomId不存在!");
                    return;
                }
                mSchoolPresender.getSchoolUserInfoBySchoolIdUserId(model.getData().getSchoolId(), userId + "", (schoolUserId, schoolUserNickName, schoolUserAvatarURL) -> {

                    // If any of the three school-user values is null, the caller's own id,
                    // nickname and avatar are used. Otherwise all three school values replace
                    // them. Integer.parseInt throws NumberFormatException if the school user id is
                    // not numeric.
                    if (schoolUserNickName == null || schoolUserAvatarURL == null || schoolUserId == null) {
                        joinRoom(userId, nickName, model.getData().getRoom().getPassword(), model.getData().getRoom().getRoomNo(), avatarURL, model.getData().getTeacherId(), model.getData().getStartTime(), model.getData().getTeacherName());
                    } else {
                        joinRoom(Integer.parseInt(schoolUserId), schoolUserNickName, model.getData().getRoom().getPassword(), model.getData().getRoom().getRoomNo(), schoolUserAvatarURL, model.getData().getTeacherId(), model.getData().getStartTime(), model.getData().getTeacherName());
                    }
                });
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
     * 说明: 上传设备信息
     *
     * @param userId 用户Id
     * @param roomId 房间号
     */

    private void uploadDeviceInfo(int userId, String roomId) {
        // The body holds userId, roomId and four nested objects: device, hardware, network and
        // software.
        JSONObject param = new JSONObject();
        try {
            param.put("userId", userId);
            param.put("roomId", roomId);
            JSONObject object = new JSONObject();
            // 设备信息
            object.put("type", "mobile");
            object.put("system", "android " + DeviceUtils.getModel());
            object.put("version", "Android-" + DeviceUtils.getSDKVersionName());  //"Android-8.0.0"
            object.put("systemVersion", "SDK-" + DeviceUtils.getSDKVersionCode()); //"SDK-26"
            param.put("device", object);

            // 硬件信息
            JSONObject hardWareJson = new JSONObject();
            // Sound and microphone counts are fixed at 1. They are not read from the device.
            hardWareJson.put("soundCount", 1);
            hardWareJson.put("micCount", 1);
            param.put("hardware", hardWareJson);

            // 网络信息
            JSONObject netWorkJson = new JSONObject();
            // The default server node is used when the preferences are null, when the key is
            // missing, or when the stored value is an empty string.
            String serverIp = "";
            if (mSharePre != null) {
                serverIp = mSharePre.getString("fastNode", "http://classroom.example/");
            }

            netWorkJson.put("userIp", Util.getIp(mContext));
            netWorkJson.put("serverIp", serverIp.length() == 0 ? "http://classroom.example/" : serverIp);
            netWorkJson.put("supplier", NetworkUtils.getNetworkOperatorName());
            netWorkJson.put("location", Util.getLocation(mContext));
            param.put("network", netWorkJson);

            // 软件信息
            JSONObject softWareJson = new JSONObject();
            // The version comes from the BuildConfig field VERSION_NAME when it can be read, and
            // is otherwise the fixed "1.6.0".
            softWareJson.put("version", Util.getBuildConfigValue("VERSION_NAME") != null ? (String) Util.getBuildConfigValue("VERSION_NAME") : "1.6.0");
            softWareJson.put("buildDate", "");
            param.put("software", softWareJson);
            MediaType JSON = MediaType.parse("application/json");
            RequestBody requestBody = RequestBody.create(JSON, param.toString());
            // The outcome is only logged and never reaches the view, so a failed upload does not
            // affect joining the room.
            addSubscription(apiClassRoomStores.uploadDeviceInfo(requestBody),
                    new ApiCallback<BaseModel>() {
                        @Override
                        public void onSuccess(BaseModel model) {
                            if (model.getReturncode().equals("SUCCESS")) {
                                Logger.d("设备上传信息成功, " + model.toString());
                            } else {
                                Logger.d("设备上传信息失败, " + model.toString());
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            Logger.d("设备上传信息失败, msg:" + msg);
                        }

                        @Override
                        public void onFinish() {
                            Logger.d("设备上传信息结束");
                        }
                    });

        } catch (Exception e) {
            // Any exception while building the JSON is caught and logged. In that case no request
            // is sent.
            e.printStackTrace();
            Logger.e("uploadDeviceInfo:" + e.toString());
        }

    }

    /**
     * 说明: 进入房间
     *
     * @param userId    用户id
     * @param nickName  用户昵称
     * @param password  房间密码
     * @param roomId    直播间id
     * @param avatarURL 用户头像
     */
    public void joinRoom(int userId, String nickName, String password, String roomId, String avatarURL, String teacherId, Long class_start, String teacherName) {
        // The timestamp is milliseconds since the epoch at call time, and the checksum is a fixed
        // string.
        Long now = new Date().getTime();
        String checksum = "checksum";
        addSubscription(apiClassRoomStores.joinRoom(userId, nickName, password, now, roomId, avatarURL, checksum),
                new ApiCallback<RoomModel>("进入房间") {
                    @Override
                    public void onSuccess(RoomModel model) {
                        // On success two independent requests start. getToken continues to the
                        // view; the device upload is only logged. Their completion order is not
                        // fixed.
                        if (model.getReturncode().equals("SUCCESS")) {
                            getToken(userId, nickName, avatarURL, roomId, model, teacherId, teacherName, class_start);
                            uploadDeviceInfo(userId, roomId);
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
     * 说明: 获取声网token
     *
     * @param userId      用户id
     * @param nickName    用户昵称
     * @param avatarURL   用户头像
     * @param roomId      直播间ID
     * @param roomModel   房间信息
     * @param teacherId   老师id
     * @param teacherName 老师名称
     * @param class_start 开始时间
     */
    public void getToken(int userId, String nickName, String avatarURL, String roomId, RoomModel roomModel, String teacherId, String teacherName, Long class_start) {
        addSubscription(apiClassRoomStores.getToken(roomId, userId),
                new ApiCallback<TokenModel>("获取声网token") {
                    @Override
                    public void onSuccess(TokenModel model) {
                        mView.hideLoading();
                        // Only result code 20000 reaches getJoinRoomSuccess. The loader is hidden
                        // first in every outcome.
                        if (model.getResultCode() == 20000) {
                            mView.getJoinRoomSuccess(userId, nickName, avatarURL, roomModel, model, teacherId, teacherName, class_start);
                        } else {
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
     * 说明: 下载presentation
     *
     * @param roomNo  房间号
     * @param bean    OfflinePlaybackBean
     * @param current 列表下标
     */
    public void downloadPlayback(String roomNo, OfflinePlaybackBean bean, int current) {
        // The user id is read from preferences, defaulting to "0". It is used only in the mark
        // file's URL.
        String userId = "0";
        if (mSharePre != null) {
            userId = mSharePre.getString("userId", "0");
        }
        // Resets this index's byte count. Removing the room from the pause set lets a room paused
        // earlier download again.
        mDownloadSizeList.put(current, 0L);
        mRoomNoSet.remove(roomNo);

        String audioUrl, chatUrl, doneUrl, presentationUrl, recordUrl, statusUrl, userUrl, videoUrl, whiteboardUrl, markUrl;
        audioUrl = String.format("%srecord/data/event/%s/audio.json", "http://record.example/", roomNo);
        chatUrl = String.format("%srecord/data/event/%s/chat.json", "http://record.example/", roomNo);
        doneUrl = String.format("%srecord/data/event/%s/done.json", "http://record.example/", roomNo);
        presentationUrl = String.format("%srecord/data/event/%s/presentation.json", "http://record.example/", roomNo);
        recordUrl = String.format("%srecord/data/event/%s/record.json", "http://record.example/", roomNo);
        statusUrl = String.format("%srecord/data/event/%s/status.json", "http://record.example/", roomNo);
        userUrl = String.format("%srecord/data/event/%s/user.json", "http://record.example/", roomNo);
        videoUrl = String.format("%srecord/data/event/%s/video.json", "http://record.example/", roomNo);
        whiteboardUrl = String.format("%srecord/data/event/%s/whiteboard.json", "http://record.example/", roomNo);

        // The mark file's URL is per user, but it is saved under the fixed name mark.json. User
        // "7" downloads mark_7.json, stored locally as mark.json.
        markUrl = String.format("%srecord/data/event/%s/mark_%s.json", "http://record.example/", roomNo, userId);

        List<DownloadUrlBean> downloadUrlBeans = new ArrayList<>();
        downloadUrlBeans.add(new DownloadUrlBean(audioUrl, "audio.json"));
        downloadUrlBeans.add(new DownloadUrlBean(chatUrl, "chat.json"));
        downloadUrlBeans.add(new DownloadUrlBean(doneUrl, "done.json"));
        downloadUrlBeans.add(new DownloadUrlBean(presentationUrl, "presentation.json"));
        downloadUrlBeans.add(new DownloadUrlBean(recordUrl, "record.json"));
        downloadUrlBeans.add(new DownloadUrlBean(statusUrl, "status.json"));
        downloadUrlBeans.add(new DownloadUrlBean(userUrl, "user.json"));
        downloadUrlBeans.add(new DownloadUrlBean(videoUrl, "video.json"));
        downloadUrlBeans.add(new DownloadUrlBean(whiteboardUrl, "whiteboard.json"));
        downloadUrlBeans.add(new DownloadUrlBean(markUrl, "mark.json"));

        // 查看文件 是否存在 & 本地下载路径
        new Thread(() -> getEventPresentation(roomNo, 0L, bean, current, Utils.fileExist(downloadUrlBeans))).start();
    }


    /**
     * 说明: Get EventPresentation
     *
     * @param roomNo         房间号
     * @param class_time_Now Long
     * @param bean           OfflinePlaybackBean
     * @param current        当前下标
     * @param downloadUrlBeans path
     */
    private void getEventPresentation(String roomNo, Long class_time_Now, OfflinePlaybackBean bean, int current, List<DownloadUrlBean> downloadUrlBeans) {
        addSubscription(apiClassRecordApi.getEventPresentation(roomNo, class_time_Now / 1000),
                new ApiCallback2<List<List<PresentationModel>>>("presentation.json") {
                    @Override
                    public void onSuccess(List<List<PresentationModel>> model) {
                        // Events arrive as a list of lists. Events of type 288 add their data,
                        // whose presentations are merged below. The first event of type 258 gives
                        // its source as the teacher id that filters videos later.
                        mPresentationsBeanList = new ArrayList<>();
                        String downloadTeacherId = null;
                        List<PresentationModel.DataBean> beanList = new ArrayList<>();
                        for (int i = 0; i < model.size(); i++) {
                            if (model.get(i).size() > 0) {
                                for (int j = 0; j < model.get(i).size(); j++) {
                                    if (model.get(i).get(j).getType() == 288) {
                                        beanList.add(model.get(i).get(j).getData());
                                    } else if (model.get(i).get(j).getType() == 258) {
                                        if (downloadTeacherId == null) {
                                            downloadTeacherId = model.get(i).get(j).getSource();
                                        }
                                    }
                                }
                            }
                        }
                        if (beanList.size() > 0) {
                            for (int i = 0; i < beanList.size(); i++) {
                                mPresentationsBeanList.addAll(beanList.get(i).getPresentations());
                            }
                            // Duplicates are removed with the playback module's Util before any
                            // slide URL is added.
                            mPresentationsBeanList = com.ralvario.moduleplayback.utils.Util.removeDuplicatePres(mPresentationsBeanList);

                            for (PresentationModel.DataBean.PresentationsBean presentationsBean : mPresentationsBeanList) {
                                // Local name = presentation id + text after the slide URL's last
                                // dot. Slide ".../a/b.pdf" with id 12 is saved as "12.pdf". With
                                // no dot, lastIndexOf gives -1 and the whole URL becomes the
                                // suffix.
                                String fileSuffix = presentationsBean.getSlide().substring(presentationsBean.getSlide().lastIndexOf(".") + 1);
                                downloadUrlBeans.add(new DownloadUrlBean(presentationsBean.getSlide(), presentationsBean.getPresentationId() + "." + fileSuffix));
                            }
                        }

                        // The chain continues even with no slides. The teacher id may still be
                        // null here.
                        getEventAudio(roomNo, class_time_Now, bean, current, downloadUrlBeans, downloadTeacherId);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failure here ends the chain with state 3. No audio, video or file
                        // requests follow.
                        mView.topSnackBar("课件下载失败:" + msg);
                        mView.updateDownloadProgress("", 3, 0, current, 0, roomNo);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }


    /**
     * 说明: 音频文件
     *
     * @param roomNo         房间号
     * @param class_time_Now 当前时间
     * @param bean           OfflinePlaybackBean
     * @param current        int
     * @param downloadUrlBeans  DownloadUrlBean
     */
    private void getEventAudio(String roomNo, Long class_time_Now, OfflinePlaybackBean bean, int current, List<DownloadUrlBean> downloadUrlBeans, String downloadTeacherId) {
        addSubscription(apiClassRecordApi.getEventAudio(roomNo, class_time_Now / 1000),
                new ApiCallback2<List<List<AudioModel>>>("audio.json") {
                    @Override
                    public void onSuccess(List<List<AudioModel>> model) {
                        // Only the first event of the first non-empty inner list is used, so at
                        // most one audio file is added.
                        AudioModel audioModel = null;
                        for (List<AudioModel> list : model
                        ) {
                            if (list.size() > 0) {
                                audioModel = list.get(0);
                                break;
                            }
                        }

                        if (audioModel != null) {
                            // The name's first two parts are joined with a dot. ["a1","m4a"] gives
                            // "a1.m4a" at .../record/data/media/<roomNo>/a1.m4a.
                            String fileName = audioModel.getFileName().get(0) + "." + audioModel.getFileName().get(1);
                            downloadUrlBeans.add(new DownloadUrlBean(String.format("%srecord/data/media/%s/%s", "http://record.example/", roomNo, fileName), fileName));

                        }
                        getEventVideo(roomNo, class_time_Now, bean, current, downloadUrlBeans, downloadTeacherId);
                    }

                    @Override
                    public void onFailure(String msg) {
                        mView.getDataFail("音频文件下载失败: " + msg);
                        // Unlike the presentation step, an audio failure still moves on to the
                        // video step, only without an audio file.
                        getEventVideo(roomNo, class_time_Now, bean, current, downloadUrlBeans, downloadTeacherId);
                    }

                });
    }

    public AlertDialog.Builder getMaterialDialog(String title, String message, String negativeText, String positiveText, DialogInterface.OnClickListener positiveListener,
                                                 DialogInterface.OnClickListener negativeListener) {
        materialDialog = new AlertDialog.Builder(mContext);
        // A null or empty title shows 提示. The negative button is
        // always shown and defaults to 取消. The positive one appears only when its text is
        // non-empty. The dialog can't be dismissed without pressing a button.
        materialDialog.setTitle(title == null || title.isEmpty() ? "提示" : title);
        materialDialog.setMessage(message);
        materialDialog.setNegativeButton(negativeText != null && !negativeText.isEmpty() ? negativeText : "取消", negativeListener);

        if (positiveText != null && !positiveText.isEmpty()) {
            materialDialog.setPositiveButton(positiveText, positiveListener);
        }
        materialDialog.setCancelable(false);
        materialDialog.show();
        return materialDialog;
    }

    /**
     * 说明: 视频文件
     *
     * @param roomNo            房间号
     * @param class_time_Now    当前时间
     * @param bean              OfflinePlaybackBean
     * @param current           下标
     * @param downloadUrlBeans  DownloadUrlBean
     * @param downloadTeacherId 老师id
     */
    private void getEventVideo(String roomNo, Long class_time_Now, OfflinePlaybackBean bean, int current, List<DownloadUrlBean> downloadUrlBeans, String downloadTeacherId) {
        // The local folder is the app's external files dir + roomNo + separator. The trailing
        // separator matters because file names are appended to it directly in saveFileToDisc and
        // isInsideFolder.
        String path = mContext.getExternalFilesDir(null) + File.separator + roomNo + File.separator;
        Logger.d("下载文件路径:" + path);

        addSubscription(apiClassRecordApi.getEventVideo(roomNo, class_time_Now / 1000),
                new ApiCallback2<List<List<VideoModel>>>("视频文件下载") {
                    @Override
                    public void onSuccess(List<List<VideoModel>> model) {
                        // createOrExistsDir is true both when the folder already exists and when
                        // it was just created. If it is false, nothing is downloaded.
                        if (FileUtils.createOrExistsDir(path)) {
                            DownloadUrlBean videoBean = null;
                            // The first URL ending in .mp4 is the only one the dialog offers to
                            // skip. Any further .mp4 entries stay in the list either way.
                            for (DownloadUrlBean downloadBean : downloadUrlBeans) {
                                if (downloadBean.getUrl().endsWith(".mp4")) {
                                    videoBean = downloadBean;
                                    break;
                                }
                            }

                            if (videoBean != null) {
                                DownloadUrlBean finalVideoBean = videoBean;
                                // Argument order: "确定下载" is the negative text and "不下载" the
                                // positive one. So the positive listener drops the video, and the
                                // negative listener downloads everything.
                                getMaterialDialog("", "是否下载回放中的视频文件？\n\ntip:这可能需要更长的下载时间", "确定下载", "不下载", (dialog, which) -> {
                                    downloadUrlBeans.remove(finalVideoBean);
                                    // the stored total is counted again without the declined video
                                    new Thread(() -> {
                                        new OfflinePlaybackDao(mContext).update(roomNo, 2, mCountFileSize = Utils.getFileListLength(downloadUrlBeans));
                                        downloadFile(roomNo, path, bean, ClassDataPresender.this, current, downloadUrlBeans, mCountFileSize);
                                    }).start();
                                }, (dialog, which) -> {
                                    // Keeps the total from insertDb, which includes the video.
                                    downloadFile(roomNo, path, bean, ClassDataPresender.this, current, downloadUrlBeans, mCountFileSize);
                                });
                            } else {
                                downloadFile(roomNo, path, bean, ClassDataPresender.this, current, downloadUrlBeans, mCountFileSize);
                            }

                        } else {
                            Logger.d("create file failed!");
                            mView.topSnackBar("创建本地文件失败");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        mView.getDataFail(msg);
                    }

                }, (Func1<List, List>) model -> {
                    // The transform adds every video event whose user id equals the teacher id
                    // from the presentation step, and none when that id is null. Parts
                    // ["v/t1","mp4"] give URL .../record/data/video/v/t1.mp4, saved as "t1.mp4".
                    // insertDb then sizes the full list, writes it to the database and sets
                    // mCountFileSize, which the onSuccess calls above pass on.
                    if (downloadTeacherId != null) {
                        for (List<VideoModel> lists : (List<List<VideoModel>>) model
                        ) {
                            if (lists != null && lists.size() > 0) {
                                for (VideoModel videoModel : lists
                                ) {
                                    if (videoModel.getUserId().equals(downloadTeacherId)) {
                                        String fileName = videoModel.getFileName().get(0) + "." + videoModel.getFileName().get(1);
                                        downloadUrlBeans.add(new DownloadUrlBean("http://record.example/record/data/video/" + fileName, fileName.substring(fileName.lastIndexOf("/") + 1)));
                                    }
                                }
                            }
                        }
                    }
                    //计算所要下载的所有文件的总大小
                    mCountFileSize = insertDb(bean, downloadUrlBeans);
                    return model;
                });
    }


    /**
     * The room's finish count is reset to 0 before any task is submitted, so onFinish counts only
     * this run. One task is submitted per list entry, and each carries its list position.
     */
    private void downloadFile(String roomNo, String localPath, OfflinePlaybackBean bean, IDownloadProgressListener listener, int current, List<DownloadUrlBean> downloadUrlBeans, long countFileSize) {
        if (null == mPool) {
            mPool = Executors.newCachedThreadPool();
        }
        mFinishedFiles.put(roomNo, 0);
        for (int i = 0; i < downloadUrlBeans.size(); i++) {
            String name = downloadUrlBeans.get(i).getName();
            String url = downloadUrlBeans.get(i).getUrl();
            int index = i;
            Runnable runnable = () -> downloadPic(url, roomNo, localPath, current, countFileSize, name, listener, bean, downloadUrlBeans, index);
            mPool.submit(runnable);
        }
    }

    /**
     * Each file is its own request. Saving happens in the transform passed to addSubscription. On
     * failure the room is marked 3, and the view gets state 3 with the room's current byte total.
     */
    public void downloadPic(String url, String roomNo, String localPath, int current, long countFileSize, String name, IDownloadProgressListener listener, OfflinePlaybackBean bean, List<DownloadUrlBean> downloadUrlBeans, int index) {
        addSubscription(apiClassDownloadApi.downloadPicFromNet(url),
                new ApiCallback2<Integer>(url) {

                    @Override
                    public void onFailure(String msg) {
                        insertDbDownloadFinish(roomNo, 3);
                        Logger.d("下载URL:" + url);
                        Logger.d("下载失败:" + msg);
                        mView.getDataFail("下载失败，" + msg);
                        mView.updateDownloadProgress(localPath, 3, mDownloadSizeList.get(current), current, countFileSize, roomNo);
                    }

                }, body -> saveDownloadedFile(name, url, localPath, listener, roomNo, bean, current, downloadUrlBeans, index, countFileSize, body));
    }

    public Integer saveDownloadedFile(String name, String url, String localPath, IDownloadProgressListener listener, String roomNo, OfflinePlaybackBean bean, int current, List<DownloadUrlBean> downloadUrlBeans, int index, long
            countFileSize, ResponseBody body) {
        String fileName;
        if (null == name) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        } else {
            fileName = name;
        }
        saveFileToDisc(body, localPath, fileName, listener, roomNo, bean, current, downloadUrlBeans, index, countFileSize);
        return 0;
    }


    /**
     * After shutdown, tasks already submitted still run to completion.
     */
    public void shutDownPool() {
        if (mPool != null) {
            mPool.shutdown();
        }
    }

    /*
     * 获取文件大小 插入数据库
     * */
    private long insertDb(OfflinePlaybackBean bean, List<DownloadUrlBean> downloadUrlBeans) {
        // The room is looked up by the bean's room number, and the list is sized through
        // Utils.getFileListLength.
        OfflinePlaybackDao dao = new OfflinePlaybackDao(mContext);
        List<OfflinePlaybackBean> downloadBeans = dao.queryByRoomNo(bean.getRoomNo());

        long size = Utils.getFileListLength(downloadUrlBeans);
        // 判断下载表中 是否有当前课程
        if (downloadBeans == null || downloadBeans.size() == 0) {
            bean.setSize((int) size);
            bean.setIsDownload(2);
            dao.insert(bean);
        } else {
            if (downloadBeans.size() > 0 && downloadBeans.get(0).getIsDownload() != 2) {
                dao.update(bean.getRoomNo(), 2, Utils.getFileListLength(downloadUrlBeans));
            }
        }
        return size;
    }

    /**
     * 更新下载文件信息 下载失败  or  下载完成
     *
     * @param roomNo 房间号
     * @param finish int
     */
    final void insertDbDownloadFinish(String roomNo, int finish) {
        // Only an existing row is updated. With no row for the room, nothing is written.
        Logger.d("insertDbDownloadFinish..." + roomNo);
        OfflinePlaybackDao dao = new OfflinePlaybackDao(mContext);
        List<OfflinePlaybackBean> downloadBeans = dao.queryByRoomNo(roomNo);
        if (downloadBeans != null && downloadBeans.size() > 0) {
            dao.updateIsDownloadFinish(roomNo, finish);
        }
    }


    /**
     * 将中断下载的房间号加入到Set集合中
     */
    public void pauseRoomNoDownload(String roomNo) {
        // Every task of that room checks the set at each 1 KB chunk. The entry stays until
        // downloadPlayback runs for the room again.
        mRoomNoSet.add(roomNo);
    }

    /**
     * 存储文件到本地
     *
     * @param body 响应体
     * @return boolean
     */
    private boolean saveFileToDisc(ResponseBody body, String localPath, String fileName, IDownloadProgressListener listener, String roomNo, OfflinePlaybackBean
            bean, int current, List<DownloadUrlBean> downloadUrlBeans, int size, long countFileSize) {
        long currentLength = 0;
        InputStream is = null;
        FileOutputStream fos = null;
        long contentLength = body.contentLength();

        // localPath is the local room folder. A name that resolves outside it, such as
        // "../x.json", is refused before any file is opened, and the whole room is marked failed.
        if (!isInsideFolder(localPath, fileName)) {
            body.close();
            listener.onFailure(roomNo);
            return false;
        }

        try {
            is = body.byteStream();
            // FileOutputStream replaces any file of the same name left by an earlier run.
            fos = new FileOutputStream(localPath + fileName);

            int length;
            // The buffer is 1024 bytes, and progress is reported after each chunk written.
            byte[] buffer = new byte[1024];
            while ((length = is.read(buffer)) != -1) {
                // 判断下载回放Fragment是否要中断下载
                if (mRoomNoSet.contains(roomNo)) {
                    return false;
                }
                fos.write(buffer, 0, length);
                currentLength += length;
                // synchronizedMap makes each get or put atomic but not the pair, so the
                // read-add-write is locked here. Otherwise two files of the same room could lose
                // bytes.
                synchronized (mDownloadSizeList) {
                    if (null != mDownloadSizeList.get(current)) {
                        mDownloadSizeList.put(current, mDownloadSizeList.get(current) + length);
                    } else {
                        mDownloadSizeList.put(current, (long) length);
                    }
                }
                // The listener receives this file's own byte count, but onProgress reports the
                // room total from mDownloadSizeList instead.
                listener.onProgress(currentLength, current, countFileSize, roomNo);
                // Integer division reaches 100 only when every byte of this file is written. For a
                // 1000-byte body, 999 bytes give 99900 / 1000 = 99, and 1000 bytes give 100. When
                // the server sends no length, contentLength is -1, the result is never 100, and
                // onFinish is called below once the body has ended.
                if ((currentLength * 100 / contentLength) == 100) {
                    listener.onFinish(roomNo, localPath, bean, current, downloadUrlBeans, size);
                }
            }
            if (contentLength <= 0) {
                listener.onFinish(roomNo, localPath, bean, current, downloadUrlBeans, size);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On any error the partial file is deleted and the whole room is marked failed through
            // onFailure.
            if (FileUtils.isFileExists(localPath + fileName)) {
                FileUtils.delete(localPath + fileName);
            }
            listener.onFailure(roomNo);
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For folder "/d/r1/": "a.json" resolves to "/d/r1/a.json" and passes, while "../x" resolves
     * to "/d/x" and fails. Requiring base + separator also rejects a sibling such as "/d/r10" and
     * an empty name that resolves to the folder itself. An IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder + fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * The progress argument is not used. The view gets the room's cumulative bytes for this index
     * with state 2.
     */
    @Override
    public void onProgress(long progress, int current, long countFileSize, String roomNo) {
        Logger.d("*******onProgress*****" + mDownloadSizeList.get(current) + "======================" + current + "===countFileSize=" + countFileSize);
        mView.updateDownloadProgress("", 2, mDownloadSizeList.get(current), current, countFileSize, roomNo);
    }

    @Override
    public void onFinish(String roomNo, String localPath, OfflinePlaybackBean bean, int current, List<DownloadUrlBean> downloadUrlBeans, int size) {
        Logger.d("=============onFinish==================");
        // The task that finishes the room's last outstanding file runs the completion check, judged
        // by the room folder's total length against the size stored by insertDb.
        if (mFinishedFiles.merge(roomNo, 1, Integer::sum) == downloadUrlBeans.size()) {//下载完毕
            // Example: 10 event files + 3 slides + 1 audio + 1 video = 15 entries, so the 15th
            // call runs the check. The count is compared with the same list the tasks were
            // submitted from, which already lacks a declined video.
            OfflinePlaybackDao dao = new OfflinePlaybackDao(mContext);
            List<OfflinePlaybackBean> list = dao.queryByRoomNo(roomNo);
            if (list.size() > 0) {
                long totalSize = list.get(0).getSize();
                Logger.d("****************totalSize*****" + totalSize);
                Logger.d("****************FileUtils.getDirLength(path)*****" + FileUtils.getLength(localPath));
                // The folder's total length must reach the stored size. Success sets state 1 and
                // reports the stored total as both progress and size.
                if (FileUtils.getLength(localPath) >= totalSize) {//下载完毕后，发送通知消息
                    insertDbDownloadFinish(roomNo, 1);
                    mView.topSnackBar("下载成功");
                    mView.updateDownloadProgress(localPath, 1, totalSize, current, totalSize, roomNo);
                    // Removing the index frees it, so later progress for it starts from nothing.
                    mDownloadSizeList.remove(current);
                } else {
                    Logger.d("****************下载数据失败*****");
                    insertDbDownloadFinish(roomNo, 3);
                    mView.topSnackBar("下载数据失败");
                    mView.updateDownloadProgress(localPath, 3, mDownloadSizeList.get(current), current, totalSize, roomNo);
                    mDownloadSizeList.remove(current);
                }
            } else {
                Logger.d("****************数据保存失败*****");
                insertDbDownloadFinish(roomNo, 3);
                mView.topSnackBar("数据保存失败");
                mView.updateDownloadProgress(localPath, 3, mDownloadSizeList.get(current), current, 0, roomNo);
                mDownloadSizeList.remove(current);
            }
        }
    }


    @Override
    public void onFailure(String roomNo) {
        // Called once per failing file, so a room with several failures marks state 3 and shows
        // the message several times.
        insertDbDownloadFinish(roomNo, 3);
        mView.topSnackBar("下载失败");
    }

    /**
     * A three-string callback for a school user's id, nickname and avatar. The lambda in
     * getRoomInfo has the same shape.
     */
    public interface ISchoolUserInfo {
        void userInfo(String schoolUserId, String schoolUserNickName, String schoolUserAvatarURL);
    }
}
