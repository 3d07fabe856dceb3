/*
 * Loads one classroom recording and then turns each player tick into slide, whiteboard and chat
 * state for the view. Loading is a chain: getEventPresentation, then audio, whiteboard, chat,
 * marks and video, each step reading a JSON file from the room folder under external files when a
 * finished offline copy exists, else calling the API, and then calling the next step with the same
 * local flag. The steps fill shared fields that onUpdatePresentation reads on every tick, so the
 * chain must run first. downloadPicFromNet saves slide images on pool threads; onFinish counts
 * them and then posts the network audio step.
 */
package com.ralvario.moduleplayback.mvp.p;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.FileUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.internal.LinkedTreeMap;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulebase.db.dao.OfflinePlaybackDao;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.retrofit.ApiCallback;
import com.ralvario.modulebase.retrofit.ApiCallback2;
import com.ralvario.moduleplayback.bean.Message;
import com.ralvario.moduleplayback.bean.User;
import com.ralvario.moduleplayback.mvp.m.AudioModel;
import com.ralvario.moduleplayback.mvp.m.ChatModel;
import com.ralvario.moduleplayback.mvp.m.MarkModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;
import com.ralvario.moduleplayback.mvp.m.WhiteboardModel;
import com.ralvario.moduleplayback.mvp.v.IDownloadPicListener;
import com.ralvario.moduleplayback.mvp.v.IPlayBackView;
import com.ralvario.moduleplayback.retrofit.IPlaybackApi;
import com.ralvario.moduleplayback.utils.Util;
import com.ralvario.moduleplayback.widgets.PlayerViewAudio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import rx.functions.Func1;

public class PlaybackPresender extends BasePresender<IPlayBackView, IPlaybackApi> implements PlayerViewAudio.IPlaybackListener, IDownloadPicListener {

    private String mAudioPath;
    /**
     * The first chat message whose whole second equals the current tick's second; reset to null at
     * the start of every tick.
     */
    private Message mNextMessage;
    /**
     * Chat messages up to the current second, filled only on a tick that jumps more than 2 seconds
     * either way; on a normal tick it is a fresh empty list.
     */
    private List<Message> mMessagesHistory;
    /**
     * True when this tick applied at least one whiteboard entry or left the visible list empty,
     * telling the view to redraw.
     */
    private boolean mUpdateWhitboard;
    /**
     * Slide-change events (types 288, 258 and 260) in file order; onUpdatePresentation scans it
     * each tick and stops at the first later event, so it needs ascending seconds.
     */
    private List<PresentationModel> mListPresMove;
    /**
     * Second at which the first audio entry starts, passed to the view with the audio path.
     */
    private int mBeforeSeconds;
    /**
     * First set to the number of groups in the presentation data, then replaced by the record's
     * "length" when one is present.
     */
    private int mAudioCountSeconds;
    private Context mContext;

