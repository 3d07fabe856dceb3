/*
 * Connects SettingFragment's annotated fields and its click handler to the views of the inflated
 * layout. The constructor looks up each required view in source, assigns five fragment fields, and
 * gives seven views a debounced listener that forwards to target.onClick. It keeps a reference to
 * each clickable view only so that unbind can detach the listeners later. unbind clears the fields
 * and listeners once and throws if called again.
 */
package com.ralvario.modulesetting.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperTextView;
import com.ralvario.modulesetting.R;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private SettingFragment target;

  /**
   * The password, help, about, txt1 and txt2 views have no fragment field, so these references are
   * the only way to reach them for unbinding.
   */
  private View clearCacheRowView;

  private View btnExitView;

  private View passwordJoinRowView;

  private View helpRowView;

  private View aboutRowView;

  private View txt1View;

  private View txt2View;

  @UiThread
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the field if the id is missing from source or the view is not
    // a SuperTextView.
    target.stvOneRow = Utils.findRequiredViewAsType(source, R.id.stv_one_row, "field 'stvOneRow'", SuperTextView.class);
    target.stvTowRow = Utils.findRequiredViewAsType(source, R.id.stv_tow_row, "field 'stvTowRow'", SuperTextView.class);
    target.stvFourRow = Utils.findRequiredViewAsType(source, R.id.stv_four_row, "field 'stvFourRow'", SuperTextView.class);
    // Views that are both a field and a click target are found once, then cast; the description
    // names both uses for error messages.
    view = Utils.findRequiredView(source, R.id.stv_clear_cache_row, "field 'stvClearCacheRow' and method 'onClick'");
    target.stvClearCacheRow = Utils.castView(view, R.id.stv_clear_cache_row, "field 'stvClearCacheRow'", SuperTextView.class);
    clearCacheRowView = view;
    // The debouncing listener drops further clicks on any debounced view until its posted
    // re-enable runs, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_exit, "field 'btnExit' and method 'onClick'");
    target.btnExit = Utils.castView(view, R.id.btn_exit, "field 'btnExit'", SuperTextView.class);
    btnExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view is bound only for clicks, with no fragment field.
    view = Utils.findRequiredView(source, R.id.stv_password_join_row, "method 'onClick'");
    passwordJoinRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_help_row, "method 'onClick'");
    helpRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_about_row, "method 'onClick'");
    aboutRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_txt1, "method 'onClick'");
    txt1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_txt2, "method 'onClick'");
    txt2View = view;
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
    SettingFragment target = this.target;
    // A second unbind reaches this check and throws instead of touching views that were already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views after its view is gone.
    target.stvOneRow = null;
    target.stvTowRow = null;
    target.stvFourRow = null;
    target.stvClearCacheRow = null;
    target.btnExit = null;

    // Removing each listener drops its reference to the fragment held through target.
    clearCacheRowView.setOnClickListener(null);
    clearCacheRowView = null;
    btnExitView.setOnClickListener(null);
    btnExitView = null;
    passwordJoinRowView.setOnClickListener(null);
    passwordJoinRowView = null;
    helpRowView.setOnClickListener(null);
    helpRowView = null;
    aboutRowView.setOnClickListener(null);
    aboutRowView = null;
    txt1View.setOnClickListener(null);
    txt1View = null;
    txt2View.setOnClickListener(null);
    txt2View = null;
  }
}
