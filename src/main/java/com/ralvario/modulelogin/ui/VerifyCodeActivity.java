/*
 * First registration step: shows the phone number, runs the resend countdown, and collects a
 * 4-character code. The code is typed into a cursorless edit field and mirrored into four
 * single-character boxes. Once the input reaches 4 characters, the presenter is asked to register
 * with the phone, school id and code. On getRegisterAcctorSuccess it opens SetPwdActivity with the
 * token, school id, user id and phone. A failure clears the input after a short delay and shows
 * the message.
 */
package com.ralvario.modulelogin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.modulebase.ui.widget.CountButton;
import com.ralvario.modulelogin.R;
import com.ralvario.modulelogin.R2;
import com.ralvario.modulelogin.mvp.m.SchoolUserModel;
import com.ralvario.modulelogin.mvp.p.UserPresender;
import com.ralvario.modulelogin.mvp.v.IUserView;
import com.ralvario.modulelogin.ui.common.OEditText;

public class VerifyCodeActivity extends MvpBaseActivity<UserPresender> implements IUserView {
    @BindView(R2.id.btn_register_get_code)
    CountButton btnRegisterGetCode;
    @BindView(R2.id.txt_code_one)
    TextView txtCodeOne;
    @BindView(R2.id.txt_code_two)
    TextView txtCodeTwo;
    @BindView(R2.id.txt_code_three)
    TextView txtCodeThree;
    @BindView(R2.id.txt_code_four)
    TextView txtCodeFour;
    @BindView(R2.id.txt_phone_number)
    TextView txtPhoneNumber;
    @BindView(R2.id.edit_text_view)
    OEditText editTextView;

    /**
     * Holds the four boxes in display order, so afterTextChanged can index them by character
     * position.
     */
    private TextView[] textViews;

    /**
     * Code length. It sizes textViews and is the input length that triggers a submit.
     */
    private final static int MAX = 4;

    private String mPhone;
    private String mInputContent;
    private String mSchoolId;

    @Nullable
    @Override
    public String returnToolBarTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_register_verify_layout);
        btnRegisterGetCode.start();
        mPhone = getIntent().getStringExtra("phone");
        // Arrives as an int extra (0 if absent) and is kept as a String, the form both the
        // register call and SetPwdActivity's extra use.
        mSchoolId = String.valueOf(getIntent().getIntExtra("schoolId", 0));
        txtPhoneNumber.setText(mPhone);
        editTextView.setCursorVisible(false);
        textViews = new TextView[MAX];
        textViews[0] = txtCodeOne;
        textViews[1] = txtCodeTwo;
        textViews[2] = txtCodeThree;
        textViews[3] = txtCodeFour;
    }

    @Override
    protected UserPresender createPresenter() {
        return new UserPresender(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep running after the screen is gone.
        btnRegisterGetCode.stop();
    }

    @OnClick({R2.id.btn_register_get_code,R2.id.toolbar_layout_left})
    public void onClick(View view) {
        if (view.getId() == R.id.btn_register_get_code) {
            btnRegisterGetCode.start();
            // parseInt cannot throw here, because mSchoolId always comes from String.valueOf of an
            // int.
            mvpPresenter.getVerfyCodeByPhone( mPhone,Integer.parseInt(mSchoolId));
        }else if (view.getId() == R.id.toolbar_layout_left) {
            finish();
        }
    }

    @OnTextChanged(value = R2.id.edit_text_view, callback = OnTextChanged.Callback.BEFORE_TEXT_CHANGED)
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @OnTextChanged(value = R2.id.edit_text_view, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    @OnTextChanged(value = R2.id.edit_text_view, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterTextChanged(Editable s) {
        mInputContent = editTextView.getText().toString();
        // Submits on every change that leaves 4 or more characters. For example, typing "1234"
        // submits, and deleting back to "123" does not.
        if (mInputContent.length() >= MAX) {
            mvpPresenter.getRegisterByVerfyCode(mPhone,mSchoolId,mInputContent);
        }
        // Boxes past the input length are cleared, so deleting a character also empties its box.
        // Characters beyond the fourth are sent but not shown.
        for (int j = 0; j < MAX; j++) {
            if (j < mInputContent.length()) {
                textViews[j].setText(String.valueOf(mInputContent.charAt(j)));
            } else {
                textViews[j].setText("");
            }
        }
    }

    @Override
    public void getDataSuccess(SchoolUserModel schoolModel) {

    }

    @Override
    public void getDataFail(String message) {
        // The clear runs 800 ms later, and its text change empties all four boxes through
        // afterTextChanged.
        new Handler().postDelayed(() -> editTextView.setText(""), 800);
        topSnackBar(message);
    }

    @Override
    public void getVerfyCodeSuccess() {

    }

    @Override
    public void getRegisterAcctorSuccess(String userId, String token) {
        // Hands the new account's id and token to the password step. This screen stays on the back
        // stack.
        Intent intent = new Intent(this, SetPwdActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("schoolId", mSchoolId);
        intent.putExtra("userId", userId);
        intent.putExtra("tel", mPhone);
        startActivity(intent);
    }
}