    /**
     * Presentation id to its index in mPresentationsBeanList after duplicates are removed; the
     * index is what the view receives as the slide position.
     */
    private Map<String, Integer> mPresentationsMap;
    /**
     * Presentation id to the whiteboard entries drawn on that slide, in file order; slides without
     * any entry have no key, so a lookup returns null.
     */
    private Map<String, List<WhiteboardModel>> mPresentationsWhiteboardMap;
    private List<PresentationModel.DataBean.PresentationsBean> mPresentationsBeanList;
    /**
     * Empty until a slide is chosen; each tick compares the chosen id with it to decide whether
     * the slide changed.
     */
    private String mCurrentPresId = "";
    private List<WhiteboardModel> mCurrentPresWhiteboardListAll;
    /**
     * Shapes visible on the current slide; replaced by a new list on a slide change or a backward
     * jump, otherwise changed in place by the entries each tick applies.
     */
    private List<WhiteboardModel> mCurrentWhiteboardList;
    /**
     * -1 on any tick that keeps the same slide, otherwise the new slide's index, so the view only
     * gets a position on a change.
     */
    private int mCurrentPostion;
    private WhiteboardModel mTempWhiteboard;
    private boolean isMoveBack;
    /**
     * Second of the previous tick, compared with the new one to spot seeks and to apply only newer
     * whiteboard entries.
     */
    private int mCurrentSecond = 0;
    /**
     * Stack of shapes taken off by erase or replace; a redo entry restores the most recently
     * pushed one. Cleared on a backward jump.
     */
    private List<WhiteboardModel> mRedoWhiteboardList;
    private List<Message> mMessages;
    /**
     * Source of the last 258 or 260 event seen; getEventVideo keeps only videos whose user id
     * equals it.
     */
    private String mClassTeacherId;
    /**
     * Set once from the first element of the first non-empty group, whatever its type, and kept
     * across later loads because it is only written while null; used when no slide event has
     * happened yet.
     */
    private String mPresentationShare;
    /**
     * Count of finished slide images; it is never reset, so it keeps growing across runs of
     * downloadPicFromNet on the same presenter.
     */
    private int mDownloadPicSize = 0;
    private OfflinePlaybackDao mDao;
    /**
     * Bound to the main looper so pool and io threads can hand view calls back to the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public PlaybackPresender(IPlayBackView view, Context context) {
        // mSharePre is read later by getEventMark for the user id sent with the network mark
        // request.
        mSharePre = context.getSharedPreferences("schoolUser", Context.MODE_PRIVATE);
        attachViewRecordApi(view, IPlaybackApi.class);
        this.mContext = context;
        mMessagesHistory = new ArrayList<>();
        mRedoWhiteboardList = new ArrayList<>();
        mDao = new OfflinePlaybackDao(context);
    }



    /**
     * 下载课件图片
     */
    public void downloadPicFromNet(String presId, String roomNo, Long beginTime) {
        // Images go to the same room folder the cached JSON files are read from, for example
        // <external files>/room42/.
        final String path = mContext.getExternalFilesDir(null) + File.separator + roomNo + File.separator;
        // Creates the folder or accepts an existing one; only when neither works is the download
        // skipped.
        boolean isMakedir = FileUtils.createOrExistsDir(path);
        if (isMakedir) {
            // A new cached pool is created per call with one task per presentation, so onFinish
            // runs off the main thread and passes the view calls to it.
            ExecutorService executorService = Executors.newCachedThreadPool();
            // Needs mPresentationsBeanList from getEventPresentation; one task is submitted per
            // slide.
            for (PresentationModel.DataBean.PresentationsBean downloadBean : mPresentationsBeanList) {
                // The extension is the slide address after its last dot, and the file is named
                // after the presentation id, so slide ".../abc.png" with id "p7" is saved as
                // "p7.png".
                final String suffix = downloadBean.getSlide().substring(downloadBean.getSlide().lastIndexOf(".") + 1);
                final String picName = downloadBean.getPresentationId() + "." + suffix;
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // An image already on disk counts as finished without a request, so the
                        // counter can still reach the list size.
                        if (!FileUtils.isFileExists(path + picName)) {
                            addSubscription(apiClassRecordApi.downloadPicFromNet(downloadBean.getSlide()), new ApiCallback2<Integer>() {

                                // A failed request adds nothing to the finished count, and it
                                // reports to the view without further steps.
                                @Override
                                public void onFailure(String msg) {
                                    mView.hideLoading();
                                    mView.getDataFail("课件获取失败，" + msg, true);
                                }

                            }, new Func1<ResponseBody, Integer>() {
                                // Writing happens inside the response mapping; the boolean result
                                // of savePicToDisc is dropped and 1 is returned either way.
                                @Override
                                public Integer call(ResponseBody body) {
                                    savePicToDisc(body, path, picName, PlaybackPresender.this, presId, roomNo, beginTime);
                                    return 1;
                                }
                            });
                        } else {
                            onFinish(presId, roomNo, beginTime);
                        }
                    }
                });
            }
        } else {
            // No task is submitted, so the finished count does not move and the chain does not go
            // on to the audio step.
            mView.topSnackBar("保存文件失败！");
        }
    }

    /**
     * Writes the body to path + picName in 1 KB chunks. The listener is notified inside the try,
     * so anything onFinish throws on this thread also lands in the catch, which deletes the file
     * and reports onFailure.
     */
    private boolean savePicToDisc(ResponseBody body, String path, String picName, IDownloadPicListener downloadListener, String presId, String roomNo, Long beginTime) {
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = body.byteStream();
            // Opening the stream replaces any earlier file of the same name.
            fos = new FileOutputStream(path + picName);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            downloadListener.onFinish(presId, roomNo, beginTime);
            return true;
        } catch (Exception e) {
            // A partly written file is removed so that a later run's existence check does not take
            // it for a finished image.
            if (FileUtils.isFileExists(path + picName)) {
                FileUtils.delete(path + picName);
            }
            downloadListener.onFailure(roomNo);
            return false;
        } finally {
            // Both streams are closed whatever happened; a close error is only printed.
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * date is in milliseconds; the network calls below send date / 1000, so 5,500 becomes 5 by
     * Long division.
     */
    public void getEventPresentation(String roomId, final Long date) {
        mView.showLoading("正在准备回放课件...");
        // Only the first row found for the room is looked at; the offline path is taken only when
        // that row's download flag is 1.
        List<OfflinePlaybackBean> cacheData = null;
        if (mDao != null) {
            cacheData = mDao.queryByRoomNo(roomId);
        }
        if (cacheData != null && cacheData.size() > 0 && 1 == cacheData.get(0).getIsDownload()) {
            //说明本地有缓存，有缓存的文件夹
            try {
                final String path = mContext.getExternalFilesDir(null) + File.separator + roomId + File.separator;
                // The folder must exist and its total length must equal the size stored in the
                // row; otherwise the row is deleted so the next attempt goes to the network.
                if (!FileUtils.isDir(path) || cacheData.get(0).getSize() != FileUtils.getLength(path)) {
                    //缓存文件夹缺失或大小不符
                    mDao.delete(cacheData.get(0));
                    mView.hideLoading();
                    mView.getDataFail("缓存文件被损坏，无法播放！", true);
                    return;
                }
                // presentation.json holds a list of groups, each a list of events; a missing or
                // unreadable file lands in the catch below.
                String pptData = Util.readSaveFile(path + "presentation.json");
                ObjectMapper pptMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                List<List<PresentationModel>> presentationTemp = pptMapper.readValue(pptData, new TypeReference<List<List<PresentationModel>>>() {
                });
                mPresentationsBeanList = new ArrayList<>();
                List<PresentationModel.DataBean> presentationData = new ArrayList<>();
                List<PresentationModel> presTypeList = new ArrayList<>();
                String firstPresShareId = null;
                // Type 288 events give their slide data and become moves; 258 and 260 events
                // become moves and set the teacher id, the last one read winning; other types are
                // ignored.
                for (int i = 0; i < presentationTemp.size(); i++) {//循环分组，切分的分组
                    if (presentationTemp.get(i).size() > 0) {//如果有子元素
                        for (int j = 0; j < presentationTemp.get(i).size(); j++) {//遍历每组的子元素
                            if (288 == (presentationTemp.get(i).get(j).getType())) {//如果类型是更换课件
                                presentationData.add(presentationTemp.get(i).get(j).getData());
                                presTypeList.add(presentationTemp.get(i).get(j));
                            } else if (258 == presentationTemp.get(i).get(j).getType() || 260 == presentationTemp.get(i).get(j).getType()) {
                                presTypeList.add(presentationTemp.get(i).get(j));
                                mClassTeacherId = presentationTemp.get(i).get(j).getSource();//设置老师的Id
                            }
                        }
                        if (mPresentationShare == null) {
                            mPresentationShare = presentationTemp.get(i).get(0).getData().getPresentationShare();//获取第一个分享课件ID
                        }
                    }
                }
                // Without any 288 event there are no slides to show, so the chain stops with a
                // failure.
                if (presentationData.size() > 0) {
                    // The id passed to the view comes from the first 288 event, which need not be
                    // the same as mPresentationShare.
                    firstPresShareId = null;
                    for (int i = 0; i < presentationData.size(); i++) {//循环获取课件数组中的一条
                        if (firstPresShareId == null) {//第一次
                            firstPresShareId = presentationData.get(i).getPresentationShare();//获取第一个分享课件ID
                        }
                        //把获取的分组中的课件数组，放进对应的最大列表里
                        mPresentationsBeanList.addAll(presentationData.get(i).getPresentations());
                    }
                    mPresentationsBeanList = Util.removeDuplicatePres(mPresentationsBeanList);

                    // put overwrites, so if an id still occurred twice its later index would be
                    // kept.
                    mPresentationsMap = new HashMap<>();
                    for (int i = 0; i < mPresentationsBeanList.size(); i++) {
                        mPresentationsMap.put(mPresentationsBeanList.get(i).getPresentationId(), i);
                    }

                    mListPresMove = presTypeList;
                    mView.getPresentationSuccess(firstPresShareId, mPresentationsBeanList);
                    //获取音频最大长度
                    if (presentationTemp != null) {
                        // The group count is the fallback length, used if record.json gives no
                        // "length".
                        mAudioCountSeconds = presentationTemp.size();
                    }
                    //跟新记录长度
                    String recordData = Util.readSaveFile(path + "record.json");
                    ObjectMapper recordMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                    LinkedTreeMap<String, Object> recordTemp = recordMapper.readValue(recordData, new TypeReference<LinkedTreeMap<String, Object>>() {
                    });
                    if (recordTemp != null && recordTemp.get("length") != null) {
                        // Jackson gives an integer or a decimal; either is floored as on the
                        // network path, e.g. 95.8 becomes 95.
                        mAudioCountSeconds = (int) Math.floor(((Number) recordTemp.get("length")).doubleValue());
                    }
                    // Continues the chain from the cached folder; every later step reads its own
                    // file from the same place.
                    getEventAudio(roomId, date, true);
                } else {
                    mView.hideLoading();
                    mView.getDataFail("未找到课件资源", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mView.hideLoading();
                mView.getDataFail(e.toString(), true);
            }
        } else {//本地无缓存
            addSubscription(apiClassRecordApi.getEventPresentation(roomId, date / 1000), new ApiCallback<List<List<PresentationModel>>>() {
                @Override
                public void onSuccess(List<List<PresentationModel>> model) {
                    mPresentationsBeanList = new ArrayList<>();
                    List<PresentationModel.DataBean> presentationData = new ArrayList<>();
                    List<PresentationModel> presTypeList = new ArrayList<>();
                    String firstPresShareId = null;
                    // Same grouping and selection as the cached branch, applied to the server's
                    // response.
                    for (int i = 0; i < model.size(); i++) {//循环分组，切分的分组
                        if (model.get(i).size() > 0) {//如果有子元素
                            for (int j = 0; j < model.get(i).size(); j++) {//遍历每组的子元素
                                if (288 == (model.get(i).get(j).getType())) {//如果类型是更换课件
                                    presentationData.add(model.get(i).get(j).getData());
                                    presTypeList.add(model.get(i).get(j));
                                } else if (258 == model.get(i).get(j).getType() || 260 == model.get(i).get(j).getType()) {
                                    presTypeList.add(model.get(i).get(j));
                                    mClassTeacherId = model.get(i).get(j).getSource();//设置老师的Id
                                }
                            }
                            if (mPresentationShare == null) {
                                mPresentationShare = model.get(i).get(0).getData().getPresentationShare();//获取第一个分享课件ID
                            }
                        }
                    }
                    if (presentationData.size() > 0) {
                        for (int i = 0; i < presentationData.size(); i++) {//循环获取课件数组中的一条
                            if (firstPresShareId == null) {//第一次
                                firstPresShareId = presentationData.get(i).getPresentationShare();//获取第一个分享课件ID
                            }
                            //把获取的分组中的课件数组，放进对应的最大列表里
                            mPresentationsBeanList.addAll(presentationData.get(i).getPresentations());
                        }
                        mPresentationsBeanList = Util.removeDuplicatePres(mPresentationsBeanList);

                        mPresentationsMap = new HashMap<>();
                        for (int i = 0; i < mPresentationsBeanList.size(); i++) {
                            mPresentationsMap.put(mPresentationsBeanList.get(i).getPresentationId(), i);
                        }

                        mListPresMove = presTypeList;
                        mView.getPresentationSuccess(firstPresShareId, mPresentationsBeanList);
                        //获取音频最大长度
                        if (model != null) {
                            mAudioCountSeconds = model.size();
                        }
                        //获取记录长度，完成后获取音频
                        addSubscription(apiClassRecordApi.getEventRecord(roomId), new ApiCallback2<LinkedTreeMap>() {
                            @Override
                            public void onSuccess(LinkedTreeMap model) {
                                if (model != null && model.get("length") != null) {
                                    // The value is cast to double and floored, so a length of
                                    // 120.0 gives 120.
                                    mAudioCountSeconds = (int) Math.floor((double) model.get("length"));
                                }
                            }

                            @Override
                            public void onFinish() {
                                getEventAudio(roomId, date, false);
                            }
                        });
                    } else {
                        mView.hideLoading();
                        mView.getDataFail("课件列表为空", true);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    mView.hideLoading();
                    mView.getDataFail(msg, true);
                }

                // Left empty because the chain is advanced from onSuccess, after the record
                // request.
                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Public so the image download can start it directly; for a local run it must follow
     * getEventPresentation, which fills mPresentationsBeanList used by the whiteboard step.
     */
    public void getEventAudio(final String roomId, final Long date, final Boolean local) {
        mView.showLoading("正在准备回放音频...");
        if (local) {
            try {
                final String path = mContext.getExternalFilesDir(null) + File.separator + roomId + File.separator;
                String audio = Util.readSaveFile(path + "audio.json");
                ObjectMapper audioMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                List<List<AudioModel>> audioList = audioMapper.readValue(audio, new TypeReference<List<List<AudioModel>>>() {
                });
                // Only the first entry of the first non-empty group is used; later audio entries
                // are ignored.
                AudioModel audioModel = null;
                for (List<AudioModel> audioModels : audioList) {//循环获取互动分类
                    if (audioModels.size() > 0) {//如果有子元素
                        audioModel = audioModels.get(0);
                        break;
                    }
                }
                if (audioModel != null) {
                    mBeforeSeconds = audioModel.getSecond();//获取第一个音频第几秒开始的
                    mAudioPath = "file://" + path + audioModel.getFileName().get(0) + "." + audioModel.getFileName().get(1);//获取音频播放路径
                    getEventWhiteboard(roomId, date, true);
                } else {//为空则没有数据
                    mView.getDataFail("未获取音频文件", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mView.hideLoading();
                mView.getDataFail(e.toString(), true);
            }
        } else {//本地无记录
            addSubscription(apiClassRecordApi.getEventAudio(roomId, date / 1000), new ApiCallback<List<List<AudioModel>>>() {
                @Override
                public void onSuccess(List<List<AudioModel>> model) {
                    AudioModel audioModel = null;
                    for (List<AudioModel> models : model) {//循环获取互动分类
                        if (models.size() > 0) {//如果有子元素
                            audioModel = models.get(0);
                            break;
                        }
                    }
                    if (audioModel != null) {
                        mBeforeSeconds = audioModel.getSecond();//获取第一个音频第几秒开始的
                        // The remote address is built from the room id and the same two name
                        // parts.
                        mAudioPath = String.format("%srecord/data/media/%s/%s.%s", "http://record.example/", roomId, audioModel.getFileName().get(0), audioModel.getFileName().get(1));//获取音频播放路径
                        getEventWhiteboard(roomId, date, false);
                    } else {//为空则没有数据
                        mView.getDataFail("音频文件加载失败", true);
                        mView.hideLoading();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    mView.hideLoading();
                    mView.getDataFail(msg, true);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Needs mPresentationsBeanList, since entries are grouped by the slide they are drawn on.
     */
    private void getEventWhiteboard(final String roomId, final Long date, Boolean local) {
        mView.showLoading("正在准备回放白板...");
        if (local) {
            try {
                final String path = mContext.getExternalFilesDir(null) + File.separator + roomId + File.separator;

                String whiteboard = Util.readSaveFile(path + "whiteboard.json");//获取Json字符串
                ObjectMapper whiteboardMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                List<List<WhiteboardModel>> whiteboardTemp = whiteboardMapper.readValue(whiteboard, new TypeReference<List<List<WhiteboardModel>>>() {
                });

                // All groups are flattened in file order, which the per-slide lists keep and
                // onUpdatePresentation relies on.
                List<WhiteboardModel> whiteboardList = new ArrayList<>();
                for (List<WhiteboardModel> whiteboards : whiteboardTemp) {//循环获取互动分类
                    if (whiteboards.size() > 0) {//如果有子元素
                        for (WhiteboardModel model : whiteboards) {//循环子元素
                            whiteboardList.add(model);//放入总列表
                        }
                    }
                }
                mPresentationsWhiteboardMap = new HashMap<>();
                List<WhiteboardModel> currentPresList;
                // For each slide, every entry whose whiteboard id equals the slide's is collected;
                // an entry matching several slides is placed under each.
                for (PresentationModel.DataBean.PresentationsBean bean : mPresentationsBeanList) {//循环各个课件
                    currentPresList = new ArrayList<>();
                    for (WhiteboardModel model : whiteboardList) {//循环白板列表
                        // equals is called on the entry's whiteboard id, so every entry needs one.
                        if (model.getData().getWhiteboardId().equals(bean.getWhiteboardId())) {//如果课件的白板id与白板列表的同一个白板id
                            currentPresList.add(model);//就放入当前课件的白板列表
                        }
                    }
                    if (currentPresList.size() > 0) {//各个课件的白板列表放入总课件列表
                        mPresentationsWhiteboardMap.put(bean.getPresentationId(), currentPresList);
                    }
                }
                getEventChat(roomId, date, true);
            } catch (Exception e) {
                e.printStackTrace();
                mView.hideLoading();
                mView.getDataFail(e.toString(), true);
            }
        } else {
            addSubscription(apiClassRecordApi.getEventWhiteboard(roomId, date / 1000), new ApiCallback<List<List<WhiteboardModel>>>() {
                @Override
                public void onSuccess(List<List<WhiteboardModel>> model) {
                    List<WhiteboardModel> whiteboardList = new ArrayList<>();
                    for (List<WhiteboardModel> whiteboards : model) {//循环获取互动分类
                        if (whiteboards.size() > 0) {//如果有子元素
                            for (WhiteboardModel models : whiteboards) {//循环子元素
                                whiteboardList.add(models);//放入总列表
                            }
                        }
                    }
                    mPresentationsWhiteboardMap = new HashMap<>();
                    for (PresentationModel.DataBean.PresentationsBean bean : mPresentationsBeanList) {//循环各个课件
                        List<WhiteboardModel> currentPresList = new ArrayList<>();//当前课件下的白板列表
                        for (WhiteboardModel models : whiteboardList) {//循环白板列表
                            if (models.getData().getWhiteboardId().equals(bean.getWhiteboardId())) {//如果课件的白板id与白板列表的同一个白板id
                                currentPresList.add(models);//就放入当前课件的白板列表
                            }
                        }
                        if (currentPresList.size() > 0) {//各个课件的白板列表放入总课件列表
                            mPresentationsWhiteboardMap.put(bean.getPresentationId(), currentPresList);
                        }
                    }
                    getEventChat(roomId, date, false);
                }

                @Override
                public void onFailure(String msg) {
                    mView.hideLoading();
                    mView.getDataFail(msg, true);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Chat is optional: in both branches the chain moves on to marks whether or not the messages
     * could be built.
     */
    private void getEventChat(final String roomId, final Long date, Boolean local) {
        mView.showLoading("正在准备回放聊天...");
        if (local) {
            try {
                final String path = mContext.getExternalFilesDir(null) + File.separator + roomId + File.separator;

                String chat = Util.readSaveFile(path + "chat.json");

                ObjectMapper chatMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                List<List<ChatModel>> chatTemp = chatMapper.readValue(chat, new TypeReference<List<List<ChatModel>>>() {
                });

                List<Message> messages = new ArrayList<>();
                User user;
                Message message = null;
                // Type 385 becomes a text message carrying the sender, the timestamp and its
                // second; type 386 becomes an image message without a time; continue skips any
                // other type so no message is added twice.
                for (List<ChatModel> chatModels : chatTemp) {//循环获取互动分类
                    if (chatModels.size() > 0) {//如果有子元素
                        for (ChatModel models : chatModels) {//循环子元素
                            if (models.getType() == 385) {//如果类型是文字
                                user = new User(models.getData().getSourceId(), models.getData().getOperatorUserName(), null, false);
                                // A null content becomes empty text, as on the network path.
                                message = new Message(models.getData().getSourceId(), user, models.getData().getContent() != null ? models.getData().getContent().toString() : "", new Date(models.getData().getTimestamp()), models.getSecond());
                            } else if (models.getType() == 386) {//如果类型是图片
                                user = new User(models.getData().getSourceId(), models.getData().getOperatorUserName(), null, false);
                                message = new Message(models.getData().getSourceId(), user, null, models.getSecond());//未传入时间
                                message.setImage(new Message.Image((String) (((LinkedHashMap) models.getData().getContent()).get("mediumUrl"))));//放入图片链接
                            } else {//其他类型不是聊天消息
                                continue;
                            }
                            messages.add(message);//放入总列表
                        }
                    }
                }
                // Only a fully built list is stored; on a failure mMessages keeps its earlier
                // value, which starts as null.
                mMessages = messages;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                getEventMark(roomId, date, true);
            }
        } else {
            addSubscription(apiClassRecordApi.getEventChat(roomId, date / 1000), new ApiCallback<List<List<ChatModel>>>() {

                @Override
                public void onSuccess(List<List<ChatModel>> model) {
                    try {
                        List<Message> messages = new ArrayList<>();
                        User user;
                        Message message = null;
                        for (List<ChatModel> chatModels : model) {//循环获取互动分类
                            if (chatModels.size() > 0) {//如果有子元素
                                for (ChatModel models : chatModels) {//循环子元素
                                    if (models.getType() == 385) {//如果类型是文字
                                        user = new User(models.getData().getSourceId(), models.getData().getOperatorUserName(), null, false);
                                        message = new Message(models.getData().getSourceId(), user, models.getData().getContent() != null ? models.getData().getContent().toString() : "", new Date(models.getData().getTimestamp()), models.getSecond());
                                    } else if (models.getType() == 386) {//如果类型是图片
                                        user = new User(models.getData().getSourceId(), models.getData().getOperatorUserName(), null, false);
                                        message = new Message(models.getData().getSourceId(), user, null, models.getSecond());//未传入时间
                                        // On this path the content object is cast to LinkedTreeMap
                                        // before "mediumUrl" is read; a failed cast is caught
                                        // below and shown as a chat load failure.
                                        message.setImage(new Message.Image((String) (((LinkedTreeMap) models.getData().getContent()).get("mediumUrl"))));//放入图片链接
                                    } else {//其他类型不是聊天消息
                                        continue;
                                    }
                                    messages.add(message);//放入总列表
                                }
                            }
                        }
                        mMessages = messages;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("chat image error:" + e.toString());
                        // Chat failures pass false, whereas the slide, audio and whiteboard steps
                        // pass true.
                        mView.getDataFail("聊天列表加载失败", false);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    mView.hideLoading();
                    mView.getDataFail(msg, false);
                }

                @Override
                public void onFinish() {
                    // Marks are requested from onFinish, so they follow whether chat succeeded or
                    // not.
                    getEventMark(roomId, date, false);
                }
            });
        }
    }

    private void getEventMark(final String roomId, final Long date, Boolean local) {
        mView.showLoading("正在准备标记信息...");
        // The user id is sent only with the network request; "0" is used when no id is stored.
        String userId = "0";
        if (mSharePre != null) {
            userId = mSharePre.getString("userId", "0");
        }
        if (local) {
            List<MarkModel> markModels = new ArrayList<>();
            try {
                final String path = mContext.getExternalFilesDir(null) + File.separator + roomId + File.separator;

                String mark = Util.readSaveFile(path + "mark.json");

                ObjectMapper markMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                List<List<MarkModel>> markTemp = markMapper.readValue(mark, new TypeReference<List<List<MarkModel>>>() {
                });
                if (markTemp != null && !markTemp.isEmpty()) {
                    // Only the first mark of each group is kept; an empty group throws, and the
                    // catch keeps the marks collected before it.
                    for (List<MarkModel> marks : markTemp) {//循环获取标记
                        markModels.add(marks.get(0));//放入总列表
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when reading failed, so the video step always gets a list, possibly
                // empty.
                getEventVideo(roomId, date, true, markModels);
            }
        } else {

            addSubscription(apiClassRecordApi.getEventMark(roomId, userId), new ApiCallback<List<List<MarkModel>>>() {
                // Kept on the callback so onFinish can pass whatever onSuccess collected.
                List<MarkModel> markModels = new ArrayList<>();

                @Override
                public void onSuccess(List<List<MarkModel>> model) {
                    try {
                        // Same rule as the cached branch: the first mark of each group.
                        if (model != null && model.size() > 0) {
                            Logger.d("获取到的标记数组" + model.get(0).toString());
                            for (List<MarkModel> marks : model) {
                                markModels.add(marks.get(0));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d("获取标记异常错误:" + e.toString());
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // A failed mark request is only logged; onFinish still continues with an empty
                    // list.
                    Logger.d("标记文件获取失败:" + msg);
                }

                @Override
                public void onFinish() {
                    getEventVideo(roomId, date, false, markModels);
                }
            });
        }
    }

    private void getEventVideo(final String roomId, final Long date, Boolean local, final List<MarkModel> markModels) {
        mView.showLoading("正在准备视频信息...");
        // Created before either branch so the cached finally and the network onFinish both hand it
        // to the view, filled or not.
        final List<VideoModel> finishTeacherVideo = new ArrayList<>();
        if (local) {
            try {
                final String path = mContext.getExternalFilesDir(null) + File.separator + roomId + File.separator;

                String video = Util.readSaveFile(path + "video.json");//获取Json字符串
                ObjectMapper videoMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                List<List<VideoModel>> videoTemp = videoMapper.readValue(video, new TypeReference<List<List<VideoModel>>>() {
                });
                List<VideoModel> allVideo = new ArrayList<>();
                for (List<VideoModel> videoModels : videoTemp) {//所有视频放在总列表
                    if (videoModels != null && videoModels.size() > 0) {
                        allVideo.addAll(videoModels);
                    }
                }
                Logger.d("课堂所有视频:" + allVideo.toString());
                // Only the teacher's videos are kept, by comparing each video's user id with
                // mClassTeacherId.
                for (VideoModel videoModel : allVideo) {//把老师的视频挑出来
                    if (videoModel.getUserId().equals(mClassTeacherId)) {
                        videoModel.setVideoUrl("file://" + path + videoModel.getFileName().get(0).substring(videoModel.getFileName().get(0).lastIndexOf("/") + 1) + "." + videoModel.getFileName().get(1));//设置视频播放路径
                        finishTeacherVideo.add(videoModel);//放入老师播放的总列表中
                    }
                }
                Logger.d("课堂老师视频:" + finishTeacherVideo.toString());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The view always gets the final result here, with whatever videos were collected.
                mView.hideLoading();
                mView.getClassRoomSuccess(mAudioPath, mBeforeSeconds, mAudioCountSeconds, true, finishTeacherVideo, markModels);
            }
        } else {
            addSubscription(apiClassRecordApi.getEventVideo(roomId, date / 1000), new ApiCallback<List<List<VideoModel>>>() {
                @Override
                public void onSuccess(List<List<VideoModel>> model) {
                    try {
                        List<VideoModel> allVideo = new ArrayList<>();
                        String videoPath;
                        for (List<VideoModel> videoModels : model) {
                            if (videoModels != null && videoModels.size() > 0) {
                                allVideo.addAll(videoModels);
                            }
                        }
                        Logger.d("课堂所有视频:" + allVideo.toString());
                        for (VideoModel videoModel : allVideo) {
                            if (videoModel.getUserId().equals(mClassTeacherId)) {
                                // The remote address keeps the whole first name, folders included,
                                // plus the extension.
                                videoPath = String.format("%srecord/data/video/%s.%s", "http://record.example/", videoModel.getFileName().get(0), videoModel.getFileName().get(1));
                                videoModel.setVideoUrl(videoPath);//设置视频播放路径
                                finishTeacherVideo.add(videoModel);//放入老师播放的总列表中
                            }
                        }
                        Logger.d("课堂老师视频:" + finishTeacherVideo.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("chat image error:" + e.toString());
                        mView.getDataFail("视频文件加载异常:" + e.toString(), false);
                    } finally {
                        mView.hideLoading();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    mView.hideLoading();
                    mView.getDataFail(msg, false);
                }

                @Override
                public void onFinish() {
                    // Hands the collected audio, length, videos and marks to the view as the last
                    // step of the network chain.
                    mView.getClassRoomSuccess(mAudioPath, mBeforeSeconds, mAudioCountSeconds, false, finishTeacherVideo, markModels);
                }
            });
        }
    }

    @Override
    public synchronized void onUpdatePresentation(long msec) {
        try {
            // Per-tick outputs are reset first so that a tick with no change sends no position, no
            // new message and no forced redraw.
            mCurrentPostion = -1;
            mNextMessage = null;
            mUpdateWhitboard = false;
            isMoveBack = false;
            //清空当前回退历史消息
            mMessagesHistory = new ArrayList<>();
            String updatePresId = "";//当前时间对应的课件ID，空表示未找到
            // Keeps the last slide event at or before now; with a 288 share of A at 0 s and a 258
            // of B at 30 s, a tick at 45 s picks B.
            for (PresentationModel listPresTemp : mListPresMove) {//循环课件操作列表
                if (listPresTemp.getSecond() > msec / 1000) {//如果第listPresTemp.second*1000毫秒比现在进入的毫米数还大，则跳出
                    break;
                }
                if (258 == listPresTemp.getType()) {//如果类型是分享课件
                    updatePresId = listPresTemp.getData().getPresentationId();//获取课件ID
                } else if (288 == listPresTemp.getType() || 260 == listPresTemp.getType()) {
                    if (listPresTemp.getData().getPresentationShare() != null) {
                        updatePresId = listPresTemp.getData().getPresentationShare();//获取课件ID
                    }
                }
            }
            // Each branch runs only when its id differs from the current one, and each starts an
            // empty shape list for the new slide.
            if (updatePresId == "" && mPresentationShare != null && !mPresentationShare.equals(mCurrentPresId)) {
                Logger.d("有分享ID" + mPresentationShare);
                //首次有分享
                mCurrentPresId = mPresentationShare;//设置当前课件ID
                mCurrentPostion = mPresentationsMap.get(mCurrentPresId);//设置当前课件位置
                mCurrentWhiteboardList = new ArrayList<>();
            } else if (updatePresId == "" && !mCurrentPresId.equals(mPresentationsBeanList.get(0).getPresentationId())) {
                Logger.d("第一个课件为当前课件" + mPresentationShare);
                //第一个课件为当前课件
                mPresentationShare = mPresentationsBeanList.get(0).getPresentationId();//第一个课件为当前课件
                mCurrentPresId = mPresentationsBeanList.get(0).getPresentationId();//设置当前课件ID
                mCurrentPostion = mPresentationsMap.get(mCurrentPresId);//设置当前课件位置
                mCurrentWhiteboardList = new ArrayList<>();
            } else if (updatePresId != "" && !mCurrentPresId.equals(updatePresId)) {
                Logger.d("获取指定的课件" + mPresentationShare);
                //获取指定的课件
                mCurrentPresId = updatePresId;//设置当前课件ID,获取当前的分享课件ID
                mCurrentPostion = mPresentationsMap.get(mCurrentPresId);//设置当前课件位置
                mCurrentWhiteboardList = new ArrayList<>();
            }
            // A change of more than 2 seconds is a seek: from 100 s back to 50 s clears the shapes
            // and the redo stack and rebuilds chat up to 50 s; from 10 s to 60 s rebuilds chat but
            // keeps the shapes.
            if (mCurrentSecond - msec / 1000 > 2) {//向后回退
                isMoveBack = true;
                mCurrentWhiteboardList = new ArrayList<>();
                mRedoWhiteboardList = new ArrayList<>();
                if (mMessages != null) {
                    // The loop stops at the first later message, so mMessages has to be in
                    // ascending second order.
                    for (Message message : mMessages) {//回退，重置聊天
                        if (message.getSecond() <= msec / 1000) {//只要获取当前时间之前的聊天
                            mMessagesHistory.add(message);
                        } else {
                            break;
                        }
                    }
                }
            } else if (mCurrentSecond - msec / 1000 < -2) {
                if (mMessages != null) {
                    for (Message message : mMessages) {//快进，重置聊天
                        if (message.getSecond() <= msec / 1000) {//只要获取当前时间之前的聊天
                            mMessagesHistory.add(message);
                        } else {
                            break;
                        }
                    }
                }
            }
            // The previous second is kept so the loop below can tell entries already applied from
            // newer ones.
            int lastSecond = mCurrentSecond;
            mCurrentSecond = (int) (msec / 1000);

            // Needs whiteboard data loaded and a slide chosen; otherwise the shape list is left as
            // it was.
            if (mPresentationsWhiteboardMap != null && mCurrentPresId != "") {//分享课件ID与分享课件白板列表都不为空
                mCurrentPresWhiteboardListAll = mPresentationsWhiteboardMap.get(mCurrentPresId);//获取当前课件白板列表
                if (mCurrentPresWhiteboardListAll != null) {
                    // Entries must be in ascending second order per presentation, since the loop
                    // breaks at the first later one. The contains check relies on WhiteboardModel
                    // equality. Every entry is applied only when the list was just rebuilt (a new
                    // presentation or a backward jump) or when it is newer than the previous tick,
                    // so a line taken off by a clear stays off and replace, erase and redo apply
                    // once.
                    boolean rebuilt = mCurrentPostion != -1 || isMoveBack;
                    for (WhiteboardModel models : mCurrentPresWhiteboardListAll) {//循环该课件所有白板
                        if (models.getSecond() <= msec / 1000 && !mCurrentWhiteboardList.contains(models)
                                && (rebuilt || models.getSecond() > lastSecond)) {//只要获取当前时间之前的白板
                            mUpdateWhitboard = true;
                            // Removes the first visible shape with the same shape id and pushes it
                            // on the redo stack; the break straight after remove ends the loop
                            // before the list is read again.
                            if (models.getType() == 323) {//橡皮
                                for (WhiteboardModel mCurrentWhiteboardListTemp : mCurrentWhiteboardList) {//循环当前白板列表
                                    if (mCurrentWhiteboardListTemp.getData().getShapeId() != null && mCurrentWhiteboardListTemp.getData().getShapeId().equals(models.getData().getShapeId())) {//匹配当前白板有没有橡皮擦对于的shapeId
                                        mCurrentWhiteboardList.remove(mCurrentWhiteboardListTemp);//移除
                                        mRedoWhiteboardList.add(mCurrentWhiteboardListTemp);//加入到重做列表
                                        break;
                                    }
                                }
                            } else if (models.getType() == 324) {//点击了重做
                                // Takes the most recently removed shape off the redo stack and
                                // shows it again; nothing happens when the stack is empty.
                                if (mRedoWhiteboardList != null && mRedoWhiteboardList.size() > 0) {
                                    mCurrentWhiteboardList.add(mRedoWhiteboardList.get(mRedoWhiteboardList.size() - 1));
                                    mRedoWhiteboardList.remove(mRedoWhiteboardList.size() - 1);//移除已被重做的白板
                                }
                            } else if (models.getType() == 325) {
                                // Clearing pushes nothing on the redo stack, so a later redo
                                // cannot bring cleared shapes back.
                                mCurrentWhiteboardList.clear();
                            } else if (models.getType() == 321 && !(mRedoWhiteboardList.contains(models))) {
                                mCurrentWhiteboardList.add(models);
                            } else if (models.getType() == 326) {//点击清屏橡皮
                                // Removes every shape whose id is listed. The loop runs over a
                                // copy, so removing from the current list inside it is safe.
                                for (WhiteboardModel currentModels : new ArrayList<>(mCurrentWhiteboardList)) {//循环当前白板列表
                                    if (currentModels.getData().getShapeId() != null && Arrays.asList(models.getData().getShapesId()).contains(currentModels.getData().getShapeId())) {//匹配当前白板有没有橡皮擦对于的shapeId
                                        mCurrentWhiteboardList.remove(currentModels);//移除
                                        mRedoWhiteboardList.add(currentModels);//加入到重做列表
                                    }
                                }
                            } else if (models.getType() == 327) {
                                // Replaces a visible shape: the old one goes to the redo stack and
                                // a new type 321 entry, built from the event's first shape and
                                // carrying the event's timestamp, takes its place; break ends the
                                // loop right after the list changes.
                                if (models.getData().getShapes().length > 0) {
                                    for (WhiteboardModel currentModels : mCurrentWhiteboardList) {//循环当前白板列表
                                        if (currentModels.getData().getShapeId() != null && currentModels.getData().getShapeId().equals(models.getData().getShapes()[0].getShapeId())) {//匹配当前白板有没有对应的shapeId
                                            mCurrentWhiteboardList.remove(currentModels);//移除
                                            mRedoWhiteboardList.add(currentModels);//加入到重做列表

                                            mTempWhiteboard = new WhiteboardModel();
                                            mTempWhiteboard.setData(models.getData().getShapes()[0]);
                                            mTempWhiteboard.getData().setTimestamp(models.getData().getTimestamp());
                                            mTempWhiteboard.setType(321);
                                            mCurrentWhiteboardList.add(mTempWhiteboard);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (models.getSecond() > msec / 1000) {
                            break;
                        }
                    }
                }
            }
            // A message is handed over only on a tick whose whole second equals its own, and of
            // several in that second only the first.
            if (mMessages != null) {
                for (Message models : mMessages) {
                    if (models.getSecond() == msec / 1000) {
                        mNextMessage = models;
                        break;
                    }
                }
            }
            // An empty list always forces a redraw so the view also clears shapes left from an
            // earlier slide.
            if (mCurrentWhiteboardList.size() == 0)
                mUpdateWhitboard = true;

            if (mView != null) {
                mView.updateTime(mCurrentPostion, mCurrentWhiteboardList, mMessagesHistory, mUpdateWhitboard, mNextMessage, isMoveBack, msec);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("error:" + e.toString());
        }

    }

    @Override
    public synchronized void onFinish(String presId, String roomNo, Long beginTime) {
        // Synchronized because pool threads call it concurrently. The count accumulates per
        // presenter instance; the >= test fires the next step on the callback that reaches the
        // list size, e.g. the 5th of 5, and again on any later callback. The view is reached on
        // the main thread, unless it has been detached meanwhile.
        mDownloadPicSize++;
        // mPresentationsBeanList must still hold the list the downloads were started for.
        if (mDownloadPicSize >= mPresentationsBeanList.size()) {
            Logger.d("全部课件下载成功...");
            mMainHandler.post(() -> {
                if (mView != null) {
                    mView.getPresentationSuccess(presId, mPresentationsBeanList);
                    // The audio step runs with local set to false, so the rest of the chain loads
                    // from the network.
                    getEventAudio(roomNo, beginTime, false);
                }
            });
        }
    }

    @Override
    public void onFailure(String roomNo) {
        // Called from the io thread that saves a slide, so the view is reached on the main thread.
        mMainHandler.post(() -> {
            if (mView != null) {
                mView.hideLoading();
                // Each failing image posts its own message, so several failures show several
                // times.
                mView.getDataFail("课件获取失败，", true);
            }
        });
    }
}
