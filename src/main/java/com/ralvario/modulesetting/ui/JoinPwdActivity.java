/*
 * Lets the user type a room password and join a room. onCreate reads the user's id, name and
 * avatar URL from the launching intent and shows the toolbar title. The join button passes those
 * values plus the password to StartClassRoom.joinClassRoom through reflection. Empty input shows a
 * snackbar instead, and any reflection or parsing failure appears as a toast. The toolbar's left
 * button finishes the activity, and the class is registered for routing under module "setting",
 * path "join_room".
 */
package com.ralvario.modulesetting.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperButton;
import com.blankj.utilcode.util.ToastUtils;
import com.ralvario.annotation.RegisterRouter;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.modulesetting.R;
import com.ralvario.modulesetting.R2;

@RegisterRouter(module = "setting", path = "join_room")
public class JoinPwdActivity extends MvpBaseActivity {

    @BindView(R2.id.btn_join_room)
    SuperButton btnJoinRoom;
    @BindView(R2.id.txt_room_pwd)
    EditText txtRoomPwd;
    @BindView(R2.id.toolbar_title)
    TextView txtToolbarTitle;

    private Context mContext;
    /**
     * These defaults hold only until onCreate, which overwrites all three with the intent extras,
     * or with null when an extra is absent.
     */
    private String mUserId = "0";
    private String mFullName = "";
    private String mAvatarUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_join_pwd);
        mUserId = this.getIntent().getStringExtra("userId");
        mFullName = this.getIntent().getStringExtra("fullName");
        mAvatarUrl = this.getIntent().getStringExtra("avatarUrl");
        txtToolbarTitle.setVisibility(View.VISIBLE);
        txtToolbarTitle.setText(R.string.setting_toolbar_title);
        mContext = this;
    }

    @Override
    protected BasePresender createPresenter() {
        return null;
    }

    @Override
    public String returnToolBarTitle() {
        return null;
    }


    @OnClick({R2.id.btn_join_room, R2.id.toolbar_layout_left})
    public void onClick(View view) {
        if (view.getId() == R.id.btn_join_room) {
            //加入房间
            hideKeyBoard();
            // Only emptiness is checked, so a password of two spaces (length 2) is still passed
            // on.
            if (txtRoomPwd.getText() != null && txtRoomPwd.getText().length() > 0) {
                // StartClassRoom lives in another module, so it is reached by reflection
                try {
                    Class<?> clazz = Class.forName("com.ralvario.modulehome.ui.activity.StartClassRoom");
                    Object startClassRoom = clazz.newInstance();
                    Method joinClassRoomMethod = clazz.getMethod("joinClassRoom", int.class, String.class, String.class, String.class, Context.class);
                    // Integer.parseInt throws NumberFormatException when userId is missing (null)
                    // or not numeric, e.g. "abc"; the catch below turns that into a toast.
                    joinClassRoomMethod.invoke(startClassRoom, Integer.parseInt(mUserId), mFullName, mAvatarUrl, txtRoomPwd.getText().toString(), this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors thrown inside joinClassRoom arrive wrapped in
                    // InvocationTargetException, so the toast shows that wrapper's text.
                    ToastUtils.showLong(e.toString());
                }
            } else {
                topSnackBar("请输入房间密码");
            }
        } else if (view.getId() == R.id.toolbar_layout_left) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;

        }
    }
}
