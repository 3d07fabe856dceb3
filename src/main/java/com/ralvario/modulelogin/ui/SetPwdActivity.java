/*
 * Final registration step, where the user chooses a password for an account created on the
 * previous screen. It reads the token, school id, user id and phone from the intent, checks that
 * the trimmed password has at least 6 characters, and passes everything to the presenter's
 * registerSetPwd. The activity then reacts to two presenter callbacks: getVerfyCodeSuccess starts
 * a login with the phone and the typed password, and getDataSuccess serializes the reported user
 * to JSON and routes to the home "main" screen. Failures only show a snackbar, so the user can
 * correct the input and retry.
 */
package com.ralvario.modulelogin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.allen.library.SuperButton;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.modulelogin.R;
import com.ralvario.modulelogin.R2;
import com.ralvario.modulelogin.mvp.m.SchoolUserModel;
import com.ralvario.modulelogin.mvp.p.UserPresender;
import com.ralvario.modulelogin.mvp.v.IUserView;

public class SetPwdActivity extends MvpBaseActivity<UserPresender> implements IUserView {
    @BindView(R2.id.btn_sign_in)
    SuperButton btnSignIn;
    @BindView(R2.id.txt_user_password)
    EditText txtUserPassword;
    @BindView(R2.id.image_eye)
    ImageView imageEye;
    @BindView(R2.id.image_delete_pwd)
    ImageView imageDeletePwd;

    /**
     * Read once in onCreate; each is null if the caller did not put it. schoolId arrives as a
     * String, which matches how VerifyCodeActivity puts it.
     */
    private String mToken;
    private String mUserId;
    private String mTel;
    private String mSchoolId;

    @Nullable
    @Override
    public String returnToolBarTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_register_set_pwd_layout);
        mToken = getIntent().getStringExtra("token");
        mSchoolId = getIntent().getStringExtra("schoolId");
        mUserId = getIntent().getStringExtra("userId");
        mTel = getIntent().getStringExtra("tel");
    }

    @Override
    protected UserPresender createPresenter() {
        return new UserPresender(this, this);
    }

    private void attemptPwd() {
        // Reset errors.
        txtUserPassword.setError(null);

        // Trimmed, so surrounding spaces neither count toward the length check nor get sent.
        String password = txtUserPassword.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            txtUserPassword.setError(getString(R.string.login_error_field_required));
            focusView = txtUserPassword;
            cancel = true;
        } else if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            txtUserPassword.setError(getString(R.string.login_error_invalid_password));
            focusView = txtUserPassword;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
        } else {
            // Submit the new password for the registered account.
            hideKeyBoard();
            // userId is sent with a fixed literal prefix. The password stays in the field, and
            // getVerfyCodeSuccess reads it again for the login.
            mvpPresenter.registerSetPwd(mTel, mToken, mSchoolId, "试听" + mUserId, password);
        }
    }

    private boolean isPasswordValid(String password) {
        // Only a minimum length of 6 is enforced, with no upper bound and no character rules.
        return password.length() >= 6;
    }

    @OnClick({R2.id.image_delete_pwd, R2.id.image_eye, R2.id.btn_sign_in,R2.id.toolbar_layout_left})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.image_delete_pwd) {
            // setText("") also fires afterTextChanged, which hides the icon for the empty field as
            // well.
            txtUserPassword.setText("");
            imageDeletePwd.setVisibility(View.GONE);
        } else if (view.getId() == R.id.image_eye) {
            // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD alone is the exact value set in the else
            // branch, so this test detects the visible state.
            if (txtUserPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                txtUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                imageEye.setBackgroundResource(R.mipmap.ic_hide_pwd);
            } else {
                txtUserPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                imageEye.setBackgroundResource(R.mipmap.ic_show_pwd);
            }
        } else if (view.getId() == R.id.btn_sign_in) {
            attemptPwd();
        }else if (view.getId() == R.id.toolbar_layout_left) {
            finish();
        }
    }

    @OnTextChanged(value = R2.id.txt_user_password, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterTextChanged(Editable s) {
        // Reads the field's trimmed text rather than s, so whitespace-only input keeps the delete
        // icon hidden.
        if (txtUserPassword.getText().toString().trim().length() > 0) {
            imageDeletePwd.setVisibility(View.VISIBLE);
        } else {
            imageDeletePwd.setVisibility(View.GONE);
        }
    }

    @Override
    public void getDataSuccess(SchoolUserModel schoolModel) {
        try {
            Bundle bundle = new Bundle();
            String json = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).writeValueAsString(schoolModel);
            // The whole user model travels to the home screen as one JSON string under the
            // "schoolUser" key.
            bundle.putString("schoolUser", json);
            Router.create().buildRule(new Rule("home", "main")).withExtra(bundle).navigate(this, Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } catch (Exception e) {
            // Any serialization or navigation error is only printed, and the user stays on this
            // screen with no message.
            e.printStackTrace();
        }
    }

    @Override
    public void getDataFail(String message) {
        // The typed password stays in the field, so the user can retry.
        topSnackBar(message);
    }

    @Override
    public void getVerfyCodeSuccess() {
        // Logs in with the stored phone, the current field text trimmed the same way as in
        // attemptPwd, and the literal "Auto".
        mvpPresenter.login(mTel,txtUserPassword.getText().toString().trim(),"Auto");
    }

    @Override
    public void getRegisterAcctorSuccess(String userId, String token) {

    }
}
