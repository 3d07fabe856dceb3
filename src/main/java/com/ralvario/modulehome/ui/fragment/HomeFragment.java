/*
 * The home tab, built on an MVP base whose presenter fetches sessions. The school user JSON, taken
 * from the arguments or passed to update, is parsed into a map. That map supplies the school id,
 * role id, role, user id, name and avatar to every request. Creating the view wires the drawer and
 * offline buttons, sets up the session list, requests the current sessions, embeds a history
 * fragment and checks for an app update. The presenter answers through getSessionDataSuccess,
 * which refills the shared session list, and getDataFail, which shows a snackbar.
 */
package com.ralvario.modulehome.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvario.modulebase.ui.base.MvpBaseFragment;
import com.ralvario.modulebase.ui.base.system.CheckAppVersion;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.mvp.m.RoomModel;
import com.ralvario.modulehome.mvp.m.SchoolModel;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.ralvario.modulehome.mvp.m.TokenModel;
import com.ralvario.modulehome.mvp.p.ClassDataPresender;
import com.ralvario.modulehome.mvp.v.IClassDataView;
import com.ralvario.modulehome.mvp.v.ISchoolView;
import com.ralvario.modulehome.ui.activity.OfflinePlaybackActivity;
import com.ralvario.modulehome.ui.activity.StartClassRoom;
import com.ralvario.modulehome.ui.adapter.HomeListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home tab: the school name with the drawer button, the current sessions (join), the history
 * list, the way to the offline lessons, and the update check.
 */
public class HomeFragment extends MvpBaseFragment<ClassDataPresender> implements IClassDataView, ISchoolView {

    /**
     * Page size of the current-session request, which starts at offset 0, so only the first 20
     * sessions are asked for.
     */
    private static final int LIMITS = 20;

    private TextView mTxtSchoolName;
    private HomeListAdapter mAdapter;
    private final List<SessionModel> mSessionList = new ArrayList<>();
    /**
     * Raw map filled by Jackson from the school user JSON; its values are read by key and turned
     * into text or numbers where they are used.
     */
    private HashMap mSchoolUserMap;
    /**
     * Kept beside the map so that each new history fragment receives the same JSON.
     */
    private String mSchoolUserJson;
    private String mSchoolName;
    private IDrawerLayoutListener mDrawerLayoutListener;

    public static HomeFragment newInstance(String schoolUserJson) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("schoolUserJson", schoolUserJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setDrawerLayoutListener(IDrawerLayoutListener listener) {
        mDrawerLayoutListener = listener;
    }

    /**
     * May run before the view exists; the name is then shown when it is created.
     */
    public void setSchoolName(String schoolName, String schoolId) {
        mSchoolName = schoolName;
        if (mTxtSchoolName != null) {
            mTxtSchoolName.setText(schoolName);
        }
    }

    /**
     * Another school or user: reload the current sessions and start the history list anew.
     */
    public void update(String schoolUserJson) {
        parseSchoolUser(schoolUserJson);
        // Before the view exists only the map is refreshed, and onCreateView later loads with the
        // new data.
        if (mView != null) {
            getSessionList();
            showHistory();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed here, before any view exists, so the map is ready when onCreateView makes its
        // first request.
        parseSchoolUser(getArguments().getString("schoolUserJson"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getContext();

        // mView must be set by the base onCreateView, since every lookup below goes through it.
        mTxtSchoolName = mView.findViewById(R.id.home_txt_school_name);
        mTxtSchoolName.setText(mSchoolName);
        mView.findViewById(R.id.home_btn_school).setOnClickListener(v -> {
            if (mDrawerLayoutListener != null) {
                mDrawerLayoutListener.openDrawerLayout();
            }
        });
        mView.findViewById(R.id.home_txt_offline).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), OfflinePlaybackActivity.class)));

        RecyclerView recyclerView = mView.findViewById(R.id.home_recycler_session);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter shares mSessionList, so getSessionDataSuccess only has to change that list
        // and notify.
        mAdapter = new HomeListAdapter(mSessionList, R.layout.home_fragment_session_item, getString(R.string.home_join_room));
        mAdapter.setOnClickListener(this::joinRoom);
        recyclerView.setAdapter(mAdapter);

        // Requested only after the adapter is set, since getSessionDataSuccess notifies it.
        getSessionList();
        showHistory();
        checkAppUpdate();
        return mView;
    }

