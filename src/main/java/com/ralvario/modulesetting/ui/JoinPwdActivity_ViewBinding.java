/*
 * Binds JoinPwdActivity's views: the constructor finds the join button, password field and toolbar
 * title in a source view and assigns them to the activity's fields. It wires both the join button
 * and the toolbar's left button to target.onClick through debouncing listeners. unbind clears
 * those fields and listeners and may be called only once.
 */
package com.ralvario.modulesetting.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.ralvario.modulesetting.R;

public class JoinPwdActivity_ViewBinding implements Unbinder {
  private JoinPwdActivity target;

  private View btnJoinRoomView;
  private View toolbarLeftView;

  @UiThread
  public JoinPwdActivity_ViewBinding(JoinPwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JoinPwdActivity_ViewBinding(final JoinPwdActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; castView then checks that the same view is a
    // SuperButton, so one lookup serves both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.btn_join_room, "field 'btnJoinRoom' and method 'onClick'");
    target.btnJoinRoom = Utils.castView(view, R.id.btn_join_room, "field 'btnJoinRoom'", SuperButton.class);
    btnJoinRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txtRoomPwd = Utils.findRequiredViewAsType(source, R.id.txt_room_pwd, "field 'txtRoomPwd'", EditText.class);
    target.txtToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'txtToolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_layout_left, "method 'onClick'");
    toolbarLeftView = view;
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
    JoinPwdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnJoinRoom = null;
    target.txtRoomPwd = null;
    target.txtToolbarTitle = null;

    // Removing the listeners stops later clicks from reaching the activity after unbinding.
    btnJoinRoomView.setOnClickListener(null);
    btnJoinRoomView = null;
    toolbarLeftView.setOnClickListener(null);
    toolbarLeftView = null;
  }
}
