/*
 * Hosts a left drawer listing schools, a bottom navigation bar and a two-page ViewPager with a
 * home fragment and a settings fragment. onCreate reads the "schoolUser" JSON from the intent,
 * links the navigation bar and the pager to each other, builds the drawer and the pager, registers
 * with ModuleEventBus and asks the school presenter for the school list. Depending on intent
 * extras, it may also route to the playback screen or request room data. The school list reply
 * parses the JSON into mSchoolUserMap. A school change from the drawer or the settings tab goes
 * through the presenter and returns in getChangeSchoolDataSuccess, which rewrites the map and JSON
 * and pushes them to both fragments.
 */
package com.ralvario.modulehome;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.blankj.utilcode.util.SizeUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralvario.annotation.RegisterRouter;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.ui.base.BaseApplication;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.moduleeventbus.ModuleEventBus;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SchoolModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;
import com.ralvario.modulehome.mvp.p.ClassDataPresender;
import com.ralvario.modulehome.mvp.p.SchoolPresender;
import com.ralvario.modulehome.mvp.v.IClassDataView;
import com.ralvario.modulehome.mvp.v.ISchoolView;
import com.ralvario.modulehome.ui.adapter.NavigationViewPagerAdapter;
import com.ralvario.modulehome.ui.adapter.SchoolListAdapter;
import com.ralvario.modulehome.ui.fragment.HomeFragment;
import com.ralvario.modulesetting.ui.SettingFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

@RegisterRouter(module = "home", path = "main")
public class MainActivity extends MvpBaseActivity<SchoolPresender> implements ISchoolView, SchoolListAdapter.OnItemClickListener {
    /**
     * These fields are assigned directly by MainActivity_ViewBinding, so they cannot be private.
     */
    @BindView(R2.id.left_drawer)
    ListView leftDrawer;
    @BindView(R2.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R2.id.content_frame)
    ConstraintLayout contentFrame;
    @BindView(R2.id.navigation)
    BottomNavigationView navigation;
    @BindView(R2.id.viewpager)
    ViewPager viewPager;

    //左侧 school 列表
    private SchoolListAdapter mSchoolAdapter;
    //精彩课程
    private HomeFragment mHomeFragment;
    //设置
    private SettingFragment mSettingFragment;

    /**
     * Page order comes from setupViewPager: index 0 is the home fragment and index 1 is the
     * settings fragment.
     */
    private NavigationViewPagerAdapter adapter;

    //左滑移动距离
    private float mScrollWidth;
    //左滑宽度
    private int mDrawerWidth;

    //学校名称
    private String mSchoolName;
    //学校id
    private String mSchoolId;
    //登录信息
    private String mSchoolUserJson;
    //登录信息
    private HashMap mSchoolUserMap;

