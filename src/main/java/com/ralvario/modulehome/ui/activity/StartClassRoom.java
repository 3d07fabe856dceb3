/*
 * Acts as the view for ClassDataPresender outside any activity: it starts joining a class room,
 * starts or pauses playback downloads, and receives the presenter's callbacks. joinClassRoom
 * either opens playback directly for a password carrying the "#*#" marker, or shows a loading
 * dialog and asks the presenter for room info. getJoinRoomSuccess then opens the room screen and
 * hides the dialog. startDownloadPlayback registers a progress consumer, and
 * updateDownloadProgress turns byte counts into throttled two-decimal progress strings for it. The
 * view callbacks this class does not need are left empty.
 */
package com.ralvario.modulehome.ui.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.ToastUtils;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SchoolModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;
import com.ralvario.modulehome.mvp.p.ClassDataPresender;
import com.ralvario.modulehome.mvp.v.IClassDataView;
import com.ralvario.modulehome.mvp.v.ISchoolView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StartClassRoom implements IClassDataView, ISchoolView {

    private Context mContext;
    private ProgressDialog progressDialog;
    private ClassDataPresender mvpPresenter;
    private int mUserId;
    private String mRoomPwd;
    private String mNickName;
    private String mAvatarUrl;
    // Last reported progress per room number
    private Map<String, Double> mLastProgress = new ConcurrentHashMap<>();
    /**
     * Replaced on every startDownloadPlayback call, so progress for all rooms goes to the consumer
     * passed most recently.
     */
    private IDownloadProgress mConsumer;
    private ClipboardManager clipboardManager;
    private ClipData mClipData;

    /**
     * Formats progress with two decimals, so 0.5 becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00"); // 保留两位小数

    /**
     * Must run before showLoading, which builds its dialog from mContext. roomPwd must be
     * non-null, since contains is called on it.
     */
    public void joinClassRoom(int userId, String nickName, String avatarUrl, String roomPwd, Context context) {
        mvpPresenter = new ClassDataPresender(this, context);
        mUserId = userId;
        mNickName = nickName;
        mAvatarUrl = avatarUrl;
        mRoomPwd = roomPwd;
        mContext = context;

        // The marker skips the server: "#*#1001" opens playback for room 1001 with placeholder
        // course and teacher values.
        if (mRoomPwd.contains("#*#")) {
            Bundle bundle = new Bundle();
            bundle.putString("roomNo", mRoomPwd.replace("#*#", "").trim());
            bundle.putString("courseName", "Test");
            bundle.putString("sessionName", "Test");
            bundle.putString("teacherId", "0");
            bundle.putString("teacherName", "Test");
            bundle.putString("teacherAvatarUrl", "http://logo.example/img/school_logo.jpg");
            bundle.putString("teacherTag", "");

            Router.create()
                    .buildRule(new Rule("playback", "main"))
                    .withExtra(bundle)
                    .navigate(mContext);
        } else {
            showLoading("获取房间信息...");
            // The presenter answers through getJoinRoomSuccess or getDataFail.
            mvpPresenter.getRoomInfo(mRoomPwd, mUserId, mNickName, mAvatarUrl);
        }

    }

    public void startDownloadPlayback(String oraganization_id,
                                      Long schedule_timestart, Long schedule_timeend,
                                      String courseName, String sessionName,
                                      String teacherId, String teacherName, String teacherAvatarUrl,
                                      String teacherTag, String uid,
                                      String roomNo, Context context, IDownloadProgress consumer) {
        ClassDataPresender dataPresender = new ClassDataPresender(this, context);
        OfflinePlaybackBean downloadBean = new OfflinePlaybackBean(oraganization_id,
                schedule_timestart, schedule_timeend,
                teacherName, courseName, null, sessionName, teacherAvatarUrl,
                0L, teacherId, teacherTag, roomNo, 0);

        // Clears the room's last progress so a restarted download reports again from zero.
        // ConcurrentHashMap rejects a null roomNo with NullPointerException.
        mLastProgress.remove(roomNo);
        dataPresender.downloadPlayback(roomNo, downloadBean, 0);
        mConsumer = consumer;
    }

    public void cancelDownloadPlayback(String roomNo, Context context) {
        // A new presenter is built per call, and pausing is keyed only by roomNo.
        ClassDataPresender dataPresender = new ClassDataPresender(this, context);
        dataPresender.pauseRoomNoDownload(roomNo);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showLoading(String msg) {
        // A dialog that is still showing is reused with the new message; otherwise a new one is
        // built on mContext.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void topSnackBar(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void bottomSnackBar(String msg) {

    }

    @Override
    public void getChangeSchoolDataSuccess(String userRoleId, String role, String nickName, String avatarUrl) {
    }

    @Override
    public void getDataSuccess(List<SchoolModel> schoolList) {

    }

    @Override
    public void getHistoryDataSuccess(List<SessionModel> historyList) {

    }

    @Override
    public void getSessionDataSuccess(List<SessionModel> sessionList) {

    }

    @Override
    public void getJoinRoomSuccess(int userId, String nickName, String avatarUrl,
                                   RoomModel roomModel, TokenModel tokenModel,
                                   String teacherId, String teacherName, Long beginTime) {

        // Copies the room and token fields into the extras passed to the room route.
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putString("fullName", nickName);
        bundle.putString("roomId", roomModel.getData().getRoomId());
        bundle.putString("role", roomModel.getData().getRoleCode());
        bundle.putString("avatarURL", avatarUrl);
        bundle.putString("channelKey", tokenModel.getChannelKey());
        bundle.putString("appId", tokenModel.getAppId());
        bundle.putString("token", roomModel.getData().getToken());
        bundle.putString("teacherId", teacherId);
        bundle.putString("teacherName", teacherName);
        bundle.putString("roomType", roomModel.getData().getRoomType());
        bundle.putLong("beginTime", beginTime);

        Router.create()
                .buildRule(new Rule("room", "room_main"))
                .withExtra(bundle)
                .navigate(mContext);

        // The dialog opened in joinClassRoom is hidden after navigation is started.
        hideLoading();
    }

    /**
     * Map.getOrDefault needs API 24, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void updateDownloadProgress(String localPath, int state, long downloadSize,
                                       int position, long fileSize, String roomNo) {
        // Reports with state 3 are dropped before any progress math.
        if (state == 3) {
            return;
        }

        if (mConsumer != null) {
            // Progress is downloadSize as a fraction of fileSize: 512 of 1024 bytes gives 0.5,
            // sent as "0.50". A report goes out only when the value rises more than 0.01 above the
            // last one of that room, and mLastProgress keeps that last value until the room's download
            // starts again.
            double progress = (double) downloadSize / (double) fileSize;
            // With a last value of 0.30, a report of 0.305 is dropped and 0.32 is sent as "0.32".
            if ((progress - mLastProgress.getOrDefault(roomNo, 0.0d)) > 0.01d) {
                mLastProgress.put(roomNo, progress);
                String format = df.format(progress);
                mConsumer.accept(format, roomNo);
            }
            // Completion sends "1" even when the throttle dropped the final fraction: with a last
            // value of 0.995, 1.0 is not sent as "1.00", but "1" still is. A finished download may
            // also send "1.00" first. With fileSize 0 the division yields NaN or Infinity rather
            // than throwing.
            if (downloadSize == fileSize) { //下载完成，进度写为 1

                mConsumer.accept("1", roomNo);
            }
        }

    }

    @Override
    public void getDataFail(String msg) {
        // Failures are shown as a long toast.
        ToastUtils.showLong(msg);
    }

    /**
     * Receives progress as a decimal string or "1", plus the room number it belongs to.
     */
    public interface IDownloadProgress{
        void accept(String progress, String roomNo);
    }
}
