/*
 * Top toolbar overlay with back, refresh, user and mark buttons that slides in when inflated from
 * XML and hides itself 5 s after the slide-in ends, through mHandler and mRunnable. It also keeps
 * a participant list. setUserList parses a JSON array into maps, splits them into nine role
 * groups, relabels the role of the first entry in each group, and flattens the groups in a fixed
 * order into mUserListMap. addUserList and updateUserList then change the groups and the flat list
 * in place and push the flat list to the shared UserListDialog; all three refresh the count badge.
 * Button clicks go to a UserTopOnClickListener set with setUserTopOnClickListener, which also
 * supplies the Activity that the back button finishes.
 */
package com.ralvario.moduleuser.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.ui.base.BaseActivity;
import com.ralvario.moduleuser.R;
import com.ralvario.moduleuser.widgets.UserListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener itself, so one onClick serves all four buttons and tells them apart
 * by view id.
 */
public class UserTopView extends RelativeLayout implements View.OnClickListener {

    /**
     * Milliseconds the bar stays shown after its slide-in animation ends, before mRunnable hides
     * it.
     */
    private static final int DELAY_TIME = 5000;

    private Context mContext;
    /**
     * Set only by setUserTopOnClickListener; the back confirmation casts it to BaseActivity and
     * finishes it.
     */
    private Activity mActivity;

    private RelativeLayout userTopLayout;
    private ConstraintLayout userConstraintLayout;

    private ImageButton imageBtnBack;
    private ImageButton imageBtnRefresh;
    private ImageButton imageBtnUser;
    private ImageButton imageBtnMark;

    private TextView txtUserCount;

    /**
     * Flattened list in group order: teacher, tutor, supervisor, supporter, student, auditor,
     * listener, open student, open listener. It holds the same map objects as the group lists, so
     * a change to one entry shows in both.
     */
    private List<HashMap> mUserListMap;
    /**
     * Per-role groups; within each, the entry added while the group was empty carries the role
     * label and every later one has an empty role.
     */
    private List<HashMap> mTeacherMap = new ArrayList<>();
    private List<HashMap> mTutorMap = new ArrayList<>();
    private List<HashMap> mSupervisorMap = new ArrayList<>();
    private List<HashMap> mSupporterMap = new ArrayList<>();
    private List<HashMap> mStudentMap = new ArrayList<>();
    private List<HashMap> mAuditorMap = new ArrayList<>();
    private List<HashMap> mListenerMap = new ArrayList<>();
    private List<HashMap> mOpenStudentMap = new ArrayList<>();
    private List<HashMap> mOpenListenerMap = new ArrayList<>();

    /**
     * Created while this view is constructed, so it runs on that thread's Looper; it both
     * schedules and cancels mRunnable.
     */
    private Handler mHandler = new Handler();

    private UserTopOnClickListener mUserTopOnClickListener;

    /**
     * Returns the user button itself, not the count text beside it.
     */
    public View getUserCountView() {
        return imageBtnUser;
    }

    public View getRefreshView() {
        return imageBtnRefresh;
    }

    /**
     * Auto-hide task; the visibility check makes a run after the bar is already hidden do nothing.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (userTopLayout.getVisibility() == VISIBLE) {
                setOutAnim();
            }
        }
    };

    public UserTopView(Context context) {
        super(context);
        mContext = context;
    }

    public UserTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // The layout is inflated with this view as its root, so the findViewById calls below find
        // the bar and buttons inside it.
        LayoutInflater.from(context).inflate(R.layout.user_activity_top_view, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserView);
        Boolean mBottomVisible = ta.getBoolean(R.styleable.UserView_user_top_bottom_visible, true);

        userTopLayout = findViewById(R.id.user_top_layout);
        userConstraintLayout = findViewById(R.id.user_constraint_layout);
        imageBtnBack = findViewById(R.id.image_btn_back);
        imageBtnRefresh = findViewById(R.id.image_btn_refresh);
        imageBtnUser = findViewById(R.id.image_btn_user);
        imageBtnMark = findViewById(R.id.image_btn_mark);

        txtUserCount = findViewById(R.id.txt_user_count);

        imageBtnBack.setOnClickListener(this);
        imageBtnRefresh.setOnClickListener(this);
        imageBtnUser.setOnClickListener(this);
        imageBtnMark.setOnClickListener(this);

        // Shows the bar at once; the auto-hide is only scheduled when this slide-in animation
        // ends.
        setInAnim();
        ta.recycle();
    }

    public UserTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UserTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Waits 2.5 s on a separate Handler, then removes any pending mRunnable from mHandler, so a
     * hide already scheduled does not fire; the bar stays as it is until a later setInAnim
     * schedules a new hide.
     */
    public void showTop() {
        new Handler().postDelayed(() -> {
            if (null != mHandler) {
                mHandler.removeCallbacks(mRunnable);
            }
        }, 2500);
    }

