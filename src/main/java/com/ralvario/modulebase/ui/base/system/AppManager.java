/*
 * Process-wide stack of activities: BaseActivity pushes in onCreate and removes in onDestroy.
 * finishActivity pops the most recently added one and finishes it, and it does nothing when the
 * stack is empty.
 */
package com.ralvario.modulebase.ui.base.system;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束当前 Activity (最后加入的)
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
