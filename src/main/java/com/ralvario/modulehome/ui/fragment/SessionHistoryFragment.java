/*
 * Shows a paged list of past class sessions for the school user described by a JSON argument, and
 * lets the user play a recording or download it. onCreate parses the JSON into a map, and
 * onCreateView turns the role into request path words and asks the presenter for the first page.
 * Results come back through getHistoryDataSuccess or getDataFail, which read mRefreshType to tell
 * a first load, a pull-to-refresh and a load-more apart. The loading listener and those callbacks
 * share mOffset and mRefreshType. Download requests go to the presenter, and
 * updateDownloadProgress writes labels into list items only while the fragment is started.
 */
package com.ralvario.modulehome.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulebase.ui.base.MvpBaseFragment;
import com.ralvario.modulebase.ui.widget.ServiceDialog;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.R2;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SchoolModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;
import com.ralvario.modulehome.mvp.p.ClassDataPresender;
import com.ralvario.modulehome.mvp.v.IClassDataView;
import com.ralvario.modulehome.mvp.v.ISchoolView;
import com.ralvario.modulehome.ui.adapter.HistoryListAdapter;
import com.ralvario.modulehome.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionHistoryFragment extends MvpBaseFragment<ClassDataPresender>
        implements IClassDataView, ISchoolView {

    @BindView(R2.id.recycler_view)
    XRecyclerView recyclerViewClassList;
    @BindView(R2.id.layout_no_data)
    LinearLayout layoutNoData;
    @BindView(R2.id.txt_no_class)
    TextView txtNoClass;
    @BindView(R2.id.txt_item_1)
    TextView txtItem1;
    @BindView(R2.id.layout_item_2)
    LinearLayout layoutItem2;
    @BindView(R2.id.layout_item_3)
    LinearLayout layoutItem3;

    /**
     * Page size for every list request; load-more advances mOffset by this amount, so pages start
     * at offsets 0, 5, 10 and so on.
     */
    private static final int LIMITS = 5;
    private List<SessionModel> mHistorySessionList;
    private HistoryListAdapter mAdapter;
    /**
     * Raw map parsed from the school-user JSON; the code reads its keys userRoleId, schoolId and
     * role.
     */
    private HashMap mSchoolUserMap;
    /**
     * Holds the raw role only briefly in onCreateView, then the path word "teachers", "students"
     * or "users" that every later request sends.
     */
    private String mRole;
    private int mSchoolId;
    private int mUserRoleId;
    private String mSessions;
    private int mOffset = 0;
    /**
     * True only between onStart and onStop; updateDownloadProgress changes item labels only while
     * it is set.
     */
    private boolean isUpdateAdapter;
    private int mRefreshType = 0;//0默认未刷新,1下拉刷新,2上拉加载
    /**
     * Keys are list positions with a download in progress; values are always empty strings.
     * Entries are added in onDownload and removed when status 1 or 3 arrives.
     */
    private Map<Integer,String> mCountDownload = new HashMap<>();

    /**
     * The JSON goes into the arguments bundle, so onCreate can parse it again when the framework
     * re-creates the fragment.
     */
    public static SessionHistoryFragment newInstance(String schoolUserJson) {
        SessionHistoryFragment fragment = new SessionHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("schoolUserJson", schoolUserJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only replaces the map; nothing is reloaded. Refresh and load-more read schoolId and
     * userRoleId from the map again, so they use the new values. The role keeps its old value. If
     * parsing throws, the old map stays because the assignment never happens.
     */
    public void update(String schoolUserJson){
        try {
            mSchoolUserMap = new ObjectMapper().disable(
                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(schoolUserJson, HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parse failure is only logged here, and the map keeps its previous value.
        try {
            mSchoolUserMap = new ObjectMapper().disable(
                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(getArguments().getString("schoolUserJson"), HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mContext = getContext();
        // Values go through toString before parsing, so a JSON number 42 and a string "42" both
        // give 42.
        mUserRoleId = Integer.parseInt(mSchoolUserMap.get("userRoleId").toString());
        mSchoolId = Integer.parseInt(mSchoolUserMap.get("schoolId").toString());
        mRole = mSchoolUserMap.get("role").toString();
        if (mRole != null && mRole.equals("TEACHER")) {
            //获取全部会话列表
            mRole = "teachers";
            mSessions = "all-sessions";
        } else if (mRole != null && mRole.equals("STUDENT")) {
            //获取全部会话列表
            mRole = "students";
            mSessions = "all-sessions";
        } else {
            //获取可加入会话列表
            mRole = "users";
            mSessions = "sessions";
        }
        // mOffset is 0 and mRefreshType is 0 here, so the reply takes the first-load branch of
        // getHistoryDataSuccess, which builds the adapter.
        mvpPresenter.getSessionHistoryList(mSchoolId, mRole, mUserRoleId, mSessions, mOffset, LIMITS, true);

        return mView;
    }

    /**
     * Runs on the first load and on each refresh. Each run builds a new adapter over the current
     * mHistorySessionList and attaches the listeners again. Load-more is turned off when the role
     * path is "users".
     */
    private void initRecyclerViewData() {

        recyclerViewClassList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewClassList.setPullRefreshEnabled(true);
        recyclerViewClassList.setLoadingMoreEnabled(!mRole.equals("users"));
        recyclerViewClassList.setRefreshProgressStyle(22);
        mAdapter = new HistoryListAdapter(mContext, mHistorySessionList, R.layout.home_fragment_history_item,"查看回放");
        recyclerViewClassList.setAdapter(mAdapter);

        recyclerViewClassList.setRefreshProgressStyle(11);
        recyclerViewClassList.getDefaultFootView().setLoadingHint("正在加载...");
        recyclerViewClassList.getDefaultFootView().setNoMoreHint("已加载全部");

        mAdapter.setOnItemClickListener(new HistoryListAdapter.OnItemClickListener() {
            @Override
            public void ItemOnClick(int position) {
            }

            @Override
            public void ItemOnLongClick(int position) {

            }
        });

        mAdapter.setOnClickListener(new HistoryListAdapter.OnClickListener() {
            @Override
            public void btnJoinClassRoomClick(int position) {
                // Only a position inside the list with recording status 1 opens playback, and
                // status 2 shows a message. Any other status, or a position out of range, does
                // nothing.
                if (mHistorySessionList != null && mHistorySessionList.size() > position && mHistorySessionList.get(position).getRecordingStatus().getValue() == 1) {
                    //播放回放视频
                    SessionModel model = mHistorySessionList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("roomNo", model.getRoomNo());
                    bundle.putString("courseName", model.getCourseName());
                    bundle.putString("sessionName", model.getSessionName());
                    bundle.putString("teacherId", model.getTeacherId());
                    bundle.putString("teacherName", model.getTeacherName());
                    bundle.putString("teacherAvatarUrl", model.getTeacherAvatar());
                    bundle.putString("teacherTag", "");

                    // Routes to the rule "playback"/"main" with the bundle as extras. The screen
                    // it opens reads roomNo and the teacher and course fields from the bundle.
                    Router.create()
                            .buildRule(new Rule("playback", "main"))
                            .withExtra(bundle)
                            .navigate(mContext);

                } else if (mHistorySessionList != null && mHistorySessionList.size() > position && mHistorySessionList.get(position).getRecordingStatus().getValue() == 2) {
                    //提示回放视频正在生成中
                    topSnackBar("正在生成回放中...");
                }
            }

            @Override
            public void onDownload(int position) {

                // Because the check is <= 3, up to four positions can be active: with three
                // entries a click is accepted and the size becomes 4, and the next click is
                // refused. Clicking an active position again replaces its key and does not grow
                // the map.
                if(mCountDownload.size() <= 3){
                    mCountDownload.put(position,"");
                    String sessionGroupName = mHistorySessionList.get(position).getSessionGroup().getName();
                    Long startTime = mHistorySessionList.get(position).getStartTime();
                    Long endTime = mHistorySessionList.get(position).getEndTime();
                    String teacherName = mHistorySessionList.get(position).getTeacherName();
                    String courseName = mHistorySessionList.get(position).getCourseName();
                    String className = mHistorySessionList.get(position).getClassName();
                    String sessionName = mHistorySessionList.get(position).getSessionName();
                    String teacherAvatarUrl = mHistorySessionList.get(position).getTeacherAvatar();
                    Long downloadSize = 0L;
                    String teacherId = mHistorySessionList.get(position).getTeacherId();
                    String teacherTag = "";
                    String roomNo = mHistorySessionList.get(position).getRoomNo();
                    // The label is set before the request, so the row shows a pending state until
                    // the first progress callback arrives.
                    mHistorySessionList.get(position).setDownloadSize("准备下载");
                    mAdapter.notifyDataSetChanged();
                    OfflinePlaybackBean playbackBean = new OfflinePlaybackBean(sessionGroupName
                            ,startTime,endTime,teacherName,courseName,className,sessionName
                            ,teacherAvatarUrl,downloadSize,teacherId,teacherTag,roomNo,0);
                    // The position goes with the request so that updateDownloadProgress can find
                    // the row to update.
                    mvpPresenter.downloadPlayback(roomNo,playbackBean,position);
                }else{
                    topSnackBar("已达到最大下载上限");
                }

            }
        });

        //上下滑动事件
        recyclerViewClassList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to offset 0 and type 1 makes the reply replace the whole list instead
                // of appending. The request runs after a 1000 ms delay.
                mOffset = 0;
                mRefreshType = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mvpPresenter.getSessionHistoryList(Integer.parseInt(mSchoolUserMap.get("schoolId").toString()), mRole, Integer.parseInt(mSchoolUserMap.get("userRoleId").toString()), mSessions, mOffset, LIMITS, false);
                    }
                }, 1000);

            }

            @Override
            public void onLoadMore() {
                //加载会话列表
                mRefreshType = 2;
                // The offset is advanced before the request is sent; getDataFail takes it back if
                // the request fails.
                mOffset += LIMITS;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mvpPresenter.getSessionHistoryList(Integer.parseInt(mSchoolUserMap.get("schoolId").toString()), mRole, Integer.parseInt(mSchoolUserMap.get("userRoleId").toString()), mSessions, mOffset, LIMITS, false);

                    }
                }, 1000);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.home_viewpager_tab_item;
    }

    @Override
    protected ClassDataPresender createPresenter() {
        return new ClassDataPresender(this, getContext());
    }

    /**
     * Left empty; this screen acts only on the history, failure and download-progress callbacks of
     * its view interfaces.
     */
    @Override
    public void getSessionDataSuccess(List<SessionModel> sessionList) {

    }

    /**
     * A failed refresh or load-more ends its loading and resets the request type; a failed
     * load-more also takes its offset back, so that trying again asks for the same page.
     */
    @Override
    public void getDataFail(String msg) {
        topSnackBar(msg);
        if (mRefreshType == 1 && recyclerViewClassList != null) {
            recyclerViewClassList.refreshComplete();
        } else if (mRefreshType == 2) {
            mOffset -= LIMITS;
            if (recyclerViewClassList != null) {
                recyclerViewClassList.loadMoreComplete();
            }
        }
        // Reset for every type, so the next reply is not treated as a refresh or a load-more.
        mRefreshType = 0;
    }


    @Override
    public void getHistoryDataSuccess(List<SessionModel> sessionList) {
        //获取到历史课程列表
        if (mRefreshType == 1) {
            //执行下拉刷新
            mHistorySessionList = sessionList;
            // A refresh rebuilds the adapter around the new list, the same way as the first load.
            initRecyclerViewData();
            mAdapter.notifyDataSetChanged();
            if(recyclerViewClassList!=null){
                recyclerViewClassList.refreshComplete();
            }
            mRefreshType = 0;
        } else if (mRefreshType == 2) {
            //执行上拉加载
            mHistorySessionList.addAll(sessionList);
            // An empty page marks the end. With 12 sessions, offsets 0, 5 and 10 return 5, 5 and 2
            // items, then offset 15 returns 0 and setNoMore stops further load-more. The offset
            // stays advanced.
            if(sessionList == null || sessionList.size() <= 0){
                if(recyclerViewClassList!=null){
                    recyclerViewClassList.setNoMore(true);
                    mAdapter.notifyDataSetChanged();
                }
            }else{
                if(recyclerViewClassList!=null){
                    recyclerViewClassList.loadMoreComplete();
                    mAdapter.notifyDataSetChanged();
                }
            }
            mRefreshType = 0;
        } else {
            // Type 0 is the first load started from onCreateView.
            mHistorySessionList = sessionList;
            initRecyclerViewData();
            mAdapter.notifyDataSetChanged();
        }
        // Checked after every branch. An empty list shows the no-data layout with its message and
        // hides the three extra item views.
        if (mHistorySessionList == null || mHistorySessionList.size() < 1) {
            layoutNoData.setVisibility(View.VISIBLE);
            txtNoClass.setText("暂无历史课程");
            txtItem1.setVisibility(View.GONE);
            layoutItem2.setVisibility(View.GONE);
            layoutItem3.setVisibility(View.GONE);
        } else {
            layoutNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void getDataSuccess(List<SchoolModel> schoolList) {
    }


    @Override
    public void getJoinRoomSuccess(int userId, String nickName, String avatarURL, RoomModel roomModel, TokenModel tokenModel, String teacherId, String teacherName, Long beginTime) {

    }

    @Override
    public void getChangeSchoolDataSuccess(String userRoleId, String role, String nickName, String avatarUrl) {

    }

    /**
     * Status 1 (done) and 3 (failed) free the slot whenever they come. Progress is applied only
     * between onStart and onStop. Status 1 clears the label. Status 2 shows the downloaded size.
     * Status 3 shows the re-download label. Any other status shows "waiting".
     */
    @Override
    public void updateDownloadProgress(String localPath,int progressStatus, long downloadedSize, int position, long totalSize, String roomNo) {
        if (progressStatus == 1 || progressStatus == 3) {
            mCountDownload.remove(position);
        }
        // Status 1 and 3 have already freed their slot above, even when this gate is closed.
        if (isUpdateAdapter) {
            if (position != -1 && progressStatus == 1) {
                //下载完成
                mHistorySessionList.get(position).setDownloadSize(null);
            }else if (position != -1 && progressStatus == 2) {
                //下载中
                mHistorySessionList.get(position).setDownloadSize(Utils.byte2FitMemorySize(downloadedSize));
            } else if (position != -1 && progressStatus == 3) {
                //下载失败
                mHistorySessionList.get(position).setDownloadSize(getString(R.string.home_re_download));
            }else if (position != -1) {
                mHistorySessionList.get(position).setDownloadSize("等待下载");
            }
            // The row refresh is posted to the UI thread, because views may only be touched there.
            getActivity().runOnUiThread(()->{
                if(recyclerViewClassList!=null){
                    recyclerViewClassList.notifyItemChanged(position);
                }
            });

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isUpdateAdapter = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row each time the fragment returns to the foreground.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        isUpdateAdapter = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the field makes the null checks in the result and progress callbacks skip view
        // work after the view is gone.
        if (recyclerViewClassList != null) {
            recyclerViewClassList.destroy();
            recyclerViewClassList = null;
        }
        if (mvpPresenter != null) {
            // The presenter is asked to shut down its pool when the view is destroyed.
            mvpPresenter.shutDownPool();
        }
    }

    /**
     * Both views are bound to this handler, but only the connect-teacher view does anything; a
     * click on the join-room view is ignored.
     */
    @OnClick({R2.id.txt_join_room, R2.id.txt_connect_teacher})
    public void onClick(View view) {
        if (view.getId() == R.id.txt_connect_teacher) {
            ServiceDialog.getInstance().dialog(mContext);
        }
    }

}
