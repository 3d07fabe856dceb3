/*
 * Sets up the application object: it keeps a static handle to itself, installs MultiDex, starts
 * logging, Bugly crash reporting and Umeng analytics, registers the route table that maps module
 * and path names to activity classes, and then hands off module service loading. The handle is
 * assigned in attachBaseContext, so getInstance and getApplication return null if called before
 * the framework attaches the context.
 */
package com.ralvario.app.router;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.me.obo.routerguider.RouterGuider;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.ralvario.compiler.RouterInject;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulebase.application.ApplicationService;
import com.ralvario.modulebase.ui.base.BaseReleaseApplication;
import com.ralvario.modulelogin.LoginActivity;
import com.ralvario.moduleplayback.PlaybackActivity;
import com.ralvario.modulesetting.ui.JoinPwdActivity;
import com.tencent.bugly.Bugly;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class App extends Application implements ApplicationService {

    private static final String TAG = App.class.getSimpleName();
    /**
     * Assigned in attachBaseContext, which the framework calls before onCreate, so the startup
     * code in onCreate can already reach it.
     */
    private static App INSTANCE;

    public static App getInstance() {
        Log.d(TAG,"get application");
        return INSTANCE;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        INSTANCE = this;
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.init(TAG).logLevel(LogLevel.FULL);
        Bugly.init(getApplicationContext(), getResources().getString(R.string.app_bugly_appid), BuildConfig.BUGLY_IS_DEBUG);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        RouterGuider.inject(this);
        initRouterByDynamic();
        loadModuleApplicationService();
    }

    private void initRouterByAnnotation() {
        RouterInject.inject("com.ralvario.modulehome.MainActivity");
        RouterInject.inject("com.ralvario.moduleuser.MainActivity");
        RouterInject.inject("com.ralvario.moduleroom.MainActivity");
        RouterInject.inject("com.ralvario.modulelogin.LoginActivity");
        RouterInject.inject("com.ralvario.modulesetting.ui.JoinPwdActivity");
        RouterInject.inject("com.ralvario.moduleplayback.PlaybackActivity");
    }

    private void initRouterByDynamic() {
        // Each Rule pairs a module name and a path with the activity to open. Paths such as "main"
        // repeat across modules, so only the pair picks a target. MainActivity navigates with
        // ("home", "main"), which matches the first entry here.
        Router.registerRouters(() -> {
            List<Rule> rules = new ArrayList<>();
            rules.add(new Rule("home", "main", com.ralvario.modulehome.MainActivity.class));
            rules.add(new Rule("user", "main", com.ralvario.moduleuser.MainActivity.class));
            rules.add(new Rule("room", "room_main", com.ralvario.moduleroom.MainActivity.class));
            rules.add(new Rule("login", "login_main", LoginActivity.class));
            rules.add(new Rule("setting", "join_room", JoinPwdActivity.class));
            rules.add(new Rule("playback", "main", PlaybackActivity.class));

            return rules;
        });
    }


    @Override
    public void loadModuleApplicationService() {
        // Module service loading is delegated to the BaseReleaseApplication singleton rather than
        // done in this class.
        BaseReleaseApplication.getInstance().loadModuleApplicationService();
    }

    @Override
    public Application getApplication() {
        // Returns the static handle, which is this same object once attachBaseContext has run.
        return getInstance();
    }
}
