/*
 * Lists finished offline playback downloads read from the local database and opens the playback
 * screen for a tapped entry. An entry's swipe menu deletes its files and database row. onCreate
 * loads the list before building the adapter, and the adapter, the click handlers and the
 * empty-state check all share that same list object, so removing an item from it is what the
 * adapter redraws. After each deletion attempt the empty-state view is evaluated again.
 */
package com.ralvario.modulehome.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.FileUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulebase.db.dao.OfflinePlaybackDao;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.modulebase.ui.base.system.AppManager;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.R2;
import com.ralvario.modulehome.ui.adapter.OfflineListAdapter;

import java.io.File;
import java.util.List;

public class OfflinePlaybackActivity extends MvpBaseActivity {

    @BindView(R2.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R2.id.toolbar_right)
    TextView toolbarRight;

    @BindView(R2.id.offline_recycler_view)
    XRecyclerView offlineRecyclerView;
    @BindView(R2.id.layout_no_data)
    LinearLayout layoutNoData;

    private Context mContext;

    private OfflineListAdapter mAdapter;
    /**
     * The adapter holds this same list, so a change here shows only after notifyDataSetChanged.
     */
    private List<OfflinePlaybackBean> mOfflineSessionList;  //从数据库获取的已下载完成的回放

    @Override
    protected BasePresender createPresenter() {
        // No presenter is used; rows come straight from OfflinePlaybackDao.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_offline_playback_activity);

        // The query runs here, before initRecyclerViewData builds the adapter, so the adapter
        // starts with the loaded rows.
        OfflinePlaybackDao offlinePlaybackDao = new OfflinePlaybackDao(this);
        mOfflineSessionList = offlinePlaybackDao.queryListDownloadDone();

        this.mContext = this;

        // initView must follow initRecyclerViewData, since it picks between the list and the
        // no-data layout from mOfflineSessionList.
        initToolbar();
        initRecyclerViewData();
        initView();
    }

    private void initToolbar() {

        if (null != toolbarTitle) {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(R.string.home_offline_title);
        }
        // The right button gets its text but stays hidden here.
        if (null != toolbarRight) {
            toolbarRight.setVisibility(View.GONE);
            toolbarRight.setText(R.string.home_delete_selected);
        }
    }

    private void initRecyclerViewData() {
        offlineRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh and load-more are both off, so in this activity the list changes only
        // through the delete callback.
        offlineRecyclerView.setPullRefreshEnabled(false);
        offlineRecyclerView.setLoadingMoreEnabled(false);
        //初始化进度条的样式
        offlineRecyclerView.setRefreshProgressStyle(22);
        // The list is passed by reference, so removals in the delete handler are seen by the
        // adapter.
        mAdapter = new OfflineListAdapter(this, mOfflineSessionList, R.layout.home_offline_playback_item, "查看回放");
        offlineRecyclerView.setAdapter(mAdapter);

        //点击事件
        mAdapter.setOnItemClickListener(new OfflineListAdapter.OnItemClickListener() {
            @Override
            public void ItemOnClick(int position) {
                // In this callback position indexes the list directly, unlike in the delete
                // callback below.
                OfflinePlaybackBean bean = mOfflineSessionList.get(position);
                Bundle bundle = new Bundle();
                // These keys are read by the playback route; teacherTag is sent empty.
                bundle.putString("roomNo", bean.getRoomNo());
                bundle.putString("courseName", bean.getCourseName());
                bundle.putString("sessionName", bean.getSessionName());
                bundle.putString("teacherId", bean.getTeacherId());
                bundle.putString("teacherName", bean.getTeacherName());
                bundle.putString("teacherAvatarUrl", bean.getImageTeacher());
                bundle.putString("teacherTag", "");

                Router.create()
                        .buildRule(new Rule("playback", "main"))
                        .withExtra(bundle)
                        .navigate(mContext);
            }

            @Override
            public void ItemOnLongClick(int position) {
                //长按不做处理
            }
        });

        //删除一条
        mAdapter.setOnClickListener((v, position) -> {
            // Builds the room's folder under the app-specific external files directory; for room
            // number 1001 the path ends in /1001/. This callback's position is one past the list
            // index, so position 1 means the first entry.
            String roomNoPath = mContext.getExternalFilesDir(null)
                    + File.separator
                    + mOfflineSessionList.get(position-1).getRoomNo()
                    + File.separator;

            OfflinePlaybackDao playbackDao = new OfflinePlaybackDao(mContext);
            //将 视频 文件删除
            if (FileUtils.delete(roomNoPath)) {
                //发送删除回放广播
                Intent intent = new Intent("com.ralvario.broadcast.delete_playback");
                intent.putExtra("roomNo", mOfflineSessionList.get(position-1).getRoomNo());
                mContext.sendBroadcast(intent);

                // 从数据库将 bean 删除
                playbackDao.delete(mOfflineSessionList.get(position-1));
                mOfflineSessionList.remove(position - 1);
                // Closes the open swipe menu before the redraw.
                mAdapter.closeMenu();
                mAdapter.notifyDataSetChanged();
            } else {
                // Covers the case where the files could not be deleted but the database still
                // lists the room.
                if (playbackDao.queryByRoomNo(mOfflineSessionList.get(position-1).getRoomNo()).size() > 0) {
                    //发送删除回放广播
                    Intent intent = new Intent("com.ralvario.broadcast.delete_playback");
                    intent.putExtra("roomNo", mOfflineSessionList.get(position-1).getRoomNo());
                    mContext.sendBroadcast(intent);

                    // 从数据库将 bean 删除
                    playbackDao.delete(mOfflineSessionList.get(position-1));
                    mOfflineSessionList.remove(position - 1);
                    mAdapter.closeMenu();
                    mAdapter.notifyDataSetChanged();
                }

            }
            // Runs after every delete attempt, so removing the last entry swaps in the no-data
            // layout.
            initView();
        });

    }

    private void initView() {
        // A null or empty list shows the no-data layout and hides the list.
        if (null != mOfflineSessionList && mOfflineSessionList.size() > 0) {
            layoutNoData.setVisibility(View.GONE);
            offlineRecyclerView.setVisibility(View.VISIBLE);
        } else {
            layoutNoData.setVisibility(View.VISIBLE);
            offlineRecyclerView.setVisibility(View.GONE);
        }
    }

    @OnClick({R2.id.toolbar_right, R2.id.toolbar_layout_left})
    public void onClick(View view) {

        // Both ids arrive through the bound click listeners. The left toolbar layout finishes the
        // activity through AppManager.
        if (view.getId() == R.id.toolbar_right) {
        } else if (view.getId() == R.id.toolbar_layout_left) {
            //返回 键
            AppManager.getAppManager().finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the list view's resources and drops the reference.
        if (null != offlineRecyclerView) {
            offlineRecyclerView.destroy();
            offlineRecyclerView = null;
        }
    }

    @Override
    public String returnToolBarTitle() {
        return null;
    }

}
