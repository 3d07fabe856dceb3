/*
 * Binds SetPwdActivity's views and listeners. Each required view is looked up under a root view,
 * cast, and stored on the activity. The password field gets a watcher that forwards only
 * afterTextChanged, and four click targets are routed through debouncing listeners to
 * onViewClicked. unbind later reverses all of this, using the raw view references this class
 * keeps.
 */
package com.ralvario.modulelogin.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.ralvario.modulelogin.R;

public class SetPwdActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, so it also marks whether the bindings are still live.
   */
  private SetPwdActivity target;

  /**
   * The raw views are kept apart from the activity fields, so unbind can still detach listeners
   * after those fields are nulled.
   */
  private View txtUserPasswordView;
  private TextWatcher txtUserPasswordTextWatcher;
  private View btnSignInView;
  private View imageEyeView;
  private View imageDeletePwdView;
  private View toolbarLayoutLeftView;

  @UiThread
  public SetPwdActivity_ViewBinding(SetPwdActivity target) {
    // Searches from the window's decor view, so the content view must already be set, or
    // findRequiredView throws for the first missing id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetPwdActivity_ViewBinding(final SetPwdActivity target, View source) {
    this.target = target;

    View view;
    // The description string only appears in the exception message when the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.txt_user_password, "field 'txtUserPassword' and method 'afterTextChanged'");
    target.txtUserPassword = Utils.castView(view, R.id.txt_user_password, "field 'txtUserPassword'", EditText.class);
    txtUserPasswordView = view;
    // Only afterTextChanged forwards, because the activity binds only that callback. The other two
    // are empty.
    txtUserPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(txtUserPasswordTextWatcher);
    view = Utils.findRequiredView(source, R.id.btn_sign_in, "field 'btnSignIn' and method 'onViewClicked'");
    target.btnSignIn = Utils.castView(view, R.id.btn_sign_in, "field 'btnSignIn'", SuperButton.class);
    btnSignInView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread runs its next posted
    // task, so a fast double tap on sign-in submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_eye, "field 'imageEye' and method 'onViewClicked'");
    target.imageEye = Utils.castView(view, R.id.image_eye, "field 'imageEye'", ImageView.class);
    imageEyeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_delete_pwd, "field 'imageDeletePwd' and method 'onViewClicked'");
    target.imageDeletePwd = Utils.castView(view, R.id.image_delete_pwd, "field 'imageDeletePwd'", ImageView.class);
    imageDeletePwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The toolbar area has no field on the activity, so it is only found and given a click
    // listener.
    view = Utils.findRequiredView(source, R.id.toolbar_layout_left, "method 'onViewClicked'");
    toolbarLayoutLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetPwdActivity target = this.target;
    // A second call fails fast instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtUserPassword = null;
    target.btnSignIn = null;
    target.imageEye = null;
    target.imageDeletePwd = null;

    ((TextView) txtUserPasswordView).removeTextChangedListener(txtUserPasswordTextWatcher);
    txtUserPasswordTextWatcher = null;
    txtUserPasswordView = null;
    // Listeners are detached through the saved views, because the target fields were already
    // nulled above.
    btnSignInView.setOnClickListener(null);
    btnSignInView = null;
    imageEyeView.setOnClickListener(null);
    imageEyeView = null;
    imageDeletePwdView.setOnClickListener(null);
    imageDeletePwdView = null;
    toolbarLayoutLeftView.setOnClickListener(null);
    toolbarLayoutLeftView = null;
  }
}
