/*
 * Shows a settings screen for one user whose record arrives as a JSON string, either as the
 * fragment argument set by newInstance or later through update. Both paths parse the JSON into
 * mSchoolUserMap and call initData, which fills the profile row and cache row from that map and
 * the context. onClick reads the same map and routes row clicks to logout, the password-join
 * screen, the help URL, the about screen, or an agreement screen loaded by class name. update uses
 * mContext, which onCreateView assigns, so it only works after the view has been created.
 */
package com.ralvario.modulesetting.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperTextView;
import com.blankj.utilcode.util.FileUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.ui.base.MvpBaseFragment;
import com.ralvario.modulebase.ui.base.system.AppManager;
import com.ralvario.modulebase.ui.widget.ServiceDialog;
import com.ralvario.modulesetting.R;
import com.ralvario.modulesetting.R2;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class SettingFragment extends MvpBaseFragment implements View.OnClickListener {

    @BindView(R2.id.stv_one_row)
    SuperTextView stvOneRow;
    @BindView(R2.id.stv_tow_row)
    SuperTextView stvTowRow;
    @BindView(R2.id.stv_four_row)
    SuperTextView stvFourRow;
    @BindView(R2.id.stv_clear_cache_row)
    SuperTextView stvClearCacheRow;
    @BindView(R2.id.btn_exit)
    SuperTextView btnExit;


    /**
     * Parsed user record, with JSON objects as maps and scalars as String, Integer, Boolean and so
     * on; it stays null if parsing never succeeds.
     */
    private HashMap mSchoolUserMap;

    private String mPath;

    /**
     * If the JSON fails to parse, readValue throws before the assignment, so the previous map is
     * kept and initData redraws from it.
     */
    public void update(String schoolUserJson) {


        try {
            mSchoolUserMap = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(schoolUserJson, HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Assigned before initData, which needs it for the external files directory and the
        // dialog.
        mContext = getContext();

        try {
            // Expects the "schoolUserJson" argument stored by newInstance; only IOException is
            // caught here.
            mSchoolUserMap = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(getArguments().getString("schoolUserJson"), HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        initData();


        return mView;
    }


    @Override
    protected int getLayout() {
        return R.layout.setting_fragment_main;
    }

    @Override
    protected BasePresender createPresenter() {
        return null;
    }

    public void initData() {

        // App-specific external files directory, with a trailing separator; its total size is what
        // the cache row displays.
        mPath = mContext.getExternalFilesDir(null) + File.separator;

        // One try block covers every step, so a missing "nickName" or "avatarUrl" throws at
        // toString and skips the rest: avatar, cache size and the service-dialog listener.
        try {
            stvTowRow.setLeftTopString(mSchoolUserMap.get("nickName").toString().trim());
            Picasso.get().load(mSchoolUserMap.get("avatarUrl").toString().trim()).into(stvTowRow.getLeftIconIV());

            // Shows the size that FileUtils.getSize reports for the whole directory at mPath.
            stvClearCacheRow.setRightString(FileUtils.getSize(mPath));


            // Only the right-hand image of row one opens the service dialog; row one itself is not
            // among the click targets.
            stvOneRow.setRightImageViewClickListener(new SuperTextView.OnRightImageViewClickListener() {
                @Override
                public void onClickListener(ImageView imageView) {

                    ServiceDialog.getInstance().dialog(mContext);


                }

            });


        } catch (Exception ex) {
            Logger.e("initData:" + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Receives clicks from the seven ids listed here, wired through the binding class; the
     * four-row is bound as a field but never routed here.
     */
    @Override
    @OnClick({R2.id.btn_exit, R2.id.stv_clear_cache_row, R2.id.stv_password_join_row, R2.id.stv_help_row, R2.id.stv_about_row,R2.id.stv_txt1,R2.id.stv_txt2})
    public void onClick(View v) {

        if (v.getId() == R.id.btn_exit) {
            // The logout steps run in the callback passed to getMaterialDialog. They finish the
            // activity, start the login route in a fresh task so back cannot return, and then wipe
            // the "schoolUser" preferences.
            getMaterialDialog("提示", "您确定要退出账号?", "取消", "确定", (dialog, which) -> {
                AppManager.getAppManager().finishActivity();
                Bundle loginBundle = new Bundle();
                // NEW_TASK with CLEAR_TASK removes every activity in the existing task before
                // login starts.
                Router.create().buildRule(new Rule("login", "login_main")).withExtra(loginBundle).navigate(mContext, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SharedPreferences loginDataPreferences =mContext.getSharedPreferences("schoolUser",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = loginDataPreferences.edit();
                editor.clear();
                // commit writes synchronously, so the stored user is gone before the callback
                // returns.
                editor.commit();
            });
        } else if (v.getId() == R.id.stv_password_join_row && mSchoolUserMap != null) {
            // "nickName" is sent as "fullName". All three keys must be present, or toString
            // throws. Without a parsed user map the row does nothing.
            Intent intent = new Intent(getActivity(), JoinPwdActivity.class);
            intent.putExtra("userId", mSchoolUserMap.get("userId").toString().trim());
            intent.putExtra("fullName", mSchoolUserMap.get("nickName").toString().trim());
            intent.putExtra("avatarUrl", mSchoolUserMap.get("avatarUrl").toString().trim());
            startActivity(intent);
        } else if (v.getId() == R.id.stv_help_row) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // A VIEW intent for the help URL; if no activity handles it, startActivity throws
                // and the catch logs it and shows a snack bar.
                intent.setData(Uri.parse(getResources().getString(R.string.app_help_url)));
                startActivity(intent);
            } catch (Exception e) {
                Logger.e("打开浏览器失败" + e.toString());
                e.printStackTrace();
                topSnackBar(getString(R.string.setting_not_open_web));
            }

        } else if (v.getId() == R.id.stv_about_row) {
            startActivity(new Intent(getActivity(), HelpActivity.class));
        }  else if (v.getId() == R.id.stv_clear_cache_row) {
            // clicking the cache row does nothing
        }else if(v.getId() == R.id.stv_txt1){
            try {
                // Resolved by name at runtime; if the class is absent, the exception is only
                // printed and nothing opens.
                Class slaClass = Class.forName("com.ralvario.modulelogin.ui.SLAInfoActivity" );
                Intent intent=new Intent();
                intent.setClass(getContext(),slaClass);
                // txt1 sends SLA 2 and txt2 sends SLA 1 to the same activity.
                intent.putExtra("SLA",2);
                startActivity(intent);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }else if(v.getId() == R.id.stv_txt2){
            try {
                Class slaClass = Class.forName("com.ralvario.modulelogin.ui.SLAInfoActivity" );
                Intent intent=new Intent();
                intent.setClass(getContext(),slaClass);
                intent.putExtra("SLA",1);
                startActivity(intent);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Stores the JSON under the same key that onCreateView reads back.
     */
    public static SettingFragment newInstance(String schoolUserJson) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString("schoolUserJson", schoolUserJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