    public void setInAnim() {
        // Visibility is set before the animation is attached, so the bar is shown while it slides
        // in.
        userTopLayout.setVisibility(VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.user_top_in);
        userTopLayout.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing first keeps at most one hide pending, so repeated slide-ins restart the
                // 5 s count instead of stacking hides.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, DELAY_TIME);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setOutAnim() {
        // INVISIBLE keeps the bar's layout space, unlike GONE, and mRunnable checks this state, so
        // it does not hide the bar a second time.
        userTopLayout.setVisibility(INVISIBLE);

        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.user_top_out);
        userTopLayout.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.image_btn_back) {

            // Nothing happens on back until setUserTopOnClickListener has run; mActivity must then
            // be a BaseActivity, or the cast throws ClassCastException.
            if (mUserTopOnClickListener != null) {
                ((BaseActivity) mActivity).getMaterialDialog("", "确定要退出课堂？", "", "是的，确定退出", (dialog, which) -> {
                    // On confirm, the Activity is finished before onBackClick is called.
                    mActivity.finish();
                    mUserTopOnClickListener.onBackClick();
                }, null);
            }

        } else if (view.getId() == R.id.image_btn_refresh) {

            if (mUserTopOnClickListener != null) {
                mUserTopOnClickListener.onRefreshClick();
            }

        } else if (view.getId() == R.id.image_btn_user) {

            // The dialog opens only when there is at least one user; with no list yet, or an empty
            // one, the click is ignored.
            if (mUserListMap != null && mUserListMap.size() > 0) {
                UserListDialog.getInstance().dialog(mContext, mUserListMap);
            }

        } else if (view.getId() == R.id.image_btn_mark) {

            if (mUserTopOnClickListener != null) {
                mUserTopOnClickListener.onMarkClick();
            }

        }
    }

    /**
     * Expects a JSON array of objects, each with a role field, and rebuilds every group from
     * scratch. Example: TEACHER a, STUDENT b, TEACHER c and an unlisted role d give teacher [a
     * labelled, c with empty role] and student [b labelled]. d is dropped, the flat list is a, c,
     * b, and the badge shows 3.
     */
    public void setUserList(String data) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mUserListMap = mapper.readValue(data, new TypeReference<List<HashMap>>(){});

            // Fresh groups, so a repeated call replaces the earlier contents instead of appending
            // to them.
            mTeacherMap = new ArrayList<>();
            mTutorMap = new ArrayList<>();
            mSupervisorMap = new ArrayList<>();
            mSupporterMap = new ArrayList<>();
            mStudentMap = new ArrayList<>();
            mAuditorMap = new ArrayList<>();
            mListenerMap = new ArrayList<>();
            mOpenStudentMap = new ArrayList<>();
            mOpenListenerMap = new ArrayList<>();

            for (HashMap hashMap : mUserListMap) {

                // A map with no role makes toString throw a NullPointerException, which the catch
                // below logs; a role that matches no branch puts the map into no group.
                if (hashMap.get("role").toString().equals("TEACHER")) {
                    if (mTeacherMap.size() > 0) {
                        hashMap.put("role", "");
                    } else {
                        hashMap.put("role", "教师");
                    }
                    mTeacherMap.add(hashMap);
                } else if (hashMap.get("role").toString().equals("TUTOR")) {
                    if (mTutorMap.size() > 0) {
                        hashMap.put("role", "");
                    } else {
                        hashMap.put("role", "助教");
                    }
                    mTutorMap.add(hashMap);
                } else if (hashMap.get("role").toString().equals("SUPERVISOR")) {
                    if (mSupervisorMap.size() > 0) {
                        hashMap.put("role", "");
                    } else {
                        hashMap.put("role", "教学管理");
                    }
                    mSupervisorMap.add(hashMap);
                } else if (hashMap.get("role").toString().equals("SUPPORTER")) {
                    if (mSupporterMap.size() > 0) {
                        hashMap.put("role", "");
                    } else {
                        hashMap.put("role", "技术支持");
                    }
                    mSupporterMap.add(hashMap);
                } else if (hashMap.get("role").toString().equals("STUDENT") || hashMap.get("role").toString().equals("PUB_STUDENT")) {
                    if (mStudentMap.size() > 0) {
                        hashMap.put("role", "");
                    } else {
                        hashMap.put("role", "学生");
                    }
                    mStudentMap.add(hashMap);
                } else if (hashMap.get("role").toString().equals("AUDITOR")) {
                    if (mAuditorMap.size() > 0) {
                        hashMap.put("role", "");
                    } else {
                        hashMap.put("role", "旁听");
                    }
                    mAuditorMap.add(hashMap);
                } else if (hashMap.get("role").toString().equals("LISTENER") || hashMap.get("role").toString().equals("PUB_GHOST")) {
                    if (mListenerMap.size() > 0) {
                        hashMap.put("role", "");
                    } else {
                        hashMap.put("role", "试听");
                    }
                    mListenerMap.add(hashMap);
                } else if (hashMap.get("role").toString().equals("OPEN_STUDENT")) {
                    if (mOpenStudentMap.size() > 0) {
                        hashMap.put("role", "");
                    } else {
                        hashMap.put("role", "公开课正式用户");
                    }
                    mOpenStudentMap.add(hashMap);
                } else if (hashMap.get("role").toString().equals("OPEN_LISTENER")) {
                    if (mOpenListenerMap.size() > 0) {
                        hashMap.put("role", "");
                    } else {
                        hashMap.put("role", "公开课非正式用户");
                    }
                    mOpenListenerMap.add(hashMap);
                }
            }

            // The flat list is rebuilt from the groups in this fixed order, which sets the order
            // users are listed in; maps with unmatched roles are left out here.
            mUserListMap = new ArrayList<>();
            mUserListMap.addAll(mTeacherMap);
            mUserListMap.addAll(mTutorMap);
            mUserListMap.addAll(mSupervisorMap);
            mUserListMap.addAll(mSupporterMap);
            mUserListMap.addAll(mStudentMap);
            mUserListMap.addAll(mAuditorMap);
            mUserListMap.addAll(mListenerMap);
            mUserListMap.addAll(mOpenStudentMap);
            mUserListMap.addAll(mOpenListenerMap);

            // The badge shows the user count, or is taken out of the layout with GONE when the
            // list is empty.
            if (mUserListMap != null && mUserListMap.size() > 0) {
                txtUserCount.setVisibility(VISIBLE);
                txtUserCount.setText("" + mUserListMap.size());
            } else {
                txtUserCount.setVisibility(GONE);
            }

        } catch (Exception e) {
            Logger.e("setUserList:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The arguments choose between two modes. With key and value both null and a userId, it
     * removes that user. With key camera or microphone, it sets that flag on the user's entry to
     * false when value is close, and to true otherwise. In both modes it then notifies the dialog
     * and refreshes the badge, even if no entry matched.
     */
    public void updateUserList(String userId, String key, String value) {

        if (key == null && value == null && userId != null) {
            if (mTeacherMap != null) {
                // Each loop removes only its first match and breaks at once, because removing from
                // a list during a for-each would throw ConcurrentModificationException on the next
                // step.
                for (HashMap hashMap : mTeacherMap) {
                    if (hashMap.get("userId").equals(userId)) {
                        mTeacherMap.remove(hashMap);
                        break;
                    }
                }
                for (HashMap hashMap : mTutorMap) {
                    if (hashMap.get("userId").equals(userId)) {
                        mTutorMap.remove(hashMap);
                        break;
                    }
                }
                for (HashMap hashMap : mSupervisorMap) {
                    if (hashMap.get("userId").equals(userId)) {
                        mSupervisorMap.remove(hashMap);
                        break;
                    }
                }
                for (HashMap hashMap : mSupporterMap) {
                    if (hashMap.get("userId").equals(userId)) {
                        mSupporterMap.remove(hashMap);
                        break;
                    }
                }
                for (HashMap hashMap : mStudentMap) {
                    if (hashMap.get("userId").equals(userId)) {
                        mStudentMap.remove(hashMap);
                        break;
                    }
                }
                for (HashMap hashMap : mAuditorMap) {
                    if (hashMap.get("userId").equals(userId)) {
                        mAuditorMap.remove(hashMap);
                        break;
                    }
                }
                for (HashMap hashMap : mListenerMap) {
                    if (hashMap.get("userId").equals(userId)) {
                        mListenerMap.remove(hashMap);
                        break;
                    }
                }
                for (HashMap hashMap : mOpenStudentMap) {
                    if (hashMap.get("userId").equals(userId)) {
                        mOpenStudentMap.remove(hashMap);
                        break;
                    }
                }
                for (HashMap hashMap : mOpenListenerMap) {
                    if (hashMap.get("userId").equals(userId)) {
                        mOpenListenerMap.remove(hashMap);
                        break;
                    }
                }
            }
        }

        if (mUserListMap != null) {
            // Only the first entry with a matching userId is removed or changed, as each branch
            // breaks after acting.
            for (HashMap hashMap : mUserListMap) {

                if (key == null && value == null && userId != null && hashMap.get("userId") != null && hashMap.get("userId").equals(userId)) {
                    mUserListMap.remove(hashMap);
                    break;
                }

                if (userId != null && hashMap.get("userId") != null && hashMap.get("userId").equals(userId) && key != null && key.equals("camera")) {
                    // Any value other than close, for example open, gives true; the entry is
                    // shared with its group list, so the flag changes there too.
                    hashMap.put("camera", !value.equals("close"));
                    break;
                }

                if (userId != null && hashMap.get("userId") != null && hashMap.get("userId").equals(userId) && key != null && key.equals("microphone")) {
                    hashMap.put("microphone", !value.equals("close"));
                    break;
                }

            }
        }

        // The dialog is notified on every call, including when nothing matched.
        UserListDialog.getInstance().notifyUserList(mUserListMap);

        if (mUserListMap != null && mUserListMap.size() > 0) {
            txtUserCount.setVisibility(VISIBLE);
            txtUserCount.setText("" + mUserListMap.size());
        } else {
            txtUserCount.setVisibility(GONE);
        }
    }

    /**
     * Adds one user with a raw role code, using the same grouping and labeling as setUserList,
     * then rebuilds the flat list, notifies the dialog and updates the badge.
     * The groups are created at declaration, so this also works before setUserList.
     */
    public void addUserList(HashMap hashMap) {
        // The label is chosen before the duplicate check, so role is rewritten even when the map
        // is then not added.
        if (hashMap.get("role").toString().equals("TEACHER")) {
            if (mTeacherMap.size() > 0) {
                hashMap.put("role", "");
            } else {
                hashMap.put("role", "教师");
            }
            // contains compares maps by their entries after role has been rewritten, so a map is
            // skipped only if a stored entry equals it in every field, including that new role.
            if (!mTeacherMap.contains(hashMap)) {
                mTeacherMap.add(hashMap);
            }
        } else if (hashMap.get("role").toString().equals("TUTOR")) {
            if (mTutorMap.size() > 0) {
                hashMap.put("role", "");
            } else {
                hashMap.put("role", "助教");
            }
            if (!mTutorMap.contains(hashMap)) {
                mTutorMap.add(hashMap);
            }
        } else if (hashMap.get("role").toString().equals("SUPERVISOR")) {
            if (mSupervisorMap.size() > 0) {
                hashMap.put("role", "");
            } else {
                hashMap.put("role", "教学管理");
            }
            if (!mSupervisorMap.contains(hashMap)) {
                mSupervisorMap.add(hashMap);
            }
        } else if (hashMap.get("role").toString().equals("SUPPORTER")) {
            if (mSupporterMap.size() > 0) {
                hashMap.put("role", "");
            } else {
                hashMap.put("role", "技术支持");
            }
            if (!mSupporterMap.contains(hashMap)) {
                mSupporterMap.add(hashMap);
            }
        } else if (hashMap.get("role").toString().equals("STUDENT") || hashMap.get("role").toString().equals("PUB_STUDENT")) {
            if (mStudentMap.size() > 0) {
                hashMap.put("role", "");
            } else {
                hashMap.put("role", "学生");
            }
            if (!mStudentMap.contains(hashMap)) {
                mStudentMap.add(hashMap);
            }
        } else if (hashMap.get("role").toString().equals("AUDITOR")) {
            if (mAuditorMap.size() > 0) {
                hashMap.put("role", "");
            } else {
                hashMap.put("role", "旁听");
            }
            if (!mAuditorMap.contains(hashMap)) {
                mAuditorMap.add(hashMap);
            }
        } else if (hashMap.get("role").toString().equals("LISTENER") || hashMap.get("role").toString().equals("PUB_GHOST")) {
            if (mListenerMap.size() > 0) {
                hashMap.put("role", "");
            } else {
                hashMap.put("role", "试听");
            }
            if (!mListenerMap.contains(hashMap)) {
                mListenerMap.add(hashMap);
            }
        } else if (hashMap.get("role").toString().equals("OPEN_STUDENT")) {
            if (mOpenStudentMap.size() > 0) {
                hashMap.put("role", "");
            } else {
                hashMap.put("role", "公开课正式用户");
            }
            if (!mOpenStudentMap.contains(hashMap)) {
                mOpenStudentMap.add(hashMap);
            }
        } else if (hashMap.get("role").toString().equals("OPEN_LISTENER")) {
            if (mOpenListenerMap.size() > 0) {
                hashMap.put("role", "");
            } else {
                hashMap.put("role", "公开课非正式用户");
            }
            if (!mOpenListenerMap.contains(hashMap)) {
                mOpenListenerMap.add(hashMap);
            }
        }

        // Same fixed group order as setUserList; the list is rebuilt and the dialog notified even
        // when the role matched no group.
        mUserListMap = new ArrayList<>();
        mUserListMap.addAll(mTeacherMap);
        mUserListMap.addAll(mTutorMap);
        mUserListMap.addAll(mSupervisorMap);
        mUserListMap.addAll(mSupporterMap);
        mUserListMap.addAll(mStudentMap);
        mUserListMap.addAll(mAuditorMap);
        mUserListMap.addAll(mListenerMap);
        mUserListMap.addAll(mOpenStudentMap);
        mUserListMap.addAll(mOpenListenerMap);

        UserListDialog.getInstance().notifyUserList(mUserListMap);

        if (mUserListMap != null && mUserListMap.size() > 0) {
            txtUserCount.setVisibility(VISIBLE);
            txtUserCount.setText("" + mUserListMap.size());
        } else {
            txtUserCount.setVisibility(GONE);
        }
    }

    /**
     * Must run before the back button does anything; the Activity given here is the one the
     * confirmation finishes.
     */
    public void setUserTopOnClickListener(Activity activity, UserTopOnClickListener listener) {
        mUserTopOnClickListener = listener;
        mActivity = activity;
    }

    /**
     * Callbacks for the three buttons this view does not handle itself; the user button opens its
     * dialog directly.
     */
    public interface UserTopOnClickListener {
        void onBackClick();
        void onRefreshClick();
        void onMarkClick();
    }

}
