package com.ralvario.modulebase.ui.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * 模块取得当前 Application
 */
public class BaseApplication {

    private static final BaseApplication INSTANCE = new BaseApplication();

    public static BaseApplication getInstance() {
        return INSTANCE;
    }

    /** The running Application, found without the app module (utilcode looks it up). */
    public Application getApplication() {
        return Utils.getApp();
    }
}
