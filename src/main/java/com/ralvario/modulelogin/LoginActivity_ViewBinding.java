/*
 * Binds the views of a LoginActivity layout to the activity's fields and routes their events into
 * the activity. Edits in three EditTexts go to target.afterTextChanged, and clicks on nine views
 * go through debouncing listeners to target.onClick. The constructor finds each view by id under
 * the given root, checks its type, stores it on the activity, and keeps the view and its listener
 * in this object's fields. Those fields let unbind later detach exactly what was attached. unbind
 * may run only once; it clears the activity's eighteen view fields, then removes every watcher and
 * click listener.
 */
package com.ralvario.modulelogin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views and events; unbind sets it to null, and that null is how a
   * second unbind call is detected.
   */
  private LoginActivity target;

  private View txtUserNameView;

  /**
   * Kept with its view because removeTextChangedListener only removes the same watcher instance
   * that was added.
   */
  private TextWatcher txtUserNameTextWatcher;

  private View txtUserPasswordView;

  private TextWatcher txtUserPasswordTextWatcher;

  /**
   * Views kept only so unbind can clear their click listeners; the activity's own fields are
   * cleared separately.
   */
  private View imageEyeView;

  private View imageDeletePwdView;

  private View imageDeleteNameView;

  private View txtRegisterView;

  private View txtLoginView;

  private View registerTxtUserNameView;

  private TextWatcher registerTxtUserNameTextWatcher;

  private View registerImageDeleteNameView;

  private View btnRegisterGetCodeView;

  private View txtSla1View;

  private View txtSla2View;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole window; the
    // content view must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method this view feeds, and Butter Knife uses it
    // in the error it throws when the id is absent from the root.
    view = Utils.findRequiredView(source, R.id.txt_user_name, "field 'txtUserName' and method 'afterTextChanged'");
    // castView checks that the found view is an EditText before assigning it to the activity
    // field.
    target.txtUserName = Utils.castView(view, R.id.txt_user_name, "field 'txtUserName'", EditText.class);
    txtUserNameView = view;
    // Only afterTextChanged forwards anything; the other two callbacks are empty, and all three
    // fields call the same target method with only the Editable to tell them apart.
    txtUserNameTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(txtUserNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.txt_user_password, "field 'txtUserPassword' and method 'afterTextChanged'");
    target.txtUserPassword = Utils.castView(view, R.id.txt_user_password, "field 'txtUserPassword'", EditText.class);
    txtUserPasswordView = view;
    txtUserPasswordTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(txtUserPasswordTextWatcher);
    // The sign-in button is bound as a field only, with no listener attached here, so no view
    // reference is kept for unbind.
    target.btnSignIn = Utils.findRequiredViewAsType(source, R.id.btn_sign_in, "field 'btnSignIn'", SuperButton.class);
    view = Utils.findRequiredView(source, R.id.image_eye, "field 'imageEye' and method 'onClick'");
    target.imageEye = Utils.castView(view, R.id.image_eye, "field 'imageEye'", ImageView.class);
    imageEyeView = view;
    // A DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled. doClick passes the clicked view on, so target.onClick must dispatch by the view's
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_delete_pwd, "field 'imageDeletePwd' and method 'onClick'");
    target.imageDeletePwd = Utils.castView(view, R.id.image_delete_pwd, "field 'imageDeletePwd'", ImageView.class);
    imageDeletePwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_delete_name, "field 'imageDeleteName' and method 'onClick'");
    target.imageDeleteName = Utils.castView(view, R.id.image_delete_name, "field 'imageDeleteName'", ImageView.class);
    imageDeleteNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These five views are bound as fields only; they get no listeners and need no cleanup beyond
    // nulling the field.
    target.txtRegisterLine = Utils.findRequiredViewAsType(source, R.id.txt_register_line, "field 'txtRegisterLine'", TextView.class);
    target.txtLoginLine = Utils.findRequiredViewAsType(source, R.id.txt_login_line, "field 'txtLoginLine'", TextView.class);
    target.registerSchoolRecycler = Utils.findRequiredViewAsType(source, R.id.register_school_recycler, "field 'registerSchoolRecycler'", RecyclerView.class);
    target.linearLogin = Utils.findRequiredViewAsType(source, R.id.linear_login, "field 'linearLogin'", LinearLayout.class);
    target.linearRegister = Utils.findRequiredViewAsType(source, R.id.linear_register, "field 'linearRegister'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.txt_register, "field 'txtRegister' and method 'onClick'");
    target.txtRegister = Utils.castView(view, R.id.txt_register, "field 'txtRegister'", TextView.class);
    txtRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_login, "field 'txtLogin' and method 'onClick'");
    target.txtLogin = Utils.castView(view, R.id.txt_login, "field 'txtLogin'", TextView.class);
    txtLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_txt_user_name, "field 'registerTxtUserName' and method 'afterTextChanged'");
    target.registerTxtUserName = Utils.castView(view, R.id.register_txt_user_name, "field 'registerTxtUserName'", EditText.class);
    registerTxtUserNameView = view;
    registerTxtUserNameTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(registerTxtUserNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.register_image_delete_name, "field 'registerImageDeleteName' and method 'onClick'");
    target.registerImageDeleteName = Utils.castView(view, R.id.register_image_delete_name, "field 'registerImageDeleteName'", ImageView.class);
    registerImageDeleteNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register_get_code, "field 'btnRegisterGetCode' and method 'onClick'");
    target.btnRegisterGetCode = Utils.castView(view, R.id.btn_register_get_code, "field 'btnRegisterGetCode'", SuperButton.class);
    btnRegisterGetCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.netSpinner = Utils.findRequiredViewAsType(source, R.id.net_spinner, "field 'netSpinner'", AppCompatSpinner.class);
    target.loginSLA = Utils.findRequiredViewAsType(source, R.id.login_sla, "field 'loginSLA'", CheckBox.class);
    // Bound only for its click, with no activity field, which is why the description mentions just
    // the method.
    view = Utils.findRequiredView(source, R.id.txt_sla_1, "method 'onClick'");
    txtSla1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_sla_2, "method 'onClick'");
    txtSla2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call finds target already null and throws instead of clearing views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields releases its view references; views bound only for clicks have
    // no field to clear.
    target.txtUserName = null;
    target.txtUserPassword = null;
    target.btnSignIn = null;
    target.imageEye = null;
    target.imageDeletePwd = null;
    target.imageDeleteName = null;
    target.txtRegisterLine = null;
    target.txtLoginLine = null;
    target.registerSchoolRecycler = null;
    target.linearLogin = null;
    target.linearRegister = null;
    target.txtRegister = null;
    target.txtLogin = null;
    target.registerTxtUserName = null;
    target.registerImageDeleteName = null;
    target.btnRegisterGetCode = null;
    target.netSpinner = null;
    target.loginSLA = null;

    ((TextView) txtUserNameView).removeTextChangedListener(txtUserNameTextWatcher);
    txtUserNameTextWatcher = null;
    txtUserNameView = null;
    ((TextView) txtUserPasswordView).removeTextChangedListener(txtUserPasswordTextWatcher);
    txtUserPasswordTextWatcher = null;
    txtUserPasswordView = null;
    // Passing null detaches the debouncing listener, which captured the activity, so the view no
    // longer reaches it.
    imageEyeView.setOnClickListener(null);
    imageEyeView = null;
    imageDeletePwdView.setOnClickListener(null);
    imageDeletePwdView = null;
    imageDeleteNameView.setOnClickListener(null);
    imageDeleteNameView = null;
    txtRegisterView.setOnClickListener(null);
    txtRegisterView = null;
    txtLoginView.setOnClickListener(null);
    txtLoginView = null;
    ((TextView) registerTxtUserNameView).removeTextChangedListener(registerTxtUserNameTextWatcher);
    registerTxtUserNameTextWatcher = null;
    registerTxtUserNameView = null;
    registerImageDeleteNameView.setOnClickListener(null);
    registerImageDeleteNameView = null;
    btnRegisterGetCodeView.setOnClickListener(null);
    btnRegisterGetCodeView = null;
    txtSla1View.setOnClickListener(null);
    txtSla1View = null;
    txtSla2View.setOnClickListener(null);
    txtSla2View = null;
  }
}
