/*
 * Binds HelpActivity's views: the constructor looks up the version TextView and the toolbar's left
 * button in a source view, keeps the button and target, and routes the button's clicks to
 * target.onClick. unbind undoes all of it and works only once per instance.
 */
package com.ralvario.modulesetting.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvario.modulesetting.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  private View toolbarLeftView;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    // The window's decor view is the source, so the content view must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    target.txtAboutVersion = Utils.findRequiredViewAsType(source, R.id.about_version, "field 'txtAboutVersion'", TextView.class);
    View view;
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
    HelpActivity target = this.target;
    // A second unbind call fails here because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtAboutVersion = null;

    toolbarLeftView.setOnClickListener(null);
    toolbarLeftView = null;
  }
}
