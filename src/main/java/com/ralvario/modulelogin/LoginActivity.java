/*
 * Login and registration screen, with two tabs that share one activity. Login checks the user
 * name, the password and the agreement checkbox, then passes them to the presenter with the server
 * key chosen in the network spinner. Registration checks a name field and a chosen language id,
 * then asks the presenter for a verification code. The presenter answers through the IUserView
 * callbacks. A login success serializes the user to JSON and routes to the home module, a code
 * success opens VerifyCodeActivity, and failures show in a snackbar. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy, and it triggers a refresh of the spinner's
 * server list.
 */
package com.ralvario.modulelogin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.allen.library.SuperButton;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvario.annotation.RegisterRouter;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulelogin.adapter.NetSpinnerAdapter;
import com.ralvario.modulelogin.adapter.SchoolListAdapter;
import com.ralvario.modulelogin.broadcast.LoginNetSpinnerReceive;
import com.ralvario.modulelogin.mvp.m.SchoolModel;
import com.ralvario.modulelogin.mvp.m.SchoolUserModel;
import com.ralvario.modulelogin.mvp.p.UserPresender;
import com.ralvario.modulelogin.mvp.v.IUserView;
import com.ralvario.modulelogin.ui.SLAInfoActivity;
import com.ralvario.modulelogin.ui.VerifyCodeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A login screen that offers login via user name/password.
 */
@RegisterRouter(module = "login", path = "login_main")
public class LoginActivity extends MvpBaseActivity<UserPresender> implements IUserView, LoginNetSpinnerReceive.IMessage {

    @BindView(R.id.txt_user_password)
    EditText txtUserPassword;
    @BindView(R.id.register_txt_user_name)
    EditText registerTxtUserName;
    @BindView(R.id.txt_user_name)
    EditText txtUserName;
    @BindView(R.id.register_school_recycler)
    RecyclerView registerSchoolRecycler;
    @BindView(R.id.txt_sla)
    CheckBox loginSLA;
    @BindView(R.id.btn_register_get_code)
    SuperButton btnRegisterGetCode;
    @BindView(R.id.btn_sign_in)
    SuperButton btnSignIn;
    @BindView(R.id.image_delete_name)
    ImageView imageDeleteName;
    @BindView(R.id.image_delete_pwd)
    ImageView imageDeletePwd;
    @BindView(R.id.image_eye)
    ImageView imageEye;
    @BindView(R.id.register_image_delete_name)
    ImageView registerImageDeleteName;
    @BindView(R.id.txt_login)
    TextView txtLogin;
    @BindView(R.id.txt_register)
    TextView txtRegister;
    @BindView(R.id.linear_login)
    LinearLayout linearLogin;
    @BindView(R.id.linear_register)
    LinearLayout linearRegister;
    @BindView(R.id.netSpinner)
    AppCompatSpinner netSpinner;

    @BindView(R.id.txt_login_line)
    TextView txtLoginLine;
    @BindView(R.id.txt_register_line)
    TextView txtRegisterLine;

