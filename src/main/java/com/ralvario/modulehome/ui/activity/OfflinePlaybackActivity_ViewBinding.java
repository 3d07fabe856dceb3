/*
 * Wires OfflinePlaybackActivity's fields and click handling to views in its layout, and undoes
 * that wiring on unbind. The constructor looks up each required view by id and stores it in the
 * activity's fields. Clicks on the right toolbar button and the left toolbar layout are routed to
 * the activity's onClick, which tells them apart by view id. The two clickable views are also kept
 * here so unbind can detach their listeners.
 */
package com.ralvario.modulehome.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvario.modulehome.R;

public class OfflinePlaybackActivity_ViewBinding implements Unbinder {
  private OfflinePlaybackActivity target;

  private View viewToolbarRight;

  private View viewToolbarLayoutLeft;

  @UiThread
  public OfflinePlaybackActivity_ViewBinding(OfflinePlaybackActivity target) {
    // Uses the window's decor view as the root for the id lookups, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OfflinePlaybackActivity_ViewBinding(final OfflinePlaybackActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired lookup throws IllegalStateException naming the field when the id is
    // missing from the layout.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_right, "field 'toolbarRight' and method 'onClick'");
    target.toolbarRight = Utils.castView(view, R.id.toolbar_right, "field 'toolbarRight'", TextView.class);
    viewToolbarRight = view;
    // DebouncingOnClickListener drops rapid repeated clicks and passes one click on to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.offlineRecyclerView = Utils.findRequiredViewAsType(source, R.id.offline_recycler_view, "field 'offlineRecyclerView'", XRecyclerView.class);
    target.layoutNoData = Utils.findRequiredViewAsType(source, R.id.layout_no_data, "field 'layoutNoData'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.toolbar_layout_left, "method 'onClick'");
    viewToolbarLayoutLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflinePlaybackActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.toolbarRight = null;
    target.offlineRecyclerView = null;
    target.layoutNoData = null;

    viewToolbarRight.setOnClickListener(null);
    viewToolbarRight = null;
    viewToolbarLayoutLeft.setOnClickListener(null);
    viewToolbarLayoutLeft = null;
  }
}
