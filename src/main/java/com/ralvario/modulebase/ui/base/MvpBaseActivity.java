/*
 * Activity base for the MVP pattern: the subclass supplies its presenter through createPresenter,
 * which is stored before the base activity is created and detached from its view after
 * destruction. The loading methods pass through to the progress dialog helpers of BaseActivity.
 */
package com.ralvario.modulebase.ui.base;

import android.os.Bundle;
import android.os.Handler;

import com.ralvario.modulebase.mvp.p.BasePresender;

public abstract class MvpBaseActivity<P extends BasePresender> extends BaseActivity {

    protected P mvpPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so mvpPresenter is already set while
        // BaseActivity.onCreate runs.
        mvpPresenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除Presenter与View的关系
        if (mvpPresenter != null)
            mvpPresenter.detachView();
    }

    //创建本对象的Presenter
    protected abstract P createPresenter();

    /**
     * 显示加载界面
     */
    public void showLoading() {
        showProgressDialog();
    }
    /**
     * 显示加载界面
     */
    public void showLoading(String msg) {
        showProgressDialog(msg);
    }

    /**
     * 隐藏加载界面
     */
    public void hideLoading() {
        // Dismisses 500 ms later through a new Handler on the current thread's looper, rather than
        // at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, 500);
    }
}