    //课堂
    private String mRoomPwd;
    //用户id
    private int mUserId;
    //数据请求
    private ClassDataPresender mClassDataPresender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity_main);
        // 获取 intent 携带的数据
        initData();

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting the item at index 1 fires the listener set just above. The page listener below
        // pairs menu index 1 with page 0 and index 3 with every other page.
        navigation.setSelectedItemId(navigation.getMenu().getItem(1).getItemId());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // prevMenuItem is still null on the first page change, so the default item at
                // index 1 is unchecked instead.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(1).setChecked(false);
                }
                // Page 0 maps to menu index 1 and any other page maps to index 3. For example, i =
                // 1 checks index 3 and keeps it so the next change can uncheck it.
                navigation.getMenu().getItem(i == 0 ? 1 : 3).setChecked(true);
                prevMenuItem = navigation.getMenu().getItem(i == 0 ? 1 : 3);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Runs before the school list is requested, because getDataSuccess fills mSchoolAdapter.
        initDrawerLayout();

        // Must follow initData, since both fragments are created from mSchoolUserJson. It must
        // precede the school list request, whose delayed lookup calls mHomeFragment.
        setupViewPager(viewPager);

        //注册Eventbus
        ModuleEventBus.getInstance().register(this);

        BaseApplication.getInstance().getApplication();

        // The reply arrives in getDataSuccess on success or in getDataFail on failure.
        mvpPresenter.getSchoolList();

        //若插入数据非空则显示回放页
        startPlayback();
        // Relies on createPresenter having run, since that is the only place mClassDataPresender
        // is assigned.
        startRoom();
    }


    /**
     * Builds two presenters: the class-data presenter reports to the inner MvpClassDataPresender,
     * and the school presenter reports to this activity.
     */
    @Override
    protected SchoolPresender createPresenter() {
        //数据请求
        mClassDataPresender = new ClassDataPresender(new MvpClassDataPresender(), this);
        return new SchoolPresender(this, this);
    }

    @Override
    public String returnToolBarTitle() {
        return null;
    }

    private void initData() {
        // Falls back to an empty string when the "schoolUser" key is absent.
        mSchoolUserJson = getIntent().getExtras().getString("schoolUser", "");
    }

    private void startPlayback() {
        String roomNo = getIntent().getStringExtra("roomNo");
        String courseName = getIntent().getStringExtra("courseName");
        String sessionName = getIntent().getStringExtra("sessionName");
        String teacherId = getIntent().getStringExtra("teacherId");
        String teacherName = getIntent().getStringExtra("teacherName");
        String avatarURL = getIntent().getStringExtra("teacherAvatarUrl");
        String role = getIntent().getStringExtra("teacherTag");

        // Routing happens only when roomNo, teacherId and the avatar URL are all present. The
        // other extras are copied as they are, even when null.
        if (roomNo != null && teacherId != null && avatarURL != null) {
            Bundle data = new Bundle();
            data.putString("roomNo", roomNo);
            data.putString("courseName", courseName);
            data.putString("sessionName", sessionName);
            data.putString("teacherId", teacherId);
            data.putString("teacherName", teacherName);
            data.putString("teacherAvatarUrl", avatarURL);
            data.putString("teacherTag", role);
            Router.create()
                    .buildRule(new Rule("playback", "main"))//出站规则：自定义
                    .withExtra(data)
                    .navigate(this);
        }
    }

    private void startRoom() {
        mRoomPwd = getIntent().getStringExtra("roomPwd");
        String userId = getIntent().getStringExtra("userId");
        // Both roomPwd and userId must be non-null and non-empty. Otherwise no room request is
        // made.
        if (mRoomPwd != null && mRoomPwd.length() != 0 &&
                userId != null && userId.length() != 0) {
            String fullName = "";
            String avatarURL = "";
            // Without mSharePre, the name and avatar sent with the room request stay empty
            // strings.
            if (mSharePre != null) {
                fullName = mSharePre.getString("nickName", "");
                avatarURL = mSharePre.getString("avatarUrl", "");
            }
            // userId must be a decimal integer string such as "42"; any other text makes parseInt
            // throw NumberFormatException.
            mUserId = Integer.parseInt(userId);
            mClassDataPresender.getRoomInfo(mRoomPwd, mUserId, fullName, avatarURL);
        }
    }

    private void setupViewPager(ViewPager viewPager) {

        adapter = new NavigationViewPagerAdapter(getSupportFragmentManager());

        mHomeFragment = HomeFragment.newInstance(mSchoolUserJson);
        // Lets the home fragment open this activity's left drawer.
        mHomeFragment.setDrawerLayoutListener(new HomeFragment.IDrawerLayoutListener() {
            @Override
            public void openDrawerLayout() {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        mSettingFragment = SettingFragment.newInstance(mSchoolUserJson);

        adapter.addFragment(mHomeFragment);
        adapter.addFragment(mSettingFragment);
        viewPager.setAdapter(adapter);

    }

    private void initDrawerLayout() {
        mSchoolAdapter = new SchoolListAdapter(this, R.layout.home_school_item);
        leftDrawer.setAdapter(mSchoolAdapter);
        mSchoolAdapter.setOnItemClickListener(this);

        // Measures the list before layout, so its width is known when the drawer starts sliding.
        SizeUtils.measureView(leftDrawer);
        mDrawerWidth = leftDrawer.getMeasuredWidth();
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // 改变contentFrame向右移动的距离
                mScrollWidth = slideOffset * mDrawerWidth;
                // slideOffset runs from 0 (closed) to 1 (open). With a width of 300 and an offset
                // of 0.5, the scroll is -150, which shifts the content 150 px to the right beside
                // the drawer.
                contentFrame.setScrollX((int) ((-1) * (mScrollWidth)));

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Shows the schools in the drawer, then parses the user JSON with unknown properties ignored.
     * If parsing throws, mSchoolUserMap keeps its previous value, which is null on the first call.
     */
    @Override
    public void getDataSuccess(List<SchoolModel> datas) {
        mSchoolAdapter.addAll(datas);
        mSchoolAdapter.notifyDataSetChanged();

        try {
            mSchoolUserMap = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(mSchoolUserJson, HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The school-name lookup runs 1500 ms later on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取学校名称
                for (SchoolModel schoolModel : datas) {
                    // JSON numbers parse as Integer and never equal a String id, so such a school
                    // is not matched. Without a parsed user map no school is matched.
                    if (mSchoolUserMap != null && schoolModel.getSchoolId().equals(mSchoolUserMap.get("schoolId"))) {
                        mHomeFragment.setSchoolName(schoolModel.getSchoolName(), schoolModel.getSchoolId());
                        // The settings tab later reads this "schoolName" entry back into
                        // mSchoolName.
                        mSchoolUserMap.put("schoolName", schoolModel.getSchoolName());
                    }
                }
            }
        }, 1500);

    }

    /**
     * Assumes mSchoolUserMap was parsed in getDataSuccess. mSchoolId and mSchoolName were set by
     * OnItemClick or the settings tab before changeSchool was called. If serialization throws,
     * mSchoolUserJson keeps its old value and both fragments receive that old value.
     */
    @Override
    public void getChangeSchoolDataSuccess(String userRoleId, String role, String nickName, String avatarURL) {
        mSchoolUserMap.put("userRoleId", userRoleId);
        mSchoolUserMap.put("role", role);
        mSchoolUserMap.put("nickName", nickName);
        mSchoolUserMap.put("avatarUrl", avatarURL);
        mSchoolUserMap.put("schoolId", mSchoolId);
        try {
            mSchoolUserJson = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .writeValueAsString(mSchoolUserMap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mHomeFragment.update(mSchoolUserJson);
        mHomeFragment.setSchoolName(mSchoolName, mSchoolId);
        mSettingFragment.update(mSchoolUserJson);
    }

    @Override
    public void getDataFail(String msg) {
        topSnackBar(msg);
    }


    /**
     * Closes the drawer in every case but requests a change only for a different school. The
     * chosen id and name are kept for getChangeSchoolDataSuccess. Needs mSchoolUserMap with
     * "schoolId" and "userId" entries.
     */
    @Override
    public void OnItemClick(int position, String schoolId, String schoolName, String profile) {
        drawerLayout.closeDrawers();
        //刷新首页
        if (!mSchoolUserMap.get("schoolId").equals(schoolId)) {
            mSchoolName = schoolName;
            mSchoolId = schoolId;
            // The third argument is false here, while the settings tab passes true.
            mvpPresenter.changeSchool(schoolId, mSchoolUserMap.get("userId").toString(), false);
        }

    }

    /**
     * MVP 接口
     */
    class MvpClassDataPresender implements IClassDataView, ISchoolView {

        /**
         * The room and message callbacks act; the school and session callbacks are ignored.
         */
        @Override
        public void getHistoryDataSuccess(List<SessionModel> datas) {

        }

        @Override
        public void getSessionDataSuccess(List<SessionModel> datas) {

        }

        @Override
        public void getDataSuccess(List<SchoolModel> datas) {

        }

        @Override
        public void getChangeSchoolDataSuccess(String userRoleId, String role, String nickName, String avatarURL) {

        }

        /**
         * Collects user, room and token values into one bundle and routes to the room/room_main
         * rule. beginTime is unboxed by putLong, so it must not be null.
         */
        @Override
        public void getJoinRoomSuccess(int userId, String fullName, String avatarURL, RoomModel roomData, TokenModel tokenData, String teacherId, String teacherName, Long beginTime) {
            Bundle data = new Bundle();
            data.putInt("userId", userId);
            data.putString("fullName", fullName);
            data.putString("roomId", roomData.getData().getRoomId());
            data.putString("role", roomData.getData().getRoleCode());
            data.putString("avatarURL", avatarURL);
            data.putString("channelKey", tokenData.getChannelKey());
            data.putString("appId", tokenData.getAppId());
            data.putString("token", roomData.getData().getToken());
            data.putString("teacherId", teacherId);
            data.putString("teacherName", teacherName);
            data.putString("roomType", roomData.getData().getRoomType());
            data.putLong("beginTime", beginTime);

            Router.create()
                    .buildRule(new Rule("room", "room_main"))//出站规则：自定义
                    .withExtra(data)
                    .navigate(MainActivity.this);
        }

        @Override
        public void getDataFail(String msg) {
            topSnackBar(msg);
        }

        /**
         * This method and the ones below forward presenter feedback to the activity, so messages
         * and loading states show on this screen.
         */
        @Override
        public void bottomSnackBar(String msg) {
            MainActivity.this.bottomSnackBar(msg);
        }

        @Override
        public void showLoading() {
            MainActivity.this.showLoading();
        }

        @Override
        public void showLoading(String msg) {
            MainActivity.this.showLoading(msg);
        }

        @Override
        public void hideLoading() {
            MainActivity.this.hideLoading();
        }

        @Override
        public void topSnackBar(String msg) {
            MainActivity.this.topSnackBar(msg);
        }
    }


    /**
     * 子页面切换
     */
    private MenuItem prevMenuItem;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        // The home item always switches to page 0. The settings item acts only once mSchoolUserMap
        // exists; any other case returns false, and BottomNavigationView then does not show the
        // item as selected.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Exceptions from the casts and the presenter call are caught here, and the method
            // falls through to return false.
            try {
                int itemId = item.getItemId();
                if (itemId == R.id.navigation_home) {
                    viewPager.setCurrentItem(0);
                    return true;
                }
                if (itemId == R.id.navigation_setting && mSchoolUserMap != null) {
                    // The cast throws ClassCastException if the JSON held schoolId as a number.
                    // That exception is caught below.
                    mSchoolId = (String) mSchoolUserMap.get("schoolId");
                    mSchoolName = (String) mSchoolUserMap.get("schoolName");

                    // String.valueOf yields "null" for a missing userId instead of throwing,
                    // unlike the toString call in OnItemClick.
                    mvpPresenter.changeSchool(mSchoolId, String.valueOf(mSchoolUserMap.get("userId")), true);
                    viewPager.setCurrentItem(1);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

    };

}
