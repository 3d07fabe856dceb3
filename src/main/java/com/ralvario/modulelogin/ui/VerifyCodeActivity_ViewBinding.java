/*
 * Binds VerifyCodeActivity's views and listeners. Each view is found under a root view and stored
 * on the activity. The resend button and toolbar area get debouncing click listeners that call
 * onClick. The code field gets a watcher forwarding all three text callbacks. The five
 * display-only views are bound without listeners, and unbind releases everything, rejecting a
 * second call.
 */
package com.ralvario.modulelogin.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvario.modulebase.ui.widget.CountButton;
import com.ralvario.modulelogin.R;
import com.ralvario.modulelogin.ui.common.OEditText;

public class VerifyCodeActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind is detected.
   */
  private VerifyCodeActivity target;

  private View btnRegisterGetCodeView;
  /**
   * This is the saved raw view used to remove the watcher, separate from target.editTextView,
   * which unbind nulls first.
   */
  private View editTextView;
  private TextWatcher editTextViewTextWatcher;
  private View toolbarLayoutLeftView;

  @UiThread
  public VerifyCodeActivity_ViewBinding(VerifyCodeActivity target) {
    // Searches from the window's decor view, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VerifyCodeActivity_ViewBinding(final VerifyCodeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_register_get_code, "field 'btnRegisterGetCode' and method 'onClick'");
    // castView throws if the view with this id is not a CountButton.
    target.btnRegisterGetCode = Utils.castView(view, R.id.btn_register_get_code, "field 'btnRegisterGetCode'", CountButton.class);
    btnRegisterGetCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These five views have no listeners, so unbind only needs to null their fields.
    target.txtCodeOne = Utils.findRequiredViewAsType(source, R.id.txt_code_one, "field 'txtCodeOne'", TextView.class);
    target.txtCodeTwo = Utils.findRequiredViewAsType(source, R.id.txt_code_two, "field 'txtCodeTwo'", TextView.class);
    target.txtCodeThree = Utils.findRequiredViewAsType(source, R.id.txt_code_three, "field 'txtCodeThree'", TextView.class);
    target.txtCodeFour = Utils.findRequiredViewAsType(source, R.id.txt_code_four, "field 'txtCodeFour'", TextView.class);
    target.txtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.txt_phone_number, "field 'txtPhoneNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_text_view, "field 'editTextView', method 'beforeTextChanged', method 'afterTextChanged', and method 'onTextChanged'");
    target.editTextView = Utils.castView(view, R.id.edit_text_view, "field 'editTextView'", OEditText.class);
    editTextView = view;
    // All three callbacks forward because the activity annotates each one. Its before and
    // on-change handlers are empty, so only afterTextChanged has an effect.
    editTextViewTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        target.beforeTextChanged(s, start, count, after);
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(editTextViewTextWatcher);
    // No field for the toolbar area. It is only wired to onClick, which finishes the activity for
    // this id.
    view = Utils.findRequiredView(source, R.id.toolbar_layout_left, "method 'onClick'");
    toolbarLayoutLeftView = view;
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
    VerifyCodeActivity target = this.target;
    // Fails fast on a second call instead of reaching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRegisterGetCode = null;
    target.txtCodeOne = null;
    target.txtCodeTwo = null;
    target.txtCodeThree = null;
    target.txtCodeFour = null;
    target.txtPhoneNumber = null;
    target.editTextView = null;

    // Listeners come off the saved views, because the matching target fields were nulled above.
    btnRegisterGetCodeView.setOnClickListener(null);
    btnRegisterGetCodeView = null;
    ((TextView) editTextView).removeTextChangedListener(editTextViewTextWatcher);
    editTextViewTextWatcher = null;
    editTextView = null;
    toolbarLayoutLeftView.setOnClickListener(null);
    toolbarLayoutLeftView = null;
  }
}
