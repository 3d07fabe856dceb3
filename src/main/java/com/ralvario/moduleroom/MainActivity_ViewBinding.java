/*
 * Binds MainActivity's view fields and click handling with ButterKnife. The two-argument
 * constructor looks up every id under source and casts it into the matching activity field. For
 * clickable views it installs a debouncing listener that forwards to the activity's single onClick
 * and keeps each such view in a private field. unbind reverses this once, nulling the activity
 * fields and removing those listeners. Any id missing from the layout, or of the wrong type, makes
 * binding fail at once.
 */
package com.ralvario.moduleroom;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperTextView;
import com.google.android.material.tabs.TabLayout;
import com.ralvario.modulebase.ui.widget.OViewPager;
import com.ralvario.modulechat.messages.MessageInput;
import com.ralvario.modulechat.messages.MessagesList;
import com.ralvario.moduleroom.widgets.DragLinearLayout;
import com.ralvario.moduleroom.widgets.DrawTools;
import com.ralvario.moduleroom.widgets.viewpage.HackyViewPager;
import com.ralvario.moduleuser.view.UserBottomView;
import com.ralvario.moduleuser.view.UserTopView;

/**
 * Unbinder for one MainActivity; each instance serves a single binding and a single unbind.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private MainActivity target;

  /**
   * This and the other private View fields exist only so unbind can remove the click listeners;
   * there is one per clickable id, thirteen in all.
   */
  private View messagesListView;

  private View stvSayModeView;

  private View layoutMuteView;

  private View localVideoLayoutView;

  private View remoteVideoViewContainerFullScreenView;

  private View imgMinFullScreenView;

  private View remoteVideoLayoutView;

  private View layoutRightView;

  private View imageLikeView;

  private View txtVideoCountView;

  private View imgNextPageView;

  private View imgPrePageView;

  private View layoutChangeTxtView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // This binds against the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root searched for every id, so it must contain the whole screen layout. The
   * quoted strings name the field or method and appear in the error thrown when a required view is
   * missing.
   */
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused for each clickable view so its raw reference can be both cast into a field and kept
    // for unbinding.
    View view;
    // Plain fields are found and cast in one step; they need no listener and no private copy.
    target.imageUserAvatar = Utils.findRequiredViewAsType(source, R.id.image_user_avatar, "field 'imageUserAvatar'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.userInfo = Utils.findRequiredViewAsType(source, R.id.user_info, "field 'userInfo'", TextView.class);
    target.imageViewPager = Utils.findRequiredViewAsType(source, R.id.imageViewPager, "field 'imageViewPager'", HackyViewPager.class);
    target.imageListViewPager = Utils.findRequiredViewAsType(source, R.id.imageListViewPager, "field 'imageListViewPager'", OViewPager.class);
    target.layoutTeacherInfo = Utils.findRequiredViewAsType(source, R.id.layout_teacherInfo, "field 'layoutTeacherInfo'", RelativeLayout.class);
    // Clickable fields take two steps: the raw view is found first so it can be stored and given a
    // listener after the typed field is set.
    view = Utils.findRequiredView(source, R.id.messagesList, "field 'messagesList' and method 'onClick'");
    target.messagesList = Utils.castView(view, R.id.messagesList, "field 'messagesList'", MessagesList.class);
    messagesListView = view;
    // The debouncing listener lets a burst of rapid taps reach onClick once instead of several
    // times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view calls the same target.onClick, which must tell them apart by the
        // view it receives.
        target.onClick(p0);
      }
    });
    target.messageInput = Utils.findRequiredViewAsType(source, R.id.messageInput, "field 'messageInput'", MessageInput.class);
    // Same pattern as the message list: typed field, private copy, then a listener forwarding to
    // onClick.
    view = Utils.findRequiredView(source, R.id.stv_say_mode, "field 'stvSayMode' and method 'onClick'");
    target.stvSayMode = Utils.castView(view, R.id.stv_say_mode, "field 'stvSayMode'", SuperTextView.class);
    stvSayModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // imageMute is a plain field; the clickable mute control is layoutMute below.
    target.imageMute = Utils.findRequiredViewAsType(source, R.id.image_mute, "field 'imageMute'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_mute, "field 'layoutMute' and method 'onClick'");
    target.layoutMute = Utils.castView(view, R.id.layout_mute, "field 'layoutMute'", DragLinearLayout.class);
    layoutMuteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.roomDrawTools = Utils.findRequiredViewAsType(source, R.id.roomDrawTools, "field 'roomDrawTools'", DrawTools.class);
    target.localVideoViewContainer = Utils.findRequiredViewAsType(source, R.id.localVideoViewContainer, "field 'localVideoViewContainer'", FrameLayout.class);
    // The local and remote video layouts are both click targets, while their inner containers and
    // name labels are plain fields.
    view = Utils.findRequiredView(source, R.id.local_video_layout, "field 'localVideoLayout' and method 'onClick'");
    target.localVideoLayout = Utils.castView(view, R.id.local_video_layout, "field 'localVideoLayout'", ConstraintLayout.class);
    localVideoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.localVideoName = Utils.findRequiredViewAsType(source, R.id.local_video_name, "field 'localVideoName'", TextView.class);
    target.remoteVideoViewContainer = Utils.findRequiredViewAsType(source, R.id.remoteVideoViewContainer, "field 'remoteVideoViewContainer'", FrameLayout.class);
    // This full-screen container is bound and clickable, while remoteVideoViewContainer above is
    // bound only as a field.
    view = Utils.findRequiredView(source, R.id.remoteVideoViewContainerFullScreen, "field 'remoteVideoViewContainerFullScreen' and method 'onClick'");
    target.remoteVideoViewContainerFullScreen = Utils.castView(view, R.id.remoteVideoViewContainerFullScreen, "field 'remoteVideoViewContainerFullScreen'", FrameLayout.class);
    remoteVideoViewContainerFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_min_fullscreen, "field 'imgMinFullScreen' and method 'onClick'");
    target.imgMinFullScreen = Utils.castView(view, R.id.img_min_fullscreen, "field 'imgMinFullScreen'", ImageView.class);
    imgMinFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.remote_video_layout, "field 'remoteVideoLayout' and method 'onClick'");
    target.remoteVideoLayout = Utils.castView(view, R.id.remote_video_layout, "field 'remoteVideoLayout'", ConstraintLayout.class);
    remoteVideoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.remoteVideoName = Utils.findRequiredViewAsType(source, R.id.remote_video_name, "field 'remoteVideoName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_right, "field 'layoutRight' and method 'onClick'");
    target.layoutRight = Utils.castView(view, R.id.layout_right, "field 'layoutRight'", LinearLayout.class);
    layoutRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_like, "field 'imageLike' and method 'onClick'");
    target.imageLike = Utils.castView(view, R.id.image_like, "field 'imageLike'", ImageView.class);
    imageLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // audioProgressBar is display-only here and gets no listener.
    target.audioProgressBar = Utils.findRequiredViewAsType(source, R.id.audioProgressBar, "field 'audioProgressBar'", ProgressBar.class);
    // The video count text is bound both as a field and as a click target.
    view = Utils.findRequiredView(source, R.id.txt_video_count, "field 'txtVideoCount' and method 'onClick'");
    target.txtVideoCount = Utils.castView(view, R.id.txt_video_count, "field 'txtVideoCount'", TextView.class);
    txtVideoCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From userTopView to recyclerMarkList, every view except the two page buttons is a plain
    // field with no click handling.
    target.userTopView = Utils.findRequiredViewAsType(source, R.id.userTopView, "field 'userTopView'", UserTopView.class);
    target.txtPageNumber = Utils.findRequiredViewAsType(source, R.id.txt_pageNumber, "field 'txtPageNumber'", TextView.class);
    target.txtLikeCount = Utils.findRequiredViewAsType(source, R.id.txt_like_count, "field 'txtLikeCount'", TextView.class);
    // The next and previous page buttons both route to onClick and differ only by id.
    view = Utils.findRequiredView(source, R.id.img_next_page, "field 'imgNextPage' and method 'onClick'");
    target.imgNextPage = Utils.castView(view, R.id.img_next_page, "field 'imgNextPage'", ImageView.class);
    imgNextPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_pre_page, "field 'imgPrePage' and method 'onClick'");
    target.imgPrePage = Utils.castView(view, R.id.img_pre_page, "field 'imgPrePage'", ImageView.class);
    imgPrePageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.userBottomView = Utils.findRequiredViewAsType(source, R.id.userBottomView, "field 'userBottomView'", UserBottomView.class);
    target.tabChatMark = Utils.findRequiredViewAsType(source, R.id.tab_chat_mark, "field 'tabChatMark'", TabLayout.class);
    target.linearChat = Utils.findRequiredViewAsType(source, R.id.linear_chat, "field 'linearChat'", LinearLayout.class);
    target.linearChatInput = Utils.findRequiredViewAsType(source, R.id.linear_chat_input, "field 'linearChatInput'", LinearLayout.class);
    target.linearMark = Utils.findRequiredViewAsType(source, R.id.linear_mark, "field 'linearMark'", LinearLayout.class);
    // recyclerMarkList is the last plain field bound and gets no listener.
    target.recyclerMarkList = Utils.findRequiredViewAsType(source, R.id.recycler_mark_list, "field 'recyclerMarkList'", RecyclerView.class);
    // This id has no field; the view is kept only to clear its listener.
    view = Utils.findRequiredView(source, R.id.layout_change_txt, "method 'onClick'");
    layoutChangeTxtView = view;
    // Its clicks still reach target.onClick even though the activity has no field for this view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears in a fixed order: first the target reference, then the activity's view fields, then the
   * listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work so the guard above catches a second call even if a later step
    // throws.
    this.target = null;

    // Nulling the activity's fields drops its references to the views of the bound layout.
    target.imageUserAvatar = null;
    target.userName = null;
    target.userInfo = null;
    target.imageViewPager = null;
    target.imageListViewPager = null;
    target.layoutTeacherInfo = null;
    // Views that also have listeners are nulled here like the rest; their listeners are removed
    // separately below through the private copies.
    target.messagesList = null;
    target.messageInput = null;
    target.stvSayMode = null;
    target.imageMute = null;
    target.layoutMute = null;
    target.roomDrawTools = null;
    target.localVideoViewContainer = null;
    target.localVideoLayout = null;
    target.localVideoName = null;
    target.remoteVideoViewContainer = null;
    target.remoteVideoViewContainerFullScreen = null;
    target.imgMinFullScreen = null;
    target.remoteVideoLayout = null;
    target.remoteVideoName = null;
    target.layoutRight = null;
    target.imageLike = null;
    target.audioProgressBar = null;
    target.txtVideoCount = null;
    target.userTopView = null;
    target.txtPageNumber = null;
    target.txtLikeCount = null;
    target.imgNextPage = null;
    target.imgPrePage = null;
    target.userBottomView = null;
    target.tabChatMark = null;
    target.linearChat = null;
    target.linearChatInput = null;
    target.linearMark = null;
    target.recyclerMarkList = null;

    // Each listener is an anonymous class capturing target, so removing it stops the views from
    // keeping the activity reachable.
    messagesListView.setOnClickListener(null);
    // Nulling each private copy after removing its listener leaves this object holding no views.
    messagesListView = null;
    stvSayModeView.setOnClickListener(null);
    stvSayModeView = null;
    layoutMuteView.setOnClickListener(null);
    layoutMuteView = null;
    localVideoLayoutView.setOnClickListener(null);
    localVideoLayoutView = null;
    remoteVideoViewContainerFullScreenView.setOnClickListener(null);
    remoteVideoViewContainerFullScreenView = null;
    imgMinFullScreenView.setOnClickListener(null);
    imgMinFullScreenView = null;
    remoteVideoLayoutView.setOnClickListener(null);
    remoteVideoLayoutView = null;
    layoutRightView.setOnClickListener(null);
    layoutRightView = null;
    imageLikeView.setOnClickListener(null);
    imageLikeView = null;
    txtVideoCountView.setOnClickListener(null);
    txtVideoCountView = null;
    imgNextPageView.setOnClickListener(null);
    imgNextPageView = null;
    imgPrePageView.setOnClickListener(null);
    imgPrePageView = null;
    // This view has no activity field to clear, so removing its listener is the only cleanup it
    // needs.
    layoutChangeTxtView.setOnClickListener(null);
    layoutChangeTxtView = null;
  }
}