    private void parseSchoolUser(String schoolUserJson) {
        try {
            // On an IOException the map and JSON keep their previous values, so a bad update
            // leaves the last school in place.
            mSchoolUserMap = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(schoolUserJson, HashMap.class);
            mSchoolUserJson = schoolUserJson;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same role-to-path rule as the history list.
     */
    private void getSessionList() {
        // String.valueOf turns a missing role into "null", which takes the default branch. TEACHER
        // gives teachers and all-sessions, STUDENT gives students and all-sessions, and anything
        // else gives users and sessions.
        String role = String.valueOf(mSchoolUserMap.get("role"));
        String roleSegment = "users";
        String sessions = "sessions";
        if (role.equals("TEACHER")) {
            roleSegment = "teachers";
            sessions = "all-sessions";
        } else if (role.equals("STUDENT")) {
            roleSegment = "students";
            sessions = "all-sessions";
        }
        // getAllSessionsList forwards (schoolId, userRoleId, role, sessions, offset, limit).
        mvpPresenter.getAllSessionsList(Integer.parseInt(mSchoolUserMap.get("schoolId").toString()),
                Integer.parseInt(mSchoolUserMap.get("userRoleId").toString()), roleSegment, sessions, 0, LIMITS, false);
    }

    private void showHistory() {
        // Each call replaces the history fragment with a fresh one, so switching school restarts
        // its list. commitAllowingStateLoss lets the commit go through even after the state has
        // been saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.home_history_container, SessionHistoryFragment.newInstance(mSchoolUserJson))
                .commitAllowingStateLoss();
    }

    private void checkAppUpdate() {
        Object isCheck = Util.getBuildConfigValue("IS_CHECK_APP_UPDATE");
        Object versionCode = Util.getBuildConfigValue("VERSION_CODE");
        // Boolean.TRUE.equals is false for a null or non-Boolean value, so a missing flag skips
        // the check; VERSION_CODE must hold an Integer for the cast.
        if (Boolean.TRUE.equals(isCheck) && versionCode != null) {
            CheckAppVersion.getCheckAppVersion(getActivity()).checkAppVersion(Constant.OUNA_UPDATE_VERSION_URL, (Integer) versionCode);
        }
    }

    private void joinRoom(int position) {
        // position indexes mSessionList as the adapter shows it; a missing nickName or avatarUrl
        // is passed on as the text "null".
        new StartClassRoom().joinClassRoom(Integer.parseInt(mSchoolUserMap.get("userId").toString()),
                String.valueOf(mSchoolUserMap.get("nickName")), String.valueOf(mSchoolUserMap.get("avatarUrl")),
                mSessionList.get(position).getPassword(), getActivity());
    }

    @Override
    protected int getLayout() {
        return R.layout.home_fragment_main;
    }

    @Override
    protected ClassDataPresender createPresenter() {
        return new ClassDataPresender(this, getContext());
    }

    @Override
    public void getSessionDataSuccess(List<SessionModel> sessionModelList) {
        // A null reply clears the list rather than keeping the old rows.
        mSessionList.clear();
        if (sessionModelList != null) {
            mSessionList.addAll(sessionModelList);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Left empty, so history, join and school-list replies change nothing in this fragment.
     */
    @Override
    public void getHistoryDataSuccess(List<SessionModel> sessionModelList) {
    }

    @Override
    public void getJoinRoomSuccess(int userId, String fullName, String avatarURL, RoomModel roomData, TokenModel tokenData,
                                   String teacherId, String teacherName, Long beginTime) {
    }

    @Override
    public void getDataSuccess(List<SchoolModel> schoolList) {
    }

    @Override
    public void getChangeSchoolDataSuccess(String userRoleId, String role, String nickName, String avatarUrl) {
    }

    @Override
    public void getDataFail(String msg) {
        topSnackBar(msg);
    }

    public interface IDrawerLayoutListener {
        void openDrawerLayout();
    }
}