    /**
     * Keys of Constant.IP_URL_MAP shown in the network spinner. getUpdateNetMessage refills this
     * list in place and then notifies the adapter.
     */
    private List<String> mNetList;
    private SchoolListAdapter mAdapter;
    /**
     * Language id sent with a registration request. It starts at 4, the id of the item preset as
     * selected in initRecyclerViewData, and each list tap overwrites it.
     */
    private int mSelectedSchoolId = 4;
    private NetSpinnerAdapter mNetSpinnerAdapter;
    /**
     * Server key passed to login. It is set only from the spinner's selection callback, so it
     * stays null until that callback fires.
     */
    private String mDefaultNet;
    private LoginNetSpinnerReceive mLoginNetSpinnerReceive;
    /**
     * Application context rather than the activity, handed to the presenter when the server list
     * updates.
     */
    private Context mContext;
    private Long mLoginTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_login);
        mContext = getApplication();
        // IME_NULL covers the Enter key of a hardware keyboard, so both Enter and the soft
        // keyboard's Done action submit the form.
        txtUserPassword.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptLogin();
                return true;
            }
            return false;
        });
        btnSignIn.setOnClickListener(view -> {
            if (txtUserName.toString().trim().length() > 0 && txtUserPassword.toString().trim().length() > 0) {
                attemptLogin();
            }
        });
        initRecyclerViewData();

        mNetList = new ArrayList<>();
        mNetList.addAll(Constant.IP_URL_MAP.keySet());
        mNetSpinnerAdapter = new NetSpinnerAdapter(mNetList);
        netSpinner.setAdapter(mNetSpinnerAdapter);
        netSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mDefaultNet = mNetList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mLoginNetSpinnerReceive = new LoginNetSpinnerReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.BROADCASTRECEIVE_UPDATENET);
        // Paired with unregisterReceiver in onDestroy. setMessage then hands this activity to the
        // receiver as its IMessage callback.
        registerReceiver(mLoginNetSpinnerReceive, intentFilter);
        mLoginNetSpinnerReceive.setMessage(this);
    }

    @Override
    protected UserPresender createPresenter() {
        return new UserPresender(this, this);
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid password, missing fields, unaccepted SLA),
     * the errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        //密码框 用户名框重置
        txtUserName.setError(null);
        txtUserPassword.setError(null);
        //获取用户输入的用户名和密码
        String phone = txtUserName.getText().toString().trim();
        String password = txtUserPassword.getText().toString().trim();
        View focusView = null;
        // cancel gathers every failed check, so all errors show in one pass. focusView keeps the
        // last failed field.
        boolean cancel = false;

        // 判断输入密码是否有效，非空判断，普通规则判断
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            txtUserPassword.setError(getString(R.string.login_error_invalid_password));
            focusView = txtUserPassword;
            cancel = true;
        }
        // 判断用户名是否有效，非空判断
        if (TextUtils.isEmpty(phone)) {
            txtUserName.setError(getString(R.string.login_error_field_required));
            focusView = txtUserName;
            cancel = true;
        }
        // 判断是否同意协议
        if (!loginSLA.isChecked()) {
            topSnackBar(getString(R.string.login_error_sla));
            cancel = true;
        }
        //判断是否有错误，并获取焦点
        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            //发送登录请求
            hideKeyBoard();
            // Reached only when all three checks pass. The result arrives later through
            // getDataSuccess or getDataFail.
            mvpPresenter.login(phone, password, mDefaultNet);
        }
    }

    private void attemptRegister() {
        // A value of 0 means no language is chosen. The field starts at 4, so this fires only if a
        // tapped item had id 0.
        if (mSelectedSchoolId == 0) {
            topSnackBar("请选择语种");
            return;
        }
        registerTxtUserName.setError(null);
        String name = registerTxtUserName.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;

        // 判断用户名是否有效，非空判断
        if (TextUtils.isEmpty(name)) {
            registerTxtUserName.setError(getString(R.string.login_error_field_required));
            focusView = registerTxtUserName;
            cancel = true;
        }

        // There is only one check, so cancel implies focusView was set and no null check is
        // needed.
        if (cancel) {
            focusView.requestFocus();
        } else {
            hideKeyBoard();
            // getVerfyCodeSuccess reads this same field again instead of reusing name.
            mvpPresenter.getVerfyCodeByPhone(name, mSelectedSchoolId);
        }
    }

    private boolean isPasswordValid(String password) {
        // Only the length is checked, not the content. The trimmed text must be longer than four
        // characters.
        return password.length() > 4;
    }

    /**
     * Jackson writes the user model to JSON, and the JSON is passed under "schoolUser" to the
     * route home/main with FLAG_ACTIVITY_CLEAR_TASK. finish is posted 500 ms later instead of
     * being called at once. Any exception is only logged, and the user stays on this screen.
     */
    @Override
    public void getDataSuccess(SchoolUserModel schoolUserModel) {
        try {
            Bundle mBundle = new Bundle();
            ObjectMapper mapper = new ObjectMapper();
            String schoolUserInfo = mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).writeValueAsString(schoolUserModel);
            mBundle.putString("schoolUser", schoolUserInfo);
            Router.create().buildRule(new Rule("home", "main")).withExtra(mBundle).navigate(this, Intent.FLAG_ACTIVITY_CLEAR_TASK);
            new Handler().postDelayed(() -> LoginActivity.this.finish(), 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getDataFail(String msg) {
        topSnackBar(msg);
    }

    /**
     * The phone number is read from the register field when this callback runs, not taken from the
     * request. Edits made while the request was pending are therefore what VerifyCodeActivity
     * receives. schoolId carries the current language id.
     */
    @Override
    public void getVerfyCodeSuccess() {
        Intent intent = new Intent(LoginActivity.this, VerifyCodeActivity.class);
        intent.putExtra("phone", registerTxtUserName.getText().toString().trim());
        intent.putExtra("schoolId", mSelectedSchoolId);
        startActivity(intent);
    }

    @Override
    public void getRegisterAcctorSuccess(String name, String pwd) {
    }

    /**
     * One handler serves all three fields. After any edit it recomputes every clear icon, each
     * shown only while its field holds non-blank text.
     */
    @OnTextChanged(value = {R.id.txt_user_name, R.id.txt_user_password, R.id.register_txt_user_name}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterTextChanged(Editable editable) {
        if (txtUserName.getText().toString().trim().length() > 0) {
            imageDeleteName.setVisibility(View.VISIBLE);
        } else {
            imageDeleteName.setVisibility(View.GONE);
        }
        if (txtUserPassword.getText().toString().trim().length() > 0) {
            imageDeletePwd.setVisibility(View.VISIBLE);
        } else {
            imageDeletePwd.setVisibility(View.GONE);
        }

        if (registerTxtUserName.getText().toString().trim().length() > 0) {
            registerImageDeleteName.setVisibility(View.VISIBLE);
        } else {
            registerImageDeleteName.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.image_delete_name, R.id.image_delete_pwd, R.id.image_eye, R.id.txt_login, R.id.txt_register, R.id.register_image_delete_name, R.id.btn_register_get_code, R.id.txt_sla_1, R.id.txt_sla_2})
    public void onClick(View view) {

        if (R.id.image_delete_name == view.getId()) {
            txtUserName.setText("");
            imageDeleteName.setVisibility(View.GONE);
        } else if (R.id.image_delete_pwd == view.getId()) {
            txtUserPassword.setText("");
            imageDeletePwd.setVisibility(View.GONE);
        } else if (R.id.image_eye == view.getId()) {
            // Only an exact match on TYPE_TEXT_VARIATION_VISIBLE_PASSWORD switches to a hidden
            // text password. Any other current input type switches to the visible variation.
            if (txtUserPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                txtUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                imageEye.setBackgroundResource(R.mipmap.ic_hide_pwd);
            } else {
                // TYPE_CLASS_TEXT is left out here, so the input type equals the constant exactly.
                // The equality check above relies on this to switch back on the next tap.
                txtUserPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                imageEye.setBackgroundResource(R.mipmap.ic_show_pwd);
            }
        } else if (R.id.txt_login == view.getId()) {
            // Login tab: shows the login form and its underline, hides the register form, and
            // greys the register label.
            txtUserName.requestFocus();
            txtRegisterLine.setVisibility(View.INVISIBLE);
            txtLoginLine.setVisibility(View.VISIBLE);
            linearLogin.setVisibility(View.VISIBLE);
            linearRegister.setVisibility(View.GONE);
            txtLogin.setTextColor(Color.BLACK);
            txtRegister.setTextColor(Color.GRAY);
        } else if (R.id.txt_register == view.getId()) {
            registerTxtUserName.requestFocus();
            txtRegisterLine.setVisibility(View.VISIBLE);
            txtLoginLine.setVisibility(View.INVISIBLE);
            linearLogin.setVisibility(View.GONE);
            linearRegister.setVisibility(View.VISIBLE);
            txtRegister.setTextColor(Color.BLACK);
            txtLogin.setTextColor(Color.GRAY);
            registerTxtUserName.setText("");
        } else if (R.id.register_image_delete_name == view.getId()) {
            // No explicit hide here. setText fires the text-changed handler, which hides the icon
            // once the field is blank.
            registerTxtUserName.setText("");
        } else if (R.id.btn_register_get_code == view.getId()) {
            attemptRegister();
        } else if (R.id.txt_sla_1 == view.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, SLAInfoActivity.class);
            intent.putExtra("SLA", 2);
            startActivity(intent);
        } else if (R.id.txt_sla_2 == view.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, SLAInfoActivity.class);
            intent.putExtra("SLA", 1);
            startActivity(intent);
        }
    }

    /**
     * Fills a horizontal list with seven fixed languages and their flag images. German, id 4, is
     * preset as selected to match the default mSelectedSchoolId. Tapping an item stores that
     * item's id.
     */
    private void initRecyclerViewData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        registerSchoolRecycler.setLayoutManager(layoutManager);
        final List<SchoolModel> list = new ArrayList<>();
        SchoolModel schoolModel;

        schoolModel = new SchoolModel();
        schoolModel.setName("法语");
        schoolModel.setId(6);
        schoolModel.setUrl(R.mipmap.fr_country);
        list.add(schoolModel);

        schoolModel = new SchoolModel();
        schoolModel.setName("俄语");
        schoolModel.setId(7);
        schoolModel.setUrl(R.mipmap.ru_country);
        list.add(schoolModel);

        schoolModel = new SchoolModel();
        schoolModel.setName("德语");
        schoolModel.setId(4);
        schoolModel.setUrl(R.mipmap.de_country);
        schoolModel.setSelected(true);
        list.add(schoolModel);

        schoolModel = new SchoolModel();
        schoolModel.setName("日语");
        schoolModel.setId(10);
        schoolModel.setUrl(R.mipmap.jp_country);
        list.add(schoolModel);

        schoolModel = new SchoolModel();
        schoolModel.setName("西班牙语");
        schoolModel.setId(8);
        schoolModel.setUrl(R.mipmap.es_country);
        list.add(schoolModel);

        schoolModel = new SchoolModel();
        schoolModel.setName("葡萄牙语");
        schoolModel.setId(3);
        schoolModel.setUrl(R.mipmap.pt_country);
        list.add(schoolModel);

        schoolModel = new SchoolModel();
        schoolModel.setName("韩语");
        schoolModel.setId(11);
        schoolModel.setUrl(R.mipmap.korea_country);
        list.add(schoolModel);

        mAdapter = new SchoolListAdapter(list);
        registerSchoolRecycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new SchoolListAdapter.OnItemClickListener() {
            @Override
            public void ItemOnClick(int position) {
                // Only the stored id changes here; no item's selected flag is updated in this
                // method.
                mSelectedSchoolId = list.get(position).getId();
            }

            @Override
            public void ItemOnLongClick(int position) {

            }
        });
    }

    /**
     * Reloads the server list from the current map keys and tells the adapter to redraw. It then
     * asks the presenter to attach a socket echo using the application context.
     */
    @Override
    public void getUpdateNetMessage() {
        mNetList.clear();
        mNetList.addAll(Constant.IP_URL_MAP.keySet());
        mNetSpinnerAdapter.notifyDataSetChanged();
        mvpPresenter.attachSocketConnectEcho(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate. Without this, the receiver would outlive the
        // activity.
        unregisterReceiver(mLoginNetSpinnerReceive);
    }

    @Override
    public String returnToolBarTitle() {
        return null;
    }
}
