/*
 * Connects the fragment's six view fields and its two clickable views to views in the inflated
 * layout, and later releases them. The constructor finds each required view by id and stores it in
 * the fragment. The two clickable views get debouncing listeners that forward to the fragment's
 * onClick. unbind clears the fields and listeners, and a second call throws.
 */
package com.ralvario.modulehome.ui.fragment;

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

public class SessionHistoryFragment_ViewBinding implements Unbinder {
  private SessionHistoryFragment target;

  /**
   * Kept so that unbind can remove the listener from this view.
   */
  private View viewTxtJoinRoom;

  private View viewTxtConnectTeacher;

  @UiThread
  public SessionHistoryFragment_ViewBinding(final SessionHistoryFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails at once if the id is missing or the view has another type, instead
    // of leaving a null field.
    target.recyclerViewClassList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerViewClassList'", XRecyclerView.class);
    target.layoutNoData = Utils.findRequiredViewAsType(source, R.id.layout_no_data, "field 'layoutNoData'", LinearLayout.class);
    target.txtNoClass = Utils.findRequiredViewAsType(source, R.id.txt_no_class, "field 'txtNoClass'", TextView.class);
    target.txtItem1 = Utils.findRequiredViewAsType(source, R.id.txt_item_1, "field 'txtItem1'", TextView.class);
    target.layoutItem2 = Utils.findRequiredViewAsType(source, R.id.layout_item_2, "field 'layoutItem2'", LinearLayout.class);
    target.layoutItem3 = Utils.findRequiredViewAsType(source, R.id.layout_item_3, "field 'layoutItem3'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.txt_join_room, "method 'onClick'");
    viewTxtJoinRoom = view;
    // The debouncing listener drops a click that comes right after another, so a double tap does
    // not reach onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_connect_teacher, "method 'onClick'");
    viewTxtConnectTeacher = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SessionHistoryFragment target = this.target;
    // A null target means unbind already ran, so a second call fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewClassList = null;
    target.layoutNoData = null;
    target.txtNoClass = null;
    target.txtItem1 = null;
    target.layoutItem2 = null;
    target.layoutItem3 = null;

    viewTxtJoinRoom.setOnClickListener(null);
    viewTxtJoinRoom = null;
    viewTxtConnectTeacher.setOnClickListener(null);
    viewTxtConnectTeacher = null;
  }
}
